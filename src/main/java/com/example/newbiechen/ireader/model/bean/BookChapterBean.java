/*
 * Holds one table-of-contents entry. When loaded through BookRepository.getBookChapters, id is the
 * chapter's 0-based position as text and unreadble comes from a stored 1 or 0. It is Serializable,
 * as is the CollBookBean that holds a list of these.
 */
package com.example.newbiechen.ireader.model.bean;

import java.io.Serializable;

/**
 * 书籍章节：目录里的一项（mixToc.chapters[i]），id 为章节序号，unreadble 为 true 的是付费章节
 */
public class BookChapterBean implements Serializable {
    private String id;
    private String title;
    private String link;
    private boolean unreadble;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isUnreadble() {
        return unreadble;
    }

    public void setUnreadble(boolean unreadble) {
        this.unreadble = unreadble;
    }
}
