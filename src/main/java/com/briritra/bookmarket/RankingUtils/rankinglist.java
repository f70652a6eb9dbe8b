/*
 * Shows one ranking as three tabs, each a Fragment_show built from the "type" extra and one of the
 * "wurl", "murl" and "turl" extras. The "title" extra names the screen; the search icon opens
 * SeachActivity and the back icon closes the activity. MyAdapter serves the fragments from flist1
 * by position, and the TabLayout takes its labels from titles through getPageTitle.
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
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.briritra.bookmarket.SeachUtils.SeachActivity;

import java.util.ArrayList;
import java.util.List;

public class rankinglist extends AppCompatActivity {
    private TextView Class_title1;
    private ImageView Listshowretrun1;
    private MyAdapter adapter;
    private List<Fragment> flist1;
    private String murl;
    private ImageView seachimages;
    private TabLayout tabLayout;
    private String title;
    private String turl;
    private String type;
    private ViewPager viewpager;
    private String wurl;
    /**
     * Labels by position: the three tabs match the order in which the fragments for wurl, murl and
     * turl are added to flist1.
     */
    private String[] titles = {"周榜", "月榜", "总榜"};

    //继承FragmentPagerAdapter，用于存放适配器。
    class MyAdapter extends FragmentPagerAdapter {

        //构造方法
        public MyAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Returns the prebuilt fragment; FragmentPagerAdapter asks for it only when that position
         * has no attached fragment.
         */
        @Override
        public Fragment getItem(int i) {
            //通过集合返回对应位置的Fragment
            return flist1.get(i);
        }

        @Override
        public int getCount() {
            return flist1.size();
        }

        //添加页卡标题
        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes titles, so flist1 must not hold more fragments than titles has
            // entries.
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankinglist);
        //获取传递过来的榜单类型、周榜/月榜/总榜地址和标题
        Intent intent = getIntent();
        // The same type goes to all three fragments; only the URL differs between tabs.
        type = intent.getStringExtra("type");
        wurl = intent.getStringExtra("wurl");
        murl = intent.getStringExtra("murl");
        turl = intent.getStringExtra("turl");
        title = intent.getStringExtra("title");
        Class_title1 = (TextView) findViewById(R.id.Class_title1);
        Class_title1.setText(title);
        /** 获得控件 */
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        seachimages = (ImageView) findViewById(R.id.Seachimages3);
        seachimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(rankinglist.this, SeachActivity.class);
                startActivity(intent);
            }
        });
        Listshowretrun1 = (ImageView) findViewById(R.id.Listshowretrun1);
        Listshowretrun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankinglist.this.finish();
            }
        });

        flist1 = new ArrayList<Fragment>();
        //每个页卡对应一个榜单地址
        flist1.add(Fragment_show.newInstance(type, wurl));
        flist1.add(Fragment_show.newInstance(type, murl));
        flist1.add(Fragment_show.newInstance(type, turl));

        //实例化适配器MyAdapter，继承FragmentPagerAdapter
        adapter = new MyAdapter(getSupportFragmentManager());
        //将viewpager页面和适配器关联
        viewpager.setAdapter(adapter);
        // The adapter must already be set here, because the tabs are made from its count and page
        // titles.
        tabLayout.setupWithViewPager(viewpager);
    }

}
