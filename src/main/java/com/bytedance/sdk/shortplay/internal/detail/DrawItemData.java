package com.bytedance.sdk.shortplay.internal.detail;

/**
 * An item of the player page's pager; type 2 is an ad.
 */
public abstract class DrawItemData {
    public abstract int getItemType();
}
