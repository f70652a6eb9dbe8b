package com.briritra.bookmarket.ChapterUtils;

import android.content.Context;

import java.util.List;

/**
 * "All comments" rows: the same comment rows as the hot comments; a row's position is its index
 * in the list, which the reply dialog uses.
 */
public class BbsAllshowListAdapter extends BbsshowListAdapter {
    public BbsAllshowListAdapter(Context context, List<bbs_Item> list) {
        super(context, list);
    }
}
