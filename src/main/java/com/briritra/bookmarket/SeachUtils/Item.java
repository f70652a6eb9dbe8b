package com.briritra.bookmarket.SeachUtils;

/**
 * 搜索联想词里的一本书
 */
public class Item {

    private String _id;
    private String title;
    private String author;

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
}
