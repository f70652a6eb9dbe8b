/*
 * Robolectric tests of JumpActivity, a WebView screen. The inherited helpers web, js, install and
 * app reach the WebView, its script bridges, the package manager and the application. The tests
 * call the WebView's shadow clients directly, invoking onReceivedTitle, shouldOverrideUrlLoading,
 * onShowFileChooser and the download listener as the page would. They then check the views,
 * intents, dialogs and file callback the screen answers with. The static
 * MyApplication.networkState is set before open in the offline test and set again before the retry
 * tap.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briritra.wealth.activity.JumpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JumpActivityTest extends ShellTest {

    static JumpActivity open() {
        return Robolectric.buildActivity(JumpActivity.class).setup().get();
    }

    @Test
    public void offlineShowsTheNoNetworkImageWhoseTapLoadsThePortalWithItsUkeyCookie() {
        MyApplication.networkState = false;
        JumpActivity j = open();
        WebView w = web(j);
        View nonet = j.findViewById(R.id.jump_ivNonet);
        assertEquals(View.VISIBLE, nonet.getVisibility());
        assertEquals(View.GONE, w.getVisibility());
        // While offline, nothing is loaded into the WebView.
        assertNull(shadowOf(w).getLastLoadedUrl());
        MyApplication.networkState = true;
        nonet.performClick();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals("http://portal.example/", shadowOf(w).getLastLoadedUrl());
        // The portal's cookie must contain ukey followed by 32 lowercase hex digits.
        assertTrue(CookieManager.getInstance().getCookie("http://portal.example/").matches(".*ukey=[0-9a-f]{32}.*"));
    }

    @Test
    public void titleFollowsThePageWithBackAndClose() {
        JumpActivity j = open();
        WebView w = web(j);
        WebChromeClient c = shadowOf(w).getWebChromeClient();
        // Two titles arrive in turn; the label shows the latest, and a back press must restore the
        // earlier one.
        c.onReceivedTitle(w, "首页");
        c.onReceivedTitle(w, "详情");
        TextView title = j.findViewById(R.id.jump_tvTitle);
        assertEquals("详情", title.getText().toString());
        // With canGoBack true, the back button must call goBack exactly once and bring back the
        // first title.
        shadowOf(w).setCanGoBack(true);
        j.findViewById(R.id.jump_btnBack).performClick();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals("首页", title.getText().toString());
        View close = j.findViewById(R.id.jump_btnClosed);
        // Once the page has gone back, the close button is visible and finishes the screen.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(j.isFinishing());
    }

    @Test
    public void pageShareInfoShowsTheShareBarWhoseSharingNeedsLoginAndTheApp() throws Exception {
        JumpActivity j = open();
        // Calls the page's webShare bridge getInfo. The last argument becomes the share bar's
        // text, and the first and third form the shared text checked below.
        js(j, "webShare", "getInfo", "书轩阁", "好书", "http://portal.example/", "", "分享给好友");
        // Idling runs the main-looper tasks the bridge call left, so the views are checked only
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, j.findViewById(R.id.jump_Bottom).getVisibility());
        assertEquals(View.VISIBLE, j.findViewById(R.id.jump_btnTitleShare).getVisibility());
        assertEquals("分享给好友", ((TextView) j.findViewById(R.id.jump_tvBottom)).getText().toString());

        // With no uid set, sharing shows a dialog whose negative button offers login, along with
        // the share popup.
        j.findViewById(R.id.jump_btnBottomShare).performClick();
        assertEquals("去登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialog_btnNegative)).getText().toString());
        PopupWindow pop = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = pop.getContentView().findViewById(R.id.jumpPop_gridView);
        // Item 1 with the app not installed only shows a toast.
        shadowOf(grid).performItemClick(1);
        assertEquals("请安装微信后进行分享", ShadowToast.getTextOfLatestToast());

        ((MyApplication) app()).setUid("1");
        install("com.tencent.mm");
        shadowOf(grid).performItemClick(1);
        Intent share = nextStarted(j);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals("书轩阁\r\nhttp://portal.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        install("com.tencent.mobileqq");
        shadowOf(grid).performItemClick(3); // QQ空间
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", nextStarted(j).getComponent().getClassName());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserNotInThePageWithTheBridges() {
        JumpActivity j = open();
        WebView w = web(j);
        WebViewClient c = shadowOf(w).getWebViewClient();
        // A link on the portal's host is loaded in the WebView and reported as handled.
        assertTrue(c.shouldOverrideUrlLoading(w, "http://portal.example/red"));
        assertEquals("http://portal.example/red", shadowOf(w).getLastLoadedUrl());
        // A link to another host is also handled, but it leaves the last loaded URL unchanged and
        // starts an ACTION_VIEW intent instead.
        assertTrue(c.shouldOverrideUrlLoading(w, "http://elsewhere.example/pay"));
        assertEquals("http://portal.example/red", shadowOf(w).getLastLoadedUrl());
        Intent out = nextStarted(j);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://elsewhere.example/pay", out.getDataString());
    }

    @Test
    public void aGalleryPickReachesThePageAndADeniedCameraEndsTheChooser() {
        JumpActivity j = open();
        WebView w = web(j);
        // A one-slot array lets the lambda store the callback value; it starts as an empty array
        // so that a null answer can be told apart.
        Uri[][] got = {new Uri[0]};
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, null);
        // Item 0 of the chooser dialog picks from the gallery, and the picked Uri must come back
        // through the callback as the only element.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(j).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(j).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        got[0] = new Uri[0];
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 asks for the camera; a denied answer to request 1001 must call back with null,
        // which ends the chooser.
        j.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(got[0]);
    }

    @Test
    public void fileInputTakesAPhotoOrCancelsAndADownloadOpensInTheBrowser() {
        // Granting the camera first lets item 1 start the capture intent without a permission
        // request.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        JumpActivity j = open();
        WebView w = web(j);
        Uri[][] got = {new Uri[0]};
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(d).getItems()[1].toString());
        shadowOf(d).clickOnItem(1);
        Intent camera = shadowOf(j).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(j).receiveResult(camera, Activity.RESULT_OK, null);
        // With a null result intent, the page must receive the Uri the capture intent named as
        // EXTRA_OUTPUT.
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got[0]);

        shadowOf(w).getWebChromeClient().onShowFileChooser(w, v -> got[0] = v, null);
        // Item 2 cancels, and the callback must receive null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertNull(got[0]);

        // An apk download must start ACTION_VIEW on the same URL.
        shadowOf(w).getDownloadListener().onDownloadStart("http://api.example/app/wealth.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent view = shadowOf(j).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/app/wealth.apk", view.getDataString());
    }
}
