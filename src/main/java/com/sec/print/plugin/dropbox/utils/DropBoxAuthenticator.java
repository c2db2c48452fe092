/*
 * Keeps one process-wide DbxClientV2 built from an OAuth2 access token stored in private
 * SharedPreferences. lazyAuthenticate builds the client from the stored token or from the token
 * the Dropbox Android auth flow provides. With neither, it starts browser authentication once and
 * returns, and a later call that still finds no token throws AuthenticationException. clearToken
 * drops the stored token and the client, and resetAuthenticateAttempt allows another browser
 * attempt.
 */
package com.sec.print.plugin.dropbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.hp.print.lib.onguard.locker.Locker;

public class DropBoxAuthenticator {
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";

    private static DbxClientV2 sDbxClient;
    /**
     * Set when browser authentication is launched and cleared by a successful client creation or
     * by resetAuthenticateAttempt.
     */
    private static boolean sAuthenticationBrowserShown;

    @Nullable
    private static String readToken(@NonNull final Context context) {
        return context.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_ACCESS_TOKEN, null);
    }

    private static void writeToken(@NonNull final Context context, @Nullable final String token) {
        final SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        // Putting null removes the key, which is how clearToken erases the token; apply() writes
        // asynchronously.
        prefs.edit().putString(PREF_ACCESS_TOKEN, token).apply();
    }


    @Nullable
    public static DbxClientV2 getClient() {
        // Null until lazyAuthenticate has built a client, and null again after clearToken.
        return sDbxClient;
    }


    public static void lazyAuthenticate(@NonNull final Context context) throws AuthenticationException {
        if (sDbxClient == null) {
            final String token = getTokenCached(context);
            if (TextUtils.isEmpty(token)) {
                if (sAuthenticationBrowserShown) {
                    throw new AuthenticationException("Web authentication failed");
                }
                Log.d("Dropbox_Plugin", "client : " + Locker.getLocker().getClientId(context));
                // Returns right after launching, so the client stays null; a later
                // lazyAuthenticate call picks up the token through getTokenCached.
                Auth.startOAuth2Authentication(context, Locker.getLocker().getClientId(context));
                sAuthenticationBrowserShown = true;
                return;
            } else {
                init(token);
            }
        }
        // Reached only when a client exists, so every successful call clears the browser flag.
        sAuthenticationBrowserShown = false;
    }

    public static void resetAuthenticateAttempt() {
        sAuthenticationBrowserShown = false;
    }

    public static void clearToken(@NonNull final Context context) {
        writeToken(context, null);
        // Also clears AuthActivity.result, the same static that getTokenCached resets after asking
        // the auth flow for a token.
        AuthActivity.result = null;
        sDbxClient = null;
    }

    private static void init(@NonNull final String accessToken) {
        // The config carries only the client identifier; the access token is bound into the client
        // itself.
        final DbxRequestConfig config = DbxRequestConfig.newBuilder("MPA Dropbox Plugin/1.0").build();
        sDbxClient = new DbxClientV2(config, accessToken);
    }

    @Nullable
    private static String getTokenCached(@NonNull final Context context) {
        // Prefers the stored token and asks the auth flow only when none is stored; a non-empty
        // result is saved, so later runs skip the browser.
        String token = readToken(context);
        if (TextUtils.isEmpty(token)) {
            token = Auth.getOAuth2Token();
            AuthActivity.result = null;
            if (!TextUtils.isEmpty(token)) {
                writeToken(context, token);
            }
        }
        return token;
    }

    public static class AuthenticationException extends Exception {

        public AuthenticationException(@NonNull final String message) {
            super(message);
        }
    }
}
