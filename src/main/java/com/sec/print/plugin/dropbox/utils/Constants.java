/*
 * Holds shared constants: the Dropbox result limit, lowercase file-type keys that select list
 * icons, resource ids for theming, and a factory for an NFC tag-discovery IntentFilter.
 */
package com.sec.print.plugin.dropbox.utils;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.sec.print.plugin.dropbox.R;

public class Constants {
    public static final String BEFORE_PACKAGENAME = "com.sec.print.mobileprint.plugin.dropbox";
    /**
     * The folder listing task uses this as a cap on total entries; the image search task uses it
     * as the page size of each request.
     */
    public static final long RESULTS_LIMIT = 1000;

    /**
     * Compared with the lowercased FileForm extension in FileAdapter; "folder" and FILE_UP_TO are
     * not real extensions and mark folder rows and the up_to row.
     */
    public static final String FILE_EXTENTION_FOLDER = "folder";
    public static final String FILE_EXTENTION_TXT = "txt";
    public static final String FILE_EXTENTION_XPS = "xps";
    public static final String FILE_EXTENTION_HWP = "hwp";
    public static final String FILE_EXTENTION_DOC = "doc";
    public static final String FILE_EXTENTION_DOCX = "docx";
    public static final String FILE_EXTENTION_PPT = "ppt";
    public static final String FILE_EXTENTION_PPTX = "pptx";
    public static final String FILE_EXTENTION_PDF = "pdf";
    public static final String FILE_EXTENTION_XLS = "xls";
    public static final String FILE_EXTENTION_XLSX = "xlsx";
    public static final String FILE_EXTENTION_JPG = "jpg";
    public static final String FILE_EXTENTION_JPEG = "jpeg";
    public static final String FILE_EXTENTION_PNG = "png";
    public static final String FILE_EXTENTION_BMP = "bmp";
    public static final String FILE_UP_TO = "up_to";

    public static final String TEMP_FOLDER = "SamsungMobilePrint/Temp";
    public static final String DATA_PREVIEW_FILE_PATH = "preview_file_path";

    public static final int NAVIGATION_DRAWER = 12;

    public static final int BASIC_THEME = R.style.Widget_MyTheme_BasicActivity;
    /**
     * Not final, so this and ACTIVITY_RESULT_CODE can be reassigned at runtime, unlike the other
     * constants.
     */
    public static int DEFAULT_ACTION_BAR_COLOR = R.color.actionbar_color;

    public static int ACTIVITY_RESULT_CODE = 1;

    /**
     * Returns a new filter on every call, matching ACTION_TAG_DISCOVERED intents.
     */
    public static IntentFilter getNFCFilter() {
        return new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
    }
}
