package com.fenvelin.wewedding;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.amap.api.services.core.PoiItem;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.network.UpdateImage;
import com.fenvelin.publics.GlideEngine;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.ImageLoaderUtils;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.util.SharePreFerencesInter;
import com.fenvelin.view.LoadingDialogUtil;
import com.fenvelin.view.PermissDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    private int joinType = 0;
    private boolean isBuildUser = false;//代表用户是否设置或更换了图片

    private PoiItem poiItem;

    private boolean isBuild;
    private int isPre;

    private MyInviModel myInviModel;

    private MouldModel mouldModel;

    private InvitationModel invitationModel;

    private LongImageAdapter longImageAdapter;

    private ListView lv;

    private List<UploadImageModel> listImages = null;

    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();

    private List<MouldModel> listModeTemp;
    private boolean isOther = false;

    private int pages = 0;


    /**
     * Loads up to 1000 "BILL" templates in one request and shows a 10-item window of them.
     */
    private void getListModeData() {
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
                listModeTempDD.clear();

                // Always yields exactly 10 templates. pages persists between calls, so each call
                // continues where the last stopped and wraps back to index 0 at the end of the
                // list.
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

    private String musicUrl;
    private String musicName;
    private String buildId;

    /**
     * 保存新模板 创建新模板
     */
    private void SaveModelImage() {
        List<UploadImageModel> uploadImageModels = new ArrayList<>();
        List<UploadImageModel> uploadImageNoteSize = new ArrayList<>();
        // Entries with a local path still need uploading. The rest already hold a server URL and
        // only get processing parameters in the callback.
        mapUpload.forEach((k, v) -> {
            if (v.getLocalPath() != null) {
                uploadImageModels.add(v);
            } else {
                uploadImageNoteSize.add(v);
            }
        });
        UploadImageModel uploadImageModel = new UploadImageModel();

        // 9999 and 10000 are the ids under which the list snapshot and the map bitmap are stored
        // in imageModelMap. SaveModel reads them back from there, so the ids must stay paired with
        // these lookups.
        uploadImageModel.setImageId(9999);
        View viewSV = lv.getChildAt(0);

        // The cache is dropped and re-enabled so that getDrawingCache() 500 ms later renders the
        // current state of the first visible row, not an earlier capture.
        viewSV.destroyDrawingCache();
        viewSV.setDrawingCacheEnabled(true);

        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 10 ms after posting, before the snapshot is added to the list. With 3
                // local images it shows 1/(3+2)*100 = 20.
                PopupWindows.setPopProgress((int) ((1.0 / (uploadImageModels.size() + 2)) * 100));
            }
        }, 10);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                double getSceanMax = SceeanUtil.getSceanMax(InvitationMode.this, invitationModel.getWidth());

                String localPath = UpdateImage.saveBitmapToLocal(InvitationMode.this, viewSV.getDrawingCache(), 9999);
                uploadImageModel.setLocalPath(localPath);
                uploadImageModel.setmHeight(invitationModel.getHeight());
                uploadImageModel.setmWidth(invitationModel.getWidth());
                uploadImageModels.add(uploadImageModel);

                if (GolbalValue.getBitmapAmap() != null) {
                    String localPathAmap = UpdateImage.saveBitmapToLocal(InvitationMode.this, GolbalValue.getBitmapAmap(), 10000);
                    UploadImageModel uploadImageModel1 = new UploadImageModel();
                    uploadImageModel1.setImageId(10000);
                    uploadImageModel1.setmHeight(GolbalValue.getBitmapAmap().getHeight());
                    uploadImageModel1.setmWidth(GolbalValue.getBitmapAmap().getWidth());
                    uploadImageModel1.setLocalPath(localPathAmap);
                    uploadImageModels.add(uploadImageModel1);
                }
                // By now the snapshot, and the map image when present, have been added. With 3
                // local images plus the snapshot this is 2/(4+2)*100 = 33.
                PopupWindows.setPopProgress((int) ((2.0 / (uploadImageModels.size() + 2)) * 100));

                Log.d("gosntoimagelist" + uploadImageModels.size(), OkHttpManager.mGson.toJson(uploadImageModels));
                UpdateImage.ImageUpload(uploadImageModels, getSceanMax, new UpdateImage.OnImageUploadCallback() {
                    @Override
                    public void imageCallback(boolean bean, List<UploadImageModel> imageModels) {
                        if (bean) {
                            Map<Integer, UploadImageModel> imageModelMap = new HashMap<>();

                            imageModels.forEach(p -> {
                                imageModelMap.put(p.getImageId(), p);
                            });
                            uploadImageNoteSize.forEach(q -> {
                                String imgResult = q.getImgUrl();
                                // Only URLs containing "invi_" get OSS processing parameters
                                // appended. Any other URL is stored in imgResult unchanged.
                                if (imgResult != null && imgResult.contains("invi_")) {
                                    if (q.getMatrix() != null) {
                                        float[] values = new float[9];
                                        q.getMatrix().getValues(values);
                                        // Matrix values index 0 is the x scale, 2 the x
                                        // translation and 5 the y translation. Each is divided by
                                        // getImageSctype() to map screen coordinates back to the
                                        // stored image. For example, a scale of 0.75 with a type
                                        // of 1.5 gives 0.5, so the percentage is p_50.
                                        int percentage = (int) Math.ceil(Math.round(values[0] / q.getImageSctype() * 1000.0) / 1000.0 * 100);
                                        int rWidth = (int) Math.ceil((q.getmWidth() / q.getImageSctype()));
                                        int rHeight = (int) Math.ceil(q.getmHeight() / q.getImageSctype());
                                        double scana = Math.min(rWidth / (q.getmWidth() * getSceanMax), rHeight / (q.getmHeight() * getSceanMax));
                                        imgResult = imgResult + "?x-oss-process=image/resize," + "p_" + percentage;
                                        imgResult = imgResult + "/crop," + "t_" + Math.round(scana * 100) + ",x_" + ((int) Math.ceil(Math.abs(Math.round(values[2] / q.getImageSctype())))) + ",y_" + ((int) Math.ceil(Math.abs(Math.round(values[5] / q.getImageSctype())))) + ",w_" + rWidth + ",h_" + rHeight + "/format,png";
                                        System.out.println("this is Imagess:" + imgResult);
                                    } else {
                                        // With no matrix the picture was never moved or zoomed, so
                                        // it is fill-resized to the slot size. limit_0 lets OSS
                                        // enlarge images smaller than the slot.
                                        imgResult = imgResult + "?x-oss-process=image/resize,m_fill,w_" + ((int) q.getmWidth()) + ",h_" + ((int) q.getmHeight()) + ",limit_0";
                                    }
                                }
                                Log.d("TAG", "imageCallback: " + imgResult);
                                q.setImgResult(imgResult);
                                imageModelMap.put(q.getImageId(), q);
                            });

                            // Each "imgUpload" element is matched to an uploaded or processed
                            // image by element id. Elements with no matching id keep their old
                            // value.
                            invitationModel.getPages().forEach((p) -> {
                                p.getElements().forEach(q -> {
                                    if ("imgUpload".equals(q.getType())) {
                                        if (imageModelMap.get(q.getId()) != null) {
                                            q.setValue(imageModelMap.get(q.getId()).getImgResult());
                                        }
                                    }
                                });
                            });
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

    String imageUrl = null;

    /**
     * 创建或更新请柬
     */
    private void SaveModel(UploadImageModel uploadImageModel, UploadImageModel uploadImageModelAmap) {
        String hawkUrl = null;
        // The card is updated when isOther is false and either joinType is non-zero or the
        // existing invitation already has an id. Every other case creates a new card.
        if (((joinType != 0 && !isOther) || (joinType == 0 && myInviModel.getId() != null && !isOther))) {
            hawkUrl = "/icard/card/v1/update_card";
        } else {
            hawkUrl = "/icard/card/v1/create_card";
        }
        OkHttpManager.getInstance().HttpRequestUrlPost(hawkUrl, getUpdateData(uploadImageModel, uploadImageModelAmap), new OkMyHttpCallback() {
            @Override
            public void onSuccess(String bodyData) {
                PopupWindows.setPopProgress(100);
                MyInviModel myInviModel = OkHttpManager.mGson.fromJson(bodyData, MyInviModel.class);
                InvitationMode.this.myInviModel = myInviModel;
                GolbalValue.setMyInviModel(InvitationMode.this.myInviModel);
                // A cover path without an http(s) scheme is a local file. It is uploaded after the
                // card is saved, because the first-page call needs the card id returned here.
                if (imageUrl != null && imageUrl.indexOf("https://") == -1 && imageUrl.indexOf("http://") == -1) {
                    UpdateImage.ImageUploadOne(imageUrl, new UpdateImage.OnImageUploadCallback() {
                        @Override
                        public void imageCallback(boolean bean, List<UploadImageModel> imageModels) {
                            if (bean) {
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
                                        // On a failed cover update the card itself is already
                                        // saved, so the flow still finishes and the loading dialog
                                        // is closed.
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
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(InvitationMode.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateFinish() {
        LoadingDialogUtil.getInstance().closeLoadingDialog();
        // A freshly built template without a buildId returns 99, while other builds return 1. In
        // both cases this activity is restarted in view mode (isBuild false, isPre 2).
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
        // The stored draft is cleared after every successful save, whether or not the activity was
        // restarted.
        SharePreFerencesInter.cleanInvitation(this);
    }

    /**
     * 要提交上传的上传模板的数据
     */
    private Map<String, String> getUpdateData(UploadImageModel uploadImageModel, UploadImageModel uploadImageModelAmap) {
        Map<String, String> map = new HashMap<>();
        if (joinType == 0) {
            map.put("desc", mouldModel.getTitle());
            if (uploadImageModel != null) {
                map.put("firstPage", uploadImageModel.getImgResult());
                invitationModel.setCoverImg(uploadImageModel.getImgResult());
            } else {
                map.put("firstPage", mouldModel.getPageAddress());
                invitationModel.setCoverImg(mouldModel.getPageAddress());
            }
            map.put("title", mouldModel.getTitle());
            map.put("musicAddress", musicUrl);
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
        if (myInviModel != null && myInviModel.getId() != null) {
            map.put("id", myInviModel.getId());
        }
        map.put("isGuest", myInviModel.isGuest() + "");
        map.put("address", myInviModel.getAddress());
        map.put("creatorId", GolbalValue.getUserId());
        if (poiItem != null) {
            map.put("amapId", poiItem.getPoiId());
            map.put("latitude", poiItem.getLatLonPoint().getLatitude() + "");
            map.put("longitude", poiItem.getLatLonPoint().getLongitude() + "");
            map.put("province", poiItem.getProvinceName());
            map.put("city", poiItem.getCityName());
            map.put("zone", poiItem.getAdName());
        } else if (joinType == 0) {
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
        // invitationModel is changed (cover, song, location elements) before it is serialised into
        // cardInfo, so cardInfo carries the same values as the top-level fields.
        invitationModel.setCustomSong(musicUrl);
        if (uploadImageModelAmap != null) {
            invitationModel.getPages().forEach((p) -> {
                p.getElements().forEach(q -> {
                    // Every "location" element takes the uploaded map image URL, replacing its
                    // previous value.
                    if ("location".equals(q.getType())) {
                        q.setValue(uploadImageModelAmap.getImgResult());
                    }
                });
            });
        }
        map.put("cardInfo", OkHttpManager.mGson.toJson(invitationModel));
        return map;
    }

    /**
     * 选择图片
     */
    public void getImageList(int imgeNum) {
        perDialogShow(new OnCallBackDialog() {
            @Override
            public void callBack(boolean isBean) {
                if (isBean) {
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
                                    // Slots are filled in order, one picked image each. When fewer
                                    // images are picked than there are slots, the remaining slots
                                    // keep their previous path.
                                    for (int i = 0; i < listImages.size(); i++) {
                                        if (result.size() > 0) {
                                            listImages.get(i).setLocalPath(result.get(0).isCompressed() ? result.get(0).getCompressPath() : result.get(0).getRealPath());
                                            // The crop matrix belongs to the previous picture, so
                                            // it is reset for the new one.
                                            listImages.get(i).setMatrix(null);
                                            result.remove(0);
                                        }
                                    }
                                    showTitleNumber();
                                    // mapUpload is keyed by image id, so re-picking a slot
                                    // replaces its earlier entry rather than adding a second one.
                                    listImages.forEach(p -> {
                                        mapUpload.put(p.getImageId(), p);
                                    });
                                    if (longImageAdapter != null) {
                                        longImageAdapter.notifyDataSetChanged();
                                    }
                                    // This marks that the user set or changed a picture.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Log.d("TAG", "onActivityResult: " + requestCode);
            // Request 12 returns the picked place as a JSON PoiItem in the "map" extra. It is kept
            // for getUpdateData and saved into the temporary draft.
            if (requestCode == 12) {

                String map = data.getStringExtra("map");

                poiItem = OkHttpManager.mGson.fromJson(map, PoiItem.class);

                longImageAdapter.notifyDataSetChanged();

                SaveShareTempData();
            }
        }
    }

    public interface OnCallBackDialog {
        void callBack(boolean isBean);
    }

    /**
     * The callback receives true only when every requested permission is granted. When the
     * permission is already held, it is called at once.
     */
    private void perDialogShow(OnCallBackDialog onCallBackDialog) {
        if (!XXPermissions.isGranted(InvitationMode.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissDialog permissDialog = new PermissDialog(InvitationMode.this, "权限说明：获取相册权限和拍照权限是为了读取和存储您选取给我们的图片。不授权上述权限，不影响App的正常使用。");
            // The explanation dialog sits at the top of the screen while the system permission
            // prompt is open, and is cancelled in onGranted.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The global image and file selections are cleared only when the activity was opened with
        // isPre 4.
        if (isPre == 4) {
            GolbalValue.setListCheckImage(null);
            GolbalValue.setListCheckFile(null);
        }
    }

    private Handler mHander = new Handler();
    private List<MouldModel> listModeTempDD = new ArrayList<>();
}
