/*
 * Fades the task detail fragment's contentView in as a view scrolls.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.view.View;

/**
 * 滚动监听
 */
class ScrollChangeListener implements View.OnScrollChangeListener {
    final TaskDetailFragment fragment;
    final int height;

    ScrollChangeListener(TaskDetailFragment f, int h){
        fragment = f;
        height = h;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Same clamp as the aside panel; with height 400, scrollY 100 gives 0.25 and anything past
        // 400 stays fully opaque.
        float alpha = Math.max(0f, Math.min(scrollY * 1.0f / height, 1f));
        fragment.contentView.setAlpha(alpha);
    }
}
