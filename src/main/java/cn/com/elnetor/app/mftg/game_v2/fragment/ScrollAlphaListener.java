/*
 * Fades TasksListFragment's header color view in as the task list scrolls, using the header height
 * measured once when addScrollAlphaListener registers this listener.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class ScrollAlphaListener extends RecyclerView.OnScrollListener {
        final TasksListFragment fragment;
        final int height;

        ScrollAlphaListener(TasksListFragment fragment, int height) {
            this.fragment = fragment;
            this.height = height;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            int offset = recyclerView.computeVerticalScrollOffset();
            // Alpha is the scroll offset divided by the header height, clamped to 0..1; with
            // height 200, offset 50 gives 0.25 and offset 300 gives 1.
            float alpha = Math.max(0, Math.min(offset * 1.0f / height, 1));
            fragment.headerColorView.setAlpha(alpha);
        }
    }
