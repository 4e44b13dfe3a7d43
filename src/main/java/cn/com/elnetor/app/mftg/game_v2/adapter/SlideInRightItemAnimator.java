package cn.com.elnetor.app.mftg.game_v2.adapter;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Added items slide in from the right while fading in. Moved items animate vertically only. Both
 * take 300 ms.
 */
public class SlideInRightItemAnimator extends DefaultItemAnimator {

    public SlideInRightItemAnimator() {
        setAddDuration(300);
        setMoveDuration(300);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(0);
        // The view starts one root-view width to the right and fully transparent, then moves to 0.
        view.setTranslationX(view.getRootView().getWidth()); // 从右侧进入
        view.animate()
                .translationX(0)
                .alpha(1)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(getAddDuration())
                .withStartAction(() -> dispatchAddStarting(holder))
                .withEndAction(() -> dispatchAddFinished(holder))
                .start();
        return true;
    }


    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Horizontal movement is ignored. The view is already laid out at toY, so offsetting it by
        // -deltaY first shows it at the old place. From y 200 to 80, deltaY is -120 and the start
        // translation is +120.
        int deltaY = toY - fromY;
        if (deltaY != 0) {
            view.setTranslationY(-deltaY); // 初始偏移
        }

        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(getMoveDuration())
                .withStartAction(() -> dispatchMoveStarting(holder))
                .withEndAction(() -> dispatchMoveFinished(holder))
                .start();
        return true;
    }

}
