package com.fenvelin.wewedding;

import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.fenvelin.modle.InvitationModel;
import com.fenvelin.modle.MouldModel;
import com.fenvelin.modle.MyInviModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.network.OkHttpManager;
import com.fenvelin.network.OkMyHttpCallback;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.MusicButton;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;
import com.fenvelin.view.LoadingDialogUtil;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationMode extends AppCompatActivity implements View.OnClickListener {
    /**
     * The player is static, so a new InvitationMode replaces the player of the one before it.
     */
    private static MediaPlayer mediaPlayer;
    private ListView lv;
    private InvitationModel invitationModel;
    private MyInviModel myInviModel;
    private boolean isSwitchMode = false;
    private LongImageAdapter longImageAdapter;
    private List<UploadImageModel> listImages = null;
    private Map<Integer, UploadImageModel> mapUpload = new HashMap<>();//所有数据的总容器
    private boolean isBuild;

    private MusicButton mBtn;
    private MouldModel mouldModel;

    private int isPre;

    private int pageNum = 0;

    String imageUrl = null;

    private void playUrl(String url) {
        // The previous player is stopped before a new one is made, so two tracks never play at
        // once.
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
            // An empty url returns after the new player is created, so it stays without a source
            // and nothing plays.
            if (url == null || "".equals(url)) {
                return;
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);//设置为循环播放
                    // The button animation starts only if its state is not already 1.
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


    //布置上方图片编号
    private int numberTemp;

    /**
     * Rebuilds listImages and mapUpload from the pages of invitationModel. Each imgUpload element
     * gets the same id as its UploadImageModel, so the two can be matched later.
     */
    private void loadData() {
        if (invitationModel != null) {//预览
            // Counts the imgUpload and image elements on at most the first two pages. numberTemp
            // only ever grows here.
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
            longImageAdapter = new LongImageAdapter(this, invitationModel, isBuild);
            lv.setAdapter(longImageAdapter);
        }

        if (isBuild) { //进入制作区域
            // pageNum is incremented before it is used, so resetting it here makes the first page
            // number 1.
            pageNum = 0;
            if (GolbalValue.getListCheckFile() != null && !GolbalValue.getListCheckFile().isEmpty()) {
                isSwitchMode = true;
                listImages = new ArrayList<>();
                // Selected album files are numbered from 1000 in order. Files without a compress
                // path are skipped and do not use up an id.
                int imageId = 1000;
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
                listImages = new ArrayList<>();
                mapUpload.clear();
                SceeanUtil.getSceanMax(InvitationMode.this, invitationModel.getWidth());
                invitationModel.getPages().forEach(pages -> {
                    pageNum++;
                    pages.getElements().forEach(elements -> {
                        if ("imgUpload".equals(elements.getType())) {
                            // The id is 1000 plus the number of slots already collected, across
                            // all pages. Two slots on page 1 and one on page 2 get ids 1000, 1001
                            // and 1002, with pageNum 1, 1 and 2.
                            int K = listImages.size();
                            int imageId = 1000 + K;
                            UploadImageModel uploadImageModel = new UploadImageModel();
                            uploadImageModel.setImageId(imageId);
                            elements.setId(imageId);
                            uploadImageModel.setPageNum(pageNum);

                            uploadImageModel.setmWidth(SceeanUtil.gSc(this, elements.getStyles().getWidth(), invitationModel.getWidth()));
                            uploadImageModel.setmHeight(SceeanUtil.gSc(this, elements.getStyles().getHeight(), invitationModel.getWidth()));
                            //设置默认图宽高
                            float[] matrixs = SceeanUtil.getMatrixInit(InvitationMode.this, elements.getValue(), invitationModel.getWidth(), uploadImageModel);
                            // A null matrix means there is no saved transform. The value is used
                            // as the url, and the ?x-oss suffix is trimmed only for "invi_" urls.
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
                                // Matrix.setValues reads only the first nine entries, so index 9
                                // is an extra value that carries the scale type. getMatrixInit
                                // must therefore return at least ten floats.
                                uploadImageModel.setImageSctype(matrixs[9]);
                                // Everything before the first "?x-oss" is kept, so a url without
                                // it stays unchanged.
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
                listImages.forEach(uploadImage -> {
                    // Only entries that have a local path, or whose url contains "invi_", are
                    // kept.
                    if (!(uploadImage.getLocalPath() == null && !uploadImage.getImgUrl().contains("invi_"))) {
                        listTemp.add(uploadImage);
                    }
                });


                // The list must be emptied after copying to listTemp, because each new id below is
                // derived from listImages.size().
                listImages.clear();
                mapUpload.clear();
                invitationModel.getPages().forEach(pages -> {
                    pageNum++;
                    pages.getElements().forEach(elements -> {
                        if ("imgUpload".equals(elements.getType())) {
                            int K = listImages.size();
                            int imageId = 1000 + K;
                            UploadImageModel uploadImageModel = new UploadImageModel();
                            uploadImageModel.setImageId(imageId);
                            elements.setId(imageId);
                            uploadImageModel.setPageNum(pageNum);
                            uploadImageModel.setmWidth(SceeanUtil.gSc(this, elements.getStyles().getWidth(), invitationModel.getWidth()));
                            uploadImageModel.setmHeight(SceeanUtil.gSc(this, elements.getStyles().getHeight(), invitationModel.getWidth()));

                            // Photos fill the slots in order and each one is removed once used.
                            // With 3 photos and 5 slots, slots 1-3 get photos and slots 4-5 keep
                            // the template image. Photos beyond the slot count are dropped.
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
                            // New images from the album or the template start without any
                            // transform.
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
                            // The last three characters are dropped, so a value ending "12:30:00"
                            // is shown as "12:30".
                            elements.setValue(myInviModel.getWeddingDate().substring(0, myInviModel.getWeddingDate().length() - 3));
                        }
                    });

                });

            }
            showTitleNumber();
        } else {
            if (isPre == 4) {//相册切换过来

                List<UploadImageModel> listTemp = new ArrayList<>();
                int imageId = 1000;
                // The ids given here are not kept; slots are renumbered from listImages.size()
                // below.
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
                            int K = listImages.size();
                            int imageId2 = 1000 + K;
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
        // && binds tighter than ||. Share content is fetched in build mode, or when isPre is 2, 3
        // or above but not 4, and only while imageUrl is still null.
        if (imageUrl == null && (isBuild || isPre > 1 && isPre != 4)) {//空或浏览模式
            getShareContent();
        }
    }


    //头部伸缩监听
    public void scrollBy(int height) {
        // Nothing happens while loading or when the list has no rows. The first visible row's top
        // moves up by height pixels.
        if (!isLoadinging && lv != null && lv.getChildAt(0) != null) {
            lv.setSelectionFromTop(lv.getFirstVisiblePosition(), lv.getChildAt(0).getTop() - (height));
        }
    }

    private boolean isLoadinging;

    /**
     * 判断是否有模板资格
     */
    private void getIsUserModel(boolean istrueOne) {
        LoadingDialogUtil.getInstance().showLoadingDialog(InvitationMode.this, "正在加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("userId", GolbalValue.getUserId());
        OkHttpManager.getInstance().HttpRequestUrlGet("/icard/card/v1/checkCard", map, false, new OkMyHttpCallback() {
            @Override
            public void onSuccess(String result) {
                if ("true".equals(result)) {
                    // The model is stored globally before the new activity starts, because the new
                    // instance reads it from GolbalValue.
                    GolbalValue.setInvitationModel(invitationModel);
                    if (istrueOne) {
                        // The 1-picNum hint is shown only on the first entry.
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
                // The loading dialog is closed on both success paths and on failure.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void onFail(int code, String content) {
                // A failure only closes the dialog, and no message is shown.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });

    }
}
