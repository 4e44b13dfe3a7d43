package cn.com.elnetor.app.mftg.view.scan;

/**
 * EventBus event: text of a scanned code and the screen that asked for the scan.
 */
public class ScanResultBean {

    private String result;
    private String source;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
