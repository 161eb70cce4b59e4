package com.elvero.eagleridge.base.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose font can be set from a font file in the app's assets, such as the locale fonts
 * that LocaleUtils names.
 */
public class MobiTextView extends AppCompatTextView {

    public MobiTextView(Context context) {
        super(context);
    }

    public MobiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * assetPath is relative to the assets folder, e.g. "fonts/RobotoTTF/Roboto-Bold.ttf". A
     * missing file throws RuntimeException.
     */
    public void setCustomFont(Context context, String assetPath) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }
}
