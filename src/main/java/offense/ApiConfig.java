package offense;

/**
 * The JOWO server's base URL, ending in "/": the "api_base_url" setting in the SDK's prefs when
 * set, else the default the app gave at init.
 */
public final class ApiConfig {
    private static final ApiConfig INSTANCE = new ApiConfig();
    private String defaultBaseUrl = "";

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaultBaseUrl(String baseUrl) {
        this.defaultBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getBaseUrl() {
        PrefsUtils prefs = PrefsUtils.getInstance();
        String url = prefs == null ? "" : prefs.getString("api_base_url", "");
        url = ResponseUtils.isEmpty(url) ? defaultBaseUrl : url;
        return url.endsWith("/") ? url : url + "/";
    }
}
