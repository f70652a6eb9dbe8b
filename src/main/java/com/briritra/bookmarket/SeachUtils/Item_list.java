package com.briritra.bookmarket.SeachUtils;

/**
 * 搜索结果里的一本书
 */
public class Item_list extends com.briritra.bookmarket.RankingUtils.Item {
}
