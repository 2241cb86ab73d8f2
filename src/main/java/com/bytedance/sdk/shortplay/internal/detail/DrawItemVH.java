/*
 * Base holder for detail-page items. Subclasses must implement binding and being shown, while
 * playback controls default to no-ops, getEpisode to null, hasPlayed to false and elapsed time to
 * 0, so the adapter can call them on any item, including ads.
 */
package com.bytedance.sdk.shortplay.internal.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.shortplay.internal.EpisodePlayData;
import com.ss.ttvideoengine.Resolution;

public abstract class DrawItemVH extends RecyclerView.ViewHolder {

    public DrawItemVH(View itemView) {
        super(itemView);
    }

    /**
     * payload is null for a full bind; for a partial update PlayPageAdapter passes only the first
     * payload, such as a BehaviorData.
     */
    public abstract void bind(DrawItemData drawItemData, Object payload);
    public abstract void onVHShow();
    public void onPause() {
    }
    public void pausePlay() {
    }
    public void startPlay() {
    }
    public void destroy() {
    }
    public void stop() {
    }
    public void setMuted(boolean muted) {
    }
    public void setResolution(Resolution resolution) {
    }

    public void setVideoSpeed(float speed) {
    }

    public EpisodePlayData getEpisode() {
        return null;
    }

    public boolean hasPlayed() {
        return false;
    }

    public long getElapseTimeFromPlayStart() {
        return 0;
    }

    public void setCurrentPlayTimeSeconds(int seconds) {

    }

}
