package batumi;

import android.util.Log;

import java.util.UUID;

/** The reporting session that install reports are tagged with; it is written to the log. */
public final class ReportSession {

    private static String id = "";

    private ReportSession() {}

    public static void start() {
        id = UUID.randomUUID().toString();
        Log.i("ReportSession", "session " + id + " started at " + System.currentTimeMillis());
    }

    public static String id() {
        return id;
    }
}
