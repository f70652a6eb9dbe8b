/*
 * Describes one book on the shelf; BookRepository stores each scalar field as a coll_book column
 * and rebuilds the bean through the 14-argument constructor. The chapter list is not part of that
 * row, so beans from getCollBook and getCollBooks come back with it empty. Chapters are stored and
 * loaded separately through saveBookChapters and getBookChapters.
 */
package com.example.newbiechen.ireader.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架上的书籍。字段名即书架同步 JSON 的键名(_id, title, author, shortIntro, cover, ...)
 */
public class CollBookBean implements Serializable {
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private boolean hasCp;
    private int latelyFollower;
    private double retentionRatio;
    private String updated;
    private String lastRead;
    private int chaptersCount;
    private String lastChapter;
    /**
     * isUpdate and isLocal are stored as 1 or 0 in the database and read back as true only for 1.
     */
    private boolean isUpdate;
    private boolean isLocal;
    /**
     * Starts empty, but setBookChapters stores the given list itself, which may be null.
     */
    private List<BookChapterBean> bookChapterList = new ArrayList<>();

    /**
     * Leaves every field at its default and the chapter list empty.
     */
    public CollBookBean() {
    }

    /**
     * Parameter order matches the coll_book column order, because readCollBook passes cursor
     * columns 0 to 13 into it by position.
     */
    public CollBookBean(String _id, String title, String author, String shortIntro, String cover,
                        boolean hasCp, int latelyFollower, double retentionRatio, String updated,
                        String lastRead, int chaptersCount, String lastChapter, boolean isUpdate,
                        boolean isLocal) {
        this._id = _id;
        this.title = title;
        this.author = author;
        this.shortIntro = shortIntro;
        this.cover = cover;
        this.hasCp = hasCp;
        this.latelyFollower = latelyFollower;
        this.retentionRatio = retentionRatio;
        this.updated = updated;
        this.lastRead = lastRead;
        this.chaptersCount = chaptersCount;
        this.lastChapter = lastChapter;
        this.isUpdate = isUpdate;
        this.isLocal = isLocal;
    }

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isHasCp() {
        return hasCp;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public double getRetentionRatio() {
        return retentionRatio;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Returns the live list, so changes made through it change this bean.
     */
    public List<BookChapterBean> getBookChapterList() {
        return bookChapterList;
    }

    /**
     * Replaces the same field that getBookChapterList returns.
     */
    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapterList = bookChapters;
    }
}
