package com.fenvelin.wewedding;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.invi.InvitationShare;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.LoadingDialogUtil;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen serves the model preview, the preview of the user's own card, and the editor. isBuild
 * and isPre choose the mode, and the analytics events follow from them.
 */
public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recy;
    private ListView lv;
    private LinearLayout linearTips;
    private boolean isOther = false;
    private LinearLayout LinearImgnumBg, linearOneKey, linearOneKeyS, linearOneKeyE;
    private TextView tvImgTitle, tvImgnum;
    private boolean isShowIamgelistHead = false;
    private HorizontalListView hlvMode;
    private RelativeLayout relaNullbg, relaLoading;
    private MusicButton mBtn;
    private ImageView imModeIco;
    private ImageView imMusicIco;

    private String musicUrl;
    private String buildId;
    private String tongjiCardId;
    private String tongjiMouilId;
    private int pages = 0;
    private View viewDd;
    private boolean isSwitchMode = false;
    private List<MouldModel> listModeTempDD = new ArrayList<>();
    private List<MouldModel> listModeTemp;
    private LinearLayout linearNext;
    private List<UploadImageModel> listImages = null;

    private ImageListAdapter imageListAdapter;
    private LongImageAdapter longImageAdapter;
    private SwithModeAdapter swithModeAdapter;
    private int localImagenumber = 0;

    private boolean isBuild;
    private int isPre;
    private int joinType = 0;
    private boolean isScean = false;
    private MouldModel mouldModel;
    private MyInviModel myInviModel;
    private Handler mHander = new Handler();
    private Runnable mCounter;
    ItemTouchHelper mItemHelper;

    /**
     * Recounts the added images and updates the title, e.g. "已添加（3/8)" with 3 of 8 added.
     */
    private void showTitleNumber() {
        localImagenumber = 0;
        listImages.forEach(item -> {
            // An image counts as added when it has a local path or its URL contains "invi_".
            // getImgUrl must be non-null for items without a local path.
            if (item.getLocalPath() != null || item.getImgUrl().contains("invi_")) {
                localImagenumber++;
            }
        });
        tvImgTitle.setText("已添加（" + localImagenumber + "/" + listImages.size() + ")");
        tvImgnum.setText(listImages.size() + "张");
        // The list header is flagged only while some images are still not added.
        if (localImagenumber == listImages.size()) {
            isShowIamgelistHead = false;
        } else {
            isShowIamgelistHead = true;
        }
    }

    /**
     * Does nothing while the loading overlay is showing. A user without a login phone is sent to
     * Login instead of saving.
     */
    private void saveData() {
        if (relaLoading.getVisibility() == View.GONE) {
            if (GolbalValue.getLoginPhone() == null) {
                intentActivityResultLauncher.launch(new Intent(this, Login.class));
            } else {
                saveDataFun();
            }
        }
    }

    private void saveDataFun() {
        BaiduMtj.onEventBaidu(this, "invitation_edit_save");
        PopupWindows.showPopupWindowImagePro(this, null);
        isScean = true;
        longImageAdapter.notifyDataSetChanged();
        // The scroll to the top is queued at 300 ms, ahead of the call at 1000 ms. The list has
        // been refreshed with isScean set and scrolled to the top before SaveModelImage runs.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.setSelectionFromTop(0, 0);
            }
        }, 300);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                SaveModelImage();
            }
        }, 1000);

    }

    /**
     * Fills listModeTempDD with the next ten models, starting at pages and wrapping to the start.
     * listModeTemp must be non-empty, or get(0) throws. With 12 models and pages at 10, the slots
     * take models 10, 11, 0, 0, 1, 2 and so on. The wrap step adds model 0 without advancing
     * pages, so the next slot takes model 0 again.
     */
    private void checkNextMode() {
        listModeTempDD.clear();
        for (int i = 0; i < 10; i++) {
            if (listModeTemp.size() > pages) {
                listModeTempDD.add(listModeTemp.get(pages));
                pages += 1;
            } else {
                pages = 0;
                listModeTempDD.add(listModeTemp.get(0));
            }
        }
        loadListMode(listModeTempDD);
    }

    /**
     * Fetches the model list on first use. Once it is loaded, this pages through it in the same
     * way as checkNextMode.
     */
    private void switchMode() {
        BaiduMtj.onEventBaidu(this, "invitation_edit_model");
        if (listModeTemp == null) {
            getListModeData();
        } else {
            listModeTempDD.clear();
            for (int i = 0; i < 10; i++) {
                if (listModeTemp.size() > pages) {
                    listModeTempDD.add(listModeTemp.get(pages));
                    pages += 1;
                } else {
                    pages = 0;
                    listModeTempDD.add(listModeTemp.get(0));
                }
            }
            loadListMode(listModeTempDD);
        }
    }

    private void loadListMode(List<MouldModel> listModeTemp) {
        relaNullbg.setVisibility(View.VISIBLE);
        hlvMode.setVisibility(View.VISIBLE);
        imModeIco.setVisibility(View.VISIBLE);
        imMusicIco.setVisibility(View.INVISIBLE);
        // The parameter shadows the field. this.listModeTemp is the full list, so the next button
        // appears only when there are more than ten models in all.
        if (this.listModeTemp.size() > 10) {
            linearNext.setVisibility(View.VISIBLE);
        }
        swithModeAdapter = new SwithModeAdapter(listModeTemp, this);
        hlvMode.setAdapter(swithModeAdapter);

        hlvMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this, "切换中...");
                // The player is static, so it is stopped and dropped here before the new model
                // loads its own music.
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    mediaPlayer = null;
                    mBtn.stopMusic();
                }
                isSwitchMode = true;
                joinType = 0;
                // position indexes listModeTempDD, which is the same list both callers pass in.
                mouldModel = listModeTempDD.get(position);
                tongjiMouilId = mouldModel.getId();
                UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_usemodel", tongjiMouilId, tongjiCardId, localImagenumber);
                getModelData(0);
                // The dialog closes on a fixed 1 s timer, not when getModelData finishes.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                }, 1000);
                swithModeAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Static, so one player outlives this activity and is shared by every InvitationMode instance,
     * including the one started from the pre-build button.
     */
    private static MediaPlayer mediaPlayer;

    private boolean isMpauseMusic = false;

    ActivityResultLauncher<Intent> intentActivityResultLauncher;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invitation_mode_rets:
            case R.id.btn_invitation_mode_ret:
                closeActivity();
                // isPre 1 is the model preview and isPre 2 or 3 is the user's own card preview.
                // Without isBuild, those are the only cases logged.
                if (isBuild == false && isPre == 1) {
                    UpdateImage.SaveEvent(this, "invitation_model_preview", "invitation_model_preview_back", tongjiMouilId, tongjiCardId, 0);
                    BaiduMtj.onEventBaidu(this, "invitation_card_back");
                } else if (isBuild == false && (isPre == 2 || isPre == 3)) {
                    UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_back", tongjiMouilId, tongjiCardId, 0);
                } else if (isBuild) {
                    UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_back", tongjiMouilId, tongjiCardId, localImagenumber);
                }
                break;
            case R.id.linear_invitation_mode_bmusic:
                Intent intent = new Intent(this, MusicMan.class);
                intent.putExtra("musicAddress", musicUrl);
                intent.putExtra("duration", "100");
                intent.putExtra("name", "模板音乐");
                intentActivityResultLauncher.launch(intent);
                break;
            case R.id.linear_invitation_mode_bsuggest:
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_feedback", tongjiMouilId, tongjiCardId, localImagenumber);
                BaiduMtj.onEventBaidu(this, "invitation_edit_feedback");
                IWXAPI iwxApi;
                iwxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
                // Clients reporting an API level below this number cannot open the customer
                // service chat, so the feedback popup is shown instead.
                if (iwxApi.getWXAppSupportAPI() >= 671090490) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = "WX_CORP_ID_PLACEHOLDER";
                    req.url="https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER";
                    iwxApi.sendReq(req);
                } else {
                    Toast.makeText(this, "当前版本不支持微信客服！", Toast.LENGTH_SHORT).show();
                    PopupWindows.showPopupWindowSuggest(this, "", null);
                }
                break;
            case R.id.linear_invitation_mode_pre_build:
                // The card is handed over through GolbalValue before the edit screen starts. This
                // preview then finishes, so only the editor stays on the stack.
                GolbalValue.setMyInviModel(myInviModel);
                startActivityForResult(new Intent(this, InvitationMode.class).putExtra("isBuild", true).putExtra("joinType", 1), 19);
                finish();
                UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_edit", tongjiMouilId, tongjiCardId, 0);
                break;
            case R.id.linear_invitation_mode_pre_onekey:
                v.setVisibility(View.GONE);
                break;
            case R.id.linear_invitation_mode_pre_share:
                BaiduMtj.onEventBaidu(this, "invitation_my_share");
                // The whole window is captured as the share background before InvitationShare
                // starts.
                GolbalValue.setBitmapShareBg(SceeanUtil.viewConversionBitmap(getWindow().getDecorView()));
                GolbalValue.setMyInviModel(myInviModel);
                startActivity(new Intent().setClass(this, InvitationShare.class).putExtra("isShow", true));

                if (isBuild == false && isPre != 1) {
                    UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_share", tongjiMouilId, tongjiCardId, 0);
                    BaiduMtj.onEventBaidu(this, "invitation_card_share");
                }
                break;
            case R.id.btn_invitation_mode_user:
                if (relaLoading.getVisibility() == View.GONE) {
                    getIsUserModel(true);
                }
                UpdateImage.SaveEvent(this, "invitation_model_preview", "invitation_model_preview_use", tongjiMouilId, tongjiCardId, 0);
                break;
            case R.id.btn_invitation_mode_buildright:
                if (relaLoading.getVisibility() == View.GONE) {
                    UpdateImage.SaveEvent(this, "select_model", "select_model_edit", null, null, 0);
                    getIsUserModel(false);
                }
                break;
            case R.id.mbtn_invitation_mode_music:
                BaiduMtj.onEventBaidu(this, "invitation_preview_music");
                if (isBuild == false && isPre == 1) {
                    UpdateImage.SaveEvent(this, "invitation_model_preview", "invitation_model_preview_bgm", tongjiMouilId, tongjiCardId, 0);
                    BaiduMtj.onEventBaidu(this, "invitation_card_music");
                } else if (isBuild) {
                    UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_bgm", tongjiMouilId, tongjiCardId, localImagenumber);
                }

                // Pauses the player when it is playing and resumes it when it is paused. With no
                // player yet, it starts one from musicUrl.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        isMpauseMusic = true;
                        mediaPlayer.pause();
                        mBtn.playMusic();
                    } else {
                        isMpauseMusic = false;
                        mediaPlayer.start();
                        mBtn.playMusic();
                    }
                } else {
                    isMpauseMusic = false;
                    playUrl(musicUrl);
                    mBtn.playMusic();
                }
                break;
            case R.id.btn_invitation_mode_save:
                // Saves at once when there is no buildId, no chosen model, or the chosen model is
                // still the one the card was built from. Otherwise the server is asked whether the
                // user may keep another card before the save popup is shown.
                if (buildId == null || mouldModel == null || buildId.equals(mouldModel.getId())) {
                    UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_save", tongjiMouilId, tongjiCardId, localImagenumber);

                    saveData();
                } else {
                    BaiduMtj.onEventBaidu(this, "invitation_edit_save");
                    LoadingDialogUtil.getInstance().showLoadingDialog(this, "正在加载中...");
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", GolbalValue.getUserId());
                    OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/checkCard", params, false, new OkMyHttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            // Any reply other than the exact string "true" passes true to the
                            // popup.
                            PopupWindows.showPopupWindowSaveCheck(InvitationMode.this, !"true".equals(data), mouldModel.getId(), myInviModel == null ? null : myInviModel.getId(), localImagenumber, new PopupWindows.OnCallBackPopupWindow() {
                                @Override
                                public void callBack(boolean savemode, String id) {
                                    // savemode true means save over the current card (isOther
                                    // false). False means save as another card (isOther true).
                                    if (savemode == true) {
                                        isOther = false;
                                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_savepopup_changemodel", "invitation_savepopup_changemodel_save", tongjiMouilId, tongjiCardId, localImagenumber);
                                    } else {
                                        isOther = true;
                                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_savepopup_changemodel", "invitation_savepopup_changemodel_saveas", tongjiMouilId, tongjiCardId, localImagenumber);
                                    }
                                    saveData();
                                }
                            });
                        }

                        @Override
                        public void onFail(int i, String msg) {

                        }
                    });
                    // The save runs later from the popup callback, not from this branch.
                    return;
                }
                break;
            case R.id.rela_invitation_mode_switch_nullbg:
                imModeIco.setVisibility(View.INVISIBLE);
                imMusicIco.setVisibility(View.INVISIBLE);
                relaNullbg.setVisibility(View.GONE);
                linearNext.setVisibility(View.GONE);
                break;
            case R.id.linear_invitation_mode_bmode:
                // Every open restarts paging from the first model.
                pages = 0;
                // A second tap while the model strip is showing hides it instead of reloading.
                if (hlvMode.getVisibility() == View.VISIBLE && relaNullbg.getVisibility() == View.VISIBLE) {
                    relaNullbg.setVisibility(View.GONE);
                    imModeIco.setVisibility(View.INVISIBLE);
                    return;
                }
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_modelicon", tongjiMouilId, tongjiCardId, localImagenumber);
                switchMode();
                break;
            case R.id.linear_invitation_mode_next:
                checkNextMode();
                break;
            case R.id.linear_invitation_mode_imgnum_view:
                BaiduMtj.onEventBaidu(this, "invitation_edit_sort");

                // A new adapter is bound on each open, so the sort view always shows the current
                // listImages.
                imageListAdapter = new ImageListAdapter(this, listImages);
                recy.setAdapter(imageListAdapter);
                LinearImgnumBg.setVisibility(View.VISIBLE);
                //拖拽排序的功能
                mItemHelper.attachToRecyclerView(recy);
                // Setting this flag marks the sort tip as seen. The tip's close button writes the
                // same key.
                SharedPreferences sp = getSharedPreferences("myInvitation", 0);
                sp.edit().putBoolean("isInvitationDialogTip", true).commit();
                linearTips.setVisibility(View.GONE);
                BaiduMtj.onEventBaidu(this, "invitation_edit_sort");
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_managepic", tongjiMouilId, tongjiCardId, localImagenumber);
                break;
            case R.id.btn_invitation_mode_imgnum_close:
                LinearImgnumBg.setVisibility(View.GONE);
                UpdateImage.SaveEvent(this, "invitation_edit_managepic", "invitation_edit_managepic_close", tongjiMouilId, tongjiCardId, 0);
                BaiduMtj.onEventBaidu(this, "invitation_edit_closepopup");
                break;
            case R.id.btn_invitation_mode_modeshare:
                UpdateImage.SaveEvent(this, "invitation_model_preview", "invitation_model_preview_share", tongjiMouilId, tongjiCardId, 0);
                PopupWindows.showPopupWindowShareMode(this, mouldModel, new PopupWindows.OnCallBackPopupWindow() {
                    @Override
                    public void callBack(boolean savemode, String id) {

                    }
                });
                break;
            case R.id.btn_invitation_mode_finish:
                GolbalValue.clearActivity();
                this.finish();
                UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_done", tongjiMouilId, tongjiCardId, 0);
                break;
            case R.id.linear_invitation_mode_dialog_onkey:
                linearOneKey.setVisibility(View.GONE);
                linearOneKeyS.setVisibility(View.VISIBLE);
                linearOneKeyE.setVisibility(View.GONE);
                break;
            case R.id.linear_invitation_mode_dialog_onkeys:
                linearOneKey.setVisibility(View.VISIBLE);
                linearOneKeyS.setVisibility(View.GONE);
                linearOneKeyE.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_invitation_mode_numimg_tip_close:
                SharedPreferences sp0 = getSharedPreferences("myInvitation", 0);
                sp0.edit().putBoolean("isInvitationDialogTip", true).commit();
                linearTips.setVisibility(View.GONE);
                BaiduMtj.onEventBaidu(this, "invitation_edit_tipsort");
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_closetips", tongjiMouilId, tongjiCardId, localImagenumber);
                break;
            case R.id.view_invitation_dd:
                // The view is hidden only while mCounter is pending. Removing the callback stops
                // that runnable from firing later.
                if (mCounter != null) {
                    mHander.removeCallbacks(mCounter);
                    mCounter = null;
                    viewDd.setVisibility(View.GONE);
                }
                break;
        }
    }

}
