/*
 * Drives DropBoxMainActivity end to end under Robolectric the way a parent app would, and prints
 * what it shows instead of asserting. run serves the -Dfolder directory through
 * DropboxServerStandIn, launches the activity with the parent extras and signs in. It then prints
 * both tabs through list and printRows. Every AsyncTask goes into mTasks through the executor
 * override, so loads run only when runTasks drains that queue between looper idles. The server is
 * stopped in finally whatever fails.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.DropBoxMainActivity;
import com.sec.print.plugin.dropbox.R;
import com.sec.print.plugin.dropbox.utils.FileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

import standin.DropboxServerStandIn;
import standin.SignInStandIn;

/**
 * Plays the parent print app: serves the folder named by -Dfolder through the Dropbox server
 * stand-in, launches the plug-in with the parent app's extras, signs in through the sign-in
 * stand-in and prints the rows of both tabs. With -Dpick=NAME it taps that file in the root
 * folder of the Dropbox tab and prints the preview intent that the parent app receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentPrintApp {
    /**
     * Holds AsyncTask runnables instead of running them on a background pool; the executor
     * override in run fills it, and only runTasks drains it, all on the test thread.
     */
    private final Queue<Runnable> mTasks = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // Installed before the activity is built, so the loads started by setup and sign-in land
        // in mTasks too.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        // Without -Dfolder the current working directory is served.
        DropboxServerStandIn server = new DropboxServerStandIn(new File(System.getProperty("folder", ".")));
        server.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.sec.print.plugin.dropbox", DropBoxMainActivity.class.getName())
                    .putExtra("parent_app_package_name", "com.example.parent")
                    .putExtra("parent_app_preview_address", "com.example.parent.PreviewActivity");
            // setup() takes the activity through create, start and resume before sign-in.
            ActivityController<DropBoxMainActivity> plugin = Robolectric.buildActivity(DropBoxMainActivity.class, launch).setup();
            // Any tasks the sign-in starts stay queued until the runTasks call below.
            SignInStandIn.signIn(plugin, server.issueToken());
            runTasks();
            DropBoxMainActivity activity = plugin.get();
            printRows("Dropbox", activity);
            // Switching tabs can start the photo listing, so the queue is drained again before the
            // Photo rows are printed.
            activity.findViewById(R.id.tabPhoto).performClick();
            runTasks();
            printRows("Photo", activity);

            // With no -Dpick the run ends after printing the two tabs.
            String pick = System.getProperty("pick");
            if (pick != null) {
                // Back to page 0, because the pick is matched against the Dropbox tab's root rows,
                // not the photo rows.
                activity.findViewById(R.id.tabDropbox).performClick();
                ListView list = list(activity);
                FileAdapter rows = (FileAdapter) list.getAdapter();
                // Clicks every row whose name equals pick exactly, case included; with no match
                // nothing is clicked, and the null check below reports it.
                for (int i = 0; i < rows.getCount(); i++) {
                    if (rows.getFile(i).getFileName().equals(pick)) {
                        list.performItemClick(null, i, i);
                    }
                }
                runTasks();
                // Returns null if no activity was started, as when pick names a folder, which only
                // opens it in the list.
                Intent preview = shadowOf(activity).getNextStartedActivity();
                if (preview == null) {
                    throw new IllegalArgumentException("No preview: is " + pick + " a file in the root folder?");
                }
                // The file arrives as a Uri in EXTRA_STREAM; reading it through the content
                // resolver shows that the provider serves the bytes, and only their count is
                // printed.
                Uri stream = preview.getParcelableExtra(Intent.EXTRA_STREAM);
                try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
                    System.out.println("Preview: " + preview.getComponent().flattenToShortString() + " " + stream
                            + " (" + in.readAllBytes().length + " bytes)");
                }
            }
        } finally {
            // Stopping in finally keeps a failed pick or any exception from leaving the server
            // running.
            server.stop();
        }
    }

    /**
     * Idles the main looper first, then runs each queued task followed by another idle so its
     * callbacks run; the loop repeats until the queue is empty, so tasks started by callbacks are
     * drained too.
     */
    private void runTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!mTasks.isEmpty()) {
            mTasks.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the ListView that is the root view of the fragment for the pager's current page.
     */
    private static ListView list(DropBoxMainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dropboxPager);
        return (ListView) ((DropBoxMainActivity.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /**
     * Builds each row through the adapter's getView with no convertView, so the text comes from
     * the adapter, not from the laid-out list; name and date are padded to 40 and 24 characters.
     */
    private static void printRows(String tab, DropBoxMainActivity activity) {
        System.out.println("== " + tab);
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.printf("%-40s %-24s %s%n", text(row, R.id.tv_FileName), text(row, R.id.tv_FileDate), text(row, R.id.tv_FileSize));
        }
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
