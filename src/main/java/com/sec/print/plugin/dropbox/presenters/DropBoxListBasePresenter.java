/*
 * Drives a Dropbox list fragment: it loads listings and downloads files with background tasks,
 * keeps the current list and folder, and pushes results and dialogs to whatever view is bound. UI
 * work in initUI happens only while a view is both bound and marked visible. Task listeners check
 * for a bound view because they can finish after onViewUnbound. Starting a load or download first
 * cancels any running task, so the new task replaces it. Subclasses choose what a listing contains
 * through getLoadListAsyncTask.
 */
package com.sec.print.plugin.dropbox.presenters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.sec.print.plugin.dropbox.DropBoxMainActivity;
import com.sec.print.plugin.dropbox.SendResult;
import com.sec.print.plugin.dropbox.fragments.DropBoxListBaseFragment;
import com.sec.print.plugin.dropbox.tasks.DropBoxDownloadFileAsyncTask;
import com.sec.print.plugin.dropbox.tasks.IDropBoxLoadListListener;
import com.sec.print.plugin.dropbox.thumbnail.PicassoClient;
import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.DropBoxAuthenticator;
import com.sec.print.plugin.dropbox.utils.FileForm;
import com.sec.print.plugin.dropbox.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

public abstract class DropBoxListBasePresenter {

    /**
     * Folder name for which addUpFolderItem adds no up entry.
     */
    private static final String ROOT_DIR = "";

    /**
     * Starts empty and is replaced only by a non-empty loaded listing; onItemClicked indexes into
     * it.
     */
    private List<FileForm> mList = Collections.emptyList();
    /**
     * Null until a folder listing first loads successfully; refresh reloads whatever this holds.
     */
    private FileForm mCurDir;

    private boolean mViewVisible;

    private DropBoxListBaseFragment mView;
    private DbxClientV2 mClient;
    private AsyncTask<Void, Void, List<FileForm>> mLoadListAsyncTask;
    private DropBoxDownloadFileAsyncTask mDownloadAsyncTask;

    public void onViewBound(@NonNull DropBoxListBaseFragment view) {
        mView = view;
        // initUI is called from both onViewBound and onViewVisible because it needs both
        // conditions, and they can arrive in either order.
        initUI();
    }

    public void onViewVisible() {
        mViewVisible = true;
        initUI();
    }

    public void onViewHidden() {
        mViewVisible = false;
    }

    public void onViewUnbound() {
        mView = null;
        // Only the download is cancelled here. A running list load keeps going and its result is
        // still stored in mList, to be shown by initUI on the next bind.
        cancelDownloadTask();
    }

    private void initUI() {
        if (mView == null || !mViewVisible) {
            return;
        }

        // A task that finished while no view was bound skipped its hide call, so any dialog it
        // left open is closed here.
        mView.hideProgressDialog();
        mView.hideDownloadProgressDialog();
        updateViewList();
        if (mClient != DropBoxAuthenticator.getClient()) {
            // The client is fetched again whenever the authenticator holds another one, as after
            // signing in again; a load starts only if a client exists.
            mClient = DropBoxAuthenticator.getClient();
            // PicassoClient is set up with the new client even when that client is null.
            PicassoClient.init(mView.getActivity(), mClient);
            if (mClient != null) {
                refresh();
            }
        }
    }

    public void onItemClicked(int position) {
        // The position comes from the view's list, which was filled from mList, so it must be in
        // range for mList.
        FileForm item = mList.get(position);
        // Folders are opened in place; any other item is downloaded and then sent on.
        if (Utils.isFolder(item)) {
            refreshList(item);
        } else {
            downloadFile(item);
        }
    }

    private void downloadFile(@NonNull final FileForm file) {
        if (mView != null) {
            // Cancelling first stops a running listing or an earlier download from delivering
            // results over this download.
            cancelAsyncTasks();
            mDownloadAsyncTask = new DropBoxDownloadFileAsyncTask(
                    mClient,
                    mView.getContext(),
                    file.getFileName(),
                    file.getFolderName(),
                    new DropBoxDownloadFileAsyncTask.Listener() {
                        @Override
                        public void onSuccess(@NonNull Uri fileUri) {
                            // Callbacks may arrive after onViewUnbound, so each one checks for a
                            // bound view and otherwise drops the result.
                            if (mView != null) {
                                mView.hideDownloadProgressDialog();
                                sendFileToMPA(fileUri);
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (mView != null) {
                                mView.hideDownloadProgressDialog();
                                handleError(e);
                            }
                        }

                        @Override
                        public void onProgress(int percent) {
                            if (mView != null) {
                                mView.setDownloadProgressDialogProgress(percent);
                            }
                        }
                    }
            );
            // The task is handed to the dialog so the dialog's cancel button can stop the
            // download.
            mView.showDownloadProgressDialog(mDownloadAsyncTask);
            mDownloadAsyncTask.execute();
        }
    }

    private void sendFileToMPA(@NonNull Uri fileUri) {
        // mView is used without a check; this is reached only from onSuccess after mView was found
        // non-null.
        Activity activity = mView.getActivity();
        try {
            Intent i = SendResult.actionSend(activity, fileUri);
            // Any failure in building or starting the intent is reported with the generic error
            // toast.
            activity.startActivityForResult(i, Constants.ACTIVITY_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            mView.showErrorToast();
        }
    }


    @NonNull
    protected abstract AsyncTask<Void, Void, List<FileForm>> getLoadListAsyncTask(
            @NonNull DbxClientV2 client,
            @Nullable FileForm dir,
            @NonNull IDropBoxLoadListListener listener);

    private void addUpFolderItem(@Nullable FileForm curDir, @NonNull List<FileForm> list) {
        if (curDir == null || TextUtils.equals(curDir.getFolderName(), ROOT_DIR)) {
            return;
        }
        // For example, after opening folder A, a listing [x, y] becomes [up(A), x, y], and the
        // view's onBackPressed finds that entry.
        list.add(0, FileForm.upFolder(curDir));
    }

    private void refreshList(@Nullable final FileForm dir) {
        if (mView != null) {
            // A new listing replaces any running load or download.
            cancelAsyncTasks();
            mLoadListAsyncTask = getLoadListAsyncTask(
                    mClient,
                    dir,
                    new IDropBoxLoadListListener() {
                        @Override
                        public void onSuccess(@NonNull List<FileForm> fileList) {
                            if (mView != null) {
                                mView.hideProgressDialog();
                            }
                            // An empty result keeps the previous list and folder, so the user
                            // stays where they were and only a toast is shown; no up entry is
                            // added in that case.
                            if (fileList.isEmpty()) {
                                if (mView != null) {
                                    mView.showEmptyListToast();
                                }
                            } else {
                                // The up entry is inserted before the list is stored, so mList
                                // indices match the rows the view shows.
                                addUpFolderItem(dir, fileList);
                                mList = fileList;
                                // mCurDir changes only on a non-empty success, so a failed or
                                // empty load leaves refresh pointed at the previous folder.
                                mCurDir = dir;
                                updateViewList();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (mView != null) {
                                mView.hideProgressDialog();
                                handleError(e);
                            }
                        }
                    }
            );
            mView.showProgressDialog();
            mLoadListAsyncTask.execute();
        }
    }

    private void handleError(@NonNull Throwable e) {
        // Order matters: an invalid token is handed to the activity, a cancellation is silent, and
        // only other errors reach the toast.
        if (checkAccessTokenError(e)) {
            return;
        }
        if (checkCancelled(e)) {
            return;
        }
        if (mView != null) {
            mView.showErrorToast();
        }
    }

    private boolean checkCancelled(@NonNull Throwable e) {
        return e instanceof CancellationException;
    }

    /**
     * Returns true for any invalid-token error, even with no bound view or when the activity is
     * not DropBoxMainActivity, so no toast follows.
     */
    private boolean checkAccessTokenError(@NonNull Throwable e) {
        boolean result = false;
        if (e instanceof InvalidAccessTokenException) {
            if (mView != null) {
                Activity activity = mView.getActivity();
                if (activity != null && activity instanceof DropBoxMainActivity) {
                    ((DropBoxMainActivity) activity).onAuthTokenError();
                }
            }
            result = true;
        }
        return result;
    }

    private void updateViewList() {
        if (mView != null) {
            mView.setListItems(mList);
        }
    }

    public void refresh() {
        // Reloads the current folder, or the initial listing while mCurDir is null.
        refreshList(mCurDir);
    }

    private void cancelAsyncTasks() {
        cancelLoadListTask();
        cancelDownloadTask();
    }

    private void cancelLoadListTask() {
        // Only a RUNNING task is cancelled and cleared, and cancel(true) may interrupt its
        // background thread; a finished task stays referenced.
        if (mLoadListAsyncTask != null
                && mLoadListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadListAsyncTask.cancel(true);
            mLoadListAsyncTask = null;
        }
    }

    private void cancelDownloadTask() {
        if (mDownloadAsyncTask != null
                && mDownloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadAsyncTask.cancel(true);
            mDownloadAsyncTask = null;
        }
    }
}
