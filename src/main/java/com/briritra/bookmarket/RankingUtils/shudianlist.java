/*
 * Shows a ranking screen of three Fragment_sdshow pages in a ViewPager, with a TabLayout mirroring
 * the pager. The fragments are built once in onCreate and handed to a FragmentPagerAdapter, which
 * reads them by position and labels each page from titles. A back image finishes the activity, and
 * a search image starts SeachActivity.
 */
package com.briritra.bookmarket.RankingUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.briritra.bookmarket.R;
import com.briritra.bookmarket.SeachUtils.SeachActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的界面
 */
public class shudianlist extends AppCompatActivity {
    private ImageView Listshowretrun1;
    private List<Fragment> flist1;

    private ViewPager viewpager;
    private TabLayout tabLayout;
    private MyAdapter adapter;
    /**
     * titles is indexed by the same position as flist1, so it needs at least as many entries, in
     * the same order.
     */
    private String[] titles = { "本周最热","最新发布", "最多收藏"};
    private ImageView seachimages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shudianlist);
        //返回
        Listshowretrun1 = (ImageView)findViewById(R.id.Listshowretrun1);
        Listshowretrun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seachimages = (ImageView)findViewById(R.id.Seachimages3);
        seachimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent seacha = new Intent(shudianlist.this, SeachActivity.class);
                startActivity(seacha);
            }
        });
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);

        flist1=new ArrayList<>();
        // List order fixes tab order. Each argument pair is passed unchanged to
        // Fragment_sdshow.newInstance.
        flist1.add(Fragment_sdshow.newInstance("collectorCount","last-seven-days"));
        flist1.add(Fragment_sdshow.newInstance("created","all"));
        flist1.add(Fragment_sdshow.newInstance("collectorCount","all"));

        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position. After the activity is recreated, restored fragments are reused and the
        // new flist1 entries may never be shown.
        adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        //实现滑动界面
        tabLayout.setupWithViewPager(viewpager);

    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating a new one, so each position
            // always maps to the same fragment object within this activity.
            return flist1.get(position);
        }
        @Override
        public int getCount() {
            return flist1.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
