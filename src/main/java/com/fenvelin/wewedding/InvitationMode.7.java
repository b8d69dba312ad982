package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvelin.datepicker.CustomDatePicker;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.SceeanUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {

    private InvitationModel invitationModel;
    private MouldModel mouldModel;
    private MyInviModel myInviModel;
    private boolean isBuild;
    private int joinType = 0;

    private Handler mHander = new Handler();
    /**
     * Null means the footer cover has not been resolved yet.
     */
    String imageUrl = null;

    /**
     * Counts image loads; each successful load decrements it.
     */
    private int numberTemp;

    public interface OnCallBackDialog {
        public void callBack(boolean isSub);
    }

    class SwithModeAdapter extends BaseAdapter {

        List<MouldModel> liststr;
        InvitationMode invitationModes;

        public SwithModeAdapter(List<MouldModel> list,
                                InvitationMode inviMode) {
            invitationModes = inviMode;
            liststr = list;
        }

        @Override
        public int getCount() {
            return liststr.size();
        }

        @Override
        public Object getItem(int position) {
            return liststr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(invitationModes).inflate(
                        R.layout.invitation_pop_mode_item, null);
            }
            RelativeLayout rein = (RelativeLayout) convertView
                    .findViewById(R.id.rela_invitation_mode_itemswi);
            ImageView imem = (ImageView) convertView
                    .findViewById(R.id.im_invitation_mode_itemswi);
            ImageView imems = (ImageView) convertView
                    .findViewById(R.id.im_invitation_mode_itemswis);
            // When joinType is 0, the current template id comes from mouldModel, otherwise from
            // myInviModel; the matching source must be non-null. The matching row is shown in the
            // highlighted layout and the others in the plain one. Both visibilities are set in
            // every branch so recycled rows keep no stale state.
            if (liststr
                    .get(position)
                    .getId()
                    .equals(joinType == 0 ? mouldModel.getId()
                            : myInviModel.getMouldId())) {
                imems.setVisibility(View.GONE);
                rein.setVisibility(View.VISIBLE);
                Glide.with(convertView).load(liststr.get(position).getPageAddress()).into(imem);
            } else {
                imems.setVisibility(View.VISIBLE);
                rein.setVisibility(View.GONE);
                Glide.with(convertView)
                        .load(liststr.get(position).getPageAddress()).into(imems);
            }
            return convertView;
        }
    }

    class LongImageAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        List<InvitationModel.PagesDTO> listStr;
        Context mContext;
        Activity mAcity;
        private InvitationModel invitationModels;
        private boolean isBuilds;
        private CustomDatePicker mTimerPicker;

        /**
         * Returning false from both callbacks lets Glide still put the drawable into the target.
         * Only successful loads decrement numberTemp and call closeLoadingDialog; failed loads
         * leave the count unchanged.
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

        int heightvos;
        int maxWidth;

        public LongImageAdapter(InvitationMode mainFragment,
                                InvitationModel invitationModel, boolean isBuild) {
            invitationModels = invitationModel;
            listStr = invitationModel.getPages();
            layoutInflater = LayoutInflater.from(mainFragment);
            this.mContext = mainFragment;
            mAcity = mainFragment;
            this.isBuilds = isBuild;
            maxWidth = invitationModels.getWidth();
            // heightvos is derived from the model's height and width through SceeanUtil.gSc.
            heightvos = SceeanUtil.gSc(mContext, invitationModels.getHeight(), maxWidth);
        }

        @Override
        public int getCount() {
            // One row per page plus one trailing footer row holding the cover and guest controls.
            return listStr.size() + 1;
        }

        /**
         * Valid only for page positions below listStr.size(); the footer position has no backing
         * item.
         */
        @Override
        public Object getItem(int arg0) {
            return listStr.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built fresh on every call and convertView is never reused, so no state
            // carries over between positions.
            if (position < listStr.size()) {
                convertView = getItemView(mContext, listStr.get(position));
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.invitation_mode_cover, null, false);
                ImageView imImgtemp = (ImageView) convertView.findViewById(R.id.img_invitation_mode_cover_headss);
                LinearLayout linemore = (LinearLayout) convertView.findViewById(R.id.linear_invatation_mode_cover_addmore);
                LinearLayout lineadd = (LinearLayout) convertView.findViewById(R.id.linear_invatation_mode_cover_addmod);
                TextView tvTip = (TextView) convertView.findViewById(R.id.tv_invitation_mode_bottom_tip);
                ImageView imDel = (ImageView) convertView.findViewById(R.id.im_invitation_mode_del_tip);
                Button btncance = (Button) convertView.findViewById(R.id.btn_invitation_mode_delmode);
                imImgtemp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new cover can be picked only in build mode. isBuilds is fixed when the
                        // adapter is constructed.
                        if (!isBuilds) return;
                        perDialogShow(new OnCallBackDialog() {
                            @Override
                            public void callBack(boolean isSub) {
                                if (isSub) {
                                    // Single selection of exactly one image with no camera entry.
                                    // isEmptyResultReturn(true) lets onResult get an empty list,
                                    // in which case the loop does nothing and imageUrl is
                                    // unchanged.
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

                                                        // The compressed path becomes the cover. With one
                                                        // item at most, the loop body runs at most once.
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

                // Cover selection on first bind: every "imgUpload" element on page 0 is loaded
                // into the same view, so the last match is the one shown. imageUrl stays null in
                // that case, so page 0 is scanned again on each rebind. Only when no such element
                // exists is the cover image used and kept in imageUrl. getPages() must hold at
                // least one page.
                if (imageUrl == null) {
                    // Used as a mutable flag because the lambda cannot assign a local variable.
                    AtomicBoolean ab = new AtomicBoolean(false);
                    invitationModel.getPages().get(0).getElements().forEach(e -> {
                        if ("imgUpload".equals(e.getType())) {
                            ab.set(true);
                            String value = e.getValue();
                            Glide.with(mAcity).load(value).into(imImgtemp);
                        }
                    });
                    if (!ab.get()) {
                        Glide.with(mAcity)
                                .load(invitationModel.getCoverImg())
                                .into(imImgtemp);
                        imageUrl = invitationModel.getCoverImg();
                    }
                } else {
                    Glide.with(mAcity).load(imageUrl).into(imImgtemp);
                }

                // This reads the activity's isBuild, not the adapter's isBuilds. Here myInviModel
                // must be non-null, because unlike the else branch it is dereferenced without a
                // check.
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
                    // One-time tip: the flag is stored as the string "0" or "1", so the tip shows
                    // on the first build-mode bind only, until the preferences are cleared.
                    // commit() writes synchronously before the timer starts.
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
                                // Hides the delete tip after 4 seconds. The change is posted
                                // through mHander because views may only be touched on the thread
                                // whose Looper the handler was created on.
                                try {
                                    sleep(4000);
                                } catch (InterruptedException err) {
                                    // An interrupt ends this background thread with an unchecked
                                    // exception.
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
                    // Outside build mode a non-guest sees neither the add nor the more section,
                    // and the delete button is always hidden.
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
                        // Only the model's guest flag and the views change here; nothing else is
                        // saved at this point.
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
    }
}
