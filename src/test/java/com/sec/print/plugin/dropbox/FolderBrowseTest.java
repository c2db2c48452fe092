/*
 * Checks browsing the Dropbox tab against a fixed tree that makeFolder writes before each test.
 * The tests cover root order across pages, entering and leaving folders, the back button and back
 * key, empty folders, the listing cap, and a load superseded by refresh. They also cover
 * recreation and refresh. Each test starts signed in and runs the loads with runTasks.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.FileAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FolderBrowseTest extends PluginTestBase {
    /**
     * Folders first, then files, each sorted by name ignoring case, so alpha comes before Zeta and
     * A.png before b.PDF; the test expects notes.md to be left out.
     */
    private static final List<String> ROOT = Arrays.asList("alpha", "empty", "Zeta", "A.png", "b.PDF", "c.txt");

    @Before
    public void makeFolder() throws Exception {
        file("Zeta/z.txt", "z");
        file("alpha/x.doc", "x");
        new File(mFolder.getRoot(), "empty").mkdir();
        file("b.PDF", "b");
        file("notes.md", "left out");
        file("c.txt", "c");
        file("A.png", "a");
    }

    @Test
    public void rootListsFoldersThenSupportedFilesByNameAcrossPages() {
        // A page size of 2 spreads the root over several server pages, so getting the same order
        // shows the pages were joined.
        mServer.setPageSize(2);

        assertEquals(ROOT, rows(startSignedIn(), 0));
    }

    @Test
    public void folderOpensWithUpRowAndEachWayBackGoesUp() {
        DropBoxMainActivity activity = startSignedIn();

        tap(activity, 0, 0);
        runTasks();
        assertEquals(Arrays.asList("", "x.doc"), rows(activity, 0));
        // The up row is an entry with an empty name and the extension up_to.
        assertEquals("up_to", ((FileAdapter) list(activity, 0).getAdapter()).getFile(0).getFileExtension());
        tap(activity, 0, 0);
        runTasks();
        assertEquals(ROOT, rows(activity, 0));

        tap(activity, 0, 0);
        runTasks();
        activity.findViewById(R.id.ivBack).performClick();
        runTasks();
        assertEquals(ROOT, rows(activity, 0));

        tap(activity, 0, 0);
        runTasks();
        // The first back press inside a folder goes up and keeps the activity; a second press at
        // the root finishes it.
        activity.onBackPressed();
        runTasks();
        assertEquals(ROOT, rows(activity, 0));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFolderToastsAndStays() {
        DropBoxMainActivity activity = startSignedIn();

        // Position 1 is the empty folder; a no-item toast is expected, with the root list left in
        // place.
        tap(activity, 0, 1);
        runTasks();

        assertEquals(activity.getString(R.string.txt_NO_ITEM), ShadowToast.getTextOfLatestToast());
        assertEquals(ROOT, rows(activity, 0));
    }

    @Test
    public void listingStopsAtTheResultsLimit() throws Exception {
        // 1001 files at 600 per page need two pages; the expected last row, 0999.txt, shows that
        // the 1001st file is dropped and the cap falls inside the second page.
        for (int i = 0; i < 1001; i++) {
            file(String.format("many/%04d.txt", i), "");
        }
        mServer.setPageSize(600);
        DropBoxMainActivity activity = startSignedIn();

        tap(activity, 0, 2);
        runTasks();

        List<String> rows = rows(activity, 0);
        assertEquals(1 + Constants.RESULTS_LIMIT, rows.size());
        assertEquals("0999.txt", rows.get(rows.size() - 1));
    }

    @Test
    public void loadCancelledByAnotherShowsNothing() {
        DropBoxMainActivity activity = startSignedIn();

        tap(activity, 0, 0);
        // Refresh is clicked while the folder load is still queued; the test expects no toast and
        // the root still shown.
        activity.findViewById(R.id.menu_refresh).performClick();
        runTasks();

        assertNull(ShadowToast.getLatestToast());
        assertEquals(ROOT, rows(activity, 0));
    }

    @Test
    public void recreatedActivityListsInTheShownPages() {
        // The token is stored by hand so the controller is kept for recreate, which startSignedIn
        // would not return.
        storeToken(mServer.issueToken());
        ActivityController<DropBoxMainActivity> controller = start(parentIntent());
        runTasks();

        // controller.get() afterwards returns the new instance, so rows reads the recreated
        // activity's pages.
        controller.recreate();
        runTasks();

        assertEquals(ROOT, rows(controller.get(), 0));
    }

    @Test
    public void refreshReloadsTheFolderShown() throws Exception {
        DropBoxMainActivity activity = startSignedIn();
        tap(activity, 0, 0);
        runTasks();
        // Added after alpha was listed, so it shows only if refresh fetches the folder shown
        // again.
        file("alpha/y.docx", "y");

        activity.findViewById(R.id.menu_refresh).performClick();
        runTasks();

        assertEquals(Arrays.asList("", "x.doc", "y.docx"), rows(activity, 0));
    }
}
