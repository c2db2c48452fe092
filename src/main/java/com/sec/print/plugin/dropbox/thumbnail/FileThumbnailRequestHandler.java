package com.sec.print.plugin.dropbox.thumbnail;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads the JPEG thumbnail of a Dropbox file for Uris made by buildPicassoUri.
 */
public class FileThumbnailRequestHandler extends RequestHandler {
    /**
     * Scheme and host must agree between buildPicassoUri and canHandleRequest, or the built Uris
     * would go to Picasso's other handlers.
     */
    private static final String SCHEME = "dropbox";
    private static final String HOST = "thumbnail";

    private final DbxClientV2 mDbxClient;

    public FileThumbnailRequestHandler(@NonNull DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    /**
     * The Dropbox path becomes the Uri's path, e.g. "/photos/a.jpg" gives
     * "dropbox://thumbnail/photos/a.jpg".
     */
    @NonNull
    public static Uri buildPicassoUri(@NonNull String dropboxPath) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path(dropboxPath).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            // Picasso decodes and closes the stream.
            return new Result(mDbxClient.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W64H64)
                    .start()
                    .getInputStream(), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // Dropbox API failures are rethrown as IOException, the checked exception load
            // declares, so Picasso sees them as a failed load.
            throw new IOException(e);
        }
    }
}
