/*
 * Immutable snapshot of reading progress for one book, built by BookRepository from a book_record
 * row or by a caller before saveBookRecord. Having no setters, progress changes by creating a new
 * record and saving it, which replaces the row with the same bookId.
 */
package com.example.newbiechen.ireader.model.bean;

/**
 * 阅读记录：书籍读到的章节(从0开始)和页码，lastRead 为 "yyyy-MM-dd'T'HH:mm:ss"
 */
public class BookRecordBean {
    private String bookId;
    private int chapter;
    private int pagePos;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    /**
     * Because its fixed-width fields run from year down to second, BookRepository can sort records
     * by comparing these strings as text.
     */
    private String lastRead;

    /**
     * Arguments follow the book_record column order, the same order readRecord reads them in.
     */
    public BookRecordBean(String bookId, int chapter, int pagePos, String title, String author,
                          String shortIntro, String cover, String lastRead) {
        this.bookId = bookId;
        this.chapter = chapter;
        this.pagePos = pagePos;
        this.title = title;
        this.author = author;
        this.shortIntro = shortIntro;
        this.cover = cover;
        this.lastRead = lastRead;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public String getLastRead() {
        return lastRead;
    }
}
