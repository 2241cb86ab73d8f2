/*
 * An immutable crash report value made of six required fields (five strings and an int platform)
 * and six optional ones, created only through the nested Builder. A caller fills a Builder with
 * setters and calls build(), which validates the required fields and passes all twelve values to
 * the private constructor. toBuilder() copies an existing report into a fresh Builder so a caller
 * can change some fields and build a new report. equals and hashCode use the same twelve fields,
 * so equal reports hash alike.
 */
package prairie;

final class CrashReportImpl extends CrashReport {
  /**
   * sdkVersion, gmpAppId, installationUuid, buildVersion and displayVersion are never null in an
   * instance, because build() refuses to construct one otherwise; every other reference field may
   * be null.
   */
  private final String sdkVersion;
  private final String gmpAppId;
  /**
   * Being a primitive, platform has no null state to mark it as unset, so the Builder records its
   * presence with a separate flag.
   */
  private final int platform;
  private final String installationUuid;
  private final String firebaseInstallationId;
  private final String firebaseAuthenticationToken;
  private final String appQualitySessionId;
  private final String buildVersion;
  private final String displayVersion;
  private final CrashReport.BaseSession session;
  private final CrashReport.NdkPayload ndkPayload;
  private final CrashReport.AppExitInfo appExitInfo;

  /**
   * Performs no checks of its own; every validation happens in Builder.build(), the only caller.
   */
  private CrashReportImpl(
      String sdkVersion,
      String gmpAppId,
      int platform,
      String installationUuid,
      String firebaseInstallationId,
      String firebaseAuthenticationToken,
      String appQualitySessionId,
      String buildVersion,
      String displayVersion,
      CrashReport.BaseSession session,
      CrashReport.NdkPayload ndkPayload,
      CrashReport.AppExitInfo appExitInfo) {
    this.sdkVersion = sdkVersion;
    this.gmpAppId = gmpAppId;
    this.platform = platform;
    this.installationUuid = installationUuid;
    this.firebaseInstallationId = firebaseInstallationId;
    this.firebaseAuthenticationToken = firebaseAuthenticationToken;
    this.appQualitySessionId = appQualitySessionId;
    this.buildVersion = buildVersion;
    this.displayVersion = displayVersion;
    this.session = session;
    this.ndkPayload = ndkPayload;
    this.appExitInfo = appExitInfo;
  }

  @Override
  public String getGmpAppId() {
    return gmpAppId;
  }

  @Override
  public String getInstallationUuid() {
    return installationUuid;
  }

  @Override
  public int getPlatform() {
    return platform;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CrashReport) {
      CrashReport that = (CrashReport) o;
      // Any CrashReport implementation can compare equal, since the other side is read through its
      // getters. Plain .equals() is safe on the five required strings because build() guarantees
      // them non-null, while the optional fields need the null-aware ternaries.
      return this.sdkVersion.equals(that.getSdkVersion())
          && this.gmpAppId.equals(that.getGmpAppId())
          && this.platform == that.getPlatform()
          && this.installationUuid.equals(that.getInstallationUuid())
          && (this.firebaseInstallationId == null
              ? that.getFirebaseInstallationId() == null
              : this.firebaseInstallationId.equals(that.getFirebaseInstallationId()))
          && (this.firebaseAuthenticationToken == null
              ? that.getFirebaseAuthenticationToken() == null
              : this.firebaseAuthenticationToken.equals(that.getFirebaseAuthenticationToken()))
          && (this.appQualitySessionId == null
              ? that.getAppQualitySessionId() == null
              : this.appQualitySessionId.equals(that.getAppQualitySessionId()))
          && this.buildVersion.equals(that.getBuildVersion())
          && this.displayVersion.equals(that.getDisplayVersion())
          && (this.session == null ? that.getSession() == null : this.session.equals(that.getSession()))
          && (this.ndkPayload == null ? that.getNdkPayload() == null : this.ndkPayload.equals(that.getNdkPayload()))
          && (this.appExitInfo == null
              ? that.getAppExitInfo() == null
              : this.appExitInfo.equals(that.getAppExitInfo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and XORs in one field's hash, with int
    // overflow simply wrapping. For example, starting from 1 the first multiply gives 1000003,
    // which is then XORed with sdkVersion's hash before the next multiply.
    int h = 1;
    h *= 1000003;
    h ^= this.sdkVersion.hashCode();
    h *= 1000003;
    h ^= this.gmpAppId.hashCode();
    h *= 1000003;
    // The int platform is XORed in directly, so it is its own hash.
    h ^= this.platform;
    h *= 1000003;
    h ^= this.installationUuid.hashCode();
    h *= 1000003;
    // A null optional field contributes 0, matching equals(), where two nulls count as equal.
    h ^= (this.firebaseInstallationId == null) ? 0 : this.firebaseInstallationId.hashCode();
    h *= 1000003;
    h ^= (this.firebaseAuthenticationToken == null) ? 0 : this.firebaseAuthenticationToken.hashCode();
    h *= 1000003;
    h ^= (this.appQualitySessionId == null) ? 0 : this.appQualitySessionId.hashCode();
    h *= 1000003;
    h ^= this.buildVersion.hashCode();
    h *= 1000003;
    h ^= this.displayVersion.hashCode();
    h *= 1000003;
    h ^= (this.session == null) ? 0 : this.session.hashCode();
    h *= 1000003;
    h ^= (this.ndkPayload == null) ? 0 : this.ndkPayload.hashCode();
    h *= 1000003;
    // The fields are mixed in the same order and set that equals() compares, which keeps equal
    // objects at equal hash codes.
    h ^= (this.appExitInfo == null) ? 0 : this.appExitInfo.hashCode();
    return h;
  }

  @Override
  public String getBuildVersion() {
    return buildVersion;
  }

  @Override
  protected CrashReport.Builder toBuilder() {
    // Goes through the copying Builder constructor, so the result already holds every current
    // value and has the platform marked as set.
    return new Builder(this);
  }

  @Override
  public String getDisplayVersion() {
    return displayVersion;
  }

  @Override
  public String getFirebaseInstallationId() {
    // Returns null when the builder never received a value or received null.
    return firebaseInstallationId;
  }

  @Override
  public String getFirebaseAuthenticationToken() {
    return firebaseAuthenticationToken;
  }

  @Override
  public CrashReport.AppExitInfo getAppExitInfo() {
    return appExitInfo;
  }

  @Override
  public String getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public CrashReport.NdkPayload getNdkPayload() {
    return ndkPayload;
  }

  @Override
  public String toString() {
    // Every field is printed, including optional ones that show as "null" when absent.
    return "CrashlyticsReport{"
        + "sdkVersion="
        + sdkVersion
        + ", "
        + "gmpAppId="
        + gmpAppId
        + ", "
        + "platform="
        + platform
        + ", "
        + "installationUuid="
        + installationUuid
        + ", "
        + "firebaseInstallationId="
        + firebaseInstallationId
        + ", "
        + "firebaseAuthenticationToken="
        + firebaseAuthenticationToken
        + ", "
        + "appQualitySessionId="
        + appQualitySessionId
        + ", "
        + "buildVersion="
        + buildVersion
        + ", "
        + "displayVersion="
        + displayVersion
        + ", "
        + "session="
        + session
        + ", "
        + "ndkPayload="
        + ndkPayload
        + ", "
        + "appExitInfo="
        + appExitInfo
        + "}";
  }

  @Override
  public CrashReport.BaseSession getSession() {
    return session;
  }

  @Override
  public String getAppQualitySessionId() {
    return appQualitySessionId;
  }

  /**
   * A mutable, single-use accumulator for report fields. Required string setters fail immediately
   * on null, and build() reports all still-missing required fields together.
   */
  static final class Builder extends CrashReport.Builder {
    private String sdkVersion;
    private String gmpAppId;
    private int platform;
    private String installationUuid;
    private String firebaseInstallationId;
    private String firebaseAuthenticationToken;
    private String appQualitySessionId;
    private String buildVersion;
    private String displayVersion;
    private CrashReport.BaseSession session;
    private CrashReport.NdkPayload ndkPayload;
    private CrashReport.AppExitInfo appExitInfo;
    // Bit 0 is set once the platform has been assigned.
    private byte setFlags;

    /**
     * Starts with every reference null and the platform flag clear, so build() fails until all six
     * required fields are supplied.
     */
    Builder() {}

    private Builder(CrashReport source) {
      this.sdkVersion = source.getSdkVersion();
      this.gmpAppId = source.getGmpAppId();
      this.platform = source.getPlatform();
      this.installationUuid = source.getInstallationUuid();
      this.firebaseInstallationId = source.getFirebaseInstallationId();
      this.firebaseAuthenticationToken = source.getFirebaseAuthenticationToken();
      this.appQualitySessionId = source.getAppQualitySessionId();
      this.buildVersion = source.getBuildVersion();
      this.displayVersion = source.getDisplayVersion();
      this.session = source.getSession();
      this.ndkPayload = source.getNdkPayload();
      this.appExitInfo = source.getAppExitInfo();
      // A source report always has a platform, so the copy counts it as already set.
      this.setFlags = 1;
    }

    @Override
    public CrashReport.Builder setInstallationUuid(String installationUuid) {
      // Rejecting null here makes the failure appear at the faulty call instead of later in
      // build().
      if (installationUuid == null) {
        throw new NullPointerException("Null installationUuid");
      }
      this.installationUuid = installationUuid;
      return this;
    }

    @Override
    public CrashReport.Builder setNdkPayload(CrashReport.NdkPayload ndkPayload) {
      // Optional fields accept null, which clears any earlier value.
      this.ndkPayload = ndkPayload;
      return this;
    }

    @Override
    public CrashReport.Builder setSdkVersion(String sdkVersion) {
      if (sdkVersion == null) {
        throw new NullPointerException("Null sdkVersion");
      }
      this.sdkVersion = sdkVersion;
      return this;
    }

    @Override
    public CrashReport.Builder setDisplayVersion(String displayVersion) {
      if (displayVersion == null) {
        throw new NullPointerException("Null displayVersion");
      }
      this.displayVersion = displayVersion;
      return this;
    }

    @Override
    public CrashReport.Builder setFirebaseAuthenticationToken(String firebaseAuthenticationToken) {
      // No null check, because the token is optional; null removes a copied value.
      this.firebaseAuthenticationToken = firebaseAuthenticationToken;
      return this;
    }

    @Override
    public CrashReport.Builder setGmpAppId(String gmpAppId) {
      if (gmpAppId == null) {
        throw new NullPointerException("Null gmpAppId");
      }
      this.gmpAppId = gmpAppId;
      return this;
    }

    @Override
    public CrashReport.Builder setFirebaseInstallationId(String firebaseInstallationId) {
      this.firebaseInstallationId = firebaseInstallationId;
      return this;
    }

    @Override
    public CrashReport.Builder setAppQualitySessionId(String appQualitySessionId) {
      this.appQualitySessionId = appQualitySessionId;
      return this;
    }

    @Override
    public CrashReport.Builder setAppExitInfo(
        CrashReport.AppExitInfo appExitInfo) {
      this.appExitInfo = appExitInfo;
      return this;
    }

    @Override
    public CrashReport build() {
      // Comparing with 1 works because bit 0 is the only bit any code ever sets.
      if (setFlags == 1
          && sdkVersion != null
          && gmpAppId != null
          && installationUuid != null
          && buildVersion != null
          && displayVersion != null) {
        return new CrashReportImpl(
            sdkVersion,
            gmpAppId,
            platform,
            installationUuid,
            firebaseInstallationId,
            firebaseAuthenticationToken,
            appQualitySessionId,
            buildVersion,
            displayVersion,
            session,
            ndkPayload,
            appExitInfo);
      }
      // Each missing name is appended with a leading space. For example, a builder lacking
      // sdkVersion and platform throws "Missing required properties: sdkVersion platform".
      StringBuilder missing = new StringBuilder();
      if (sdkVersion == null) {
        missing.append(" sdkVersion");
      }
      if (gmpAppId == null) {
        missing.append(" gmpAppId");
      }
      // Tests the flag rather than the value, since a platform of 0 is indistinguishable from the
      // default.
      if ((setFlags & 1) == 0) {
        missing.append(" platform");
      }
      if (installationUuid == null) {
        missing.append(" installationUuid");
      }
      if (buildVersion == null) {
        missing.append(" buildVersion");
      }
      if (displayVersion == null) {
        missing.append(" displayVersion");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }

    @Override
    public CrashReport.Builder setSession(CrashReport.BaseSession session) {
      this.session = session;
      return this;
    }

    @Override
    public CrashReport.Builder setPlatform(int platform) {
      // Any int, including 0, is accepted and counts as set once the flag bit is on.
      this.platform = platform;
      this.setFlags |= 1;
      return this;
    }

    @Override
    public CrashReport.Builder setBuildVersion(String buildVersion) {
      // Like the other required strings, null is refused here, so a Builder can never hold an
      // explicitly nulled buildVersion.
      if (buildVersion == null) {
        throw new NullPointerException("Null buildVersion");
      }
      this.buildVersion = buildVersion;
      return this;
    }
  }
}
