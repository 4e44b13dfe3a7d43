/*
 * Models one answer record in a task's history: who answered (avatar and name), the result, the
 * score earned, and the list of story changes the answer caused. Its fields are private and
 * readable only through getters; the class has no setters and no constructor that takes values.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.List;

/**
 * One user answer of a task in the task history, with the story changes it caused.
 */
public class AnswerHistoryBean {
    private String answerAvater;
    private String answerUserName;
    private String taskResult;//FINISH, ERROR, INGORE
    private int score;
    private List<StoryChanges> storyChanges;

    public String getAnswerAvater() {
        return answerAvater;
    }

    public String getAnswerUserName() {
        return answerUserName;
    }

    public String getTaskResult() {
        return taskResult;
    }

    public int getScore() {
        return score;
    }

    public List<StoryChanges> getStoryChanges() {
        return storyChanges;
    }

    /**
     * One change to the story caused by the answer, classified by type; the other fields hold its
     * nums, equipId, score and img.
     */
    public static class StoryChanges {
        private int type;//1 道具 2 分数 3 地点 5 徽章
        private int nums;
        private long equipId;
        private int score;
        private String img;

        public int getType() {
            return type;
        }

        public int getNums() {
            return nums;
        }

        public long getEquipId() {
            return equipId;
        }

        public int getScore() {
            return score;
        }

        public String getImg() {
            return img;
        }
    }
}
