package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a scanned code for an equipment exchange (result = scanned text).
 */
public class UpdateEquipExchangeEvent {

    public int style;
    public String result;

    public UpdateEquipExchangeEvent(int style, String result) {
        this.style = style;
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
