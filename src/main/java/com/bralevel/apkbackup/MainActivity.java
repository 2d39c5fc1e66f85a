/*
 * Hosts the main screen: a toolbar with a navigation drawer, plus a two-tab pager for installed
 * apps and backed-up APKs that is built only once external storage write permission is held.
 * onCreate always wires the toolbar and drawer. It then either creates the backup folder and
 * builds the tabs, or asks for permission and lets onRequestPermissionsResult repeat those steps
 * on a grant. The two fragments report changes through their listener callbacks, and the activity
 * answers by reloading one or both lists.
 */
package com.bralevel.apkbackup;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.bralevel.apkbackup.adapter.ViewPagerAdapter;
import com.bralevel.apkbackup.fregment.BackedupAppFragment;
import com.bralevel.apkbackup.fregment.InstallAppFragment;
import com.bralevel.apkbackup.permission.AppPermission;
import com.bralevel.apkbackup.permission.PermissionUtils;
import com.bralevel.apkbackup.utils.Utils;

import java.io.File;

public class MainActivity extends AppCompatActivity implements InstallAppFragment.OnListFragmentInteractionListener, BackedupAppFragment.OnFragmentInteractionListener, NavigationView.OnNavigationItemSelectedListener {

    private ViewPager viewPager;
    private AppPermission mAppPermission;
    private PermissionUtils mPermissionUtils;

    private Toolbar mToolbar;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both fragment fields are assigned only in setupViewPager, so the reload callbacks below
     * depend on setupView having run first.
     */
    private InstallAppFragment installAppFragment;
    private BackedupAppFragment backedupAppFragment;

    private static final String TAG = "AppBackup";
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPermissionUtils = new PermissionUtils();
        mAppPermission = new AppPermission();

        //Setup Toolbar and Navigation drawer
        setupIntraction();
        //Check external storage permission and Setup View
        if(mPermissionUtils.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            createAllDir();
            setupView();
        } else { mAppPermission.requestExternalStoragePermission(this); }


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // mDrawerToggle is created in onCreate on every path, so it is never null here. Syncing
        // after restore aligns the toolbar icon with the drawer's open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            Utils.shareApp(MainActivity.this);
        } else if (id == R.id.feedback) {
            Utils.getFeedback(MainActivity.this);
        } else if (id == R.id.rate) {
            Utils.rateApp(MainActivity.this);
        } else if (id == R.id.moreapp) {
            Utils.moreApp(MainActivity.this);
        }
        // True is returned for every item, including ids matching none of the branches, which then
        // do nothing.
        return true;    }


    private void setupView() {
        viewPager = findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);

        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);


    }

    protected void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        installAppFragment = new InstallAppFragment();
        backedupAppFragment = new BackedupAppFragment();

        // Insertion order fixes the page order: the "Installed" fragment is page 0 and the
        // "Backup" fragment is page 1.
        adapter.addFrag(installAppFragment, "Installed");
        adapter.addFrag(backedupAppFragment, "Backup");
        viewPager.setAdapter(adapter);
    }

    private void setupIntraction(){
        mToolbar = findViewById(R.id.appbar_toolbar);
        mDrawer = findViewById(R.id.drawer_layout);

        setSupportActionBar(mToolbar);
        mToolbar.setTitle("App Backup");
        mToolbar.setNavigationIcon(R.drawable.ic_navigation);

        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawer,
                mToolbar,
                R.string.drawer_open,
                R.string.drawer_close);

        // Registering the toggle as the drawer listener lets its toolbar icon follow the drawer as
        // it opens and closes.
        mDrawer.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onFragmentInteraction(boolean dataChange) {
        Log.v(TAG,"MainActivity : onFragmentInteraction");
        // This callback comes from the backup list and reloads both tabs, whereas the
        // installed-list callback below refreshes only the backup tab.
        installAppFragment.reloadTask();
        backedupAppFragment.reload();
    }

    @Override
    public void onListFragmentInteraction(boolean dataChange) {
        Log.v(TAG,"MainActivity : onListFragmentInteraction");
        backedupAppFragment.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case AppPermission.MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:

                // The result arrays are empty when the request is cancelled, so the length check
                // guards the read of the first grant. A denial leaves the pager unbuilt.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    createAllDir();
                    setupIntraction();
                    setupView();
                }

                break;
        }
    }

    private void createAllDir(){
        //New Folder
        File backup = new File(Environment.getExternalStorageDirectory()
                +File.separator+getString(R.string.backup_foldename));
        if (!backup.exists()) {
            backup.mkdir();
        }
    }

}
