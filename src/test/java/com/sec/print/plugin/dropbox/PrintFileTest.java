/*
 * Checks the path from a tapped file to the parent app's preview. This covers the download dialog
 * and its progress, the content Uri handed over, relaying the result with close_activity,
 * cancelling, and failures. It also covers the intents built by SendResult and IntentUtils. report
 * writes the same random 300,000 bytes each run, so the bytes read back through the FileProvider
 * can be compared exactly. The last three tests call the intent builders directly, without an
 * activity, after registering send targets with the shadow package manager.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class PrintFileTest extends PluginTestBase {

    private byte[] report() throws Exception {
        // Seeding Random with 1 gives the same bytes on every run.
        byte[] bytes = new byte[300_000];
        new Random(1).nextBytes(bytes);
        Files.write(new File(mFolder.getRoot(), "report.pdf").toPath(), bytes);
        return bytes;
    }

    @Test
    public void tappedFileIsDownloadedAndSentToThePreview() throws Exception {
        byte[] bytes = report();
        DropBoxMainActivity activity = startSignedIn();

        tap(activity, 0, 0);
        // The dialog is read before runTasks, while the download task is still queued.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.txt_downloading), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        runTasks();

        assertFalse(dialog.isShowing());
        // Progress is read from the same dialog object after it is dismissed and shows 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // 1 is the value PluginTestBase sets ACTIVITY_RESULT_CODE to before each test.
        assertEquals(1, sent.requestCode);
        assertEquals(new ComponentName(PARENT_PACKAGE, PARENT_PREVIEW), sent.intent.getComponent());
        Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is expected under the fileprovider authority with path files/report.pdf.
        assertEquals("content://com.sec.print.plugin.dropbox.fileprovider/files/report.pdf", stream.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void closeActivityHandsTheResultBackAndFinishes() throws Exception {
        report();
        // With close_activity, the test expects request code 12 and the preview's result to be
        // passed back to the parent.
        DropBoxMainActivity activity = startSignedIn(parentIntent().putExtra("close_activity", true));

        tap(activity, 0, 0);
        runTasks();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, sent.requestCode);
        Intent data = new Intent().putExtra("printed", true);
        // Simulates the preview returning RESULT_OK with the printed extra; the plug-in is
        // expected to set that data as its own result with code 12 and finish.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, data);

        assertEquals(12, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("printed", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStopsTheDownloadQuietly() throws Exception {
        report();
        DropBoxMainActivity activity = startSignedIn();

        tap(activity, 0, 0);
        // Cancel is clicked while the download is still queued; after runTasks there must be no
        // toast and no preview started.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        runTasks();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failedDownloadOrLoadToasts() throws Exception {
        report();
        file("folder/a.txt", "a");
        DropBoxMainActivity activity = startSignedIn();
        String failed = activity.getString(R.string.wifidirect_connection_failed);
        // Deleted after the root was listed, so the rows still show them but fetching them fails.
        new File(mFolder.getRoot(), "report.pdf").delete();
        new File(mFolder.getRoot(), "folder/a.txt").delete();
        new File(mFolder.getRoot(), "folder").delete();

        // Position 1 is report.pdf, after the folder row, so this tap starts a download that
        // fails.
        tap(activity, 0, 1);
        runTasks();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        // Opening the deleted folder fails; the same toast is expected and the root rows are kept.
        tap(activity, 0, 0);
        runTasks();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("folder", "report.pdf"), rows(activity, 0));
    }

    @Test
    public void filePathGoesToThePreviewAsAPathList() {
        // The parent package and preview address are set directly, with no activity.
        IntentUtils.setPackageNameForParentApp(mContext, PARENT_PACKAGE);
        IntentUtils.setPreviewAddressForParentApp(mContext, PARENT_PREVIEW);

        Intent intent = SendResult.actionSend(mContext, "/data/files/a.pdf");

        assertEquals(new ComponentName(PARENT_PACKAGE, PARENT_PREVIEW), intent.getComponent());
        // With a preview address set, the path goes to that activity as a string list under
        // preview_file_path.
        assertEquals(Arrays.asList("/data/files/a.pdf"), intent.getStringArrayListExtra("preview_file_path"));
    }

    /**
     * Registers an activity for ACTION_SEND of application/pdf with the shadow package manager, so
     * intent queries for that type can find it.
     */
    private void addSendTarget(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf"), info);
    }

    @Test
    public void withoutPreviewAddressTheParentPackageIsChosen() {
        // Another app is registered first, so choosing the parent's target shows selection by
        // package, not by order.
        addSendTarget("com.other.app", "com.other.app.Share");
        addSendTarget(PARENT_PACKAGE, PARENT_PACKAGE + ".Share");
        IntentUtils.setPackageNameForParentApp(mContext, PARENT_PACKAGE);

        Intent intent = SendResult.actionSend(mContext, "/data/files/a.pdf");

        assertEquals(new ComponentName(PARENT_PACKAGE, PARENT_PACKAGE + ".Share"), intent.getComponent());
        // With no preview address, the file goes as a file Uri in EXTRA_STREAM to the parent's own
        // ACTION_SEND activity.
        assertEquals(Uri.fromFile(new File("/data/files/a.pdf")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void chooserListsEveryTargetNotExcluded() {
        addSendTarget("com.one", "com.one.Share");
        addSendTarget("com.two", "com.two.Share");
        addSendTarget("com.three", "com.three.Share");
        Bundle extras = new Bundle();
        extras.putString("key", "value");

        // EXCLUDED drops com.two, so com.one becomes EXTRA_INTENT carrying the given extras and
        // com.three is the only entry in EXTRA_INITIAL_INTENTS.
        Intent chooser = IntentUtils.createChooser(mContext, Intent.ACTION_SEND, extras, "application/pdf",
                new HashSet<>(Arrays.asList("com.two")), IntentUtils.ChooserPackagesFilter.EXCLUDED, "Send");

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.one", first.getComponent().getPackageName());
        assertEquals("value", first.getStringExtra("key"));
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.three", ((Intent) others[0]).getComponent().getPackageName());
        // Returns null when INCLUDED matches no registered package.
        assertNull(IntentUtils.createChooser(mContext, Intent.ACTION_SEND, null, "application/pdf",
                new HashSet<>(Arrays.asList("com.none")), IntentUtils.ChooserPackagesFilter.INCLUDED, null));
        // Returns null when nothing is registered for ACTION_VIEW of that type.
        assertNull(IntentUtils.createChooser(mContext, Intent.ACTION_VIEW, null, "application/pdf", null, null, null));
    }
}
