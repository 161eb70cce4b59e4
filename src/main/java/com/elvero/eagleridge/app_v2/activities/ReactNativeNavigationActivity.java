/*
 * Base screen holding one fragment container under an optional toolbar. Subclasses pick the root
 * fragment through getModuleFragment and toolbar visibility through isToolbarVisible. onCreate
 * sets up the window, the toolbar and then the root, in that order. pushFragment and addFragment
 * then stack further screens on the fragment back stack. After each stack change, the fragment now
 * in the container drives the title and right menu button through refresh, and Back pops one entry
 * before it lets the activity close.
 */
package com.elvero.eagleridge.app_v2.activities;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.R;
import com.elvero.eagleridge.app_v2.fragments.ToolbarEnabledFragment;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.utils.LocaleUtils;

import java.util.HashMap;

public class ReactNativeNavigationActivity extends ReactBaseActivity {

    FragmentManager mFragmentManager;

    /**
     * The launching intent's "data" extra, read in onCreate; it stays null when the intent has no
     * such extra, and getData hands it to subclasses such as ErrorActivity.
     */
    protected HashMap<String, Object> mData;

    private BroadcastReceiver mNavigationBroadcastReceiver;

    /**
     * Called once from setupInitialFragment. The default empty Fragment is not a
     * ToolbarEnabledFragment, so the back-stack listener never refreshes the toolbar for it.
     */
    protected Fragment getModuleFragment() {

        return new Fragment();
    }

    protected boolean isToolbarVisible() {

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_navigation);

        mFragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry (the pop is queued, not immediate), so a stack restored by
        // super.onCreate does not stay under the root fragment committed below.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager.addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // findFragmentById returns the fragment most recently added to the
                        // container. After popping an added page, the screen beneath becomes
                        // current again and its title and right button are restored.
                        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.main_container);
                        if(currentFragment instanceof ToolbarEnabledFragment){
                            ToolbarEnabledFragment toolbarEnabledFragment = (ToolbarEnabledFragment) currentFragment;
                            refresh(toolbarEnabledFragment);
                        }
                    }
                });

        // The extra is read as Serializable and cast to a map, so callers must store a HashMap
        // under "data".
        if(getIntent().hasExtra("data")) {
            mData = (HashMap<String, Object>) getIntent().getExtras().getSerializable("data");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color

            window.setStatusBarColor(ThemeDataSourceManager.getInstance(this)
                    .primaryColor(ReactNativeNavigationActivity.this));
        }

        // Must run before setupInitialFragment: subclasses call refresh inside getModuleFragment,
        // and refresh sets a title only if setupToolbar has already installed an action bar.
        if (!isToolbarVisible()) {
            hideToolbar();
        } else {
            setupToolbar();
        }

        setupInitialFragment();
    }

    protected void hideToolbar() {
        Toolbar _toolbar = findViewById(R.id.toolbar);
        _toolbar.setVisibility(View.GONE);
    }

    protected void setupToolbar() {

        // Installing the toolbar as the support action bar is what gives displayBackBtn, refresh
        // and the home item in onOptionsItemSelected an action bar to work on.
        Toolbar _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        int _resId = LocaleUtils.isRTL(ReactNativeNavigationActivity.this) ? R.drawable
                .ic_arrow_forward_black_24dp : R.drawable.ic_arrow_back_black_24dp;

        Drawable _backDrawable = ContextCompat.getDrawable(this, _resId);
        int _mainColor = ContextCompat.getColor(this, R.color.white);
        _backDrawable.setColorFilter(_mainColor, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(_backDrawable);
        _toolbar.setTitleTextColor(Color.WHITE);
        _toolbar.setBackgroundColor(
                ThemeDataSourceManager.getInstance(this).primaryColor(ReactNativeNavigationActivity.this));

        displayBackBtn(true);
    }

    public void displayBackBtn(boolean visible) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        getSupportActionBar().setDisplayShowHomeEnabled(visible);
    }

    /**
     * The fragment's own title is kept unless it is exactly "" and a non-zero string id is
     * supplied. For example, title "" with a string id gives that resource's text, and title ""
     * with id 0 stays "". A null title skips the fallback, because "".equals(null) is false.
     */
    public void refresh(ToolbarEnabledFragment activeFragment) {
        String tabTitle = activeFragment.getToolbarTitle();

        if ("".equals(tabTitle) && activeFragment.getToolbarTitleStringId() != 0) {
            tabTitle = getResources().getString(activeFragment.getToolbarTitleStringId());
        }

        ActionBar _actionBar = getSupportActionBar();

        if (_actionBar != null) {
            _actionBar.setTitle(tabTitle);
        }

        // Visibility is always updated, so moving to a fragment without a right button hides the
        // previous fragment's button; the button is reconfigured only when enabled.
        toggleRightBtnDisplay(activeFragment.isRightMenuBtnEnabled());

        if (activeFragment.isRightMenuBtnEnabled()) {
            setupRightMenuBtn(activeFragment);
        }
    }

    protected void setupRightMenuBtn(final ToolbarEnabledFragment activeFragment) {

        ImageView _menuBtn = findViewById(R.id.right_menu_btn);
        _menuBtn.setImageResource(activeFragment.getRightActionBtnResource());
        _menuBtn.setEnabled(activeFragment.getRightActionBtnInitialLookEnableState());
        _menuBtn.setColorFilter(Color.parseColor("#FFFFFF"));
        View.OnClickListener _ocl = activeFragment.getOnClickListener();
        // A listener supplied by the fragment wins. Otherwise a click pushes the fragment from
        // getRightActionBtnFragmentTranstion, fetched at click time and cast to
        // ToolbarEnabledFragment, so the overload that honours shouldReplaceFragment is chosen.
        _ocl = (_ocl != null) ? _ocl : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolbarEnabledFragment _fragment = (ToolbarEnabledFragment) activeFragment
                        .getRightActionBtnFragmentTranstion();

                pushFragment(_fragment);
            }
        };

        _menuBtn.setOnClickListener(_ocl);
    }

    protected void toggleRightBtnDisplay(Boolean visible) {
        ImageView _menuBtn = findViewById(R.id.right_menu_btn);
        int _visible = (visible) ? View.VISIBLE : View.GONE;
        _menuBtn.setVisibility(_visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Committed without addToBackStack, so the root cannot be popped, and Back on the root goes to
     * super.onBackPressed.
     */
    protected void setupInitialFragment() {

        FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        _transaction.replace(R.id.main_container, getModuleFragment());
        _transaction.commit();
    }

    /**
     * When shouldReplaceFragment is false, the new fragment is added on top and the previous one
     * stays in the container. Either way the transaction is named by the fragment's toString, and
     * one Back press reverses it.
     */
    protected void pushFragment(ToolbarEnabledFragment destinationFragment) {

        FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        if (destinationFragment.shouldReplaceFragment()) {
            _transaction.replace(R.id.main_container, destinationFragment);
        } else {
            _transaction.add(R.id.main_container, destinationFragment);
        }
        _transaction.addToBackStack(destinationFragment.toString());
        _transaction.commit();
    }

    protected void pushFragment(Fragment destinationFragment) {

        FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        _transaction.replace(R.id.main_container, destinationFragment);
        _transaction.addToBackStack(destinationFragment.toString());
        _transaction.commit();
    }

    protected void addFragment(Fragment destinationFragment) {
        FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        _transaction.add(R.id.main_container, destinationFragment);
        _transaction.addToBackStack(destinationFragment.toString());
        _transaction.commit();
    }

    protected void addFragment(Fragment destinationFragment, String tag) {
        FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        _transaction.add(R.id.main_container, destinationFragment, tag);
        _transaction.addToBackStack(destinationFragment.toString());
        _transaction.commit();
    }

    protected Fragment getCurrentActiveFragment() {
        return mFragmentManager.findFragmentById(R.id.main_container);
    }

    /**
     * Counts back-stack entries, not fragments: the root is never on the stack, so a screen
     * showing only the root gives 0.
     */
    public int getCurrentStackFragmentCount() {
        if(mFragmentManager == null) {
          return 0;
        }
        return mFragmentManager.getBackStackEntryCount();
    }

    @Override
    public void onBackPressed() {
        // Each press pops one entry. After two pushes, the first two presses pop them and the
        // third reaches super.onBackPressed, which finishes the activity by default.
        int _backStackCount = mFragmentManager.getBackStackEntryCount();

        if (_backStackCount > 0) {
            mFragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ReactNativeNavigationActivity.this).unregisterReceiver(mNavigationBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public HashMap<String, Object> getData() {
        return mData;
    }
}
