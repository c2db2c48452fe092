/*
 * Shows a two-page pager of Dropbox list fragments (a folder page and an image page) under a pair
 * of tab headers, with refresh and logout buttons in the action bar, and runs lazy authentication
 * on every resume. onCreate either shows an uninstall dialog for an earlier package or builds the
 * pages in initUI. Tab clicks and swipes both end in onTabSelected, which tells the old page it is
 * hidden, tells the new one it is visible and recolors the tabs. Refresh and Back are passed to
 * the current page when it is a DropBoxListBaseFragment. A token error clears the token and
 * retries; logout clears it and closes.
 */
package com.sec.print.plugin.dropbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.print.plugin.dropbox.fragments.DropBoxFolderFragment;
import com.sec.print.plugin.dropbox.fragments.DropBoxImageFragment;
import com.sec.print.plugin.dropbox.fragments.DropBoxListBaseFragment;
import com.sec.print.plugin.dropbox.utils.Constants;
import com.sec.print.plugin.dropbox.utils.DropBoxAuthenticator;
import com.sec.print.plugin.dropbox.utils.Utils;
import com.sec.print.plugin.dropbox.view.CustomViewPager;
import com.sec.print.plugin.dropbox.view.LogoutDialog;

import java.util.ArrayList;
import java.util.List;

public class DropBoxMainActivity extends PluginBasicActivity implements View.OnClickListener {
    /**
     * Pager positions; these must match the order in which initUI adds the fragments to the list.
     */
    private static final int DROPBOX = 0;
    private static final int PHOTO = 1;

    private TextView mTabDropboxText;
    private TextView mTabPhotoText;
    private ImageView mTabDropboxUnderbar;
    private ImageView mTabPhotoUnderbar;
    private CustomViewPager mPager;
    private MyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.setDefaultUISetting(this);

        // initUI makes the pages anew, so the saved ones are not restored: the pager would show
        // them while the adapter's list holds the new, unattached pages.
        super.onCreate(null);
        setContentView(R.layout.dropbox_main_activity);

        // initUI runs only when this package is absent. Otherwise the pager and adapter are never
        // created and only the dialog is shown; refresh then does nothing and Back closes.
        if (Utils.isInstalledApp(this, Constants.BEFORE_PACKAGENAME)) {
            deleteBeforeAppDialog();
        } else {
            initUI();
        }
    }

    private void deleteBeforeAppDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        // setCancelable(false) means Back and touches outside do not dismiss the dialog; the only
        // way on is Continue, which opens the system uninstall screen for the earlier package.
        alt_bld.setMessage(R.string.txt_app_pre_installed).setCancelable(false).setPositiveButton(getString(R.string.txt_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + Constants.BEFORE_PACKAGENAME));
                startActivity(intent);
            }
        });

        AlertDialog alert = alt_bld.create();
        alert.setTitle(getString(R.string.dropbox));
        alert.show();
    }

    /**
     * Public entry for a rejected token: the stored token is cleared first, then authentication is
     * retried the same way onResume does it.
     */
    public void onAuthTokenError() {
        DropBoxAuthenticator.clearToken(this);
        tryAuthenticate();
    }

    /**
     * Finishing leads to onDestroy, which then deletes the files directory and resets the
     * authenticate attempt.
     */
    private void logOut() {
        DropBoxAuthenticator.clearToken(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a sign-in screen; a failure ends in
        // logOut, which finishes the activity.
        tryAuthenticate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup on destroy: the app's files directory goes to Utils.deleteDir and the
        // authenticator's attempt state is reset, so a new instance inherits neither.
        Utils.deleteDir(this.getFilesDir());
        DropBoxAuthenticator.resetAuthenticateAttempt();
    }

    private void tryAuthenticate() {
        try {
            // An AuthenticationException shows a toast and then logs out, which also closes the
            // activity.
            DropBoxAuthenticator.lazyAuthenticate(this);
        } catch (DropBoxAuthenticator.AuthenticationException e) {
            Toast.makeText(this, getString(R.string.wifidirect_connection_failed), Toast.LENGTH_SHORT).show();
            logOut();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Replaces the custom action bar view installed by PluginBasicActivity.onCreate with
        // menu_dropbox, so mTvTitle and mIvBack must be bound again to the new views.
        View actionBarLayout = getLayoutInflater().inflate(R.layout.menu_dropbox, null);
        getSupportActionBar().setCustomView(actionBarLayout);
        mTvTitle = actionBarLayout.findViewById(R.id.tvTitle);
        mTvTitle.setText(getTitle());
        mTvTitle.setOnClickListener(this);

        mIvBack = actionBarLayout.findViewById(R.id.ivBack);
        mIvBack.setOnClickListener(this);

        ImageButton menuRefreshButton = (ImageButton)findViewById(R.id.menu_refresh);
        ImageButton menuLogoutButton= (ImageButton) findViewById(R.id.menu_logout);

        menuRefreshButton.setOnClickListener(this);
        menuLogoutButton.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View v) {
        // This replaces the base class onClick, so the ivBack and tvTitle case is repeated here;
        // the tab ids only have listeners after initUI has run.
        switch (v.getId()) {
            case R.id.tabDropbox: {
                // Jumps without animation; the pager then fires onPageSelected, which calls
                // onTabSelected, so the tab styles are not set here.
                mPager.setCurrentItem(DROPBOX, false);
                break;
            }
            case R.id.tabPhoto: {
                mPager.setCurrentItem(PHOTO, false);
                break;
            }
            case R.id.ivBack:
            case R.id.tvTitle:
                onBackPressed();
                break;
            case R.id.menu_refresh: {
                executeRefresh();
                break;
            }
            case R.id.menu_logout: {
                executeLogout();
                break;
            }

            default:
                break;
        }
    }

    private void executeRefresh() {
        // Only list fragments support refresh; any other page is ignored. Without pages (initUI
        // skipped for the old plug-in) there is nothing to refresh.
        if (mAdapter == null) {
            return;
        }
        // getItem returns the entry from the adapter's own list. Because super.onCreate got null,
        // that entry is the same fragment the pager shows.
        Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
        if(fragment instanceof  DropBoxListBaseFragment) {
            ((DropBoxListBaseFragment)fragment).refresh();
        }
    }

    private void initUI() {
        // The list order sets the positions: the folder page is DROPBOX (0) and the image page is
        // PHOTO (1).
        DropBoxFolderFragment dropboxFragment = DropBoxFolderFragment.instance();
        DropBoxImageFragment photoFragment = DropBoxImageFragment.instance();

        List<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(dropboxFragment);
        fragmentsList.add(photoFragment);

        RelativeLayout tabDropbox = (RelativeLayout) findViewById(R.id.tabDropbox);
        RelativeLayout tabPhoto = (RelativeLayout) findViewById(R.id.tabPhoto);

        mTabDropboxText = (TextView) findViewById(R.id.tabDropbox_text);
        mTabPhotoText = (TextView) findViewById(R.id.tabPhoto_text);

        mTabDropboxUnderbar = (ImageView) findViewById(R.id.tabDropbox_underbar);
        mTabPhotoUnderbar = (ImageView) findViewById(R.id.tabPhoto_underbar);

        tabDropbox.setOnClickListener(this);
        tabPhoto.setOnClickListener(this);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mPager = (CustomViewPager) findViewById(R.id.dropboxPager);
        // With two pages a limit of 2 keeps both pages attached. Together with the empty
        // destroyItem, this keeps onViewHidden and onViewVisible aimed at live fragments.
        mPager.setOffscreenPageLimit(fragmentsList.size());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0 to match the initial onTabSelected(0,0). onPageSelected fires only on a
            // change, so prev and index differ whenever it is called.
            private int mPrevIndex = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                onTabSelected(mPrevIndex, index);
                mPrevIndex = index;
            }
        });

        // The pager does not report its first page through onPageSelected. With 0,0 only
        // onViewVisible runs for page 0, and the Dropbox tab gets its selected color.
        onTabSelected(0,0);
    }

    private void executeLogout() {
        // logOut runs only if the dialog calls onConfirmLogout; dismissing the dialog another way
        // keeps the session.
        LogoutInterface logoutInterface = new LogoutInterface() {
            @Override
            public void onConfirmLogout() {
                logOut();
            }
        };

        LogoutDialog dialog = new LogoutDialog(this,logoutInterface);
        dialog.setTitle(R.string.app_name);
        dialog.show();
    }

    /**
     * Both pages are cast to DropBoxListBaseFragment without a check, so every page added in
     * initUI must extend it. Example: a swipe from 0 to 1 calls onViewHidden on page 0 and
     * onViewVisible on page 1, then colors the Photo tab and shows its underbar.
     */
    private void onTabSelected(int prevPosition, int position) {
        if (prevPosition != position) {
            Fragment oldFragment = mAdapter.getItem(prevPosition);
            ((DropBoxListBaseFragment) oldFragment).onViewHidden();
        }

        Fragment fragment = mAdapter.getItem(position);
        ((DropBoxListBaseFragment) fragment).onViewVisible();

        // Positions other than the two constants leave the tab styles unchanged.
        switch(position) {
            case DROPBOX: {
                mTabDropboxText.setTextColor(getResources().getColor(R.color.default_tab_selected_background));
                mTabPhotoText.setTextColor(getResources().getColor(R.color.COL_BLACK));
                mTabDropboxUnderbar.setVisibility(View.VISIBLE);
                mTabPhotoUnderbar.setVisibility(View.INVISIBLE);
                break;
            }
            case PHOTO:  {
                mTabDropboxText.setTextColor(getResources().getColor(R.color.COL_BLACK));
                mTabPhotoText.setTextColor(getResources().getColor(R.color.default_tab_selected_background));
                mTabDropboxUnderbar.setVisibility(View.INVISIBLE);
                mTabPhotoUnderbar.setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Without pages (initUI skipped for the old plug-in) Back closes the activity.
        if (mAdapter == null) {
            super.onBackPressed();
            return;
        }
        // A list page returns true when it handled Back itself, and the activity then stays. On
        // false the default Back runs. A page that is not a list fragment gets no Back handling at
        // all.
        Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
        if(fragment instanceof  DropBoxListBaseFragment) {
            if (!((DropBoxListBaseFragment)fragment).onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Callback handed to LogoutDialog so that a confirmed logout reaches this activity's logOut.
     */
    public interface LogoutInterface {
        void onConfirmLogout();
    }

    /**
     * Wraps the fixed list built in initUI. getItem returns list entries instead of creating
     * fragments, so the activity's references and the pager's pages are the same objects.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Left empty so the base destroyItem never runs, which means pages are never detached when
         * they leave the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
        }
    }
};
