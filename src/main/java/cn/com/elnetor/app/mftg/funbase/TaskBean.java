/*
 * Holds one task as Gson reads it from the server and adds three helpers: checkAnswer() grades a
 * typed answer, and needAnswer() and needPlayAside() report whether the task has an answer step or
 * an aside. A task is sent through a Parcel as its own Gson JSON. Fields Gson writes survive that
 * trip, but transient ones such as placeholder do not. The placeholder constructor builds a blank
 * cell marked by id -1.
 */
package cn.com.elnetor.app.mftg.funbase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * One task of a map location. Field names are the server's JSON keys; the Parcel form is the Gson
 * JSON of the bean.
 */
public class TaskBean implements Parcelable {

    /**
     * Separate from the server id. setLocalId takes a primitive, so once set, the setter cannot
     * clear it to null.
     */
    public Long localId;
    public Long id;
    public long myLocationTaskId;
    public int seq;
    public String type;
    public String img;
    public String description;
    public String question;
    public String answer;
    public String status;
    public int topScore;
    public boolean isPreTask;
    public int latticeType;
    public String qaSelection;
    public boolean canIgnore;
    /**
     * These fields keep the JSON keys' spelling; renaming them would stop Gson from filling them.
     */
    public double laititude;
    public double longtitude;
    public String preCondition;
    public String arModel;
    public String newARModel;
    public String tips;
    public String signInTask;
    public String skipShowStoryId;
    public String storyInfo;
    public long ltupdateDate;
    public String asideAvatar;
    public String asideAvatarAfter;
    public List<AsideInfo> asideInfos;
    public List<AsideInfo> asideAfterInfos;
    public List<Object> selectionList;
    /**
     * Maps each accepted answer text to its score. The values come from JSON as Object, so
     * checkAnswer reads them as Number, not as int.
     */
    public Map<String, Object> taskAnswers;
    // a blank card that fills a page of the task list (id -1: the card hides)
    public transient boolean placeholder;

    public static class AnswerResult {
        public String status;
        public int score;
    }

    public TaskBean() {
    }

    /** A blank cell of a task grid: the task views hide a task whose id is -1. */
    public TaskBean(boolean placeholder) {
        this.placeholder = placeholder;
        // A non-placeholder gets a null id, the same as the no-argument constructor.
        this.id = placeholder ? -1L : null;
    }

    /**
     * Checks an answer against taskAnswers: FINISH with the answer's score (or topScore) when it
     * is one of them, else ERROR with 0. A task with no taskAnswers (photo, sign-in, AR ...) is
     * done by its action: FINISH with topScore.
     */
    public AnswerResult checkAnswer(String answer) {
        AnswerResult result = new AnswerResult();
        // Starts from the failing result, so every return below that does not set FINISH reports
        // ERROR with score 0.
        result.status = "ERROR";
        // Checked before the answer, so even a null answer passes a task with no answer map.
        if (taskAnswers == null || taskAnswers.isEmpty()) {
            result.status = "FINISH";
            result.score = topScore;
            return result;
        }
        // With answers to compare against, a null answer fails here instead of throwing in trim().
        if (answer == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : taskAnswers.entrySet()) {
            // Both sides are trimmed and case is ignored, so the key " Paris" accepts "paris ".
            // Null keys are skipped. The loop stops at the first match, so when two keys match the
            // same answer, the map's iteration order decides the score.
            if (entry.getKey() != null && entry.getKey().trim().equalsIgnoreCase(answer.trim())) {
                result.status = "FINISH";
                // A null or non-numeric value falls back to topScore. intValue drops any fraction,
                // so 5.0 gives 5 and 5.9 also gives 5.
                result.score = entry.getValue() instanceof Number ? ((Number) entry.getValue()).intValue() : topScore;
                return result;
            }
        }
        return result;
    }

    public boolean needAnswer() {
        // Only type TIPS, in any case, skips the answer. A null type needs an answer, because
        // equalsIgnoreCase(null) is false.
        return !"TIPS".equalsIgnoreCase(type);
    }

    public boolean needPlayAside() {
        // An empty list counts as no aside.
        return asideInfos != null && asideInfos.size() > 0;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public Long getId() {
        return id;
    }

    public long getMyLocationTaskId() {
        return myLocationTaskId;
    }

    public int getSeq() {
        return seq;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTopScore() {
        return topScore;
    }

    public boolean getIsPreTask() {
        return isPreTask;
    }

    public double getLaititude() {
        return laititude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public String getArModel() {
        return arModel;
    }

    public void setArModel(String arModel) {
        this.arModel = arModel;
    }

    public String getNewARModel() {
        return newARModel;
    }

    public String getTips() {
        return tips;
    }

    public String getSignInTask() {
        return signInTask;
    }

    public String getSkipShowStoryId() {
        return skipShowStoryId;
    }

    public String getStoryInfo() {
        return storyInfo;
    }

    public long getLtupdateDate() {
        return ltupdateDate;
    }

    public void setLtupdateDate(long ltupdateDate) {
        this.ltupdateDate = ltupdateDate;
    }

    public String getAsideAvatar() {
        return asideAvatar;
    }

    public String getAsideAvatarAfter() {
        return asideAvatarAfter;
    }

    public List<AsideInfo> getAsideInfos() {
        return asideInfos;
    }

    public List<AsideInfo> getAsideAfterInfos() {
        return asideAfterInfos;
    }

    public List<Object> getSelectionList() {
        return selectionList;
    }

    public Map<String, Object> getTaskAnswers() {
        return taskAnswers;
    }

    public static final Creator<TaskBean> CREATOR = new Creator<TaskBean>() {
        @Override
        public TaskBean createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote. Both sides use a fresh
            // default Gson rather than the application's, so their settings match.
            return new Gson().fromJson(in.readString(), TaskBean.class);
        }

        @Override
        public TaskBean[] newArray(int size) {
            return new TaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole bean as one JSON string. The transient placeholder flag is not written,
        // so a placeholder comes back with id -1 but placeholder false.
        dest.writeString(new Gson().toJson(this));
    }
}
