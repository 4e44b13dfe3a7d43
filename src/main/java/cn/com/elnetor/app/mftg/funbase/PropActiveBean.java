package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: an equipment was used (msg = the request path).
 */
public class PropActiveBean {

    public String msg;

    public PropActiveBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
