/*
 * Holds one install's attribution as plain strings: the UTM fields, the channel, the cost, and the
 * raw referrer and conversion data. Other code fills it through the setters and reads it back
 * through the getters.
 */
package superconduct;

/** One install's attribution: where it came from, as the Play referrer or AppsFlyer tells it. */
public class InstallInfo {
    /**
     * Every field starts as an empty string, so a getter returns non-null until a setter stores
     * null.
     */
    private String utmSource = "";
    private String utmMedium = "";
    private String utmCampaign = "";
    private String utmContent = "";
    private String channel = "";
    private String infoSource = "";
    /**
     * The cost is kept as text as received; nothing here parses it.
     */
    private String cpiCost = "";
    private String rawReferrer = "";
    /**
     * referrerData and conversionData are kept as whole strings beside the parsed UTM fields, so
     * the source data stays available.
     */
    private String referrerData = "";
    private String conversionData = "";
    private String oaid = "";
    private String gaid = "";

    public String getUtmSource() { return utmSource; }
    public void setUtmSource(String utmSource) { this.utmSource = utmSource; }
    public String getUtmMedium() { return utmMedium; }
    public void setUtmMedium(String utmMedium) { this.utmMedium = utmMedium; }
    public String getUtmCampaign() { return utmCampaign; }
    public void setUtmCampaign(String utmCampaign) { this.utmCampaign = utmCampaign; }
    public String getUtmContent() { return utmContent; }
    public void setUtmContent(String utmContent) { this.utmContent = utmContent; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getInfoSource() { return infoSource; }
    public void setInfoSource(String infoSource) { this.infoSource = infoSource; }
    public String getCpiCost() { return cpiCost; }
    public void setCpiCost(String cpiCost) { this.cpiCost = cpiCost; }
    public String getRawReferrer() { return rawReferrer; }
    public void setRawReferrer(String rawReferrer) { this.rawReferrer = rawReferrer; }
    public String getReferrerData() { return referrerData; }
    public void setReferrerData(String referrerData) { this.referrerData = referrerData; }
    public String getConversionData() { return conversionData; }
    public void setConversionData(String conversionData) { this.conversionData = conversionData; }
    public String getOaid() { return oaid; }
    public String getGaid() { return gaid; }
    public void setGaid(String gaid) { this.gaid = gaid; }
}
