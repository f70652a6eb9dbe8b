/*
 * Receives WeChat's result for a payment request. onCreate hands the launching intent to the SDK
 * for dispatch and then finishes without showing any UI. Only a successful pay response writes the
 * flag; failures, cancellations and other response types leave it unchanged.
 */
package com.briritra.bookmarket.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.wealth.BuildConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调：支付成功时置 "weixinpay"="ok"，返回 PayActivity 后由其 onResume 同步并提示
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, BuildConfig.WXID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Both conditions must hold: responses of any other type and any non-zero error code are
        // ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PreferenceUtils.setString("weixinpay", "ok");
        }
    }
}
