package app.net;

/**
 * Asked by RequestHelper to log in again when the server reports the user as logged out.
 */
public interface ReloginHandler {
    void requestRelogin();
}
