/*
 * Receives a list task's outcome: the loaded FileForm entries through onSuccess, or the stored
 * failure through onError.
 */
package com.sec.print.plugin.dropbox.tasks;

import android.support.annotation.NonNull;

import com.sec.print.plugin.dropbox.utils.FileForm;

import java.util.List;

public interface IDropBoxLoadListListener {
    void onSuccess(@NonNull final List<FileForm> files);
    void onError(@NonNull final Throwable throwable);
}
