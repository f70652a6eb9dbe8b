/*
 * Public string fields for one red-envelope row with no behavior of its own; every value,
 * including the money amounts, is kept as text.
 */
package com.briritra.wealth.entity;

/**
 * 红包列表/详情的一行数据
 */
public class RedJson {
    public String time;
    public String info;
    public String title;
    public String id;
    public String icon;
    public String red;
    public String fastName;
    public String fastMoney;
    public String bestName;
    public String bestMoney;
    public String luckyName;
    public String luckyMoney;
}
