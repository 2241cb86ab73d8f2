package j.drama.play.jowosdk.entity;

import java.util.List;

/**
 * One page of a list: its items, the total count and whether more pages follow.
 */
public class PageResult<T> {
    private int totalCount;
    private List<T> list;
    private boolean hasNext;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
