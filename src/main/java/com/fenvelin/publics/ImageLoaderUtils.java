/*
 * Configures the picture selector's look and supplies its compression, crop and edit hooks. All
 * three crop paths go through centerCrop: it decodes a downsampled bitmap, cuts the largest
 * centered rectangle of the requested aspect and writes it as a JPEG. The crop's width and height,
 * or null on failure, then shape the result Intent. Results come back by posting onActivityResult
 * with RESULT_OK on the main thread, so the picker's fragment reads them as if a crop screen had
 * returned. Compression is handed to Luban, and each source is reported through the picker's
 * key-value callback.
 */
package com.fenvelin.publics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Picture selector helpers: white styles, Luban compression, and a center crop to a fixed aspect.
 */
public class ImageLoaderUtils {
    /**
     * Bundle keys that buildOptions writes and MeOnMediaEditInterceptListener reads.
     */
    private static final String ASPECT_X = "aspect_x", ASPECT_Y = "aspect_y";

    /**
     * Builds a new style on each call, so a caller may change the returned object without
     * affecting other screens. It sets white bars with black text and icons, dark status bar
     * content, gray unselected text, orange-red selected text and numbered selection badges.
     */
    public static PictureSelectorStyle getWhiteStyle() {
        PictureSelectorStyle style = new PictureSelectorStyle();
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(Color.WHITE);
        titleBarStyle.setTitleTextColor(Color.BLACK);
        titleBarStyle.setTitleLeftBackResource(com.luck.picture.lib.R.drawable.ps_ic_black_back);
        titleBarStyle.setTitleDrawableRightResource(com.luck.picture.lib.R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setTitleCancelTextColor(Color.BLACK);
        titleBarStyle.setDisplayTitleBarLine(true);
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomNarBarBackgroundColor(Color.WHITE);
        bottomNavBarStyle.setBottomPreviewNormalTextColor(Color.GRAY);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.BLACK);
        bottomNavBarStyle.setBottomOriginalTextColor(Color.BLACK);
        bottomNavBarStyle.setBottomEditorTextColor(Color.BLACK);
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setStatusBarColor(Color.WHITE);
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setMainListBackgroundColor(Color.WHITE);
        selectMainStyle.setSelectNormalTextColor(Color.GRAY);
        selectMainStyle.setSelectTextColor(Color.parseColor("#FA632D"));
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(true);
        selectMainStyle.setSelectBackground(com.luck.picture.lib.R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(com.luck.picture.lib.R.drawable.ps_default_num_selector);
        style.setTitleBarStyle(titleBarStyle);
        style.setBottomBarStyle(bottomNavBarStyle);
        style.setSelectMainStyle(selectMainStyle);
        return style;
    }

    /**
     * Starts from a fresh white style and changes only the text of the select button.
     */
    public static PictureSelectorStyle getOneKeyStyle() {
        PictureSelectorStyle style = getWhiteStyle();
        style.getSelectMainStyle().setSelectText("一键生成");
        return style;
    }

    /**
     * Creates the Sandbox folder under the app's external files directory when it is missing. The
     * returned path ends in a separator, so callers can append a file name directly.
     */
    public static String getSandboxPath(Context context) {
        File dir = new File(context.getExternalFilesDir(""), "Sandbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Holds the crop ratio for MeOnMediaEditInterceptListener, which falls back to 1 for either
     * key that is absent; only the two numbers go into the bundle.
     */
    public static Bundle buildOptions(int aspectX, int aspectY, Context context) {
        Bundle options = new Bundle();
        options.putInt(ASPECT_X, aspectX);
        options.putInt(ASPECT_Y, aspectY);
        return options;
    }

    private static Uri toUri(String path) {
        return PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path) ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    /**
     * Returns {width, height} of the written crop, or null when decoding yields no bitmap or any
     * step throws. A zero aspectX or aspectY makes a division throw, which also ends in null.
     */
    private static int[] centerCrop(Context context, Uri src, File out, int aspectX, int aspectY) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, so no full-size bitmap is allocated before
            // the sample size is chosen.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(src)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Doubles the sample size until the longest decoded side is at most 2048. For
            // 5000x3000 the loop checks 5000 at 1 and 2500 at 2, then stops at 4, decoding about
            // 1250x750.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The stream is reopened because the bounds pass has already consumed the first one.
            try (InputStream in = context.getContentResolver().openInputStream(src)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Takes the full width and derives the height from the ratio; if that is taller than
            // the bitmap, it uses the full height and derives the width. For 1250x750 at 1:1, ch
            // 1250 exceeds 750, so the crop is 750x750 starting at x 250, y 0.
            int cw = w, ch = w * aspectY / aspectX;
            if (ch > h) {
                ch = h;
                cw = h * aspectX / aspectY;
            }
            Bitmap crop = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            // Creates the destination folder so that FileOutputStream can open a file in a new
            // sandbox or crop directory.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // Always writes JPEG at quality 90, whatever the source format was.
                crop.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return new int[]{cw, ch};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posting makes the result arrive on the main thread after onStartCrop has returned. It is
     * dropped if the fragment was detached in the meantime. The result code is always RESULT_OK,
     * so failure shows only in the contents of data.
     */
    private static void deliver(Fragment fragment, int requestCode, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * A null size yields an empty Intent with no output. Otherwise the Intent carries the output
     * URI, width, height and width/height ratio, e.g. 750x750 gives 1.0.
     */
    private static Intent singleResult(Uri output, int[] size) {
        Intent data = new Intent();
        if (size == null) {
            return data;
        }
        data.putExtra("output", output);
        data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, size[0]);
        data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, size[1]);
        data.putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, size[0] / (float) size[1]);
        return data;
    }

    /**
     * Compresses each source with Luban and makes one callback per source, keyed by key(srcPath):
     * the compressed file's path on success, or null on error.
     */
    public static class ImageFileCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // ignoreBy(100) is Luban's size threshold in KB; sources at or below it are not
            // compressed.
            Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String srcPath, File compressFile) {
                    if (call != null) {
                        call.onCallback(key(srcPath), compressFile.getAbsolutePath());
                    }
                }

                @Override
                public void onError(String srcPath, Throwable e) {
                    if (call != null) {
                        call.onCallback(key(srcPath), null);
                    }
                }
            }).launch();
        }

        private static String key(String srcPath) {
            Uri uri = Uri.parse(srcPath);
            return "file".equals(uri.getScheme()) ? uri.getPath() : srcPath;
        }
    }

    /**
     * Crops every image to 1:1 directly, with no crop screen shown.
     */
    public static class ImageFileCropEngine implements CropFileEngine {
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            Context context = fragment.requireContext();
            // With zero or one image, the crop is written to destinationUri's path and reported
            // with the single-result extras.
            if (dataSource == null || dataSource.size() <= 1) {
                deliver(fragment, requestCode, singleResult(destinationUri,
                        centerCrop(context, srcUri, new File(destinationUri.getPath()), 1, 1)));
                return;
            }
            // With several images, each is cropped into the sandbox. The output extra is then a
            // JSON array string with one object per source, in dataSource order.
            JSONArray array = new JSONArray();
            try {
                for (String path : dataSource) {
                    // The current array length is appended so that files created within the same
                    // timestamp still get distinct names.
                    File out = new File(getSandboxPath(context), DateUtils.getCreateFileName("CROP_") + array.length() + ".jpg");
                    int[] size = centerCrop(context, toUri(path), out, 1, 1);
                    JSONObject item = new JSONObject();
                    // A failed crop still adds an entry, with an empty path and zero size, so
                    // entry indexes stay aligned with dataSource.
                    item.put("outPutPath", size == null ? "" : out.getAbsolutePath());
                    item.put("imageWidth", size == null ? 0 : size[0]);
                    item.put("imageHeight", size == null ? 0 : size[1]);
                    array.put(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent data = new Intent();
            data.putExtra("output", array.toString());
            deliver(fragment, requestCode, data);
        }
    }

    /**
     * Handles editing of one selected item by cropping it to the ratio stored in options, without
     * opening an editor.
     */
    public static class MeOnMediaEditInterceptListener implements OnMediaEditInterceptListener {
        private final String outputCropPath;
        private final Bundle options;

        public MeOnMediaEditInterceptListener(String outputCropPath, Bundle options) {
            this.outputCropPath = outputCropPath;
            this.options = options;
        }

        @Override
        public void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode) {
            // Each edit writes a new timestamped file under outputCropPath; centerCrop creates
            // that directory when needed.
            File out = new File(outputCropPath, DateUtils.getCreateFileName("CROP_") + ".jpg");
            int[] size = centerCrop(fragment.requireContext(), toUri(currentLocalMedia.getAvailablePath()), out,
                    options.getInt(ASPECT_X, 1), options.getInt(ASPECT_Y, 1));
            // When the crop fails, size is null and singleResult leaves out the file URI.
            deliver(fragment, requestCode, singleResult(Uri.fromFile(out), size));
        }
    }
}
