/*
 * Base activity that wires the standard screen chrome each time a layout is set. Both
 * setContentView overloads inflate the layout and then run setupActionBar and setupFooter.
 * setupActionBar takes the view with id toolbar as the support action bar. It gives it a back
 * arrow, the theme's primary colour, and top padding equal to the status bar height. The
 * no-action-bar variant hides that toolbar instead. On every resume, the stored sound preference
 * is passed to enableSoundEffects.
 */
package com.elvero.eagleridge.base;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.elvero.eagleridge.app_v2.activities.ReactBaseActivity;
import com.elvero.eagleridge.base.managers.PreferencesDataManager;
import com.elvero.eagleridge.base.managers.ThemeDataSourceManager.ThemeDataSourceManager;
import com.elvero.eagleridge.base.utils.LocaleUtils;
import com.elvero.eagleridge.base.views.custom.MobiTextView;

import com.elvero.eagleridge.app.R;

public class MobiLessonBaseActivity extends ReactBaseActivity {
    protected MobiTextView mTitleView;
    protected Toolbar mToolbar;
    protected RelativeLayout mFooter;



    /**
     * The chrome setup runs after super so that findViewById can see the freshly inflated views.
     * The layout must contain a toolbar view, because setupActionBar dereferences it without a
     * null check.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupActionBar();
        setupFooter();
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        setupActionBar();
        setupFooter();

    }

    /**
     * This path skips setupActionBar, so mToolbar and mTitleView stay null unless they were set
     * earlier. getToolbar can then return null, and setActionbarTitle has to look up the title
     * view itself.
     */
    public void setContentViewNoActionBar(View v) {
        super.setContentView(v);
        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            tb.setVisibility(View.GONE);
        }
        setupFooter();

    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Empty hook that subclasses override. It runs after every content view is set, including the
     * no-action-bar path.
     */
    protected void setupFooter() {

    }

    protected void setupActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.back_arrow);
        // Top padding equal to the status bar height pushes the toolbar's content below the status
        // bar area. When the height cannot be resolved, the padding is 0.
        mToolbar.setPadding(0, getStatusBarHeight(), 0, 0);

        ThemeDataSourceManager themeDataSourceManager=ThemeDataSourceManager.getInstance(this);
        mToolbar.setBackgroundColor(themeDataSourceManager.primaryColor(this));
        mTitleView = findViewById(R.id.toolbar_title);
        // getSupportActionBar only returns the toolbar after this call, so the display flags below
        // must come after it.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            // The built-in title is hidden because the text is shown in the custom mTitleView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0f);

        }
    }

    /**
     * The title view is looked up lazily for screens that never ran setupActionBar. The bold font
     * is chosen per locale on every call.
     */
    protected void setActionbarTitle(String title) {
        if (mTitleView == null)
            mTitleView = findViewById(R.id.toolbar_title);
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setCustomFont(getApplicationContext(), LocaleUtils.getBoldFontFamilyAccordingToLocale(this));
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the result
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Linear scan over the system's available features. Entries with a null name are skipped. The
     * result is false when nothing matches, including when inFeatureName is null.
     */
    public static final boolean isFeatureAvailable(final Context inContext, final String inFeatureName) {
        PackageManager aPackageManager = inContext.getPackageManager();
        FeatureInfo[] aFeatures = aPackageManager.getSystemAvailableFeatures();
        for (FeatureInfo aFeature : aFeatures) {
            if (aFeature.name != null) {
                if (aFeature.name.equals(inFeatureName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void enableSoundEffects(boolean enabled) {
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /* Activity State functions */

    @Override
    protected void onResume() {
        super.onResume();

        // The sound preference is re-read on every resume, so changes made on other screens apply
        // when this one returns.
        enableSoundEffects(PreferencesDataManager.getInstance().isSoundEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
