/*
 * Shared helpers for the browser screens: which extensions are printable, tablet detection, date
 * formatting, reading launch settings from the calling app, detecting the printer-panel
 * environment, and deleting directories. setDefaultUISetting writes static fields of Constants and
 * stores the parent app's package name and preview address through IntentUtils. It therefore has
 * to run before any code that reads those values.
 */
package com.sec.print.plugin.dropbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sec.print.plugin.dropbox.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Utils {
    public static final Set<String> IMG_FILE_FILTER = new HashSet<String>() {
        {
            add("bmp");
            add("png");
            add("jpg");
            add("jpeg");
        }
    };

    public static final Set<String> DOC_FILE_FILTER = new HashSet<String>() {
        {
            add("pdf");
            add("ppt");
            add("pptx");
            add("doc");
            add("docx");
            add("xls");
            add("xlsx");
            add("hwp");
            add("txt");
        }
    };

    /**
     * Extensions are compared lowercased, so "JPG" and "jpg" both pass. The argument must not be
     * null.
     */
    public static boolean checkFileExtension(String fileExtension) {
        String s = fileExtension.toLowerCase();
        return IMG_FILE_FILTER.contains(s) || DOC_FILE_FILTER.contains(s);
    }

    public static boolean isTablet(Context context) {
        // Any screen_type resource value other than "phone" counts as a tablet.
        return !context.getString(R.string.screen_type).equals("phone");
    }

    public static String formattingDate(Date date, Locale curLocale, boolean bConvertUtcToLocalTime) {
        String toFormatString;

        // Korean locales get a year-first pattern. Every other country gets month-first with the
        // AM/PM marker last.
        if (curLocale.getCountry().equals("KR")) {
            toFormatString = "yyyy. M. d. a hh:mm";
        } else {
            toFormatString = "MMM d. yyyy hh:mm a";
        }

        SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString, curLocale);
        if (bConvertUtcToLocalTime) {
            long longUtcTime = date.getTime();

            TimeZone tZone = TimeZone.getDefault();
            // The offset is taken at that instant, so daylight saving applies; e.g. a +09:00 zone
            // adds 32,400,000 ms.
            int offset = tZone.getOffset(longUtcTime);

            long longLocalTime = longUtcTime + offset;
            // A new Date, so the caller's date is not shifted again on each call.
            date = new Date(longLocalTime);
        }

        return toFormat.format(date);
    }

    public static void setDefaultUISetting(Activity activity) {
        int color;
        String packageName, previewAddress;
        boolean closeActivity;

        color = activity.getIntent().getIntExtra("actionbar_bgcolor", Constants.DEFAULT_ACTION_BAR_COLOR);
        packageName = activity.getIntent().getStringExtra("parent_app_package_name");
        previewAddress = activity.getIntent().getStringExtra("parent_app_preview_address");
        closeActivity = activity.getIntent().getBooleanExtra("close_activity", false);

        // finish() does not end this method, so even when the caller is rejected the color and
        // result code below are still written.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(previewAddress)) {
            Toast.makeText(activity, activity.getString(R.string.not_support_this_app),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            IntentUtils.setPackageNameForParentApp(activity, packageName);
            IntentUtils.setPreviewAddressForParentApp(activity, previewAddress);
        }

        // This static field is shared by all screens and replaced on every call. Without the
        // extra, it is set to its current value.
        Constants.DEFAULT_ACTION_BAR_COLOR = color;

        if (closeActivity) {
            // This is set only when close_activity is true; otherwise the earlier value stays.
            Constants.ACTIVITY_RESULT_CODE = 12;
        }
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isSmartUXContext() {
        // True only when the Android system property is exactly "1". An unset or empty property
        // gives false. It is read through the hidden SystemProperties class, as Java's own system
        // properties do not hold it.
        String is4genUI;
        try {
            is4genUI = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.printer.panel");
        } catch (Exception e) {
            // A reflection failure is treated like an unset property.
            is4genUI = null;
        }
        return !TextUtils.isEmpty(is4genUI) && is4genUI.equals("1");
    }

    public static boolean isFolder(FileForm file) {
        // The parent entry counts as a folder too, so it opens like one.
        return file.getFileExtension().equals(FileForm.FOLDER_EXTENSION_NAME) ||
                file.getFileExtension().equals(FileForm.UP_TO_EXTENSION_NAME);
    }

    public static void deleteDir(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children are
        // deleted first because a non-empty directory cannot be deleted.
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDir(f);
            }
        }
        file.delete();
    }
}
