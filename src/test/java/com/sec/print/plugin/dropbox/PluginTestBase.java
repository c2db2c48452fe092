/*
 * Shared fixture for the plug-in tests. Before each test it routes AsyncTasks into mTasks and
 * resets statics that persist across tests in Robolectric's sandbox. It also serves mFolder
 * through DropboxServerStandIn. After each test it clears the stored token and stops the server.
 * Helpers write files into the served folder, start DropBoxMainActivity with the parent app's
 * extras, store tokens where the app reads them, drain the queued tasks, and reach a pager page's
 * list and adapter by index.
 */
package com.sec.print.plugin.dropbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sec.print.plugin.dropbox.fragments.DropBoxListBaseFragment;
import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.DropBoxAuthenticator;
import com.sec.print.plugin.dropbox.utils.FileAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import standin.DropboxServerStandIn;

/**
 * Starts the Dropbox server stand-in on a temporary folder for each test and queues the app's
 * AsyncTasks, so that a test runs them when it chooses (runTasks).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * The tests expect the preview intent's component to be built from this package and activity
     * name.
     */
    protected static final String PARENT_PACKAGE = "com.example.parent";
    protected static final String PARENT_PREVIEW = "com.example.parent.PreviewActivity";

    @Rule
    public final TemporaryFolder mFolder = new TemporaryFolder();
    protected DropboxServerStandIn mServer;
    protected final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A FIFO queue, so tasks run in the order they were started.
     */
    private final Queue<Runnable> mTasks = new ArrayDeque<>();

    @Before
    public void startServer() throws Exception {
        // The executor only enqueues, so no task runs until a test calls runTasks.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        // Statics outlive a test in Robolectric's sandbox, which gives each test a new files dir.
        Constants.ACTIVITY_RESULT_CODE = 1;
        // FileProvider keeps its path roots in a private static map; clearing it by reflection
        // makes it resolve them again against this test's files dir.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        DropBoxAuthenticator.resetAuthenticateAttempt();
        mServer = new DropboxServerStandIn(mFolder.getRoot());
        mServer.start();
    }

    @After
    public void stopServer() {
        // Clears the token so the next test starts without one unless it stores its own.
        DropBoxAuthenticator.clearToken(mContext);
        mServer.stop();
    }

    protected File file(String path, String content) throws Exception {
        File file = new File(mFolder.getRoot(), path);
        // Creates missing parent folders, so a path like dir/inner.txt also makes dir.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected Intent parentIntent() {
        return new Intent(mContext, DropBoxMainActivity.class)
                .putExtra("parent_app_package_name", PARENT_PACKAGE)
                .putExtra("parent_app_preview_address", PARENT_PREVIEW);
    }

    protected ActivityController<DropBoxMainActivity> start(Intent intent) {
        ActivityController<DropBoxMainActivity> controller = Robolectric.buildActivity(DropBoxMainActivity.class, intent).setup();
        // idle runs the posted main-thread work, but queued AsyncTasks wait for runTasks.
        idle();
        return controller;
    }

    protected String storedToken() {
        // Reads the preferences file and key that storeToken writes; returns null when no token is
        // stored.
        return mContext.getSharedPreferences("prefs", 0).getString("PREF_ACCESS_TOKEN", null);
    }

    protected void storeToken(String token) {
        // commit writes synchronously, unlike apply, so the activity started next sees the token.
        mContext.getSharedPreferences("prefs", 0).edit().putString("PREF_ACCESS_TOKEN", token).commit();
    }

    /** Starts as the parent app does, with a token from an earlier sign-in stored, and loads the lists. */
    protected DropBoxMainActivity startSignedIn(Intent intent) {
        storeToken(mServer.issueToken());
        DropBoxMainActivity activity = start(intent).get();
        runTasks();
        return activity;
    }

    protected DropBoxMainActivity startSignedIn() {
        return startSignedIn(parentIntent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the queued AsyncTasks, and those that their results start, then their callbacks. */
    protected void runTasks() {
        // Every task runs on the test thread, so background work and callbacks happen one after
        // another in a fixed order.
        idle();
        while (!mTasks.isEmpty()) {
            mTasks.poll().run();
            idle();
        }
    }

    protected static DropBoxListBaseFragment page(DropBoxMainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dropboxPager);
        // In these tests, index 0 is the Dropbox tab and 1 is the Photo tab.
        return (DropBoxListBaseFragment) ((DropBoxMainActivity.MyPagerAdapter) pager.getAdapter()).getItem(index);
    }

    protected static ListView list(DropBoxMainActivity activity, int index) {
        return (ListView) page(activity, index).getView();
    }

    protected static List<String> rows(DropBoxMainActivity activity, int index) {
        FileAdapter adapter = (FileAdapter) list(activity, index).getAdapter();
        List<String> names = new ArrayList<>();
        // Collects names only, in adapter order, including the up row's empty name.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getFile(i).getFileName());
        }
        return names;
    }

    protected static void tap(DropBoxMainActivity activity, int index, int position) {
        // Passes the position as both position and id, with no row view.
        list(activity, index).performItemClick(null, position, position);
    }
}
