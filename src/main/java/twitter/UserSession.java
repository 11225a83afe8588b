package twitter;

/**
 * A signed-in Twitter session.
 */
public class UserSession {
    private final SessionToken authToken;

    public UserSession(SessionToken authToken) {
        this.authToken = authToken;
    }

    public SessionToken getAuthToken() {
        return authToken;
    }
}
