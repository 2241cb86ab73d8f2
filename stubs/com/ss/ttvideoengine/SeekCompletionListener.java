// Stand-in for TTSDK's SeekCompletionListener (closed, not obtainable): told, on the main thread,
// whether a TTVideoEngine.seekTo reached its position.
package com.ss.ttvideoengine;

public interface SeekCompletionListener {
    void onCompletion(boolean success);
}
