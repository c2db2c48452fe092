package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.hp.print.lib.onguard.locker.Locker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for Dropbox's browser sign-in, a sign-in service that is not rebuilt here. It runs the
 * AuthActivity that the app started, reads the state from the browser page that AuthActivity
 * opens, and answers with the redirect that the browser would give after the user signed in: a
 * token issued by DropboxServerStandIn, or none when the user backed out. The app's activity is
 * paused while AuthActivity is on top and resumed after it.
 */
public final class SignInStandIn {

    private SignInStandIn() {
    }

    public static void signIn(ActivityController<? extends Activity> app, String token) {
        Activity activity = app.get();
        Intent authIntent = shadowOf(activity).getNextStartedActivity();
        if (authIntent == null || !AuthActivity.class.getName().equals(authIntent.getComponent().getClassName())) {
            throw new IllegalStateException("The app did not start AuthActivity: " + authIntent);
        }
        app.pause();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Uri browserPage = shadowOf(auth.get()).getNextStartedActivity().getData();
        if (token == null) {
            // Back from the browser without signing in.
            auth.pause().resume();
        } else {
            auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + Locker.getLocker().getClientId(activity)
                    + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + token
                    + "&uid=1&state=" + browserPage.getQueryParameter("state"))));
        }
        auth.pause().stop().destroy();
        app.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
