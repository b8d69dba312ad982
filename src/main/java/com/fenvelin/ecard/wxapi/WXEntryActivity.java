package com.fenvelin.ecard.wxapi;

import com.fenvelin.ecard.Login;
import com.fenvelin.flutterthirdsdk.BaseWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat's callback activity for this app. A login response from Login.wxLogin hands its code to
 * Login, which exchanges it when it resumes.
 */
public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK
                && "wechat_login".equals(((SendAuth.Resp) baseResp).state)) {
            Login.wxCode = ((SendAuth.Resp) baseResp).code;
        }
        super.onResp(baseResp);
    }
}
