/*
 * Uploads images and audio recordings to object storage, and records analytics events, through
 * OkHttpManager. Each upload first fetches a signature, parses it into an ImageSignModel, then
 * posts the file to the signed host under the signed directory plus "invitation/" or "records/".
 * ImageUpload walks a list one image at a time, using the static count as its index, and adds crop
 * parameters to edited images' result URLs. Helpers also save a bitmap as a JPEG file.
 */
package com.fenvelin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.fenvelin.modle.ImageSignModel;
import com.fenvelin.modle.UploadImageModel;
import com.fenvelin.publics.GolbalValue;
import com.fenvelin.publics.PopupWindows;
import com.fenvelin.publics.SceeanUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UpdateImage {


    private final static String UPDATE_IMAGE_PATH_INVITATION = "invitation/";
    private final static String UPDATE_RECORD_PATH_INVITATION = "records/";

    /**
     * Index of the image being uploaded in ImageUpload; reset at the start of each call.
     */
    static int count = 0;

    /**
     * Fetches one signature and reuses it for every image, uploading them in sequence and storing
     * each result URL with setImgResult. The callback gets (true, list) after the last image, or
     * (false, null) at the first failure.
     */
    public static void ImageUpload(final List<UploadImageModel> listimage, final double sceanMax, final OnImageUploadCallback onImageUploadCallback) {
        count = 0;
        OkHttpManager.getInstance().HttpRequestUrlGetImageSign("/app-api/tool/v1/get/oss/upload/sign", new OkMyHttpCallback() {

            @Override
            public void onSuccess(final String signResult) {
                // Signature callbacks arrive on the main thread, so the parse and first upload are
                // started from this new thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Log.d("sign Result ------->", signResult);
                        // count only grows while below size - 1, so this holds on entry only for
                        // an empty list, which then ends with no callback.
                        if (count == listimage.size()) {//等于全部图片数量，就return过滤多回调

                            return;
                        }

                        ImageSignModel signModel = OkHttpManager.mGson.fromJson(signResult, ImageSignModel.class);
                        String path = listimage.get(count).getImgUrl();

                        // A local path, when present, is uploaded instead of imgUrl.
                        if (listimage.get(count).getLocalPath() != null) {
                            path = listimage.get(count).getLocalPath();
                        }

                        OkHttpManager.getInstance().HttpRequestPostImageBitmap(signModel.getHost(), signModel.getDir() + UPDATE_IMAGE_PATH_INVITATION, signModel, getImageName(), path, new OkMyHttpCallback() {

                            @Override
                            public void onSuccess(final String imageresult) {
                                // Progress is (count + 2) / (size + 2) percent, truncated: with 2
                                // images it shows 50, then 75.
                                PopupWindows.setPopProgress((int) ((count + 2.0 * 1) / (1.0 * listimage.size() + 2) * 100));
                                Log.d("sssssimageresul------->", imageresult);
                                String imgResult = imageresult;
                                if (listimage.get(count).getMatrix() != null) {//有编辑过后，
                                    // Matrix.getValues puts scale x at index 0 and translation x
                                    // and y at 2 and 5.
                                    float[] values = new float[9];
                                    listimage.get(count).getMatrix().getValues(values);
                                    System.out.println(values);
                                    // Scale 1.5 with imageSctype 2 gives 0.75, kept to three
                                    // decimals, times 100, so p_75.
                                    int p = (int) Math.ceil((Math.round(values[0] / listimage.get(count).getImageSctype() * 1000.0)) / 1000.0 * 100);
                                    // Width 1000 with imageSctype 2 gives w = 500; h is derived
                                    // the same way.
                                    int w = (int) Math.ceil(listimage.get(count).getmWidth() / listimage.get(count).getImageSctype());
                                    int h = (int) Math.ceil(listimage.get(count).getmHeight() / listimage.get(count).getImageSctype());
                                    // With w 500, width 1000 and sceanMax 0.5, cropScale is 1.0,
                                    // written as t_100.
                                    double cropScale = Math.min(w / (listimage.get(count).getmWidth() * sceanMax), h / (listimage.get(count).getmHeight() * sceanMax));
                                    // A translation of -40 with imageSctype 2 gives x_20, since
                                    // the absolute value is taken.
                                    imgResult = imageresult + "?x-oss-process=image/resize,p_" + p + "/crop,t_" + Math.round(cropScale * 100) + ",x_"
                                            + (int) Math.ceil(Math.abs(Math.round(values[2] / listimage.get(count).getImageSctype()))) + ",y_"
                                            + (int) Math.ceil(Math.abs(Math.round(values[5] / listimage.get(count).getImageSctype()))) + ",w_" + w + ",h_" + h;
                                    System.out.println("this is Imagess:" + imgResult);
                                }


                                listimage.get(count).setImgResult(imgResult);
                                // Otherwise count advances and run() is called directly; that is
                                // the enclosing thread's method, so later images start from the
                                // main-thread callback and re-parse the same signature.
                                if (count >= listimage.size() - 1) {
                                    if (onImageUploadCallback != null) {
                                        onImageUploadCallback.imageCallback(true, listimage);
                                    }
                                } else {
                                    count++;
                                    run();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {

                                // The sequence stops here; images not yet sent are skipped.
                                if (onImageUploadCallback != null) {
                                    onImageUploadCallback.imageCallback(false, null);
                                }
                            }
                        });
                    }
                }.start();


            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d("sssss----------------->", errMsg);
                if (onImageUploadCallback != null) {
                    onImageUploadCallback.imageCallback(false, null);
                }
            }
        });
    }


    /**
     * Reports a one-element list whose only set field is imgResult. The callback is called without
     * a null check, so it must not be null.
     */
    public static void ImageUploadOne(final String paths, final OnImageUploadCallback onImageUploadCallback) {
        OkHttpManager.getInstance().HttpRequestUrlGetImageSign("/app-api/tool/v1/get/oss/upload/sign", new OkMyHttpCallback() {

            @Override
            public void onSuccess(final String signResult) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        ImageSignModel signModel = OkHttpManager.mGson.fromJson(signResult, ImageSignModel.class);
                        OkHttpManager.getInstance().HttpRequestPostImageBitmap(signModel.getHost(), signModel.getDir() + UPDATE_IMAGE_PATH_INVITATION, signModel, getImageName(), paths, new OkMyHttpCallback() {

                            @Override
                            public void onSuccess(String imageresult) {

                                List<UploadImageModel> list = new ArrayList<>();
                                UploadImageModel model = new UploadImageModel();
                                model.setImgResult(imageresult);

                                list.add(model);

                                onImageUploadCallback.imageCallback(true, list);
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                onImageUploadCallback.imageCallback(false, null);
                            }
                        });
                    }
                }.start();


            }

            @Override
            public void onFail(int errCode, String errMsg) {
                onImageUploadCallback.imageCallback(false, null);
            }
        });
    }


    /**
     * Always "invi_" + 32 hex digits + ".png", whatever the file's type.
     */
    static String getImageName() {
        return "invi_" + UUID.randomUUID().toString().replaceAll("-", "") + ".png";
    }

    /**
     * Keeps the text after the last dot as the extension: "/a/voice.m4a" gives "rec_<32 hex>.m4a";
     * a path with no dot becomes the whole extension.
     */
    static String getRecordName(String path) {
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        String[] strings = path.split("[.]");
        int leng = strings.length - 1;
        return "rec_" + uuid + "." + strings[leng];
    }

    public interface OnImageUploadCallback {
        void imageCallback(boolean success, List<UploadImageModel> imageList); //结果
    }


    //保存修剪图片
    public static String saveBitmapToLocal(Context mContext, Bitmap bitmap, int count) {
        // Returns the path written, or null if writing failed.
        boolean saved = saveBitmap(bitmap, getLocalFileDirFileName(mContext, count));
        if (!saved) {
            return null;
        }
        return getLocalFileDirFileName(mContext, count);
    }

    //保存修剪图片
    private static boolean saveBitmap(Bitmap bitmap, String path) {
        // Replaces any existing file and creates missing parent folders before writing; only an
        // IOException returns false.
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("xxx", "saveBitmap: 2return");
            return false;
        }
        Log.d("xxx", "saveBitmap: " + new File(path).getAbsolutePath());
        return true;
    }

    //截图存储地址
    private static String getLocalFileDirFileName(Context mContext, int count) {
        // count follows the directory with no separator: directory /x/files/Pictures and count 3
        // give /x/files/Pictures3.jpg.
        return mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + count + ".jpg";
    }

    //统计事件 cardId   picNum   mouldId
    public static void SaveEvent(Context mContext, String pageId, String eventId, String mouldId, String cardId, int picNum) {

        // Null mouldId or cardId and a picNum of 0 are left out; the remaining fields are always
        // added.
        Map<String, String> params = new HashMap();
        params.put("pageId", pageId);
        params.put("eventId", eventId);
        if (mouldId != null) {
            params.put("mouldId", mouldId);
        }
        if (cardId != null) {
            params.put("cardId", cardId);
        }
        if (picNum != 0) {
            params.put("picNum", picNum + "");
        }
        params.put("platform", "android");
        params.put("source", SceeanUtil.getChannelName(mContext));

        params.put("version", SceeanUtil.getVerName(mContext));
        params.put("zwId", GolbalValue.getUserId());
        params.put("openId", GolbalValue.getUuid());
        params.put("app", "card");

        // The result is only logged; callers never learn whether it succeeded.
        OkHttpManager.getInstance().HttpRequestUrlPost("/icard/card/v1/saveCardEventRecord", params, new OkMyHttpCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d("datat:", result);

            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d("datat:", errMsg);

            }
        });
    }

    /**
     * Uploads under "records/" and passes the file's URL to onRecordAudio. The parse and upload
     * start directly in the main-thread signature callback; the upload itself is enqueued.
     */
    public static void UpdateRecords(final String path, final OnRecordAudio onRecordAudio) {
        OkHttpManager.getInstance().HttpRequestUrlGetImageSign("/app-api/tool/v1/get/oss/upload/sign", new OkMyHttpCallback() {

            @Override
            public void onSuccess(final String signResult) {
                Log.d("sign Result ------->", signResult);


                ImageSignModel signModel = OkHttpManager.mGson.fromJson(signResult, ImageSignModel.class);

                OkHttpManager.getInstance().HttpRequestPostImageBitmap(signModel.getHost(), signModel.getDir() + UPDATE_RECORD_PATH_INVITATION, signModel, getRecordName(path), path, new OkMyHttpCallback() {

                    @Override
                    public void onSuccess(final String imageresult) {
                        Log.d("sssssimageresul------->", imageresult);

                        if (onRecordAudio != null) {
                            onRecordAudio.imageCallback(true, imageresult);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                        if (onRecordAudio != null) {
                            onRecordAudio.imageCallback(false, null);
                        }
                    }
                });


            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d("sssss----------------->", errMsg);
                if (onRecordAudio != null) {
                    onRecordAudio.imageCallback(false, null);
                }
            }
        });
    }

    public interface OnRecordAudio {
        void imageCallback(boolean success, String imgurl); //结果
    }
}
