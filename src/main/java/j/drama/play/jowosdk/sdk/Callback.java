package j.drama.play.jowosdk.sdk;

/**
 * Receives the answer of a JOWO call.
 */
public interface Callback {
    void result(Result result);
}
