package account;

/**
 * The signed-in user of the sign-in service (the FirebaseUser role): FirebaseAuth returns it and
 * the social part keys the user's records by its uid.
 */
public class AuthUser {
    private final String uid;

    public AuthUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
