/*
 * Draws a vertical wheel of adapter items and turns it by touch: a drag adds to offset, and each
 * half row of offset moves currentItem by one and takes a full row back out of offset. On release
 * the offset snaps to zero and the listener gets the current index and item; setCurrentItem and
 * setAdapter report nothing. With canLoop the index wraps around the ends; otherwise it stops at
 * the first and last item.
 */
package cn.com.elnetor.app.mftg.view.pickers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.elnetor.app.mftg.view.pickers.adapter.WheelAdapter;
import cn.com.elnetor.app.mftg.view.pickers.common.LineConfig;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;

/**
 * A vertical wheel of items: drag to turn it, it settles on the nearest item and reports it.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WheelView extends View {

    // Rows the measured height is sized for; the centre row is the selected one.
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemPickListener listener;
    private LineConfig lineConfig = new LineConfig();
    // Row height in pixels, 40 dp unless a positive height is passed in.
    private int itemHeight;
    private int currentItem;
    // Drawn shift of the rows in pixels since the last item change; positive means dragged down.
    private float offset;
    private float lastY;
    private boolean canLoop;
    private float textSize;
    private int selectedTextColor = Color.BLACK;
    private int unSelectedTextColor = Color.GRAY;

    public WheelView(Context context) {
        this(context, -1, 0);
    }

    public WheelView(Context context, long typefaceHash, int itemHeight) {
        super(context);
        this.itemHeight = itemHeight > 0 ? itemHeight
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter always starts at its first item; callers set the position afterwards.
        currentItem = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setTextSize(float sp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        invalidate();
    }

    /**
     * Font file under the assets; style is "bold", "italic" or normal.
     */
    public void setTypeface(String fontPath, String fontStyle) {
        int style = "bold".equalsIgnoreCase(fontStyle) ? Typeface.BOLD
                : "italic".equalsIgnoreCase(fontStyle) ? Typeface.ITALIC : Typeface.NORMAL;
        try {
            paint.setTypeface(Typeface.create(Typeface.createFromAsset(getContext().getAssets(), fontPath), style));
        } catch (Exception e) {
            paint.setTypeface(Typeface.defaultFromStyle(style));
        }
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
        invalidate();
    }

    public void setLineConfig(LineConfig lineConfig) {
        this.lineConfig = lineConfig;
        invalidate();
    }

    public void setDividerType(LineConfig.DividerType type) {
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = count();
        // Clamped into the list: with 12 items, 15 becomes 11 and -2 becomes 0; an empty adapter
        // gives 0.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height and two rows of width, within what the parent allows.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        int width = resolveSize(itemHeight * 2, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a parent such as a scrolling list from taking the drag away mid-gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by half a row or more shows the previous item. Example: with 100
                // px rows, a 130 px drag down calls move(-1) and leaves offset at 30. When move
                // fails at a non-looping end, the loop stops and offset keeps the extra drag until
                // release.
                while (offset >= itemHeight / 2f && move(-1)) {
                    offset -= itemHeight;
                }
                while (offset <= -itemHeight / 2f && move(1)) {
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Fires on every release or cancel, even when the item did not change.
                if (listener != null && count() > 0) {
                    listener.onItemPicked(currentItem, adapter.getItem(currentItem));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean move(int step) {
        int count = count();
        if (count == 0) {
            return false;
        }
        int next = currentItem + step;
        if (canLoop) {
            // The double modulo keeps the result non-negative: with 12 items, 0 - 1 gives (-1 % 12
            // + 12) % 12 = 11.
            currentItem = (next % count + count) % count;
            return true;
        }
        if (next < 0 || next >= count) {
            return false;
        }
        currentItem = next;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        if (lineConfig.isVisible()) {
            paint.setColor(lineConfig.getColor());
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        if (count == 0) {
            return;
        }
        paint.setTextSize(textSize);
        // Shifts the text so its vertical middle, not its baseline, sits on the row centre.
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        // Rows -3 to 3: one row beyond the five visible on each side, so rows sliding in during a
        // drag are already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (canLoop) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Only row 0, the one between the divider lines, uses the selected colour.
            paint.setColor(i == 0 ? selectedTextColor : unSelectedTextColor);
            Object item = adapter.getItem(index);
            canvas.drawText(String.valueOf(item), getWidth() / 2f, centerY + i * itemHeight + offset + baseline, paint);
        }
    }
}
