/*
 * Shows a Dropbox folder listing by plugging a folder-browsing presenter into the shared list
 * fragment; instance() is the factory for new fragments.
 */
package com.sec.print.plugin.dropbox.fragments;

import android.support.annotation.NonNull;

import com.sec.print.plugin.dropbox.presenters.DropBoxFolderPresenter;
import com.sec.print.plugin.dropbox.presenters.DropBoxListBasePresenter;

public class DropBoxFolderFragment extends DropBoxListBaseFragment {

    @NonNull
    public static DropBoxFolderFragment instance() {
        return new DropBoxFolderFragment();
    }

    @NonNull
    @Override
    protected DropBoxListBasePresenter createPresenter() {
        return new DropBoxFolderPresenter();
    }
}
