/*
 * Checks the two ways out of the plug-in. The logout test cancels the confirm dialog once, then
 * confirms, and reads the stored token back from shared preferences after each. The destroy test
 * fills the files dir, destroys the activity, then starts a new one and expects a sign-in to be
 * requested.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dropbox.core.android.AuthActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class LeavingTest extends PluginTestBase {

    @Test
    public void logoutAsksThenClearsTheTokenAndFinishes() {
        DropBoxMainActivity activity = startSignedIn();

        activity.findViewById(R.id.menu_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps both the activity and the stored token.
        dialog.findViewById(R.id.add_contact_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(storedToken() != null);

        activity.findViewById(R.id.menu_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_contact_add).performClick();
        assertNull(storedToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDeletesTheFilesAndTheNextStartSignsInAgain() throws Exception {
        // No token is stored in this test, so this start is not signed in.
        ActivityController<DropBoxMainActivity> controller = start(parentIntent());
        File files = controller.get().getFilesDir();
        Files.write(new File(files, "report.pdf").toPath(), new byte[10]);
        new File(files, "sub").mkdir();
        Files.write(new File(files, "sub/a.png").toPath(), new byte[10]);

        // Destroy is expected to delete nested folders as well as top-level files.
        controller.pause().stop().destroy();
        assertFalse(new File(files, "report.pdf").exists());
        assertFalse(new File(files, "sub").exists());

        DropBoxMainActivity again = start(parentIntent()).get();
        // The next activity started is Dropbox's AuthActivity, so the new instance asks for a
        // fresh sign-in.
        assertEquals(AuthActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
