/*
 * Manages a row of three task cards, taken from its first three inflated children, and fans one
 * set of tasks out to them. setTasks gives each card its task and the current time-race flag. It
 * also hooks each card's animation-end callback so that a single OnTaskSelectListener hears which
 * task was picked. setTimeRace must be called before setTasks for the flag to reach the cards.
 */
package cn.com.elnetor.app.mftg.view.game;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.view.game.listener.OnTaskSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ThreeTasksView extends LinearLayout {


    private List<SmallTaskView> taskViewList;

    private OnTaskSelectListener mListener;

    public ThreeTasksView(Context context) {
        super(context);
    }

    public ThreeTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first three children must be SmallTaskView instances, or the casts throw. The list
        // is cleared first so a repeated call does not add the cards twice.
        if (taskViewList == null) {
            taskViewList = new ArrayList<>();
        }
        taskViewList.clear();
        taskViewList.add(((SmallTaskView) getChildAt(0)));
        taskViewList.add(((SmallTaskView) getChildAt(1)));
        taskViewList.add(((SmallTaskView) getChildAt(2)));
    }

    public void setOnTaskSelectListener(OnTaskSelectListener listener) {
        mListener = listener;
    }

    public void setTasks(TaskBean task1, TaskBean task2, TaskBean task3) {
        // Before inflation finishes the list is null, and the call does nothing.
        if (taskViewList == null) {
            return;
        }
        List<TaskBean> tasks = new ArrayList<>();
        tasks.add(task1);
        tasks.add(task2);
        tasks.add(task3);
        for (int i = 0; i < taskViewList.size(); i++) {
            SmallTaskView view = taskViewList.get(i);
            // Position i pairs argument order with child order, so task1 goes to child 0. The loop
            // runs over the view list, which holds exactly three cards.
            TaskBean task = tasks.get(i);
            view.setTimeRace(timeRace);
            view.setTask(task);
            view.setAnmiationEndListener(new AnimationHelper.AnimationEndListener() {
                @Override
                public void onAnmiationEnd() {
                    if(mListener != null){
                        // The task is read when the animation ends, so a setTasks call made in
                        // between changes which task is reported.
                        mListener.onTaskSelected(view.getTask());
                    }
                }
            });
            view.setClickable(true);
        }
    }

    /**
     * Copied into each card only during setTasks.
     */
    private boolean timeRace;
    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
