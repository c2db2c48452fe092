/*
 * Lists one Dropbox folder on a background thread and returns its subfolders plus the files whose
 * extension Utils.checkFileExtension accepts, sorted with SortByName. exec follows the listing
 * cursor page by page. It stops adding entries once RESULTS_LIMIT is reached and checks for
 * cancellation after each page. As in the download task, a null list means failure, and
 * IDropBoxLoadListListener.onError then receives the stored throwable.
 */
package com.sec.print.plugin.dropbox.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.sec.print.plugin.dropbox.utils.FileForm;
import com.sec.print.plugin.dropbox.utils.FileUtil;
import com.sec.print.plugin.dropbox.utils.SortByName;
import com.sec.print.plugin.dropbox.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import static com.sec.print.plugin.dropbox.utils.Constants.RESULTS_LIMIT;

public class DropBoxLoadFileListAsyncTask extends AsyncTask<Void, Void, List<FileForm>> {

    private final DbxClientV2 mClient;
    private final IDropBoxLoadListListener mListener;
    private final String mPath;
    /**
     * Set by doInBackground when exec throws and read by onPostExecute.
     */
    private Throwable mThrowable;

    public DropBoxLoadFileListAsyncTask(
            @NonNull final DbxClientV2 client,
            @NonNull final String path,
            @NonNull final IDropBoxLoadListListener listener
    ) {
        mClient = client;
        mPath = path;
        mListener = listener;
    }

    @Override
    protected List<FileForm> doInBackground(final Void... params) {
        List<FileForm> files = null;
        mThrowable = null;
        try {
            files = exec();
        } catch (final Exception e) {
            mThrowable = e;
        }
        return files;
    }

    @Override
    protected void onPostExecute(final List<FileForm> files) {
        if (files != null) {
            mListener.onSuccess(files);
        } else {
            mListener.onError(mThrowable);
        }
    }

    @Override
    protected void onCancelled(final List<FileForm> files) {
        // Cancelled before exec ran, nothing was thrown.
        if (mThrowable == null) {
            mThrowable = new CancellationException();
        }
        // Reuses the null/non-null dispatch, so a list finished before the cancel is still
        // delivered.
        onPostExecute(files);
    }

    private List<FileForm> exec() throws Exception {
        final List<FileForm> result = new ArrayList<>();
        // First page only; later pages come from listFolderContinue with the previous page's
        // cursor.
        ListFolderResult listFolderResult = mClient.files().listFolder(mPath);
        while (true) {
            for (final Metadata entry : listFolderResult.getEntries()) {
                // Caps the total list size; this break leaves only the current page's loop, and
                // later pages add nothing more.
                if (result.size() >= RESULTS_LIMIT) {
                    break;
                } else if (entry instanceof FolderMetadata) {
                    // Folders are kept whatever their name.
                    result.add(FileForm.fromMetadata(entry));
                } else if (entry instanceof FileMetadata) {
                    // The extension is taken from the lowercased path.
                    final String ext = FileUtil.getFileExtension(entry.getPathLower());
                    if (Utils.checkFileExtension(ext)) {
                        result.add(FileForm.fromMetadata(entry));
                    }
                }
            }
            // Checked once per page, so a cancel takes effect between requests, not during one.
            if (isCancelled()) {
                throw new CancellationException();
            } else if (!listFolderResult.getHasMore()) {
                break;
            }
            listFolderResult = mClient.files().listFolderContinue(listFolderResult.getCursor());
        }
        // Sorted only after all pages are in, so the order does not depend on how the server split
        // the listing.
        Collections.sort(result, new SortByName());
        return result;
    }
}
