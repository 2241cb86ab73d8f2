package com.bytedance.sdk.shortplay.api;

import java.util.List;

/**
 * A short drama as the SDK's server sends it; a plain class that Gson reads and writes.
 */
public class ShortPlay {
    public long id;
    public String title;
    public String desc;
    public String coverImage;
    public String language;
    /** Number of episodes. */
    public int total;
    public List<ShortPlayCategory> categories;
    public List<EpisodeData> episodes;

    public static class ShortPlayCategory {
        public long id;
        public String name;
    }
}
