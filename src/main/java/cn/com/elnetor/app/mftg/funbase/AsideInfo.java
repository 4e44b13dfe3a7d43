/*
 * Holds one voice-over line for a task: the speaker's name and avatar, the text, a voice URL, and
 * a numeric id.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * One voice-over line of a task: speaker name and avatar, text and voice.
 */
public class AsideInfo {

    public int id;
    public String name;
    public String avatar;
    public String content;
    public String voiceUrl;

    /**
     * Leaves id at 0 and every string null.
     */
    public AsideInfo() {
    }

    /**
     * Sets every field except id, which stays 0 until setId is called.
     */
    public AsideInfo(String name, String avatar, String content, String voiceUrl) {
        this.name = name;
        this.avatar = avatar;
        this.content = content;
        this.voiceUrl = voiceUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
