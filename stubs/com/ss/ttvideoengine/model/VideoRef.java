// Stand-in for TTSDK's VideoRef (closed, not obtainable): only the media type constant callers use.
package com.ss.ttvideoengine.model;

public class VideoRef {
    public static final int TYPE_VIDEO = 0;

    private VideoRef() {}
}
