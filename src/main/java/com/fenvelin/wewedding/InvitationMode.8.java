package com.fenvelin.wewedding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvelin.datepicker.CustomDatePicker;
import com.fenvelin.datepicker.DateFormatUtils;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.BaiduMtj;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.DownTimerView;
import com.fenvelin.view.RoundImageView;
import com.fenvelin.view.ZoomImageView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows an invitation template page by page and, in edit mode, lets the user change its text,
 * time, images and map place.
 */
public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private boolean isBuild;

    private boolean isBuildUser = false;


    private InvitationModel invitationModel;
    private MyInviModel myInviModel;
    private boolean isScean = false;
    private int pages = 0;
    ImageView btnDialogCloase;
    private LinearLayout relaDialog;
    private ImageListAdapter imageListAdapter;
    private LongImageAdapter longImageAdapter;
    private Handler mHander = new Handler();
    InvitationModel.PagesDTO.ElementsDTO imTemp;
    private PoiItem poiItem;
    private List<UploadImageModel> listImages = null;
    /**
     * Holds the images the user changed, keyed by element id. Page rebuilds read it to keep picked
     * files and matrices.
     */
    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();
    /**
     * The id of the upload element whose image is being replaced, with -1 before any pick.
     */
    private int listImageNumCheck = -1;
    private String tongjiMouilId;
    private String tongjiCardId;
    private int localImagenumber = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The number of image loads still pending. Each finished load counts it down.
     */
    private int numberTemp;

    /**
     * Carries the answer of the dialog shown before the gallery opens. The gallery is opened only
     * when the answer is true.
     */
    public interface OnCallBackDialog {
        void callBack(boolean isTrue);
    }


    /**
     * 自定义长图adapter
     */
    class LongImageAdapter extends BaseAdapter {

        /**
         * Set up by initTimerPicker before every show, so that it edits the element that was
         * tapped.
         */
        private CustomDatePicker mTimerPicker;
        Activity mAcity;
        private boolean isBuilds;
        private InvitationModel invitationModels;
        /**
         * The width that template coordinates are scaled against through gSc.
         */
        int maxWidth;
        /**
         * The lower edge of the editable area. Text boxes reaching past it are shortened.
         */
        int heightvos;

        /**
         * Builds one template page as a ConstraintLayout sized from the template's width and
         * height and scaled against maxWidth. Elements are placed at their scaled left and top.
         */
        private View getItemView(Context mContext, InvitationModel.PagesDTO dto) {
            ConstraintLayout idConten = new ConstraintLayout(mContext);
            idConten.setId(R.id.idConten);
            ConstraintLayout.LayoutParams iditem = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, invitationModels.getWidth(), maxWidth), SceeanUtil.gSc(mContext, invitationModels.getHeight(), maxWidth));
            idConten.setLayoutParams(iditem);
            // The background image is added before any element so that it sits underneath all of
            // them. It reuses the page params, so it fills the page.
            if (!TextUtils.isEmpty(dto.getStyles().getBackgroundImage())) {
                ImageView im = new ImageView(mContext);
                Glide.with(mContext).load(dto.getStyles().getBackgroundImage()).into(im);
                im.setScaleType(ImageView.ScaleType.FIT_XY);
                idConten.addView(im, iditem);
            }

            // Only values exactly 7 characters long, such as "#RRGGBB", reach parseColor. Any
            // other length leaves the page without a background color.
            if (!TextUtils.isEmpty(dto.getStyles().getBackgroundColor()) && dto.getStyles().getBackgroundColor().length() == 7) {
                idConten.setBackgroundColor(Color.parseColor(dto.getStyles().getBackgroundColor()));
            }
            // Elements are sorted in place by ascending zIndex, which also reorders the model's
            // list. Views added later draw on top, so higher zIndex ends up in front. Every
            // element needs a zIndex, because the Integer is unboxed.
            dto.getElements().sort(new Comparator<InvitationModel.PagesDTO.ElementsDTO>() {
                @Override
                public int compare(InvitationModel.PagesDTO.ElementsDTO o1, InvitationModel.PagesDTO.ElementsDTO o2) {
                    Integer z1 = o1.getStyles().getZIndex();
                    Integer z2 = o2.getStyles().getZIndex();
                    return z1 - z2;
                }
            });

            dto.getElements().forEach(item -> {
                ConstraintLayout.LayoutParams iditem2 = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth), SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth));
                // Both constraints anchor to the page's top-left corner, so the margins act as
                // absolute x and y positions.
                iditem2.leftToLeft = R.id.idConten;
                iditem2.topToTop = R.id.idConten;

                iditem2.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft(), maxWidth);
                iditem2.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop(), maxWidth);
                // Unknown element types fall through to default and add no view.
                switch (item.getType()) {
                    case "text":
                    case "address":
                    case "timePicker":
                    case "bridegroom":
                    case "bride":
                    case "timeLunarPicker":
                        //计算模板的可操作区域，当元素在可操作区域以外时，自动调整元素的高度，让元素显示在正确的操作内
                        if (iditem2.topMargin + iditem2.height > heightvos) {
                            iditem2.height = heightvos - iditem2.topMargin + 4;
                        }
                        TextView element = new TextView(mContext);

                        if ("SimSun".equals(item.getStyles().getFontFamily())) {
                            element.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            if(item.getType().equals("text")) {
                                // Only SimSun "text" elements get a top padding of lineHeight
                                // minus fontSize, scaled against the template width rather than
                                // maxWidth.
                                element.setPadding(element.getLeft(), SceeanUtil.gSc(InvitationMode.this, (item.getStyles().getLineHeight() - item.getStyles().getFontSize()), invitationModel.getWidth()), element.getRight(), element.getBottom());
                            }
                        }
                        // A timePicker with a non-empty dateFormat is shown reformatted from its
                        // stored value. Otherwise the raw value is shown.
                        if("timePicker".equals(item.getType())){
                                //如果有自定义格式
                                if(item.getChildStyles()!=null&&item.getChildStyles().getDateFormat()!=null&&!item.getChildStyles().getDateFormat().isEmpty()){
                                    // 创建SimpleDateFormat对象，并指定所需的日期格式
                                    SimpleDateFormat sdf = new SimpleDateFormat(item.getChildStyles().getDateFormat());
                                    element.setText(sdf.format(DateFormatUtils.str2Long(item.getValue(),true)));
                                }else{
                                    element.setText(item.getValue());
                                }

                        }else{
                            // Non-time text gets 10 px extra height after the clamp above, so
                            // clamped heights grow too. iditem2 is shared, so the background view
                            // grows as well.
                            iditem2.height+=10;
                            element.setText(item.getValue());
                        }

                        // Text size is scaled against 2.8 times maxWidth, while positions and
                        // sizes are scaled against maxWidth.
                        element.setTextSize(TypedValue.COMPLEX_UNIT_SP, SceeanUtil.gSc(InvitationMode.this, item.getStyles().getFontSize(), maxWidth * 2.8));
                        element.setIncludeFontPadding(false);
                        if ("bold".equals(item.getStyles().getFontWeight()) && "italic".equals(item.getStyles().getFontStyle())) {
                            element.setTypeface(element.getTypeface(), Typeface.BOLD_ITALIC);
                        } else if ("italic".equals(item.getStyles().getFontStyle())) {
                            element.setTypeface(element.getTypeface(), Typeface.ITALIC);
                        } else if ("bold".equals(item.getStyles().getFontWeight())) {
                            element.setTypeface(element.getTypeface(), Typeface.BOLD);
                        }
                        // The extra line spacing is lineHeight minus fontSize minus 4 template
                        // units, scaled, with multiplier 1. For example, lineHeight 24 and
                        // fontSize 16 give 4 units before scaling.
                        element.setLineSpacing(SceeanUtil.gSc(mContext, (item.getStyles().getLineHeight() - item.getStyles().getFontSize()-4), maxWidth), 1f);
                        // Letter spacing is given in ems, so template pixels are divided by the
                        // font size. For example, spacing 2 at font size 16 gives 0.125 em.
                        element.setLetterSpacing((float) (item.getStyles().getLetterSpacing() / item.getStyles().getFontSize()));
                        element.setTextColor(Color.parseColor(item.getStyles().getColor()));
                        element.setGravity(getTextAlignment(item.getStyles().getTextAlign()));
                        if (!TextUtils.isEmpty(item.getStyles().getTextDecoration())) {
                            if ("underline".equals(item.getStyles().getTextDecoration())) {
                                // setFlags replaces every paint flag, so anti-aliasing has to be
                                // switched on again after it.
                                element.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
                                element.getPaint().setAntiAlias(true);
                            }
                        }
                        element.setAlpha((float) item.getStyles().getOpacity());
                        if (isBuild) {
                            if (!isScean && !item.getType().equals("colorBlock")) {
                                element.setBackgroundResource(R.drawable.shape_textview_border);
                            }
                        }
                        //view加入到布局
                        TextView textviewrec = new TextView(mContext);

                        // Here borderRadius must be a single number. The comma-separated
                        // per-corner form makes parseDouble throw.
                        textviewrec.setBackground(getBackground(item.getStyles().getBackgroundColor(), SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), maxWidth)));
                        element.setAlpha((float) item.getStyles().getOpacity());
                        element.setRotation((int) item.getStyles().getRotate());
                        textviewrec.setAlpha((float) item.getStyles().getOpacity());
                        textviewrec.setRotation((int) item.getStyles().getRotate());
                        element.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Edits here are gated by the adapter's isBuilds flag, not the
                                // activity's isBuild flag.
                                if (isBuilds) {
                                    UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_word", tongjiMouilId, tongjiCardId, localImagenumber);
                                    isBuildUser = true;
                                    if (item.getType().equals("timePicker")) {
                                        Log.d("adbada", item.getValue());
                                        // The picker is re-initialised for this item before
                                        // showing, so its result goes to the element that was
                                        // tapped.
                                        initTimerPicker(item);
                                        mTimerPicker.show(item.getValue());
                                        BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_time");
                                    } else {
                                        PopupWindows.showPopupWindowBuildTxt(mAcity, mContext, mAcity.getWindow().getDecorView(), item.getValue(), PopupWindows.getTypeNumber(item.getType()), new PopupWindows.OnCallBackPopupWindow() {
                                            @Override
                                            public void callBack(boolean isClick, String value) {

                                                // Empty input is ignored, and no element changes.
                                                if (value.length() == 0) {
                                                    return;
                                                }
                                                // Bride, bridegroom and address are shared across
                                                // the whole invitation. The new value is written to
                                                // every element of the same type on every page,
                                                // followed by a single save and redraw.
                                                if ("bride".equals(item.getType()) || "bridegroom".equals(item.getType()) || "address".equals(item.getType())) {
                                                    List<InvitationModel.PagesDTO> pages = invitationModel.getPages();
                                                    pages.forEach(res -> {
                                                        List<InvitationModel.PagesDTO.ElementsDTO> elements = res.getElements();
                                                        elements.forEach(res1 -> {
                                                            if (item.getType().equals(res1.getType())) {
                                                                res1.setValue(value);
                                                                updateNotice(res1);
                                                            }
                                                        });

                                                    });
                                                    SaveShareTempData();
                                                    longImageAdapter.notifyDataSetChanged();
                                                } else {
                                                    // Other text types are changed only when the popup
                                                    // reports a confirming click.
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

                        // The background view is added first so the text draws over it. Both views
                        // use the same params, so they cover the same box.
                        idConten.addView(textviewrec, iditem2);
                        idConten.addView(element, iditem2);
                        break;
                    case "image":
                        RoundImageView imageviewe = new RoundImageView(mContext);
                        Glide.with(mContext).load(item.getValue()).listener(requestListener).into(imageviewe);
                        imageviewe.setAlpha((float) item.getStyles().getOpacity());
                        imageviewe.setFocusable(false);
                        imageviewe.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageviewe.setRotation((int) item.getStyles().getRotate());
                        imageviewe.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                        idConten.addView(imageviewe, iditem2);
                        break;
                    case "imgUpload":
                        if (isBuild) {
                            Matrix matrixed = null;
                            // A saved matrix is passed into the view so that the user's pan and
                            // zoom survive the adapter rebuilding this page on
                            // notifyDataSetChanged.
                            if (mapUpload != null && mapUpload.get(item.getId()) != null) {
                                matrixed = mapUpload.get(item.getId()).getMatrix();
                            }
                            ZoomImageView ivtBuild = new ZoomImageView(mContext, isBuild, new ZoomImageView.ImageMartixChange() {
                                @Override
                                public void ImageMartixUpdate(Matrix matrix, float value) {
                                    //接收手势事件回调，更新对应图片矩阵
                                    if (isBuild) {
                                        // The gesture counts as a user edit only when the entry
                                        // already holds a scale other than 0. The matrix and scale
                                        // are stored either way. The entry for this id must exist
                                        // once gestures arrive.
                                        if (mapUpload.get(item.getId()).getImageSctype() != 0)
                                            isBuildUser = true;
                                        mapUpload.get(item.getId()).setMatrix(matrix);
                                        mapUpload.get(item.getId()).setImageSctype(value);
                                        // The guide overlay closes on the first gesture only after
                                        // the second tip has been shown. The button or image click
                                        // tags the close button "isTrue" for that step.
                                        if ("isTrue".equals(btnDialogCloase.getTag()) && relaDialog.getVisibility() == View.VISIBLE) {
                                            relaDialog.setVisibility(View.GONE);
                                            UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_guide2", tongjiMouilId, tongjiCardId, localImagenumber);
                                        }
                                    }
                                }
                            }, matrixed);

                            // Image source precedence: the local path of a picked file, then the
                            // stored upload imgUrl, then the template value.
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
                            // A source containing "http" is loaded as a remote URL. Anything else
                            // that is not null is treated as a file path.
                            if (imageUrl != null && imageUrl.contains("http")) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(imageUrl)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                                Log.d("TAG", "编辑的图片地址URL：" + mapUpload.get(item.getId()).getImgUrl());

                                                // Only a bitmap with a side over 2500 is downscaled.
                                                // It is then scaled to fit within 1500 on both
                                                // sides. For example, 3000x2000 gives min(0.5, 0.75)
                                                // = 0.5, which yields 1500x1000.
                                                if (bitmap.getWidth() > 2500 || bitmap.getHeight() > 2500) {

                                                    double scale = Math.min(1500.0 / bitmap.getWidth(), 1500.0 / bitmap.getHeight());
                                                    Matrix scaleMatrix = new Matrix();
                                                    scaleMatrix.postScale((float) scale, (float) scale);

                                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);

                                                    ivtBuild.setImageBitmap(scaledBitmap);
                                                } else
                                                    ivtBuild.setImageBitmap(bitmap);
                                                // Every finished image load counts numberTemp down
                                                // before closeLoadingDialog is called. Both the
                                                // remote and the local branch must decrement it, or
                                                // the count never reaches its end.
                                                numberTemp--;
                                                closeLoadingDialog();
                                            }
                                        });
                                // isbtnShow ends up true for local files and for remote URLs
                                // containing "invi_", and false for other remote URLs and for a
                                // null source.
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
                                isbtnShow = true;
                            }
                            ivtBuild.setAlpha((float) item.getStyles().getOpacity());
                            ivtBuild.setRotation((int) item.getStyles().getRotate());
                            // The 52x52 replace button is centred on the image: x = left + width /
                            // 2 - 26. For example, left 100 and width 200 give 174 template units.
                            // y works the same way.
                            ConstraintLayout.LayoutParams iditem4 = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 52, maxWidth), SceeanUtil.gSc(mContext, 52, maxWidth));
                            iditem4.leftToLeft = R.id.idConten;
                            iditem4.topToTop = R.id.idConten;
                            double sfmoodX = item.getStyles().getLeft() + (item.getStyles().getWidth() / 2.00) - 26;
                            double sfmoodY = item.getStyles().getTop() + (item.getStyles().getHeight() / 2.00) - 26;
                            iditem4.leftMargin = SceeanUtil.gSc(mContext, sfmoodX, maxWidth);
                            iditem4.topMargin = SceeanUtil.gSc(mContext, sfmoodY, maxWidth);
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
                                        // Remember which slot the picked image belongs to before
                                        // the dialog and gallery run asynchronously.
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
                                                                    // Selection is single, but every returned item is
                                                                    // applied to the same slot. When the picker reports
                                                                    // a compressed copy it is used; otherwise the real
                                                                    // path is used.
                                                                    for (LocalMedia media : result) {
                                                                        // Upload element ids are offset by 1000 from their
                                                                        // index in listImages. For example, id 1003 maps to
                                                                        // listImages.get(3). An id below 1000 or past the
                                                                        // list size throws.
                                                                        listImages.get(listImageNumCheck - 1000).setLocalPath(media.isCompressed() ? media.getCompressPath() : media.getRealPath());
                                                                        // The matrix is cleared so that the newly picked
                                                                        // image starts untransformed instead of inheriting
                                                                        // the previous image's pan and zoom.
                                                                        listImages.get(listImageNumCheck - 1000).setMatrix(null);
                                                                        // mapUpload is keyed by element id. This entry is
                                                                        // what getItemView reads on the next
                                                                        // notifyDataSetChanged to show the local file
                                                                        // instead of the template value.
                                                                        mapUpload.put(listImageNumCheck, listImages.get(listImageNumCheck - 1000));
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
                            // setButtonGone receives false only for a source where isbtnShow
                            // stayed false, while editing and outside scene mode. Every other case
                            // passes true.
                            if (!isbtnShow && isBuild && !isScean) {
                                ivtBuild.setButtonGone(imageButton, false);
                            } else {
                                ivtBuild.setButtonGone(imageButton, true);
                            }
                            ivtBuild.setImageOnclickLister(new ZoomImageView.ImageOnclickLister() {
                                @Override
                                public void ImageOnclickLister(boolean bool1, boolean bool2) {
                                    if (relaDialog != null && relaDialog.getVisibility() == View.VISIBLE) {
                                        btnDialogCloase.setImageResource(R.mipmap.invitation_mode_dialog_tiptwo);
                                        btnDialogCloase.setTag("isTrue");
                                        UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_guide1", tongjiMouilId, tongjiCardId, localImagenumber);
                                    }
                                    UpdateImage.SaveEvent(InvitationMode.this, "invitation_edit", "invitation_edit_pic", tongjiMouilId, tongjiCardId, localImagenumber);
                                }
                            }, isBuild);
                            ivtBuild.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                            idConten.addView(ivtBuild, iditem2);
                            // imTemp is set only while it is null, to the first upload element
                            // built. The delayed task stores the same element again after 200 ms.
                            if (imTemp == null) {
                                imTemp = item;
                                mHander.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        imTemp = item;
                                    }
                                }, 200);
                            }

                            // The watermark appears only on remote sources without "invi_" when
                            // its style is set and not "none". It is 90x24 and is centred
                            // horizontally on the image's bottom edge. For example, left 20 and
                            // width 300 give x = 20 + 105 = 125.
                            if (item.getChildStyles() != null && item.getChildStyles().getWatermark() != null && !item.getChildStyles().getWatermark().equals("none") && (!imageUrl.contains("invi_")) && imageUrl.contains("http")) {
                                ConstraintLayout.LayoutParams iditem3 = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 90, maxWidth), SceeanUtil.gSc(mContext, 24, maxWidth));
                                iditem3.leftToLeft = R.id.idConten;
                                iditem3.topToTop = R.id.idConten;
                                iditem3.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft() + (item.getStyles().getWidth() - 90) / 2, maxWidth);
                                iditem3.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop() + (item.getStyles().getHeight() - 24), maxWidth);
                                ImageView imageview2 = new ImageView(InvitationMode.this);
                                // "white" selects the white watermark. Any other value selects the
                                // black one.
                                if(item.getChildStyles().getWatermark().equals("white"))
                                    Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_white.png").into(imageview2);
                                else Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_black.png").into(imageview2);
                                idConten.addView(imageview2,iditem3);
                            }
                            // The button is added last so that it draws above the image and the
                            // watermark.
                            idConten.addView(imageButton, iditem4);
                        } else {
                            //判断本地对象是否为空，根据id取当前改变的图片
                            RoundImageView imageview = new RoundImageView(mContext);
                            String imageListEs = null;
                            // When not editing, only a picked local file replaces the template
                            // value. A stored upload imgUrl is not used here.
                            if (mapUpload.get(item.getId()) != null && mapUpload.get(item.getId()).getLocalPath() != null) {
                                imageListEs = mapUpload.get(item.getId()).getLocalPath();
                            }
                            if (imageListEs == null) {
                                Glide.with(mContext).load(item.getValue()).listener(requestListener).into(imageview);
                            } else {
                                Glide.with(mContext).load(new File(imageListEs)).listener(requestListener).into(imageview);
                            }
                            imageview.setAlpha((float) item.getStyles().getOpacity());
                            imageview.setFocusable(false);
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageview.setRotation((int) item.getStyles().getRotate());
                            imageview.setAllRadius(InvitationMode.this, item.getStyles().getBorderRadius(), invitationModel.getWidth());
                            idConten.addView(imageview, iditem2);
                            // In this branch the watermark test looks at the template value, not
                            // at the local file shown.
                            if (item.getChildStyles() != null && item.getChildStyles().getWatermark() != null && !item.getChildStyles().getWatermark().equals("none")
                                    && (!item.getValue().contains("invi_")) && item.getValue().contains("http")) {
                                ConstraintLayout.LayoutParams iditem3 = new ConstraintLayout.LayoutParams(SceeanUtil.gSc(mContext, 90, maxWidth), SceeanUtil.gSc(mContext, 24, maxWidth));
                                iditem3.leftToLeft = R.id.idConten;
                                iditem3.topToTop = R.id.idConten;
                                iditem3.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft() + (item.getStyles().getWidth() - 90) / 2, maxWidth);
                                iditem3.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop() + (item.getStyles().getHeight() - 24), maxWidth);
                                ImageView imageview2 = new ImageView(InvitationMode.this);
                                if(item.getChildStyles().getWatermark().equals("white"))
                                    Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_white.png").into(imageview2);
                                else Glide.with(mContext).load("https://img.weddingcards.example/img/invitation/watermark_black.png").into(imageview2);
                                idConten.addView(imageview2,iditem3);
                            }
                        }
                        break;
                    case "colorBlock":
                        RelativeLayout linearLayout = new RelativeLayout(mContext);
                        GradientDrawable gd = new GradientDrawable();
                        // A borderRadius containing commas is a per-corner list handed to
                        // getRadiusArr. Otherwise it is one radius for all corners.
                        if (item.getStyles().getBorderRadius().contains(",")) {
                            gd.setCornerRadii(getRadiusArr(item.getStyles().getBorderRadius()));
                        } else
                            gd.setCornerRadius(SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), invitationModel.getWidth()));

                        // A "|" in either the child color or the child opacity means a gradient.
                        // The && binds before the ||, so each side is null-checked on its own.
                        if (item.getChildStyles() != null && (item.getChildStyles().getBackgroundColor() != null && item.getChildStyles().getBackgroundColor().contains("|") || item.getChildStyles().getBackgroundOpacity() != null && item.getChildStyles().getBackgroundOpacity().contains("|"))) {
                            gd.setColors(parserColorNum(item.getChildStyles().getBackgroundColor(), item.getChildStyles().getBackgroundOpacity()));
                        } else if (item.getChildStyles() != null && item.getChildStyles().getBackgroundColor() != null && item.getChildStyles().getBackgroundOpacity() != null) {
                            gd.setColor(Color.parseColor(item.getChildStyles().getBackgroundColor()));
                            // Opacity 0..1 maps to alpha 0..255 with truncation. For example, 0.5
                            // gives 127.
                            gd.setAlpha((int) (Double.parseDouble(item.getChildStyles().getBackgroundOpacity()) * 255));

                        } else {
                            // Without both child color and child opacity, the element's own color
                            // and opacity are used.
                            gd.setColor(Color.parseColor(item.getStyles().getBackgroundColor()));
                            gd.setAlpha((int) (item.getStyles().getOpacity() * 255));
                        }
                        if (item.getChildStyles() != null && item.getChildStyles().getBorderColor() != null) {
                            gd.setStroke(SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), invitationModel.getWidth()), Color.parseColor(item.getChildStyles().getBorderColor()));

                        }
                        linearLayout.setBackground(gd);
                        // Rotation goes through a string here, so fractional degrees are kept. The
                        // other views cast to int, so 12.7 becomes 12 for them.
                        linearLayout.setRotation(Float.parseFloat("" + item.getStyles().getRotate()));
                        idConten.addView(linearLayout, iditem2);
                        break;
                    case "location":
                        CardView cardView = new CardView(InvitationMode.this);
                        cardView.setCardElevation(0);
                        cardView.setRadius(SceeanUtil.gSc(InvitationMode.this, Double.parseDouble(item.getStyles().getBorderRadius()), invitationModel.getWidth()));
                        ImageView imageviewA = new ImageView(mContext);
                        imageviewA.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageviewA.setAlpha((float) item.getStyles().getOpacity());

                        imageviewA.setRotation((int) item.getStyles().getRotate());
                        // With no place picked, the cached map bitmap is shown, or the template
                        // image if no bitmap is cached. With a place picked, the cached bitmap is
                        // loaded through Glide.
                        if (poiItem == null) {
                            if (GolbalValue.getBitmapAmap() != null)
                                imageviewA.setImageBitmap(GolbalValue.getBitmapAmap());
                            else
                                Glide.with(mContext).load(item.getValue()).into(imageviewA);
                        } else {
                            Glide.with(mContext).load(GolbalValue.getBitmapAmap()).into(imageviewA);
                        }
                        cardView.addView(imageviewA);
                        idConten.addView(cardView, iditem2);
                        // The add-address hint appears only while editing outside scene mode, with
                        // no place picked, and when the stored amap id is null or equals the
                        // literal checked here.
                        if (poiItem == null && !isScean && isBuild) {
                            if (myInviModel.getAmapId() == null || "B0FFK9JHK3".equals(myInviModel.getAmapId())) {
                                View moreberView = LayoutInflater.from(mContext).inflate(R.layout.invitation_mode_addaddress, null, false);
                                ConstraintLayout.LayoutParams iditem3 = new ConstraintLayout.LayoutParams((int) SceeanUtil.getSceeaDptoPx(mContext, 80), (int) SceeanUtil.getSceeaDptoPx(mContext, 30));
                                iditem3.leftToLeft = R.id.idConten;
                                iditem3.topToTop = R.id.idConten;
                                // The hint is sized in dp rather than in template units, and is
                                // placed over the middle of the map area.
                                iditem3.leftMargin = SceeanUtil.gSc(mContext, item.getStyles().getLeft(), maxWidth) + (SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth) - ((int) SceeanUtil.getSceeaDptoPx(mContext, 76))) / 2;
                                iditem3.topMargin = SceeanUtil.gSc(mContext, item.getStyles().getTop(), maxWidth) + (SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth) - ((int) SceeanUtil.getSceeaDptoPx(mContext, 22))) / 2;
                                idConten.addView(moreberView, iditem3);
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
                                    // The AMap SDK needs privacy display and consent set before
                                    // its map components are used. These calls must stay ahead of
                                    // opening InvitationMap.
                                    MapsInitializer.updatePrivacyShow(InvitationMode.this, true, true);
                                    MapsInitializer.updatePrivacyAgree(InvitationMode.this, true);
                                    Log.d("TAG", "amapid___onClick: " + poiId);
                                    // The current place id is passed so the map can open on it.
                                    // Request code 12 identifies the result.
                                    startActivityForResult(new Intent(mAcity, InvitationMap.class).putExtra("amapid", poiId), 12);
                                    BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_map");
                                } else {
                                    Toast.makeText(InvitationMode.this, "分享到微信使用导航", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                    case "countdown":
                        LinearLayout lineterTimeTmep = new LinearLayout(InvitationMode.this);
                        // Countdown elements must have child styles with an orientation. Any value
                        // other than "horizontal" lays out vertically.
                        if (item.getChildStyles().getOrientation().equals("horizontal")) {
                            lineterTimeTmep.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            lineterTimeTmep.setOrientation(LinearLayout.VERTICAL);
                        }
                        // Four timer views are created, one for each index from 0 to 3.
                        for (int m = 0; m < 4; m++) {
                            DownTimerView downTimerView = new DownTimerView(InvitationMode.this, item.getValue(), m, item, maxWidth);
                            lineterTimeTmep.addView(downTimerView);
                        }
                        lineterTimeTmep.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Countdown clicks are gated by the activity's isBuild, unlike
                                // text clicks, which use isBuilds.
                                if (isBuild) {
                                    Log.d("adbada", item.getValue());
                                    initTimerPicker(item);
                                    mTimerPicker.show(item.getValue());
                                    BaiduMtj.onEventBaidu(InvitationMode.this,"invitation_edit_time");
                                }
                            }
                        });
                        //view加入到布局
                        idConten.addView(lineterTimeTmep, iditem2);
                        break;
                    case "calendar":
                        Calendar calendar = Calendar.getInstance();
                        // The value is tried as "yyyy-MM-dd HH:mm" first and then as "yyyy/MM/dd
                        // HH:mm". If both fail, a RuntimeException ends building this page, so
                        // calendar values must use one of these two forms.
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
                        // A separate Calendar is used for the month grid so that calendar keeps
                        // the actual day for the highlight.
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
                        // aCalendar is moved to the 1st of the month so that DAY_OF_WEEK gives the
                        // weekday the grid starts on. calendar keeps the real day so it can be
                        // highlighted.
                        aCalendar.set(Calendar.DATE, 1);
                        int bool = 0;
                        int firstdayofweek = aCalendar.getFirstDayOfWeek();
                        if (firstdayofweek == 1) bool = 1;
                        int maxSupportDate = 0;
                        // This branch builds a Monday-first grid when the calendar reports Sunday
                        // as the first day. The blank count is DAY_OF_WEEK minus 2, wrapped into
                        // 0..6. A 1st falling on Wednesday (4) gives 2 blanks, and a 1st on Sunday
                        // (1) gives -1, which wraps to 6.
                        if (bool == 1) {
                            maxSupportDate = aCalendar.get(Calendar.DAY_OF_WEEK) - 2;
                            if (maxSupportDate < 0) maxSupportDate += 7;
                        } else maxSupportDate = aCalendar.get(Calendar.DAY_OF_WEEK);
                        //得知道这个月的天数
                        aCalendar.set(Calendar.DATE, 1);
                        // Rolling DATE back by one from the 1st wraps to the last day of the same
                        // month without changing the month or year, so maxDate is the month
                        // length, for example 30 for a 30-day month.
                        aCalendar.roll(Calendar.DATE, -1);
                        int maxDate = aCalendar.get(Calendar.DATE);
                        //一号之前留出空位，按每周7天分行
                        List<String[]> days = new ArrayList<String[]>();
                        String day[] = new String[7];
                        // Leading blanks plus the month's days are cut into rows of 7. For
                        // example, 2 blanks and 31 days give 33 cells: four full rows and a fifth
                        // row holding 5 cells, with its last 2 slots left null. The row renderers
                        // stop at the first null.
                        for (int i1 = 0; i1 < maxSupportDate + maxDate; i1++) {
                            day[i1 % 7] = i1 < maxSupportDate ? "" : (i1 - maxSupportDate + 1) + "";
                            if ((i1 % 7) == 6 || i1 == (maxSupportDate + maxDate) - 1) {
                                days.add(day);
                                day = new String[7];
                            }
                        }

                        // The scaled border width is subtracted twice from the container size,
                        // once for each side.
                        int borderWidthItem = SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), maxWidth);

                        LinearLayout ca = new LinearLayout(InvitationMode.this);
                        // Any subType other than "style1" gets the layout with English weekday
                        // headers.
                        if (!item.getChildStyles().getSubType().equals("style1")) {
                            // The inner width removes both borders and 64 units, matching the
                            // 32-unit padding on each side. Each day cell is caWidth / 7 wide.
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
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                            calY.setText("-" + calendar.get(Calendar.YEAR) + "-");
                            calY.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 18, maxWidth * 2.8));
                            calY.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            lp.weight = 1;
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calY.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calY, lp);
                            TextView calM = new TextView(InvitationMode.this);
                            // Calendar.MONTH is zero-based, so values below 9 are months 1 to 9
                            // and get a leading zero. For example, MONTH 8 shows "09" and MONTH 9
                            // shows "10".
                            calM.setText((calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1) + ""));
                            calM.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 20, maxWidth * 2.8));
                            calM.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calM.setTypeface(calM.getTypeface(), Typeface.BOLD);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calM.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calM);
                            TextView calL = new TextView(InvitationMode.this);
                            calL.setText(" / ");
                            calL.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                            calL.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            caTwoTitle.addView(calL);
                            TextView calD = new TextView(InvitationMode.this);
                            calD.setText(calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE) + "");
                            calD.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 20, maxWidth * 2.8));
                            calD.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calD.setTypeface(calD.getTypeface(), Typeface.BOLD);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calD.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caTwoTitle.addView(calD);
                            caTwoTitle.setFocusable(false);
                            LinearLayout.LayoutParams lvtitle = new LinearLayout.LayoutParams(-1, SceeanUtil.gSc(InvitationMode.this, 32, invitationModel.getWidth()));
                            caTwo.addView(caTwoTitle, lvtitle);
                            LinearLayout caTwothee = new LinearLayout(InvitationMode.this);
                            caTwothee.setOrientation(LinearLayout.HORIZONTAL);
                            String[] weekArr = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
                            for (String s : weekArr) {
                                TextView textView = new TextView(InvitationMode.this);
                                textView.setText(s);
                                textView.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 8, maxWidth * 2.8));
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

                            LinearLayout.LayoutParams lvahLp = new LinearLayout.LayoutParams(-1, SceeanUtil.gSc(InvitationMode.this, 1, maxWidth));
                            tvAh.setFocusable(false);
                            caTwo.addView(tvAh, lvahLp);
                            LinearLayout caThree = new LinearLayout(InvitationMode.this);
                            caThree.setOrientation(LinearLayout.VERTICAL);
                            for (int i1 = 0; i1 < days.size(); i1++) {
                                LinearLayout caThreeRow = new LinearLayout(InvitationMode.this);
                                for (int z = 0; z < days.get(i1).length; z++) {
                                    // A null slot marks the end of the last, partly filled row.
                                    if (days.get(i1)[z] == null) {
                                        break;
                                    }
                                    RelativeLayout relativeView = new RelativeLayout(InvitationMode.this);
                                    TextView dateText = new TextView(InvitationMode.this);
                                    dateText.setText("" + days.get(i1)[z]);
                                    dateText.setWidth(caWidth / 7);
                                    dateText.setHeight(caWidth / 7);
                                    dateText.setGravity(Gravity.CENTER);
                                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                                    dateText.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                    //适合小程序的字体
                                    if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                        dateText.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                    }
                                    if (days.get(i1)[z].equals("" + calendar.get(Calendar.DATE)) && item.getChildStyles().getIconUrl() != null) {
                                        // The highlighted day's icon is caWidth / 9 square and
                                        // centred in a caWidth / 7 cell. For example, caWidth 630
                                        // gives a cell of 90, an icon of 70 and a margin of 10.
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
                                    // The date text is added after the icon so the number draws
                                    // over it.
                                    relativeView.addView(dateText);
                                    caThreeRow.addView(relativeView);
                                }
                                caThreeRow.setFocusable(false);
                                caThree.addView(caThreeRow);
                            }
                            caThree.setFocusable(false);
                            caTwo.addView(caThree);
                            LinearLayout.LayoutParams lpTwo = new LinearLayout.LayoutParams(SceeanUtil.gSc(mContext, item.getStyles().getWidth(), maxWidth) - borderWidthItem * 2, SceeanUtil.gSc(mContext, item.getStyles().getHeight(), maxWidth) - borderWidthItem * 2);
                            caTwo.setPadding(pandingMar, SceeanUtil.gSc(InvitationMode.this, 58, maxWidth), pandingMar, SceeanUtil.gSc(InvitationMode.this, 0, maxWidth));

                            caTwo.setFocusable(false);
                            ca.setFocusable(false);
                            ca.addView(caTwo, lpTwo);
                            ca.setPadding(borderWidthItem, borderWidthItem, borderWidthItem, borderWidthItem);
                        } else {
                            int caWidth = SceeanUtil.gSc(InvitationMode.this, item.getStyles().getWidth(), maxWidth);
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
                            calBgMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 40, maxWidth * 2.8));

                            calBgMouth.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calBgMouth.setText((calendar.get(Calendar.MONTH) < 9 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1) + ""));
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calBgMouth.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            caBgLayout.addView(calBgMouth);

                            TextView calBgSmail = new TextView(InvitationMode.this);
                            calBgSmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 30, maxWidth * 2.8));
                            calBgSmail.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                            calBgSmail.setText(" / ");
                            caBgLayout.addView(calBgSmail);
                            TextView calBgDay = new TextView(InvitationMode.this);
                            calBgDay.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                            calBgDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 40, maxWidth * 2.8));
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
                            // Day cells and weekday headers share this width, so the columns line
                            // up.
                            int cellWidth = calWidthtwo / 7;
                            LinearLayout.LayoutParams weekLp = new LinearLayout.LayoutParams(cellWidth, -2);
                            weekLp.topMargin = SceeanUtil.gSc(InvitationMode.this, 2, maxWidth);
                            weekLp.bottomMargin = SceeanUtil.gSc(InvitationMode.this, 9, maxWidth);
                            for (String s : weekArr) {
                                TextView textViewBg = new TextView(InvitationMode.this);
                                textViewBg.setText(s);
                                textViewBg.setTextColor(Color.parseColor(item.getChildStyles().getColor()));
                                textViewBg.setGravity(Gravity.CENTER_HORIZONTAL);
                                textViewBg.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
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
                            calBgYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 70, maxWidth * 2.8));
                            //年份作为日期后面的淡色背景字，在颜色值中插入透明度
                            StringBuilder yearColor = new StringBuilder(item.getChildStyles().getColor());
                            // Inserting "1a" after '#' turns "#RRGGBB" into "#1aRRGGBB", alpha 26
                            // of 255, about 10%. Only a 7-character color gives a valid result.
                            yearColor.insert(1, Integer.toHexString(26));
                            calBgYear.setTextColor(Color.parseColor(yearColor.toString()));
                            calBgYear.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                            calBgYear.setPadding(0, SceeanUtil.gSc(InvitationMode.this, 14, maxWidth), 0, 0);
                            if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                calBgYear.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                            }
                            calBgYear.setFocusable(false);
                            // The year is added before the day grid in the same RelativeLayout, so
                            // it shows as faint text behind the dates.
                            caBgYearLayout.addView(calBgYear);
                            LinearLayout caTwtLinearbg = new LinearLayout(InvitationMode.this);
                            caTwtLinearbg.setOrientation(LinearLayout.VERTICAL);
                            for (int i1 = 0; i1 < days.size(); i1++) {
                                LinearLayout caThreeRow = new LinearLayout(InvitationMode.this);
                                for (int z = 0; z < days.get(i1).length; z++) {
                                    if (days.get(i1)[z] == null) {
                                        break;
                                    }
                                    RelativeLayout relativeView = new RelativeLayout(InvitationMode.this);
                                    TextView dateText = new TextView(InvitationMode.this);
                                    dateText.setText("" + days.get(i1)[z]);
                                    dateText.setWidth(cellWidth);
                                    dateText.setHeight(cellWidth);
                                    dateText.setGravity(Gravity.CENTER);
                                    dateText.setTypeface(calBgDay.getTypeface(), Typeface.BOLD);
                                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) SceeanUtil.gSc(InvitationMode.this, 12, maxWidth * 2.8));
                                    if ("SimSun".equals(item.getStyles().getFontFamily())) {
                                        dateText.setTypeface(SceeanUtil.setFont((InvitationMode.this)));
                                    }
                                    if (item.getChildStyles().getIconUrl() != null && days.get(i1)[z].equals("" + calendar.get(Calendar.DATE))) {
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

                        // The outer stroke draws the border. Padding the container by the same
                        // scaled width keeps the inner content inside the stroke.
                        GradientDrawable gy = new GradientDrawable();
                        gy.setStroke(SceeanUtil.gSc(InvitationMode.this, item.getChildStyles().getBorderWidth(), maxWidth), Color.parseColor(item.getChildStyles().getBorderColor()));
                        ca.setBackground(gy);
                        //view加入到布局
                        idConten.addView(ca, iditem2);
                        break;
                    default:
                        break;
                }

            });

            return idConten;
        }
    }
}
