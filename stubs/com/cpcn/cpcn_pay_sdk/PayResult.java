// Stand-in for the CPCN payment SDK (billing, not served): every payment answers unpaid (cancelled).
package com.cpcn.cpcn_pay_sdk;

public class PayResult {
    private final String resultStatus, result, memo;

    PayResult(String resultStatus, String result, String memo) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.memo = memo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
