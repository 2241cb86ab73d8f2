/*
 * Holds the tags requestTagList parsed, in server order, as the data of a success Result.
 */
package j.drama.play.jowosdk.entity.response;

import java.util.List;

/**
 * The JOWO tag list.
 */
public class TagListResponse {
    private final List<TagInfo> tagList;

    public TagListResponse(List<TagInfo> tagList) {
        this.tagList = tagList;
    }

    public List<TagInfo> getTagList() {
        return tagList;
    }
}
