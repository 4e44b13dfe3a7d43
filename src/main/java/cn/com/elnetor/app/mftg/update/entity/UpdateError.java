/*
 * Update-check failure with a numeric code; it extends Throwable, so a catch of Exception does not
 * catch it.
 */
package cn.com.elnetor.app.mftg.update.entity;

public class UpdateError extends Throwable {

    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_PARSE = 2001;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
