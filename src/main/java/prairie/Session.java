/*
 * Immutable crash-report session value with a companion builder that is the only path to its
 * private constructor. Setters on Session.Builder collect fields, and build() checks that
 * generator, identifier and app are non-null and that the three primitives startedAt, crashed and
 * generatorType were explicitly set; otherwise it throws. toBuilder() copies every field back into
 * a fresh builder so a session can be changed and rebuilt. equals and hashCode both cover all
 * twelve fields, so two sessions with the same values are interchangeable as map keys.
 */
package prairie;

import java.util.List;

final class Session extends CrashReport.BaseSession {
    private final String generator;
    private final String identifier;
    private final String appQualitySessionId;
    private final long startedAt;
    /**
     * Nullable, unlike startedAt; the same holds for appQualitySessionId, user, os, device and
     * events, which the builder accepts as null.
     */
    private final Long endedAt;
    private final boolean crashed;
    private final CrashReport.BaseSession.App app;
    private final CrashReport.BaseSession.User user;
    private final CrashReport.BaseSession.Os os;
    private final CrashReport.BaseSession.Device device;
    private final List<CrashReport.BaseSession.Event> events;
    private final int generatorType;

    /**
     * Private, so only build() creates instances, which is what guarantees generator, identifier
     * and app are non-null here.
     */
    private Session(String generator, String identifier, String appQualitySessionId, long startedAt, Long endedAt, boolean crashed, CrashReport.BaseSession.App app, CrashReport.BaseSession.User user, CrashReport.BaseSession.Os os, CrashReport.BaseSession.Device device, List<CrashReport.BaseSession.Event> events, int generatorType) {
        this.generator = generator;
        this.identifier = identifier;
        this.appQualitySessionId = appQualitySessionId;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.crashed = crashed;
        this.app = app;
        this.user = user;
        this.os = os;
        this.device = device;
        this.events = events;
        this.generatorType = generatorType;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public long getStartedAt() {
        return startedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CrashReport.BaseSession) {
            CrashReport.BaseSession that = (CrashReport.BaseSession) o;
            return this.generator.equals(that.getGenerator()) && this.identifier.equals(that.getIdentifier()) && (this.appQualitySessionId == null ? that.getAppQualitySessionId() == null : this.appQualitySessionId.equals(that.getAppQualitySessionId())) && this.startedAt == that.getStartedAt() && (this.endedAt == null ? that.getEndedAt() == null : this.endedAt.equals(that.getEndedAt())) && this.crashed == that.isCrashed() && this.app.equals(that.getApp()) && (this.user == null ? that.getUser() == null : this.user.equals(that.getUser())) && (this.os == null ? that.getOs() == null : this.os.equals(that.getOs())) && (this.device == null ? that.getDevice() == null : this.device.equals(that.getDevice())) && (this.events == null ? that.getEvents() == null : this.events.equals(that.getEvents())) && this.generatorType == that.getGeneratorType();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seed 1, then for each field multiply by 1000003 and XOR the field's hash, in the same
        // field order as equals; null contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= this.generator.hashCode();
        h *= 1000003;
        h ^= this.identifier.hashCode();
        h *= 1000003;
        h ^= (this.appQualitySessionId == null) ? 0 : this.appQualitySessionId.hashCode();
        h *= 1000003;
        // Folds the 64-bit value into 32 bits the way Long.hashCode does; for startedAt = 2^32 + 5
        // the high word 1 XOR the low word 5 gives 4.
        h ^= (int) ((this.startedAt >>> 32) ^ this.startedAt);
        h *= 1000003;
        h ^= (this.endedAt == null) ? 0 : this.endedAt.hashCode();
        h *= 1000003;
        // The same two constants Boolean.hashCode uses for true and false.
        h ^= this.crashed ? 1231 : 1237;
        h *= 1000003;
        h ^= this.app.hashCode();
        h *= 1000003;
        h ^= (this.user == null) ? 0 : this.user.hashCode();
        h *= 1000003;
        h ^= (this.os == null) ? 0 : this.os.hashCode();
        h *= 1000003;
        h ^= (this.device == null) ? 0 : this.device.hashCode();
        h *= 1000003;
        h ^= (this.events == null) ? 0 : this.events.hashCode();
        h *= 1000003;
        h ^= this.generatorType;
        return h;
    }

    @Override
    public Long getEndedAt() {
        return this.endedAt;
    }

    @Override
    public CrashReport.BaseSession.Builder toBuilder() {
        // Returns a builder pre-filled from this session with every required flag already set, so
        // build() can be called right away or after a few changes.
        return new Session.Builder(this);
    }

    @Override
    public List<CrashReport.BaseSession.Event> getEvents() {
        return this.events;
    }

    @Override
    public int getGeneratorType() {
        return this.generatorType;
    }

    @Override
    public String getGenerator() {
        return this.generator;
    }

    @Override
    public String getAppQualitySessionId() {
        return this.appQualitySessionId;
    }

    @Override
    public CrashReport.BaseSession.App getApp() {
        return this.app;
    }

    @Override
    public CrashReport.BaseSession.User getUser() {
        return this.user;
    }

    @Override
    public CrashReport.BaseSession.Os getOs() {
        return this.os;
    }

    @Override
    public String toString() {
        // Null optional fields print as the text "null" through string concatenation.
        return "Session{" +
                "generator=" + generator + ", " +
                "identifier=" + identifier + ", " +
                "appQualitySessionId=" + appQualitySessionId + ", " +
                "startedAt=" + startedAt + ", " +
                "endedAt=" + endedAt + ", " +
                "crashed=" + crashed + ", " +
                "app=" + app + ", " +
                "user=" + user + ", " +
                "os=" + os + ", " +
                "device=" + device + ", " +
                "events=" + events + ", " +
                "generatorType=" + generatorType +
                "}";
    }

    @Override
    public boolean isCrashed() {
        return this.crashed;
    }

    @Override
    public CrashReport.BaseSession.Device getDevice() {
        return this.device;
    }

    /**
     * Mutable and not shared state; each instance is meant to be filled and then built, and
     * build() can be called again to produce another session from the same values.
     */
    static final class Builder extends CrashReport.BaseSession.Builder {
        private String generator;
        private String identifier;
        private String appQualitySessionId;
        private long startedAt;
        private Long endedAt;
        private boolean crashed;
        private CrashReport.BaseSession.App app;
        private CrashReport.BaseSession.User user;
        private CrashReport.BaseSession.Os os;
        private CrashReport.BaseSession.Device device;
        private List<CrashReport.BaseSession.Event> events;
        private int generatorType;
        // Bits for required primitives: 1 startedAt, 2 crashed, 4 generatorType
        private byte setFlags;

        Builder() {
        }

        /**
         * Copies field references from the source as they are; the events list is the same object,
         * not a copy.
         */
        private Builder(CrashReport.BaseSession source) {
            this.generator = source.getGenerator();
            this.identifier = source.getIdentifier();
            this.appQualitySessionId = source.getAppQualitySessionId();
            this.startedAt = source.getStartedAt();
            this.endedAt = source.getEndedAt();
            this.crashed = source.isCrashed();
            this.app = source.getApp();
            this.user = source.getUser();
            this.os = source.getOs();
            this.device = source.getDevice();
            this.events = source.getEvents();
            this.generatorType = source.getGeneratorType();
            // All three primitive bits (1 | 2 | 4) are marked as set because the source already
            // holds valid values for them, so a copied builder skips the missing-property check.
            this.setFlags = 7;
        }

        @Override
        public CrashReport.BaseSession.Builder setGeneratorType(int generatorType) {
            this.generatorType = generatorType;
            // Setting the bit is what lets build() tell an explicit 0 apart from the untouched
            // default.
            setFlags |= 4;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setIdentifier(String identifier) {
            // Required fields reject null at the setter, so the error appears where the bad value
            // is passed rather than later in build().
            if (identifier == null) {
                throw new NullPointerException("Null identifier");
            }
            this.identifier = identifier;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setOs(CrashReport.BaseSession.Os os) {
            // Optional, so null is accepted and clears any earlier value.
            this.os = os;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setDevice(CrashReport.BaseSession.Device device) {
            this.device = device;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setEndedAt(Long endedAt) {
            this.endedAt = endedAt;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setGenerator(String generator) {
            if (generator == null) {
                throw new NullPointerException("Null generator");
            }
            this.generator = generator;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setEvents(List<CrashReport.BaseSession.Event> events) {
            // The list is stored by reference and handed unchanged to the built session.
            this.events = events;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setAppQualitySessionId(String appQualitySessionId) {
            this.appQualitySessionId = appQualitySessionId;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setApp(CrashReport.BaseSession.App app) {
            if (app == null) {
                throw new NullPointerException("Null app");
            }
            this.app = app;
            return this;
        }

        @Override
        public CrashReport.BaseSession build() {
            // Fast path: every required bit set and all three required references present.
            if (this.setFlags == 7 && this.generator != null && this.identifier != null && this.app != null) {
                return new Session(
                        this.generator,
                        this.identifier,
                        this.appQualitySessionId,
                        this.startedAt,
                        this.endedAt,
                        this.crashed,
                        this.app,
                        this.user,
                        this.os,
                        this.device,
                        this.events,
                        this.generatorType);
            }
            // Builds one message naming every missing property instead of failing on the first. A
            // builder with generator, identifier, app and only setStartedAt called has setFlags 1,
            // so the message ends with " crashed generatorType".
            StringBuilder missing = new StringBuilder();
            if (this.generator == null) {
                missing.append(" generator");
            }
            if (this.identifier == null) {
                missing.append(" identifier");
            }
            // Primitives cannot be null, so the flag bits, not the field values, show whether they
            // were assigned.
            if ((setFlags & 1) == 0) {
                missing.append(" startedAt");
            }
            if ((setFlags & 2) == 0) {
                missing.append(" crashed");
            }
            if (this.app == null) {
                missing.append(" app");
            }
            if ((setFlags & 4) == 0) {
                missing.append(" generatorType");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }

        @Override
        public CrashReport.BaseSession.Builder setStartedAt(long startedAt) {
            this.startedAt = startedAt;
            // Calling a primitive setter again overwrites the value; the bit stays set.
            setFlags |= 1;
            return this;
        }

        @Override
        public CrashReport.BaseSession.Builder setUser(CrashReport.BaseSession.User user) {
            this.user = user;
            return this;
        }

        /**
         * A false value set here still counts as provided, since only the flag bit is checked.
         */
        @Override
        public CrashReport.BaseSession.Builder setCrashed(boolean crashed) {
            this.crashed = crashed;
            setFlags |= 2;
            return this;
        }
    }
}
