/*
 * Bean for one book inside a book list, with a getter and setter per field and no logic. Unlike
 * the ranking Item, it has cat instead of majorCate, adds a comment field, and has no counts or
 * serial flag.
 */
package com.briritra.bookmarket.RankingUtils;

/**
 * 书单里的一本书，comment 为书单作者的推荐语
 */
public class sdItem {

    private String _id;
    private String title;
    private String author;
    private String cat;
    private String comment;
    /**
     * Kept as a string like the ranking Item's latelyFollower, so numeric use needs parsing.
     */
    private String latelyFollower;
    private String cover;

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

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(String latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
