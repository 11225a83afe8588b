/*
 * Signs a user in to Firebase through Google, Facebook or Twitter, then hands the Firebase user to
 * UserRepository.login. Each provider's result becomes an AuthCredential in its handle method and
 * goes to signInWithCredential. The outcome goes through finishSignIn, which shows a toast,
 * notifies the optional SocialLoginListener and removes the fragment via closeRegister.
 * onCreateView must run first, because it sets activity, firebaseAuth, the loading indicator and
 * the SDK callbacks that every other method relies on. Google results arrive in onActivityResult
 * under request code 904, and that method also forwards each result to the Facebook and Twitter
 * SDK objects.
 */
package app.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import analytics.AnalyticsLogger;
import app.store.DialogHelper;
import app.store.Logger;
import app.store.ScreenUtils;
import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;
import com.google.android.gms.auth.api.Auth;
import util.LoadingIndicator;

public class SocialRegisterFragment extends Fragment {
    /**
     * Facebook SDK dispatcher; it only sees login results because onActivityResult forwards every
     * result to it.
     */
    private CallbackManager callbackManager;
    private FirebaseAuth firebaseAuth;
    /**
     * Shown when a credential exchange starts and hidden only in closeRegister, so each sign-in
     * path ends up closing the fragment to clear it.
     */
    private LoadingIndicator loadingHelper;
    /**
     * Stays null if the builder throws IllegalStateException in onCreateView, which is why
     * startGoogleSignIn and onPause null-check it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Optional; every notification checks it for null first.
     */
    private SocialLoginListener listener;
    private TwitterLoginButton twitterLoginButton;
    private LoginButton facebookLoginButton;
    private GoogleSignInClient googleSignInClient;
    /**
     * Cached from getActivity() in onCreateView so the asynchronous callbacks and closeRegister
     * all use the same host.
     */
    private FragmentActivity activity;

    /**
     * Exchanges the Google ID token for a Firebase credential; the access-token argument is null
     * because only the ID token is used. The completion listener is activity-scoped, so it is
     * removed if the activity stops first.
     */
    private void handleGoogleSignIn(GoogleSignInAccount googleAccount) {
        loadingHelper.show();
        // getIdToken is only filled because onCreateView builds the options with requestIdToken.
        final AuthCredential credential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser fbUser = firebaseAuth.getCurrentUser();
                            // An empty error string goes with a non-null user; finishSignIn
                            // branches on the user, not on the string.
                            finishSignIn(fbUser, "");
                            // Logged after finishSignIn has started the repository login, whatever
                            // that login's outcome.
                            AnalyticsLogger.logEvent(activity, "SignInMethod", "Google");
                        } else {
                            // Passing the message makes the failure toast end with ": " plus this
                            // text.
                            finishSignIn(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Same flow as the Google path, but the credential comes from a Facebook access token
     * delivered by the LoginButton callback.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Logger.log("handleFacebookAccessToken:" + token);
        loadingHelper.show();

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            Logger.log("signInWithCredential:success");
                            FirebaseUser fbUser = firebaseAuth.getCurrentUser();
                            finishSignIn(fbUser, "");
                            AnalyticsLogger.logEvent(activity, "SignInMethod", "Facebook");
                        } else {
                            Logger.log("signInWithCredential:failure" + task.getException()
                                    .getLocalizedMessage());
                            finishSignIn(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Same flow again, driven by the TwitterLoginButton callback.
     */
    private void handleTwitterSession(TwitterSession session) {
        Logger.log("handleTwitterSession:" + session);
        loadingHelper.show();

        // A Twitter credential needs both the token and its secret, unlike the single-token Google
        // and Facebook credentials.
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token,session.getAuthToken().secret);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            Logger.log("signInWithCredential:success");
                            FirebaseUser fbUser = firebaseAuth.getCurrentUser();
                            finishSignIn(fbUser, "");
                            AnalyticsLogger.logEvent(activity, "SignInMethod", "Twitter");
                        } else {
                            Logger.log("signInWithCredential:failure" + task.getException()
                                    .getLocalizedMessage());
                            finishSignIn(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Starts Google sign-in. If the GoogleApiClient is connected to the sign-in API, the default
     * account is cleared first so a previously chosen account is not reused. The intent is
     * launched with request code 904, which onActivityResult matches.
     */
    private void startGoogleSignIn() {
        if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        startActivityForResult(googleSignInClient.getSignInIntent(), 904);
    }

    /**
     * A null user means failure. For example, error "timeout" gives the login_fail text followed
     * by ": timeout", while a null or empty error gives the login_fail text alone. A non-null user
     * goes on to UserRepository.login with the app's package name and the current uid.
     */
    private void finishSignIn(FirebaseUser user, String error) {
        if (user == null) {
            String errorPart = "";
            if (!TextUtils.isEmpty(error)) {
                errorPart = ": " + error;
            }
            Toast.makeText(activity, getString(R.string.login_fail) + errorPart, Toast.LENGTH_LONG)
                    .show();
            if (listener != null) {
                listener.onFailure();
            }
            closeRegister();
            return;
        }

        // The uid is read through FirebaseAuth.getInstance(), the same instance stored in
        // firebaseAuth, so it belongs to the user just signed in.
        UserRepository.login(activity.getPackageName(), user, FirebaseAuth.getInstance()
                .getCurrentUser()
                .getUid(), new UserRepository.Callback() {
            @Override
            public void onSuccess() {
                // A repository user with reportStatus 1 is treated as blocked. The Firebase
                // session is signed out, the cached AppConfig.currentUser is cleared and a dialog
                // is shown. The fragment closes only from the dialog's click handler, and the
                // listener is not notified.
                if (AppConfig.currentUser != null && AppConfig.currentUser.reportStatus == 1) {
                    FirebaseAuth.getInstance().signOut();
                    AppConfig.currentUser = null;
                    DialogHelper.showConfirmDialog(activity,
                            getString(R.string.block_user_title),
                            getString(R.string.block_user_message),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeRegister();
                                }
                            });
                } else {
                    // The listener hears of success before the fragment removes itself.
                    Toast.makeText(activity, "Login success", Toast.LENGTH_LONG)
                            .show();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    closeRegister();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, getString(R.string.login_fail), Toast.LENGTH_LONG)
                        .show();
                if (listener != null) {
                    listener.onFailure();
                }
                closeRegister();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 904) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleSignIn(account);
            } catch (ApiException e) {
                finishSignIn(null, null);
            }
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_social_register, container, false);
        // requestIdToken with the web client id is what makes getIdToken usable in
        // handleGoogleSignIn; requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        // Set before anything else in this method so the later steps and the callbacks can use it.
        activity = getActivity();
        try {
            // enableAutoManage throws IllegalStateException when the activity already auto-manages
            // a client under the same id. In that case the exception is ignored and the field
            // keeps whatever value it had, possibly null.
            googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (IllegalStateException e) {
        }
        // This client launches the sign-in intent; the GoogleApiClient is only used to clear the
        // default account.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
        loadingHelper = new LoadingIndicator();
        // Attached to the root view, so the overlay covers this fragment's layout while Firebase
        // works.
        loadingHelper.attach(activity,
                (ViewGroup) rootView,
                ContextCompat.getColor(activity, R.color.loading_background));

        TextView submessageTextView = (TextView) rootView.findViewById(R.id.txt_social_register_sub_title);
        // The sub-title is formatted with main_title after all spaces are removed, so a title "My
        // App" is inserted as "MyApp".
        submessageTextView.setText(String.format(getString(R.string.social_register_sub_title),
                getString(R.string.main_title).replace(" ", "")));

        ((RelativeLayout) rootView.findViewById(R.id.rlt_social_register_google))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startGoogleSignIn();

                    }
                });

        // Closing by hand removes the fragment without notifying the listener.
        rootView.findViewById(R.id.rtl_preview_sticker_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeRegister();
                    }
                });

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        // setFragment(this) routes the Facebook login activity result to this fragment's
        // onActivityResult, where callbackManager receives it.
        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions("email", "public_profile");
        // If you are using in a fragment, call loginButton.setFragment(this);
        facebookLoginButton.setFragment(this);
        // Callback registration
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.log("facebook:onSuccess:" + loginResult.getAccessToken());
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Logger.log("facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log("facebook:onError" + error);
                // Unlike cancel, an error closes the fragment through finishSignIn.
                finishSignIn(null, error.getLocalizedMessage());
            }
        });

        // The Facebook row is hidden, although its button and callback are still wired above.
        rootView.findViewById(R.id.rlt_social_register_facebook)
                .setVisibility(View.GONE);
        // Twitter
        twitterLoginButton = (TwitterLoginButton) rootView.findViewById(R.id.default_twitter_login_button);
        // This button is never tapped directly; the Twitter row's click handler triggers it with
        // performClick.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Do something with result, which provides a TwitterSession for making API calls
                Logger.log("twitterLogin:success" + result);
                // result.data is the TwitterSession whose token and secret become the Firebase
                // credential.
                handleTwitterSession(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.log("twitterLogin:failure" + exception.getLocalizedMessage());
                finishSignIn(null, exception.getLocalizedMessage());
            }
        });

        rootView.findViewById(R.id.rlt_social_register_twitter)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login starts only if the package named by twitter_package is installed.
                        // Otherwise a toast is shown, no listener is called and the fragment stays
                        // open.
                        if (ScreenUtils.isPackageInstalled(getString(R.string.twitter_package), activity)) {
                            twitterLoginButton.performClick();
                        } else {
                            Toast.makeText(activity,
                                    getString(R.string.save_image_no_twitter_app),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                });

        return rootView;
    }

    @Override
    public void onPause() {
        // Stops auto-management and disconnects on every pause. After a resume the client is no
        // longer connected, so startGoogleSignIn skips clearing the default account.
        super.onPause();
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * Always closes the fragment and returns true.
     */
    public boolean onBackPressed() {
        closeRegister();
        return true;
    }

    /**
     * Reached from every finishing path and from the close button. It needs onCreateView to have
     * run, since it uses loadingHelper and activity.
     */
    public void closeRegister() {
        loadingHelper.hide();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(SocialRegisterFragment.this)
                .commit();
    }

    /**
     * Can be replaced or cleared with null at any time; the callbacks read the field when they
     * fire.
     */
    public void setListener(SocialLoginListener socialLoginListener) {
        listener = socialLoginListener;
    }

    /**
     * onSuccess runs only after the repository login succeeds for a user without reportStatus 1.
     * onFailure runs on the other failure paths, but not on Facebook cancel or the reported-user
     * dialog.
     */
    public interface SocialLoginListener {
        void onSuccess();

        void onFailure();
    }
}
