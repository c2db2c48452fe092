package com.hp.print.lib.onguard.locker;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Stand-in for the maker's key locker, which is not served. It hands out the placeholder Dropbox
 * app key that the manifest's AuthActivity scheme (db-standinappkey) registers; it is no real key.
 */
public class Locker {
    private static final Locker sLocker = new Locker();

    @NonNull
    public static Locker getLocker() {
        return sLocker;
    }

    @NonNull
    public String getClientId(@NonNull Context context) {
        return "standinappkey";
    }
}
