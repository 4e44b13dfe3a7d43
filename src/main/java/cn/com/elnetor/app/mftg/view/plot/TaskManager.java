/*
 * Hands out the stories of one list in order through a cursor that starts at 0 and only moves
 * forward. Once the cursor reaches the list size, getNextStory returns null.
 */
package cn.com.elnetor.app.mftg.view.plot;

import java.util.List;

public class TaskManager {

    private List<Story.Storys> storyList;

    private int currentTaskIndex;

    public TaskManager(List<Story.Storys> storyList) {
        this.storyList = storyList;
        currentTaskIndex = 0;
    }

    public Story.Storys getNextStory() {
        if (hasNextTask()) {
            Story.Storys storys = storyList.get(currentTaskIndex);
            currentTaskIndex++;
            return storys;
        } else {
            return null;
        }
    }

    public boolean hasNextTask() {
        return currentTaskIndex < storyList.size();
    }
}
