/*
 * Mutable bean for a JOWO drama in lists, with plain getters and setters and fields that Gson's
 * field mapping fills. toDramaPlayInfo reads vid, name, description and cover from it.
 */
package j.drama.play.jowosdk.entity.response;

import java.util.List;

/**
 * A JOWO drama as lists show it; Gson reads and writes it.
 */
public class DramaInfo {
    /**
     * Turned into a string for DramaPlayInfo.id, and matched against the int ids that getJowoList
     * yields.
     */
    private int vid;
    private String language;
    private String name;
    private String description;
    /**
     * May be null; the cover() extension turns that into an empty string.
     */
    private String cover;
    private String coverHor;
    private int dramaCount;
    private int isDubbing;
    /**
     * Null when the answer carries no tags, as Gson leaves absent fields unset.
     */
    private List<TagInfo> tagInfos;

    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getCoverHor() { return coverHor; }
    public void setCoverHor(String coverHor) { this.coverHor = coverHor; }
    public int getDramaCount() { return dramaCount; }
    public void setDramaCount(int dramaCount) { this.dramaCount = dramaCount; }
    public int getIsDubbing() { return isDubbing; }
    public void setIsDubbing(int isDubbing) { this.isDubbing = isDubbing; }
    public List<TagInfo> getTagInfos() { return tagInfos; }
    public void setTagInfos(List<TagInfo> tagInfos) { this.tagInfos = tagInfos; }
}
