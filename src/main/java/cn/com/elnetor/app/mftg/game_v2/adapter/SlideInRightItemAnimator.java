/*
 * Item animator that runs its own add and move animations with ViewPropertyAnimator and leaves
 * removals and changes to DefaultItemAnimator. Each holder it animates stays in running from start
 * until its end callback, so isRunning and endAnimations cover both these animations and the
 * inherited ones.
 */
package cn.com.elnetor.app.mftg.game_v2.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Added items slide in from the right while fading in. Moved items animate vertically only. Both
 * take 300 ms. A cancelled slide puts the view back in place and still reports the item finished.
 */
public class SlideInRightItemAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    public SlideInRightItemAnimator() {
        setAddDuration(300);
        setMoveDuration(300);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Settling any earlier animation on this holder first keeps the slide from starting over a
        // half-finished state.
        endAnimation(holder);
        View view = holder.itemView;
        view.setAlpha(0);
        // The start offset is the root view's width. With a 1080 px wide root the item begins 1080
        // px right of its final place.
        view.setTranslationX(view.getRootView().getWidth()); // 从右侧进入
        running.add(holder);
        view.animate()
                .translationX(0)
                .alpha(1)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(getAddDuration())
                .withStartAction(() -> dispatchAddStarting(holder))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setAlpha(1);
                        view.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's ViewPropertyAnimator is reused by later animations on the
                        // same view. Clearing the listener stops this callback from firing again
                        // for them.
                        view.animate().setListener(null);
                        running.remove(holder);
                        dispatchAddFinished(holder);
                        // The batch finish is reported only when neither this list nor the
                        // inherited animations are still running.
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                })
                .start();
        return true;
    }


    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        endAnimation(holder);
        View view = holder.itemView;
        // The view is already laid out at its new place. For fromY 200 and toY 500, deltaY is 300,
        // so it starts at −300 (visually at 200) and slides to 0. Any X change is not animated.
        int deltaY = toY - fromY;
        if (deltaY != 0) {
            view.setTranslationY(-deltaY); // 初始偏移
        }

        running.add(holder);
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(getMoveDuration())
                .withStartAction(() -> dispatchMoveStarting(holder))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        running.remove(holder);
                        dispatchMoveFinished(holder);
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                })
                .start();
        return true;
    }

    @Override
    public boolean isRunning() {
        return !running.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimations() {
        // Cancelling a slide runs its listener, which resets the view and dispatches its finish.
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).itemView.animate().cancel();
        }
        super.endAnimations();
    }

}
