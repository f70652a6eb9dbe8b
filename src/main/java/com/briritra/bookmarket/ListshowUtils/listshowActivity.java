/*
 * Shows the books of one category as four swipeable tabs. onCreate reads the category name and
 * class_itme extras, shows the name as the title, and creates one Fragment_show per sort key, in
 * the same order as the titles array. The inner MyAdapter serves those fragments and titles to the
 * ViewPager, and setupWithViewPager mirrors the pages into the TabLayout. The search icon opens
 * SeachActivity and the return icon finishes the activity.
 */
package com.briritra.bookmarket.ListshowUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.SeachUtils.SeachActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class listshowActivity extends AppCompatActivity{
    private ImageView Listshowretrun1;
    private MyAdapter adapter;
    private List<Item> list=new ArrayList<>();
    private String name,Json_Url,class_itme;
    private TextView Class_title,textView12;
    private Handler handler1;
    private ListView listView1;
    private ViewPager viewpager;
    private TabLayout tabLayout;
    private ImageView seachimages;
    private List<Fragment> flist1;
    private String body;
    /**
     * Tab labels; index i labels the fragment at index i of flist1, so both must keep the same
     * order and length.
     */
    private String[] titles = new String[]{"热门","新书","好评","完结"};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listshow);
        Class_title=(TextView)findViewById(R.id.Class_title1);
        Listshowretrun1=(ImageView)findViewById(R.id.Listshowretrun1);

        Intent intent = getIntent();
        // Both extras are passed unchanged to every fragment; a missing extra arrives as null.
        name=intent.getStringExtra("name");
        class_itme=intent.getStringExtra("class_itme");
        Class_title.setText(name);

        viewpager= (ViewPager)findViewById(R.id.viewpager);
        seachimages = (ImageView)findViewById(R.id.Seachimages3);

        seachimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(listshowActivity.this, SeachActivity.class);
                startActivity(intent);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The four sort keys hot, new, reputation and over line up with the tab labels hot, new,
        // well rated and completed.
        flist1 = new ArrayList<>();
        flist1.add(Fragment_show.newInstance(name,class_itme,"hot"));
        flist1.add(Fragment_show.newInstance(name,class_itme,"new"));
        flist1.add(Fragment_show.newInstance(name,class_itme,"reputation"));
        flist1.add(Fragment_show.newInstance(name,class_itme,"over"));

        // flist1 must be filled before the adapter is set, because the pager asks MyAdapter for
        // the count and pages right away.
        adapter= new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // Creates one tab per adapter page, taking each label from getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
        Listshowretrun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Runs after the fragments were built, so they received the raw name; only the name
            // field holds the UTF-8 URL-encoded form.
            name=URLEncoder.encode(name,"utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * The FragmentPagerAdapter base keeps created fragments in the FragmentManager and calls
     * getItem only for pages it does not already hold.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return flist1.get(position);
        }
        @Override
        public int getCount() {
            return flist1.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Assumes titles has at least as many entries as flist1; both hold four.
            return titles[position];
        }
    }

}
