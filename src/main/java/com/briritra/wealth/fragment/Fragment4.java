package com.briritra.wealth.fragment;

import android.support.v4.app.Fragment;

/**
 * 底部导航的第4个页面(MainActivity的mFragmentArray中列出)
 */
public class Fragment4 extends Fragment {
}
