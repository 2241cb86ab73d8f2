package com.bytedance.sdk.shortplay.internal.detail;

import android.view.View;

/**
 * An ad page of the pager: a black frame the host's ad fills.
 */
public class DrawAdVH extends DrawItemVH {

    public DrawAdVH(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(DrawItemData drawItemData, Object payload) {
    }

    @Override
    public void onVHShow() {
    }
}
