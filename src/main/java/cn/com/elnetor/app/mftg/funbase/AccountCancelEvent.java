/*
 * Carries an account cancellation result as an EventBus event: a success flag and an error
 * message, both taken by the constructor and read through getters.
 */
package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: the account cancellation request is done.
 */
public class AccountCancelEvent {

    public boolean success;
    public String errorMsg;

    public AccountCancelEvent(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
