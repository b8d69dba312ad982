/*
 * Fragment that lists template groups in a paged ListView and starts the one-key flow, which picks
 * photos and opens the template editor. getTypeModelList requests group pages of 20, filters them
 * and adds them to listMould. The first successful response builds the adapter in loadListData,
 * which also attaches the scroll listener that asks for the next page and then offers to resume a
 * saved draft. The one-key button checks login and shows an intro popup once. It then opens the
 * gallery, copies the compressed images into the external cache directory and fetches templates
 * matching the image count before starting InvitationMode.
 */
package com.fenvelin.wewedding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.fenvelin.ecard.Login;
import com.fenvelin.ecard.R;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.TypeModelModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationHome extends Fragment implements View.OnClickListener {

    private View view;
    ListView lv;
    private InvitationTypeAdapter invitationTypeAdapter;
    private List<TypeModelModel> listMould = new ArrayList<>();
    /**
     * Zero-based page index used for paging; getTypeModelList turns it into a request offset of
     * pages * 20.
     */
    private int pages = 0;
    /**
     * Keeps the resume-draft popup from being opened again while one is pending.
     */
    private boolean isPopupShowing = false;
    private ImageView imOneKey;
    /**
     * onStart runs on every return to the fragment, so this flag keeps the footer from being added
     * twice.
     */
    private boolean isFooterAdded = false;
    /**
     * True while a group page request is in flight or after the last page arrived; the scroll
     * listener loads only while it is false.
     */
    private boolean isLoadMore = false;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started. Login reports success with result code 101 and an isLogin
     * extra, which resumes the one-key flow.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        //在此接收返回值
        if (result.getResultCode() == 101) {
            if (result.getData() != null && result.getData().getBooleanExtra("isLogin", false)) {
                clickOnekey();
            }
        }

    });

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invitation_home, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up on each start because onCreateView may have inflated a new layout
        // since the last one.
        lv = view.findViewById(R.id.list_home_tags);
        imOneKey = view.findViewById(R.id.im_invitation_home_onekey);
        imOneKey.setOnClickListener(this);
        // Groups are fetched only when none are held, so returning to the fragment keeps loaded
        // pages; a first page whose groups were all filtered out is requested again.
        if (listMould.size() == 0) getTypeModelList();
        if (!isFooterAdded) {
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.invitation_home_footview, null);
            lv.addFooterView(footerView);
            isFooterAdded = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //获取模板列表
    private void getModeList() {
        Map<String, String> params = new HashMap<>();
        params.put("mouldType", "BILL");
        // Offset for 10-row pages: pages 2 gives start 20. On success the response body is not
        // parsed; the method closes the dialog and builds or refreshes the adapter.
        params.put("start", pages * 10 + "");
        params.put("rows", "10");
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v4/get_mould_list", params, true, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                if (invitationTypeAdapter == null) {
                    loadListData();
                } else invitationTypeAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(int code, String msg) {
                if (code == 301) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();

                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            }
        });
    }

    //获取模板分组列表
    private void getTypeModelList() {
        // Set before the request so a scroll during loading cannot start a second one.
        isLoadMore = true;
        LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        // Offset for 20-row pages: pages 0 gives start 0, pages 1 gives start 20.
        params.put("start", pages * 20 + "");
        params.put("rows", "20");
        OkHttpManager.getInstance().HttpRequestUrlPost("/icard/card/v1/card/getTypeMouldList", params, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<TypeModelModel> list = OkHttpManager.mGson.fromJson(response, new TypeToken<List<TypeModelModel>>() {
                }.getType());
                // A full page of 20 means more may follow, whether or not groups are dropped below.
                boolean full = list.size() == 20;
                for (int i = 0; i < list.size(); i++) {
                    // Drops groups that have no template list or three or fewer templates. i--
                    // revisits the same index because removal shifts the next group into it.
                    if (list.get(i).mouldVOS == null || list.get(i).mouldVOS.size() <= 3) {
                        list.remove(i);
                        i--;
                    }
                }
                //添加数据
                if (pages == 0) listMould = list;
                else listMould.addAll(list);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // The adapter is created on the first success only; later pages just notify it.
                if (invitationTypeAdapter == null) {
                    loadListData();
                } else {
                    invitationTypeAdapter.notifyDataSetChanged();
                }
                // Loading is re-enabled only after a full page; a shorter one was the last.
                if (full) isLoadMore = false;
            }

            @Override
            public void onFail(int code, String msg) {
                // The failed page is asked for again on the next scroll to the end.
                if (pages > 0) pages--;
                // Cleared on every failure so the scroll listener may request again; code 301 also
                // shows a toast.
                isLoadMore = false;
                if (code == 301) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(getContext(), "获取模板失败");
                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            }
        });
    }


    /**
     * Created with the fragment and handed to InvitationTypeAdapter in loadListData.
     */
    Handler mHandler = new Handler();

    private void loadListData() {
        /**
         * 为listview设置好适配器
         */
        invitationTypeAdapter = new InvitationTypeAdapter(listMould, getActivity(), mHandler);

        lv.setAdapter(invitationTypeAdapter);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer view. With 20 groups plus the footer (count
                    // 21), loading starts once the last visible position reaches 18, checked only
                    // when scrolling stops.
                    if (!isLoadMore && view.getLastVisiblePosition() >= view.getCount() - 3) {
                        // 滑到底部附近时加载下一页数据
                        isLoadMore = true;
                        // pages is raised before the request builds its offset; onFail lowers it
                        // again.
                        pages++;
                        getTypeModelList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Runs when the list first gets its adapter, so the resume-draft popup appears over a
        // filled list.
        getShareMode();

    }

    // 有未完成的请柬时弹窗提示继续制作
    private void getShareMode() {

        // The flag is cleared only in the popup callback. When no draft is stored (-1), it stays
        // set and later calls return here at once.
        if (isPopupShowing) return;
        isPopupShowing = true;
        int num = SharePreFerencesInter.getInvitationMode(getActivity());
        Log.d("TAG", "getShareMode: " + num);
        if (num != -1) {
            PopupWindows.showPopupWindowBuild(getActivity(), new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isClick, String text) {
                    isPopupShowing = false;
                    //去制作
                    MyInviModel myInviModel = OkHttpManager.mGson.fromJson(SharePreFerencesInter.getInvitationContent(getActivity()), MyInviModel.class);
                    if (isClick) {
                        UpdateImage.SaveEvent(getActivity(), "invitation_savepopup_cache", "invitation_savepopup_cache_save", myInviModel.getMouldId(), null, 0);
                        // Started from the fragment with request code 10, so its result reaches
                        // onActivityResult below.
                        startActivityForResult(new Intent(getActivity(), InvitationMode.class).putExtra("isBuild", true).putExtra("joinType",2), 10);
                    } else {
                        UpdateImage.SaveEvent(getActivity(), "invitation_savepopup_cache", "invitation_savepopup_cache_close", myInviModel.getMouldId(), null, 0);
                        // Declining clears the saved draft through SharePreFerencesInter.
                        SharePreFerencesInter.cleanInvitation(getActivity());
                    }
                }
            });
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_invitation_home_onekey:
                UpdateImage.SaveEvent(getActivity(), "invitation", "invitation_bannerOneClick", null, null, 0);

                //判断用户是否登录
                if (GolbalValue.getLoginPhone() == null) {
                    //未登录,跳转登录页面
                    launcher.launch(new Intent(getActivity(), Login.class));
                } else {
                    clickOnekey();
                }
                break;
        }
    }

    private void clickOnekey() {
        // 已弹出过智能模板弹窗则直接选图
        if (SharePreFerencesInter.getOnekeyNum(getActivity()) > 0) {
            checkImageList();
            Toast toast = Toast.makeText(getActivity(), "建议选择10-20张图", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
        } else {
            //来自首页,智能模板弹窗
            PopupWindows.showPopupOnekeyDialog(getActivity(), "onekey", new PopupWindows.OnCallBackPopupWindow() {
                @Override
                public void callBack(boolean isClick, String msg) {
                    if (isClick) {
                        checkImageList();
                        // Storing 1 makes later clicks skip the popup and open the gallery
                        // directly.
                        SharePreFerencesInter.InsertOnekeyNum(getActivity(), 1);
                        Toast toast = Toast.makeText(getActivity(), "建议选择10-20张图", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, 100);
                        toast.show();
                    }
                }
            });
        }
    }

    // 模板页面返回后切换到第二个标签页
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAP", resultCode + "onActivityResult: 页面回调" + requestCode);
        // For request 10, any result code other than 111 switches the host InvitationTablayout's
        // pager to its second page; the cast requires the fragment to live in that activity.
        if (resultCode != 111 && requestCode == 10) {
            ((InvitationTablayout) getActivity()).viewPager.setCurrentItem(1);
        }
    }

    // 选择图片
    public void checkImageList() {

        // Created for each pick and captured by the callback, then passed to getModeCheckList and
        // on to GolbalValue.
        ArrayList<LocalMedia> listImages = new ArrayList<>();
        PictureSelector.create(getActivity())
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(ImageLoaderUtils.getOneKeyStyle())
                .setMaxSelectNum(30)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .isEmptyResultReturn(true)
                .isDisplayCamera(false)
                .setCompressEngine(new ImageLoaderUtils.ImageFileCompressEngine())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        if (!result.isEmpty()) {
                            LoadingDialogUtil.getInstance().showLoadingDialog(getActivity());
                            UpdateImage.SaveEvent(getActivity(), "select_image", "select_image_generate", null, null, 0);

                            listImages.addAll(result);
                            // The cache directory is cleared before copying; doing it after would
                            // delete the fresh copies.
                            clearImageCache();
                            // 将压缩后的图片复制到缓存目录
                            listImages.forEach(media -> {
                                if (media.isCompressed()) {
                                    Path sourcePath = Paths.get(media.getCompressPath());
                                    // The target is the external "cache" directory plus the file
                                    // name. REPLACE_EXISTING lets two picks with the same name
                                    // overwrite instead of failing, and the later one wins.
                                    Path targetPath = Paths.get(getActivity().getExternalFilesDir("cache").getPath() + "/" + media.getFileName());
                                    try {
                                        Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                                        // The media item now points at the copy; uncompressed
                                        // items keep their own paths.
                                        media.setCompressPath(targetPath.toString());
                                    } catch (IOException e) {
                                        // A failed copy is rethrown unchecked, which leaves the
                                        // loop and onResult before getModeCheckList runs.
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                            getModeCheckList(listImages);
                        } else {
                            ToastUtils.showToast(getActivity(), "请选择图片");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    //根据图片张数查询最新模板列表
    private void getModeCheckList(ArrayList<LocalMedia> listImages) {
        Map<String, String> params = new HashMap<>();
        // The server chooses templates by image count: 12 images send num 12.
        params.put("num", String.valueOf(listImages.size()));
        params.put("app", "card");
        OkHttpManager.getInstance().HttpRequestUrlPostMate("/icard/card/v1/getMouldListByNum", params, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<MouldModel> data = OkHttpManager.mGson.fromJson(response, new TypeToken<List<MouldModel>>() {
                }.getType());
                // A non-empty list stores the templates and images in GolbalValue and opens the
                // editor; an empty one is reported like a failure.
                if (data.size() > 0) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    GolbalValue.setListCheckImage(data);
                    GolbalValue.setListCheckFile(listImages);
                    // Started from the activity, not the fragment, with request code 10. It passes
                    // isBuild false and isPre 4, while the draft path passes isBuild true and
                    // joinType 2.
                    getActivity().startActivityForResult(new Intent(getActivity(), InvitationMode.class).putExtra("isBuild", false).putExtra("isPre", 4), 10);
                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(getContext(), "获取模板失败");
                }

            }

            @Override
            public void onFail(int code, String msg) {
                // Every failure closes the loading dialog; only code 301 adds a toast.
                if (code == 301) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    ToastUtils.showToast(getContext(), "获取模板失败");
                } else {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            }
        });
    }

    /**
     * Deletes only the plain files directly inside the external "cache" directory; subdirectories
     * and their contents stay. Any exception is logged, not thrown.
     */
    private void clearImageCache() {
        try {
            File cacheDir = getActivity().getExternalFilesDir("cache");
            if (cacheDir != null && cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CacheClear", "清空缓存失败: " + e.getMessage());
        }
    }

}
