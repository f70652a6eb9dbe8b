/*
 * Plain bean for one record with title, time and money, all held as strings, with a getter and
 * setter per field and no parsing or checks.
 */
package com.briritra.bookmarket.LoginUtils;

/**
 * 一条消费/充值记录
 */
public class Item_jilu {

    private String title;
    private String time;
    private String money;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
