/*
 * Mutable bean with one getter and setter per field, used for a ranking book. The same shape also
 * carries a book list, where desc, bookCount and collectorCount are the meaningful fields. The
 * search package's Item and Item_list extend it without adding members.
 */
package com.briritra.bookmarket.RankingUtils;

/**
 * 一本书（或一个书单：desc、bookCount、collectorCount）
 */
public class Item {

    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    /**
     * retentionRatio and latelyFollower are strings, not numbers, so sorting or comparing them
     * numerically needs parsing first.
     */
    private String retentionRatio;
    private String latelyFollower;
    private boolean serial;
    private String majorCate;
    private String cover;
    private String desc;
    /**
     * Both counts stay 0 unless a setter is called, so a zero cannot tell an empty list from an
     * unset value.
     */
    private int bookCount;
    private int collectorCount;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(String retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public String getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(String latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public boolean getSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public String getMajorCate() {
        return majorCate;
    }

    public void setMajorCate(String majorCate) {
        this.majorCate = majorCate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getCollectorCount() {
        return collectorCount;
    }

    public void setCollectorCount(int collectorCount) {
        this.collectorCount = collectorCount;
    }
}
