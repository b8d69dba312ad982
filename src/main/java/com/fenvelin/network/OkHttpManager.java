/*
 * Sends HTTP requests through one shared OkHttp client and delivers their outcomes on the Android
 * main thread. The public request methods build the URL, prefixing relative paths with one of the
 * static base URLs. Where asked, they attach the token, Authorization, client and app headers.
 * They then hand the request to requestResult or requestResultAll, which read the JSON envelope in
 * the body to decide success or failure; the file upload method judges the status code itself.
 * Each outcome is wrapped in an HttpContent and posted to MyHandler, which calls onSuccess or
 * onFail on the caller's OkMyHttpCallback.
 */
package com.fenvelin.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvelin.modle.ImageSignModel;
import com.fenvelin.publics.GolbalValue;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManager {
    /**
     * Created on first getInstance call, so one instance, and with it one client and one handler,
     * serves all callers.
     */
    private static OkHttpManager mOkHttpManager;
    /**
     * Shared by every request; only the connect timeout (15 seconds) differs from OkHttp's
     * defaults.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper (see MyHandler), so results from OkHttp's background threads reach
     * callbacks on the UI thread.
     */
    private Handler mHandler;
    private static final String TAG = OkHttpManager.getInstance().getClass().getName();

    /**
     * Read each time a request is built, so values set later by setHttpUrl apply to later
     * requests. BASE_URL prefixes relative paths and API_URL prefixes the upload-signature path;
     * SHARE_URL and PAY_URL are not read in this class.
     */
    public static String BASE_URL = "http://test.backend.example:9001";
    public static String API_URL = "http://test.backend.example:16012";
    public static String SHARE_URL = "http://test.backend.example:29089";
    public static String PAY_URL = "http://test.backend.example:16016";

    /**
     * Used both as Message.what values for MyHandler and as the code passed to callbacks;
     * HTTP_SUCCESS is also the JSON code value that means success.
     */
    private static final int HTTP_SUCCESS = 200;
    private static final int HTTP_FAIL = 300;
    /**
     * Public so other classes reuse it; UpdateImage parses the signature response with it.
     */
    public static final Gson mGson = new Gson();

    private OkHttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .build();

        mHandler = new MyHandler();
    }

    public static OkHttpManager getInstance() {
        if (mOkHttpManager == null) {
            mOkHttpManager = new OkHttpManager();
        }
        return mOkHttpManager;
    }

    /**
     * Replaces all four base URLs at once; requests already built keep the URLs they were built
     * with.
     */
    public void setHttpUrl(String booBaseUrl,String booApiUrl,String booShareUrl,String payUrl) {
        BASE_URL = booBaseUrl;
        API_URL = booApiUrl;
        SHARE_URL = booShareUrl;
        PAY_URL = payUrl;
    }

    public void HttpRequestUrlPost(String requestUrl, Map<String, String> params, OkMyHttpCallback callback) {

        // A null map becomes empty, so the body is the JSON object {}.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        String url = requestUrl;
        // Any string containing "http" anywhere is used unchanged, and others get BASE_URL in
        // front: "/user/info" becomes BASE_URL + "/user/info", but "/log/httpError" is sent as is.
        if (!requestUrl.contains("http")) {
            url = BASE_URL + requestUrl;
        }

        Map<String, String> headers = new HashMap<String, String>();
        // Null token or Authorization values are left out by setHeaderParams rather than sent
        // empty.
        headers.put("token", GolbalValue.getToken());
        headers.put("Authorization", GolbalValue.getAuth());
        headers.put("client", "android");
        headers.put("app", "card");
        Headers headerBuild = setHeaderParams(headers);
        String data = mGson.toJson(params);
        // FormBody.create is the inherited RequestBody.create, so the body is the raw Gson JSON
        // with a JSON media type, not form fields.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        Request request = new Request.Builder()
                .url(url)
                .headers(headerBuild)
                .post(body)
                .build();
        Log.e(TAG, "request Post" + request.url().toString() + "_____data:" + data + "______head:" + headers.keySet());
        requestResult(request, callback);
    }

    /**
     * Same URL and header rules as HttpRequestUrlPost, but params become form-encoded fields
     * instead of a JSON body.
     */
    public void HttpRequestUrlPostMate(String requestUrl, Map<String, String> params, OkMyHttpCallback callback) {

        if (params == null) {
            params = new HashMap<String, String>();
        }
        String url = requestUrl;
        if (!requestUrl.contains("http")) {
            url = BASE_URL + requestUrl;
        }

        FormBody.Builder formBody = new FormBody.Builder();

        for (String key : params.keySet()) {//增加参数
            formBody.add(key, params.get(key));
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", GolbalValue.getToken());
        headers.put("Authorization", GolbalValue.getAuth());
        headers.put("client", "android");
        headers.put("app", "card");

        Headers headerBuild = setHeaderParams(headers);
        RequestBody body = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .headers(headerBuild)
                .post(body)
                .build();
        Log.e(TAG, "request Post" + request.url().toString() + "_____data:" + params.toString() + "______head:" + headers.keySet());
        requestResult(request, callback);
    }


    /**
     * Adds params as encoded query parameters; booHead decides whether the four standard headers
     * are sent. The final URL must be an http or https URL, because HttpUrl.parse returns null for
     * anything else and newBuilder would then throw.
     */
    public void HttpRequestUrlGet(String requestUrl, Map<String, String> params, boolean booHead, OkMyHttpCallback callback) {
        String url = requestUrl;
        if (!requestUrl.contains("http")) {
            url = BASE_URL + requestUrl;
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {//拼接请求参数url
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        if (booHead) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", GolbalValue.getToken());
            headers.put("Authorization", GolbalValue.getAuth());
            headers.put("client", "android");
            headers.put("app", "card");
            Headers headerBuild = setHeaderParams(headers);
            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .headers(headerBuild)
                    .get()
                    .build();
            Log.e(TAG, "request Get:" + request.url().toString() + "   headers:" + headerBuild.names());
            requestResult(request, callback);
        } else {
            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
            Log.e(TAG, "request Get:" + request.url().toString());
            requestResult(request, callback);
        }
    }

    /**
     * Unlike HttpRequestUrlGet, always prefixes BASE_URL and sends no headers. It reports through
     * requestResultAll, which hands over the whole body on success instead of only its data field.
     */
    public void HttpRequestUrlGetALL(String requestUrl, Map<String, String> params, OkMyHttpCallback callback) {

        String url = BASE_URL + requestUrl;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {//拼接请求参数url
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        Log.e(TAG, "request Get:" + request.url().toString());
        requestResultAll(request, callback);

    }


    /**
     * Fetches the upload signature that UpdateImage parses into an ImageSignModel; the path is
     * appended to API_URL with no headers or query parameters.
     */
    public void HttpRequestUrlGetImageSign(String requestUrl, OkMyHttpCallback callback) {

        String url = API_URL + requestUrl;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        Log.e(TAG, "request Get:" + request.url().toString());
        requestResult(request, callback);
    }


    /**
     * Posts a file as a multipart form to requestUrl (the signed host), with key set to UrlPath +
     * imageUrl and the signature fields beside it. A null filePath returns at once with no
     * callback. The outcome depends on the status code alone, so it bypasses requestResult.
     */
    public void HttpRequestPostImageBitmap(String requestUrl, String UrlPath, ImageSignModel signModel, String imageUrl, String filePath, OkMyHttpCallback callback) {
        if (filePath == null) {
            return;
        }
        MultipartBody.Builder mbody = new MultipartBody.Builder();
        mbody.setType(MultipartBody.FORM);
        mbody.addFormDataPart("key", UrlPath + imageUrl);
        mbody.addFormDataPart("OSSAccessKeyId", signModel.getAccessid());
        mbody.addFormDataPart("dir", signModel.getDir());
        mbody.addFormDataPart("expire", signModel.getExpire());
        mbody.addFormDataPart("host", signModel.getHost());
        mbody.addFormDataPart("policy", signModel.getPolicy());
        mbody.addFormDataPart("Signature", signModel.getSignature());
        // The part's filename is imageUrl, while its media type comes from the extension of
        // filePath.
        mbody.addFormDataPart("file", imageUrl, RequestBody.create(getImageMediaType(filePath), new File(filePath)));
        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(mbody.build())
                .build();
        Log.e("TAG", "request Image:" + request.url().toString() + mGson.toJson(mbody));
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                HttpContent httpContent = new HttpContent();
                httpContent.callback = callback;
                httpContent.code = HTTP_FAIL;
                httpContent.msg = e.getMessage();
                mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: " + response.code());
                if (callback != null) {
                    if (response.code() == 204) {//只要204就回调成功
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = HTTP_SUCCESS;
                        // The success message is the file's address built by concatenation: host +
                        // UrlPath + imageUrl.
                        httpContent.msg = requestUrl + UrlPath + imageUrl;
                        mHandler.obtainMessage(HTTP_SUCCESS, httpContent).sendToTarget();
                    } else {
                        // Any other status, 200 included, fails with the HTTP status code and
                        // reason phrase.
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = response.code();
                        httpContent.msg = response.message();
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Matches suffixes case-sensitively: "a.jpg" and "a.jpeg" give image/jpeg, while "a.JPG" or
     * "a.mp3" fall through to image/png.
     */
    private MediaType getImageMediaType(String filePath) {
        MediaType type = null;
        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
            type = MediaType.parse("image/jpeg");
        } else {
            type = MediaType.parse("image/png");
        }
        return type;
    }

    /**
     * The HTTP status is not checked; only the body decides. Two envelopes are tried in order:
     * code/msg/data, where code 200 is success, then rcode/rdesc/rdata, where rcode "000000" is
     * success. With a null callback a received response is ignored, but network failures are still
     * posted.
     */
    private void requestResult(Request request, OkMyHttpCallback callback) {

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts report HTTP_FAIL as the code and the
                // exception message as the text.
                HttpContent httpContent = new HttpContent();
                httpContent.callback = callback;
                httpContent.code = HTTP_FAIL;
                httpContent.msg = e.getMessage();
                mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    String result = null;
                    JSONObject json = null;
                    try {
                        // An empty body makes the JSONObject constructor throw, leaving json null,
                        // so the caller gets HTTP_FAIL with the message "".
                        result = response.body().string();
                        Log.w("TAG", "result Data:" + response.request().url().toString() + "  《》" + result + "<>" + response.headers().toString());
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json == null) {
                        // 返回内容不是JSON
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = HTTP_FAIL;
                        httpContent.msg = result;
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    } else if (json.has("code") && json.optInt("code") == HTTP_SUCCESS) {
                        //请求成功
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        // optString returns a nested object as its JSON text and a missing field
                        // as "", so {"code":200,"data":{"id":1}} gives onSuccess the text
                        // {"id":1}. code stays 0, which the success path never reads.
                        httpContent.msg = json.optString("data");
                        mHandler.obtainMessage(HTTP_SUCCESS, httpContent).sendToTarget();

                    } else if (json.has("code")) {
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        // Any other code fails with that code: {"code":401,"msg":"expired"}
                        // reaches onFail(401, "expired").
                        httpContent.code = json.optInt("code");
                        httpContent.msg = json.optString("msg");
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    } else if (json.has("rcode") && "000000".equals(json.optString("rcode"))) {
                        //请求成功
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.msg = json.optString("rdata");
                        mHandler.obtainMessage(HTTP_SUCCESS, httpContent).sendToTarget();
                    } else {
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        // optInt gives 0 when rcode is missing or not numeric, so JSON with
                        // neither code nor rcode fails with code 0 and its full JSON text as the
                        // message.
                        httpContent.code = json.optInt("rcode");
                        httpContent.msg = json.optString("rdesc");
                        if (!json.has("rdesc")) {
                            httpContent.msg = json.toString();
                        }
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Same routing as requestResult, except that a code-200 success passes the whole body text to
     * onSuccess.
     */
    private void requestResultAll(Request request, OkMyHttpCallback callback) {

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpContent httpContent = new HttpContent();
                httpContent.callback = callback;
                httpContent.code = HTTP_FAIL;
                httpContent.msg = e.getMessage();
                mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    String result = null;
                    JSONObject json = null;
                    try {
                        result = response.body().string();
                        Log.e("TAG", "result Data:" + result);
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json == null) {
                        // 返回内容不是JSON
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = HTTP_FAIL;
                        httpContent.msg = result;
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    } else if (json.has("code") && json.optInt("code") == HTTP_SUCCESS) {
                        //请求成功
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.msg = result;
                        mHandler.obtainMessage(HTTP_SUCCESS, httpContent).sendToTarget();

                    } else if (json.has("code")) {
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = json.optInt("code");
                        httpContent.msg = json.optString("msg");
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    } else if (json.has("rcode") && "000000".equals(json.optString("rcode"))) {
                        //请求成功
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.msg = json.optString("rdata");
                        mHandler.obtainMessage(HTTP_SUCCESS, httpContent).sendToTarget();
                    } else {
                        HttpContent httpContent = new HttpContent();
                        httpContent.callback = callback;
                        httpContent.code = json.optInt("rcode");
                        httpContent.msg = json.optString("rdesc");
                        if (!json.has("rdesc")) {
                            httpContent.msg = json.toString();
                        }
                        mHandler.obtainMessage(HTTP_FAIL, httpContent).sendToTarget();
                    }
                }
            }
        });
    }


    /**
     * Skips null values, because Headers.Builder.add rejects them; a null or empty map gives empty
     * headers.
     */
    private Headers setHeaderParams(Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                if (headers.get(key) != null) {
                    headerBuilder.add(key, headers.get(key));
                }
            }
        }
        return headerBuilder.build();
    }

    /**
     * Carries one outcome to MyHandler; code is read only on the failure path.
     */
    class HttpContent {
        public OkMyHttpCallback callback;
        public String msg;
        public int code;
    }

    /**
     * Runs on the main looper, so each callback call it makes runs on the UI thread; other what
     * values are ignored.
     */
    class MyHandler extends Handler {

        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            HttpContent httpContent = (HttpContent) msg.obj;
            switch (msg.what) {
                case HTTP_SUCCESS:
                    httpContent.callback.onSuccess(httpContent.msg);
                    break;
                case HTTP_FAIL:
                    httpContent.callback.onFail(httpContent.code, httpContent.msg);
                    break;
            }
        }
    }


}
