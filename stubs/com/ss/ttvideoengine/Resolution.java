// Stand-in for TTSDK's Resolution (closed, not obtainable): the definitions an episode's video can
// be offered in. The index ranks them by picture size, lowest first, so sorting by index sorts by
// quality; toString(type) gives the definition name the play-info server uses ("720p", "4k", ...).
package com.ss.ttvideoengine;

public enum Resolution {
    Undefine(-1, ""),
    L_Standard(0, "240p"),
    Standard(1, "360p"),
    High(2, "480p"),
    H_High(3, "540p"),
    SuperHigh(4, "720p"),
    ExtremelyHigh(5, "1080p"),
    TwoK(6, "2k"),
    FourK(7, "4k");

    private final int index;
    private final String definition;

    Resolution(int index, String definition) {
        this.index = index;
        this.definition = definition;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The definition name for the media type (VideoRef.TYPE_VIDEO). Only video definitions exist
     * here, so every type gives the video name; Undefine gives "".
     */
    public String toString(int mediaType) {
        return definition;
    }

    /** Every real resolution, Undefine left out, lowest first; a new array on each call. */
    public static Resolution[] getAllResolutions() {
        return new Resolution[]{L_Standard, Standard, High, H_High, SuperHigh, ExtremelyHigh, TwoK, FourK};
    }
}
