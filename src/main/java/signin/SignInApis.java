package signin;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * The Google Sign-In API of play-services-auth, for GoogleApiClient.
 */
public class SignInApis {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = Auth.GOOGLE_SIGN_IN_API;
}
