package com.briritra.bookmarket.ChapterUtils;

/**
 * One chapter of a table of contents. The id is the chapter's index as text; unreadble marks a
 * paid chapter.
 */
public class Contents_Item {
    private String id, title, link;
    private Boolean unreadble;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public Boolean getUnreadble() { return unreadble; }
    public void setUnreadble(Boolean unreadble) { this.unreadble = unreadble; }
}
