/*
 * Immutable tag value that JOWOSdk.requestTagList builds from each list entry, where missing
 * numbers read as 0 and missing strings as empty.
 */
package j.drama.play.jowosdk.entity.response;

/**
 * A tag of JOWO dramas, in one language.
 */
public class TagInfo {
    private int tagId;
    private String tagLanguage;
    private String tagName;
    private int typeId;

    public TagInfo(int tagId, String tagLanguage, String tagName, int typeId) {
        this.tagId = tagId;
        this.tagLanguage = tagLanguage;
        this.tagName = tagName;
        this.typeId = typeId;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagLanguage() {
        return tagLanguage;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTypeId() {
        return typeId;
    }
}
