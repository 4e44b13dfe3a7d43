package session;

/**
 * Holds whether a user session is open; the log-out reply closes it.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private boolean loggedOut;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void onLogout() {
        loggedOut = true;
    }
}
