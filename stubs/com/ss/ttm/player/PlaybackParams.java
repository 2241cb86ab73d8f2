// Stand-in for TTSDK's player PlaybackParams (closed, not obtainable): the playback speed handed to
// TTVideoEngine.setPlaybackParams.
package com.ss.ttm.player;

public class PlaybackParams {
    private float speed = 1f;

    public PlaybackParams setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public float getSpeed() {
        return speed;
    }
}
