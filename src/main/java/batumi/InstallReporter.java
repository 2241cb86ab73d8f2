package batumi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import superconduct.InstallInfo;

/** Reports the install record; there is no attribution server, so it goes to the log. */
public final class InstallReporter {

    private InstallReporter() {}

    public static void report(Context context, InstallInfo info) {
        Log.i("InstallReporter", "install [" + ReportSession.id() + "] " + new Gson().toJson(info));
    }
}
