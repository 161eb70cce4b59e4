/*
 * Shows the same lesson content as ContentActivity but places its view without an action bar,
 * skipping the parent's toolbar padding and title setup.
 */
package com.elvero.eagleridge.app;

import android.os.Bundle;

public class FullScreenContentActivity extends ContentActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void setupActivityView() {
        setContentViewNoActionBar(this.content.getView(this));
    }
}
