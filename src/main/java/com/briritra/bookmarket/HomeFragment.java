/*
 * Home screen that shows three child fragments in a swipeable ViewPager, with tabs linked to the
 * pager and a search icon that opens SeachActivity. onCreateView builds the page list, attaches
 * MyAdapter through the child fragment manager and then binds the TabLayout, which takes its
 * labels from getPageTitle. isGetData is set by the enter animation and cleared on pause.
 */
package com.briritra.bookmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.briritra.bookmarket.SeachUtils.SeachActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private MyAdapter adapter;
    private List<Fragment> list;
    private TabLayout tabLayout1;
    private ViewPager viewpager1;
    /**
     * Titles are indexed by page position, so their order and count must match the fragments added
     * to list.
     */
    private String[] titles={"书架","推荐","历史"};
    private ImageView seachimages;
    private boolean isGetData=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering while the flag is false sets it true; an exit, or entering while it is already
        // true, sets it false.
        if(enter&&!isGetData){
            isGetData=true;
        }else{
            isGetData=false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view1 = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout1=(TabLayout)view1.findViewById(R.id.tabLayout);
        viewpager1=(ViewPager)view1.findViewById(R.id.viewpager);
        seachimages=(ImageView)view1.findViewById(R.id.seachimages);
        seachimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SeachActivity.class);
                startActivity(intent);
            }
        });
        list=new ArrayList<>();
        list.add(new Fragment1());
        list.add(new Fragment2());
        list.add(new Fragment3());
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyAdapter(getChildFragmentManager());
        viewpager1.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page created while the user swipes
        // between them.
        viewpager1.setOffscreenPageLimit(3);
        // Tabs are generated from the adapter, one for each page, labelled by getPageTitle.
        tabLayout1.setupWithViewPager(viewpager1);
        return view1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always resets the flag, so the next enter animation sets it true again.
        isGetData=false;
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance from list rather than creating a new fragment.
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
