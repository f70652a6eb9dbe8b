/*
 * Builds a screen of fifteen tappable ranking rows and turns each tap into a launch of the
 * rankinglist activity. onCreateView inflates one layout, looks up the rows rClass1 through
 * rClass15 and gives each its own click listener; nothing else drives control flow. Every listener
 * packs the same five string extras (wurl, murl, turl, type, title) into a new Intent and starts
 * the activity, so the rows differ only in the URLs and title they pass. Between clicks the
 * fragment holds only the constant type and title fields and a reference to the first row.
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
 * Extends the support-library Fragment, so it must be added through the support FragmentManager of
 * a host that provides one.
 */
public class Fragment2 extends Fragment {
    /**
     * Only the first row is kept in a field; the other fourteen are locals in onCreateView, and
     * nothing in the class reads this field after the listener is set.
     */
    private LinearLayout rClass1;
    /**
     * Sent unchanged as the "type" extra by every one of the fifteen listeners, so changing it
     * here changes what all rows pass at once.
     */
    private final String type="male";
    /**
     * Used only by the rClass1 listener; every other row passes its title as an inline literal.
     */
    private final String title="追书最热榜 TOP100";
    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty; any per-instance data would have to travel in arguments
     * instead.
     */
    public Fragment2() {
    }


    /**
     * Only defers to the superclass; none of the setup in onCreateView depends on anything done
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs each time the fragment's view is created, so the fifteen listeners are attached afresh
     * to the new view tree on every call and the old ones go away with the old view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice. The layout must hold LinearLayouts with ids
        // rClass1 to rClass15, otherwise a cast throws or setOnClickListener is called on a null
        // lookup result.
        View v = inflater.inflate(R.layout.ranking_fragment1, container, false);
        // Lookups run against v, the freshly inflated tree, since it is not yet attached to the
        // activity when this runs.
        rClass1 = (LinearLayout) v.findViewById(R.id.rClass1);
        // The anonymous listener reaches back into the enclosing fragment for getActivity(),
        // startActivity() and the type field, so it only works while the fragment is attached.
        rClass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the listener getClass() is the anonymous listener class rather than
                // Fragment2, so the tag comes from that class; the message is the same for every
                // row, so the log does not tell rows apart.
                Log.d(getClass().getSimpleName(),"ok");
                // getActivity() is read at tap time, not when the listener is created; the Intent
                // names rankinglist explicitly, so no intent resolution takes place.
                Intent intent=new Intent(getActivity(), rankinglist.class);
                // rClass1 is one of four rows, with rClass4, rClass5 and rClass6, that pass three
                // different addresses under wurl, murl and turl; the other eleven rows pass a
                // single address three times.
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/54d43437d47d13ff21cad58b");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564d853484665f97662d0810");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564d85b6dd2bd1ec660ea8e2");
                // type and title complete the five extras every row sends; a new Intent is built
                // on each tap, so extras from one row never carry over into another.
                intent.putExtra("type",type);
                intent.putExtra("title",title);
                // Called on the fragment, so the launch goes through its host; no result is
                // requested, and nothing comes back to this fragment.
                startActivity(intent);
            }
        });
        // Each remaining row repeats the rClass1 pattern with its own id and strings; adding a row
        // means a new id in ranking_fragment1 and another block like this one.
        LinearLayout rClass2 = (LinearLayout) v.findViewById(R.id.rClass2);
        rClass2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                // wurl, murl and turl all carry the same address here, so whichever of the three
                // keys rankinglist reads, it gets the same ranking.
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/5a684551fc84c2b8efaab179");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/5a684551fc84c2b8efaab179");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/5a684551fc84c2b8efaab179");
                intent.putExtra("type",type);
                // Titles from here on are literals passed directly; the title field belongs to
                // rClass1 alone.
                intent.putExtra("title","好评榜");
                startActivity(intent);
            }
        });
        // Same single-address pattern as rClass2, with its own address and title.
        LinearLayout rClass3 = (LinearLayout) v.findViewById(R.id.rClass3);
        rClass3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/5a684515fc84c2b8efaa9875");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/5a684515fc84c2b8efaa9875");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/5a684515fc84c2b8efaa9875");
                intent.putExtra("type",type);
                intent.putExtra("title","热搜榜");
                startActivity(intent);
            }
        });
        // Like rClass1, this row passes three distinct addresses.
        LinearLayout rClass4 = (LinearLayout) v.findViewById(R.id.rClass4);
        rClass4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                // The three keys hold different ranking ids, so each of wurl, murl and turl leads
                // to a separate list.
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/57eb959df60eb7e21fb3a8b7");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/57eb98afcf7ddb81588947b4");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/57eb98fe1ae40b985292051e");
                intent.putExtra("type",type);
                intent.putExtra("title","本周潜力榜");
                startActivity(intent);
            }
        });
        // Another row with three distinct addresses.
        LinearLayout rClass5 = (LinearLayout) v.findViewById(R.id.rClass5);
        rClass5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/54d43709fd6ec9ae04184aa5");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564eee77e3a44c9f0e5fd7ae");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564eeeca5e6ba6ae074f10ec");
                intent.putExtra("type",type);
                intent.putExtra("title","读者留存率 TOP100");
                startActivity(intent);
            }
        });
        // Last row with three distinct addresses; rClass7 through rClass15 each repeat one address
        // under all three keys.
        LinearLayout rClass6 = (LinearLayout) v.findViewById(R.id.rClass6);
        rClass6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/5645482405b052fe70aeb1b5");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564d8b6b36d10ccd6951195d");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564d8c37752bcca16a976168");
                intent.putExtra("type",type);
                intent.putExtra("title","追书完结榜 TOP100");
                startActivity(intent);
            }
        });
        // Single-address row: wurl, murl and turl are identical.
        LinearLayout rClass7 = (LinearLayout) v.findViewById(R.id.rClass7);
        rClass7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/582fb5c412a401a20ea50275");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/582fb5c412a401a20ea50275");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/582fb5c412a401a20ea50275");
                intent.putExtra("type",type);
                intent.putExtra("title","圣诞热搜榜");
                startActivity(intent);
            }
        });
        // Single-address row with its own title literal.
        LinearLayout rClass8 = (LinearLayout) v.findViewById(R.id.rClass8);
        rClass8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/564d80d0e8c613016446c5aa");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564d80d0e8c613016446c5aa");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564d80d0e8c613016446c5aa");
                intent.putExtra("type",type);
                intent.putExtra("title","百度热搜榜");
                startActivity(intent);
            }
        });
        LinearLayout rClass9 = (LinearLayout) v.findViewById(R.id.rClass9);
        rClass9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/564d81151109835664770ad7");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564d81151109835664770ad7");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564d81151109835664770ad7");
                intent.putExtra("type",type);
                intent.putExtra("title","掌阅热销榜");
                startActivity(intent);
            }
        });
        LinearLayout rClass10 = (LinearLayout) v.findViewById(R.id.rClass10);
        rClass10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/550b841715db45cd4b022107");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/550b841715db45cd4b022107");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/550b841715db45cd4b022107");
                intent.putExtra("type",type);
                intent.putExtra("title","书旗热搜榜");
                startActivity(intent);
            }
        });
        // Single-address row; only the address and title differ from its neighbours.
        LinearLayout rClass11 = (LinearLayout) v.findViewById(R.id.rClass11);
        rClass11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/550b836229cd462830ff4d1d");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/550b836229cd462830ff4d1d");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/550b836229cd462830ff4d1d");
                intent.putExtra("type",type);
                intent.putExtra("title","17K 鲜花榜");
                startActivity(intent);
            }
        });
        LinearLayout rClass12 = (LinearLayout) v.findViewById(R.id.rClass12);
        rClass12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/550b8397de12381038ad8c0b");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/550b8397de12381038ad8c0b");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/550b8397de12381038ad8c0b");
                intent.putExtra("type",type);
                intent.putExtra("title","起点月票榜");
                startActivity(intent);
            }
        });
        LinearLayout rClass13 = (LinearLayout) v.findViewById(R.id.rClass13);
        rClass13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/54d430962c12d3740e4a3ed2");
                intent.putExtra("type",type);
                intent.putExtra("title","纵横月票榜");
                startActivity(intent);
            }
        });
        LinearLayout rClass14 = (LinearLayout) v.findViewById(R.id.rClass14);
        rClass14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/54d4312d5f3c22ae137255a1");
                intent.putExtra("type",type);
                intent.putExtra("title","和阅读原创榜");
                startActivity(intent);
            }
        });
        // Last row; its id must exist in the layout like all the others, since every lookup result
        // is used without a null check.
        LinearLayout rClass15 = (LinearLayout) v.findViewById(R.id.rClass15);
        rClass15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(getClass().getSimpleName(),"ok");
                Intent intent=new Intent(getActivity(), rankinglist.class);
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/5732aac02dbb268b5f037fc4");
                intent.putExtra("type",type);
                intent.putExtra("title","逐浪点击榜");
                startActivity(intent);
            }
        });

        // Returning the inflated view hands it to the fragment manager, which attaches it to
        // container; the listeners set above live on this view and are dropped with it when the
        // view is destroyed.
        return v;
    }

}
