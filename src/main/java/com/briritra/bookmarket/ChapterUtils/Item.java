/*
 * Holds one book's details for the detail page as plain getters and setters, almost all strings,
 * so values go from the parsed response to text views without number conversion. Only serial is a
 * Boolean.
 */
package com.briritra.bookmarket.ChapterUtils;

/**
 * One book's details as shown on the detail page.
 */
public class Item {
    /**
     * Counts and ratios such as wordCount, latelyFollower, retentionRatio, rcount and score are
     * kept as text, so any arithmetic on them needs parsing first; each field is null until its
     * setter runs.
     */
    private String _id, author, title, cover, majorCate, wordCount, updated, longIntro, lastChapter,
            latelyFollower, retentionRatio, serializeWordCount, rcount, score;
    /**
     * Boxed, so it reads null until setSerial is called, and unboxing it in a condition before
     * then throws a NullPointerException.
     */
    private Boolean serial;

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getMajorCate() { return majorCate; }
    public void setMajorCate(String majorCate) { this.majorCate = majorCate; }
    public String getWordCount() { return wordCount; }
    public void setWordCount(String wordCount) { this.wordCount = wordCount; }
    public String getUpdated() { return updated; }
    public void setUpdated(String updated) { this.updated = updated; }
    public Boolean getSerial() { return serial; }
    /**
     * Takes a primitive boolean, so once set the field can't be put back to null through this
     * setter.
     */
    public void setSerial(boolean serial) { this.serial = serial; }
    public String getLongIntro() { return longIntro; }
    public void setLongIntro(String longIntro) { this.longIntro = longIntro; }
    public String getLastChapter() { return lastChapter; }
    public void setLastChapter(String lastChapter) { this.lastChapter = lastChapter; }
    public String getLatelyFollower() { return latelyFollower; }
    public void setLatelyFollower(String latelyFollower) { this.latelyFollower = latelyFollower; }
    public String getRetentionRatio() { return retentionRatio; }
    public void setRetentionRatio(String retentionRatio) { this.retentionRatio = retentionRatio; }
    public String getSerializeWordCount() { return serializeWordCount; }
    public void setSerializeWordCount(String serializeWordCount) { this.serializeWordCount = serializeWordCount; }
    public String getRcount() { return rcount; }
    public void setRcount(String rcount) { this.rcount = rcount; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
}
