/*
 * Turns Dropbox file and folder metadata into flat records that the browser lists and sorts. It
 * can also build a synthetic entry that leads to the parent folder. Folders carry the extension
 * "folder" and the parent entry carries "up_to". Neither has a date, and both keep a size of -1,
 * which is how Utils.isFolder and both comparators tell them apart from files. fromMetadata
 * handles listing results, and upFolder derives a parent entry from another entry's stored paths.
 */
package com.sec.print.plugin.dropbox.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.util.Date;

public class FileForm {
    public static final String FOLDER_EXTENSION_NAME = "folder";

    public static final String UP_TO_EXTENSION_NAME = "up_to";

    private String mFileName;

    private String mFolderName;

    private String mDisplayFolderName;

    // Extension "folder" for folders
    private String mFileExtension;

    private Date mFileDate;

    /**
     * -1 means no size. Only the file constructor replaces it, so folders and parent entries keep
     * -1.
     */
    private long mFileSize = -1;

    public FileForm(@NonNull FileMetadata metadata) {
        mFileName = metadata.getName();
        // The extension is lowercased so the extension filters match regardless of case, e.g.
        // "Report.PDF" gives "pdf".
        mFileExtension = FileUtil.getFileExtension(mFileName).toLowerCase();
        mFileSize = metadata.getSize();
        mFileDate = metadata.getServerModified();
        mFolderName = metadata.getPathLower();
        mDisplayFolderName = metadata.getPathDisplay();
    }

    public FileForm(@NonNull FolderMetadata metadata) {
        mFileName = metadata.getName();
        mFileExtension = FOLDER_EXTENSION_NAME;
        mFolderName = metadata.getPathLower();
        // A null date is what both comparators use to sort folders apart from files.
        mFileDate = null;
        mDisplayFolderName = metadata.getPathDisplay();
    }

    private static @NonNull String getParentPath(@Nullable String path) {
        if (path == null) {
            return "";
        }

        // Example: "/docs/sub" gives "/docs", while "/docs" has its only slash at index 0 and so
        // gets an empty parent.
        int index = path.lastIndexOf("/");
        if (index <= 0) {
            return "";
        }

        return path.substring(0, index);
    }

    private static @NonNull String getNameFromPath(@Nullable String path) {
        if (path == null) {
            return "";
        }

        int index = path.lastIndexOf("/");

        if (index != -1) {
            return path.substring(index + 1);
        }

        return path;
    }

    public static @NonNull FileForm upFolder(@NonNull FileForm path) {
        // The placeholder metadata only supplies a folder-shaped start; the extension and paths
        // are overwritten below, and date and size keep their folder defaults.
        FileForm upFolder = new FileForm(new FolderMetadata("", "empty"));
        upFolder.mFileExtension = UP_TO_EXTENSION_NAME;
        upFolder.mFolderName = getParentPath(path.getFolderName());
        upFolder.mDisplayFolderName = getParentPath(path.getDisplayFolderName());
        // The entry is named after the parent's last segment, e.g. display path "/Docs/Sub" gives
        // parent "/Docs" and name "Docs".
        upFolder.mFileName = getNameFromPath(upFolder.mDisplayFolderName);
        return upFolder;
    }

    public static @NonNull FileForm fromMetadata(@NonNull Metadata metadata) {
        FileForm form = null;
        if (metadata instanceof FolderMetadata) {
            form = new FileForm((FolderMetadata) metadata);
        } else if (metadata instanceof FileMetadata) {
            form = new FileForm((FileMetadata) metadata);
        } else {
            throw new IllegalStateException("Unknown metadata type: " + metadata);
        }

        return form;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public String getDisplayFolderName() {
        return mDisplayFolderName;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public Date getFileDate() {
        return mFileDate;
    }

    public long getFileSize() {
        return mFileSize;
    }
}
