// Stand-in for TTSDK's BareVideoModel (closed, not obtainable): a video and its streams, one per
// definition. Duration is in seconds, as the play-info server gives it; TTVideoEngine plays for
// that long.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BareVideoModel {
    private final String vid;
    private final long duration;
    private final List<BareVideoInfo> videoInfos;
    private final boolean adaptive;

    private BareVideoModel(Builder b) {
        vid = b.vid;
        duration = b.duration;
        List<BareVideoInfo> infos = new ArrayList<>();
        if (b.videoInfos != null) {
            for (BareVideoInfo info : b.videoInfos) {
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        videoInfos = Collections.unmodifiableList(infos);
        adaptive = b.adaptive;
    }

    public String getVid() {
        return vid;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    /** Never null. */
    public List<BareVideoInfo> getVideoInfos() {
        return videoInfos;
    }

    /**
     * The resolutions of the streams, each once, in stream order. A new array on each call, so
     * callers may sort it.
     */
    public Resolution[] getSupportResolutions() {
        List<Resolution> list = new ArrayList<>();
        for (BareVideoInfo info : videoInfos) {
            if (!list.contains(info.getResolution())) {
                list.add(info.getResolution());
            }
        }
        return list.toArray(new Resolution[0]);
    }

    public static class Builder {
        private String vid;
        private long duration;
        private List<BareVideoInfo> videoInfos;
        private boolean adaptive;

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        /** Seconds. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setVideoInfos(List<BareVideoInfo> videoInfos) {
            this.videoInfos = videoInfos;
            return this;
        }

        public Builder adaptive(boolean adaptive) {
            this.adaptive = adaptive;
            return this;
        }

        public BareVideoModel build() {
            return new BareVideoModel(this);
        }
    }
}
