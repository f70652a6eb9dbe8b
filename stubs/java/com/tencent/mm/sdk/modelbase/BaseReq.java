// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which no registry
// serves: a request an app sends to WeChat. toBundle writes it into the Intent sent to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String EXTRA_TYPE = "wx_req_type";

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_TYPE, getType());
    }
}
