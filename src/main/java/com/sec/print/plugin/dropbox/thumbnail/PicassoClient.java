package com.sec.print.plugin.dropbox.thumbnail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Picasso;

/**
 * Holds the Picasso instance that loads Dropbox thumbnails for the file rows.
 */
public class PicassoClient {
    private static Picasso sPicasso;
    private static DbxClientV2 sDbxClient;

    /**
     * Builds the instance for the given client; both list pages call this with the same client,
     * which keeps the instance built first. Without a client there is nothing to load thumbnails
     * from, so getPicasso() returns null and the rows keep their static icons.
     */
    public static void init(@NonNull Context context, @Nullable DbxClientV2 dbxClient) {
        if (dbxClient == sDbxClient) {
            return;
        }
        sDbxClient = dbxClient;
        sPicasso = dbxClient == null ? null : new Picasso.Builder(context)
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();
    }

    @Nullable
    public static Picasso getPicasso() {
        return sPicasso;
    }
}
