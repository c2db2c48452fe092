/*
 * Downloads one Dropbox file into the app's internal files directory on a background thread and
 * returns a content URI for it. exec opens the download and reads the file size from its metadata.
 * It then streams the body through a FileOutputStream subclass that counts bytes, reports
 * whole-percent progress and aborts on cancellation. doInBackground keeps any exception in
 * mThrowable. onPostExecute, which onCancelled also reaches, then calls either the Listener's
 * onSuccess or its onError.
 */
package com.sec.print.plugin.dropbox.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.sec.print.plugin.dropbox.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CancellationException;

public class DropBoxDownloadFileAsyncTask extends AsyncTask<Void, Integer, Uri> {
    private final DbxClientV2 mClient;
    private final Context mContext;
    private final String mDropBoxPath;
    private final String mFileName;
    private final Listener mListener;
    /**
     * Failure from the current run, reset at the start of doInBackground and read by onPostExecute
     * when no URI came back.
     */
    private Throwable mThrowable;

    public DropBoxDownloadFileAsyncTask(
            @NonNull final DbxClientV2 client,
            @NonNull final Context context,
            @NonNull final String fileName,
            @NonNull final String path,
            @NonNull final Listener listener
    ) {
        mClient = client;
        mContext = context;
        mFileName = fileName;
        mDropBoxPath = path;
        mListener = listener;
    }

    @Override
    protected Uri doInBackground(final Void... params) {
        Uri uri = null;
        mThrowable = null;
        try {
            uri = exec();
        } catch (final Exception e) {
            mThrowable = e;
        }
        return uri;
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Receives the single percentage that the output stream's reportProgress passed to
        // publishProgress.
        mListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(final Uri uri) {
        // A null URI means exec threw, so mThrowable holds the cause; AsyncTask runs this on the
        // main thread.
        if (uri != null) {
            mListener.onSuccess(uri);
        } else {
            mListener.onError(mThrowable);
        }
    }

    @Override
    protected void onCancelled(final Uri uri) {
        // Cancelled before exec ran, nothing was thrown.
        if (mThrowable == null) {
            mThrowable = new CancellationException();
        }
        // Reuses the null/non-null dispatch, so a URI produced before the cancel still reaches
        // onSuccess.
        onPostExecute(uri);
    }

    @NonNull
    private FileOutputStream createProgressCancellableOutputStream(@NonNull final File file, final long totalSize) throws FileNotFoundException {
        // Every write checks isCancelled first, so cancelling the task makes the Dropbox download
        // fail with CancellationException partway through the body.
        return new FileOutputStream(file) {
            // Last published percentage; it starts at 0, so a 0% value is never published.
            private int mPrevProgress;
            private long mBytesWritten;

            @Override
            public void write(@NonNull final byte[] bytes, final int offset, final int length) throws IOException {
                if (isCancelled()) {
                    throw new CancellationException();
                } else {
                    super.write(bytes, offset, length);
                    mBytesWritten += length;
                    reportProgress();
                }
            }

            @Override
            public void write(@NonNull final byte[] bytes) throws IOException {
                // Delegates so that bulk writes are counted once, in the three-argument overload.
                write(bytes, 0, bytes.length);
            }

            @Override
            public void write(final int oneByte) throws IOException {
                if (isCancelled()) {
                    throw new CancellationException();
                } else {
                    super.write(oneByte);
                    ++mBytesWritten;
                    reportProgress();
                }
            }

            private void reportProgress() {
                // Integer percent of totalSize: with totalSize 2000, 1030 bytes give 103000 / 2000
                // = 51. mBytesWritten is a long, so the multiplication by 100 is done in long. A
                // value is published only when it differs from the last one, which keeps
                // main-thread updates to one per whole percent.
                final int progress = (int) ((mBytesWritten * 100) / totalSize);
                if (mPrevProgress != progress) {
                    publishProgress(progress);
                    mPrevProgress = progress;
                }
            }
        };
    }

    @NonNull
    private Uri exec() throws Exception {
        final File file = new File(mContext.getFilesDir(), mFileName);

        // FileUtil.createFolder is given the file's own absolute path and must return true before
        // any network work starts.
        final boolean folderCreated = FileUtil.createFolder(file.getAbsolutePath());
        if (!folderCreated) {
            throw new IOException("Can't create file output folder");
        }

        // Last cancellation check before the download request is opened.
        if (isCancelled()) {
            throw new CancellationException();
        }

        // Stays null if opening the file fails, so the finally block closes only what was opened.
        FileOutputStream outputStream = null;
        // start() opens the request, and getResult() gives the metadata whose size serves as the
        // 100% mark for progress.
        final DbxDownloader<FileMetadata> fileDownloader = mClient.files().downloadBuilder(mDropBoxPath).start();
        final FileMetadata metadata = fileDownloader.getResult();

        try {
            // Opened inside the try, so the downloader is closed even when the file can't be.
            outputStream = createProgressCancellableOutputStream(file, metadata.getSize());
            fileDownloader.download(outputStream);
        } finally {
            fileDownloader.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // Exposes the private file through FileProvider; the authority must match the provider
        // configured for the app, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(mContext, "com.sec.print.plugin.dropbox.fileprovider", file);
    }

    /**
     * Callbacks arrive on the main thread through AsyncTask's onProgressUpdate and onPostExecute.
     */
    public interface Listener {
        void onSuccess(@NonNull final Uri uri);

        /**
         * Whole percent, called only when the value changes from the previous report.
         */
        void onProgress(final int percentage);

        void onError(@NonNull final Throwable throwable);
    }
}
