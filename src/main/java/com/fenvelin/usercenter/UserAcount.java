/*
 * Account screen offering account cancellation and sign-out. Once confirmed in a popup, both wipe
 * stored preferences and restart MainActivity while finishing this task's activities. Cancellation
 * first posts the login phone as msisdn to the cancelUser endpoint behind a loading dialog, and
 * wipes and restarts only in onSuccess. Sign-out does the same locally with no request. Each row
 * records an event through UpdateImage.SaveEvent as soon as it is tapped, before the user
 * confirms.
 */
package com.fenvelin.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelin.ecard.MainActivity;
import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.LoadingDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class UserAcount extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_account);
		findViewById(R.id.linear_invitation_privacy_listtwo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateImage.SaveEvent(UserAcount.this,
						"Tab_my","Tab_my_logout",null, null,0);
				PopupWindows.showPopupLoginout(UserAcount.this, new PopupWindows.OnCallBackPopupWindow() {
					@Override
					public void callBack(boolean isOK, String content) {
						if (isOK) {
							LoadingDialogUtil.getInstance().showLoadingDialog(UserAcount.this);
							Map<String, String> map = new HashMap<String, String>();
							// The phone is read from GolbalValue when the user confirms, the same
							// source the label below uses.
							map.put("msisdn", GolbalValue.getLoginPhone());
							OkHttpManager.getInstance().HttpRequestUrlPost(OkHttpManager.API_URL + "/app-api/user/cancelUser",
									map, new OkMyHttpCallback() {

										@Override
										public void onSuccess(String msg) {
											// The dialog is closed first in both callbacks so it
											// never outlives the request; on failure nothing else
											// happens and stored data is left untouched.
											LoadingDialogUtil.getInstance().closeLoadingDialog();
											SharePreFerencesInter.cleanAll(UserAcount.this);
											Intent intent = new Intent(UserAcount.this,MainActivity.class);
											// NEW_TASK with CLEAR_TOP, together with
											// finishAffinity below, removes the earlier screens of
											// this task, so back cannot return to the account
											// pages.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finishAffinity();
										}

										@Override
										public void onFail(int ecode, String emsg) {
											LoadingDialogUtil.getInstance().closeLoadingDialog();
										}
									});
						}
					}
				});
			}
		});
		findViewById(R.id.btn_user_privacy_ret).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rela_setting_acount_loginout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateImage.SaveEvent(UserAcount.this,
						"Tab_my","Tab_my_signout",null, null,0);
				PopupWindows.showPopupDialog(UserAcount.this, new PopupWindows.OnCallBackPopupWindow() {
					public void callBack(boolean isOK,String content){
						if(isOK){
							// Preferences are cleared before MainActivity starts, the same
							// wipe-and-restart as cancellation but with no server call.
							SharePreFerencesInter.cleanAll(UserAcount.this);
							Intent intent = new Intent(UserAcount.this,MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finishAffinity();
						}
					}
				});

			}
		});

		TextView tvUserPhone = findViewById(R.id.tv_user_acount_phone);
		tvUserPhone.setText("" + GolbalValue.getLoginPhone());
	}

}
