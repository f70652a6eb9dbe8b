/*
 * Keeps the shelf, reading records and downloaded chapters in one SQLite database through a single
 * shared helper. Each table mirrors a bean: rows are written with ContentValues and read back with
 * SELECT * by column index, so the CREATE TABLE column order and the readCollBook/readRecord
 * argument order must stay in step. Saves use replace on the primary key, so saving the same book,
 * record or chapter text again overwrites the row. Chapter lists are rewritten whole inside a
 * transaction.
 */
package com.example.newbiechen.ireader.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briritra.wealth.MyApplication;
import com.example.newbiechen.ireader.model.bean.BookChapterBean;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据：书架(coll_book)、阅读记录(book_record)，以及下载的目录(book_chapter)和章节正文(chapter_text)
 */
public class BookRepository extends SQLiteOpenHelper {
    private static final String DB_NAME = "ireader_book.db";
    /**
     * volatile so that a thread reading a non-null value under double-checked locking also sees a
     * fully constructed helper.
     */
    private static volatile BookRepository sInstance;

    private BookRepository() {
        // Uses the application instance as context so the singleton holds no Activity; with
        // version 1, onCreate runs only when the database file does not exist yet.
        super(MyApplication.getInstance(), DB_NAME, null, 1);
    }

    /**
     * The outer check skips locking once the helper exists; the inner check stops two threads that
     * both saw null from creating two helpers.
     */
    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are INTEGER columns holding 1 or 0, and readCollBook reads these columns by
        // index in exactly this order.
        db.execSQL("CREATE TABLE coll_book (_id TEXT PRIMARY KEY, title TEXT, author TEXT, short_intro TEXT,"
                + " cover TEXT, has_cp INTEGER, lately_follower INTEGER, retention_ratio REAL, updated TEXT,"
                + " last_read TEXT, chapters_count INTEGER, last_chapter TEXT, is_update INTEGER, is_local INTEGER)");
        db.execSQL("CREATE TABLE book_record (book_id TEXT PRIMARY KEY, chapter INTEGER, page_pos INTEGER,"
                + " title TEXT, author TEXT, short_intro TEXT, cover TEXT, last_read TEXT)");
        // The composite key allows one row per position per book, and pos is the list index given
        // at save time.
        db.execSQL("CREATE TABLE book_chapter (book_id TEXT, pos INTEGER, title TEXT, link TEXT, unreadble INTEGER,"
                + " PRIMARY KEY (book_id, pos))");
        // Text is keyed by the chapter's link within a book, not by position, so it stays valid if
        // the table of contents is reordered.
        db.execSQL("CREATE TABLE chapter_text (book_id TEXT, link TEXT, body TEXT, PRIMARY KEY (book_id, link))");
    }

    /**
     * With the version fixed at 1, this is never called and the schema never changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*************************书架*************************/

    /** 按加入顺序返回书架上的书，返回的 List 可由调用者排序 */
    public List<CollBookBean> getCollBooks() {
        List<CollBookBean> list = new ArrayList<>();
        // rowid follows insertion order; replace deletes the old row and inserts a new one, so
        // re-saving a book can move it to the end.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM coll_book ORDER BY rowid", null);
        while (c.moveToNext()) {
            list.add(readCollBook(c));
        }
        c.close();
        return list;
    }

    public CollBookBean getCollBook(String id) {
        CollBookBean book = null;
        // Stays null when no row has that id.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM coll_book WHERE _id = ?", new String[]{id});
        if (c.moveToFirst()) {
            book = readCollBook(c);
        }
        c.close();
        return book;
    }

    private CollBookBean readCollBook(Cursor c) {
        // Columns are read by index 0 to 13 in CREATE TABLE order; an integer equal to 1 becomes
        // true, anything else false.
        return new CollBookBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getInt(5) == 1, c.getInt(6), c.getDouble(7), c.getString(8), c.getString(9), c.getInt(10),
                c.getString(11), c.getInt(12) == 1, c.getInt(13) == 1);
    }

    public void saveCollBook(CollBookBean book) {
        ContentValues v = new ContentValues();
        v.put("_id", book.get_id());
        v.put("title", book.getTitle());
        v.put("author", book.getAuthor());
        v.put("short_intro", book.getShortIntro());
        v.put("cover", book.getCover());
        // ContentValues stores a Boolean as 1 or 0 in SQLite, which matches the == 1 checks when
        // reading.
        v.put("has_cp", book.isHasCp());
        v.put("lately_follower", book.getLatelyFollower());
        v.put("retention_ratio", book.getRetentionRatio());
        v.put("updated", book.getUpdated());
        v.put("last_read", book.getLastRead());
        v.put("chapters_count", book.getChaptersCount());
        v.put("last_chapter", book.getLastChapter());
        v.put("is_update", book.isUpdate());
        v.put("is_local", book.isLocal());
        // Inserts a new row or replaces the one with the same _id; only coll_book is written, so
        // the bean's chapter list is not saved here.
        getWritableDatabase().replace("coll_book", null, v);
    }

    public void deleteCollBook(CollBookBean book) {
        // Removes only the shelf row; the book's record, chapters and texts stay in their tables.
        getWritableDatabase().delete("coll_book", "_id = ?", new String[]{book.get_id()});
    }

    /*************************阅读记录*************************/

    /** 最近读过的在前 */
    public List<BookRecordBean> getBookRecords() {
        List<BookRecordBean> list = new ArrayList<>();
        // With fixed-width timestamps, text order equals time order; rows whose last_read is null
        // sort last in DESC.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM book_record ORDER BY last_read DESC", null);
        while (c.moveToNext()) {
            list.add(readRecord(c));
        }
        c.close();
        return list;
    }

    /**
     * Stays null when the book has no record.
     */
    public BookRecordBean getBookRecord(String bookId) {
        BookRecordBean record = null;
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM book_record WHERE book_id = ?", new String[]{bookId});
        if (c.moveToFirst()) {
            record = readRecord(c);
        }
        c.close();
        return record;
    }

    private BookRecordBean readRecord(Cursor c) {
        // Reads by position in book_record column order, like readCollBook.
        return new BookRecordBean(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getString(7));
    }

    public void saveBookRecord(BookRecordBean record) {
        ContentValues v = new ContentValues();
        v.put("book_id", record.getBookId());
        v.put("chapter", record.getChapter());
        v.put("page_pos", record.getPagePos());
        v.put("title", record.getTitle());
        v.put("author", record.getAuthor());
        v.put("short_intro", record.getShortIntro());
        v.put("cover", record.getCover());
        v.put("last_read", record.getLastRead());
        // One record per book: saving again replaces the stored progress.
        getWritableDatabase().replace("book_record", null, v);
    }

    public void deleteBookRecord(String bookId) {
        getWritableDatabase().delete("book_record", "book_id = ?", new String[]{bookId});
    }

    /*************************下载的目录和正文*************************/

    public void saveBookChapters(String bookId, List<BookChapterBean> chapters) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts run in one transaction, so readers never see a half-written
        // list and the inserts commit together.
        db.beginTransaction();
        // Deleting first lets a shorter list drop stale positions: 50 stored chapters replaced by
        // 40 leave positions 40 to 49 removed.
        db.delete("book_chapter", "book_id = ?", new String[]{bookId});
        for (int i = 0; i < chapters.size(); i++) {
            BookChapterBean ch = chapters.get(i);
            ContentValues v = new ContentValues();
            v.put("book_id", bookId);
            // pos is the index in the given list, so the stored order is the list order.
            v.put("pos", i);
            v.put("title", ch.getTitle());
            v.put("link", ch.getLink());
            v.put("unreadble", ch.isUnreadble());
            db.insert("book_chapter", null, v);
        }
        // Without this mark, endTransaction would roll back the delete and every insert.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public List<BookChapterBean> getBookChapters(String bookId) {
        // Returns an empty list when nothing was saved for the book; rows come back ordered by
        // pos.
        List<BookChapterBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT pos, title, link, unreadble FROM book_chapter WHERE book_id = ? ORDER BY pos", new String[]{bookId});
        while (c.moveToNext()) {
            BookChapterBean ch = new BookChapterBean();
            // id is rebuilt from pos, so chapters come back with ids "0", "1", … whatever ids they
            // had when saved.
            ch.setId("" + c.getInt(0));
            ch.setTitle(c.getString(1));
            ch.setLink(c.getString(2));
            ch.setUnreadble(c.getInt(3) == 1);
            list.add(ch);
        }
        c.close();
        return list;
    }

    public void saveChapterText(String bookId, String link, String body) {
        ContentValues v = new ContentValues();
        v.put("book_id", bookId);
        v.put("link", link);
        v.put("body", body);
        // Saving the same link for a book again overwrites its body.
        getWritableDatabase().replace("chapter_text", null, v);
    }

    /** 下载过的章节正文，没有则返回 null */
    public String getChapterText(String bookId, String link) {
        String body = null;
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT body FROM chapter_text WHERE book_id = ? AND link = ?", new String[]{bookId, link});
        if (c.moveToFirst()) {
            body = c.getString(0);
        }
        c.close();
        return body;
    }
}
