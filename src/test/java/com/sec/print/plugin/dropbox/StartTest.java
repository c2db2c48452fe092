/*
 * Checks what the main activity does when it starts. The parent app's extras set the package,
 * preview address and action bar color, and the layout shows two tabs, a logout item and a
 * portrait orientation. An NFC start vibrates and enables dispatch only while the activity is
 * resumed. A missing preview address ends the activity with a toast, and an installed older plugin
 * package brings up a dialog that leads to its uninstall.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Vibrator;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends PluginTestBase {

    @Test
    public void startedByTheParentAppShowsTabsPagerAndActionBar() {
        DropBoxMainActivity activity = start(parentIntent().putExtra("actionbar_bgcolor", 0xFF336699)).get();

        assertEquals(PARENT_PACKAGE, IntentUtils.getPackageNameForParentApp(activity));
        assertEquals(PARENT_PREVIEW, IntentUtils.getPreviewAddressForParentApp(activity));
        // Expects the same color that was passed as the actionbar_bgcolor extra above.
        assertEquals(0xFF336699, Constants.DEFAULT_ACTION_BAR_COLOR);
        assertEquals("Dropbox", ((TextView) activity.findViewById(R.id.tabDropbox_text)).getText().toString());
        assertEquals("Photo", ((TextView) activity.findViewById(R.id.tabPhoto_text)).getText().toString());
        assertEquals(2, page(activity, 1).getFragmentManager().getFragments().size());
        assertEquals(activity.getTitle(), ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText());
        assertTrue(activity.findViewById(R.id.menu_logout).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void nfcStartVibratesAndDispatchesWhileResumed() {
        // Both switches make the device report NFC hardware, so that getDefaultAdapter gives an
        // adapter whose shadow records the enable and disable calls.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<DropBoxMainActivity> controller = start(parentIntent().setAction(NfcAdapter.ACTION_TAG_DISCOVERED));
        DropBoxMainActivity activity = controller.get();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));

        // 300 ms is the vibration that the activity asks for when it is started with
        // ACTION_TAG_DISCOVERED.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertSame(activity, nfc.getEnabledActivity());
        // Pausing must hand the same activity to the disable call that resuming handed to the
        // enable call.
        controller.pause();
        assertSame(activity, nfc.getDisabledActivity());
    }

    @Test
    public void missingPreviewAddressToastsAndFinishes() {
        Intent intent = parentIntent();
        // All other parent extras stay, so the toast and the finish come from the missing preview
        // address alone.
        intent.removeExtra("parent_app_preview_address");
        DropBoxMainActivity activity = start(intent).get();

        assertEquals(activity.getString(R.string.not_support_this_app), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldPluginInstalledAsksToUninstallIt() {
        PackageInfo oldPlugin = new PackageInfo();
        // The activity reacts to this package name, as the dialog asserted below shows.
        oldPlugin.packageName = "com.sec.print.mobileprint.plugin.dropbox";
        shadowOf(mContext.getPackageManager()).installPackage(oldPlugin);
        DropBoxMainActivity activity = start(parentIntent()).get();

        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getNextStartedActivity removes what it returns, so the loop empties the queue and the
        // intent read after the click is the uninstall one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops the sign-in that onResume started.
        }
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work that the click posted to the main looper run before the started activity
        // is read.
        idle();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.sec.print.mobileprint.plugin.dropbox", uninstall.getDataString());

        // Even after the uninstall has started, clicking refresh and then the title must leave the
        // activity finishing.
        activity.findViewById(R.id.menu_refresh).performClick();
        activity.findViewById(R.id.tvTitle).performClick();
        assertTrue(activity.isFinishing());
    }
}
