package com.fenvelin.wewedding;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.services.core.PoiItem;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.util.CacheUtil;
import com.fenvelin.view.HorizontalListView;
import com.fenvelin.view.LoadingImage;
import com.luck.picture.lib.entity.LocalMedia;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 请柬制作
 * </pre>
 */

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private Button btnRets;//返回
    private ListView lv;//模板集合列表
    private MouldModel mouldModel;//模板模型
    private SwithModeAdapter swithModeAdapter;//模板集合适配器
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
    private InvitationModel invitationModel;
    private boolean isSwitchMode = false;
    private List<MouldModel> listModeTemp;//模板集合
    private int joinType = 0;//入口
    private String buildId;
    private boolean isBuild;
    private int isPre;
    private boolean isBuildUser = false;//是否编辑过
    private boolean isOther = false;
    private PoiItem poiItem;//定位

    private List<MouldModel> listModeTempDD = new ArrayList<>();

    InvitationModel.PagesDTO.ElementsDTO imTemp;
    private boolean isPopupShow = false;//弹窗是否展开
    private List<UploadImageModel> listImages = null;//上传图片
    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();//上传图片
    private LongImageAdapter longImageAdapter;//多选控件适配器
    private ImageListAdapter imageListAdapter;//多选控件适配器

    private RelativeLayout relaLoading;//加载状态

    private int pageNum = 0;//记录页码
    /**
     * -1 while no image in the multi-select list is chosen for replacement.
     */
    private int listImageNumCheck = -1;//记录多选图片需修改的图片位置
    /**
     * -1 while no parent entry is chosen.
     */
    private int listImageNumItemPosstion = -1;//记录多选图片父类数据位置

    private int localImagenumber = 0;

    private String tongjiMouilId;//制作模板统计模板ID
    private String tongjiCardId;//制作模板统计套装ID
    private boolean isMpauseMusic = false;   // 是否暂停过音乐
    String imageUrl = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean isShowIamgelistHead = false;//是否需要显示图片listhead
    private boolean isScean = false;
    private LinearLayout relaDialog;
    private RelativeLayout relaDialogTop;
    private int musicIntPosstion = 0;
    private LocalMedia oneImage;
    private ImageView imVipMode;//VIP按钮
    private int pages = 0;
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
    private int numberTemp = 0;
    private boolean isShowOneKey = false;
    private boolean isLoadinging = false;
    private static MediaPlayer mediaPlayer;//音乐播放控件
    /**
     * Offset added to a data slot index to form an imageId, so that slot = imageId - numImageId.
     */
    static final int numImageId = 1000;
    private long lastClickTime = 0L;
    private int lastClickPosition = -1;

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
        mBtn = (MusicButton) findViewById(R.id.mbtn_invitation_mode_music);
        mBtn.setOnClickListener(this);
        imVipMode = findViewById(R.id.im_invitation_mode_vipmode);
        lv = findViewById(R.id.lv_invitation_mode);
        relaLoading = findViewById(R.id.rela_invitation_mode_loading);
        relaLoading.setOnClickListener(this);
        // The loading overlay is visible from the start and registered for clicks like the other
        // controls.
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
        // On screens that isBigPhone reports, the list width is replaced by getSceanBi(this, 375)
        // instead of the layout's own width.
        if (SceeanUtil.isBigPhone(this)) {
            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            layoutParams.width = SceeanUtil.getSceanBi(this, 375);
            lv.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each call resets the resources to a default Configuration before returning them, so the
     * system font scale and other user display settings do not change this screen's layout.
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
     * address, and result code 101 reports a login result.
     */
    ActivityResultLauncher<Intent> intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK) {
            String musicAddress = result.getData().getStringExtra("musicAddress");
            Log.d("TAG", "intentActivityResultLauncher: " + musicAddress);
            // The address may come back as the literal text "null", so it is treated the same as a
            // missing extra.
            if (musicAddress != null && !"null".equals(musicAddress)) {
                musicUrl = musicAddress;
                // The new track is stored either way, but it only starts at once if the user has
                // not paused the music.
                if (!isMpauseMusic) {
                    playUrl(musicAddress);
                }
            }
        } else if (result.getResultCode() == 101 && result.getData() != null) {
            // A save is only retried when the login screen says the login succeeded.
            if (result.getData().getBooleanExtra("isLogin", false)) {
                saveDataFun();
            }
        }
    });

    //拖动排序
    ItemTouchHelper mItemHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Adapter position 0 is the list header. Returning no flags keeps it from being
            // dragged.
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

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            Log.e("hsjkkk", "onMove()");
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // A drop onto the header is accepted as handled but changes nothing, so the header
            // stays first.
            if (toPosition == 0) {
                return true;
            }
            Log.e("hsjkkk", "onMove()" + fromPosition + "__" + toPosition);
            // 列表第0项为头部，数据位置比适配器位置小1
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(listImages, i -1, i);
                }
            } else {
                // Moving from 3 to 1 swaps data (2,1) and then (1,0), which carries index 2 to the
                // front.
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


        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            Log.e("hsjkkk", "onSelectedChanged()");
            // ItemTouchHelper passes a null holder only in the idle state, so the highlight is set
            // only while a drag is active.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }

        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.e("hsjkkk", "clearView()");
            // Clears the drag highlight set in onSelectedChanged.
            viewHolder.itemView.setBackgroundColor(0);
            int position = viewHolder.getAdapterPosition();
            position = position - 1;
            // imageId is numImageId plus the data slot the image was made for. For example, 1003
            // gives slot 3, so num is the slot the dragged image came from.
            int num = listImages.get(position).getImageId() - numImageId;
            Log.e("hsjkkk", "clearView()" + position + "___" + num);
            // This is the distance the image was dragged. Zero means it was dropped back where it
            // started, and nothing changes.
            int numPosition = position - num;
            if (numPosition == 0) {
                return;
            }
            int positionNext;
            // This picks the item that shifted one step toward the old slot. After dragging from 3
            // to 5 that is index 4, which held the image from slot 5 before the drop.
            if (numPosition > 0) {
                positionNext = position - 1;
            } else {
                positionNext = position + 1;
            }
            // Only image entries may trade places: ones with a local file, or with a URL that
            // contains "invi_". Any other neighbour makes the drop revert.
            if (listImages.get(positionNext).getLocalPath() != null || listImages.get(positionNext).getImgUrl().contains("invi_")) {
                int pageNum = listImages.get(position).getPageNum();
                double wid = listImages.get(position).getmWidth();
                double hig = listImages.get(position).getmHeight();
                // The dragged image takes over the neighbour's id, page and frame size. The matrix
                // is cleared because the old crop was sized for the previous frame.
                listImages.get(position).setImageId(listImages.get(positionNext).getImageId());
                listImages.get(position).setPageNum(listImages.get(positionNext).getPageNum());
                listImages.get(position).setmWidth(listImages.get(positionNext).getmWidth());
                listImages.get(position).setmHeight(listImages.get(positionNext).getmHeight());
                listImages.get(position).setMatrix(null);
                listImages.get(position).setImageSctype(1);
                UploadImageModel temp = listImages.get(positionNext);
                // The neighbour is removed and reinserted at the old slot with the dragged image's
                // former id, page and size. The net effect is a swap of two slots, and every other
                // item keeps its index.
                listImages.remove(positionNext);
                temp.setImageId(num + numImageId);
                temp.setPageNum(pageNum);
                temp.setmWidth(wid);
                temp.setmHeight(hig);
                temp.setMatrix(null);
                temp.setImageSctype(1);
                listImages.add(num,temp);

                // imageIds were exchanged, so the map keyed by imageId is rebuilt from the list
                // instead of patched.
                mapUpload.clear();
                listImages.forEach(x -> mapUpload.put(x.getImageId(), x));
                showTitleNumber();
                // Marks the invitation as edited by the user.
                isBuildUser = true;
                // Adapter refreshes are posted, so the data does not change while ItemTouchHelper
                // is still finishing the drop.
                recy.post(new Runnable() {
                    @Override
                    public void run() {
                        imageListAdapter.notifyDataSetChanged();
                        longImageAdapter.notifyDataSetInvalidated();
                        longImageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Revert path: the dragged image goes back to its original slot num.
                UploadImageModel temp = listImages.get(position);
                listImages.remove(position);
                listImages.add(num,temp);
                Toast.makeText(InvitationMode.this, "仅支持图片切换位置", Toast.LENGTH_LONG).show();
                imageListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            //返回true才可以长按拖拽
            Log.e("hsjkkk", "isLongPressDragEnabled()");
            return true;
        }
    });

    /**
     * Auto-scroll step: 2 per tick, reposting itself every 6 ms on mHander until its callbacks are
     * removed.
     */
    private Runnable mCounter = new Runnable() {
        @Override
        public void run() {
            scrollBy(2);
            mHander.postDelayed(this, 6);
        }
    };

}
