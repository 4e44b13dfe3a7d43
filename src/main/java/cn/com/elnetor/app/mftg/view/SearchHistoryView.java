/*
 * Shows up to ten past searches as tappable text rows, newest first. The list is persisted in
 * SharedPreferences as one newline-joined string. The key is the simple class name of the hosting
 * context, so each screen class keeps its own list. Each change writes the string and then
 * rebuilds the rows from it, so the view always reflects what is stored.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The last searches (kept per screen), newest first; tapping one searches it again.
 */
public class SearchHistoryView extends LinearLayout {

    public interface OnTextSelectedListener {
        void onTextSelected(String text);
    }

    private static final int MAX = 10;

    private final SharedPreferences prefs;
    private final String key;
    private OnTextSelectedListener listener;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // Per-screen key: two views in the same Activity class share one list.
        key = context.getClass().getSimpleName();
        // Rows are built here, before any listener is set. Clicks read the listener field at click
        // time, so a later setter still takes effect.
        showHistory();
    }

    public void setOnTextSelectedListener(OnTextSelectedListener listener) {
        this.listener = listener;
    }

    public void addOneSearchHistory(String text) {
        // Null, empty and whitespace-only queries are ignored. Other text is stored as given,
        // untrimmed.
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        List<String> history = readHistory();
        // Removes an exact duplicate before inserting, so repeating a search moves it to the top
        // instead of listing it twice.
        history.remove(text);
        history.add(0, text);
        // Trims from the end, dropping the oldest entries beyond ten.
        while (history.size() > MAX) {
            history.remove(history.size() - 1);
        }
        StringBuilder joined = new StringBuilder();
        for (String item : history) {
            if (joined.length() > 0) {
                joined.append('\n');
            }
            joined.append(item);
        }
        // apply() writes asynchronously. The in-memory preferences already hold the new value, so
        // the immediate showHistory reads it.
        prefs.edit().putString(key, joined.toString()).apply();
        showHistory();
    }

    private List<String> readHistory() {
        List<String> history = new ArrayList<>();
        String saved = prefs.getString(key, "");
        for (String item : saved.split("\n")) {
            // An empty stored string splits into a single empty item; skipping empties yields an
            // empty list.
            if (!item.isEmpty()) {
                history.add(item);
            }
        }
        return history;
    }

    private void showHistory() {
        removeAllViews();
        int padding = DensityUtil.dp2px(getContext(), 8);
        for (final String item : readHistory()) {
            TextView textView = new TextView(getContext());
            textView.setText(item);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextSelected(item);
                    }
                }
            });
            addView(textView);
        }
    }
}
