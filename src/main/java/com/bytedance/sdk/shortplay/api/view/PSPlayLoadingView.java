package com.bytedance.sdk.shortplay.api.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while an episode loads.
 */
public class PSPlayLoadingView extends ProgressBar {

    public PSPlayLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
