/*
 * Shows the share sheet for one invitation card held in GolbalValue. The user can edit the share
 * title, description and cover, switch visitor access, send the card link to a WeChat chat or
 * Timeline or copy it, and buy a template unlock. onCreate closes the screen when no card is
 * stored. Otherwise it either fetches saved share text from the server first or goes straight to
 * loadData, which fills the editor, and loadDialogData, which fills the price dialog. Every edit
 * is written back through saveShareContent, and the pay button creates an order and starts
 * PayStanend through launcher, whose result code switches the dialogs.
 */
package com.fenvelin.invi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvelin.ecard.R;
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
import com.luck.picture.lib.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationShare extends AppCompatActivity implements View.OnClickListener {

    private ImageView imBg,im;
    private TextView tvTitle,tvContent, tvTnum, tvCnum;
    private ProgressBar pb;
    private CheckBox cbBox;
    private String shareUrl;
    private IWXAPI iwxapi;
    private ClipboardManager cm;
    private ClipData mClipData;
    private String App_id;
    private LinearLayout linearWechat, linearWechatp, linearCopy;
    /**
     * Set from the isShow intent extra; when true, the share text is fetched from the server
     * before the views are filled.
     */
    private boolean isShow = false;
    MyInviModel myInviModel;
    private DisplayMetrics dm;
    private ImageView imClose,imCloseSu;
    private RelativeLayout relaPay,relaSucess;
    private CardView card,cardOneLine,cardTwoLine,cardOneBack,cardTwoBack,cardPay,cardOk;
    private TextView tvTitleOne,tvTitleTwo,tvMoneyOne,tvMoneyTwo,tvsMoney,tvPayMoney,tvOkSucess;
    private ImageView imCoupon;
    private TextView tvKong;
    /**
     * Guards the visitor checkbox listener. It is cleared only while a failed update flips the box
     * back, so that flip by code is not sent to the server again.
     */
    private boolean isCheckTrue=true;
    /**
     * Selected price option, set only by loadPrice: 0 buys the all-templates unlock, 1 the current
     * template alone. The order request and the PayStanend extras both read it.
     */
    private int typeIndex=0;
    /**
     * Cover URL sent as firstPage by saveShareContent. It starts as the share cover or the card's
     * own first page and is replaced by each uploaded image.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.invitation_share_all);
        initView();

        // The extra defaults to false, so without it the locally held share text is shown
        // directly.
        isShow = getIntent().getBooleanExtra("isShow", false);
        myInviModel = GolbalValue.getMyInviModel();
        // Nothing below can run without the card model, so the activity closes at once; returning
        // here also skips registering launcher.
        if (myInviModel == null) {
            finish();
            return;
        }
        if (myInviModel == null || isShow) {
            getShareContent();
        } else {
            loadData();
            loadDialogData();
        }

        // Registered in onCreate as the Activity Result API requires; the pay button launches
        // PayStanend through it. Code 111 also sets the global unlock-all flag, while code 112
        // only unlocks this card. Both hide the pay dialog and the unlock card and show the
        // success dialog; any other code leaves the screen unchanged.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode()==111){
                relaPay.setVisibility(View.GONE);
                relaSucess.setVisibility(View.VISIBLE);
                card.setVisibility(View.GONE);
                GolbalValue.setIsUnlockAll(true);
            }else if(result.getResultCode()==112){
                relaPay.setVisibility(View.GONE);
                relaSucess.setVisibility(View.VISIBLE);
                card.setVisibility(View.GONE);
                myInviModel.setLock(false);
            }
        });
    }

    /**
     * Fills the unlock dialog prices and decides whether the unlock card shows: it is hidden when
     * everything is unlocked globally or this card is not locked. Prices are stored in hundredths,
     * so 1990 displays as 19.9. When the card carries its own amount below the single-template
     * price, that amount is shown instead. The regular price then stays visible struck through,
     * and the coupon image replaces the placeholder view.
     */
    private void loadDialogData() {
        if(GolbalValue.isIsUnlockAll()){
            card.setVisibility(View.GONE);
        }else{
            if(!myInviModel.isLock()){
                card.setVisibility(View.GONE);
            }else{
                card.setVisibility(View.VISIBLE);
            }
        }
        double v = (double) GolbalValue.getMouldAllUnlock() / 100;
        tvMoneyOne.setText(v+"");
        double v1 = (double) GolbalValue.getMouldAmountConfig() / 100;
        tvsMoney.setText("￥"+v1);
        tvMoneyTwo.setText(v1+"");

        if(myInviModel.getAmount()!=null){
            // getAmount must hold an integer string in the same unit as the config prices, or
            // parseInt throws NumberFormatException; e.g. amount 990 against config 1990 shows
            // 9.9.
            int i = Integer.parseInt(myInviModel.getAmount());
            if(i<GolbalValue.getMouldAmountConfig()){
                tvsMoney.setVisibility(View.VISIBLE);
                tvMoneyTwo.setText(i/100.0+"");

                imCoupon.setVisibility(View.VISIBLE);
                tvKong.setVisibility(View.GONE);
            }
        }

        // Run last so the pay button text copies the money values just written; it also resets the
        // selection to the all-templates option.
        loadPrice(0);
    }


    /**
     * Starts PayStanend and receives its result code; set up in onCreate.
     */
    ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Binds views and click targets. It must run before anything touches these fields, which is
     * why onCreate calls it right after setContentView.
     */
    private void initView() {
        imBg = findViewById(R.id.im_invitation_share_bg);
        im = findViewById(R.id.im_invitation_share_imgico);
        tvTitle = findViewById(R.id.tv_invitation_share_titleIco);
        tvContent = findViewById(R.id.tv_invitation_share_cotentIco);
        tvTnum = findViewById(R.id.tv_invitation_share_titleIco_num);
        tvCnum = findViewById(R.id.tv_invitation_share_cotentIco_num);
        pb = findViewById(R.id.pb_invitation_share_loading);
        tvTitle.setOnClickListener(this);
        tvContent.setOnClickListener(this);
        im.setOnClickListener(this);
        cbBox = findViewById(R.id.cb_invitation_share_visiter);
        linearWechat = findViewById(R.id.linear_invitation_share_wechart);
        linearWechatp = findViewById(R.id.linear_invitation_share_wecharp);
        linearCopy = findViewById(R.id.linear_invitation_share_copy);
        linearCopy.setOnClickListener(this);
        linearWechat.setOnClickListener(this);
        linearWechatp.setOnClickListener(this);
        imClose=findViewById(R.id.im_invitation_share_closepay);
        imCloseSu=findViewById(R.id.im_invitation_share_closesucess);
        imClose.setOnClickListener(this);
        imCloseSu.setOnClickListener(this);
        relaPay=findViewById(R.id.rela_invitation_share_dialogpay);
        relaSucess=findViewById(R.id.rela_invitation_share_dialogSucess);

        card=findViewById(R.id.card_invitaton_share_unlock);
        card.setOnClickListener(this);

        cardOneLine=findViewById(R.id.card_invitaton_share_oneline);
        cardTwoLine=findViewById(R.id.card_invitaton_share_twoline);
        cardOneBack=findViewById(R.id.card_invitaton_share_oneback);
        cardTwoBack=findViewById(R.id.card_invitaton_share_twoback);
        tvTitleOne=findViewById(R.id.tv_invitaton_share_onetitle);
        tvTitleTwo=findViewById(R.id.tv_invitaton_share_twotitle);
        tvMoneyOne=findViewById(R.id.tv_invitaton_share_oneMoney);
        tvMoneyTwo=findViewById(R.id.tv_invitaton_share_twoMoney);
        tvsMoney=findViewById(R.id.tv_invitaton_share_twotmoney);
        cardOneBack.setOnClickListener(this);
        cardTwoBack.setOnClickListener(this);
        tvPayMoney=findViewById(R.id.tv_invitaton_share_paymoney);

        imCoupon=findViewById(R.id.im_invitation_share_coupon);
        tvKong=findViewById(R.id.tv_invitation_share_kong);
        // Draws the regular single-template price struck through, shown beside a lower card
        // amount.
        tvsMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        cardPay=findViewById(R.id.card_invitation_share_paybtn);
        cardPay.setOnClickListener(this);

        tvOkSucess=findViewById(R.id.tv_invitation_share_oksucess);
        cardOk=findViewById(R.id.card_invitation_share_ok);
        cardOk.setOnClickListener(this);
        findViewById(R.id.btn_invitaton_share_cancle).setOnClickListener(this);

        // The background comes from a bitmap held in GolbalValue.
        Glide.with(this).load(GolbalValue.getBitmapShareBg()).into(imBg);
    }

    /**
     * Fetches the saved share title, description and cover for this card and merges them into the
     * model before the views are filled. A JSON null comes back from getString as the text null
     * and is skipped. A missing key throws JSONException, which stops parsing the remaining
     * fields. A firstPage without http falls back to the card's own first page. On success
     * loadData and loadDialogData run even when parsing failed; on failure only loadData runs, and
     * loadDialogData is not called on that path.
     */
    private void getShareContent() {
        LoadingDialogUtil.getInstance().showLoadingDialog(this,"获取数据中...");
        Map<String, String> map = new HashMap<>();
        map.put("cardId", myInviModel.getId() + "");

        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getCardShare", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("title") != null && !"null".equals(jsonObject.getString("title"))) {
                            myInviModel.setShareTitle(jsonObject.getString("title"));
                        }
                        if (jsonObject.getString("desc") != null && !"null".equals(jsonObject.getString("desc"))) {
                            myInviModel.setShareDesc(jsonObject.getString("desc"));
                        }
                        if (jsonObject.has("firstPage") && jsonObject.getString("firstPage").contains("http")) {
                            imageUrl = jsonObject.getString("firstPage");
                            myInviModel.setShareFirstPage(imageUrl);
                        }else{
                            imageUrl=myInviModel.getFirstPage();
                            myInviModel.setShareFirstPage(imageUrl);
                            loadDialogData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when data is null, so the views are filled from the model's own
                // values.
                loadData();
                loadDialogData();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int failCode, String msg) {
                loadData();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });

    }

    /**
     * Fills the editor from the model. If either share field is missing, both are replaced by a
     * default built from the couple's names, e.g. groom A and bride B give the title A&B plus the
     * fixed suffix. The cover loads from the share first page when it holds an http URL, otherwise
     * from the card's first page, and imageUrl follows the chosen source. It also builds the share
     * link, registers the WeChat API and binds the visitor checkbox.
     */
    private void loadData() {
        dm = getApplicationContext().getResources().getDisplayMetrics();
        if (myInviModel.getShareTitle() == null || myInviModel.getShareDesc() == null) {
            myInviModel.setShareTitle(myInviModel.getGroomName() + "&" + myInviModel.getBrideName() + "的婚礼邀请");
            myInviModel.setShareDesc("婚期已定，敬备筵席，诚邀您见证我们的婚礼！");
        }
        tvTitle.setText(myInviModel.getShareTitle());
        tvContent.setText(myInviModel.getShareDesc());
        // Only a value containing http is used as the share cover; null or other values fall back
        // to the card's first page.
        if (myInviModel.getShareFirstPage()!=null && myInviModel.getShareFirstPage()!="" && myInviModel.getShareFirstPage()!="null"&&
                myInviModel.getShareFirstPage().contains("http")){
            imageUrl=myInviModel.getShareFirstPage();
            Glide.with(this).asBitmap().load(myInviModel.getShareFirstPage()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    float density = dm.density;
                    // The scale maps the bitmap width to 92 dp: at density 3, a 552 px wide image
                    // gets scale 276 / 552 = 0.5.
                    float scale = 92 * density / resource.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    im.setImageBitmap(resource);
                    im.setImageMatrix(matrix);
                }
            });
        } else {
            imageUrl=myInviModel.getFirstPage();
            Glide.with(this).asBitmap().load(myInviModel.getFirstPage()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    float density = dm.density;
                    float scale = 92 * density / resource.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    im.setImageBitmap(resource);
                    im.setImageMatrix(matrix);
                }
            });
        }

        // Both share fields are non-null here because of the default above. The counters show
        // current length against the limits the edit popups enforce, e.g. an 8 character title
        // shows 8/20.
        tvTnum.setText(myInviModel.getShareTitle().length() + "/20");
        tvCnum.setText(myInviModel.getShareDesc().length() + "/30");


        // Enables the drawing cache so showShareWeix can read the displayed cover as the WeChat
        // thumbnail.
        im.setDrawingCacheEnabled(true);

        // The link shared to WeChat and copied to the clipboard points at this card id, e.g. id 42
        // gives SHARE_URL + /ecard/index?cardId=42&fromType=other.
        shareUrl = OkHttpManager.SHARE_URL + "/ecard/index?cardId="+ myInviModel.getId() + "&fromType=other";

        // The WeChat app id is read through SceeanUtil.getMetaValue under the key wechat_app_id
        // and registered before any share request is sent.
        App_id = SceeanUtil.getMetaValue(this, "wechat_app_id");
        iwxapi = WXAPIFactory.createWXAPI(this, App_id, true);
        iwxapi.registerApp(App_id);

        // Set before the listener is attached, so showing the stored state sends no update.
        if (myInviModel.isVisitor()) {
            cbBox.setChecked(true);
        } else {
            cbBox.setChecked(false);
        }

        cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaiduMtj.onEventBaidu(InvitationShare.this,"invitation_popup_switch");
                // A change made by the user is sent to the server. The change made by the failure
                // rollback finds the flag cleared and only restores it.
                if (isCheckTrue) {
                    updateVistorState(isChecked);
                } else {
                    // 请求失败后回滚勾选状态时不再重复提交
                    isCheckTrue = true;
                }
            }
        });


    }

    /**
     * Logs the visitor switch event, then sends the new state, and the model is updated only on
     * success. On failure the flag is cleared before the box is set back, so the listener swallows
     * that reverse change instead of sending it, and a toast reports the failure.
     */
    private void updateVistorState(boolean isChecked) {
        if (isChecked) {
            UpdateImage.SaveEvent(InvitationShare.this, "invitation_sharepopup", "invitation_sharepopup_visitoron", myInviModel.getMouldId(), myInviModel.getId(), 0);
        } else {
            UpdateImage.SaveEvent(InvitationShare.this, "invitation_sharepopup", "invitation_sharepopup_visitoroff", myInviModel.getMouldId(), myInviModel.getId(), 0);
        }


        Map<String, String> map = new HashMap<>();
        map.put("id", myInviModel.getId());
        map.put("isVisitor", isChecked ? "true" : "false");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/updateCardVisitor", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                myInviModel.setVisitor(isChecked);
            }

            @Override
            public void onFail(int failCode, String msg) {
                isCheckTrue = false;
                cbBox.setChecked(!isChecked);
                Toast.makeText(InvitationShare.this, "操作失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Handles every click target bound in initView by switching on the view id. Share and edit
     * actions also record analytics events with the card's template and id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_invitation_share_wechart:  //微信分享
                // WXSceneSession sends to a chat and WXSceneTimeline below sends to Timeline; both
                // use the same link, title, description and cover thumbnail.
                showShareWeix(SendMessageToWX.Req.WXSceneSession, shareUrl);
                BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_WeChat");
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_wechat", myInviModel.getMouldId(), myInviModel.getId(), 0);
                break;
            case R.id.linear_invitation_share_wecharp:   //朋友圈分享
                showShareWeix(SendMessageToWX.Req.WXSceneTimeline, shareUrl);
                BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_moments");
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_moments", myInviModel.getMouldId(), myInviModel.getId(), 0);
                break;
            case R.id.linear_invitation_share_copy: //复制链接
                BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_link");
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_link", myInviModel.getMouldId(), myInviModel.getId(), 0);
                // Copies the share link to the clipboard as plain text with a fixed label.
                cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", shareUrl);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.tv_invitation_share_titleIco: //编辑标题
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_title", myInviModel.getMouldId(), myInviModel.getId(), 0);
                BaiduMtj.onEventBaidu(this, "invitation_edit_save_title");
                // Opens the text popup seeded with the current title and a limit of 20. On confirm
                // the text is cut to 20 characters, so 25 become the first 20; then the counter
                // updates and the share content is saved.
                PopupWindows.showPopupWindowBuildTxt(InvitationShare.this, this, getWindow().getDecorView(), tvTitle.getText().toString(), 20, new PopupWindows.OnCallBackPopupWindow() {
                    @Override
                    public void callBack(boolean isOK, String content) {
                        if (isOK) {
                            if (content.length() > 20) {
                                content = content.substring(0, 20);
                            }
                            tvTitle.setText(content);
                            tvTnum.setText(content.length() + "/20");
                            saveShareContent();
                        }
                    }
                });
                break;
            case R.id.tv_invitation_share_cotentIco:  //修改描述
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_describe", myInviModel.getMouldId(), myInviModel.getId(), 0);
                BaiduMtj.onEventBaidu(this, "invitation_edit_save_subtitle");
                // Same flow as the title, with a 30 character limit for the description.
                PopupWindows.showPopupWindowBuildTxt(InvitationShare.this, this, getWindow().getDecorView(), tvContent.getText().toString(), 30, new PopupWindows.OnCallBackPopupWindow() {
                    @Override
                    public void callBack(boolean isOK, String content) {
                        if (isOK) {
                            if (content.length() > 30) {
                                content = content.substring(0, 30);
                            }
                            tvContent.setText(content);
                            tvCnum.setText(content.length() + "/30");
                            saveShareContent();
                        }
                    }
                });
                break;
            case R.id.im_invitation_share_imgico: //修改图片
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_cover", myInviModel.getMouldId(), myInviModel.getId(), 0);
                BaiduMtj.onEventBaidu(InvitationShare.this, "invitation_edit_save_cover");
                // Picks exactly one image from the gallery, without the camera option, then
                // compresses and crops it. An empty result is still returned, and in that case the
                // loop does nothing.
                PictureSelector.create(InvitationShare.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                        .setMaxSelectNum(1)
                        .setMinSelectNum(1)
                        .setImageSpanCount(4)
                        .isEmptyResultReturn(true)
                        .isDisplayCamera(false)
                        .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                        .setCropEngine(new ImageLoaderUtils.ImageFileCropEngine())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                for (LocalMedia media : result) {
                                    pb.setVisibility(View.VISIBLE);
                                    // The cropped file is uploaded, and the progress bar stays
                                    // visible until the callback runs.
                                    UpdateImage.ImageUploadOne(media.getCutPath(), new UpdateImage.OnImageUploadCallback() {
                                        @Override
                                        public void imageCallback(boolean isBoolean, List<UploadImageModel> imageModels) {
                                            pb.setVisibility(View.GONE);
                                            if (isBoolean) {
                                                // On success the first returned model holds the new
                                                // cover URL, which becomes imageUrl for
                                                // saveShareContent.
                                                imageUrl = imageModels.get(0).getImgResult();
                                                System.out.println(imageModels);
                                                Glide.with(InvitationShare.this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        float density = dm.density;
                                                        float scale = 92 * density / resource.getWidth();
                                                        Matrix matrix = new Matrix();
                                                        matrix.postScale(scale, scale);
                                                        im.setImageBitmap(resource);
                                                        im.setImageMatrix(matrix);
                                                    }
                                                });
                                                // Drops the cached drawing of the old cover so the
                                                // next WeChat thumbnail is rebuilt from the view
                                                // when it is read.
                                                im.destroyDrawingCache();
                                                // Saves with the new URL right away, before the
                                                // bitmap has finished loading into the view.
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
                break;
            // The close and OK buttons only hide their dialogs, and the unlock card reopens the
            // pay dialog.
            case R.id.im_invitation_share_closepay:
                relaPay.setVisibility(View.GONE);
                break;
            case R.id.im_invitation_share_closesucess:
            case R.id.card_invitation_share_ok:
                relaSucess.setVisibility(View.GONE);
                break;
            case R.id.card_invitaton_share_unlock:
                relaPay.setVisibility(View.VISIBLE);
                break;
            // The two option cards select all templates (0) or the current template (1) through
            // loadPrice.
            case R.id.card_invitaton_share_oneback:
                loadPrice(0);
                break;
            case R.id.card_invitaton_share_twoback:
                loadPrice(1);
                break;
            case R.id.card_invitation_share_paybtn:
                // Builds the order from typeIndex. Option 0 sends the all-templates price with
                // type 2. Option 1 sends the card's own amount, or the configured single price
                // when it has none, with type 1. Amounts are sent in hundredths, as stored.
                LoadingDialogUtil.getInstance().showLoadingDialog(this,"生成支付订单中...");
                Map<String, String> map = new HashMap<>();
                map.put("amount",typeIndex==0?(GolbalValue.getMouldAllUnlock())+"":myInviModel.getAmount()!=null?myInviModel.getAmount():GolbalValue.getMouldAmountConfig()+"");
                map.put("goodName",typeIndex==0?"请柬服务（所有模板）":"请柬服务（单个模板）");
                map.put("mouldId",myInviModel.getMouldId());
                map.put("mouldName",myInviModel.getTitle());
                map.put("phone",GolbalValue.getLoginPhone());
                map.put("type",typeIndex==0?"2":"1");
                map.put("userId",GolbalValue.getUserId());

                OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/createCardOrder",
                        map, new OkMyHttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Log.d("TAG", "onSuccess: "+data);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        // Any response other than null or the text null is taken as the pay code
                        // and handed to PayStanend with the option and amount. Otherwise the
                        // loading dialog closes and nothing else happens.
                        if(data!=null && !"null".equals(data)){
                            Intent intent = new Intent(InvitationShare.this, PayStanend.class);
                            intent.putExtra("payCode",data);
                            intent.putExtra("type",typeIndex);
                            intent.putExtra("money",typeIndex==0?(GolbalValue.getMouldAllUnlock())+"":myInviModel.getAmount()!=null?myInviModel.getAmount():GolbalValue.getMouldAmountConfig()+"");
                            launcher.launch(intent);
                        }
                    }

                    @Override
                    public void onFail(int failCode, String msg) {
                        Log.d("TAG", "onFail: "+msg);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        // Shows the server message, or a fixed failure text when none is given.
                        ToastUtils.showToast(InvitationShare.this,msg==null?"创建订单失败！":msg);
                    }
                });
                break;
            case R.id.btn_invitaton_share_cancle:
                // finish does not stop this method, so the close event is still recorded after it.
                finish();
                UpdateImage.SaveEvent(this, "invitation_sharepopup", "invitation_sharepopup_close", myInviModel.getMouldId(), myInviModel.getId(), 0);
                break;

        }
    }

    /**
     * Marks option i as selected. The chosen option's cards and title get the first color set and
     * the other option gets the second, and the pay button and success text follow the chosen
     * option. Any value other than 0 selects the single-template option.
     */
    private void loadPrice(int i) {
        typeIndex=i;
        if(i==0){
            cardOneLine.setCardBackgroundColor(Color.parseColor("#FFEBC7"));
            cardOneBack.setCardBackgroundColor(Color.parseColor("#88FEF4E2"));
            tvTitleOne.setTextColor(Color.parseColor("#4F2B04"));
            tvTitleTwo.setTextColor(Color.parseColor("#4E5969"));
            cardTwoLine.setCardBackgroundColor(Color.parseColor("#F9F9F9"));
            cardTwoBack.setCardBackgroundColor(Color.parseColor("#F9F9F9"));
            // Reads the displayed price, so loadDialogData must have filled the money views first.
            tvPayMoney.setText("确认购买并支付 ￥"+tvMoneyOne.getText().toString());
            tvOkSucess.setText("现在可以随意使用所有模板");
        }else{
            cardOneLine.setCardBackgroundColor(Color.parseColor("#F9F9F9"));
            cardOneBack.setCardBackgroundColor(Color.parseColor("#F9F9F9"));
            tvTitleOne.setTextColor(Color.parseColor("#4E5969"));
            tvTitleTwo.setTextColor(Color.parseColor("#4F2B04"));
            cardTwoLine.setCardBackgroundColor(Color.parseColor("#FFEBC7"));
            cardTwoBack.setCardBackgroundColor(Color.parseColor("#88FEF4E2"));
            tvPayMoney.setText("确认购买并支付 ￥"+tvMoneyTwo.getText().toString());
            tvOkSucess.setText("现在可以随意使用当前模板");
        }
    }

    //保存分享内容
    private void saveShareContent() {
        // Posts the displayed title, description and imageUrl for this card. Both callbacks are
        // empty, so a failed save leaves the screen showing the edits with no message.
        Map<String, String> map = new HashMap<>();
        map.put("cardId", myInviModel.getId() + "");
        map.put("desc", tvContent.getText().toString());
        map.put("title", tvTitle.getText().toString());
        map.put("firstPage", imageUrl);
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v2/saveCardShare", map, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFail(int failCode, String msg) {
            }
        });
    }


    /**
     * Sends a webpage message to WeChat with the link, the displayed title and description, and
     * the cover view's drawing cache converted to bytes as the thumbnail. flag picks the chat or
     * Timeline scene, and the current time in milliseconds tags the request.
     */
    public void showShareWeix(int flag, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tvTitle.getText().toString();
        msg.description = tvContent.getText().toString();

        // Kept enabled so getDrawingCache returns a bitmap of the cover as currently displayed.
        im.setDrawingCacheEnabled(true);
        msg.thumbData = SceeanUtil.bmpToByteArray(im.getDrawingCache(), false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag;
        iwxapi.sendReq(req);
    }
}
