/*
 * Gathers the subset of InstallInfo's fields for the ad library's JSON record. It has setters
 * only, and its fields start null, so a field that is never set stays null instead of becoming an
 * empty string.
 */
package superconduct;

/** The reduced install record kept as JSON for the ad library. */
public class InstallSummary {
    private String utmSource;
    private String utmCampaign;
    private String utmContent;
    private String channel;
    private String utmMedium;
    private String oaid;
    private String gaid;
    private String cpiCost;
    /**
     * The raw referrer and the conversion data are carried whole, as in InstallInfo.
     */
    private String rawReferrer;
    private String conversionData;

    public void setUtmSource(String utmSource) { this.utmSource = utmSource; }
    public void setUtmCampaign(String utmCampaign) { this.utmCampaign = utmCampaign; }
    public void setUtmContent(String utmContent) { this.utmContent = utmContent; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setUtmMedium(String utmMedium) { this.utmMedium = utmMedium; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public void setGaid(String gaid) { this.gaid = gaid; }
    public void setCpiCost(String cpiCost) { this.cpiCost = cpiCost; }
    public void setRawReferrer(String rawReferrer) { this.rawReferrer = rawReferrer; }
    public void setConversionData(String conversionData) { this.conversionData = conversionData; }
}
