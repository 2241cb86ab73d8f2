/*
 * Mutable bean for one JOWO episode. It carries the drama's identity and display fields plus the
 * file id, player sign and expiry the player needs, each read and written through plain getters
 * and setters.
 */
package j.drama.play.jowosdk.entity;

/**
 * One episode of a JOWO drama with what its player needs: the file id, the player sign and when
 * they expire, with the drama's own fields.
 */
public class DramaPlay {
    /**
     * The drama's id; with dramaNum it names one episode, as requestDramaPlay takes the pair.
     */
    private int vid;
    private int dramaNum;
    private String language;
    private String fileId;
    private long expireTime;
    /**
     * Boxed, unlike expireTime, so it can stay null when never set.
     */
    private Long saveTime;
    private String playerSign;
    /**
     * Episodes in the whole drama, as opposed to dramaNum, this episode's number.
     */
    private int dramaCount;
    private String description;
    private String name;
    private String cover;
    private String coverHor;
    private int isDubbing;

    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public int getDramaNum() { return dramaNum; }
    public void setDramaNum(int dramaNum) { this.dramaNum = dramaNum; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
    /**
     * May return null; unboxing the result into a long then throws.
     */
    public Long getSaveTime() { return saveTime; }
    public void setSaveTime(Long saveTime) { this.saveTime = saveTime; }
    public String getPlayerSign() { return playerSign; }
    public void setPlayerSign(String playerSign) { this.playerSign = playerSign; }
    public int getDramaCount() { return dramaCount; }
    public void setDramaCount(int dramaCount) { this.dramaCount = dramaCount; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getCoverHor() { return coverHor; }
    public void setCoverHor(String coverHor) { this.coverHor = coverHor; }
    public int getIsDubbing() { return isDubbing; }
    public void setIsDubbing(int isDubbing) { this.isDubbing = isDubbing; }
}
