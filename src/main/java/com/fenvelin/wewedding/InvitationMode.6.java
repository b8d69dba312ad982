package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.util.SharePreFerencesInter;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private MusicButton mBtn;
    private ListView lv;
    private boolean isBuild;
    private int isPre;
    private LongImageAdapter longImageAdapter;
    private MyInviModel myInviModel;
    private View viewDd;

    private boolean isMpauseMusic = false;
    private boolean isShowIamgelistHead = false;
    private int lastClickPosition;
    private long lastClickTime;
    ItemTouchHelper mItemHelper;


    private List<UploadImageModel> listImages = null;
    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();
    private int listImageNumCheck = -1,//图片
            listImageNumItemPosstion = -1;//边栏图片
    private static MediaPlayer mediaPlayer;

    private int localImagenumber = 0;


    private String tongjiMouilId, tongjiCardId,musicUrl;

    @Override
    protected void onPause() {
        super.onPause();
        mBtn.stopMusic();
        // mediaPlayer is static, so it is released and nulled on every pause. This lets onResume
        // recreate it and avoids carrying it into another instance.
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
        // Playback restarts only when no player exists, a music URL is set, and the music was not
        // paused by the user.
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
        // Serialises the current edit state and the upload map, keyed by joinType, so unsaved
        // changes can be restored later.
        String getjson = OkHttpManager.mGson.toJson(getUpdateData(null, null));
        String imagejson = OkHttpManager.mGson.toJson(mapUpload);
        Log.d("TAG", "SaveShareTempData: content : " + getjson);
        Log.d("TAG", "SaveShareTempData: imagelist : " + imagejson);
        SharePreFerencesInter.InsertInvitationMode(this, joinType, getjson, imagejson);
    }

    private int joinType = 0;

    private void updateNotice(InvitationModel.PagesDTO.ElementsDTO pagesDTO) {
        Log.d("gettypes", pagesDTO.getType() + "  " + pagesDTO.getValue());
        // Element types not listed here leave myInviModel unchanged.
        switch (pagesDTO.getType()) {
            case "bride"://新娘
                myInviModel.setBrideName(pagesDTO.getValue());
                break;
            case "bridegroom"://新郎
                myInviModel.setGroomName(pagesDTO.getValue());
                break;
            case "timePicker"://婚礼时间
                // Appends a seconds field to the picked time. For example, a value ending in 18:30
                // is stored ending in 18:30:00.
                myInviModel.setWeddingDate(pagesDTO.getValue() + ":00");
                break;
            case "address"://地址
                myInviModel.setAddress(pagesDTO.getValue());
                break;
        }
    }

    private boolean isBuildUser = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so every exit goes through closeActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three exits. In build mode with user edits, a popup either saves or discards. When isPre is
     * 2, the screen restarts itself in build mode with joinType 1, passing myInviModel through
     * GolbalValue. Otherwise it returns result 111. Every path except save clears the temporary
     * invitation data.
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
                        // Temporary data is cleared after finish() is called. finish() only
                        // schedules the close, so this still runs.
                        SharePreFerencesInter.cleanInvitation(InvitationMode.this);
                    }
                }
            });
        } else if (isPre == 2) {
            // Clears stale temporary data before the build-mode copy of this screen starts.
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
    private Handler mHander = new Handler();
    private Runnable mCounter;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels the pending mCounter task and hides viewDd. Later touches do nothing
        // until a new task is set.
        if (mCounter != null) {
            mHander.removeCallbacks(mCounter);
            mCounter = null;
            viewDd.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }
    public interface OnCallBackDialog {
        void callBack(boolean ising);
    }

    private ImageListAdapter imageListAdapter;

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

        private List<UploadImageModel> listStr;
        private LayoutInflater inflater;
        private Activity activitys;
        private static final int ITEM_HEADER = 10001;

        public ImageListAdapter(Activity activity, List<UploadImageModel> list) {
            inflater = LayoutInflater.from(activity);
            this.listStr = list;
            this.activitys = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every view type, including the header, inflates the same layout. The header differs
            // only in how it is bound.
            switch (viewType) {

                default:
                    return new ViewHolder(inflater.inflate(R.layout.invitation_pop_imagenum_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Position 0 is the batch-add header. When hidden it is collapsed to 0x0 as well as
            // GONE, so it takes no space in the list.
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
                            // Selection cap is the total slot count minus images already chosen
                            // locally. For example, 9 slots with 3 local give at most 6 picks.
                            int imagenum = listImages.size() - localImagenumber;
                            perDialogShow(new OnCallBackDialog() {
                                @Override
                                public void callBack(boolean ising) {
                                    if (ising) {
                                        PictureSelector.create(InvitationMode.this).openGallery(SelectMimeType.ofImage())
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                                .setMaxSelectNum(imagenum)
                                                .setMinSelectNum(1)
                                                .setImageSpanCount(4)

                                                .isEmptyResultReturn(true)
                                                .isDisplayCamera(false)
                                                .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                                .setSelectionMode(imagenum==1?1:2)
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        Log.d("setSelectionMode", "onResult: "+result.toString());
                                                        for (int i=0;i<listImages.size();i++){
                                                            // Fills empty slots in list order, one picked image
                                                            // per slot. A slot is empty when it has no local
                                                            // path and its URL lacks "invi_". Each fill takes
                                                            // the front of result, so picks beyond the number of
                                                            // empty slots are ignored.
                                                            if(result.size()>0&&listImages.get(i).getLocalPath()==null&&!listImages.get(i).getImgUrl().contains("invi_")){
                                                                listImages.get(i).setLocalPath(result.get(0).isCompressed()?result.get(0).getCompressPath():result.get(0).getRealPath());
                                                                // Clears the matrix stored for the previous image in
                                                                // this slot.
                                                                listImages.get(i).setMatrix(null);
                                                                result.remove(0);

                                                            }
                                                        }
                                                        // Rebuilds the upload map from every slot, keyed by
                                                        // imageId. A repeated id keeps the last entry, and
                                                        // the map is what SaveShareTempData serialises.
                                                        listImages.forEach(s -> {
                                                            mapUpload.put(s.getImageId(), s);
                                                        });
                                                        showTitleNumber();

                                                        if (longImageAdapter != null)
                                                            longImageAdapter.notifyDataSetChanged();
                                                        if (imageListAdapter != null)
                                                            imageListAdapter.notifyDataSetChanged();
                                                        // Marks the invitation as edited by the user, so
                                                        // closing in build mode asks whether to save.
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
                // adapter position 4 shows listStr.get(3).
                int finalPost = position - 1;
                holder.setIsRecyclable(true);
                // The number shown is 1-based.
                holder.tvNum.setText(finalPost + 1 + "");
                holder.imAdd.setVisibility(View.GONE);
                if (listStr.get(finalPost).getLocalPath() != null) {
                    Glide.with(activitys).load(new File(listStr.get(finalPost).getLocalPath())).into(holder.imImg);
                    holder.tvNum.setBackgroundResource(R.drawable.shape_invitaiton_imagenum_bg);
                } else {
                    if (listStr.get(finalPost).getImgUrl() != null) {
                        Glide.with(activitys).load(listStr.get(finalPost).getImgUrl()).into(holder.imImg);
                        // A URL containing "invi_" gets the numbered badge. Any other URL shows
                        // the single-add button over a transparent badge.
                        if (listStr.get(finalPost).getImgUrl().contains("invi_")) {
                            holder.tvNum.setBackgroundResource(R.drawable.shape_invitaiton_imagenum_bg);
                        } else {
                            holder.imAdd.setVisibility(View.VISIBLE);
                            holder.tvNum.setBackgroundResource(R.color.transparent);
                        }
                    } else
                        holder.imImg.setImageResource(R.mipmap.invitation_mode_imgnum_itembg);
                }
                // listImageNumItemPosstion is an index into listImages, so it is compared with
                // finalPost, not with the adapter position.
                if (listImageNumItemPosstion == finalPost) {//设置选中边框
                    holder.cardView.setCardBackgroundColor(getColor(R.color.color_DEA));
                } else {
                    holder.cardView.setCardBackgroundColor(android.R.color.transparent);
                }
                holder.imImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press starts a drag through mItemHelper. Returning false leaves the
                        // long click unconsumed.
                        mItemHelper.startDrag(holder);
                        return false;
                    }
                });
                holder.imImg.setOnClickListener(new View.OnClickListener() {//单击选中，双击替换图片

                    @Override
                    public void onClick(View v) {
                        long clickTime = System.currentTimeMillis();
                        // A second tap on the same adapter position within 500 ms opens the
                        // single-image replacement picker. Any other tap selects the thumbnail and
                        // scrolls to its page.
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
                                    .setSelectionMode(1)
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // An empty result from the picker leaves the slot
                                            // unchanged.
                                            if (result.isEmpty()) {
                                                return;
                                            }
                                            LocalMedia mt = result.get(0);
                                            // Uses the compressed file when compression ran,
                                            // otherwise the real path.
                                            listImages.get(finalPost).setLocalPath(mt.isCompressed() ? mt.getCompressPath() : mt.getRealPath());
                                            listImages.get(finalPost).setMatrix(null);
                                            showTitleNumber();
                                            listImages.forEach(s -> {
                                                mapUpload.put(s.getImageId(), s);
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
                            // pageNum is treated as 1-based and clamped so the list row is never
                            // negative. For example, pageNum 3 scrolls to row 2, and pageNum 0
                            // scrolls to row 0.
                            int scrollPos = listImages.get(listImageNumItemPosstion).getPageNum() - 1;
                            if (scrollPos < 0)
                                scrollPos = 0;
                            lv.setSelection(scrollPos);
                            notifyDataSetChanged();
                        }

                        // Recorded after both branches, so the tap that opened the replacement
                        // picker also becomes the reference for the next double-tap check.
                        lastClickPosition = position;
                        lastClickTime = clickTime;

                    }
                });
                holder.imAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit_managepic", "invitation_edit_managepic_addsingle", tongjiMouilId, tongjiCardId, 0);
                        // Remembers the tapped slot by imageId, because the picker result arrives
                        // later in a callback.
                        listImageNumCheck = listImages.get(finalPost).getImageId();
                        perDialogShow(new OnCallBackDialog() {
                            @Override
                            public void callBack(boolean ising) {
                                if (ising) {
                                    PictureSelector.create(InvitationMode.this).openGallery(SelectMimeType.ofImage())
                                            .setImageEngine(GlideEngine.createGlideEngine())
                                            .setSelectorUIStyle(ImageLoaderUtils.getWhiteStyle())
                                            .setMinSelectNum(1)
                                            .setMaxSelectNum(1)
                                            .setImageSpanCount(4)
                                            .isEmptyResultReturn(true)
                                            .isDisplayCamera(false)
                                            .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                                            .setSelectionMode(1)
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result.isEmpty()) {
                                                        return;
                                                    }
                                                    LocalMedia mt = result.get(0);
                                                    // Looks up the slot by index imageId - 1000, which
                                                    // relies on each image's id being 1000 plus its
                                                    // position in listImages. For example, imageId 1003
                                                    // maps to listImages.get(3).
                                                    listImages.get(listImageNumCheck - 1000).setLocalPath(mt.isCompressed() ? mt.getCompressPath() : mt.getRealPath());

                                                    listImages.get(listImageNumCheck - 1000).setMatrix(null);
                                                    showTitleNumber();
                                                    listImages.forEach(s -> {
                                                        mapUpload.put(s.getImageId(), s);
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
            // Only position 0 gets ITEM_HEADER. All other rows use the default type.
            if (position == 0) {
                return ITEM_HEADER;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0. An empty list still yields a single
            // header row.
            return listStr.size() + 1;
        }


    }
}
