/*
 * Shows the share screen for one invitation card and lets the user send its web link to WeChat or
 * copy it to the clipboard. onCreate wires the clicks and takes the card from GolbalValue, then
 * getMyinviMod fetches the server copy. On success, loadData fills a default cover, title and
 * description, builds shareUrl and calls getShareContent, whose saved share settings overwrite
 * those defaults. Editing the title, description or cover calls saveShareContent, which posts all
 * three values together. showShareWeix depends on iwxapi, which onWindowFocusChanged creates, and
 * on shareUrl, which loadData sets.
 */
package com.fenvelin.wewedding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationShare extends AppCompatActivity implements View.OnClickListener{

	/**
	 * First imgUpload value found on the card's first page; once it is set, later matches are
	 * skipped.
	 */
	private String imageUrl;
	private ImageView imImg;
	private RelativeLayout relativeLayout;
	private MyInviModel myInviModel;
	private ImageView imHome;
	private Button btnFinish;
	/**
	 * Read only by initView during onCreate to decide whether the finish button is shown.
	 */
	private boolean isFinish;
	private TextView tvTitles;
	private TextView tvContent;
	/**
	 * Built in loadData, so it stays null until the card fetch succeeds; share and copy use
	 * whatever value it holds at click time.
	 */
	private String shareUrl;
	/**
	 * Cover URL sent as firstPage by saveShareContent; set from the getCardShare response or from
	 * a finished upload.
	 */
	private String imageUrlv;
	private ClipboardManager cm;
	private ClipData mClipData;
	private ProgressBar pb;
	/**
	 * Created and registered in onWindowFocusChanged; showShareWeix needs it to be set first.
	 */
	private IWXAPI iwxapi;
	private String App_id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_share);
		btnFinish = findViewById(R.id.btn_invitation_share_finish);
		btnFinish.setOnClickListener(this);
		findViewById(R.id.btn_invitation_share_ret).setOnClickListener(this);
		findViewById(R.id.linear_invitation_share_weixin).setOnClickListener(this);
		findViewById(R.id.linear_invitation_share_pengyouquan).setOnClickListener(this);
		findViewById(R.id.linear_invitation_share_copyurl).setOnClickListener(this);
		tvTitles = findViewById(R.id.tv_invitation_share_sharetitle);
		tvTitles.setOnClickListener(this);
		tvContent = findViewById(R.id.tv_invitation_share_shareContent);
		tvContent.setOnClickListener(this);
		imImg = findViewById(R.id.im_invitation_share_img);
		imImg.setOnClickListener(this);
		// Lets showShareWeix read the displayed cover as a Bitmap for the WeChat thumbnail.
		imImg.setDrawingCacheEnabled(true);
		imHome = findViewById(R.id.im_invitation_share_pageimg);
		relativeLayout = findViewById(R.id.rela_invitation_share_imagebg);
		relativeLayout.setOnClickListener(this);
		pb = findViewById(R.id.pb_invitation_share_loading);
		// The card is handed over through GolbalValue, as to the other card screens.
		myInviModel = GolbalValue.getMyInviModel();
		// Runs before any network result because it depends only on isFinish.
		initView();
		getMyinviMod();
	}
	
	/**
	 * Shows a loading dialog and closes it on both success and failure. On failure loadData is not
	 * run, so the GolbalValue model stays in place and shareUrl stays null.
	 */
	private void getMyinviMod() {
		// 正在加载
		LoadingDialogUtil.getInstance().showLoadingDialog(this, "正在加载中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardId", myInviModel.getId());
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/get_card_by_id", map, true, new OkMyHttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				// Replaces the whole model, so later getId and getFirstPage calls read the server
				// copy.
				myInviModel = OkHttpManager.mGson.fromJson(data, MyInviModel.class);
				// 数据处理
				loadData();
				// 关闭加载
				LoadingDialogUtil.getInstance().closeLoadingDialog();
			};
			
			@Override
			public void onFail(int errorCode, String errorInfo) {
				// 关闭加载
				LoadingDialogUtil.getInstance().closeLoadingDialog();
			}
			
		});
	}
	
	// 数据处理
	private void loadData() {
		// 解析
		InvitationModel invitationModel = OkHttpManager.mGson.fromJson(myInviModel.getCardInfo(), InvitationModel.class);
		// A lambda cannot assign a local boolean, so the flag is held in an AtomicBoolean to
		// report whether any imgUpload element was found.
		AtomicBoolean found = new AtomicBoolean(false);
		// Only page index 0 is scanned; a card with no pages throws here.
		invitationModel.getPages().get(0).getElements().forEach(elementsDTO -> {
			if ("imgUpload".equals(elementsDTO.getType())) {// 分享的图片（关联到第一页的背景图）
				if (imageUrl == null) {
					found.set(true);
					imageUrl = elementsDTO.getValue();
					// 添加到控件
					Glide.with(InvitationShare.this).load(imageUrl).into(imImg);
				}
			}
		});
		// 如果首页没有找到背景图
		if (!found.get()) {
			// With no imgUpload on the first page, the card's cover image is shown instead.
			Glide.with(InvitationShare.this).load(invitationModel.getCoverImg()).into(imImg);
		}
		// 分享的标题
		String weddingDate = myInviModel.getWeddingDate();
		weddingDate = weddingDate.substring(0, weddingDate.length()-3);
		
		// Default title from the two names; getShareContent replaces it when the server holds a
		// saved title.
		tvTitles.setText(myInviModel.getGroomName() + "&" + myInviModel.getBrideName() + "的婚礼邀请");
		tvContent.setText("婚期已定，敬备筵席，诚邀您见证我们的婚礼！");
		
		// The same URL is used for both WeChat scenes and for the clipboard copy.
		shareUrl = OkHttpManager.SHARE_URL + "/ecard/index?cardId=" + myInviModel.getId() + "&fromType=other";
		
		// Called last so that saved share values overwrite the defaults set above.
		getShareContent();
	}
	
	/**
	 * Runs on every focus gain and loss. By then the layout is measured, so relativeLayout has a
	 * real height to size the preview from.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		int height = relativeLayout.getHeight();
		
		double marginPx = SceeanUtil.getSceeaDptoPx(this, 20*2);
		
		ViewGroup.LayoutParams layoutParams = imHome.getLayoutParams();
		
		// Keeps the page preview at a 172:271 width-to-height ratio inside the container height
		// minus the 20*2 margin value. For example, height 1000 and marginPx 120 give a height of 880
		// and a width of (int)(880/271*172) = 558.
		layoutParams.width = (int) ((height-marginPx)/271d*172);
		
		// Only the integer part of marginPx is subtracted, matching the width computation above.
		layoutParams.height = height - (int) marginPx;
		
		imHome.setLayoutParams(layoutParams);
		
		// If the card fetch has not returned yet, this still uses the GolbalValue copy of the
		// model.
		Glide.with(InvitationShare.this).load(myInviModel.getFirstPage()).into(imHome);
		
		// 微信
		App_id = SceeanUtil.getMetaValue(InvitationShare.this, "wechat_app_id");
		// The app id is read from the manifest meta-data key wechat_app_id; each focus change
		// creates and registers a new API object.
		iwxapi = WXAPIFactory.createWXAPI(this, App_id, true);
		iwxapi.registerApp(App_id);
	}
	
	// 从服务器获取标题，内容：封面图
	private void getShareContent() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardId", myInviModel.getId()+"");
		OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getCardShare", map, false, new OkMyHttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				// A null body leaves the defaults from loadData unchanged.
				if (data!=null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						// getString throws JSONException for a missing key, which jumps to the
						// catch and skips the fields after it. A JSON null comes back as the text
						// "null", so that text is treated as no value.
						if (jsonObject.getString("title")!=null&&!"null".equals(jsonObject.getString("title"))) {
							tvTitles.setText(jsonObject.getString("title"));
						}
						if (jsonObject.getString("desc")!=null&&!"null".equals(jsonObject.getString("desc"))) {
							tvContent.setText(jsonObject.getString("desc"));
						}
						// Only a firstPage containing "http" replaces the cover; otherwise
						// imageUrlv keeps its earlier value.
						if (jsonObject.has("firstPage")&&jsonObject.getString("firstPage").contains("http")) {
							Glide.with(InvitationShare.this).load(jsonObject.getString("firstPage")).into(imImg);
							// Drops the cached bitmap so the next getDrawingCache call rebuilds it
							// from the newly loaded cover.
							imImg.destroyDrawingCache();
							imageUrlv = jsonObject.getString("firstPage");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Failure is ignored, and the screen keeps the defaults from loadData.
			@Override
			public void onFail(int errorCode, String errorInfo) {
				
			}
			
		});
	}
	
	/**
	 * In preview mode the header text is replaced and the finish button hidden.
	 */
	private void initView() {
		// 是否保存完成
		if (isFinish) {
			btnFinish.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.tv_invitation_share_title)).setText("预览/分享");
			btnFinish.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invitation_share_ret://点击返回
			finish();
			break;
		case R.id.btn_invitation_share_finish://完成
			// Result code 111 tells the calling screen that the user finished rather than went
			// back.
			setResult(111);
			finish();
			break;
			
		case R.id.linear_invitation_share_weixin://分享到微信好友
			showShareWeix(0, shareUrl);
			BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_WeChat");
			break;
		case R.id.linear_invitation_share_pengyouquan://分享到微信朋友圈
			showShareWeix(1, shareUrl);
			BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_moments");
			break;
			
		case R.id.linear_invitation_share_copyurl://复制链接到剪贴板							
			BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_link");
			// The copied text is shareUrl, which is null if the card fetch never succeeded.
			cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
			mClipData = ClipData.newPlainText("Label", shareUrl);
			// 将ClipData内容放到系统剪贴板里。
			cm.setPrimaryClip(mClipData);
			Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
			break;
		case R.id.rela_invitation_share_imagebg://预览
			BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_preview");
			// Opens InvitationMode with isBuild false and isPre 2 to preview the card.
			startActivity(new Intent(InvitationShare.this, InvitationMode.class).putExtra("isBuild", false).putExtra("isPre", 2));
			break;
        case R.id.tv_invitation_share_sharetitle://标题
            BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_title");
            // Opens a text popup holding the current title with 20 passed as its limit argument.
            // Only when the callback reports isQuit true is the new text shown and saved.
            PopupWindows.showPopupWindowBuildTxt(InvitationShare.this,this,this.getWindow().getDecorView(), this.tvTitles.getText().toString(),20, new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isQuit, String content) {
                    if(isQuit){
                        InvitationShare.this.tvTitles.setText(content);
                        saveShareContent();
                    }
                }
            });
            break;
        case R.id.tv_invitation_share_shareContent://内容
            // Same flow as the title, with 30 passed for the description.
            PopupWindows.showPopupWindowBuildTxt(InvitationShare.this,this,this.getWindow().getDecorView(), this.tvContent.getText().toString(),30, new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isQuit, String content) {
                    if(isQuit){
                        InvitationShare.this.tvContent.setText(content);
                        saveShareContent();
                    }
                }
            });
        	break;
            
		case R.id.im_invitation_share_img://封面图
            // 判断当前是否在加载图片
            if (pb.getVisibility()==View.GONE) {
                BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_cover");
                // Single-image gallery pick with the camera hidden, run through the compress and
                // crop engines before the result callback.
                PictureSelector.create(InvitationShare.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                        .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())// 白色主题样式
                        .setMaxSelectNum(1) // 最大选择数
                        .setMinSelectNum(1)// 最小选择数
                        .setImageSpanCount(4)// 每行显示个数
                        .isEmptyResultReturn(true) // 在没有可选的文件时，是否直接返回
                        .isDisplayCamera(false) // 不显示拍照按钮
                        .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())// 设置图片压缩引擎
                        .setCropEngine(new ImageLoaderUtils.ImageFileCropEngine())// 设置图片裁剪引擎
                        .setSelectionMode(SelectModeConfig.SINGLE)//单选照片
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // Runs once per selected item; with the max and min set to 1, that
                                // is one upload.
                                for (LocalMedia media : result) {
                                    Log.i("TAG", "是否压缩:" + media.isCompressed());
                                    Log.i("TAG", "压缩地址:" + media.getCompressPath());
                                    Log.i("TAG", "是否裁剪:" + media.isCut());
                                    Log.i("TAG", "裁剪地址:" + media.getCutPath());
                                    Log.i("TAG", "原图地址:" + media.getRealPath());
                                    // 设置上传等待框
                                    pb.setVisibility(View.VISIBLE);
                                    // 图片上传
                                    UpdateImage.ImageUploadOne(media.getCutPath(), new UpdateImage.OnImageUploadCallback() {
                                        public void imageCallback(boolean success, List<UploadImageModel> uploadImageModel) {
                                            // Hidden on both outcomes so the cover can be tapped
                                            // again.
                                            pb.setVisibility(View.GONE);
                                            if (success) {
                                                System.out.println(uploadImageModel);
                                                // The first result's URL becomes the share cover, is
                                                // shown at once, and is saved together with the
                                                // current title and description.
                                                imageUrlv = uploadImageModel.get(0).getImgResult();
                                                Glide.with(InvitationShare.this).load(imageUrlv).into(imImg);
                                                imImg.destroyDrawingCache();
                                                saveShareContent();
                                            } else {
                                                Toast.makeText(InvitationShare.this, "图片上传失败", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onCancel() {
                            }
                        });

            }
			break;
		default:
			break;
		}
	}
	
	// 内容保存到服务器
	private void saveShareContent() {
		Map<String, String> map = new HashMap<>();
		map.put("cardId", myInviModel.getId()+"");
		map.put("desc", tvContent.getText().toString());
		map.put("title", tvTitles.getText().toString());
		map.put("firstPage", imageUrlv);
		OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v2/saveCardShare", map, new OkMyHttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				
			}
			
			@Override
			public void onFail(int errorCode, String errorInfo) {
				
			}
			
		});
	}
	
	/** 类型：0代表分享给朋友，1代表分享到朋友圈。 */
	public void showShareWeix(int type, String url) {
		WXWebpageObject webpage = new WXWebpageObject();	
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = tvTitles.getText().toString();
		msg.description = tvContent.getText().toString();
		Bitmap bmp = imImg.getDrawingCache();
		msg.thumbData = SceeanUtil.bmpToByteArray(bmp, false);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = type;
		iwxapi.sendReq(req);
	}
}
