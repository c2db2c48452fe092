/*
 * Small path helpers: creating a file's parent folder, reading an extension from a path, and
 * choosing a temp folder on external storage.
 */
package com.sec.print.plugin.dropbox.utils;

import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public class FileUtil {
    public static boolean createFolder(@NonNull String strFilePath) {
        File filePath = new File(strFilePath);
        File folderPath = filePath.getParentFile();

        // This creates the parent directory of the given file path, not the path itself, and
        // returns true if it already existed or was made.
        return folderPath.exists() || folderPath.mkdirs();
    }

    public static @NonNull String getFileExtension(@NonNull String filePath) {
        String fileName = getFileName(filePath);

        int index = fileName.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1 and the increment makes it 0, so the result is empty.
        // "a/b.PDF" gives "PDF", with case kept.
        index++;

        if (index <= 0) {
            return "";
        }

        return fileName.substring(index);
    }

    private static @NonNull String getFileName(@NonNull String filePath) {
        int index = filePath.lastIndexOf(File.separator);
        if (index > 0) {
            return filePath.substring(index + 1);
        }

        return filePath;
    }

    public static @NonNull File getPublicTempFolder() {
        File publicFolder;

        if (Utils.isSmartUXContext()) {
            publicFolder = getSmartUXDirectory();
        } else {
            publicFolder = getSdRoot();
        }

        // The subfolder is only named here, not created.
        return new File(publicFolder, Constants.TEMP_FOLDER);
    }

    public static @NonNull File getSdRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public static @NonNull File getSmartUXDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
