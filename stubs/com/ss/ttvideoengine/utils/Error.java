// Stand-in for TTSDK's engine Error (closed, not obtainable): why a TTVideoEngine play failed,
// handed to VideoEngineListener.onError.
package com.ss.ttvideoengine.utils;

public class Error {
    public static final String DOMAIN = "stand-in";
    /** No source, a source that is not a VideoModelSource, no video model, or a model with no stream. */
    public static final int NO_VIDEO_MODEL = -100;
    /** The stream can't be opened: no http://, https:// or file:// URL, or no duration. */
    public static final int CANNOT_OPEN = -101;

    public final String domain;
    public final int code;
    public final String description;

    public Error(String domain, int code, String description) {
        this.domain = domain;
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "Error{" + domain + ", " + code + ", " + description + '}';
    }
}
