/*
 * Shows the site home page in a WebView with JavaScript and DOM storage enabled, and exposes a
 * WebJSInterfaceImp object to page scripts. Every link followed loads in the same WebView. The
 * WebView is resumed and paused with the fragment and destroyed with the fragment's view.
 */
package com.briritra.wealth.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briritra.wealth.R;
import com.briritra.wealth.WebJSInterfaceImp;
import com.briritra.wxtt.Define;

/**
 * 首页: 在WebView中打开网站首页
 */
public class Fragment1 extends Fragment {

    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shell_fragment1, container, false);
        webView = (WebView) view.findViewById(R.id.fragment1_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts reach the object as window.app and can call only its JavaScript-annotated
        // methods. Both constructor arguments are the hosting activity.
        webView.addJavascriptInterface(new WebJSInterfaceImp(getActivity(), getActivity()), "app");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(Define.HOME_URL);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view rather than the fragment, because onCreateView
        // inflates a new WebView each time the view is recreated.
        webView.destroy();
        super.onDestroyView();
    }
}
