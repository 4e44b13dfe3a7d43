/*
 * Holds three small task views, taken from its first three children once inflation finishes.
 * setTasks gives each view one task and the shared time-race flag, in order. It also hooks each
 * view's animation-end callback so the view reports its own task to the selection listener.
 * setTimeRace must run before setTasks for the flag to reach the children.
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

public class TraceThreeTasksView extends LinearLayout {

    private List<TraceSmallTaskView> taskViewList;

    private OnTaskSelectListener mListener;

    private Context mContext;

    private boolean timeRace;
    public TraceThreeTasksView(Context context) {
        super(context);
    }

    public TraceThreeTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TraceThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TraceThreeTasksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(taskViewList == null){
            taskViewList = new ArrayList<>();
        }
        // The list is cleared so that a repeated inflate keeps exactly three entries instead of
        // appending more.
        taskViewList.clear();
        // Each of the first three children must be a TraceSmallTaskView, or the cast throws
        // ClassCastException.
        taskViewList.add((TraceSmallTaskView) getChildAt(0));
        taskViewList.add((TraceSmallTaskView) getChildAt(1));
        taskViewList.add((TraceSmallTaskView) getChildAt(2));
    }

    public void setOnTaskSelectListener(Context context, OnTaskSelectListener listener){
        // A null listener means finished animations report nothing.
        mListener = listener;
        mContext = context;
    }

    /**
     * 设置任务
     * @param taskOne       位置1
     * @param taskTwo       位置2
     * @param taskThree     位置3
     */
    public void setTasks(TaskBean taskOne,TaskBean taskTwo,TaskBean taskThree){
        // The list is only null when onFinishInflate never ran, for example for a view built in
        // code; then the call does nothing.
        if(taskViewList == null){
            return;
        }
        List<TaskBean> tasks = new ArrayList<>();
        tasks.add(taskOne);
        tasks.add(taskTwo);
        tasks.add(taskThree);
        // Index i pairs view i with task i, so taskOne goes to the first child.
        for (int i=0;i<taskViewList.size();++i){
            TraceSmallTaskView view = taskViewList.get(i);
            TaskBean task = tasks.get(i);
            // The flag is copied now, so a later setTimeRace reaches the children only on the next
            // setTasks.
            view.setTimeRace(timeRace);
            view.setTask(task);
            view.setAnmiationEndListener(new AnimationHelper.AnimationEndListener() {
                @Override
                public void onAnmiationEnd() {
                    if(mListener != null){
                        // The listener is read when the animation ends, so one set after setTasks
                        // still receives the selection.
                        mListener.onTaskSelected(view.getTask());
                    }
                }
            });
            view.setClickable(true);
        }
    }

    /**
     * 计时赛模式
     * @param timeRace  是否是计时模式
     */
    public void setTimeRace(boolean timeRace) {
        this.timeRace = timeRace;
    }
}
