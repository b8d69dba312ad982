// Stand-in for the CPCN payment SDK (billing, not served): every payment answers unpaid (cancelled).
package com.cpcn.cpcn_pay_sdk;

public interface ZhifubaoCallback {
    void onResult(PayResult result);
}
