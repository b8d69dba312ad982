/*
 * Static helpers for an Android app: screen-size scaling, reading the version and manifest
 * meta-data, turning bitmaps into JPEG bytes, downloading a picture as a 100 px square thumbnail,
 * cropping and rendering bitmaps, and reading scale and offset values from an image URL into a
 * float array. gSc and getMatrixInit both build on the screen-metric helpers, and getMatrixInit
 * uses isInteger and isDoubleOrFloat to check each number before parsing it. The only shared state
 * is a cached Typeface, loaded from assets on the first setFont call and reused afterwards; the
 * other methods keep no state between calls.
 */
package com.fenvelin.publics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.fenvelin.modle.UploadImageModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class SceeanUtil  {
    //根据屏幕适配计算大小
    public static int gSc(Context context,double size,double max){
        // Result is size/max of a base width: the screen width in pixels, or, on screens no taller
        // than 1.7 times their width, the value from getSceanBi. With size 75, max 375 and a 1080
        // px wide, 2340 px tall screen, 0.2 × 1080 = 216.
        int width =context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        double ratio= size/max;
        double newW=ratio*(isBigPhone(context)?getSceanBi(context,375):width);
        return (int)newW;
    }
    //DP转PX
    public static double getSceeaDptoPx(Context context,double dp){
        double density=context.getApplicationContext().getResources().getDisplayMetrics().density;
        return density*dp;
    }
    //返回比例
    public static double getSceanMax(Context context,double max){
        int width =context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Design width divided by screen width in pixels, e.g. 375 / 1080 ≈ 0.347; getMatrixInit
        // uses it to relate design units to screen pixels.
        return max/width;
    }
    //是否是大屏幕手机
    public static boolean isBigPhone(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        double heightPixels = dm.heightPixels;
        double widthPixels =  dm.widthPixels;
        // Height over width as a double: 1080 × 2340 gives about 2.17, so false, while 1080 × 1800
        // gives about 1.67, so true.
        double aspect=(1.0*heightPixels/widthPixels);
        return aspect>1.7?false:true;
    }
    //获得设计图每段应该占多少像素
    public static int getSceanBi(Context context,double max){
        int height =context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        // Integer math truncates: a 2340 px tall screen gives 2340 × 9 / 16 = 1316.
        int size=height*9/16;
        return size;
    }

    /**
     *  获取META-DATA的内容
     */
    public static String getMetaValue(Context mContext, String metaKey) {
        if (mContext == null || metaKey == null) {
            return null;
        }
        String metaValue = null;
        ApplicationInfo appInfo;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = null;
            if (null != appInfo) {
                bundle = appInfo.metaData;
            }

            if (null != bundle) {
                // A missing key still reaches String.valueOf, which yields the text "null" rather
                // than a null reference; null comes back only for null arguments, no meta-data
                // bundle, or a failed package lookup.
                Object value = bundle.get(metaKey);
                if (value instanceof String) {
                    metaValue = (String) value;
                } else {
                    metaValue = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FlutterThirdsdkPlugin", "getMetaValue", e);
        }

        return metaValue;
    }
    /**
     * Bitmap转换为字节数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 80; recycling comes after compress because compress still reads the
        // pixels.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取网络图片 返回bitmap
     */
    public static Bitmap netPicToBmp(String url){
        try
        {
            // Blocking network I/O runs on the calling thread, so callers run this off the main
            // thread.
            Log.d("FileUtil",url);
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            // A body that is no image (e.g. an error page) decodes to null.
            if (bitmap == null) {
                return null;
            }
            // The result is a square crop from the middle of the longer side, scaled so its width is
            // 100 px.
            int w = bitmap.getWidth(), h = bitmap.getHeight(), s = Math.min(w, h);
            // 计算缩放到宽度100像素的缩放比
            float scaleW = 100f / s;
            // 设置图片缩放比
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleW);
            // 截取图片中心位置缩放后的图片
            Bitmap finalBitmap = Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s, matrix, true);
            return finalBitmap;
        }
        catch (IOException e)
        {
            // An IOException also yields null.
            return null;
        }

    }

    /**
     * Only URLs containing "invi_" and an "?x-oss-process" query without "m_fill" produce an
     * array; every other URL returns null. The array starts with 1 at indices 0, 4, 8 and 9, an
     * identity in row-major 3 × 3 order at 0–8, with index 9 a scale applied to the rest at the
     * end.
     */
    public static float[] getMatrixInit(Context cx,String url,double w,UploadImageModel model ){
        if(url.contains("invi_")){
            float[] finalKey=new float[10];
            finalKey[8]=1;
            finalKey[0]=1;
            finalKey[4]=1;
            finalKey[9]=1;
            if(url.contains("?x-oss-process")&&!url.contains("m_fill")){
                // Tokens come from splitting on ",", "/c" or "&", and substring(2) cuts off each
                // prefix. A token counts only when it begins with its two-letter tag and the
                // remainder passes the number check: "x_20" sets index 2 to -20, while
                // "y_10/resize" is skipped.
                String[] key=url.split(",|/c|[&]");
                for(int i=0;i<key.length;i++){
                    if(key[i]!=null){
                        // "p_50" sets indices 0 and 4 to 0.5; a zero value is ignored, and a later
                        // p_ token is taken only while index 0 still equals 1.
                        if(key[i].contains("p_")&&finalKey[0]==1){
                            String numberSta=key[i].substring(2,key[i].length());
                            if(isInteger(numberSta)){
                                if(Float.parseFloat(numberSta)!=0){
                                    finalKey[0]= (Float.parseFloat(numberSta))/100;
                                    finalKey[4]= (Float.parseFloat(numberSta))/100;
                                }
                            }
                        }else if(key[i].contains("x_")){
                            String numberSta=key[i].substring(2,key[i].length());
                            if(isInteger(numberSta)){
                                finalKey[2]=Float.parseFloat(numberSta)*-1f;
                            }
                        }else if(key[i].contains("y_")){
                            String numberSta=key[i].substring(2,key[i].length());
                            if(isInteger(numberSta)){
                                finalKey[5]=Float.parseFloat(numberSta)*-1f;
                            }
                        }else if(key[i].contains("t_")){
                            String numberSta=key[i].substring(2,key[i].length());
                            if(isDoubleOrFloat(numberSta)){
                                // The model width cancels, leaving 1 / (getSceanMax × t/100): with
                                // w = 375 on a 1080 px wide screen and "t_50", 1 / (0.347 × 0.5) ≈
                                // 5.76.
                                finalKey[9]=(float)(model.getmWidth()/(model.getmWidth()*getSceanMax(cx,w)*(Float.parseFloat(numberSta)/100)));
                            }
                        }
                    }
                }
                // Index 9 scales the offsets and the scale entries together; without a t_ token it
                // stays 1 and they are unchanged.
                if(finalKey[9]!=0){
                    finalKey[2]=finalKey[2]*finalKey[9];
                    finalKey[5]=finalKey[5]*finalKey[9];
                    finalKey[0]=finalKey[0]*finalKey[9];
                    finalKey[4]=finalKey[4]*finalKey[9];
                }
                return finalKey;
            }else if (url.contains("m_fill")){
            }
        }
        return null;
    }


    public static boolean isInteger(String str){
        // Accepts an optional sign followed by digits only; the empty string and a lone sign also
        // match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();

    }
    public static boolean isDoubleOrFloat(String str){
        // Same as isInteger, except that dots may appear anywhere among the digits.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();

    }

    /***
     * 按宽度比例截取位图底部 hShow 高度的部分
     */
    public static Bitmap getBitBottomBitmap(Bitmap bm,double w,double h,double hShow){
        // bi is bitmap pixels per unit of w. With a 750 px wide bitmap and w = 375, bi = 2, so h =
        // 600 and hShow = 200 give a band 400 px tall starting at y = 800.
        double bi=bm.getWidth()/w;
        int startY=(int) ((h-hShow)*bi);
        return Bitmap.createBitmap(bm, 0, startY, bm.getWidth(), (int) (Math.round(hShow*bi)));
    }

    public static Bitmap viewConversionBitmap(View v) {
        // The view must already have a non-zero size, since Bitmap.createBitmap rejects a zero
        // width or height; layout is redone at (0, 0) so drawing starts at the bitmap's top-left
        // corner.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /** 获取状态栏高度**/
    public static  int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's status_bar_height dimension; the result is 0 when the identifier is
        // not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    public static String getChannelName(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String channelName =null;
        try {
            PackageManager packageManager =ctx.getPackageManager();
            if (packageManager != null) {
                //注意此处为ApplicationInfo 而不是 ActivityInfo,因为友盟设置的meta-data是在application标签中，而不是某activity标签中，所以用ApplicationInfo
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // String concatenation turns a missing key into the text "null"; null is
                        // returned only for a null context, a null package manager or meta-data,
                        // or a failed lookup.
                        channelName = "" + applicationInfo.metaData.get("UMENG_CHANNEL");
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }


    public static String getVerName(Context context) {
        // Stays the empty string when the package lookup fails.
        String verName="";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    private static Typeface typeface;
    private static String fontUrl="siyuansongti.ttf";
    /**
     * The first call's context decides where the font asset is read from; later calls return the
     * cached instance, whatever context they pass.
     */
    public static Typeface setFont(Context context){
        if (typeface==null){
            typeface=Typeface.createFromAsset(context.getAssets(),fontUrl);
        }
        return typeface;
    }


}
