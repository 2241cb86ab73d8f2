package battleplan;

/** Keys of the switches that Prefs holds for install attribution. */
public final class ConfigKeys {

    private ConfigKeys() {}

    /** Set to true to stop choosing, storing and reporting install attribution. */
    public static final String ATTRIBUTION_DISABLED = "config_attribution_disabled";

    /** Set to true to keep the install record from being reported. */
    public static final String REPORT_DISABLED = "config_report_disabled";
}
