/*
 * Renders a wedding card from a JSON page model. Depending on intent extras it previews a
 * template, previews a saved card, or edits a card and uploads it. getIntentData reads isBuild,
 * joinType and isPre, and getModelData fetches the model. initViewShow then sets the bars and
 * music, and loadData builds listImages and mapUpload, the shared upload slots whose ids run from
 * numImageId by position. LongImageAdapter draws each page as absolutely placed views, and its
 * text popups, time picker, map and image pickers write back into invitationModel, myInviModel and
 * the slots. Saving runs saveData, saveDataFun, SaveModelImage, SaveModel and updateFinish.
 */
package com.fenvelin.wewedding;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenvelin.datepicker.CustomDatePicker;
import com.fenvelin.datepicker.DateFormatUtils;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.invi.InvitationShare;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.util.CacheUtil;
import com.fenvelin.util.LunarCalendarlUtils;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.DownTimerView;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.LoadingImage;
import com.fenvelin.view.PermissDialog;
import com.fenvelin.view.RoundImageView;
import com.fenvelin.view.ZoomImageView;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 请柬制作
 * </pre>
 * One screen serves the model preview, the preview of the user's own card, and the editor. isBuild
 * and isPre choose the mode, and the analytics events follow from them.
 * Shows an invitation template page by page and, in edit mode, lets the user change its text,
 * time, images and map place.
 */

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private Button btnRets;//返回
    private ListView lv;//模板集合列表
    private MouldModel mouldModel;//模板模型
    private SwithModeAdapter swithModeAdapter;//模板集合适配器
    /**
     * Shows the template or card first page while data loads; each branch of getIntentData hands
     * it the matching cover address through loadBitmap before any request is made.
     */
    private LoadingImage loadingImage;//loading动画
    private String musicUrl;//背景音乐
    private String musicUrlTemp;
    private String musicName;//音乐名称
    private MusicButton mBtn;//播放暂停
    private LinearLayout linearHead;//显示修改配置
    private LinearLayout linearUser;//显示做同款
    private Button btnMake;//做同款
    private Button btnModeShare;//分享
    private Button btnFinish;//完成
    private Button btnBuildRight;
    private LinearLayout linearBuildBG;//制作背景
    private MyInviModel myInviModel;//获取的数据模型
    private RelativeLayout relaNullbg;//空白切换菜单背景
    private HorizontalListView hlvMode;//切换菜单集合
    private TextView tvTitle;//标题
    private TextView tvBar;//切换/背景/音乐标识
    private LinearLayout linearBuildbg;
    private TextView tvNumber;//修改第___页
    private View viewDd;
    private ImageView imModeIco;//切换模板按钮图标
    private ImageView imMusicIco;//背景音乐按钮图标
    private LinearLayout linearNext;//切换模板菜单下一步
    private LinearLayout linearPreBg;//修改背景显示父类布局
    private LinearLayout linearImgnum;//图片多选控件按钮
    private TextView tvImgnum;//图片多选按钮数量
    private RecyclerView recy;//多选图片控件view
    private TextView tvImgTitle;//图片多选控件标识
    private LinearLayout LinearImgnumBg;//图片多选控件背景
    private LinearLayoutManager mLayoutManager;
    private LinearLayout linearTips;//多选图片控件topTips
    private Handler mHander = new Handler();//自动滚动计时器
    /**
     * Page model of the card being shown: pages of typed elements with styles and values. Every
     * page view, the draft and the save request read it, and edits write values straight into its
     * elements. The failure path of getModelData treats a null model as nothing loaded and closes
     * the screen.
     */
    private InvitationModel invitationModel;
    /**
     * True once the slot list must be refilled from images the user already has rather than from
     * element values. It is set when gallery files were handed over through GolbalValue or when a
     * template is picked from the switch menu, and loadData checks it to choose between its two
     * slot-building paths.
     */
    private boolean isSwitchMode = false;
    private List<MouldModel> listModeTemp;//模板集合
    /**
     * Entry kind in edit mode: 0 starts a new card from the template in GolbalValue, 1 edits an
     * existing card, 2 restores the draft kept in preferences. Picking another template in the
     * menu resets it to 0, so getModelData then parses a template and getUpdateData takes template
     * fields.
     */
    private int joinType = 0;//入口
    /**
     * Template id of the card being edited, set for joinType 1 and 2 and left null for a new card.
     * The save button compares it with the id of mouldModel to notice a template switch, and
     * updateFinish uses null to choose result code 99.
     */
    private String buildId;
    /**
     * True for the editor and false for every preview kind. Nearly every method, and
     * LongImageAdapter, read it to decide whether elements are editable, decorated with edit
     * marks, and whether the auto-scroll may start.
     */
    private boolean isBuild;
    /**
     * Preview kind when isBuild is false, read from the intent with default 1: 1 template preview,
     * 4 a list of generated templates, 2 and 3 card previews with the head bar, 2 also showing the
     * saved text and the finish button; any other value previews a saved card plainly. In edit
     * mode it stays 0.
     */
    private int isPre;
    /**
     * closeActivity offers the save popup only when this is true. Image picks, drags that trade
     * images, text taps, map taps and zoom gestures on a slot that already has a scale value set
     * it.
     */
    private boolean isBuildUser = false;//是否编辑过
    /**
     * When true, SaveModel creates a new card instead of updating the current one. Only the
     * save-as choice of the template-switch save popup sets it; the save choice clears it again.
     */
    private boolean isOther = false;
    /**
     * Place picked on the map screen under request 12. When set, getUpdateData sends its id,
     * coordinates and region names, and the location element loads the map bitmap from GolbalValue
     * instead of its stored value and drops the add-address hint.
     */
    private PoiItem poiItem;//定位

    /**
     * Batch of up to 10 templates shown in the switch menu, refilled from listModeTemp starting at
     * the cursor pages. Menu taps index into this batch, not into the full list.
     */
    private List<MouldModel> listModeTempDD = new ArrayList<>();

    /**
     * First upload element drawn in edit mode. ShowDialog sizes the guide overlay around its style
     * box, so it has to be set before the overlay is shown.
     */
    InvitationModel.PagesDTO.ElementsDTO imTemp;
    private boolean isPopupShow = false;//弹窗是否展开
    /**
     * Upload slots in page order, one per imgUpload element. After loadData, slot i carries image
     * id numImageId + i, and the single-image pickers rely on that by indexing with
     * listImageNumCheck - numImageId. It stays null until loadData runs in edit mode or for isPre
     * 4.
     */
    private List<UploadImageModel> listImages = null;//上传图片
    /**
     * The same slot objects keyed by image id. Page views find a slot by the element id that
     * loadData assigned, and SaveModelImage walks this map, not the list, to choose what to
     * upload. It is rebuilt whenever ids change and replaced from the draft JSON for joinType 2.
     */
    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();//上传图片
    private LongImageAdapter longImageAdapter;//多选控件适配器
    private ImageListAdapter imageListAdapter;//多选控件适配器

    /**
     * Full-screen loading mask. It also gates actions: saveData and the make buttons do nothing
     * while it is visible, so hiding it is what marks the data as ready.
     */
    private RelativeLayout relaLoading;//加载状态

    /**
     * 1-based page counter used while loadData walks the pages, so each slot records the page it
     * sits on. The edit path resets it to 0 before walking.
     */
    private int pageNum = 0;//记录页码
    /**
     * Holds an image id, not a list index; the slot index is this value minus numImageId. The
     * add-image button on a page and the add icon on a thumbnail set it before the picker opens.
     */
    private int listImageNumCheck = -1;//记录多选图片需修改的图片位置
    /**
     * Index in listImages of the thumbnail drawn with the selected border; -1 means none is
     * selected.
     */
    private int listImageNumItemPosstion = -1;//记录多选图片父类数据位置

    /**
     * Number of slots holding a user image, recounted by showTitleNumber and sent with most
     * analytics events of the editor.
     */
    private int localImagenumber = 0;

    private String tongjiMouilId;//制作模板统计模板ID
    private String tongjiCardId;//制作模板统计套装ID
    private boolean isMpauseMusic = false;   // 是否暂停过音乐
    String imageUrl = null;
    /**
     * Parses calendar element values; a value not in this pattern is retried with slashes as the
     * date separators.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean isShowIamgelistHead = false;//是否需要显示图片listhead
    /**
     * Set when a save starts. From then on the page views leave out the text edit border and the
     * address hint, and the image buttons get the other flag value, so the snapshot captured for
     * the first page shows the card without editor marks.
     */
    private boolean isScean = false;
    private LinearLayout relaDialog;
    private RelativeLayout relaDialogTop;
    private int musicIntPosstion = 0;
    private LocalMedia oneImage;
    private ImageView imVipMode;//VIP按钮
    /**
     * Cursor into listModeTemp where the next batch of 10 templates starts. It is reset to 0 when
     * the template button opens the menu and when the cursor passes the end of the list.
     */
    private int pages = 0;
    /**
     * The three guide images of the first-use overlay, sized by ShowDialog, and below them its
     * close button, which a tap on an upload frame switches to the second tip and tags "isTrue".
     */
    ImageView imgShowLeft;
    ImageView imgCenter;
    ImageView imgRight;
    ImageView btnDialogCloase;
    private HorizontalListView hvlOneKey;
    private TextView tvOnekeyNum;
    private LinearLayout linearOneKey;
    private LinearLayout linearOneKeyS;
    private LinearLayout linearOneKeyE;
    private final String FONT_NUMSIYUAN = "SimSun";
    private SwithcAdapter swithcAdapter;
    /**
     * Images on the first two pages still loading. loadData adds one per image or upload element
     * there, each finished load subtracts one, and closeLoadingDialog hides the mask once it drops
     * below 1.
     */
    private int numberTemp = 0;
    private boolean isShowOneKey = false;
    /**
     * True while getModelData waits for an answer. scrollBy does nothing meanwhile, so the
     * auto-scroll never moves a list that is being replaced.
     */
    private boolean isLoadinging = false;
    /**
     * Static, so one player is shared by every instance of this screen, and a new instance started
     * from this one replaces the player this one was using. playUrl and onPause set it to null
     * after stopping it.
     */
    private static MediaPlayer mediaPlayer;//音乐播放控件
    /**
     * Base of slot image ids: slot i gets 1000 + i. The first-page snapshot and the map image
     * upload with ids 9999 and 10000, which stay apart from slot ids as long as a card has fewer
     * than 8999 slots.
     */
    static final int numImageId = 1000;
    /**
     * Time and adapter position of the previous thumbnail tap. A second tap on the same position
     * within 500 ms counts as a double tap.
     */
    private long lastClickTime = 0L;
    private int lastClickPosition = -1;

    /**
     * Binds the views and click listeners, then getIntentData picks the mode and starts loading.
     * The mask is made visible before that, so nothing can be saved before data arrives. When
     * SceeanUtil.isBigPhone reports a big phone, the list width is set from SceeanUtil.getSceanBi
     * with 375.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_mode);
        btnRets = findViewById(R.id.btn_invitation_mode_rets);
        btnRets.setOnClickListener(this);
        linearUser = findViewById(R.id.linear_invitation_mode_user);
        btnModeShare = findViewById(R.id.btn_invitation_mode_modeshare);
        btnModeShare.setOnClickListener(this);
        btnMake = findViewById(R.id.btn_invitation_mode_user);
        btnMake.setOnClickListener(this);
        tvNumber = findViewById(R.id.tv_invitation_mode_number);
        tvTitle = findViewById(R.id.tv_invitation_mode_title);
        findViewById(R.id.btn_invitation_mode_ret).setOnClickListener(this);
        linearHead = findViewById(R.id.linear_invitation_mode_prefee);
        findViewById(R.id.linear_invitation_mode_pre_share).setOnClickListener(this);
        linearPreBg = findViewById(R.id.linear_invitation_mode_prebg);
        linearBuildBG = findViewById(R.id.linear_invitation_mode_pre_build);
        linearBuildBG.setOnClickListener(this);
        tvBar = findViewById(R.id.tv_invitation_mode_tabar);
        btnFinish = findViewById(R.id.btn_invitation_mode_finish);
        btnFinish.setOnClickListener(this);
        btnBuildRight = findViewById(R.id.btn_invitation_mode_buildright);
        btnBuildRight.setOnClickListener(this);
        viewDd = findViewById(R.id.view_invitation_dd);
        viewDd.setOnClickListener(this);
        loadingImage = findViewById(R.id.loading_invitation_mode_load);
        linearBuildbg = findViewById(R.id.linear_invitation_mode_buildlinear);
        linearBuildbg.setOnClickListener(this);
        findViewById(R.id.linear_invitation_mode_bmode).setOnClickListener(this);
        imModeIco = findViewById(R.id.im_invitation_mode_smode_ico);
        findViewById(R.id.linear_invitation_mode_bmusic).setOnClickListener(this);
        imMusicIco = findViewById(R.id.im_invitation_mode_bmusic_ico);
        relaNullbg = findViewById(R.id.rela_invitation_mode_switch_nullbg);
        relaNullbg.setOnClickListener(this);
        hlvMode = findViewById(R.id.hlv_invitation_mode_munu_filtermode);
        linearNext = findViewById(R.id.linear_invitation_mode_next);
        linearNext.setOnClickListener(this);
        findViewById(R.id.linear_invitation_mode_bsuggest).setOnClickListener(this);
        findViewById(R.id.btn_invitation_mode_save).setOnClickListener(this);
        linearTips = findViewById(R.id.linear_invitation_imagenum_tip);
        linearImgnum = findViewById(R.id.linear_invitation_mode_imgnum_view);
        tvImgnum = findViewById(R.id.tv_invitation_mode_imgnum_num);
        linearImgnum.setOnClickListener(this);
        tvImgTitle = findViewById(R.id.tv_invitation_mode_imgnum_title);
        recy = findViewById(R.id.recyclerView_invitation_mode_imgnum);
        LinearImgnumBg = findViewById(R.id.linear_invitation_mode_imagenumbg);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recy.setLayoutManager(mLayoutManager);
        findViewById(R.id.btn_invitation_mode_imgnum_close).setOnClickListener(this);
        findViewById(R.id.btn_invitation_mode_numimg_tip_close).setOnClickListener(this);
        mBtn = findViewById(R.id.mbtn_invitation_mode_music);
        mBtn.setOnClickListener(this);
        imVipMode = findViewById(R.id.im_invitation_mode_vipmode);
        lv = findViewById(R.id.lv_invitation_mode);
        relaLoading = findViewById(R.id.rela_invitation_mode_loading);
        relaLoading.setOnClickListener(this);
        relaLoading.setVisibility(View.VISIBLE);
        relaDialog = findViewById(R.id.rela_invitation_home_dialog_tip);
        relaDialogTop = findViewById(R.id.rela_invitation_mode_dialog_topshow);
        imgShowLeft = findViewById(R.id.zim_invitation_mode_build_tipleft);
        imgCenter = findViewById(R.id.zim_invitation_mode_build_tip);
        imgRight = findViewById(R.id.zim_invitation_mode_build_tipright);
        btnDialogCloase = findViewById(R.id.btn_invitation_home_dialog_close);
        hvlOneKey = findViewById(R.id.hlv_invitation_mode_pre_onekey);
        tvOnekeyNum = findViewById(R.id.tv_invitation_mode_pre_onekey);
        linearOneKey = findViewById(R.id.linear_invitation_mode_pre_onekey);
        linearOneKeyS = findViewById(R.id.linear_invitation_mode_dialog_onkeys);
        linearOneKeyE = findViewById(R.id.linear_invitation_mode_dialog_onkey);
        linearOneKeyS.setOnClickListener(this);
        linearOneKeyE.setOnClickListener(this);
        linearOneKey.setOnClickListener(this);
        getIntentData();
        CacheUtil.clearAllCache(this);
        if (SceeanUtil.isBigPhone(this)) {
            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            layoutParams.width = SceeanUtil.getSceanBi(this, 375);
            lv.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resets the configuration to defaults each time resources are fetched. For example, a system
     * font scale above 1 then no longer enlarges the sp text sizes the page views set. The locale
     * and other configuration fields are reset in the same call.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Handles results from activities launched by this screen. RESULT_OK carries a picked music
     * address and name, and result code 101 reports a login result.
     */
    ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK) {
            String musicAddress = result.getData().getStringExtra("musicAddress");
            Log.d("TAG", "intentActivityResultLauncher: " + musicAddress);
            // The extra can be missing or the literal text "null"; either case keeps the current
            // music unchanged.
            if (musicAddress != null && !"null".equals(musicAddress)) {
                musicUrl = musicAddress;
                musicName = result.getData().getStringExtra("name");
                // A user pause is respected: the new address is stored for the next play but does
                // not start playing now.
                if (!isMpauseMusic) {
                    playUrl(musicAddress);
                }
            }
        } else if (result.getResultCode() == 101 && result.getData() != null) {
            if (result.getData().getBooleanExtra("isLogin", false)) {
                saveDataFun();
            }
        }
    });

    //拖动排序
    ItemTouchHelper mItemHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // Adapter position 0 is the batch-add header, so it gets no flags and cannot be dragged.
        // Thumbnails may be dragged in all four directions under a LinearLayoutManager and only
        // vertically otherwise. Swiping is never enabled.
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder.getAdapterPosition() == 0) {
                return 0;
            }
            Log.e("hsjkkk", "getMovementFlags()");
            int dragFlags;
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        // Moves the dragged thumbnail one neighbour at a time by swapping entries of listImages,
        // then tells the adapter. A drop target at position 0 is reported as handled without
        // moving, so nothing can land before the header.
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            Log.e("hsjkkk", "onMove()");
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (toPosition == 0) {
                return true;
            }
            Log.e("hsjkkk", "onMove()" + fromPosition + "__" + toPosition);
            // 列表第0项为头部，数据位置比适配器位置小1
            if (fromPosition < toPosition) {
                // A forward drag from adapter position 2 to 4 swaps data entries 1 and 2, then 2
                // and 3, carrying the item from data index 1 to 3. A backward drag from 4 to 2
                // swaps 3 with 2, then 2 with 1.
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(listImages, i -1, i);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(listImages, i - 1, i - 2);
                }
            }
            imageListAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            Log.e("hsjkkk", "拖拽完成 方向" + direction);
        }


        // Greys the picked-up row while a drag is active; clearView sets the background back to 0
        // when the drag ends.
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            Log.e("hsjkkk", "onSelectedChanged()");
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }

        }

        // Settles a finished drag. Since ids follow position, the dragged slot's id minus
        // numImageId gives the index it came from. If the neighbour beside its drop place, on the
        // side it came from, holds a user image, the two images trade slots and every other slot
        // returns to its place; otherwise the dragged item goes back. Example: [A,B,C,D] with A
        // dragged to the end is [B,C,D,A]; D holds an image, so A takes D's slot and D goes to
        // index 0, giving [D,B,C,A].
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.e("hsjkkk", "clearView()");
            viewHolder.itemView.setBackgroundColor(0);
            int position = viewHolder.getAdapterPosition();
            position = position - 1;
            int num = listImages.get(position).getImageId() - numImageId;
            Log.e("hsjkkk", "clearView()" + position + "___" + num);
            // Zero means the item was dropped back on its own index, so nothing changes and no
            // refresh is needed.
            int numPosition = position - num;
            if (numPosition == 0) {
                return;
            }
            int positionNext;
            // A positive difference means a forward drag, so the neighbour checked is the one just
            // before the drop place; a backward drag checks the one just after.
            if (numPosition > 0) {
                positionNext = position - 1;
            } else {
                positionNext = position + 1;
            }
            // Same image test as showTitleNumber: a local path, or a URL containing "invi_".
            // Template default pictures fail it and cannot be traded.
            if (listImages.get(positionNext).getLocalPath() != null || listImages.get(positionNext).getImgUrl() != null && listImages.get(positionNext).getImgUrl().contains("invi_")) {
                // The dragged item takes over the neighbour's slot id, page and frame size, and
                // the neighbour gets the dragged item's old ones. Page views find images by id, so
                // this moves each picture into the other frame.
                int pageNum = listImages.get(position).getPageNum();
                double wid = listImages.get(position).getmWidth();
                double hig = listImages.get(position).getmHeight();
                listImages.get(position).setImageId(listImages.get(positionNext).getImageId());
                listImages.get(position).setPageNum(listImages.get(positionNext).getPageNum());
                listImages.get(position).setmWidth(listImages.get(positionNext).getmWidth());
                listImages.get(position).setmHeight(listImages.get(positionNext).getmHeight());
                // Crop matrices and scale values were fitted to the old frame, so both are cleared
                // and reset to 1, and each image is laid out afresh in its new frame.
                listImages.get(position).setMatrix(null);
                listImages.get(position).setImageSctype(1);
                UploadImageModel temp = listImages.get(positionNext);
                listImages.remove(positionNext);
                temp.setImageId(num + numImageId);
                temp.setPageNum(pageNum);
                temp.setmWidth(wid);
                temp.setmHeight(hig);
                temp.setMatrix(null);
                temp.setImageSctype(1);
                // Reinserting at num puts the neighbour at the index that matches its new id,
                // which restores the rule that slot i has id numImageId + i.
                listImages.add(num,temp);

                // Ids have moved, so the id map is rebuilt from the list and the added/total
                // counts are refreshed.
                mapUpload.clear();
                listImages.forEach(x -> mapUpload.put(x.getImageId(), x));
                showTitleNumber();
                isBuildUser = true;
                // Posted so the adapters refresh after clearView has returned instead of inside
                // the touch helper's callback.
                recy.post(new Runnable() {
                    @Override
                    public void run() {
                        imageListAdapter.notifyDataSetChanged();
                        longImageAdapter.notifyDataSetInvalidated();
                        longImageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // The dragged item is returned to index num. Items the drag shifted move back with
                // it: [B,C,D,A] becomes [A,B,C,D] again.
                UploadImageModel temp = listImages.get(position);
                listImages.remove(position);
                listImages.add(num,temp);
                Toast.makeText(InvitationMode.this, "仅支持图片切换位置", Toast.LENGTH_LONG).show();
                imageListAdapter.notifyDataSetChanged();
            }
        }

        // A long press anywhere on a row starts a drag; the thumbnail's own long-click listener
        // also calls startDrag.
        @Override
        public boolean isLongPressDragEnabled() {
            //返回true才可以长按拖拽
            Log.e("hsjkkk", "isLongPressDragEnabled()");
            return true;
        }
    });

    /**
     * Auto-scroll for previews: each run moves the list 2 px and reposts itself 6 ms later, about
     * 333 px a second. A tap on viewDd or a touch no view handles removes it and sets the field to
     * null.
     */
    private Runnable mCounter = new Runnable() {
        @Override
        public void run() {
            scrollBy(2);
            mHander.postDelayed(this, 6);
        }
    };

    /**
     * Reads the mode extras, shows the matching controls and starts the first load. Edit mode then
     * reads joinType: 0 builds a blank card with default names, place and current time around the
     * template from GolbalValue, 1 edits the card from GolbalValue, and 2 restores the draft from
     * preferences without a request. Preview mode reads isPre as described on its field.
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
                myInviModel = new MyInviModel();
                myInviModel.setAddress("成都天府广场");
                myInviModel.setBrideName("女士");
                myInviModel.setGroomName("先生");
                myInviModel.setGuest(true);
                // The time elements hold minutes only while weddingDate keeps seconds, so ":00" is
                // appended here. loadData drops the last 3 characters when copying the date back
                // into elements.
                String times = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
                myInviModel.setWeddingDate(times + ":00");
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                // Starts the template fetch. The gallery then opens for up to picNum images only
                // when no files were handed over through GolbalValue, since otherwise loadData
                // fills the slots from those files.
                getModelData(0);
                //        选择多张上传
                if (GolbalValue.getListCheckFile() == null||GolbalValue.getListCheckFile().isEmpty())
                    getImageList(mouldModel.getPicNum());
            } else if (joinType == 1) {
                // Editing a saved card: the card's template id becomes buildId, which the save
                // button compares against later template picks.
                myInviModel = GolbalValue.getMyInviModel();
                myInviModel.setGuest(true);
                loadingImage.loadBitmap(myInviModel.getFirstPage());
                getModelData(1);
                tongjiCardId = myInviModel.getId();
                tongjiMouilId = buildId = myInviModel.getMouldId();
            } else if (joinType == 2) {
                // The draft holds the getUpdateData form as JSON, parsed here as the card, and the
                // slot map as JSON; cardInfo inside the card carries the page model. No request is
                // made, so the views are built at once and the mask is hidden on a fixed 1300 ms
                // timer.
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
            // Defaults to 1, the template preview, when the extra is absent.
            isPre = getIntent().getIntExtra("isPre", 1);
            if (isPre == 1) {//模板预览
                // The template and one-key previews register through GolbalValue.addActivity; the
                // finish button calls GolbalValue.clearActivity.
                GolbalValue.addActivity(this);
                mouldModel = GolbalValue.getMouldModel();
                tongjiMouilId = mouldModel.getId();
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                LogSeeModel();
                getModelData(0);
            } else if (isPre == 4) {
                // One-key results: the first generated template is shown and made the current
                // template, and the strip text reports how many works were generated.
                GolbalValue.addActivity(this);
                isShowOneKey = true;
                tvOnekeyNum.setText("已为你智能生成" + GolbalValue.getListCheckImage().size() + "份作品");
                mouldModel = GolbalValue.getListCheckImage().get(0);
                loadingImage.loadBitmap(mouldModel.getPageAddress());
                GolbalValue.setMouldModel(mouldModel);
                tongjiMouilId = mouldModel.getId();
                getModelData(0);
            } else {//卡片预览
                // Card preview for every other isPre value; the card's template and card ids feed
                // the analytics events.
                myInviModel = GolbalValue.getMyInviModel();
                tongjiMouilId = myInviModel.getMouldId();
                tongjiCardId = myInviModel.getId();
                loadingImage.loadBitmap(myInviModel.getFirstPage());
                getModelData(1);
                linearHead.setVisibility(View.GONE);
            }
        }
    }
//    获取数据
    private void getModelData(int type) {
        // This flag is cleared when the answer arrives, on success and on failure.
        isLoadinging = true;
        // Type 0 fetches a template by mouldId for the current user; any other type fetches a
        // saved card by cardId. The response shape onSuccess expects depends on the mode fields,
        // not on type, so callers set joinType or isPre to match before calling.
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
                // A screen left while the request was pending starts no music.
                if (isFinishing()) return;
                // A template answer is expected for a new card and for the template and one-key
                // previews; anything else is parsed as a card whose cardInfo holds the page model.
                // The template's page model is the mouldInfo of its first element record.
                if ((isBuild && joinType == 0) || (!isBuild && (isPre == 1||isPre==4))) {
                    mouldModel = OkHttpManager.mGson.fromJson(str, MouldModel.class);
                    String mouldInfo = mouldModel.getElementVOList().get(0).getMouldInfo();
                    String info = mouldInfo.substring(0, mouldInfo.length());
                    invitationModel = OkHttpManager.mGson.fromJson(info, InvitationModel.class);
                    tongjiMouilId = mouldModel.getId();
                    // A non-null amount marks a paid template or card and shows the VIP badge.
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
                // Button text: "免费试做" only for a paid, locked template when the user has not
                // unlocked all; every other case reads "制作同款".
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

                // Both read the fresh invitationModel: initViewShow sets the bars and music,
                // loadData builds the list and the slots.
                initViewShow();
                loadData();
                // The one-key strip adapter is built on the first load only; later loads started
                // from strip taps reuse it.
                if (isPre==4&&swithModeAdapter==null){
                    loadImageCheckList();
                }
                // Hides the mask 4000 ms later even if images are still loading, and in previews
                // starts the auto-scroll 100 ms after that. closeLoadingDialog may hide it sooner
                // once all counted images have arrived.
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
                isLoadinging = false;
                // Nothing loaded yet: the mask would cover an empty screen for good, and the save
                // and make buttons take its absence as loaded data, so the screen closes instead.
                if (invitationModel == null) {
                    finish();
                }
            }
        });
    }
    //    选择模板
    private void loadImageCheckList(){
        // Fills the one-key strip with the generated templates. A tap stops the music, makes the
        // tapped template current and reloads it through getModelData(0), which rebuilds the list
        // and restarts the music.
        swithModeAdapter = new SwithModeAdapter(GolbalValue.getListCheckImage(),this);
        hvlOneKey.setAdapter(swithModeAdapter);
        hvlOneKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this,"切换中...");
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
                        // px every 6 ms once the next data load posts it. The old one is removed
                        // first, or it would keep reposting itself beside the new one.
                        mHander.removeCallbacks(mCounter);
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
  * Asks for the card's share data and keeps its firstPage only when it contains "http", so the
  * footer cover and SaveModel see a remote address. A failure or a missing field leaves imageUrl
  * as it was.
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
     * Reports a template view to the server; no callback is passed, so the answer is ignored.
     */
    private void LogSeeModel() {
        Map<String, String> maps = new HashMap<>();
        maps.put("isUser", "false");
        maps.put("mouldId", mouldModel.getId());
        maps.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/saveMouldRecord", maps, false, null);

    }


    /**
     * Sizes the first-use guide around the first upload frame held in imTemp. The centre image
     * takes the frame width, the left image its left offset, the right image the rest of the
     * screen width, and the top block the height of linearBuildbg plus the frame's top offset.
     * Style values go through SceeanUtil.gSc against the template width, and imTemp must already
     * be set.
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
        // Example with a 1080 px screen, a 600 px frame and a 200 px left offset: the right image
        // is 280 px wide.
        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(width - imCenterWid-imLeftWid, linearImHeight);
        imgRight.setLayoutParams(layoutParamsRight);
        LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(width, heightBg+SceeanUtil.gSc(this, imTemp.getStyles().getTop(), invitationModel.getWidth()));
        relaDialogTop.setLayoutParams(layoutParamsTop);
    }

    /**
     * Hides every optional bar, then shows the set for the current mode and starts music. The
     * editor and the card previews play the card's custom song when it is non-empty, else its
     * original song; the template preview plays the template music.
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
                // Without a template model the make bar is hidden and no music starts.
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
                // Card previews reached from editing or after a save: the head bar with the
                // preview strip replaces the make bar.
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
                // After a save the bar reads "保存成功" and the finish button shows. For 3 the finish
                // button is INVISIBLE, which keeps its space in the layout.
                if (isPre==2) {
                    tvBar.setText("保存成功");
                    btnFinish.setVisibility(View.VISIBLE);
                    linearBuildBG.setVisibility(View.GONE);
                }else{
                    btnFinish.setVisibility(View.INVISIBLE);
                }
            }else if (isPre==4){
                // One-key preview: the bar shows the template title aligned left, with the edit
                // button and the generated-works strip.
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
                // Plain card preview: neither the make nor the share button shows.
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


    /**
     * When focus returns while music plays, the button animation restarts unless its state is
     * already 1. In the editor the guide overlay is shown once after 500 ms, and the sort tip
     * stays visible until it is closed or the sort panel is opened.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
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
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is written before the overlay shows, so it is shown only
                            // once. ShowDialog reads view heights and imTemp, which the page views
                            // fill in once they are drawn.
                            preferences.edit().putBoolean("isInvitationDialog",true).commit();
                            ShowDialog();
                        }
                    }, 500);
                }
            }
            if (!preferences.getBoolean("isInvitationDialogTip",false)){
                if (isBuild) {
                    linearTips.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the shared player with a new one for url and starts it once prepared, looping, with
     * the button animation unless its state is already 1. The old player is stopped and dropped
     * first, so the previous song stops.
     */
    private void playUrl(String url) {
        if (mediaPlayer != null) {
            //释放之前的播放器
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer = null;
            System.gc();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //初始化播放器把音频传入
        try {
            mediaPlayer.reset();
            Log.d("TAG", "initViewShow:url " + url);
            // A null or empty address leaves a new player with no source and returns without
            // playing.
            if (url == null || "".equals(url)) {
                return;
            }
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback begins in the prepared callback set below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);//设置为循环播放
                    if (mBtn.state != 1) {
                        mBtn.playMusic();//设置按钮开始动画
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the list adapter and, in the editor or the one-key preview, the slot list and id map
     * from the page model, then asks for the share cover when needed.
     */
    private void loadData() {
        if (invitationModel != null) {//预览
            // Counts image and upload elements on the first two pages into numberTemp. Example: 2
            // images on page 1 and 1 upload frame on page 2 add 3, and the mask clears after those
            // 3 loads.
            for (int i = 0; i < Math.min(2, invitationModel.getPages().size()); i++) {
                invitationModel.getPages().get(i).getElements().forEach(elements -> {
                    switch (elements.getType()) {
                        case "imgUpload":
                            numberTemp++;
                            break;
                        case "image":
                            numberTemp++;
                            break;
                        default:

                            break;
                    }
                });

            }
            // The adapter keeps the model and the mode, so later notifyDataSetChanged calls redraw
            // the pages from whatever the model holds then.
            longImageAdapter = new LongImageAdapter(this, invitationModel, isBuild);
            lv.setAdapter(longImageAdapter);
        }

        if (isBuild) { //进入制作区域
            // pageNum restarts so the slots get 1-based page numbers.
            pageNum = 0;
            // Files handed over from the gallery become the starting images, with ids from 1000
            // up. Media without a compressed path are skipped, and the real path is used when a
            // file was not compressed.
            if (GolbalValue.getListCheckFile() != null && !GolbalValue.getListCheckFile().isEmpty()) {
                isSwitchMode = true;
                listImages = new ArrayList<>();
                int imageId = numImageId;
                for (int j = 0; j < GolbalValue.getListCheckFile().size(); j++) {
                    LocalMedia mLocalMedia = GolbalValue.getListCheckFile().get(j);
                    if (mLocalMedia.getCompressPath() != null) {//打开相册过
                        UploadImageModel uploadImageModel = new UploadImageModel();
                        uploadImageModel.setImageId(imageId);
                        uploadImageModel.setLocalPath(mLocalMedia.isCompressed() ? mLocalMedia.getCompressPath() : mLocalMedia.getRealPath());
                        listImages.add(uploadImageModel);
                        imageId++;
                    }

                }
            }

            // 不更换数据母版 使用之前默认的草稿箱里面的数据 按顺序渲染就行了
            if (!isSwitchMode) {
                // Same template as before: slots are built in page order from element values, each
                // element gets its slot id, and a stored crop matrix is restored. updateNotice
                // copies names, date and place from the elements into myInviModel.
                listImages = new ArrayList<>();
                mapUpload.clear();
                SceeanUtil.getSceanMax(InvitationMode.this, invitationModel.getWidth());
                invitationModel.getPages().forEach(pages -> {
                    pageNum++;
                    pages.getElements().forEach(elements -> {
                        if ("imgUpload".equals(elements.getType())) {
                            // The id comes from the current list size, so the card's first upload
                            // frame is 1000, the second 1001, counting across pages.
                            int imageId = numImageId + listImages.size();
                            UploadImageModel uploadImageModel = new UploadImageModel();
                            uploadImageModel.setImageId(imageId);
                            elements.setId(imageId);
                            uploadImageModel.setPageNum(pageNum);

                            uploadImageModel.setmWidth(SceeanUtil.gSc(this, elements.getStyles().getWidth(), invitationModel.getWidth()));
                            uploadImageModel.setmHeight(SceeanUtil.gSc(this, elements.getStyles().getHeight(), invitationModel.getWidth()));
                            //设置默认图宽高
                            float[] matrixs = SceeanUtil.getMatrixInit(InvitationMode.this, elements.getValue(), invitationModel.getWidth(), uploadImageModel);
                            // No stored matrix: the URL is kept as is, except that a user image
                            // URL carrying x-oss parameters is cut at "?x-oss", so
                            // ".../invi_a.jpg?x-oss-process=..." becomes ".../invi_a.jpg".
                            // SaveModelImage appends fresh parameters on the next save.
                            if (matrixs == null) {
                                //有可能编辑的时候删除了一张图片，然后再删除的一张图片加入的，这个时候去掉x-oss
                                if (elements.getValue().contains("invi_") && elements.getValue().contains("x-oss")) {
                                    uploadImageModel.setImgUrl(elements.getValue().split("\\?x-oss")[0]);
                                } else {
                                    uploadImageModel.setImgUrl(elements.getValue());
                                }
                            } else {
                                Matrix m = new Matrix();
                                m.setValues(matrixs);
                                // getMatrixInit returns 10 values: the first 9 are the matrix that
                                // Matrix.setValues reads, and index 9 is the slot's scale value.
                                uploadImageModel.setImageSctype(matrixs[9]);
                                uploadImageModel.setImgUrl(elements.getValue().split("\\?x-oss")[0]);
                                uploadImageModel.setMatrix(m);

                            }
                            listImages.add(uploadImageModel);
                            mapUpload.put(imageId, uploadImageModel);

                        }
                        updateNotice(elements);
                    });

                });
            } else {//更换了数据母版的数据
                // 这里就要取出 有无本地图片和网络图片的集合，num 就是现在顺序的下标
                // 当前只存在图片路径和网络路径，为本地没加进来。
                List<UploadImageModel> listTemp = new ArrayList<>();
                // Template switched: only slots holding a user image are kept, in order, and they
                // fill the new template's frames from the first on. Example: 3 user images and 2
                // frames fill both and drop the third; 1 image and 3 frames leave the last two
                // with the template's own pictures. Name, date and place elements take their
                // values from myInviModel.
                listImages.forEach(uploadImage -> {
                    if (uploadImage.getLocalPath() != null || uploadImage.getImgUrl() != null && uploadImage.getImgUrl().contains("invi_")) {
                        listTemp.add(uploadImage);
                    }
                });


                listImages.clear();
                mapUpload.clear();
                invitationModel.getPages().forEach(pages -> {
                    pageNum++;
                    pages.getElements().forEach(elements -> {
                        if ("imgUpload".equals(elements.getType())) {
                            int imageId = numImageId + listImages.size();
                            UploadImageModel uploadImageModel = new UploadImageModel();
                            uploadImageModel.setImageId(imageId);
                            elements.setId(imageId);
                            uploadImageModel.setPageNum(pageNum);
                            uploadImageModel.setmWidth(SceeanUtil.gSc(this, elements.getStyles().getWidth(), invitationModel.getWidth()));
                            uploadImageModel.setmHeight(SceeanUtil.gSc(this, elements.getStyles().getHeight(), invitationModel.getWidth()));

                            if (listTemp.size() > 0) {
                                if (listTemp.get(0).getLocalPath() != null) {
                                    uploadImageModel.setLocalPath(listTemp.get(0).getLocalPath());
                                } else {
                                    uploadImageModel.setImgUrl(listTemp.get(0).getImgUrl());
                                }
                                listTemp.remove(0);

                            } else {
                                uploadImageModel.setImgUrl(elements.getValue());
                            }
                            // Crops from the old template do not fit the new frames, so every slot
                            // starts without a matrix.
                            uploadImageModel.setMatrix(null);
                            listImages.add(uploadImageModel);
                            mapUpload.put(imageId, uploadImageModel);
                        } else if ("address".equals(elements.getType())) {
                            elements.setValue(myInviModel.getAddress());
                        } else if ("bride".equals(elements.getType())) {
                            elements.setValue(myInviModel.getBrideName());
                        } else if ("bridegroom".equals(elements.getType())) {
                            elements.setValue(myInviModel.getGroomName());
                        } else if ("timePicker".equals(elements.getType())) {
                            // weddingDate ends in ":00" seconds; dropping the last 3 characters
                            // gives the minute form the time elements use.
                            elements.setValue(myInviModel.getWeddingDate().substring(0, myInviModel.getWeddingDate().length() - 3));
                        }
                    });

                });

            }
            // Refreshes the added/total counts and the header flag for the sort panel.
            showTitleNumber();
        } else {
            // One-key preview: slots are filled from the gallery files as in a template switch,
            // but the text elements keep the template's values.
            if (isPre == 4) {//相册切换过来

                List<UploadImageModel> listTemp = new ArrayList<>();
                int imageId = numImageId;
                for (int j = 0; j < GolbalValue.getListCheckFile().size(); j++) {
                    LocalMedia mLocalMedia = GolbalValue.getListCheckFile().get(j);

                    if (mLocalMedia.getCompressPath() != null) {//打开相册过
                        UploadImageModel uploadImageModel = new UploadImageModel();
                        uploadImageModel.setImageId(imageId);
                        uploadImageModel.setLocalPath(mLocalMedia.isCompressed() ? mLocalMedia.getCompressPath() : mLocalMedia.getRealPath());
                        listTemp.add(uploadImageModel);
                        imageId++;
                    }

                }
                listImages = new ArrayList<>();
                mapUpload = new HashMap<>();
                invitationModel.getPages().forEach(pages -> {
                    pageNum++;
                    pages.getElements().forEach(elements -> {
                        if ("imgUpload".equals(elements.getType())) {
                            int imageId2 = numImageId + listImages.size();
                            UploadImageModel uploadImageModel = new UploadImageModel();
                            uploadImageModel.setImageId(imageId2);
                            elements.setId(imageId2);
                            uploadImageModel.setPageNum(pageNum);
                            uploadImageModel.setmWidth(SceeanUtil.gSc(this, elements.getStyles().getWidth(), invitationModel.getWidth()));
                            uploadImageModel.setmHeight(SceeanUtil.gSc(this, elements.getStyles().getHeight(), invitationModel.getWidth()));

                            if (listTemp.size() > 0) {
                                if (listTemp.get(0).getLocalPath() != null) {
                                    uploadImageModel.setLocalPath(listTemp.get(0).getLocalPath());
                                } else {
                                    uploadImageModel.setImgUrl(listTemp.get(0).getImgUrl());
                                }
                                listTemp.remove(0);

                            } else {
                                uploadImageModel.setImgUrl(elements.getValue());
                            }
                            uploadImageModel.setMatrix(null);
                            listImages.add(uploadImageModel);
                            mapUpload.put(imageId2, uploadImageModel);
                        } else if ("address".equals(elements.getType())) {

                        } else if ("bride".equals(elements.getType())) {

                        } else if ("bridegroom".equals(elements.getType())) {

                        } else if ("timePicker".equals(elements.getType())) {

                        }
                    });

                });

            }
        }
        // The share cover is fetched when no cover is known yet, for the editor and for card
        // previews with isPre above 1 other than 4.
        if (imageUrl == null && (isBuild || isPre > 1 && isPre != 4)) {//空或浏览模式
            getShareContent();
        }
    }


    //头部伸缩监听
    public void scrollBy(int height) {
        // Moves the list up by height pixels while keeping the first visible row; the auto-scroll
        // calls it every 6 ms. It does nothing while data loads or before any row exists.
        if (!isLoadinging && lv != null && lv.getChildAt(0) != null) {
            lv.setSelectionFromTop(lv.getFirstVisiblePosition(), lv.getChildAt(0).getTop() - (height));
        }
    }

    /**
     * 判断是否有模板资格
     */
    private void getIsUserModel(boolean istrueOne) {
        // Shows a loading dialog and asks checkCard about the user. The plain text "true" opens a
        // new editor on the current template, with a toast naming the picture range when istrueOne
        // is set; any other answer opens a popup whose confirm leads to the user's invitations.
        LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this, "正在加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/checkCard", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String result) {
                if ("true".equals(result)) {
                    GolbalValue.setInvitationModel(invitationModel);
                    if (istrueOne) {
                        Toast.makeText(InvitationMode.this, "请选择1-" + mouldModel.getPicNum() + "张图片，开始制作请柬吧！", Toast.LENGTH_LONG).show();
                    }
                    startActivity(new Intent(InvitationMode.this, InvitationMode.class).
                            putExtra("isBuild", true).putExtra("joinType", 0));
                } else {
                    PopupWindows.showPopupWindowCeilling(InvitationMode.this, InvitationMode.this, getWindow().getDecorView(), new PopupWindows.OnCallBackPopupWindow() {
                        @Override
                        public void callBack(boolean isClick, String content) {
                            if (isClick) {
                                startActivity(new Intent(InvitationMode.this, MyInvitationTab.class));
                            }
                        }

                    });

                }
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int code, String content) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });

    }

    private void showTitleNumber() {
        localImagenumber = 0;
        listImages.forEach(item -> {
            // An image counts as added when it has a local path or its URL contains "invi_".
            // A slot with neither counts as not added.
            if (item.getLocalPath() != null || item.getImgUrl() != null && item.getImgUrl().contains("invi_")) {
                localImagenumber++;
            }
        });
        // Example: 5 slots with 3 images read "已添加（3/5)" and "5张", and since 3 differs from 5 the
        // batch-add header is shown.
        tvImgTitle.setText("已添加（" + localImagenumber + "/" + listImages.size() + ")");
        tvImgnum.setText(listImages.size() + "张");
        if (localImagenumber == listImages.size()) {
            isShowIamgelistHead = false;
        } else {
            isShowIamgelistHead = true;
        }
    }

    /**
     * Saves only after the mask is gone. Without a login phone the login screen opens through the
     * launcher, whose 101 branch resumes at saveDataFun.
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

    /**
     * Prepares the snapshot before uploading: shows the progress popup, sets isScean and redraws
     * so editor marks disappear, scrolls to the top at 300 ms so the first page becomes the list's
     * first child, then at 1000 ms runs SaveModelImage, which captures that child.
     */
    private void saveDataFun() {
        BaiduMtj.onEventBaidu(this, "invitation_edit_save");
        PopupWindows.showPopupWindowImagePro(this, null);
        isScean = true;
        longImageAdapter.notifyDataSetChanged();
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
     * Fills the next batch of 10 from the cursor. When the cursor reaches the end it resets to 0
     * and that entry takes template 0. Example with 12 templates and the cursor at 10: templates
     * 10, 11, 0, 0, 1, 2, 3, 4, 5, 6, leaving the cursor at 7.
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
     * Opens the template menu. The first time the list comes from the server; later the cached
     * list is batched here the same way as in checkNextMode.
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

    /**
     * Shows the menu with the batch. The next button appears only when the full list, not the
     * batch, has more than 10 templates. A tap stops the music, loads the tapped template as a
     * switch and closes the loading dialog after 1000 ms.
     */
    private void loadListMode(List<MouldModel> listModeTemp) {
        relaNullbg.setVisibility(View.VISIBLE);
        hlvMode.setVisibility(View.VISIBLE);
        imModeIco.setVisibility(View.VISIBLE);
        imMusicIco.setVisibility(View.INVISIBLE);
        if (this.listModeTemp.size() > 10) {
            linearNext.setVisibility(View.VISIBLE);
        }
        swithModeAdapter = new SwithModeAdapter(listModeTemp, this);
        hlvMode.setAdapter(swithModeAdapter);

        hlvMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this, "切换中...");
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                    mediaPlayer = null;
                    mBtn.stopMusic();
                }
                // isSwitchMode makes loadData carry the user's images into the new frames, and
                // joinType 0 makes getModelData parse a template and getUpdateData send template
                // fields. buildId is kept, so the save button sees the switch.
                isSwitchMode = true;
                joinType = 0;
                mouldModel = listModeTempDD.get(position);
                tongjiMouilId = mouldModel.getId();
                // The pick is logged with the current image count before the load replaces the
                // model.
                UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_usemodel", tongjiMouilId, tongjiCardId, localImagenumber);
                getModelData(0);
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
     * Dispatches every click the screen registers; most branches also send analytics events whose
     * names depend on isBuild and isPre.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invitation_mode_rets:
            case R.id.btn_invitation_mode_ret:
                // closeActivity may finish the screen or open a popup; the back event is logged
                // either way.
                closeActivity();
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
                // Opens the music screen with the current address; the launcher's RESULT_OK branch
                // takes the chosen address and name.
                Intent intent = new Intent(this, MusicMan.class);
                intent.putExtra("musicAddress", musicUrl);
                intent.putExtra("duration", "100");
                intent.putExtra("name", "模板音乐");
                intentActivityResultLauncher.launch(intent);
                break;
            case R.id.linear_invitation_mode_bsuggest:
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_feedback", tongjiMouilId, tongjiCardId, localImagenumber);
                BaiduMtj.onEventBaidu(this, "invitation_edit_feedback");
                IWXAPI iwxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
                // The customer-service chat opens only when the installed WeChat reports at least
                // the API level compared here; otherwise a toast and the feedback popup are shown.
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
                GolbalValue.setMyInviModel(myInviModel);
                // Reopens this card in the editor as joinType 1 and closes the preview.
                startActivityForResult(new Intent(this, InvitationMode.class).putExtra("isBuild", true).putExtra("joinType", 1), 19);
                finish();
                UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_edit", tongjiMouilId, tongjiCardId, 0);
                break;
            case R.id.linear_invitation_mode_pre_onekey:
                v.setVisibility(View.GONE);
                break;
            case R.id.linear_invitation_mode_pre_share:
                BaiduMtj.onEventBaidu(this, "invitation_my_share");
                // The share screen gets a bitmap made from the window's decor view by
                // SceeanUtil.viewConversionBitmap as its background, together with the card.
                GolbalValue.setBitmapShareBg(SceeanUtil.viewConversionBitmap(getWindow().getDecorView()));
                GolbalValue.setMyInviModel(myInviModel);
                startActivity(new Intent().setClass(this, InvitationShare.class).putExtra("isShow", true));

                if (isBuild == false && isPre != 1) {
                    UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_share", tongjiMouilId, tongjiCardId, 0);
                    BaiduMtj.onEventBaidu(this, "invitation_card_share");
                }
                break;
            case R.id.btn_invitation_mode_user:
                // Making a copy is allowed only once the mask is gone, but the analytics event is
                // sent either way.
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

                // Toggles playback. With no player, a new one starts from musicUrl. isMpauseMusic
                // records a user pause so onResume and the music picker do not restart playback.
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
                // No template switch when buildId is null (a new card), the template is missing,
                // or its id still equals buildId: the card is saved directly. Otherwise checkCard
                // decides what the save popup offers, and the popup's choice picks update or
                // save-as through isOther.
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
                            PopupWindows.showPopupWindowSaveCheck(InvitationMode.this, !"true".equals(data), mouldModel.getId(), myInviModel == null ? null : myInviModel.getId(), localImagenumber, new PopupWindows.OnCallBackPopupWindow() {
                                @Override
                                public void callBack(boolean savemode, String id) {
                                    // savemode true updates the existing card; false sets isOther
                                    // so SaveModel creates a new one.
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
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            Toast.makeText(InvitationMode.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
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
                // A second tap on the template button closes the open menu; either way the batch
                // cursor restarts at 0.
                pages = 0;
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

                // The adapter wraps listImages itself, so drags and picks in the panel change the
                // slots directly. Opening the panel also stores the tip flag, so the sort tip is
                // not shown again.
                imageListAdapter = new ImageListAdapter(this, listImages);
                recy.setAdapter(imageListAdapter);
                LinearImgnumBg.setVisibility(View.VISIBLE);
                //拖拽排序的功能
                mItemHelper.attachToRecyclerView(recy);
                getSharedPreferences("myInvitation", Context.MODE_PRIVATE).edit().putBoolean("isInvitationDialogTip", true).commit();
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
                // Calls GolbalValue.clearActivity, then finishes this screen.
                GolbalValue.clearActivity();
                this.finish();
                UpdateImage.SaveEvent(this, "invitation_my_preview", "invitation_my_preview_done", tongjiMouilId, tongjiCardId, 0);
                break;
            // The two one-key views swap: one collapses the strip, the other expands it.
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
                getSharedPreferences("myInvitation", Context.MODE_PRIVATE).edit().putBoolean("isInvitationDialogTip", true).commit();
                linearTips.setVisibility(View.GONE);
                BaiduMtj.onEventBaidu(this, "invitation_edit_tipsort");
                UpdateImage.SaveEvent(this, "invitation_edit", "invitation_edit_closetips", tongjiMouilId, tongjiCardId, localImagenumber);
                break;
            case R.id.view_invitation_dd:
                // Tapping the overlay stops the auto-scroll and hides the overlay; mCounter set to
                // null makes later checks here and in onTouchEvent skip it.
                if (mCounter != null) {
                    mHander.removeCallbacks(mCounter);
                    mCounter = null;
                    viewDd.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void getListModeData() {
        // Fetches up to 1000 templates of type BILL from the start and shows the first batch of 10
        // from the cursor.
        LoadingDialogUtil.getInstance().showLoadingDialog(this);
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("mouldType", "BILL");
        dataMap.put("start", "0");
        dataMap.put("rows", "1000");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v4/get_mould_list", dataMap, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String bodyData) {
                listModeTemp = OkHttpManager.mGson.fromJson(bodyData, new TypeToken<List<MouldModel>>() {
                }.getType());
                // An empty list has no template to wrap back to; it is fetched again next time.
                if (listModeTemp.isEmpty()) {
                    listModeTemp = null;
                    onFail(0, bodyData);
                    return;
                }
                listModeTempDD.clear();

                for (int i = 0; i < 10; i++) {
                    if (listModeTemp.size() > pages) {
                        listModeTempDD.add(listModeTemp.get(pages));
                        pages++;
                    } else {
                        pages = 0;
                        listModeTempDD.add(listModeTemp.get(pages));
                    }
                }
                loadListMode(listModeTempDD);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int Code, String message) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(InvitationMode.this, "当前没有模板列表！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存新模板 创建新模板
     */
    private void SaveModelImage() {
        // Slots with a local path are uploaded; the rest keep their URL and may only get x-oss
        // parameters. A snapshot of the first list child, and the map bitmap when present, join
        // the upload list under ids 9999 and 10000. After the upload every imgUpload element gets
        // its final URL by id, and SaveModel sends the card.
        List<UploadImageModel> uploadImageModels = new ArrayList<>();
        List<UploadImageModel> uploadImageNoteSize = new ArrayList<>();
        mapUpload.forEach((imageId, image) -> {
            if (image.getLocalPath() != null) {
                uploadImageModels.add(image);
            } else {
                uploadImageNoteSize.add(image);
            }
        });
        UploadImageModel uploadImageModel = new UploadImageModel();

        uploadImageModel.setImageId(9999);
        // The first child is the first page because saveDataFun scrolled to the top before this
        // runs.
        View viewSV = lv.getChildAt(0);

        // Destroying and then enabling the drawing cache makes getDrawingCache render the view
        // anew 500 ms later, after the isScean redraw, instead of returning an older cache.
        viewSV.destroyDrawingCache();
        viewSV.setDrawingCacheEnabled(true);

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Progress counts the local images plus two steps. Example: 3 local images show
                // 1/5, 20 %.
                PopupWindows.setPopProgress((int) ((1.0 / (uploadImageModels.size() + 2)) * 100));
            }
        }, 10);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                double sceanMax = SceeanUtil.getSceanMax(InvitationMode.this, invitationModel.getWidth());

                String localPath = UpdateImage.saveBitmapToLocal(InvitationMode.this, viewSV.getDrawingCache(), 9999);
                uploadImageModel.setLocalPath(localPath);
                uploadImageModel.setmHeight(invitationModel.getHeight());
                uploadImageModel.setmWidth(invitationModel.getWidth());
                uploadImageModels.add(uploadImageModel);

                if (GolbalValue.getBitmapAmap() != null) {
                    String localPathAmap = UpdateImage.saveBitmapToLocal(InvitationMode.this, GolbalValue.getBitmapAmap(), 10000);
                    UploadImageModel mapImageModel = new UploadImageModel();
                    mapImageModel.setImageId(10000);
                    mapImageModel.setmHeight(GolbalValue.getBitmapAmap().getHeight());
                    mapImageModel.setmWidth(GolbalValue.getBitmapAmap().getWidth());
                    mapImageModel.setLocalPath(localPathAmap);
                    uploadImageModels.add(mapImageModel);
                }
                // The list now also holds the snapshot and maybe the map. With 3 images and a map
                // the second step shows 2/7, 28 %; without a map, 2/6, 33 %.
                PopupWindows.setPopProgress((int) ((2.0 / (uploadImageModels.size() + 2)) * 100));

                Log.d("gosntoimagelist" + uploadImageModels.size(), OkHttpManager.mGson.toJson(uploadImageModels));
                // sceanMax is passed to the upload and used again below for the crop ratio.
                UpdateImage.ImageUpload(uploadImageModels, sceanMax, new UpdateImage.OnImageUploadCallback() {
                    @Override
                    public void imageCallback(boolean success, List<UploadImageModel> imageModels) {
                        if (success) {
                            Map<Integer, UploadImageModel> imageModelMap = new HashMap<>();

                            imageModels.forEach(image -> {
                                imageModelMap.put(image.getImageId(), image);
                            });
                            // Remote slots: a user image URL (containing "invi_") gets x-oss
                            // parameters rebuilt from its crop state, while template default URLs
                            // stay as they are. Each result joins the map by id.
                            uploadImageNoteSize.forEach(image -> {
                                String imgResult = image.getImgUrl();
                                if (imgResult != null && imgResult.contains("invi_")) {
                                    if (image.getMatrix() != null) {
                                        float[] values = new float[9];
                                        image.getMatrix().getValues(values);
                                        // With a matrix the image is resized by the matrix scale
                                        // over the slot scale and cropped at the matrix offsets.
                                        // Example: scale 0.75, slot scale 0.5, a 300x400 frame,
                                        // translation -50 and sceanMax 2 give p_150, w_600, h_800,
                                        // x_100 and t_100, since min(600/600, 800/800) is 1.
                                        int percentage = (int) Math.ceil(Math.round(values[0] / image.getImageSctype() * 1000.0) / 1000.0 * 100);
                                        int rWidth = (int) Math.ceil((image.getmWidth() / image.getImageSctype()));
                                        int rHeight = (int) Math.ceil(image.getmHeight() / image.getImageSctype());
                                        double scana = Math.min(rWidth / (image.getmWidth() * sceanMax), rHeight / (image.getmHeight() * sceanMax));
                                        imgResult = imgResult + "?x-oss-process=image/resize," + "p_" + percentage;
                                        imgResult = imgResult + "/crop," + "t_" + Math.round(scana * 100) + ",x_" + ((int) Math.ceil(Math.abs(Math.round(values[2] / image.getImageSctype())))) + ",y_" + ((int) Math.ceil(Math.abs(Math.round(values[5] / image.getImageSctype())))) + ",w_" + rWidth + ",h_" + rHeight + "/format,png";
                                        System.out.println("this is Imagess:" + imgResult);
                                    } else {
                                        // Without a matrix the image fills the frame: a 300x400
                                        // frame adds
                                        // "?x-oss-process=image/resize,m_fill,w_300,h_400,limit_0".
                                        imgResult = imgResult + "?x-oss-process=image/resize,m_fill,w_" + ((int) image.getmWidth()) + ",h_" + ((int) image.getmHeight()) + ",limit_0";
                                    }
                                }
                                Log.d("TAG", "imageCallback: " + imgResult);
                                image.setImgResult(imgResult);
                                imageModelMap.put(image.getImageId(), image);
                            });

                            // Elements whose id has no entry keep their value.
                            invitationModel.getPages().forEach(page -> {
                                page.getElements().forEach(element -> {
                                    if ("imgUpload".equals(element.getType())) {
                                        if (imageModelMap.get(element.getId()) != null) {
                                            element.setValue(imageModelMap.get(element.getId()).getImgResult());
                                        }
                                    }
                                });
                            });
                            // The 9999 entry becomes the first page. The 10000 entry is null when
                            // no map bitmap was saved, and getUpdateData then leaves the location
                            // elements alone.
                            SaveModel(imageModelMap.get(9999), imageModelMap.get(10000));
                        } else {
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                            Toast.makeText(InvitationMode.this, "处理图片出现问题。请稍后再试!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * 创建或更新请柬
     */
    private void SaveModel(UploadImageModel uploadImageModel, UploadImageModel uploadImageModelAmap) {
        String saveUrl = null;
        // The card is updated when isOther is false and the invitation already has an id (a
        // restored draft of a new card has none). Every other case creates a new card.
        if (!isOther && myInviModel.getId() != null) {
            saveUrl = "/icard/card/v1/update_card";
        } else {
            saveUrl = "/icard/card/v1/create_card";
        }
        // The answer is the saved card; it replaces myInviModel and is published to GolbalValue,
        // so the preview opened by updateFinish shows it.
        OkHttpManager.getInstance().HttpRequestUrlPost(saveUrl, getUpdateData(uploadImageModel, uploadImageModelAmap), new OkMyHttpCallback() {
            @Override
            public void onSuccess(String bodyData) {
                PopupWindows.setPopProgress(100);
                myInviModel = OkHttpManager.mGson.fromJson(bodyData, MyInviModel.class);
                GolbalValue.setMyInviModel(InvitationMode.this.myInviModel);
                // A local cover path picked in the footer is uploaded and set as the card's first
                // page with a second request. A failed step shows a toast, and updateFinish runs
                // on every path.
                if (imageUrl != null && imageUrl.indexOf("https://") == -1 && imageUrl.indexOf("http://") == -1) {
                    UpdateImage.ImageUploadOne(imageUrl, new UpdateImage.OnImageUploadCallback() {
                        @Override
                        public void imageCallback(boolean success, List<UploadImageModel> imageModels) {
                            if (success) {
                                System.out.println(imageModels);
                                String url = imageModels.get(0).getImgResult();
                                Map<String, String> map = new HashMap<>();
                                map.put("cardId", InvitationMode.this.myInviModel.getId());
                                map.put("firstPage", url);
                                OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v2/updateCardFirstPage", map, new OkMyHttpCallback() {
                                    @Override
                                    public void onSuccess(String bodyData) {
                                        updateFinish();
                                    }

                                    @Override
                                    public void onFail(int Code, String message) {
                                        Toast.makeText(InvitationMode.this, "封面图设置失败，请重新设置", Toast.LENGTH_LONG).show();
                                        updateFinish();
                                    }
                                });
                            } else {
                                Toast.makeText(InvitationMode.this, "封面图设置失败，请重新设置", Toast.LENGTH_LONG).show();
                                updateFinish();
                            }
                        }
                    });
                } else {
                    updateFinish();
                }
            }

            @Override
            public void onFail(int Code, String message) {
                // A failed save closes the loading dialog and shows the server message; the screen
                // stays open.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(InvitationMode.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateFinish() {
        // Closes this editor and opens the saved-card preview (isPre 2). A new card started from a
        // template returns result 99 and any other edit returns 1; previews do nothing here. The
        // draft is removed in every case.
        LoadingDialogUtil.getInstance().closeLoadingDialog();
        if (isBuild && joinType == 0 && buildId == null) {
            setResult(99);
            finish();
            startActivity(new Intent(this, InvitationMode.class).putExtra("isBuild", false).
                    putExtra("isPre", 2));
        } else if (isBuild) {
            setResult(1, null);
            finish();
            startActivity(new Intent(this, InvitationMode.class).putExtra("isBuild", false).
                    putExtra("isPre", 2));
        }
        SharePreFerencesInter.cleanInvitation(this);
    }

    /**
     * 要提交上传的上传模板的数据
     */
    private Map<String, String> getUpdateData(UploadImageModel uploadImageModel, UploadImageModel uploadImageModelAmap) {
        // Builds the create or update form. Title, description, music, counts and template id come
        // from the template for joinType 0 and from the card otherwise. It also writes the cover,
        // the custom song and the map image into invitationModel before serialising it as
        // cardInfo, so the draft saved by SaveShareTempData carries them too.
        Map<String, String> map = new HashMap<>();
        if (joinType == 0) {
            map.put("desc", mouldModel.getTitle());
            // With a snapshot upload its URL is the first page; the draft path passes null and
            // falls back to the template cover.
            if (uploadImageModel != null) {
                map.put("firstPage", uploadImageModel.getImgResult());
                invitationModel.setCoverImg(uploadImageModel.getImgResult());
            } else {
                map.put("firstPage", mouldModel.getPageAddress());
                invitationModel.setCoverImg(mouldModel.getPageAddress());
            }
            map.put("title", mouldModel.getTitle());
            map.put("musicAddress", musicUrl);
            // An empty music name falls back to the template's music field.
            map.put("musicName", TextUtils.isEmpty(musicName)?mouldModel.getMouldMusic():musicName);
            map.put("pageNum", "" + mouldModel.getPageNum());
            map.put("picNum", "" + mouldModel.getPicNum());
            map.put("mouldId", mouldModel.getId());
        } else {
            map.put("desc", myInviModel.getDesc());
            if (uploadImageModel != null) {
                map.put("firstPage", uploadImageModel.getImgResult());
                invitationModel.setCoverImg(uploadImageModel.getImgResult());
            } else {
                map.put("firstPage", myInviModel.getFirstPage());
                invitationModel.setCoverImg(myInviModel.getFirstPage());
            }
            map.put("title", myInviModel.getTitle());
            map.put("musicAddress", musicUrl);
            map.put("pageNum", "" + myInviModel.getPageNum());
            map.put("picNum", "" + myInviModel.getPicNum());
            map.put("mouldId", myInviModel.getMouldId());

        }
        // id is sent only when the card already has one.
        if (myInviModel != null && myInviModel.getId() != null) {
            map.put("id", myInviModel.getId());
        }
        map.put("isGuest", myInviModel.isGuest() + "");
        map.put("address", myInviModel.getAddress());
        map.put("creatorId", GolbalValue.getUserId());
        // Place: a picked POI wins; a new card without one gets the fixed default place; an
        // existing card keeps its stored place.
        if (poiItem != null) {
            map.put("amapId", poiItem.getPoiId());
            map.put("latitude", poiItem.getLatLonPoint().getLatitude() + "");
            map.put("longitude", poiItem.getLatLonPoint().getLongitude() + "");
            map.put("province", poiItem.getProvinceName());
            map.put("city", poiItem.getCityName());
            map.put("zone", poiItem.getAdName());
        } else if (joinType == 0) {
            // The default id "B0FFK9JHK3" is also what the location element checks before showing
            // the add-address hint.
            map.put("amapId", "B0FFK9JHK3");
            map.put("latitude", "30.588781");
            map.put("longitude", "104.086439");
            map.put("province", "四川省");
            map.put("city", "成都市");
            map.put("zone", "锦江区");
        } else {
            map.put("amapId", myInviModel.getAmapId());
            map.put("latitude", myInviModel.getLatitude());
            map.put("longitude", myInviModel.getLongitude());
            map.put("province", myInviModel.getProvince());
            map.put("city", myInviModel.getCity());
            map.put("zone", myInviModel.getZone());
        }
        map.put("brideName", myInviModel.getBrideName());
        map.put("groomName", myInviModel.getGroomName());
        map.put("weddingDate", myInviModel.getWeddingDate());
        map.put("platform", "android");
        map.put("version", SceeanUtil.getVerName(this));
        map.put("source", SceeanUtil.getChannelName(this));
        map.put("app", "card");
        Log.d("tag", "update invitation" + OkHttpManager.mGson.toJson(map));
        // The current address is stored as the custom song, which initViewShow prefers over the
        // original song the next time the card opens.
        invitationModel.setCustomSong(musicUrl);
        // Only with a map upload does every location element get its URL.
        if (uploadImageModelAmap != null) {
            invitationModel.getPages().forEach(page -> {
                page.getElements().forEach(element -> {
                    if ("location".equals(element.getType())) {
                        element.setValue(uploadImageModelAmap.getImgResult());
                    }
                });
            });
        }
        // Serialised last, so cardInfo includes the cover, song and map values set above.
        map.put("cardInfo", OkHttpManager.mGson.toJson(invitationModel));
        return map;
    }

    /**
     * 选择图片
     */
    public void getImageList(int imgeNum) {
        // Once the read permission is granted, opens the gallery for 1 to imgeNum images,
        // single-select when imgeNum is 1. Picks fill slots from index 0 on, replacing whatever
        // they held, and slots beyond the picks keep theirs. Example: 5 slots and 3 picks fill
        // slots 0, 1 and 2.
        perDialogShow(new OnCallBackDialog() {
            @Override
            public void callBack(boolean granted) {
                if (granted) {
                    PictureSelector.create(InvitationMode.this)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                            .setMaxSelectNum(imgeNum)
                            .setMinSelectNum(1)
                            .setImageSpanCount(4)
                            .isEmptyResultReturn(true)
                            .isDisplayCamera(false)
                            .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                            .setSelectionMode(imgeNum == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    for (int i = 0; i < listImages.size(); i++) {
                                        if (result.size() > 0) {
                                            listImages.get(i).setLocalPath(result.get(0).isCompressed() ? result.get(0).getCompressPath() : result.get(0).getRealPath());
                                            listImages.get(i).setMatrix(null);
                                            result.remove(0);
                                        }
                                    }
                                    showTitleNumber();
                                    listImages.forEach(image -> {
                                        mapUpload.put(image.getImageId(), image);
                                    });
                                    if (longImageAdapter != null) {
                                        longImageAdapter.notifyDataSetChanged();
                                    }
                                    isBuildUser = true;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        });
    }

    /**
     * Handles the map screen's answer: a result code of 1 for request 12 carries the chosen place
     * as PoiItem JSON under "map".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Log.d("TAG", "onActivityResult: " + requestCode);
            if (requestCode == 12) {

                poiItem = OkHttpManager.mGson.fromJson(data.getStringExtra("map"), PoiItem.class);

                // Before the card has loaded there is no list to redraw nor card to keep as a
                // draft; the list shows the pick once it is built.
                if (longImageAdapter != null) {
                    longImageAdapter.notifyDataSetChanged();

                    SaveShareTempData();
                }
            }
        }
    }

    /**
     * Callback that receives whether the storage permission was granted.
     */
    public interface OnCallBackDialog {
        void callBack(boolean isTrue);
    }

    /**
     * Runs the callback with true at once when reading external storage is already granted.
     * Otherwise an explanation dialog is shown at the top while XXPermissions asks, and the
     * callback gets true when all requested permissions were granted and false when only some
     * were.
     */
    private void perDialogShow(OnCallBackDialog onCallBackDialog) {
        if (!XXPermissions.isGranted(InvitationMode.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissDialog permissDialog = new PermissDialog(InvitationMode.this, "权限说明：获取相册权限和拍照权限是为了读取和存储您选取给我们的图片。不授权上述权限，不影响App的正常使用。");
            permissDialog.getWindow().setGravity(Gravity.TOP);
            permissDialog.show();
            XXPermissions.with(InvitationMode.this)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            permissDialog.cancel();
                            if (all) {
                                onCallBackDialog.callBack(true);
                            } else {
                                onCallBackDialog.callBack(false);
                            }
                        }

                    });
        } else {
            onCallBackDialog.callBack(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The one-key lists in GolbalValue belong to the isPre 4 preview and are cleared when it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPre == 4) {
            GolbalValue.setListCheckImage(null);
            GolbalValue.setListCheckFile(null);
        }
    }

    /**
     * Stops and releases the shared player when the screen is covered; onResume builds a new one
     * from musicUrl unless the user paused it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mBtn.stopMusic();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            System.gc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            if (musicUrl != null) {
                if (!isMpauseMusic) {
                    playUrl(musicUrl);
                }
            }
        }
    }

    /**
     * 保存未上传的数据进soreferences
     */
    public void SaveShareTempData() {
        String contentJson = OkHttpManager.mGson.toJson(getUpdateData(null, null));
        String imagejson = OkHttpManager.mGson.toJson(mapUpload);
        Log.d("TAG", "SaveShareTempData: content : " + contentJson);
        Log.d("TAG", "SaveShareTempData: imagelist : " + imagejson);
        SharePreFerencesInter.InsertInvitationMode(this, joinType, contentJson, imagejson);
    }

    /**
     * Copies one element's value into the card: bride and groom names, address, or the time. The
     * time gains ":00" seconds because the elements keep minute precision while the card keeps
     * seconds.
     */
    private void updateNotice(InvitationModel.PagesDTO.ElementsDTO element) {
        Log.d("gettypes", element.getType() + "  " + element.getValue());
        switch (element.getType()) {
            case "bride"://新娘
                myInviModel.setBrideName(element.getValue());
                break;
            case "bridegroom"://新郎
                myInviModel.setGroomName(element.getValue());
                break;
            case "timePicker"://婚礼时间
                myInviModel.setWeddingDate(element.getValue() + ":00");
                break;
            case "address"://地址
                myInviModel.setAddress(element.getValue());
                break;
        }
    }

    /**
     * The back key goes through closeActivity, which may ask to save, and is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Edited cards get the save popup: saving runs saveData, closing returns 111 and drops the
     * draft. From the after-save preview, back reopens the card in the editor. Any other case
     * drops the draft, returns 111 and finishes.
     */
    private void closeActivity() {
        if (isBuild && isBuildUser) {
            PopupWindows.showPopupWindowSave(this, getWindow().getDecorView(), new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isyes, String dataflage) {
                    if (isyes) {
                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_savepopup_save", "invitation_savepopup_save_save", tongjiMouilId, tongjiCardId,localImagenumber);
                        saveData();
                    } else {
                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_savepopup_save", "invitation_savepopup_save_close", tongjiMouilId, tongjiCardId,localImagenumber);
                        InvitationMode.this.setResult(111);
                        finish();
                        SharePreFerencesInter.cleanInvitation(InvitationMode.this);
                    }
                }
            });
        } else if (isPre == 2) {
            SharePreFerencesInter.cleanInvitation(this);
            GolbalValue.setMyInviModel(myInviModel);
            startActivity(new Intent(this, InvitationMode.class).putExtra("isBuild", true)
                    .putExtra("joinType", 1));
            finish();
        } else {
            SharePreFerencesInter.cleanInvitation(this);
            setResult(111);
            finish();
        }
    }
    /**
     * Activity.onTouchEvent only sees touches no view handled; such a touch stops the auto-scroll
     * and hides the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCounter != null) {
            mHander.removeCallbacks(mCounter);
            mCounter = null;
            viewDd.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Thumbnail strip of the sort panel: position 0 is a batch-add header, then one row per slot,
     * so row p shows slot p - 1. A single tap selects and jumps to the slot's page, a double tap
     * replaces its image, the add icon fills a template slot, and a long press drags.
     */
    class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {


        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView imImg, imAdd;
            TextView tvNum;
            View relativeLayout;//R.layout.invitation_pop_imagenum_item
            LinearLayout linearAdd;//R.id.linear_inviatation_addall
            RelativeLayout relabg;//R.id.rela_invitation_mode_imgnum_bg

            public ViewHolder(View itemView) {
                super(itemView);
                relativeLayout = itemView;
                linearAdd = itemView.findViewById(R.id.linear_inviatation_addall);
                imImg = itemView.findViewById(R.id.im_invitation_mode_imagenum_item);
                tvNum = itemView.findViewById(R.id.tv_invitation_mode_imagenum_item);
                cardView = itemView.findViewById(R.id.cardview_invitaiton_mode_imagebg_item);
                imAdd = itemView.findViewById(R.id.im_invitation_mode_imagenum_item_add);
                relabg = itemView.findViewById(R.id.rela_invitation_mode_imgnum_bg);

            }
        }

        private List<UploadImageModel> images;
        private LayoutInflater inflater;
        private Activity activitys;
        /**
         * View type of the header row; onCreateViewHolder inflates the same layout for every type.
         */
        private static final int ITEM_HEADER = 10001;

        public ImageListAdapter(Activity activity, List<UploadImageModel> list) {
            inflater = LayoutInflater.from(activity);
            this.images = list;
            this.activitys = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {

                default:
                    return new ViewHolder(inflater.inflate(R.layout.invitation_pop_imagenum_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The header is collapsed to 0 by 0 when every slot has an image; otherwise it is the
            // batch-add button.
            if (position == 0) {//隐藏掉
                if(!isShowIamgelistHead){
                    ViewGroup.LayoutParams params = holder.relativeLayout.getLayoutParams();
                    holder.relativeLayout.setVisibility(View.GONE);
                    params.width = 0;
                    params.height = 0;
                    holder.relativeLayout.setLayoutParams(params);
                }else {
                    holder.relativeLayout.setVisibility(View.VISIBLE);
                    holder.setIsRecyclable(true);
                    holder.tvNum.setText("");
                    holder.relabg.setBackgroundColor(getColor(R.color.white));
                    holder.linearAdd.setVisibility(View.VISIBLE);
                    holder.imAdd.setVisibility(View.GONE);
                    holder.tvNum.setBackgroundColor(R.color.transparent);

                    holder.tvNum.setVisibility(View.GONE);
                    holder.imImg.setImageResource(R.mipmap.invitaton_mode_addmore_ico);
                    holder.cardView.setCardBackgroundColor(getColor(R.color.transparent));
                    holder.imImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit_managepic", "invitation_edit_managepic_addbatch", tongjiMouilId, tongjiCardId, 0);
                            BaiduMtj.onEventBaidu(InvitationMode.this, "invitation_edit_batch");
                            // Number of empty slots, which caps the pick. Example: 5 slots with 3
                            // images allow 2. The header shows only when some slot is empty, so
                            // this is at least 1 whenever it can be tapped.
                            int imagenum = listImages.size() - localImagenumber;
                            perDialogShow(new OnCallBackDialog() {
                                @Override
                                public void callBack(boolean granted) {
                                    if (granted) {
                                        PictureSelector.create(InvitationMode.this).openGallery(SelectMimeType.ofImage())
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                                .setMaxSelectNum(imagenum)
                                                .setMinSelectNum(1)
                                                .setImageSpanCount(4)

                                                .isEmptyResultReturn(true)
                                                .isDisplayCamera(false)
                                                .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                                .setSelectionMode(imagenum == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        Log.d("setSelectionMode", "onResult: "+result.toString());
                                                        for (int i=0;i<listImages.size();i++){
                                                            // Picks go only into slots without a user image, in
                                                            // slot order; filled slots are skipped.
                                                            if(result.size()>0&&listImages.get(i).getLocalPath()==null&&(listImages.get(i).getImgUrl()==null||!listImages.get(i).getImgUrl().contains("invi_"))){
                                                                listImages.get(i).setLocalPath(result.get(0).isCompressed()?result.get(0).getCompressPath():result.get(0).getRealPath());
                                                                listImages.get(i).setMatrix(null);
                                                                result.remove(0);

                                                            }
                                                        }
                                                        listImages.forEach(image -> {
                                                            mapUpload.put(image.getImageId(), image);
                                                        });
                                                        showTitleNumber();

                                                        if (longImageAdapter != null)
                                                            longImageAdapter.notifyDataSetChanged();
                                                        if (imageListAdapter != null)
                                                            imageListAdapter.notifyDataSetChanged();
                                                        isBuildUser=true;
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    });
                }

            } else {
                // Adapter position 0 is the header, so item rows are shifted by one. For example,
                // adapter position 4 shows images.get(3).
                int finalPost = position - 1;
                holder.setIsRecyclable(true);
                holder.tvNum.setText(finalPost + 1 + "");
                holder.imAdd.setVisibility(View.GONE);
                // A local file or an "invi_" URL is a user image and gets the number badge; any
                // other URL is a template picture and shows the add icon; a slot with neither
                // shows the placeholder.
                if (images.get(finalPost).getLocalPath() != null) {
                    Glide.with(activitys).load(new File(images.get(finalPost).getLocalPath())).into(holder.imImg);
                    holder.tvNum.setBackgroundResource(R.drawable.shape_invitaiton_imagenum_bg);
                } else {
                    if (images.get(finalPost).getImgUrl() != null) {
                        Glide.with(activitys).load(images.get(finalPost).getImgUrl()).into(holder.imImg);
                        if (images.get(finalPost).getImgUrl().contains("invi_")) {
                            holder.tvNum.setBackgroundResource(R.drawable.shape_invitaiton_imagenum_bg);
                        } else {
                            holder.imAdd.setVisibility(View.VISIBLE);
                            holder.tvNum.setBackgroundResource(R.color.transparent);
                        }
                    } else
                        holder.imImg.setImageResource(R.mipmap.invitation_mode_imgnum_itembg);
                }
                // The selected slot gets the coloured border.
                if (listImageNumItemPosstion == finalPost) {//设置选中边框
                    holder.cardView.setCardBackgroundColor(getColor(R.color.color_DEA));
                } else {
                    holder.cardView.setCardBackgroundColor(android.R.color.transparent);
                }
                // Long press starts the drag through the shared touch helper.
                holder.imImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mItemHelper.startDrag(holder);
                        return false;
                    }
                });
                holder.imImg.setOnClickListener(new View.OnClickListener() {//单击选中，双击替换图片

                    @Override
                    public void onClick(View v) {
                        long clickTime = System.currentTimeMillis();
                        // A second tap on the same row within 500 ms opens a single-image pick for
                        // this slot.
                        if (lastClickPosition == position && clickTime - lastClickTime < 500) {//双击事件
                            //替换一张图
                            PictureSelector.create(InvitationMode.this).openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                    .setMinSelectNum(1)
                                    .setMaxSelectNum(1)
                                    .setImageSpanCount(4)
                                    .isEmptyResultReturn(true)
                                    .isDisplayCamera(false)
                                    .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                    .setSelectionMode(SelectModeConfig.SINGLE)
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // An empty result changes nothing.
                                            if (result.isEmpty()) {
                                                return;
                                            }
                                            LocalMedia media = result.get(0);
                                            // The slot gets the picked file and loses its crop, so
                                            // the page view lays the new image out from scratch.
                                            listImages.get(finalPost).setLocalPath(media.isCompressed() ? media.getCompressPath() : media.getRealPath());
                                            listImages.get(finalPost).setMatrix(null);
                                            showTitleNumber();
                                            listImages.forEach(image -> {
                                                mapUpload.put(image.getImageId(), image);
                                            });
                                            if (longImageAdapter != null)
                                                longImageAdapter.notifyDataSetChanged();
                                            if (imageListAdapter != null)
                                                imageListAdapter.notifyDataSetChanged();
                                            isBuildUser=true;
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                        } else {
                            UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit_managepic", "invitation_edit_managepic_pic", tongjiMouilId, tongjiCardId, 0);
                            BaiduMtj.onEventBaidu(InvitationMode.this, "invitation_edit_thumbnail");
                            listImageNumItemPosstion = finalPost;
                            // pageNum is 1-based and list rows are 0-based pages. Example: a slot
                            // on page 3 selects row 2; a slot with no page number (0) clamps to
                            // row 0.
                            int scrollPos = listImages.get(listImageNumItemPosstion).getPageNum() - 1;
                            if (scrollPos < 0)
                                scrollPos = 0;
                            lv.setSelection(scrollPos);
                            // Redraws the strip so the border follows the selection.
                            notifyDataSetChanged();
                        }

                        // Stored after both branches, so a third quick tap counts as another
                        // double tap.
                        lastClickPosition = position;
                        lastClickTime = clickTime;

                    }
                });
                holder.imAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit_managepic", "invitation_edit_managepic_addsingle", tongjiMouilId, tongjiCardId, 0);
                        // The slot is remembered by id; the result below finds its index as id
                        // minus numImageId.
                        listImageNumCheck = listImages.get(finalPost).getImageId();
                        perDialogShow(new OnCallBackDialog() {
                            @Override
                            public void callBack(boolean granted) {
                                if (granted) {
                                    PictureSelector.create(InvitationMode.this).openGallery(SelectMimeType.ofImage())
                                            .setImageEngine(GlideEngine.createGlideEngine())
                                            .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                            .setMinSelectNum(1)
                                            .setMaxSelectNum(1)
                                            .setImageSpanCount(4)
                                            .isEmptyResultReturn(true)
                                            .isDisplayCamera(false)
                                            .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                            .setSelectionMode(SelectModeConfig.SINGLE)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result.isEmpty()) {
                                                        return;
                                                    }
                                                    LocalMedia media = result.get(0);
                                                    listImages.get(listImageNumCheck - numImageId).setLocalPath(media.isCompressed() ? media.getCompressPath() : media.getRealPath());

                                                    listImages.get(listImageNumCheck - numImageId).setMatrix(null);
                                                    showTitleNumber();
                                                    listImages.forEach(image -> {
                                                        mapUpload.put(image.getImageId(), image);
                                                    });
                                                    if (longImageAdapter != null)
                                                        longImageAdapter.notifyDataSetChanged();
                                                    if (imageListAdapter != null)
                                                        imageListAdapter.notifyDataSetChanged();
                                                    isBuildUser=true;
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            }
                        });
                    }
                });

            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_HEADER;
            }
            return super.getItemViewType(position);
        }

        /**
         * One more than the slots, for the header row.
         */
        @Override
        public int getItemCount() {
            return images.size() + 1;
        }


    }

    /**
     * Template thumbnails for the switch menu and the one-key strip. The current template
     * (mouldModel for joinType 0, the card's template otherwise) is drawn in the selected frame,
     * the rest in the plain one.
     */
    class SwithModeAdapter extends BaseAdapter {

        List<MouldModel> moulds;
        InvitationMode invitationModes;

        public SwithModeAdapter(List<MouldModel> list,
                                InvitationMode inviMode) {
            invitationModes = inviMode;
            moulds = list;
        }

        @Override
        public int getCount() {
            return moulds.size();
        }

        @Override
        public Object getItem(int position) {
            return moulds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the visibility of both image views is set on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(invitationModes).inflate(
                        R.layout.invitation_pop_mode_item, null);
            }
            RelativeLayout rein = convertView
                    .findViewById(R.id.rela_invitation_mode_itemswi);
            ImageView imem = convertView
                    .findViewById(R.id.im_invitation_mode_itemswi);
            ImageView imems = convertView
                    .findViewById(R.id.im_invitation_mode_itemswis);
            if (moulds
                    .get(position)
                    .getId()
                    .equals(joinType == 0 ? mouldModel.getId()
                            : myInviModel.getMouldId())) {
                imems.setVisibility(View.GONE);
                rein.setVisibility(View.VISIBLE);
                Glide.with(convertView).load(moulds.get(position).getPageAddress()).into(imem);
            } else {
                imems.setVisibility(View.VISIBLE);
                rein.setVisibility(View.GONE);
                Glide.with(convertView)
                        .load(moulds.get(position).getPageAddress()).into(imems);
            }
            return convertView;
        }
    }

    /**
     * 自定义长图adapter
     */
    class LongImageAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        /**
         * Page list of the model; getCount adds one for the footer row.
         */
        List<InvitationModel.PagesDTO> pageList;
        Context mContext;

        /**
         * Time picker rebuilt for each tap by initTimerPicker.
         */
        private CustomDatePicker mTimerPicker;
        Activity mAcity;
        private boolean isBuilds;
        private InvitationModel invitationModels;
        /**
         * Template width, the reference every SceeanUtil.gSc conversion in this adapter uses.
         */
        int maxWidth;
        /**
         * Page height after conversion; text boxes that reach past it are cut to fit.
         */
        int heightvos;

        /**
         * Counts finished image loads toward the mask: a success decrements numberTemp and checks
         * it. A failed load does not decrement, so the mask then waits for the 4000 ms timer in
         * getModelData.
         */
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                numberTemp--;
                closeLoadingDialog();
                return false;
            }
        };

        public LongImageAdapter(InvitationMode activity,
                                InvitationModel invitationModel, boolean isBuild) {
            invitationModels = invitationModel;
            pageList = invitationModel.getPages();
            layoutInflater = LayoutInflater.from(activity);
            this.mContext = activity;
            mAcity = activity;
            this.isBuilds = isBuild;
            maxWidth = invitationModels.getWidth();
            heightvos = SceeanUtil.gSc(mContext, invitationModels.getHeight(), maxWidth);
        }

        @Override
        public int getCount() {
            return pageList.size() + 1;
        }

        /**
         * Valid only for page positions below pageList.size(); the footer position has no backing
         * item.
         */
        @Override
        public Object getItem(int position) {
            return pageList.get(position);
        }

        /**
         * Pages are rebuilt from the model on every call and convertView is ignored, so any
         * notifyDataSetChanged redraws from the current model. The last position is the footer
         * with the cover and the guest block.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < pageList.size()) {
                convertView = getItemView(mContext, pageList.get(position));
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.invitation_mode_cover, null, false);
                ImageView imImgtemp = convertView.findViewById(R.id.img_invitation_mode_cover_headss);
                LinearLayout linemore = convertView.findViewById(R.id.linear_invatation_mode_cover_addmore);
                LinearLayout lineadd = convertView.findViewById(R.id.linear_invatation_mode_cover_addmod);
                TextView tvTip = convertView.findViewById(R.id.tv_invitation_mode_bottom_tip);
                ImageView imDel = convertView.findViewById(R.id.im_invitation_mode_del_tip);
                Button btncance = convertView.findViewById(R.id.btn_invitation_mode_delmode);
                imImgtemp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the editor lets the footer cover be replaced. The pick is cropped
                        // and compressed, and its compressed path becomes imageUrl, which
                        // SaveModel uploads because it is not http.
                        if (!isBuilds) return;
                        perDialogShow(new OnCallBackDialog() {
                            @Override
                            public void callBack(boolean granted) {
                                if (granted) {
                                    PictureSelector.create(mAcity)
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
                                            .setEditMediaInterceptListener(new ImageLoaderUtils.MeOnMediaEditInterceptListener(ImageLoaderUtils.getSandboxPath(getApplicationContext()), ImageLoaderUtils.buildOptions(1, 1, getApplicationContext())))
                                            .setSelectionMode(SelectModeConfig.SINGLE)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    for (LocalMedia media : result) {
                                                        Log.i("TAG", "是否压缩:" + media.isCompressed());
                                                        Log.i("TAG", "压缩地址:" + media.getCompressPath());
                                                        Log.i("TAG", "是否裁剪:" + media.isCut());
                                                        Log.i("TAG", "裁剪地址:" + media.getCutPath());
                                                        Log.i("TAG", "原图地址:" + media.getRealPath());

                                                        imageUrl = media.getCompressPath();
                                                        Glide.with(mContext)
                                                                .load(imageUrl)
                                                                .into(imImgtemp);
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            }
                        });
                    }
                });

                // With no cover yet, every upload element on the first page is loaded into the
                // cover view in turn; a first page without one uses the model's cover image and
                // records it in imageUrl.
                if (imageUrl == null) {
                    AtomicBoolean hasImgUpload = new AtomicBoolean(false);
                    invitationModel.getPages().get(0).getElements().forEach(element -> {
                        if ("imgUpload".equals(element.getType())) {
                            hasImgUpload.set(true);
                            Glide.with(mAcity).load(element.getValue()).into(imImgtemp);
                        }
                    });
                    if (!hasImgUpload.get()) {
                        Glide.with(mAcity)
                                .load(invitationModel.getCoverImg())
                                .into(imImgtemp);
                        imageUrl = invitationModel.getCoverImg();
                    }
                } else {
                    Glide.with(mAcity).load(imageUrl).into(imImgtemp);
                }

                // In the editor the guest block and the delete button show. The delete tip appears
                // only the first time and is hidden 4 s later by a thread that posts back to the
                // main handler.
                if (isBuild) {
                    tvTip.setVisibility(View.VISIBLE);
                    btncance.setVisibility(View.VISIBLE);
                    if (myInviModel.isGuest()) {
                        linemore.setVisibility(View.VISIBLE);
                        lineadd.setVisibility(View.GONE);
                    } else {
                        linemore.setVisibility(View.GONE);
                        lineadd.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences preferences = getSharedPreferences("myInvitation", MODE_PRIVATE);
                    if (preferences.getString("isShowInviModeDelTip", "0").equals("0")) {
                        imDel.setVisibility(View.VISIBLE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("isShowInviModeDelTip", "1");
                        editor.commit();

                        // 定义一个新的 Thread 线程
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    sleep(4000);
                                } catch (InterruptedException err) {
                                    throw new RuntimeException(err);
                                }
                                mHander.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imDel.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }.start();
                    }
                } else {
                    if (myInviModel != null) {
                        if (myInviModel.isGuest()) {
                            linemore.setVisibility(View.VISIBLE);
                            lineadd.setVisibility(View.GONE);
                        } else {
                            linemore.setVisibility(View.GONE);
                            lineadd.setVisibility(View.GONE);
                        }
                        btncance.setVisibility(View.GONE);
                    } else {
                        btncance.setVisibility(View.GONE);
                    }
                }

                // 删除
                btncance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the guest block from the card; getUpdateData sends the flag as
                        // isGuest.
                        myInviModel.setGuest(false);
                        linemore.setVisibility(View.GONE);
                        lineadd.setVisibility(View.VISIBLE);
                        imDel.setVisibility(View.GONE);
                    }
                });

                // 添加
                lineadd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myInviModel.setGuest(true);
                        linemore.setVisibility(View.VISIBLE);
                        lineadd.setVisibility(View.GONE);
                    }
                });
            }
            return convertView;
        }

        /**
         * Builds one page as a ConstraintLayout sized from the template. Each element is pinned to
         * the top left with margins from its style and drawn by type; unknown types are skipped.
         */
        private View getItemView(Context mContext, InvitationModel.PagesDTO dto) {
            ConstraintLayout idConten = new ConstraintLayout(mContext);
            idConten.setId(R.id.idConten);
            ConstraintLayout.LayoutParams pageParams = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, invitationModels.getWidth(), maxWidth), SceeanUtil.gSc(mContext, invitationModels.getHeight(), maxWidth));
            idConten.setLayoutParams(pageParams);
            // A background image fills the page; a background colour applies only in the
            // 7-character #RRGGBB form.
            if (!TextUtils.isEmpty(dto.getStyles().getBackgroundImage())) {
                ImageView im = new ImageView(mContext);
                Glide.with(mContext).load(dto.getStyles().getBackgroundImage()).into(im);
                im.setScaleType(ImageView.ScaleType.FIT_XY);
                idConten.addView(im, pageParams);
            }

            if (!TextUtils.isEmpty(dto.getStyles().getBackgroundColor()) && dto.getStyles().getBackgroundColor().length() == 7) {
                idConten.setBackgroundColor(Color.parseColor(dto.getStyles().getBackgroundColor()));
            }
            // Sorting ascending by zIndex adds elements with a higher zIndex later, so they draw
            // on top. The sort reorders the model's list in place.
            dto.getElements().sort(new Comparator<InvitationModel.PagesDTO.ElementsDTO>() {
                @Override
                public int compare(InvitationModel.PagesDTO.ElementsDTO o1, InvitationModel.PagesDTO.ElementsDTO o2) {
                    Integer z1 = o1.getStyles().getZIndex();
                    Integer z2 = o2.getStyles().getZIndex();
                    return z1 - z2;
                }
            });

            dto.getElements().forEach(item -> {
                ConstraintLayout.LayoutParams itemParams = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth), SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth));
                itemParams.leftToLeft = R.id.idConten;
                itemParams.topToTop = R.id.idConten;

                itemParams.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft(), maxWidth);
                itemParams.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop(), maxWidth);
                switch (item.getType()) {
                    case "text":
                    case "address":
                    case "timePicker":
                    case "bridegroom":
                    case "bride":
                    case "timeLunarPicker":
                        //计算模板的可操作区域，当元素在可操作区域以外时，自动调整元素的高度，让元素显示在正确的操作内
                        if (itemParams.topMargin + itemParams.height > heightvos) {
                            itemParams.height = heightvos - itemParams.topMargin + 4;
                        }
                        TextView element = new TextView(mContext);

                        // SimSun elements use the font from SceeanUtil.setFont; plain text also
                        // gets a top padding of lineHeight minus fontSize, converted.
                        if ("SimSun".equals(item.getStyles().getFontFamily())) {
                            element.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            if(item.getType().equals("text")) {
                                element.setPadding(element.getLeft(), SceeanUtil.gSc(InvitationMode.this, (item.getStyles().getLineHeight() - item.getStyles().getFontSize()), invitationModel.getWidth()), element.getRight(), element.getBottom());
                            }
                        }
                        if("timePicker".equals(item.getType())){
                                //如果有自定义格式
                                if(item.getChildStyles()!=null&&item.getChildStyles().getDateFormat()!=null&&!item.getChildStyles().getDateFormat().isEmpty()){
                                    // 创建SimpleDateFormat对象，并指定所需的日期格式
                                    SimpleDateFormat sdf = new SimpleDateFormat(item.getChildStyles().getDateFormat());
                                    // A custom dateFormat formats the stored time string; without
                                    // one the value is shown as stored.
                                    element.setText(sdf.format(DateFormatUtils.str2Long(item.getValue(),true)));
                                }else{
                                    element.setText(item.getValue());
                                }

                        }else{
                            // Non-time text gets 10 px extra height after the clamp above, so
                            // clamped heights grow too. itemParams is shared, so the background view
                            // grows as well.
                            itemParams.height+=10;
                            element.setText(item.getValue());
                        }

                        // Sizes are scaled against 2.8 times the template width and given in sp;
                        // getResources keeps the font scale at its default.
                        element.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, item.getStyles().getFontSize(), maxWidth * 2.8));
                        element.setIncludeFontPadding(false);
                        if ("bold".equals(item.getStyles().getFontWeight()) && "italic".equals(item.getStyles().getFontStyle())) {
                            element.setTypeface(element.getTypeface(), Typeface.BOLD_ITALIC);
                        } else if ("italic".equals(item.getStyles().getFontStyle())) {
                            element.setTypeface(element.getTypeface(), Typeface.ITALIC);
                        } else if ("bold".equals(item.getStyles().getFontWeight())) {
                            element.setTypeface(element.getTypeface(), Typeface.BOLD);
                        }
                        // Extra line spacing is lineHeight minus fontSize minus 4, converted.
                        element.setLineSpacing(SceeanUtil.gSc(mContext, (item.getStyles().getLineHeight() - item.getStyles().getFontSize()-4), maxWidth), 1f);
                        // Letter spacing is in ems: 2 px of spacing on a 20 px font gives 0.1.
                        element.setLetterSpacing((float) (item.getStyles().getLetterSpacing() / item.getStyles().getFontSize()));
                        element.setTextColor(Color.parseColor(item.getStyles().getColor()));
                        element.setGravity(getTextAlignment(item.getStyles().getTextAlign()));
                        if (!TextUtils.isEmpty(item.getStyles().getTextDecoration())) {
                            if ("underline".equals(item.getStyles().getTextDecoration())) {
                                element.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
                                element.getPaint().setAntiAlias(true);
                            }
                        }
                        element.setAlpha((float) item.getStyles().getOpacity());
                        // Editor text gets the shape_textview_border background, except while
                        // saving.
                        if (isBuild) {
                            if (!isScean && !item.getType().equals("colorBlock")) {
                                element.setBackgroundResource(R.drawable.shape_textview_border);
                            }
                        }
                        //view加入到布局
                        TextView textviewrec = new TextView(mContext);

                        // A second TextView with the same params carries the background colour and
                        // corner radius; added first, it sits behind the text.
                        textviewrec.setBackground(getBackground(item.getStyles().getBackgroundColor(), SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), maxWidth)));
                        element.setAlpha((float) item.getStyles().getOpacity());
                        element.setRotation((int) item.getStyles().getRotate());
                        textviewrec.setAlpha((float) item.getStyles().getOpacity());
                        textviewrec.setRotation((int) item.getStyles().getRotate());
                        // Tapping text in the editor marks the card edited. Time elements open the
                        // picker; other text opens the edit popup.
                        element.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isBuilds) {
                                    UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_word", tongjiMouilId, tongjiCardId, localImagenumber);
                                    isBuildUser = true;
                                    if (item.getType().equals("timePicker")) {
                                        Log.d("adbada", item.getValue());
                                        initTimerPicker(item);
                                        mTimerPicker.show(item.getValue());
                                        BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_time");
                                    } else {
                                        PopupWindows.showPopupWindowBuildTxt(mAcity, mContext, mAcity.getWindow().getDecorView(), item.getValue(), PopupWindows.getTypeNumber(item.getType()), new PopupWindows.OnCallBackPopupWindow() {
                                            @Override
                                            public void callBack(boolean isClick, String value) {

                                                // An empty answer keeps the old value.
                                                if (value.length() == 0) {
                                                    return;
                                                }
                                                // Names and place are shared: every element of the
                                                // same type on every page gets the new value, and
                                                // the card fields follow through updateNotice. The
                                                // draft is saved and all pages redraw.
                                                if ("bride".equals(item.getType()) || "bridegroom".equals(item.getType()) || "address".equals(item.getType())) {
                                                    invitationModel.getPages().forEach(page -> {
                                                        page.getElements().forEach(other -> {
                                                            if (item.getType().equals(other.getType())) {
                                                                other.setValue(value);
                                                                updateNotice(other);
                                                            }
                                                        });

                                                    });
                                                    SaveShareTempData();
                                                    longImageAdapter.notifyDataSetChanged();
                                                } else {
                                                    // Other text changes only this element, and only
                                                    // when the popup was confirmed.
                                                    if (isClick) {
                                                        if (value.length() > 0) {
                                                            item.setValue(value);
                                                            element.setText(value);
                                                            updateNotice(item);
                                                            SaveShareTempData();
                                                            longImageAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        idConten.addView(textviewrec, itemParams);
                        idConten.addView(element, itemParams);
                        break;
                    case "image":
                        RoundImageView imageviewe = new RoundImageView(mContext);
                        // Plain images count toward numberTemp through requestListener.
                        Glide.with(mContext).load(item.getValue()).listener(requestListener).into(imageviewe);
                        imageviewe.setAlpha((float) item.getStyles().getOpacity());
                        imageviewe.setFocusable(false);
                        imageviewe.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageviewe.setRotation((int) item.getStyles().getRotate());
                        imageviewe.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                        idConten.addView(imageviewe, itemParams);
                        break;
                    case "imgUpload":
                        // Upload frame in the editor: a zoomable view restores the slot's crop
                        // matrix, loads the slot image and adds a centred add button that opens a
                        // single-image pick.
                        if (isBuild) {
                            Matrix matrixed = null;
                            if (mapUpload != null && mapUpload.get(item.getId()) != null) {
                                matrixed = mapUpload.get(item.getId()).getMatrix();
                            }
                            ZoomImageView ivtBuild = new ZoomImageView(mContext, isBuild, new ZoomImageView.ImageMartixChange() {
                                @Override
                                public void ImageMartixUpdate(Matrix matrix, float value) {
                                    //接收手势事件回调，更新对应图片矩阵
                                    if (isBuild) {
                                        // Gestures write the new matrix and scale into the slot;
                                        // the edited flag is set only when the slot already had a
                                        // non-zero scale. The first gesture after the guide's
                                        // second tip closes its overlay.
                                        if (mapUpload.get(item.getId()).getImageSctype() != 0)
                                            isBuildUser = true;
                                        mapUpload.get(item.getId()).setMatrix(matrix);
                                        mapUpload.get(item.getId()).setImageSctype(value);
                                        if ("isTrue".equals(btnDialogCloase.getTag()) && relaDialog.getVisibility() == View.VISIBLE) {
                                            relaDialog.setVisibility(View.GONE);
                                            UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_guide2", tongjiMouilId, tongjiCardId, localImagenumber);
                                        }
                                    }
                                }
                            }, matrixed);

                            // Image source: the slot's local file, else the slot URL, else the
                            // element value.
                            String imageUrl = item.getValue();
                            if (mapUpload.get(item.getId()) != null) {
                                if (mapUpload.get(item.getId()).getLocalPath() != null) {
                                    imageUrl = mapUpload.get(item.getId()).getLocalPath();
                                } else
                                    imageUrl = mapUpload.get(item.getId()).getImgUrl();
                            }
                            if (matrixed == null && isBuild) {
                                ivtBuild.setOncebool(true);
                            }
                            boolean isbtnShow = false;
                            if (imageUrl != null && imageUrl.contains("http")) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(imageUrl)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                                Log.d("TAG", "编辑的图片地址URL：" + mapUpload.get(item.getId()).getImgUrl());

                                                // Remote bitmaps wider or taller than 2500 px are
                                                // scaled to fit 1500 px. Example: 3000x2000 uses
                                                // min(0.5, 0.75) = 0.5 and becomes 1500x1000.
                                                if (bitmap.getWidth() > 2500 || bitmap.getHeight() > 2500) {

                                                    double scale = Math.min(1500.0 / bitmap.getWidth(), 1500.0 / bitmap.getHeight());
                                                    Matrix scaleMatrix = new Matrix();
                                                    scaleMatrix.postScale((float) scale, (float) scale);

                                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);

                                                    ivtBuild.setImageBitmap(scaledBitmap);
                                                } else
                                                    ivtBuild.setImageBitmap(bitmap);
                                                numberTemp--;
                                                closeLoadingDialog();
                                            }
                                        });
                                // Only a user image URL ("invi_") counts as filled for the button
                                // flag.
                                if (!imageUrl.contains("invi_")) {
                                    isbtnShow = false;
                                } else {
                                    isbtnShow = true;
                                }

                            } else if (imageUrl != null) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(new File(imageUrl))
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                Log.d("TAG", "编辑的图片地址FILE：" + mapUpload.get(item.getId()).getImgUrl());
                                                ivtBuild.setImageBitmap(bitmap);
                                                numberTemp--;
                                                closeLoadingDialog();
                                            }
                                        });
                                // A local file is always a user image.
                                isbtnShow = true;
                            }
                            ivtBuild.setAlpha((float) item.getStyles().getOpacity());
                            ivtBuild.setRotation((int) item.getStyles().getRotate());
                            ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 52, maxWidth), SceeanUtil.gSc(mContext, 52, maxWidth));
                            buttonParams.leftToLeft = R.id.idConten;
                            buttonParams.topToTop = R.id.idConten;
                            // The 52-unit button is centred on the frame: left 100 and width 200
                            // give 100 + 100 - 26 = 174.
                            double buttonX = item.getStyles().getLeft() + (item.getStyles().getWidth() / 2.00) - 26;
                            double buttonY = item.getStyles().getTop() + (item.getStyles().getHeight() / 2.00) - 26;
                            buttonParams.leftMargin = SceeanUtil.gSc(mContext, buttonX, maxWidth);
                            buttonParams.topMargin = SceeanUtil.gSc(mContext, buttonY, maxWidth);
                            Button imageButton = new Button(mContext);
                            imageButton.setBackgroundResource(R.drawable.invitation_img_build);
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if (relaDialog != null && relaDialog.getVisibility() == View.VISIBLE) {
                                            btnDialogCloase.setImageResource(R.mipmap.invitation_mode_dialog_tiptwo);
                                            btnDialogCloase.setTag("isTrue");
                                            UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_guide1", tongjiMouilId, tongjiCardId, localImagenumber);
                                        }
                                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_addpic", tongjiMouilId, tongjiCardId, localImagenumber);
                                        // The element id is the slot id, so the pick result below
                                        // finds the slot at id minus numImageId.
                                        listImageNumCheck = item.getId();
                                        isBuildUser = true;
                                        perDialogShow(new OnCallBackDialog() {
                                            @Override
                                            public void callBack(boolean isTrue) {
                                                if (isTrue) {
                                                    PictureSelector.create(InvitationMode.this)
                                                            .openGallery(SelectMimeType.ofImage())
                                                            .setImageEngine(GlideEngine.createGlideEngine())
                                                            .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                                            .setMaxSelectNum(1)
                                                            .setMinSelectNum(1)
                                                            .setImageSpanCount(4)
                                                            .isEmptyResultReturn(true)
                                                            .isDisplayCamera(false)
                                                            .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                                            .setSelectionMode(SelectModeConfig.SINGLE)
                                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                                @Override
                                                                public void onResult(ArrayList<LocalMedia> result) {
                                                                    for (LocalMedia media : result) {
                                                                        // The pick allows one image, so the loop body runs
                                                                        // at most once.
                                                                        listImages.get(listImageNumCheck - numImageId).setLocalPath(media.isCompressed() ? media.getCompressPath() : media.getRealPath());
                                                                        listImages.get(listImageNumCheck - numImageId).setMatrix(null);
                                                                        mapUpload.put(listImageNumCheck, listImages.get(listImageNumCheck - numImageId));
                                                                        showTitleNumber();
                                                                        if (longImageAdapter != null) {
                                                                            longImageAdapter.notifyDataSetChanged();
                                                                        }
                                                                        if (imageListAdapter != null) {
                                                                            imageListAdapter.notifyDataSetChanged();
                                                                        }
                                                                        isBuildUser = true;
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                }
                                                            });
                                                }
                                            }
                                        });
                                    }
                            });
                            // Flag for the add button: false only for an empty template frame in
                            // the editor outside a save, true otherwise.
                            if (!isbtnShow && isBuild && !isScean) {
                                ivtBuild.setButtonGone(imageButton, false);
                            } else {
                                ivtBuild.setButtonGone(imageButton, true);
                            }
                            ivtBuild.setImageOnclickLister(new ZoomImageView.ImageOnclickLister() {
                                @Override
                                public void ImageOnclickLister(boolean buttonShown, boolean editing) {
                                    if (relaDialog != null && relaDialog.getVisibility() == View.VISIBLE) {
                                        btnDialogCloase.setImageResource(R.mipmap.invitation_mode_dialog_tiptwo);
                                        btnDialogCloase.setTag("isTrue");
                                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_guide1", tongjiMouilId, tongjiCardId, localImagenumber);
                                    }
                                    UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_pic", tongjiMouilId, tongjiCardId, localImagenumber);
                                }
                            }, isBuild);
                            ivtBuild.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                            idConten.addView(ivtBuild, itemParams);
                            // The first frame drawn becomes the frame the guide overlay points at.
                            if (imTemp == null) {
                                imTemp = item;
                                mHander.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imTemp = item;
                                    }
                                }, 200);
                            }

                            // Template pictures (http, not "invi_") whose watermark is not "none"
                            // get a 90x24 white or black mark centred at the frame's bottom edge.
                            // Example: left 100, width 200, top 50 and height 300 place it at 155,
                            // 326.
                            if (item.getChildStyles() != null && item.getChildStyles().getWatermark() != null && !item.getChildStyles().getWatermark().equals("none") && (!imageUrl.contains("invi_")) && imageUrl.contains("http")) {
                                ConstraintLayout.LayoutParams watermarkParams = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 90, maxWidth), SceeanUtil.gSc(mContext, 24, maxWidth));
                                watermarkParams.leftToLeft = R.id.idConten;
                                watermarkParams.topToTop = R.id.idConten;
                                watermarkParams.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft() + (item.getStyles().getWidth() - 90) / 2, maxWidth);
                                watermarkParams.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop() + (item.getStyles().getHeight() - 24), maxWidth);
                                ImageView watermark = new ImageView(InvitationMode.this);
                                if(item.getChildStyles().getWatermark().equals("white"))
                                    Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_white.png").into(watermark);
                                else Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_black.png").into(watermark);
                                idConten.addView(watermark,watermarkParams);
                            }
                            idConten.addView(imageButton, buttonParams);
                        } else {
                            //判断本地对象是否为空，根据id取当前改变的图片
                            RoundImageView imageview = new RoundImageView(mContext);
                            // Preview frame: a local file from the slot wins over the element
                            // value.
                            String localPath = null;
                            if (mapUpload.get(item.getId()) != null && mapUpload.get(item.getId()).getLocalPath() != null) {
                                localPath = mapUpload.get(item.getId()).getLocalPath();
                            }
                            if (localPath == null) {
                                Glide.with(mContext).load(item.getValue()).listener(requestListener).into(imageview);
                            } else {
                                Glide.with(mContext).load(new File(localPath)).listener(requestListener).into(imageview);
                            }
                            imageview.setAlpha((float) item.getStyles().getOpacity());
                            imageview.setFocusable(false);
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageview.setRotation((int) item.getStyles().getRotate());
                            imageview.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                            idConten.addView(imageview, itemParams);
                            // Preview frames get the same watermark rule, tested against the
                            // element value.
                            if (item.getChildStyles() != null && item.getChildStyles().getWatermark() != null && !item.getChildStyles().getWatermark().equals("none")
                                    && (!item.getValue().contains("invi_")) && item.getValue().contains("http")) {
                                ConstraintLayout.LayoutParams watermarkParams = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 90, maxWidth), SceeanUtil.gSc(mContext, 24, maxWidth));
                                watermarkParams.leftToLeft = R.id.idConten;
                                watermarkParams.topToTop = R.id.idConten;
                                watermarkParams.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft() + (item.getStyles().getWidth() - 90) / 2, maxWidth);
                                watermarkParams.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop() + (item.getStyles().getHeight() - 24), maxWidth);
                                ImageView watermark = new ImageView(InvitationMode.this);
                                if(item.getChildStyles().getWatermark().equals("white"))
                                    Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_white.png").into(watermark);
                                else Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_black.png").into(watermark);
                                idConten.addView(watermark,watermarkParams);
                            }
                        }
                        break;
                    case "colorBlock":
                        RelativeLayout colorBlock = new RelativeLayout(mContext);
                        GradientDrawable gd = new GradientDrawable();
                        // A comma list gives per-corner radii; a single number rounds all corners
                        // alike.
                        if (item.getStyles().getBorderRadius().contains(",")) {
                            gd.setCornerRadii(getRadiusArr(item.getStyles().getBorderRadius()));
                        } else
                            gd.setCornerRadius(SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), invitationModel.getWidth()));

                        // A "|" in the colour or opacity means a two-colour gradient; otherwise
                        // the child colour and opacity apply, else the element colour and opacity.
                        // Example: opacity 0.5 gives alpha 127.
                        if (item.getChildStyles() != null && (item.getChildStyles().getBackgroundColor() != null && item.getChildStyles().getBackgroundColor().contains("|") || item.getChildStyles().getBackgroundOpacity() != null && item.getChildStyles().getBackgroundOpacity().contains("|"))) {
                            gd.setColors(parserColorNum(item.getChildStyles().getBackgroundColor(), item.getChildStyles().getBackgroundOpacity()));
                        } else if (item.getChildStyles() != null && item.getChildStyles().getBackgroundColor() != null && item.getChildStyles().getBackgroundOpacity() != null) {
                            gd.setColor(Color.parseColor(item.getChildStyles().getBackgroundColor()));
                            gd.setAlpha((int) (Double.parseDouble(item.getChildStyles().getBackgroundOpacity()) * 255));

                        } else {
                            gd.setColor(Color.parseColor(item.getStyles().getBackgroundColor()));
                            gd.setAlpha((int) (item.getStyles().getOpacity() * 255));
                        }
                        if (item.getChildStyles() != null && item.getChildStyles().getBorderColor() != null) {
                            gd.setStroke(SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), invitationModel.getWidth()), Color.parseColor(item.getChildStyles().getBorderColor()));

                        }
                        colorBlock.setBackground(gd);
                        colorBlock.setRotation(Float.parseFloat("" + item.getStyles().getRotate()));
                        idConten.addView(colorBlock, itemParams);
                        break;
                    case "location":
                        CardView cardView = new CardView(InvitationMode.this);
                        cardView.setCardElevation(0);
                        cardView.setRadius(SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), invitationModel.getWidth()));
                        ImageView imageviewA = new ImageView(mContext);
                        imageviewA.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageviewA.setAlpha((float) item.getStyles().getOpacity());

                        imageviewA.setRotation((int) item.getStyles().getRotate());
                        // Without a picked place the map bitmap is used when present, else the
                        // element's stored image; after a pick the bitmap is always loaded.
                        if (poiItem == null) {
                            if (GolbalValue.getBitmapAmap() != null)
                                imageviewA.setImageBitmap(GolbalValue.getBitmapAmap());
                            else
                                Glide.with(mContext).load(item.getValue()).into(imageviewA);
                        } else {
                            Glide.with(mContext).load(GolbalValue.getBitmapAmap()).into(imageviewA);
                        }
                        cardView.addView(imageviewA);
                        idConten.addView(cardView, itemParams);
                        if (poiItem == null && !isScean && isBuild) {
                            // The add-address hint shows in the editor, outside a save, when the
                            // card has no place id or still has the default id that getUpdateData
                            // sends for new cards.
                            if (myInviModel.getAmapId() == null || "B0FFK9JHK3".equals(myInviModel.getAmapId())) {
                                View addressHint = LayoutInflater.from(mContext).inflate(R.layout.invitation_mode_addaddress, null, false);
                                ConstraintLayout.LayoutParams hintParams = new ConstraintLayout.LayoutParams((int) SceeanUtil.getSceeaDptoPx(mContext, 80), (int) SceeanUtil.getSceeaDptoPx(mContext, 30));
                                hintParams.leftToLeft = R.id.idConten;
                                hintParams.topToTop = R.id.idConten;
                                hintParams.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft(), maxWidth) + (SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth) - ((int) SceeanUtil.getSceeaDptoPx(mContext, 76))) / 2;
                                hintParams.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop(), maxWidth) + (SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth) - ((int) SceeanUtil.getSceeaDptoPx(mContext, 22))) / 2;
                                idConten.addView(addressHint, hintParams);
                            }
                        }

                        imageviewA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isBuilds) {
                                    isBuildUser = true;
                                    String poiId = myInviModel.getAmapId();
                                    if (poiItem != null) {
                                        poiId = poiItem.getPoiId();
                                    }
                                    // Privacy consent is reported to the map library before the
                                    // map screen opens; that screen answers request 12 with the
                                    // picked place.
                                    MapsInitializer.updatePrivacyShow(InvitationMode.this, true, true);
                                    MapsInitializer.updatePrivacyAgree(InvitationMode.this, true);
                                    Log.d("TAG", "amapid___onClick: " + poiId);
                                    startActivityForResult(new Intent(mAcity, InvitationMap.class).putExtra("amapid", poiId), 12);
                                    BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_map");
                                } else {
                                    Toast.makeText(InvitationMode.this, "分享到微信使用导航", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                    case "countdown":
                        LinearLayout countdownLayout = new LinearLayout(InvitationMode.this);
                        if (item.getChildStyles().getOrientation().equals("horizontal")) {
                            countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            countdownLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        // Four timer parts are added, index 0 to 3, each given the same target
                        // time.
                        for (int m = 0; m < 4; m++) {
                            DownTimerView downTimerView = new DownTimerView(InvitationMode.this, item.getValue(), m, item, maxWidth);
                            countdownLayout.addView(downTimerView);
                        }
                        // In the editor a tap opens the same time picker as the time text, so both
                        // stay on one value.
                        countdownLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isBuild) {
                                    Log.d("adbada", item.getValue());
                                    initTimerPicker(item);
                                    mTimerPicker.show(item.getValue());
                                    BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_time");
                                }
                            }
                        });
                        //view加入到布局
                        idConten.addView(countdownLayout, itemParams);
                        break;
                    case "calendar":
                        // Parsed twice: calendar keeps the chosen date for the title and
                        // highlight, aCalendar is moved to day 1 for the grid. Both accept
                        // "yyyy-MM-dd HH:mm" or, failing that, "yyyy/MM/dd HH:mm"; anything else
                        // throws.
                        Calendar calendar = Calendar.getInstance();
                        try {
                            // 将 String 转换为 Date 类型
                            Date date = sdf.parse(item.getValue());
                            // 将 Date 转换为 Calendar 类型
                            calendar.setTime(date);
                        } catch (Exception e) {
                            try {
                                SimpleDateFormat simp = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                Date date = simp.parse(item.getValue());
                                calendar.setTime(date);
                            }catch (Exception dr){
                                throw new RuntimeException(dr);
                            }
                        }
                        Calendar aCalendar = Calendar.getInstance();
                        try {
                            // 将 String 转换为 Date 类型
                            Date date = sdf.parse(item.getValue());
                            // 将 Date 转换为 Calendar 类型
                            aCalendar.setTime(date);
                        } catch (Exception e) {
                            try {
                                SimpleDateFormat simp = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                Date date = simp.parse(item.getValue());
                                aCalendar.setTime(date);
                            }catch (Exception dr){
                                throw new RuntimeException(dr);
                            }
                        }
                        aCalendar.set(Calendar.DATE, 1);
                        int sundayFirst = 0;
                        int firstdayofweek = aCalendar.getFirstDayOfWeek();
                        if (firstdayofweek == Calendar.SUNDAY) sundayFirst = 1;
                        int maxSupportDate = 0;
                        // Both styles draw Monday-first headers, whatever day the locale starts
                        // its week on. The blank count is DAY_OF_WEEK minus 2, wrapped into 0..6.
                        // A 1st falling on Wednesday (4) gives 2 blanks, and a 1st on Sunday (1)
                        // gives -1, which wraps to 6.
                        if (sundayFirst == 1) {
                            maxSupportDate = aCalendar.get(Calendar.DAY_OF_WEEK) - 2;
                            if (maxSupportDate < 0) maxSupportDate += 7;
                        } else maxSupportDate = (aCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                        //得知道这个月的天数
                        aCalendar.set(Calendar.DATE, 1);
                        // Rolling the 1st back one day wraps within the month to its last day
                        // without changing the month, giving the day count, such as 30 or 31.
                        aCalendar.roll(Calendar.DATE, -1);
                        int maxDate = aCalendar.get(Calendar.DATE);
                        //一号之前留出空位，按每周7天分行
                        List<String[]> days = new ArrayList<String[]>();
                        String day[] = new String[7];
                        // Rows of 7 cells, blanks as empty strings, the last row padded with
                        // nulls. Example: 2 blanks and 30 days make 32 cells and 5 rows, the last
                        // holding 4 entries; the row loops stop at the first null.
                        for (int cell = 0; cell < maxSupportDate + maxDate; cell++) {
                            day[cell % 7] = cell < maxSupportDate ? "" : (cell - maxSupportDate + 1) + "";
                            if ((cell % 7) == 6 || cell == (maxSupportDate + maxDate) - 1) {
                                days.add(day);
                                day = new String[7];
                            }
                        }

                        int borderWidthItem = SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), maxWidth);

                        LinearLayout ca = new LinearLayout(InvitationMode.this);
                        // Any subtype other than style1 draws a "-YYYY-" MM / DD title, English
                        // weekday heads, a rule and the day grid; cells are the inner width
                        // divided by 7.
                        if (!item.getChildStyles().getSubType().equals("style1")) {
                            // Inner width: the element width minus both borders and 64 converted
                            // units of padding.
                            int caWidth = SceeanUtil.gSc(InvitationMode.this, item.getStyles().getWidth(), maxWidth) - borderWidthItem * 2 - SceeanUtil.gSc(InvitationMode.this, 64, maxWidth);
                            int pandingMar = SceeanUtil.gSc(InvitationMode.this, 32, maxWidth);
                            LinearLayout caTwo = new LinearLayout(InvitationMode.this);
                            caTwo.setOrientation(LinearLayout.VERTICAL);
                            caTwo.setBackgroundColor(Color.parseColor(item.getChildStyles().getBackgroundColor()));
                            caTwo.getBackground().setAlpha(((int) (Double.parseDouble(item.getChildStyles().getBackgroundOpacity()) * 255)));
                            LinearLayout caTwoTitle = new LinearLayout(InvitationMode.this);
                            caTwoTitle.setOrientation(LinearLayout.HORIZONTAL);
                            caTwoTitle.setGravity(Gravity.CENTER_VERTICAL);
                            TextView calY = new TextView(InvitationMode.this);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            calY.setText("-" + calendar.get(Calendar.YEAR) + "-");
                            calY.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 18, maxWidth * 2.8));
                            calY.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            lp.weight = 1;
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calY.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calY, lp);
                            TextView calM = new TextView(InvitationMode.this);
                            // Calendar months are 0-based; indexes below 9 get a leading zero, so
                            // index 4 prints "05" and index 10 prints "11".
                            calM.setText((calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1) + ""));
                            calM.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 20, maxWidth * 2.8));
                            calM.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calM.setTypeface(calM.getTypeface(), Typeface.BOLD);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calM.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calM);
                            TextView calL = new TextView(InvitationMode.this);
                            calL.setText(" / ");
                            calL.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                            calL.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            caTwoTitle.addView(calL);
                            TextView calD = new TextView(InvitationMode.this);
                            calD.setText(calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE) + "");
                            calD.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 20, maxWidth * 2.8));
                            calD.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calD.setTypeface(calD.getTypeface(), Typeface.BOLD);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calD.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calD);
                            caTwoTitle.setFocusable(false);
                            LinearLayout.LayoutParams lvtitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SceeanUtil.gSc(InvitationMode.this, 32, invitationModel.getWidth()));
                            caTwo.addView(caTwoTitle, lvtitle);
                            LinearLayout caTwothee = new LinearLayout(InvitationMode.this);
                            caTwothee.setOrientation(LinearLayout.HORIZONTAL);
                            String[] weekArr = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
                            for (String weekday : weekArr) {
                                TextView textView = new TextView(InvitationMode.this);
                                textView.setText(weekday);
                                textView.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 8, maxWidth * 2.8));
                                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                                textView.setWidth(caWidth / 7);
                                if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                    textView.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                }
                                caTwothee.addView(textView);
                            }
                            caTwothee.setPadding(0, 0, 0, SceeanUtil.gSc(InvitationMode.this, 5, maxWidth));
                            caTwothee.setFocusable(false);
                            caTwo.addView(caTwothee);
                            TextView tvAh = new TextView(InvitationMode.this);
                            tvAh.setBackgroundColor(Color.parseColor(item.getChildStyles().getColor()));

                            LinearLayout.LayoutParams lvahLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SceeanUtil.gSc(InvitationMode.this, 1, maxWidth));
                            tvAh.setFocusable(false);
                            caTwo.addView(tvAh, lvahLp);
                            LinearLayout caThree = new LinearLayout(InvitationMode.this);
                            caThree.setOrientation(LinearLayout.VERTICAL);
                            for (int row = 0; row < days.size(); row++) {
                                LinearLayout caThreeRow = new LinearLayout(InvitationMode.this);
                                for (int col = 0; col < days.get(row).length; col++) {
                                    if (days.get(row)[col] == null) {
                                        break;
                                    }
                                    RelativeLayout relativeView = new RelativeLayout(InvitationMode.this);
                                    TextView dateText = new TextView(InvitationMode.this);
                                    dateText.setText("" + days.get(row)[col]);
                                    dateText.setWidth(caWidth / 7);
                                    dateText.setHeight(caWidth / 7);
                                    dateText.setGravity(Gravity.CENTER);
                                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                                    dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                    //适合小程序的字体
                                    if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                        dateText.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                    }
                                    // The chosen day gets the icon centred behind it and the
                                    // current-date colour when one is set.
                                    if (days.get(row)[col].equals("" + calendar.get(Calendar.DATE)) && item.getChildStyles().getIconUrl() != null) {
                                        RelativeLayout.LayoutParams lvIcon = new RelativeLayout.LayoutParams(caWidth / 9, caWidth / 9);
                                        lvIcon.leftMargin = lvIcon.topMargin = (caWidth / 7 - caWidth / 9) / 2;
                                        RoundImageView imageview = new RoundImageView(mContext);
                                        Glide.with(mContext).load(item.getChildStyles().getIconUrl()).into(imageview);
                                        imageview.setAlpha((float) item.getStyles().getOpacity());
                                        imageview.setFocusable(false);
                                        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageview.setRotation((int) item.getStyles().getRotate());
                                        imageview.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                                        relativeView.addView(imageview, lvIcon);
                                        if (item.getChildStyles().getCurDateColor() != null) {
                                            dateText.setTextColor(Color.parseColor(item.getChildStyles().getCurDateColor()));
                                        } else {
                                            dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                        }
                                    } else {
                                        dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                    }
                                    relativeView.addView(dateText);
                                    caThreeRow.addView(relativeView);
                                }
                                caThreeRow.setFocusable(false);
                                caThree.addView(caThreeRow);
                            }
                            caThree.setFocusable(false);
                            caTwo.addView(caThree);
                            LinearLayout.LayoutParams lpTwo = new LinearLayout.LayoutParams(SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth) - borderWidthItem * 2, SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth) - borderWidthItem * 2);
                            // Content starts 58 units below the top edge and 32 in from each side.
                            caTwo.setPadding(pandingMar, SceeanUtil.gSc(InvitationMode.this, 58, maxWidth), pandingMar, SceeanUtil.gSc(InvitationMode.this, 0, maxWidth));

                            caTwo.setFocusable(false);
                            ca.setFocusable(false);
                            ca.addView(caTwo, lpTwo);
                            ca.setPadding(borderWidthItem, borderWidthItem, borderWidthItem, borderWidthItem);
                        } else {
                            // style1 draws a large MM / DD title, Chinese weekday heads and the
                            // grid over a faint large year.
                            int caWidth = SceeanUtil.gSc(InvitationMode.this, item.getStyles().getWidth(), maxWidth);
                            // Grid width: the element width minus both borders and 72 converted
                            // units.
                            int calWidthtwo = caWidth - borderWidthItem * 2 - SceeanUtil.gSc(InvitationMode.this, 72, maxWidth);
                            LinearLayout caBg = new LinearLayout(InvitationMode.this);
                            caBg.setOrientation(LinearLayout.VERTICAL);
                            caBg.setBackgroundColor(Color.parseColor(item.getChildStyles().getBackgroundColor()));
                            caBg.getBackground().setAlpha(((int) (Double.parseDouble(item.getChildStyles().getBackgroundOpacity()) * 255)));
                            LinearLayout caBgLayout = new LinearLayout(InvitationMode.this);
                            caBgLayout.setOrientation(LinearLayout.HORIZONTAL);
                            caBgLayout.setGravity(Gravity.CENTER_VERTICAL);
                            TextView calBgMouth = new TextView(InvitationMode.this);
                            calBgMouth.setTypeface(calBgMouth.getTypeface(), Typeface.BOLD);
                            calBgMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 40, maxWidth * 2.8));

                            calBgMouth.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calBgMouth.setText((calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1) + ""));
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calBgMouth.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caBgLayout.addView(calBgMouth);

                            TextView calBgSmail = new TextView(InvitationMode.this);
                            calBgSmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 30, maxWidth * 2.8));
                            calBgSmail.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calBgSmail.setText(" / ");
                            caBgLayout.addView(calBgSmail);
                            TextView calBgDay = new TextView(InvitationMode.this);
                            calBgDay.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                            calBgDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 40, maxWidth * 2.8));
                            calBgDay.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calBgDay.setText(calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE) + "");
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calBgDay.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caBgLayout.addView(calBgDay);
                            caBgLayout.setFocusable(false);
                            caBg.addView(caBgLayout);
                            LinearLayout caBgOneLayout = new LinearLayout(InvitationMode.this);
                            caBgOneLayout.setOrientation(LinearLayout.HORIZONTAL);
                            String[] weekArr = new String[]{"一", "二", "三", "四", "五", "六", "日"};
                            int cellWidth = calWidthtwo / 7;
                            LinearLayout.LayoutParams weekLp = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            weekLp.topMargin = SceeanUtil.gSc(InvitationMode.this, 2, maxWidth);
                            weekLp.bottomMargin = SceeanUtil.gSc(InvitationMode.this, 9, maxWidth);
                            for (String weekday : weekArr) {
                                TextView textViewBg = new TextView(InvitationMode.this);
                                textViewBg.setText(weekday);
                                textViewBg.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                textViewBg.setGravity(Gravity.CENTER_HORIZONTAL);
                                textViewBg.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                                if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                    textViewBg.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                }
                                caBgOneLayout.addView(textViewBg, weekLp);
                            }
                            caBgOneLayout.setFocusable(false);
                            caBg.addView(caBgOneLayout);
                            RelativeLayout caBgYearLayout = new RelativeLayout(InvitationMode.this);
                            TextView calBgYear = new TextView(InvitationMode.this);
                            calBgYear.setText("" + calendar.get(Calendar.YEAR));
                            calBgYear.setWidth(calWidthtwo);
                            calBgYear.setGravity(Gravity.CENTER_HORIZONTAL);
                            calBgYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 70, maxWidth * 2.8));
                            //年份作为日期后面的淡色背景字，在颜色值中插入透明度
                            StringBuilder yearColor = new StringBuilder(item.getChildStyles().getColor());
                            // Integer.toHexString(26) is "1a", so "#c08040" becomes "#1ac08040",
                            // the same colour at alpha 26 of 255, about 10 %.
                            yearColor.insert(1, Integer.toHexString(26));
                            calBgYear.setTextColor(Color.parseColor(yearColor.toString()));
                            calBgYear.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                            calBgYear.setPadding(0, SceeanUtil.gSc(InvitationMode.this, 14, maxWidth), 0, 0);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calBgYear.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            calBgYear.setFocusable(false);
                            caBgYearLayout.addView(calBgYear);
                            LinearLayout caTwtLinearbg = new LinearLayout(InvitationMode.this);
                            caTwtLinearbg.setOrientation(LinearLayout.VERTICAL);
                            for (int row = 0; row < days.size(); row++) {
                                LinearLayout caThreeRow = new LinearLayout(InvitationMode.this);
                                for (int col = 0; col < days.get(row).length; col++) {
                                    if (days.get(row)[col] == null) {
                                        break;
                                    }
                                    RelativeLayout relativeView = new RelativeLayout(InvitationMode.this);
                                    TextView dateText = new TextView(InvitationMode.this);
                                    dateText.setText("" + days.get(row)[col]);
                                    dateText.setWidth(cellWidth);
                                    dateText.setHeight(cellWidth);
                                    dateText.setGravity(Gravity.CENTER);
                                    dateText.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                                    if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                        dateText.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                    }
                                    if (item.getChildStyles().getIconUrl() != null && days.get(row)[col].equals("" + calendar.get(Calendar.DATE))) {
                                        int iconSize = calWidthtwo / 9;
                                        RelativeLayout.LayoutParams lvIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                        lvIcon.leftMargin = lvIcon.topMargin = (cellWidth - iconSize) / 2;
                                        RoundImageView imageview = new RoundImageView(mContext);
                                        Glide.with(mContext).load(item.getChildStyles().getIconUrl()).into(imageview);
                                        imageview.setAlpha((float) item.getStyles().getOpacity());
                                        imageview.setFocusable(false);
                                        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageview.setRotation((int) item.getStyles().getRotate());
                                        relativeView.addView(imageview, lvIcon);
                                        if (item.getChildStyles().getCurDateColor() != null) {
                                            dateText.setTextColor(Color.parseColor(item.getChildStyles().getCurDateColor()));
                                        } else {
                                            dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                        }
                                    } else {
                                        dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                    }
                                    relativeView.addView(dateText);
                                    caThreeRow.addView(relativeView);
                                }
                                caThreeRow.setFocusable(false);
                                caTwtLinearbg.addView(caThreeRow);
                            }
                            caTwtLinearbg.setFocusable(false);
                            caBgYearLayout.setFocusable(false);
                            caBgYearLayout.addView(caTwtLinearbg);
                            caBg.addView(caBgYearLayout);
                            LinearLayout.LayoutParams layoutContainer = new LinearLayout.LayoutParams(SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth) - borderWidthItem * 2, SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth) - borderWidthItem * 2);
                            caBg.setPadding(SceeanUtil.gSc(InvitationMode.this, 32, maxWidth), SceeanUtil.gSc(InvitationMode.this, 50, maxWidth), SceeanUtil.gSc(InvitationMode.this, 32, maxWidth), SceeanUtil.gSc(InvitationMode.this, 0, maxWidth));
                            caBg.setFocusable(false);
                            ca.setFocusable(false);
                            ca.addView(caBg, layoutContainer);
                            ca.setPadding(borderWidthItem, borderWidthItem, borderWidthItem, borderWidthItem);
                        }

                        // The border stroke wraps the calendar; the padding set above keeps the
                        // content inside it.
                        GradientDrawable border = new GradientDrawable();
                        border.setStroke(SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), maxWidth), Color.parseColor(item.getChildStyles().getBorderColor()));
                        ca.setBackground(border);
                        //view加入到布局
                        idConten.addView(ca, itemParams);
                        break;
                    default:
                        break;
                }

            });

            return idConten;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        /**
         * Hides the mask once every counted image has loaded and, in previews, starts the
         * auto-scroll 100 ms later.
         */
        private void closeLoadingDialog() {
            if (numberTemp < 1) {
                relaLoading.setVisibility(View.GONE);
                if (!isBuild) {
                    mHander.postDelayed(mCounter, 100);
                }

            }
        }

        /**
         * Anything but a 7-character #RRGGBB, including "transparent", gives a fully transparent
         * fill.
         */
        private Drawable getBackground(String backgroundColor, double borderRadius) {

            String backgroundColorTV = TextUtils.isEmpty(backgroundColor)
                    || backgroundColor.equals("transparent")
                    || backgroundColor.length() != 7 ? "#00ffffff" : backgroundColor;

            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(Color.parseColor(backgroundColorTV));

            bgDrawable.setCornerRadius((int) borderRadius);
            return bgDrawable;
        }


        /**
         * Four comma values map to top-left, top-right, bottom-right and bottom-left, each
         * repeated for the x and y radius that setCornerRadii expects; any other count parses the
         * whole string as one radius.
         */
        private float[] getRadiusArr(String borderRadius) {
            String[] split = borderRadius.split(",");
            float[] outerRadii;
            if (split.length == 4) {
                float topLeft = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[0]), maxWidth);
                float topRight = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[1]), maxWidth);
                float bottomRight = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[2]), maxWidth);
                float bottomLeft = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(split[3]), maxWidth);
                outerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            } else {
                float radius = SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(borderRadius), maxWidth);
                outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            }
            return outerRadii;
        }

        /**
         * Builds the two gradient ends as #AARRGGBB by inserting the opacity, times 255 in two hex
         * digits, after the #. A single value serves both ends.
         */
        private int[] parserColorNum(String ColorNum, String ColorNumOpacity) {

            String endColor;
            String startColor;
            String endColorOpacity;
            String startColorOpacity;
            String[] StartAndEndColor = new String[2];

            if (ColorNum.contains("|")) {
                StartAndEndColor = ColorNum.split("[|]");
            } else {
                StartAndEndColor[0] = ColorNum;
                StartAndEndColor[1] = ColorNum;
            }
            if (ColorNumOpacity.contains("|")) {
                String[] StartAndEndColorOpacity = ColorNumOpacity.split("[|]");
                startColorOpacity = StartAndEndColorOpacity[0];
                endColorOpacity = StartAndEndColorOpacity[1];
            } else {
                startColorOpacity = ColorNumOpacity;
                endColorOpacity = ColorNumOpacity;
            }

            //开始色高低位补位
            startColor = new StringBuilder(StartAndEndColor[0]).insert(1, Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255)).length() == 1 ? "0" + Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255)) : Integer.toHexString((int) (Double.parseDouble(startColorOpacity) * 255))).toString();
            //结束色高低位补位
            endColor = new StringBuilder(StartAndEndColor[1]).insert(1, Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255)).length() == 1 ? "0" + Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255)) : Integer.toHexString((int) (Double.parseDouble(endColorOpacity) * 255))).toString();
            // Example: "#ff0000|#0000ff" with "1|0.5" gives 255 as "ff" and 127 as "7f", so
            // "#ffff0000" and "#7f0000ff"; an opacity of 0.02 gives 5, padded to "05".
            int[] colorInt = new int[2];
            colorInt[0] = Color.parseColor(startColor);
            colorInt[1] = Color.parseColor(endColor);
            return colorInt;
        }

        /**
         * Maps left, center and right to gravity; any other value stays START.
         */
        private int getTextAlignment(String textAlign) {
            int result = Gravity.START;
            switch (textAlign) {
                case "left":
                    result = Gravity.START;
                    break;
                case "center":
                    result = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    result = Gravity.END;
                    break;
            }
            return result;
        }

        /**
         * Builds a picker ranging from now to the fixed upper bound below, with minute precision.
         * A pick writes the time into every time, calendar and countdown element, updates the
         * card's wedding date from the time elements, rewrites lunar elements and saves the draft.
         */
        private void initTimerPicker(InvitationModel.PagesDTO.ElementsDTO item) {
            String now = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
            mTimerPicker = new CustomDatePicker(mAcity, new CustomDatePicker.Callback() {
                @Override
                public void onTimeSelected(long timestamp) {
                    String time = DateFormatUtils.long2Str(timestamp, true);
                    // notifyDataSetChanged only requests a new layout, so the pages redraw after
                    // the values below are written.
                    longImageAdapter.notifyDataSetChanged();

                    // Every time, calendar and countdown element on every page gets the same
                    // chosen time. The timePicker elements carry it into the card's wedding date.
                    invitationModel.getPages().forEach(pagesDTO -> {
                        pagesDTO.getElements().forEach(elementsDTO -> {
                            if (elementsDTO.getType().equals("timePicker") || elementsDTO.getType().equals("calendar") || elementsDTO.getType().equals("countdown")) {
                                elementsDTO.setValue(time);
                            }
                            if (elementsDTO.getType().equals("timePicker")) {
                                updateNotice(elementsDTO);
                            }
                            // Lunar elements get a text built from the LunarCalendarlUtils year,
                            // month and day plus the weekday from long2week.
                            if (elementsDTO.getType().equals("timeLunarPicker")) {
                                String date = DateFormatUtils.long2Str(timestamp, false);
                                LunarCalendarlUtils lunarCalendarlUtils = new LunarCalendarlUtils();
                                lunarCalendarlUtils.initLunarCalendarInfo(date);
                                elementsDTO.setValue(lunarCalendarlUtils.getGanZhiYear() + "年 " + lunarCalendarlUtils.getLunarMonth() + "月" + lunarCalendarlUtils.getLunarDay() + "日 (星期" + DateFormatUtils.long2week(timestamp) + ")");
                            }
                        });
                    });

                    SaveShareTempData();


                }
            }, now, "2040-12-31 23:59:00");
            mTimerPicker.setCancelable(true);
            mTimerPicker.setCanShowPreciseTime(true);
            mTimerPicker.setScrollLoop(true);
            mTimerPicker.setCanShowAnim(true);

        }


        /**
         * Pairs a button with the layout params it is to be added with.
         */
        class ModeButton {
            Button btn;
            ConstraintLayout.LayoutParams layoutParams;

            public ModeButton(Button mButton, ConstraintLayout.LayoutParams mLayoutParams) {
                btn = mButton;
                layoutParams = mLayoutParams;
            }
        }

    }
}
