/*
 * Shows two tabbed pages, Fragment1 and Fragment2, in a ViewPager whose tab labels come from
 * titles. A search icon opens SeachActivity and a back icon closes the activity. MyAdapter serves
 * the fragments from flist1 by position, and setupWithViewPager builds the tabs from its count and
 * page titles.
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

public class rankingActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewpager1;
    private List<Fragment> flist1;
    /**
     * Indexed by tab position, so it needs one title per fragment in flist1, in the same order.
     */
    private String[] titles = {"男生", "女生"};
    private ImageView Listshowretrun1;
    private ImageView seachimages;
    private MyAdapter adapter;

    //继承FragmentPagerAdapter，用于存放适配器。
    class MyAdapter extends FragmentPagerAdapter {

        //构造方法
        public MyAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment is attached for the position yet;
         * it returns the prebuilt fragment from flist1.
         */
        @Override
        public Fragment getItem(int i) {
            //通过集合返回对应位置的Fragment
            return flist1.get(i);
        }

        @Override
        public int getCount() {
            //获取总个数，动态，改变fragment的个数
            return flist1.size();
        }

        //添加页卡标题
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        seachimages = (ImageView) findViewById(R.id.Seachimages3);
        viewpager1 = (ViewPager) findViewById(R.id.viewpager);
        seachimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(rankingActivity.this, SeachActivity.class);
                startActivity(intent);
            }
        });
        Listshowretrun1 = (ImageView) findViewById(R.id.Listshowretrun1);
        Listshowretrun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankingActivity.this.finish();
            }
        });
        /** 获得控件 */
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);


        // The list is filled before the adapter is set, because the pager reads getCount as soon
        // as setAdapter runs.
        flist1 = new ArrayList<Fragment>();
        //往集合里面添加内容
        flist1.add(new Fragment1());
        flist1.add(new Fragment2());

        //实例化适配器MyAdapter，继承FragmentPagerAdapter
        adapter = new MyAdapter(getSupportFragmentManager());
        //将viewpager页面和适配器关联
        viewpager1.setAdapter(adapter);

        // The adapter must already be set here, because the tabs are created from its count and
        // page titles.
        tabLayout.setupWithViewPager(viewpager1);


    }


}
