/*
 * Lists the contents of one Dropbox folder for the shared list presenter by creating a file-list
 * loading task. A null dir, as on the first load before any folder is opened, is passed as an
 * empty folder name; otherwise the folder's own name is used.
 */
package com.sec.print.plugin.dropbox.presenters;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.v2.DbxClientV2;
import com.sec.print.plugin.dropbox.tasks.DropBoxLoadFileListAsyncTask;
import com.sec.print.plugin.dropbox.tasks.IDropBoxLoadListListener;
import com.sec.print.plugin.dropbox.utils.FileForm;

import java.util.List;

public class DropBoxFolderPresenter extends DropBoxListBasePresenter {

    @NonNull
    @Override
    protected AsyncTask<Void, Void, List<FileForm>> getLoadListAsyncTask(
            @NonNull DbxClientV2 client,
            @Nullable FileForm dir,
            @NonNull IDropBoxLoadListListener listener) {
        return new DropBoxLoadFileListAsyncTask(
                client,
                dir == null ? "" : dir.getFolderName(),
                listener);
    }
}
