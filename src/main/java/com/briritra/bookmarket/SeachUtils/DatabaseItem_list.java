/*
 * Holds only the title of a search-history row; DatabaseManager.select fills nothing else.
 */
package com.briritra.bookmarket.SeachUtils;

/**
 * 搜索历史表 book 的一条记录
 */
public class DatabaseItem_list {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
