package com.fenvelin.ecard.wxapi;

import com.fenvelin.flutterthirdsdk.BaseWXPayEntryActivity;

/**
 * WeChat's payment callback activity for this app.
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
