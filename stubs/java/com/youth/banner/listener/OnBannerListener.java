// Stand-in for the banner library (com.youth.banner.listener.OnBannerListener), which no
// registry serves: told which slide (0-based) was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
