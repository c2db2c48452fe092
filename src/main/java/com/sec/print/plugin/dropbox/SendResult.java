/*
 * Builds the intent that hands a chosen file to the parent app. If the parent app reports no
 * preview activity, a chooser limited to the parent app's package is made for ACTION_SEND, with
 * the file as the stream and the MIME type taken from its extension. Otherwise an explicit intent
 * targets that preview activity. The two overloads differ only in their input: a local file path,
 * or a Uri from an activity.
 */
package com.sec.print.plugin.dropbox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.FileUtil;
import com.sec.print.plugin.dropbox.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SendResult {

    /**
     * Path form: a chooser gets a file Uri, while the preview branch gets the path itself in a
     * one-item list under DATA_PREVIEW_FILE_PATH. Example: "/x/a.pdf" gives the extension "pdf"
     * and the MIME type application/pdf; an unknown extension gives a null MIME type.
     */
    public static Intent actionSend(Context context, String filePath) {
        final Uri file = Uri.fromFile(new File(filePath));

        String fileExtension = FileUtil.getFileExtension(filePath);
        String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        Intent intent;
        if (TextUtils.isEmpty(IntentUtils.getPreviewAddressForParentApp(context))) {
            Bundle extras = new Bundle();
            extras.putParcelable(Intent.EXTRA_STREAM, file);

            HashSet<String> packages = new HashSet<>();
            packages.add(IntentUtils.getPackageNameForParentApp(context));

            intent = IntentUtils.createChooser(context, Intent.ACTION_SEND, extras, fileMimeType, packages, IntentUtils.ChooserPackagesFilter.INCLUDED, null);
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName(IntentUtils.getPackageNameForParentApp(context), IntentUtils.getPreviewAddressForParentApp(context)));

            ArrayList<String> filePathList = new ArrayList<>();
            filePathList.add(filePath);

            intent.putStringArrayListExtra(Constants.DATA_PREVIEW_FILE_PATH, filePathList);
        }

        return intent;
    }


    /**
     * Uri form: the extension is read from the Uri text, and the preview branch sends the Uri as a
     * stream instead of a path list.
     */
    public static Intent actionSend(Activity activity, Uri uri) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        Intent intent;
        if (TextUtils.isEmpty(IntentUtils.getPreviewAddressForParentApp(activity))) {
            Bundle extras = new Bundle();
            extras.putParcelable(Intent.EXTRA_STREAM, uri);

            HashSet<String> packages = new HashSet<>();
            packages.add(IntentUtils.getPackageNameForParentApp(activity));

            intent = IntentUtils.createChooser(activity, Intent.ACTION_SEND, extras, fileMimeType, packages, IntentUtils.ChooserPackagesFilter.INCLUDED, null);
        } else {
            // ShareCompat builds an ACTION_SEND intent that carries the Uri as EXTRA_STREAM;
            // setComponent then points it straight at the parent app's preview activity.
            intent = ShareCompat.IntentBuilder.from(activity).setStream(uri).getIntent();
            intent.setComponent(new ComponentName(IntentUtils.getPackageNameForParentApp(activity), IntentUtils.getPreviewAddressForParentApp(activity)));
        }

        return intent;
    }
}
