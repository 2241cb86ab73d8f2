// Stand-in for TTSDK's VideoModelSource (closed, not obtainable): a source that plays a video from
// its BareVideoModel, starting in the given resolution (null: the model's first stream).
package com.ss.ttvideoengine.source;

import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.model.BareVideoModel;
import com.ss.ttvideoengine.strategy.source.StrategySource;

public class VideoModelSource implements StrategySource {
    private final String vid;
    private final BareVideoModel videoModel;
    private final Resolution resolution;

    private VideoModelSource(Builder b) {
        vid = b.vid;
        videoModel = b.videoModel;
        resolution = b.resolution;
    }

    @Override
    public String vid() {
        return vid;
    }

    public BareVideoModel videoModel() {
        return videoModel;
    }

    public Resolution resolution() {
        return resolution;
    }

    public static class Builder {
        private String vid;
        private BareVideoModel videoModel;
        private Resolution resolution;

        public Builder setVid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder setVideoModel(BareVideoModel videoModel) {
            this.videoModel = videoModel;
            return this;
        }

        public Builder setResolution(Resolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public VideoModelSource build() {
            return new VideoModelSource(this);
        }
    }
}
