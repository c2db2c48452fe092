/*
 * Runs filename searches for image extensions on a background thread, one search per entry in
 * Utils.IMG_FILE_FILTER under PATH, and returns the matches sorted with SortByModify. Each search
 * is paged by start offset. Here RESULTS_LIMIT sets the page size, not a cap on the total. Results
 * and failures reach IDropBoxLoadListListener through the same null-or-list dispatch as the folder
 * listing task.
 */
package com.sec.print.plugin.dropbox.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchMatchType;
import com.dropbox.core.v2.files.SearchResult;
import com.sec.print.plugin.dropbox.utils.FileForm;
import com.sec.print.plugin.dropbox.utils.SortByModify;
import com.sec.print.plugin.dropbox.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import static com.sec.print.plugin.dropbox.utils.Constants.RESULTS_LIMIT;

public class DropBoxLoadImageListAsyncTask extends AsyncTask<Void, Void, List<FileForm>> {

    private static final String PATH = "";
    /**
     * One query per image extension with a leading dot; an entry "png" in IMG_FILE_FILTER would
     * become the query ".png".
     */
    private static final List<String> QUERY = new ArrayList<String>() {{
        for (final String s : Utils.IMG_FILE_FILTER) {
            add("." + s);
        }
    }};

    private final DbxClientV2 mClient;
    private final IDropBoxLoadListListener mListener;
    /**
     * Set by doInBackground when exec throws and read by onPostExecute.
     */
    private Throwable mThrowable;

    public DropBoxLoadImageListAsyncTask(
            @NonNull final DbxClientV2 client,
            @NonNull final IDropBoxLoadListListener listener
    ) {
        mClient = client;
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
    protected void onCancelled(final List<FileForm> result) {
        // Cancelled before exec ran, nothing was thrown.
        if (mThrowable == null) {
            mThrowable = new CancellationException();
        }
        // Reuses the null/non-null dispatch, so a list finished before the cancel is still
        // delivered.
        onPostExecute(result);
    }

    private List<FileForm> exec() throws Exception {
        final ArrayList<FileForm> result = new ArrayList<>();
        // Matches from every query go into one list; a file matched by more than one query is
        // added once per match.
        for (final String query : QUERY) {
            long start = 0L;
            while (true) {
                final SearchResult searchResult = mClient.files()
                        .searchBuilder(PATH, query)
                        .withMaxResults(RESULTS_LIMIT)
                        .withStart(start)
                        .start();
                final List<SearchMatch> matches = searchResult.getMatches();
                for (final SearchMatch match : matches) {
                    // Only filename matches are kept; all other match types are dropped.
                    if (match.getMatchType().equals(SearchMatchType.FILENAME)) {
                        result.add(FileForm.fromMetadata(match.getMetadata()));
                    }
                }
                // Checked after each page, so a cancel takes effect between search requests.
                if (isCancelled()) {
                    throw new CancellationException();
                } else if (!searchResult.getMore()) {
                    break;
                }
                // The next page starts at the offset the server returned with this result.
                start = searchResult.getStart();
            }
        }
        // Checked again before sorting, so a cancel that arrives after the last page still aborts.
        if (isCancelled()) {
            throw new CancellationException();
        }
        // Sorted once after all queries, so the merged list has a single order.
        Collections.sort(result, new SortByModify());
        return result;
    }
}
