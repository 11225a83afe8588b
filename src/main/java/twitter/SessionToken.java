package twitter;

/**
 * OAuth token and secret of a Twitter session.
 */
public class SessionToken {
    public final String token;
    public final String secret;

    public SessionToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
