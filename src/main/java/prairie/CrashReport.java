/*
 * Defines a crash report as abstract getters with a matching abstract Builder, so each field is
 * set through a builder and read back through a getter. builder() supplies the CrashReportImpl
 * builder, and the report nests one BaseSession, which follows the same getter-and-builder pattern
 * through Session.Builder. NdkPayload, AppExitInfo and the session's App, User, Os, Device and
 * Event classes declare no members in this file.
 */
package prairie;

import java.util.List;

/** A crash report: its required and optional fields, the session it belongs to, and builders. */
public abstract class CrashReport {

  /**
   * Each call returns a new CrashReportImpl.Builder, so values set for one report do not carry
   * into the next.
   */
  public static Builder builder() {
    return new CrashReportImpl.Builder();
  }

  public abstract String getSdkVersion();

  public abstract String getGmpAppId();

  public abstract int getPlatform();

  public abstract String getInstallationUuid();

  public abstract String getFirebaseInstallationId();

  public abstract String getFirebaseAuthenticationToken();

  public abstract String getAppQualitySessionId();

  public abstract String getBuildVersion();

  public abstract String getDisplayVersion();

  public abstract BaseSession getSession();

  public abstract NdkPayload getNdkPayload();

  public abstract AppExitInfo getAppExitInfo();

  /**
   * Protected, so only subclasses and classes in this package can turn a report back into a
   * Builder.
   */
  protected abstract Builder toBuilder();

  public abstract static class NdkPayload {}

  public abstract static class AppExitInfo {}

  public abstract static class Builder {
    public abstract Builder setSdkVersion(String sdkVersion);

    public abstract Builder setGmpAppId(String gmpAppId);

    public abstract Builder setPlatform(int platform);

    public abstract Builder setInstallationUuid(String installationUuid);

    public abstract Builder setFirebaseInstallationId(String firebaseInstallationId);

    public abstract Builder setFirebaseAuthenticationToken(String firebaseAuthenticationToken);

    public abstract Builder setAppQualitySessionId(String appQualitySessionId);

    public abstract Builder setBuildVersion(String buildVersion);

    public abstract Builder setDisplayVersion(String displayVersion);

    public abstract Builder setSession(BaseSession session);

    public abstract Builder setNdkPayload(NdkPayload ndkPayload);

    public abstract Builder setAppExitInfo(AppExitInfo appExitInfo);

    /**
     * Every setter returns the Builder itself, so a report is built as one chain of calls ending
     * here.
     */
    public abstract CrashReport build();
  }

  /** The app session a report belongs to. */
  public abstract static class BaseSession {

    /**
     * Each call returns a new Session.Builder, passed back as this class's Builder type.
     */
    public static Builder builder() {
      return new Session.Builder();
    }

    public abstract String getGenerator();

    public abstract String getIdentifier();

    public abstract String getAppQualitySessionId();

    public abstract long getStartedAt();

    /**
     * A boxed Long, unlike getStartedAt's long, so a session can carry no end time as null.
     */
    public abstract Long getEndedAt();

    public abstract boolean isCrashed();

    public abstract App getApp();

    public abstract User getUser();

    public abstract Os getOs();

    public abstract Device getDevice();

    public abstract List<Event> getEvents();

    public abstract int getGeneratorType();

    /**
     * Public, unlike the report's protected toBuilder, so any caller can get a Builder from a
     * session.
     */
    public abstract Builder toBuilder();

    public abstract static class App {}

    public abstract static class User {}

    public abstract static class Os {}

    public abstract static class Device {}

    public abstract static class Event {}

    public abstract static class Builder {
      public abstract Builder setGenerator(String generator);

      public abstract Builder setIdentifier(String identifier);

      public abstract Builder setAppQualitySessionId(String appQualitySessionId);

      public abstract Builder setStartedAt(long startedAt);

      public abstract Builder setEndedAt(Long endedAt);

      public abstract Builder setCrashed(boolean crashed);

      public abstract Builder setApp(App app);

      public abstract Builder setUser(User user);

      public abstract Builder setOs(Os os);

      public abstract Builder setDevice(Device device);

      public abstract Builder setEvents(List<Event> events);

      public abstract Builder setGeneratorType(int generatorType);

      public abstract BaseSession build();
    }
  }
}
