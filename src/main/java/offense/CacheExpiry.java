package offense;

/**
 * Told when the play cache is found out of date; it clears the cache when the last clear is more
 * than 24 hours old.
 */
public final class CacheExpiry {
    private static final CacheExpiry INSTANCE = new CacheExpiry();

    public static CacheExpiry getInstance() {
        return INSTANCE;
    }

    public void notifyExpired() {
        VideoManager.clearIfExpired();
    }
}
