/*
 * Base activity for the plug-in screens. It sets the theme, locks phones to portrait and installs
 * a custom action bar whose back arrow and title both act as Back. When launched by an NFC tag or
 * NDEF discovery it vibrates and prepares foreground dispatch. Dispatch is enabled in onResume and
 * disabled in onPause, so later tags reach onNewIntent while the activity is in front. A child
 * result with request code 12 is passed back to the caller and the activity finishes.
 */
package com.sec.print.plugin.dropbox;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.Utils;

@SuppressLint("NewApi")
public class PluginBasicActivity extends AppCompatActivity implements View.OnClickListener {
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    protected ImageButton mIvBack;
    protected TextView mTvTitle;

    /**
     * True only for the tag and NDEF discovery actions; other actions, such as tech discovery, do
     * not match.
     */
    private boolean checkNfcTagDiscoveredIntent(@NonNull Intent intent) {
        return NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction());
    }
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // Vibrates for 300 ms; with no vibrator service nothing happens.
            v.vibrate(300);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Widget_MyTheme_BasicActivity);

        // Only non-tablets are locked to portrait; tablets keep their default orientation.
        if(!Utils.isTablet(getApplication())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

         actionBar.setBackgroundDrawable(new ColorDrawable(Constants.DEFAULT_ACTION_BAR_COLOR));
        View actionBarView = getLayoutInflater().inflate(R.layout.menu_common, null);
        actionBar.setCustomView(actionBarView);
        // setDisplayOptions with a single flag replaces all the flags set above, so only the
        // custom view is shown and home-as-up and the title are turned off again.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        mIvBack = actionBarView.findViewById(R.id.ivBack);
        mIvBack.setOnClickListener(this);
        mTvTitle = actionBarView.findViewById(R.id.tvTitle);
        mTvTitle.setOnClickListener(this);
        mTvTitle.setText(getTitle());

        // Dispatch is prepared only when this launch came from a tag. Otherwise mNfcAdapter stays
        // null, and onResume and onPause skip dispatch.
        if (checkNfcTagDiscoveredIntent(getIntent())) {
            vibrate();
            // getDefaultAdapter returns null on a device without NFC, which the null checks in
            // onResume and onPause cover.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // Create a PendingIntent object so the Android system can
            // populate it with the details of the tag when it is scanned.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter ndef = Constants.getNFCFilter();
            mFilters = new IntentFilter[] {ndef,};
            // Tech list for NfcF tags, handed with the filter to enableForegroundDispatch.
            mTechLists = new String[][] { new String[] { NfcF.class.getName() } };
        }
    }

    @Override
    protected void onResume() {
        // Foreground dispatch may only be enabled while the activity is in front, so it is paired
        // with the disable in onPause.
        if(mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
            case R.id.tvTitle:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because the pending intent targets this class with SINGLE_TOP, a tag scanned while the
        // activity is in front arrives here; the only response is a vibration.
        if (checkNfcTagDiscoveredIntent(intent)) {
            vibrate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from disabling is printed and ignored so that onPause completes.
            if(mNfcAdapter != null)
                mNfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 12 is returned unchanged, with the same code and data, and
        // this activity closes. Other request codes are ignored, and super is not called.
        if (requestCode == 12) {
            setResult(12, data);
            finish();
        }
    }
}
