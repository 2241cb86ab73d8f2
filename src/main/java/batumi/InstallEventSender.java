package batumi;

import android.content.Context;
import android.util.Log;

import superconduct.InstallInfo;

/** Sends the install event with its source and campaign; it goes to the log. */
public final class InstallEventSender {

    private InstallEventSender() {}

    public static void send(Context context, InstallInfo info) {
        Log.i("InstallEvent", "install source=" + info.getUtmSource() + " campaign=" + info.getUtmCampaign()
                + " info_source=" + info.getInfoSource() + " session=" + ReportSession.id());
    }
}
