/*
 * Supplies the shared list presenter with a task that loads a list of images through the Dropbox
 * client. The folder argument is ignored, so every refresh requests the same listing, whatever
 * folder the presenter currently holds.
 */
package com.sec.print.plugin.dropbox.presenters;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.v2.DbxClientV2;
import com.sec.print.plugin.dropbox.tasks.DropBoxLoadImageListAsyncTask;
import com.sec.print.plugin.dropbox.tasks.IDropBoxLoadListListener;
import com.sec.print.plugin.dropbox.utils.FileForm;

import java.util.List;

public class DropBoxImagePresenter extends DropBoxListBasePresenter {

    @NonNull
    @Override
    protected AsyncTask<Void, Void, List<FileForm>> getLoadListAsyncTask(
            @NonNull DbxClientV2 client,
            @Nullable FileForm ignored,
            @NonNull IDropBoxLoadListListener listener) {
        return new DropBoxLoadImageListAsyncTask(client, listener);
    }
}
