/*
 * Helpers for the QQ bridge that read manifest meta-data, log under a shared tag, dump Bundles and
 * download images as Bitmaps. getBitmap does a blocking HTTP fetch. getBitmapAsync runs that fetch
 * on a new thread and delivers the outcome on the main thread through a Handler to a DataCallBack.
 * bitmap2Bytes turns a Bitmap into JPEG bytes.
 */
package com.fenvelin.flutterthirdsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public class Util {

    /**
     * Both methods do nothing by default, so a subclass overrides only the outcome it needs;
     * because they are package-private, overrides must live in this package.
     */
    public abstract static class DataCallBack<T> {
        void onError(final Exception e) {

        }

        void onCallback(T o) {

        }

    }

    public static void printBundle(Bundle bundle) {
        if (bundle == null)
            return;
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            // Null values print as the text "null" instead of failing on toString.
            String sv = value == null ? "null" : value.toString();
            Log.d("printBundle", key + "=" + sv);
        }
    }

    public static void getBitmapAsync(final String imageUri, final DataCallBack dataCallBack) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread sends
        // the message; what is -1 for a bitmap and any other value for an exception.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != -1) {
                    dataCallBack.onError((Exception) msg.obj);
                } else {
                    dataCallBack.onCallback(msg.obj);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(imageUri);
                } catch (IOException e) {
                    Message message = new Message();
                    message.obj = e;
                    message.what = 0;
                    handler.sendMessage(message);
                    return;
                }

                Message message = new Message();
                message.obj = bitmap;
                message.what = -1;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The default JPEG quality is 85, so bitmap2Bytes(bm) is the same as bitmap2Bytes(bm, 85).
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        return bitmap2Bytes(bm, 85);
    }

    public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getBitmap(String imageUri) throws IOException {
        Log.v("Util", "get bitmap:" + imageUri);
        InputStream is = null;
        Bitmap bitmap;
        HttpURLConnection conn = null;
        // Connection and read errors propagate to the caller after the finally block has released
        // the connection and the stream.
        try {
            URL url = new URL(imageUri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream(); // 获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);
            // A body that is not an image decodes to null, which the callers report as a failure.
            Log.v("Util", "download " + (bitmap == null ? 0 : bitmap.getByteCount()) + " from " + imageUri);

        } finally {
            // Cleanup errors are swallowed so that they cannot replace the result or the original
            // exception.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return bitmap;
    }

    public static String getMetaValue(Context context, String metaKey) {
        // A null context or key returns null without querying the package manager.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Bundle metaData = appInfo.metaData;
                if (null != metaData) {
                    Object value = metaData.get(metaKey);
                    // Numeric manifest values come back as Integer and are turned into decimal
                    // text, so 123456 becomes "123456"; a missing key gives the text "null" rather
                    // than null.
                    if (value instanceof String)
                        return (String) value;
                    else
                        return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FlutterThirdsdkPlugin", "getMetaValue", e);
        }
        return null;
    }

    public static void log(String msg) {
        Log.d("FlutterThirdsdkPlugin", msg);
    }

    /**
     * Prefixes the caller's simple class name, giving for example
     * "TencentHelperActivity:onCreate"; thiz must be non-null.
     */
    public static void log(String msg, Object thiz) {
        Log.d("FlutterThirdsdkPlugin", thiz.getClass().getSimpleName() + ":" + msg);
    }
}
