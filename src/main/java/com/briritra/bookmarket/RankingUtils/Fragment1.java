/*
 * Shows a screen of fifteen ranking rows and, when one is tapped, opens the rankinglist activity
 * with the extras that row needs. onCreateView inflates ranking_fragment1, looks up rClass1
 * through rClass15 by id, and gives each row its own click listener; the constructor and
 * onActivityCreated do no work of their own. Every listener builds an Intent with the same five
 * keys, wurl, murl, turl, type and title, so the activity receives one uniform set of extras
 * whichever row was tapped. The only shared state is the two final strings and the rClass1 field,
 * which the listeners read but never change.
 */
package com.briritra.bookmarket.RankingUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briritra.bookmarket.R;

/**
 * A support-library Fragment whose behavior lives entirely in the listeners set up in
 * onCreateView.
 */
public class Fragment1 extends Fragment {
    /**
     * Holds the first row, while the other rows live in locals inside onCreateView; the field is
     * reassigned each time onCreateView runs, so after the view is rebuilt it points at the newest
     * row.
     */
    private LinearLayout rClass1;
    /**
     * Sent as the type extra by every one of the fifteen rows, so changing it changes what all
     * rows send.
     */
    private final String type = "male";
    /**
     * Read only by the first row's listener; the other fourteen rows pass their own literal titles
     * instead.
     */
    private final String title = "追书最热榜 TOP100";

    /**
     * Kept public and without arguments because the Android framework re-creates fragments through
     * this constructor, for example after a configuration change.
     */
    public Fragment1() {
    }

    /**
     * Only forwards to the superclass; the fragment needs no extra setup once its activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The layout must contain all ids rClass1 to rClass15 as LinearLayouts: a missing id makes
     * findViewById return null and the following setOnClickListener throw, and a different view
     * type fails the cast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself;
        // attaching here too would add it twice.
        View view = inflater.inflate(R.layout.ranking_fragment1, container, false);
        rClass1 = (LinearLayout) view.findViewById(R.id.rClass1);
        // Each row gets a separate anonymous listener, so the values a row sends are fixed in that
        // listener's literals when the view is built.
        rClass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the same fixed message for every row, so the log shows that a tap happened
                // but not which row it was.
                Log.d(getClass().getSimpleName(), "ok");
                // Explicit Intent aimed at the rankinglist class; getActivity supplies the
                // Context, which is present while the fragment is attached and its rows are on
                // screen.
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Row 1 is one of four rows, with rows 4, 5 and 6, that send three different
                // addresses under wurl, murl and turl; the other eleven repeat one address for all
                // three keys.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d42d92321052167dfb75e3");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564d820bc319238a644fb408");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564d8494fe996c25652644d2");
                // Row 1 is the only row that takes both type and title from the fields above.
                i.putExtra("type", type);
                i.putExtra("title", title);
                // startActivity places rankinglist on top of the hosting activity, leaving this
                // fragment underneath, so the back button returns to the rows.
                startActivity(i);
            }
        });
        // From here on each row is held only in a local; the listener keeps everything it needs,
        // so nothing depends on the local after onCreateView returns.
        LinearLayout rClass2 = (LinearLayout) view.findViewById(R.id.rClass2);
        rClass2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Rows 2 and 3 and rows 7 to 15 put the same address under wurl, murl and turl, so
                // the receiver gets one ranking whichever key it reads.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/5a6844aafc84c2b8efaa6b6e");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/5a6844aafc84c2b8efaa6b6e");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/5a6844aafc84c2b8efaa6b6e");
                i.putExtra("type", type);
                // Titles for rows 2 onward are inline literals, so renaming a row means editing
                // its own listener, not a field.
                i.putExtra("title", "好评榜");
                startActivity(i);
            }
        });
        // Row 3 follows the row 2 pattern: one address repeated for all three keys plus its own
        // inline title.
        LinearLayout rClass3 = (LinearLayout) view.findViewById(R.id.rClass3);
        rClass3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                i.putExtra("type", type);
                i.putExtra("title", "热搜榜");
                startActivity(i);
            }
        });
        LinearLayout rClass4 = (LinearLayout) view.findViewById(R.id.rClass4);
        rClass4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Row 4 returns to the three-address form used by row 1, with a distinct address
                // under each key.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d42e72d9de23382e6877fb");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564eee3ea82e3ada6f14b195");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564eeeabed24953671f2a577");
                i.putExtra("type", type);
                i.putExtra("title", "本周潜力榜");
                startActivity(i);
            }
        });
        LinearLayout rClass5 = (LinearLayout) view.findViewById(R.id.rClass5);
        rClass5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Row 5, like row 4, sends three distinct addresses.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/564547c694f1c6a144ec979b");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564d898f59fd983667a5e3fa");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564d8a004a15bb8369d9e28d");
                i.putExtra("type", type);
                i.putExtra("title", "读者留存率 TOP100");
                startActivity(i);
            }
        });
        LinearLayout rClass6 = (LinearLayout) view.findViewById(R.id.rClass6);
        rClass6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Row 6 is the last row with three distinct addresses; every row after it repeats
                // a single address.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/564eb878efe5b8e745508fde");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564eb12c3edb8b45511139ff");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564eea0b731ade4d6c509493");
                i.putExtra("type", type);
                i.putExtra("title", "追书完结榜 TOP100");
                startActivity(i);
            }
        });
        LinearLayout rClass7 = (LinearLayout) view.findViewById(R.id.rClass7);
        rClass7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                // Row 7 begins the run of single-address rows, which differ from one another only
                // in address and title.
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/582ed5fc93b7e855163e707d");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/582ed5fc93b7e855163e707d");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/582ed5fc93b7e855163e707d");
                i.putExtra("type", type);
                i.putExtra("title", "圣诞热搜榜");
                startActivity(i);
            }
        });
        // No table or loop drives the rows, so adding one means adding a matching view id to
        // ranking_fragment1 and a block like this one.
        LinearLayout rClass8 = (LinearLayout) view.findViewById(R.id.rClass8);
        rClass8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/564ef4f985ed965d0280c9c2");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564ef4f985ed965d0280c9c2");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564ef4f985ed965d0280c9c2");
                i.putExtra("type", type);
                i.putExtra("title", "百度热搜榜");
                startActivity(i);
            }
        });
        LinearLayout rClass9 = (LinearLayout) view.findViewById(R.id.rClass9);
        rClass9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/564d8003aca44f4f61850fcd");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564d8003aca44f4f61850fcd");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564d8003aca44f4f61850fcd");
                i.putExtra("type", type);
                i.putExtra("title", "掌阅热销榜");
                startActivity(i);
            }
        });
        LinearLayout rClass10 = (LinearLayout) view.findViewById(R.id.rClass10);
        rClass10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/564d80457408cfcd63ae2dd0");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/564d80457408cfcd63ae2dd0");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/564d80457408cfcd63ae2dd0");
                i.putExtra("type", type);
                i.putExtra("title", "书旗热搜榜");
                startActivity(i);
            }
        });
        LinearLayout rClass11 = (LinearLayout) view.findViewById(R.id.rClass11);
        rClass11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d430e9a8cb149d07282496");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/54d430e9a8cb149d07282496");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/54d430e9a8cb149d07282496");
                i.putExtra("type", type);
                i.putExtra("title", "17K 鲜花榜");
                startActivity(i);
            }
        });
        LinearLayout rClass12 = (LinearLayout) view.findViewById(R.id.rClass12);
        rClass12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d4306c321052167dfb75e4");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/54d4306c321052167dfb75e4");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/54d4306c321052167dfb75e4");
                i.putExtra("type", type);
                i.putExtra("title", "起点月票榜");
                startActivity(i);
            }
        });
        LinearLayout rClass13 = (LinearLayout) view.findViewById(R.id.rClass13);
        rClass13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                i.putExtra("type", type);
                i.putExtra("title", "纵横月票榜");
                startActivity(i);
            }
        });
        LinearLayout rClass14 = (LinearLayout) view.findViewById(R.id.rClass14);
        rClass14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                i.putExtra("type", type);
                i.putExtra("title", "和阅读原创榜");
                startActivity(i);
            }
        });
        // Row 15 is the last id looked up; rows in the layout beyond it would get no listener and
        // do nothing when tapped.
        LinearLayout rClass15 = (LinearLayout) view.findViewById(R.id.rClass15);
        rClass15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(), "ok");
                Intent i = new Intent(getActivity(), rankinglist.class);
                i.putExtra("wurl", "http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                i.putExtra("murl", "http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                i.putExtra("turl", "http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                i.putExtra("type", type);
                i.putExtra("title", "逐浪点击榜");
                startActivity(i);
            }
        });
        // Returned with all fifteen listeners already set, so every row responds as soon as the
        // view is shown.
        return view;
    }
}
