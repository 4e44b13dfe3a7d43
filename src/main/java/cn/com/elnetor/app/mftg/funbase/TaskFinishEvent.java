package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a task was finished.
 */
public class TaskFinishEvent {

    public Long taskId;

    public TaskFinishEvent(Long taskId) {
        this.taskId = taskId;
    }

    public Long getTaskId() {
        return taskId;
    }
}
