/*
 * Shows a share link built from a per-user code fetched from the server, and lets the user copy it
 * or send it through the QQ or WeChat SDKs. initShare sets a fixed default address, and the server
 * reply replaces it. addressShare is the one value read by the copy button and both share methods,
 * so until the request succeeds they all use the default. The return button just finishes the
 * activity.
 */
package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvelin.ecard.R;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class MusicUpload extends Activity implements View.OnClickListener {
	private Tencent mTencent;

	private String App_id;

	private IWXAPI iwxapi;

	private String addressShare;

	private TextView tvUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_upload);
		// initView must run first because initShare writes tvUrl; getCodeShare runs last so its
		// server address replaces the default.
		initView();
		initShare();
		getCodeShare();

	}
	
	/**
	 * Posts the user id; a non-null reply is appended as the code parameter to a test or release
	 * base chosen by GolbalValue.getDebug, while a null reply leaves the default in place.
	 */
	private void getCodeShare(){
		LoadingDialogUtil.getInstance().showLoadingDialog(this);
		Map<String,String> params=new HashMap<>();
		params.put("userId", GolbalValue.getUserId());
		OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/getUserCodeById",
				params, new OkMyHttpCallback() {
			
			@Override
			public void onSuccess(String result) {
				LoadingDialogUtil.getInstance().closeLoadingDialog();
				boolean isDebug = GolbalValue.getDebug();
				Log.d("TAG", "onSuccess: "+isDebug);
				if (result!=null) {
					addressShare=isDebug?"http://test3.rd.card-maker.example:29001/app/theme-music?code="+result:"https://www.card-maker.example/app/theme-music?code="+result;
					tvUrl.setText(addressShare);	
				}else{
					ToastUtils.showToast(MusicUpload.this, "分享地址请求失败");
				}
			}
			
			@Override
			public void onFail(int code, String msg) {
				LoadingDialogUtil.getInstance().closeLoadingDialog();
				ToastUtils.showToast(MusicUpload.this, "分享地址请求失败！");
			}
		});
	}

	private void initView() {
		findViewById(R.id.linear_music_upload_qq).setOnClickListener(this);
		findViewById(R.id.linear_music_upload_weixin).setOnClickListener(this);
		findViewById(R.id.btn_music_upload_copy).setOnClickListener(this);
		findViewById(R.id.btn_music_upload_ret).setOnClickListener(this);
		tvUrl=findViewById(R.id.tv_music_upload_url);
	}

	private void initShare() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The app id comes from SceeanUtil.getMetaValue under the key wechat_app_id; registerApp
		// must run before sendReq can reach WeChat.
		App_id = SceeanUtil.getMetaValue(this, "wechat_app_id");
		iwxapi = WXAPIFactory.createWXAPI(this, App_id, true);
		iwxapi.registerApp(App_id);
		// Gives copy and share a link before, or without, the server reply.
		addressShare="https://www.card-maker.example";
		tvUrl.setText(addressShare);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_music_upload_qq:
			shareQQ();
			break;

		case R.id.linear_music_upload_weixin:
			shareWeixin();
			break;
		case R.id.btn_music_upload_copy:
					
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			// Copies whatever addressShare holds at the moment of the tap, default or server link,
			// with no clip label.
			ClipData clip = ClipData.newPlainText(null, addressShare);
			clipboard.setPrimaryClip(clip);
			ToastUtils.showToast(MusicUpload.this, "复制成功!");
			
			break;
		case R.id.btn_music_upload_ret:
			finish();
			break;
		default:
			break;
		}
	}

	private void shareWeixin() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = addressShare;
					WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = addressShare;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp string tags this request so its response can be matched, and
			// WXSceneSession sends the text to a single chat.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			iwxapi.sendReq(req);
		
	}

	private void shareQQ() {
		// Guards against createInstance having left mTencent null.
		if (mTencent == null) {
			ToastUtils.showToast(MusicUpload.this, "分享初始化失败");
			return;
		}
				
					Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title","电脑上传");
			bundle.putString("targetUrl", addressShare);
			bundle.putString("summary", "电脑上传");
			bundle.putString("appName", "如意请柬");
			bundle.putInt("cflag",0);
			// The listener only logs; the user sees no message on success, error or cancel.
			mTencent.shareToQQ(this, bundle, new IUiListener() {

				@Override
				public void onError(UiError error) {

					Log.d("TAG", "onError: "+error.errorDetail);
					Log.d("TAG", "onError: "+error.errorMessage);
					
				}

				@Override
				public void onComplete(Object response) {
					Log.d("TAG", "onError: "+response.toString());
					
					
				}

				@Override
				public void onCancel() {
										
				}
			});
						
		
		
	}

}
