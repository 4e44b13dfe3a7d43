/*
 * Fades the aside panel's colour view in as its RecyclerView scrolls, using the fragment's
 * colorView and a fade distance fixed at construction.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class AsideScrollListener extends RecyclerView.OnScrollListener {
    final TaskDetailAsideFragment fragment;
    final int height;

    AsideScrollListener(TaskDetailAsideFragment f, int h){
        fragment = f;
        height = h;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int currentPosition = recyclerView.computeVerticalScrollOffset(); // 当前滚动位置
        // Opacity is the scroll offset divided by height, clamped to 0 to 1; with height 200,
        // offset 50 gives 0.25 and offset 300 gives 1.
        float alpha = Math.max(0f, Math.min(currentPosition * 1.0f / height, 1f));
        fragment.colorView.setAlpha(alpha);
    }
}
