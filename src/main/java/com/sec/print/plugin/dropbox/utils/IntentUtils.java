package com.sec.print.plugin.dropbox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the parent app's details in private preferences and builds chooser intents aimed at
 * explicit activities.
 */
public final class IntentUtils {

    static final String SHARED_APP_CLASS = "shared_app_class";
    private static final String KEY_PACKAGE_NAME_FOR_PARENT = "package_name_for_parent_app";
    private static final String KEY_PREVIEW_ADDRESS_FOR_PARENT = "preview_address_for_parent_app";

    public static String getPackageNameForParentApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_APP_CLASS, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PACKAGE_NAME_FOR_PARENT, null);
    }

    public static void setPackageNameForParentApp(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_APP_CLASS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(KEY_PACKAGE_NAME_FOR_PARENT, packageName);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get sees the new value.
        ed.apply();
    }

    public static String getPreviewAddressForParentApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_APP_CLASS, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PREVIEW_ADDRESS_FOR_PARENT, null);
    }

    public static void setPreviewAddressForParentApp(Context context, String previewAddress) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_APP_CLASS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(KEY_PREVIEW_ADDRESS_FOR_PARENT, previewAddress);
        ed.apply();
    }

    /**
     * Create an intent that lets the user pick one of the activities
     * able to handle the given action.
     *
     * @param context         The context.
     * @param intentAction    The Intent action.
     * @param intentExtras    Extras to add to the Intent
     * @param intentType      Set the MIME type for the Intent
     * @param packageNames    Packages to filter for EXCLUDED or INCLUDED filters.
     * @param packagesFilter  Package filter. Set to ALL to allow all packages
     *                        capable of handling the request.
     * @param chooserDialogTitle Title of the chooser dialog.
     * @return The chooser intent, the single matching intent, or null if no activity matches.
     */
    public static Intent createChooser(Context context, String intentAction,
                                       Bundle intentExtras, String intentType,
                                       HashSet<String> packageNames,
                                       ChooserPackagesFilter packagesFilter,
                                       CharSequence chooserDialogTitle) {
        if (TextUtils.isEmpty(intentAction)) {
            Log.e("", "Failed to create intent chooser, invalid intent action");
            return null;
        }

        // This intent is used only to query which activities match. Each target gets its own copy
        // below.
        final Intent queryIntent = new Intent(intentAction);
        if (intentExtras != null) {
            queryIntent.replaceExtras(intentExtras);
        }
        if (!TextUtils.isEmpty(intentType)) {
            queryIntent.setType(intentType);
        }

        final PackageManager packageManager = context.getPackageManager();

        // Query for all the applications that can handle the intent.
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(queryIntent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            Log.e("", "Failed to create intent chooser, no applications to handle share intent");
            return null;
        }

        /*
         * For each app that can handle the intent, create a corresponding
         * Intent explicitly aimed at this application and add it to the list
         * of returned Intents. Skip the application if the package filter
         * rejects its package name.
         */
        final ArrayList<Intent> targetShareIntents = new ArrayList<Intent>();
        for (final ResolveInfo resolveInfoEntry : resolveInfo) {
            // An entry is kept when the filter is null or ALL, when it is EXCLUDED and the package
            // is not listed, or when it is INCLUDED and the package is listed. packageNames must
            // be non-null whenever the filter is INCLUDED or EXCLUDED.
            if (packagesFilter != null
                    && packagesFilter != ChooserPackagesFilter.ALL
                    && !(packagesFilter == ChooserPackagesFilter.EXCLUDED && !packageNames.contains(resolveInfoEntry.activityInfo.applicationInfo.packageName))
                    && !(packagesFilter == ChooserPackagesFilter.INCLUDED && packageNames.contains(resolveInfoEntry.activityInfo.applicationInfo.packageName))) {
                continue;
            }

            // A fresh intent per target, so setting the class name on one does not retarget the
            // others.
            final Intent intent = new Intent(intentAction);
            if (intentExtras != null) {
                intent.replaceExtras(intentExtras);
            }
            if (!TextUtils.isEmpty(intentType)) {
                intent.setType(intentType);
            }

            // The explicit component makes each chooser entry open exactly this activity.
            intent.setClassName(resolveInfoEntry.activityInfo.applicationInfo.packageName, resolveInfoEntry.activityInfo.name);
            targetShareIntents.add(intent);
        }

        Intent chooseIntent;
        if (targetShareIntents.size() == 0) {
            chooseIntent = null;
        } else if (targetShareIntents.size() == 1) {
            // A single match is returned as is, so no chooser dialog appears.
            chooseIntent = targetShareIntents.get(0);
        } else {
            // The first target becomes the chooser's main intent and is removed so it is not
            // listed twice. At least one entry remains for EXTRA_INITIAL_INTENTS, and toArray
            // grows the array when more remain.
            chooseIntent = Intent.createChooser(targetShareIntents.remove(0), chooserDialogTitle);
            chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[1]));
        }

        return chooseIntent;
    }

    public enum ChooserPackagesFilter {
        ALL,
        INCLUDED,
        EXCLUDED
    }
}
