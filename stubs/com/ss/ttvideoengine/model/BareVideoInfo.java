// Stand-in for TTSDK's BareVideoInfo (closed, not obtainable): one stream of a video (one
// definition), built from the play-info server's fields. Duration is in seconds, as the server
// gives it.
package com.ss.ttvideoengine.model;

import com.ss.ttvideoengine.Resolution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BareVideoInfo {
    private final String spadea;
    private final long duration;
    private final int mediaType;
    private final List<String> urls;
    private final String fileHash;
    private final long bitrate;
    private final Resolution resolution;
    private final int vWidth;
    private final int vHeight;
    private final String format;
    private final String codecType;

    private BareVideoInfo(Builder b) {
        spadea = b.spadea;
        duration = b.duration;
        mediaType = b.mediaType;
        urls = b.urls == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(b.urls));
        fileHash = b.fileHash;
        bitrate = b.bitrate;
        resolution = b.resolution == null ? Resolution.Undefine : b.resolution;
        vWidth = b.vWidth;
        vHeight = b.vHeight;
        format = b.format;
        codecType = b.codecType;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    /** Main URL first, then backups; never null. */
    public List<String> getUrls() {
        return urls;
    }

    /** Never null: Undefine when none was given. */
    public Resolution getResolution() {
        return resolution;
    }

    public int getVWidth() {
        return vWidth;
    }

    public int getVHeight() {
        return vHeight;
    }

    public static class Builder {
        private String spadea;
        private long duration;
        private int mediaType = VideoRef.TYPE_VIDEO;
        private List<String> urls;
        private String fileHash;
        private long bitrate;
        private Resolution resolution;
        private int vWidth;
        private int vHeight;
        private String format;
        private String codecType;

        public Builder spadea(String spadea) {
            this.spadea = spadea;
            return this;
        }

        /** Seconds. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder mediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder urls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder fileHash(String fileHash) {
            this.fileHash = fileHash;
            return this;
        }

        public Builder bitrate(long bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder resolution(Resolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder vWidth(int vWidth) {
            this.vWidth = vWidth;
            return this;
        }

        public Builder vHeight(int vHeight) {
            this.vHeight = vHeight;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder codecType(String codecType) {
            this.codecType = codecType;
            return this;
        }

        public BareVideoInfo build() {
            return new BareVideoInfo(this);
        }
    }
}
