/*
 * Hosts QuizFragment as the root screen with the toolbar hidden; refresh applies the fragment's
 * title and right-button settings before the base class commits it.
 */
package com.elvero.eagleridge.app_v2.activities;

import androidx.fragment.app.Fragment;

import com.elvero.eagleridge.app_v2.fragments.QuizFragment;

public class QuizActivity extends ReactNativeNavigationWithDeepLinkActivity {
    @Override
    public Fragment getModuleFragment() {
        QuizFragment quizFragment = QuizFragment.newInstance();
        refresh(quizFragment);
        return quizFragment;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
