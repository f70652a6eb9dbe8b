package com.briritra.bookmarket.SeachUtils;

/**
 * 搜索联想词里的一本书
 */
public class Item extends com.briritra.bookmarket.RankingUtils.Item {
}
