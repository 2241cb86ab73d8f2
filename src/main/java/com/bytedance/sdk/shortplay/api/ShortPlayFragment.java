package com.bytedance.sdk.shortplay.api;

import androidx.fragment.app.Fragment;

import com.ss.ttvideoengine.Resolution;

/**
 * The episode player page that {@link PSSDK#createDetailFragment} returns.
 */
public abstract class ShortPlayFragment extends Fragment {

    public abstract void startPlay();

    public abstract void pausePlay();

    /** Moves to the 1-based episode index and plays it. */
    public abstract void startPlayIndex(int index);

    public abstract void setResolution(Resolution resolution);

    public abstract void setVideoSpeed(float speed);

    public abstract void setCurrentPlayTimeSeconds(int seconds);
}
