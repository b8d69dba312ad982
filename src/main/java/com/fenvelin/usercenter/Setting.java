/*
 * Settings screen that shows the signed-in phone number or a login prompt, and routes its rows to
 * login, the account page, the privacy list and customer-service feedback. showLoginBean builds
 * the label from GolbalValue.getLoginPhone. It runs in onCreate and again when Login returns
 * result code 101 with isLogin true, so a fresh login updates the label without reopening the
 * screen.
 */
package com.fenvelin.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class Setting extends AppCompatActivity {

	private TextView tvAcuoun;
	/**
	 * Registered as a field initializer because result launchers must be registered before the
	 * activity reaches STARTED; registering later, for example inside a click handler, throws.
	 */
	ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == 101) {
					boolean isLogin = result.getData().getBooleanExtra("isLogin", false);
					if (isLogin) showLoginBean();
				}
			});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		tvAcuoun = findViewById(R.id.tv_setting_user_content);
		
		findViewById(R.id.linear_invitation_setting_listone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null phone means no session, so the tap opens Login for a result and records a
				// Tab_my_login event; otherwise it goes straight to the account page.
				if (GolbalValue.getLoginPhone() == null) {
					launcher.launch(new Intent(Setting.this, Login.class));
					UpdateImage.SaveEvent(Setting.this, "Tab_my", "Tab_my_login", null, null, 0);
				} else {
					startActivity(new Intent(Setting.this, UserAcount.class));
				}
			}
		});
		findViewById(R.id.linear_invitation_setting_listtwo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Setting.this, PirvacyList.class));
			}
		});
		findViewById(R.id.linear_invitation_setting_listthree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateImage.SaveEvent(Setting.this, "Tab_my","Tab_my_feedback",null, null,0);
				IWXAPI wxapi = WXAPIFactory.createWXAPI(Setting.this, "YOUR_WECHAT_APP_ID");
				// Open WeChat customer service chat when the installed WeChat supports it
				if (wxapi.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
					WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
					req.corpId = "YOUR_CORP_ID"; // 企业ID
					req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
					wxapi.sendReq(req);
				} else {
					// Reached when the WeChat support level reported by the SDK is below the
					// customer-service threshold; the in-app suggestion popup is shown instead of
					// the chat.
					PopupWindows.showPopupWindowSuggest(Setting.this, "", null);
				}

			}
		});
		findViewById(R.id.btn_music_tab_ret).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared unlock-all flag to false each time this button closes the
				// screen.
				GolbalValue.setIsUnlockAll(false);
				finish();
			}
		});
		
		showLoginBean();
	}
	void showLoginBean() {
		if (GolbalValue.getLoginPhone() == null) {
			tvAcuoun.setText("请登录");
		} else {
			tvAcuoun.setText(""+GolbalValue.getLoginPhone());
		}
	}
}
