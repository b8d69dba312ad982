/*
 * Shows an invitation-service order and pays for it through the CPCN SDK. onCreate reads the order
 * code, type and amount from the intent, and the two channel rows toggle isCheckOne. Both
 * getPayCode and payClient read isCheckOne at different times, so they agree only if it stays
 * unchanged in between. The pay row posts a create request; its codeImgUrl goes to the SDK and its
 * paymentCode to getPayResult, which startRety re-runs through mHander while the status stays
 * pending. A SUCCESS status finishes the activity with a result code chosen by type.
 */
package com.fenvelin.invi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.cpcn.cpcn_pay_sdk.PayResult;
import com.cpcn.cpcn_pay_sdk.ZhifubaoCallback;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStanend extends Activity implements View.OnClickListener {

    TextView tvOrderId, tvName, tvMoney;
    LinearLayout linearAlipay, linearWechat, linearPay;
    ImageView imAlipay, imWechat;
    /**
     * true selects the ZJ_ALI_APP_PAY channel and zhifubaoPay, false selects ZJ_WECHAT_APP_PAY and
     * weixinPay; it starts true, matching the icons drawn by the first showClick.
     */
    boolean isCheckOne = true;
    private String codePay, money;
    /**
     * type picks the service name and the result code (0 gives 111, anything else 112); number
     * counts delayed polls since the last payClient.
     */
    private int type = 0, number = 0;
    /**
     * The Handler is created while the activity is constructed, so it binds to that thread's
     * looper and the delayed polls in startRety run there.
     */
    private Handler mHander = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_standed);
        codePay = getIntent().getStringExtra("payCode");
        // type defaults to 0 when the extra is absent.
        type = getIntent().getIntExtra("type", 0);
        money = getIntent().getStringExtra("money");
        initView();
    }

    private void initView() {
        tvOrderId = findViewById(R.id.tv_invitation_pay_orderid);
        tvName = findViewById(R.id.tv_invitation_pay_name);
        tvMoney = findViewById(R.id.tv_invitation_pay_money);
        linearAlipay = findViewById(R.id.linear_invitation_pay_alipay);
        linearAlipay.setOnClickListener(this);
        linearWechat = findViewById(R.id.linear_invitation_pay_wechat);
        linearWechat.setOnClickListener(this);
        imAlipay = findViewById(R.id.im_invitation_pay_alipay);
        imWechat = findViewById(R.id.im_invitation_pay_wechat);
        linearPay = findViewById(R.id.linear_invitation_pay_pay);
        linearPay.setOnClickListener(this);
        tvName.setText(type == 0 ? "请柬服务（所有模板）" : "请柬服务（单个模板）");
        if (money != null) {
            try {
                // money is an integer amount in hundredths: "1990" shows ￥19.9 and "100" shows
                // ￥1.0. A non-integer string throws, and the amount text is then left as the
                // layout set it.
                int moneys = Integer.parseInt(money);
                tvMoney.setText("￥" + (moneys / 100.0));
            } catch (Exception e) {
            }
        } else tvMoney.setText("￥" + 0);
        tvOrderId.setText(codePay);
        showClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_invitation_pay_alipay:

                isCheckOne = true;
                showClick();
                break;
            case R.id.linear_invitation_pay_pay:
                // The dialog stays open through creation and all polling; only an outcome that
                // ends the attempt closes it.
                LoadingDialogUtil.getInstance().showLoadingDialog(PayStanend.this, "支付中...");
                getPayCode(codePay);

                break;
            case R.id.linear_invitation_pay_wechat:

                isCheckOne = false;
                showClick();
                break;
        }
    }


    void getPayCode(String code) {
        Map<String, String> payParams = new HashMap<>();
        payParams.put("appType", "USER");
        payParams.put("client", "APP");
        payParams.put("number", code);

        // ALI requests repeat the order code as codes. WECHAT requests instead carry a
        // goods-payment type and use the same service name as both name and memo.
        if (isCheckOne) {
            payParams.put("channel", "ZJ_ALI_APP_PAY");
            payParams.put("codes", codePay);

        } else {
            payParams.put("type", "GOODS_PAYMENT");
            payParams.put("channel", "ZJ_WECHAT_APP_PAY");
            payParams.put("name", type == 0 ? "请柬服务（所有模板）" : "请柬服务（单个模板）");
            payParams.put("memo", type == 0 ? "请柬服务（所有模板）" : "请柬服务（单个模板）");
        }
        // The response must hold codeImgUrl, which is handed to the SDK as its payment string, and
        // paymentCode, the key polled for status. If either field is missing, JSONException closes
        // the dialog and shows the failure toast.
        OkHttpManager.getInstance().HttpRequestUrlPostMate(OkHttpManager.PAY_URL + "/pay/v2/create/zjPay", payParams, new OkMyHttpCallback() {

            @Override
            public void onSuccess(String msg) {
                Log.d("TAG", "onSuccess: " + msg);
                try {

                    JSONObject jsonObject = new JSONObject(msg);
                    payClient(jsonObject.getString("codeImgUrl"), jsonObject.getString("paymentCode"));
                } catch (JSONException e) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(PayStanend.this, "支付失败！");
                }
            }

            @Override
            public void onFail(int error_no, String msg) {
                Log.d("TAG", "onFail: " + msg);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(PayStanend.this, msg);

            }

        });

    }

    /**
     * Launches the SDK for the channel chosen by isCheckOne, then starts polling at once without
     * waiting for the SDK; the server status, not the logging callback, decides the outcome.
     */
    void payClient(String payStr, String code) {
        if (isCheckOne) {

            CPCNPay.zhifubaoPay(this, payStr, new ZhifubaoCallback() {
                @Override
                public void onResult(PayResult payResult) {
                    Log.d("TAG", "onResult: " + payResult.getResult());
                    payResult.getResultStatus();

                }
            });
        } else {

            CPCNPay.weixinPay(this, "YOUR_WECHAT_APP_ID", payStr);
        }

        // Zeroing the counter gives each payment a fresh budget: the query below runs uncounted,
        // delayed polls run with number 1 to 59, and the 60th delayed check gives up.
        number = 0;
        getPayResult(code);
    }

    /**
     * One status query: SUCCESS finishes the activity, and NOT_PAID, a missing status or
     * unparsable JSON schedules another poll. Any other status shows the reason and stops. onFail
     * closes the dialog and shows the message, and no further poll is scheduled.
     */
    void getPayResult(String code) {
        Map<String, String> payCode = new HashMap<>();
        payCode.put("code", code);
        OkHttpManager.getInstance().HttpRequestUrlPostMate(OkHttpManager.PAY_URL + "/pay/queryPaymentDetailByCode", payCode, new OkMyHttpCallback() {

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // SUCCESS closes the dialog and finishes with result code 111 when type is 0
                    // and 112 otherwise.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("SUCCESS")) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        if (type == 0) {

                            PayStanend.this.setResult(111);
                            PayStanend.this.finish();
                        } else {
                            PayStanend.this.setResult(112);

                            PayStanend.this.finish();
                        }

                    } else if (jsonObject.has("status") && !jsonObject.getString("status").equals("NOT_PAID")) {

                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        String msgss = jsonObject.has("reason") ? jsonObject.getString("reason") : "支付失败！";
                        ToastUtils.showToast(PayStanend.this, msgss);

                    } else {
                        startRety(code);
                    }

                } catch (JSONException e) {
                    startRety(code);
                }
            }

            @Override
            public void onFail(int error_no, String msg) {
                Log.d("TAG", "onFail: " + msg);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                ToastUtils.showToast(PayStanend.this, msg);
            }

        });
    }

    // Polls the payment status once per second, giving up after 60 attempts.
    void startRety(String code) {
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // number is shared with payClient, which zeroes it. Incrementing before the check
                // means the run that reaches 60 stops instead of querying.
                number++;
                if (number < 60) {
                    getPayResult(code);
                } else {
                    // Ends polling with the generic failure toast; the activity stays open and the
                    // pay row still works, so the user can start a new attempt.
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(PayStanend.this, "支付失败！");

                }
            }
        }, 1000);
    }

    /**
     * Swaps the checked and unchecked icons between the two channel rows according to isCheckOne.
     */
    void showClick() {
        if (isCheckOne) {
            imAlipay.setImageResource(R.mipmap.pay_paychecked);
            imWechat.setImageResource(R.mipmap.pay_paycheck);
        } else {
            imAlipay.setImageResource(R.mipmap.pay_paycheck);
            imWechat.setImageResource(R.mipmap.pay_paychecked);
        }
    }

}
