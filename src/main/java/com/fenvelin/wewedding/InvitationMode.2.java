package com.fenvelin.wewedding;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.fenvelin.datepicker.DateFormatUtils;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.LoadingImage;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// This file is one excerpt of the InvitationMode activity. It covers intent handling,
// loading the mould or card data, switching between one-key sample images, sharing
// and the layout of the preview dialog. Members it uses that are declared in other
// excerpts:
//   private void playUrl(String s)
//   private void loadData()
//   public void scrollBy(int i)
//   public void getImageList(int imgeNum)
//   class SwithModeAdapter extends BaseAdapter
public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    //切换模式点击
    private Button btnModeShare;
    private MusicButton mBtn;
    private MyInviModel myInviModel;//已制作的卡片
    private MouldModel mouldModel;//模板
    private boolean isBuild;
    //标题
    private TextView tvTitle;
    private TextView tvNumber;
    private InvitationModel invitationModel;

    //预览模式点击返回
    private Button btnRets;
    //布局
    private LinearLayout linearUser;
    private LinearLayout linearHead;
    private LinearLayout linearTips;
    //盖：
    private View viewDd;

    private int isPre;
    private Button btnFinish;
    private Button btnBuildRight;
//    预览背景
    private LinearLayout linearPreBg;
    private LinearLayout linearBuildbg;
//    编辑
    private LinearLayout linearBuildBG;
    private TextView tvBar;//预览
    private ImageView imVipMode;

    private String musicUrl;

    private int joinType = 0;
    private String buildId;
    private Handler mHander = new Handler();
    private boolean isLoadinging;//数据是否在加载中；
    private String tongjiCardId;
    private String tongjiMouilId;

//    上传图片
    private Map<Integer,UploadImageModel> mapUpload = new HashMap<>();
//    本地音乐播放器
    private static MediaPlayer mediaPlayer;
//    图片数量
    private LinearLayout linearImgnum;
//    加载中遮罩
    private RelativeLayout relaLoading;
//    一键生成气泡
    private LinearLayout linearOneKey;
    private LinearLayout linearOneKeyS;
    private LinearLayout linearOneKeyE;
    private Button btnMake;
    private TextView tvOnekeyNum;
//    左侧添加图片的bg
    private LinearLayout LinearImgnumBg;
//    选择模板
    private SwithModeAdapter swithModeAdapter;
    private boolean isShowOneKey;
    private HorizontalListView hvlOneKey;
//    图片
    private LoadingImage loadingImage;
//    对话框图片搂
    private RelativeLayout relaDialogTop;
    private LinearLayout relaDialog;
    ImageView imgShowLeft;
    ImageView imgCenter ;
    ImageView imgRight;
    InvitationModel.PagesDTO.ElementsDTO imTemp;
//    share url
    String imageUrl = null;

    /**
     * Sets the screen up from the intent. With isBuild, joinType 0 starts a card from the global
     * mould, 1 edits the global card, and 2 restores a draft from SharedPreferences. Without it,
     * isPre 1 previews a mould, 4 previews the one-key results, and any other value previews a
     * card.
     */
    private void getIntentData() {
        isBuild = getIntent().getBooleanExtra("isBuild", false);
        if (isBuild) {
            //      配图
            linearImgnum.setVisibility(View.VISIBLE);
            viewDd.setVisibility(View.GONE);
            btnModeShare.setVisibility(View.GONE);
            linearBuildbg.setVisibility(View.VISIBLE);
            joinType = getIntent().getIntExtra("joinType", 0);
            if (joinType == 0) {
                mouldModel = GolbalValue.getMouldModel();
                tongjiMouilId = mouldModel.getId();
                // A new card starts with placeholder names and address, and its wedding time is
                // the current time.
                myInviModel = new MyInviModel();
                myInviModel.setAddress("成都天府广场");
                myInviModel.setBrideName("先生");
                myInviModel.setGroomName("女士");
                myInviModel.setGuest(true);
                String times = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
                myInviModel.setWeddingDate(times + ":00");
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                getModelData(0);
                //        选择多张上传
                if (GolbalValue.getListCheckFile() == null||GolbalValue.getListCheckFile().isEmpty())
                    getImageList(mouldModel.getPicNum());
            } else if (joinType == 1) {
                myInviModel = GolbalValue.getMyInviModel();
                myInviModel.setGuest(true);
                loadingImage.loadBitmap(myInviModel.getFirstPage());
                getModelData(1);
                tongjiCardId = myInviModel.getId();
                tongjiMouilId = buildId = myInviModel.getMouldId();
            } else if (joinType == 2) {
                // The draft restore never calls getModelData. It rebuilds the views from the
                // stored JSON and hides the mask on its own after 1300 ms.
                String myInvitaContent = SharePreFerencesInter.getInvitationContent(this);
                String invitaContent_image = SharePreFerencesInter.getInvitationImage(this);
                myInviModel = OkHttpManager.mGson.fromJson(myInvitaContent, MyInviModel.class);
                mapUpload = OkHttpManager.mGson.fromJson(invitaContent_image, HashMap.class);
                invitationModel = OkHttpManager.mGson.fromJson(myInviModel.getCardInfo(), InvitationModel.class);
                tongjiMouilId = buildId = myInviModel.getMouldId();
                loadingImage.loadBitmap(myInviModel.getFirstPage());
                initViewShow();
                loadData();
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relaLoading.setVisibility(View.GONE);
                    }
                }, 1300);
            }
        } else {
            //      预览
            linearImgnum.setVisibility(View.GONE);
            viewDd.setVisibility(View.VISIBLE);
            linearBuildbg.setVisibility(View.GONE);
            // A missing extra counts as a mould preview.
            isPre = getIntent().getIntExtra("isPre", 1);
            if (isPre == 1) {//模板预览
                GolbalValue.addActivity(this);
                mouldModel = GolbalValue.getMouldModel();
                tongjiMouilId = mouldModel.getId();
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                LogSeeModel();
                getModelData(0);
            } else if (isPre == 4) {
                GolbalValue.addActivity(this);
                isShowOneKey = true;
                // The one-key list must hold at least one mould. The first one is shown and
                // becomes the global mould.
                tvOnekeyNum.setText("已为你智能生成" + GolbalValue.getListCheckImage().size() + "份作品");
                mouldModel = GolbalValue.getListCheckImage().get(0);
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                GolbalValue.setMouldModel(mouldModel);
                tongjiMouilId = mouldModel.getId();
                getModelData(0);
            } else {//卡片预览
                myInviModel = GolbalValue.getMyInviModel();
                tongjiMouilId = myInviModel.getMouldId();
                tongjiCardId = myInviModel.getId();
                loadingImage.loadBitmap(myInviModel.getFirstPage());
                getModelData(1);
                // A card preview has no header row.
                linearHead.setVisibility(View.GONE);
            }
        }
    }
//    获取数据
    private void getModelData(int type) {
        // This flag is cleared only on success, so it stays true after a failed request.
        isLoadinging = true;
        String url ;
        Map<String,String> maps = new HashMap<>();
        if(type==0){
            maps.put("mouldId",""+mouldModel.getId());
            maps.put("userId",GolbalValue.getUserId());
            url = "/icard/card/v1/getMouldById";
        }else{
            maps.put("cardId",""+myInviModel.getId());
            maps.put("app", "card");
            url = "/icard/card/v1/get_card_by_id";
        }

        OkHttpManager.getInstance().HttpRequestUrlGet(url, maps, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String str) {
                // The parse target follows the entry mode, not the type argument: fresh builds and
                // mould or one-key previews get a mould whose first element's mouldInfo holds the
                // card JSON, while every other mode gets a card whose cardInfo holds it. These
                // fields are read when the response arrives, so a mode change in between would
                // pick the other branch.
                if ((isBuild && joinType == 0) || (!isBuild && (isPre == 1||isPre==4))) {
                    mouldModel = OkHttpManager.mGson.fromJson(str, MouldModel.class);
                    String mouldInfo = mouldModel.getElementVOList().get(0).getMouldInfo();
                    String info = mouldInfo.substring(0, mouldInfo.length());
                    invitationModel = OkHttpManager.mGson.fromJson(info, InvitationModel.class);
                    tongjiMouilId = mouldModel.getId();
                    if (mouldModel.getAmount()!=null){
                        imVipMode.setVisibility(View.VISIBLE);
                    }
                } else {
                    myInviModel = OkHttpManager.mGson.fromJson(str, MyInviModel.class);
                    invitationModel = OkHttpManager.mGson.fromJson(myInviModel.getCardInfo(), InvitationModel.class);
                    tongjiMouilId = myInviModel.getMouldId();
                    tongjiCardId = myInviModel.getId();
                    if (myInviModel.getAmount()!=null){
                        imVipMode.setVisibility(View.VISIBLE);
                    }
                }
                btnMake.setVisibility(View.VISIBLE);
                // A priced mould shows "免费试做" only while it is locked and the unlock-all flag is
                // off. Free moulds and card-only responses (mouldModel still null) always show
                // "制作同款".
                if (mouldModel!=null&&mouldModel.getAmount()!=null){
                    if (GolbalValue.isIsUnlockAll()){
                        btnMake.setText("制作同款");
                    }else{
                        if (!mouldModel.isLock()) {
                            btnMake.setText("制作同款");
                        }else{
                            btnMake.setText("免费试做");
                        }
                    }
                }else{
                    btnMake.setText("制作同款");
                }

                initViewShow();
                loadData();
                // The one-key adapter is created once. Later getModelData calls from item clicks
                // reuse it instead of resetting the list.
                if (isPre==4&&swithModeAdapter==null){
                    loadImageCheckList();
                }
                // The loading mask stays up for 4000 ms after the data arrives. Only preview modes
                // then start the mCounter runnable.
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relaLoading.setVisibility(View.GONE);
                        if (!isBuild)
                            mHander.postDelayed(mCounter, 100);
                    }
                }, 4000);

                isLoadinging = false;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(InvitationMode.this, "请柬数据出错", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //    选择模板
    private void loadImageCheckList(){
        swithModeAdapter = new SwithModeAdapter(GolbalValue.getListCheckImage(),this);
        hvlOneKey.setAdapter(swithModeAdapter);
        hvlOneKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this,"切换中...");
                // Stops and drops the shared player before the new mould loads. Its initViewShow
                // can then start the new mould's music without overlapping the old one.
                if (mediaPlayer!=null){
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    mediaPlayer = null;
                    mBtn.stopMusic();
                }
                mouldModel = GolbalValue.getListCheckImage().get(position);
                GolbalValue.setMouldModel(mouldModel);
                tongjiMouilId = mouldModel.getId();
                getModelData(0);
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        viewDd.setVisibility(View.VISIBLE);
                        // The scroll runnable is rebuilt 1500 ms after the switch. It advances 2
                        // px every 6 ms once the next data load posts it.
                        mCounter = new Runnable() {
                            @Override
                            public void run() {
                                scrollBy(2);
                                mHander.postDelayed(this, 6);
                            }
                        };
                    }
                }, 1500);

                swithModeAdapter.notifyDataSetChanged();
            }
        });
    }
 /**
  * Fetches the share image for the current card. imageUrl is set only when firstPage contains
  * "http", so otherwise it keeps its previous value, and failures are ignored.
  */
 private void getShareContent(){
        HashMap<String,String> params = new HashMap<>();
        params.put("cardId",""+myInviModel.getId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/getCardShare", params, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String str) {
                if (str!=null){
                    try {
                        JSONObject obj = new JSONObject(str);
                        if (obj.has("firstPage")&&obj.getString("firstPage").contains("http"))
                        imageUrl = obj.getString("firstPage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
 }

    /**
     * Records a view of this mould. No callback is passed, so the result is never read.
     */
    private void LogSeeModel() {
        Map<String, String> maps = new HashMap<>();
        maps.put("isUser", "false");
        maps.put("mouldId", mouldModel.getId());
        maps.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/saveMouldRecord", maps, false, null);

    }


    /**
     * Sizes the three preview slices to the element in imTemp, using SceeanUtil.gSc with the card
     * width. It reads linearBuildbg's height, which is 0 before layout, so it is called after
     * window focus.
     */
    private void ShowDialog() {
        relaDialog.setVisibility(View.VISIBLE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int heightBg = linearBuildbg.getHeight();
        int imCenterWid = SceeanUtil.gSc(this, imTemp.getStyles().getWidth(), invitationModel.getWidth());
        int imLeftWid = SceeanUtil.gSc(this, imTemp.getStyles().getLeft(), invitationModel.getWidth());
        int linearImHeight = SceeanUtil.gSc(this, imTemp.getStyles().getHeight(), invitationModel.getWidth());//文件图片高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imCenterWid, linearImHeight);
        imgCenter.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(imLeftWid, linearImHeight);
        imgShowLeft.setLayoutParams(layoutParamsLeft);
        // The right image fills whatever width is left. For example, a 1080 px screen with left
        // 100 and center 600 leaves 380 for the right image.
        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(width - imCenterWid-imLeftWid, linearImHeight);
        imgRight.setLayoutParams(layoutParamsRight);
        // The top area spans the full screen width and is as tall as the build background plus the
        // element's scaled top offset.
        LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(width, heightBg+SceeanUtil.gSc(this, imTemp.getStyles().getTop(), invitationModel.getWidth()));
        relaDialogTop.setLayoutParams(layoutParamsTop);
    }

    /**
     * Every optional bar and button is hidden first, and then each mode turns on its own set. A
     * mode that turns nothing on keeps them hidden.
     */
    private void initViewShow() {
        linearPreBg.setVisibility(View.GONE);
        LinearImgnumBg.setVisibility(View.GONE);
        tvBar.setVisibility(View.GONE);
        btnFinish.setVisibility(View.GONE);
        btnBuildRight.setVisibility(View.GONE);
        linearOneKey.setVisibility(View.GONE);
        linearOneKeyS.setVisibility(View.GONE);
        linearOneKeyE.setVisibility(View.GONE);

        if (isBuild) {
            linearUser.setVisibility(View.GONE);
            btnRets.setVisibility(View.GONE);
            btnModeShare.setVisibility(View.GONE);
            linearHead.setVisibility(View.VISIBLE);
            linearBuildbg.setVisibility(View.VISIBLE);
//            有自定义音乐则播放自定义音乐，否则播放原曲
            musicUrl = invitationModel.getOriginSong();
            if (invitationModel.getCustomSong()!=null&&invitationModel.getCustomSong().length()>0){
                musicUrl = invitationModel.getCustomSong();
            }
            playUrl(musicUrl);
        } else {
            if (isPre == 1) {
                linearUser.setVisibility(View.VISIBLE);
                btnModeShare.setVisibility(View.VISIBLE);
                linearHead.setVisibility(View.GONE);
                // Without a mould, the user bar stays hidden and no music starts.
                if (mouldModel==null){
                    linearUser.setVisibility(View.GONE);
                }else {
                    musicUrl = mouldModel.getMouldMusic();
                    tvTitle.setText(mouldModel.getTitle());
                    tvNumber.setText(mouldModel.getPicNum() + "图");
                    Log.d("TAG", "initViewShow: " + musicUrl);
                    playUrl(musicUrl);
                }
            } else if(isPre==3||isPre==2){//编辑预览/点击完成后
                linearUser.setVisibility(View.GONE);
                btnModeShare.setVisibility(View.GONE);
                btnRets.setVisibility(View.GONE);
                linearBuildbg.setVisibility(View.GONE);
                tvBar.setVisibility(View.VISIBLE);
                linearHead.setVisibility(View.VISIBLE);//预览
                linearPreBg.setVisibility(View.VISIBLE);
                musicUrl = invitationModel.getOriginSong();
                if (invitationModel.getCustomSong()!=null&&invitationModel.getCustomSong().length()>0){
                    musicUrl = invitationModel.getCustomSong();
                }
                playUrl(musicUrl);
                // isPre 2 follows a save and shows the finish button. isPre 3 keeps that button's
                // space with INVISIBLE instead of GONE.
                if (isPre==2) {
                    tvBar.setText("保存成功");
                    btnFinish.setVisibility(View.VISIBLE);
                    linearBuildBG.setVisibility(View.GONE);
                }else{
                    btnFinish.setVisibility(View.INVISIBLE);
                }
            }else if (isPre==4){
                tvBar.setText(mouldModel.getTitle());
                linearUser.setVisibility(View.GONE);
                btnModeShare.setVisibility(View.GONE);
                btnRets.setVisibility(View.GONE);
                tvBar.setVisibility(View.VISIBLE);
                tvBar.setGravity(Gravity.LEFT);
                btnBuildRight.setVisibility(View.VISIBLE);
                linearOneKey.setVisibility(View.VISIBLE);
                linearOneKeyE.setVisibility(View.VISIBLE);
//            有自定义音乐则播放自定义音乐，否则播放原曲
                musicUrl = invitationModel.getOriginSong();
                if (invitationModel.getCustomSong()!=null&&invitationModel.getCustomSong().length()>0){
                    musicUrl = invitationModel.getCustomSong();
                }
                playUrl(musicUrl);
            } else {
                linearUser.setVisibility(View.GONE);
                btnModeShare.setVisibility(View.GONE);
//            有自定义音乐则播放自定义音乐，否则播放原曲
                musicUrl = invitationModel.getOriginSong();
                if (invitationModel.getCustomSong()!=null&&invitationModel.getCustomSong().length()>0){
                    musicUrl = invitationModel.getCustomSong();
                }
                playUrl(musicUrl);
            }
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // This brings the music button back in line with a player that kept playing while the
            // window lost focus.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (mBtn.state != 1) {
                    mBtn.playMusic();
                }
            }
        }
        if (hasFocus) {
            SharedPreferences preferences = getSharedPreferences("myInvitation", Context.MODE_PRIVATE);
            if (!preferences.getBoolean("isInvitationDialog",false)){
                if (isBuild) {
                    // The flag is committed before the dialog appears, so the guide shows at most
                    // once per install. The 500 ms delay lets the layout settle before ShowDialog
                    // reads view heights.
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preferences.edit().putBoolean("isInvitationDialog",true).commit();
                            ShowDialog();
                        }
                    }, 500);
                }
            }
            // The tip banner shows on build screens until isInvitationDialogTip is set to true.
            if (!preferences.getBoolean("isInvitationDialogTip",false)){
                if (isBuild) {
                    linearTips.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    private Runnable mCounter ;
}
