/*
 * Shows a list of Dropbox images by plugging the image presenter into the shared list fragment;
 * instance() is the factory for new fragments.
 */
package com.sec.print.plugin.dropbox.fragments;

import android.support.annotation.NonNull;

import com.sec.print.plugin.dropbox.presenters.DropBoxImagePresenter;
import com.sec.print.plugin.dropbox.presenters.DropBoxListBasePresenter;

public class DropBoxImageFragment extends DropBoxListBaseFragment {

    @NonNull
    public static DropBoxImageFragment instance() {
        return new DropBoxImageFragment();
    }

    @NonNull
    @Override
    protected DropBoxListBasePresenter createPresenter() {
        return new DropBoxImagePresenter();
    }
}
