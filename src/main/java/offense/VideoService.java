package offense;

import j.drama.play.jowosdk.sdk.Callback;

/**
 * Where the JOWO SDK gets an episode to play.
 */
public interface VideoService {
    void fetchPlay(int vid, int dramaNum, Callback callback);
}
