/*
 * Runs the main activity's Dropbox sign-in against the local server: a first start signs in, saves
 * the token and lists the files; a saved token skips sign-in; backing out toasts and finishes; a
 * refused saved token is cleared so that sign-in can run again.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SignInStandIn;

public class SignInTest extends PluginTestBase {

    @Test
    public void firstStartSignsInAndLoadsTheList() throws Exception {
        file("a.pdf", "pdf");
        ActivityController<DropBoxMainActivity> controller = start(parentIntent());
        String token = mServer.issueToken();

        SignInStandIn.signIn(controller, token);
        runTasks();

        assertEquals(token, storedToken());
        assertEquals(Arrays.asList("a.pdf"), rows(controller.get(), 0));
    }

    @Test
    public void storedTokenIsUsedWithoutSigningIn() throws Exception {
        file("a.pdf", "pdf");
        DropBoxMainActivity activity = startSignedIn();

        // No started activity means AuthActivity was not opened, so the saved token was used as it
        // was.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("a.pdf"), rows(activity, 0));
    }

    @Test
    public void signInWithoutTokenToastsAndFinishes() {
        ActivityController<DropBoxMainActivity> controller = start(parentIntent());

        // A null token makes signIn pause and resume AuthActivity with no redirect, as when the
        // user backs out of the browser.
        SignInStandIn.signIn(controller, null);

        assertEquals(mContext.getString(R.string.wifidirect_connection_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedTokenIsClearedAndSignInStartsAgain() throws Exception {
        file("a.pdf", "pdf");
        // The server accepts only tokens that issueToken gave out, so this one is refused with
        // invalid_access_token.
        storeToken("expired");
        ActivityController<DropBoxMainActivity> controller = start(parentIntent());
        runTasks();

        assertNull(storedToken());
        SignInStandIn.signIn(controller, mServer.issueToken());
        runTasks();
        assertEquals(Arrays.asList("a.pdf"), rows(controller.get(), 0));
    }
}
