/*
 * Checks how each row of the Dropbox tab renders its name, date, size and icon. The first test
 * makes files of set lengths that share one modification time, then lists the root and compares
 * each row's icon to the expected drawable by the centre pixel. The second test writes a real PNG
 * and waits for Picasso to replace that row's icon with a Dropbox thumbnail.
 */
package com.sec.print.plugin.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.utils.Utils;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class FileRowTest extends PluginTestBase {
    private static final long MODIFIED = 1709645400000L; // 2024-03-05 13:30 UTC

    /**
     * setLength gives the file exactly size bytes without writing content, so large sizes cost
     * nothing; each file is then stamped with MODIFIED.
     */
    private void sized(String name, long size) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(mFolder.getRoot(), name), "rw")) {
            file.setLength(size);
        }
        new File(mFolder.getRoot(), name).setLastModified(MODIFIED);
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so no recycled state leaks into the
     * row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_fileImg)).getDrawable()).getBitmap();
    }

    /**
     * Compares bitmaps by their centre pixel only, so a decoded resource and the drawable shown
     * can be matched even if their sizes differ.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void assertRow(View row, String name, String date, String size, int iconId) {
        assertEquals(name, text(row, R.id.tv_FileName));
        assertEquals(date, text(row, R.id.tv_FileDate));
        assertEquals(size, text(row, R.id.tv_FileSize));
        // The file name is the assertion message, naming the row whose icon differs.
        assertEquals(name, centre(BitmapFactory.decodeResource(mContext.getResources(), iconId)), centre(icon(row)));
    }

    @Test
    public void rowsShowNameDateSizeAndTypeIcon() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The date text follows the default zone; in UTC, MODIFIED shows as 01:30 PM, and the
        // finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // dir needs a file inside to exist as a folder; the test expects folders first and a
            // blank date and size for them.
            file("dir/inner.txt", "i");
            sized("a.pdf", 1536);
            sized("b.docx", 1_025_000);
            sized("c.xlsx", 3_145_728);
            sized("d.pptx", 2_000_000_000L);
            sized("e.txt", 1024);
            sized("f.hwp", 1024);
            sized("g.jpg", 1024);
            DropBoxMainActivity activity = startSignedIn();
            ListView list = list(activity, 0);
            String date = "Mar 5. 2024 01:30 PM";

            assertRow(row(list, 0), "dir", "", "", R.drawable.contents_file_format_icon_folder);
            // Sizes divide by 1024: 1536 bytes gives 1.5 KB and 1,025,000 bytes gives 1000.976,
            // shown as 1,000.98 KB; 3,145,728 bytes gives 3 MB and 2,000,000,000 bytes gives
            // 1907.35, shown as 1,907.35 MB.
            assertRow(row(list, 1), "a.pdf", date, "1.5 KB", R.drawable.contents_file_format_icon_pdf);
            assertRow(row(list, 2), "b.docx", date, "1,000.98 KB", R.drawable.contents_file_format_icon_doc);
            assertRow(row(list, 3), "c.xlsx", date, "3 MB", R.drawable.contents_file_format_icon_xls);
            assertRow(row(list, 4), "d.pptx", date, "1,907.35 MB", R.drawable.contents_file_format_icon_ppt);
            assertRow(row(list, 5), "e.txt", date, "1 KB", R.drawable.contents_file_format_icon_txt);
            assertRow(row(list, 6), "f.hwp", date, "1 KB", R.drawable.icon_file_hwp_t);
            assertRow(row(list, 7), "g.jpg", date, "1 KB", R.drawable.contents_file_format_icon_img);
            // With Locale.KOREA, the same instant formats year first with the Korean PM marker.
            assertEquals("2024. 3. 5. 오후 01:30", Utils.formattingDate(new Date(MODIFIED), Locale.KOREA, false));

            // Opening dir makes row 0 the up row, with the up_to label, the back-folder icon and a
            // blank date and size.
            tap(activity, 0, 0);
            runTasks();
            assertRow(row(list, 0), activity.getString(R.string.txt_up_to), "", "", R.drawable.contents_file_format_icon_folder_back);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void imageRowGetsItsDropboxThumbnail() throws Exception {
        // The filled 200x100 image should become a 64x32 thumbnail, which keeps the 2:1 shape,
        // with a centre pixel whose red component is high.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 200, 100);
        ImageIO.write(image, "png", new File(mFolder.getRoot(), "pic.png"));
        file("doc.pdf", "not an image");
        new File(mFolder.getRoot(), "dir").mkdir();
        ListView list = list(startSignedIn(), 0);

        View document = row(list, 1);
        View picture = row(list, 2);
        // The picture row's view is reused as convertView for the folder row, checking that the
        // folder gets its static icon back instead of keeping a pending thumbnail.
        View recycledForFolder = list.getAdapter().getView(0, row(list, 2), list);
        // Polls up to 500 rounds, each sleeping 20 ms real time for Picasso's background load and
        // advancing the looper 50 ms, and stops once the picture's icon is 64 wide.
        for (int i = 0; i < 500 && icon(picture).getWidth() != 64; i++) {
            // Picasso batches its results on a delay of the looper clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(64, icon(picture).getWidth());
        assertEquals(32, icon(picture).getHeight());
        assertTrue(Color.red(centre(icon(picture))) > 200);
        // The non-image row keeps its static type icon.
        assertEquals(centre(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contents_file_format_icon_pdf)),
                centre(icon(document)));
        assertEquals(centre(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contents_file_format_icon_folder)),
                centre(icon(recycledForFolder)));
    }
}
