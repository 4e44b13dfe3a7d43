/*
 * Holds one trace message line as a content string and a time string, set by the constructor and
 * returned by getters.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * One line of the trace message list.
 */
public class TraceMessageBean {

    public String content;
    public String time;

    public TraceMessageBean(String content, String time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
