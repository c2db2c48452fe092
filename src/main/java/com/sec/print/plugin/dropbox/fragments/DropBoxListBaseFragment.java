/*
 * Provides the list screen shared by the Dropbox fragments. It inflates a list, forwards lifecycle
 * and click events to a presenter chosen by the subclass, and exposes the dialogs, toasts and list
 * updates that the presenter drives. The presenter is bound in onResume and unbound in onPause,
 * while onViewVisible and onViewHidden are called from outside to tell it whether the page is on
 * screen. Each show method hides its previous dialog first, so at most one progress dialog and one
 * download dialog are open.
 */
package com.sec.print.plugin.dropbox.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.print.plugin.dropbox.R;
import com.sec.print.plugin.dropbox.presenters.DropBoxListBasePresenter;
import com.sec.print.plugin.dropbox.utils.FileAdapter;
import com.sec.print.plugin.dropbox.utils.FileForm;
import com.sec.print.plugin.dropbox.view.CustomDialog;

import java.util.List;

public abstract class DropBoxListBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in the field initializer, which runs inside this class's constructor before any
     * subclass field is set, so createPresenter overrides must not read their own fields.
     */
    private final DropBoxListBasePresenter mPresenter = createPresenter();

    private View mViewLayout;
    private FileAdapter mListAdapter;

    private ProgressDialog mProgressDialog;
    private CustomDialog mDownloadProgressDialog;


    @NonNull
    protected abstract DropBoxListBasePresenter createPresenter();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mViewLayout = inflater.inflate(R.layout.dropbox_fragment, container, false);
        return mViewLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is made here rather than in onCreateView, and setListItems and onBackPressed
        // use it, so neither may be called before this runs.
        ListView listView = mViewLayout.findViewById(R.id.listView);
        mListAdapter = new FileAdapter(getActivity());
        listView.setClipToPadding(false);
        listView.setAdapter(mListAdapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause limits presenter callbacks to the resumed period;
        // the presenter touches the UI only once it has also been told the page is visible.
        mPresenter.onViewBound(this);
    }

    public void onViewVisible() {
        mPresenter.onViewVisible();
    }

    public void onViewHidden() {
        mPresenter.onViewHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onViewUnbound();
    }

    public void showProgressDialog() {
        hideProgressDialog();
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.evernote_wait_msg), true);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showDownloadProgressDialog(@NonNull final AsyncTask task) {
        hideDownloadProgressDialog();
        try {
            // The cancel button only asks the task to stop; cancel(false) does not interrupt a
            // background thread that is already running.
            mDownloadProgressDialog = new CustomDialog(getActivity(), getString(R.string.txt_downloading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    task.cancel(false);
                }
            });
            mDownloadProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            mDownloadProgressDialog = null;
        }
    }

    public void hideDownloadProgressDialog() {
        try {
            if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDownloadProgressDialogProgress(int percentage) {
        if (mDownloadProgressDialog != null) {
            // For example, 42 gives the message "42%" and a bar value of 42.
            mDownloadProgressDialog.setMessage(String.format("%d%%", percentage));
            mDownloadProgressDialog.setProgress(percentage);
        }
    }

    public void setListItems(@NonNull List<FileForm> list) {
        // Positions in this list are the indices that onItemClick and onBackPressed pass back to
        // the presenter.
        mListAdapter.setFileList(list);
        mListAdapter.notifyDataSetChanged();
    }

    public void showErrorToast() {
        Toast.makeText(getActivity(), getString(R.string.wifidirect_connection_failed), Toast.LENGTH_SHORT).show();
    }

    public void showEmptyListToast() {
        Toast.makeText(getActivity(), getString(R.string.txt_NO_ITEM), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mPresenter.onItemClicked(position);
    }

    public void refresh() {
        mPresenter.refresh();
    }

    /**
     * Returns true when back was consumed by moving up one folder. With no up entry, as when the
     * list is empty or has no parent entry, it returns false so the caller can handle back. For a
     * list [up, a, b], position 0 is clicked.
     */
    public boolean onBackPressed() {
        boolean result = false;
        // The "up_to" entry leads to the parent folder.
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            FileForm fileForm = mListAdapter.getFile(i);
            if (fileForm.getFileExtension().equals(FileForm.UP_TO_EXTENSION_NAME)) {
                mPresenter.onItemClicked(i);
                result = true;
                break;
            }
        }
        return result;
    }
}
