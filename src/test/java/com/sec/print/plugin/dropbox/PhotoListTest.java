/*
 * Checks the Photo tab, page 1 of the pager. The first test expects it to gather image files from
 * every folder depth, newest first. The second checks that each tab button switches the pager
 * page, the selected text colour and the underbars.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class PhotoListTest extends PluginTestBase {

    @Test
    public void photoTabListsImagesNewestFirst() throws Exception {
        // Modification times rise file by file, so the newest-first order is the reverse of
        // creation; doc.pdf and anim.gif are expected to be left out.
        file("old.png", "o").setLastModified(1_000_000_000_000L);
        file("sub/mid.jpeg", "m").setLastModified(1_100_000_000_000L);
        file("sub/deep/pic.bmp", "p").setLastModified(1_200_000_000_000L);
        file("new.JPG", "n").setLastModified(1_300_000_000_000L);
        file("doc.pdf", "d");
        file("anim.gif", "g");
        DropBoxMainActivity activity = startSignedIn();

        activity.findViewById(R.id.tabPhoto).performClick();
        runTasks();

        // new.JPG being listed shows the extension match ignores case.
        assertEquals(Arrays.asList("new.JPG", "pic.bmp", "mid.jpeg", "old.png"), rows(activity, 1));
    }

    @Test
    public void tabsSwitchPagesAndStyling() {
        DropBoxMainActivity activity = startSignedIn();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dropboxPager);
        int selected = activity.getResources().getColor(R.color.default_tab_selected_background);

        // Tab clicks act at once, so the pager is read without runTasks.
        activity.findViewById(R.id.tabPhoto).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tabPhoto_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabPhoto_underbar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tabDropbox_underbar).getVisibility());

        activity.findViewById(R.id.tabDropbox).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tabDropbox_text)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tabPhoto_underbar).getVisibility());
    }
}
