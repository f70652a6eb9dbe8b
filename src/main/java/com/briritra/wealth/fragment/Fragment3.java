package com.briritra.wealth.fragment;

import android.support.v4.app.Fragment;

/**
 * 底部导航的第3个页面(MainActivity的mFragmentArray中列出)
 */
public class Fragment3 extends Fragment {
}
