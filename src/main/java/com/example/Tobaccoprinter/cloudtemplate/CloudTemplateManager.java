/*
 * Lists, downloads, uploads and shares print templates through a remote HTTP service, and saves
 * downloaded templates and preview images under the app's private files directory. Each network
 * method builds an OkHttp request against baseUrl, which is read once from SharedPreferences in
 * the constructor, then enqueues it. Outcomes are reported through a CloudTemplateCallback rather
 * than a return value, and most arrive on an OkHttp worker thread. A successful downloadTemplate
 * records a version for that template ID in a JSON map kept in SharedPreferences, and
 * checkTemplateUpdates sends that same map to the server, so an update check covers only templates
 * fetched through downloadTemplate.
 */
package com.example.Tobaccoprinter.cloudtemplate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云模板管理器
 */
public class CloudTemplateManager {
    /**
     * Log tag shared by every log call here, including the request-logging interceptor built in
     * the constructor.
     */
    private static final String TAG = "CloudTemplateManager";
    
    // API端点
    private static final String BASE_URL = "http://203.0.113.10";
    /**
     * Endpoint paths are appended to baseUrl, so they must begin with a slash while the stored
     * server address must not end with one.
     */
    private static final String API_TEMPLATES = "/TemplateCloud/API/Templates.ashx";
    private static final String API_SHARE = "/TemplateCloud/API/Share.ashx";

    /**
     * Target of checkTemplateUpdates, which posts the locally recorded versions here.
     */
    private static final String API_CHECK_UPDATES = "/TemplateCloud/API/CheckUpdates.ashx";

    /**
     * Target of uploadTemplate's multipart POST.
     */
    private static final String API_UPLOAD = "/TemplateCloud/API/Upload.ashx";
    /**
     * Used only through generateDownloadUrl, which adds the "?id=" query.
     */
    private static final String API_DOWNLOAD = "/TemplateCloud/API/Download.ashx";

    
    // 本地存储键
    private static final String PREF_LOCAL_VERSIONS = "local_template_versions";
    /**
     * Stores the long passed to setLastSyncTime; nothing in this class writes it automatically
     * after a network call.
     */
    private static final String PREF_LAST_SYNC = "last_sync_time";
    /**
     * Name of the preferences file that holds the version map, the last sync time and the server
     * address override.
     */
    private static final String PREFS_NAME = "cloud_template_prefs";
    // 服务器地址设置（缺省为 BASE_URL）
    public static final String PREF_SERVER_URL = "server_url";
    
    /**
     * Holds the application context taken in the constructor; it is used for getFilesDir when
     * saving downloads and previews.
     */
    private Context context;
    /**
     * One client is built per manager and serves every request, so all calls share its timeouts,
     * retry setting and logging interceptor.
     */
    private OkHttpClient httpClient;
    /**
     * Used only to convert the local version map to and from its stored JSON string.
     */
    private Gson gson;
    private SharedPreferences preferences;
    /**
     * Fixed at construction: saving a new PREF_SERVER_URL later does not affect an existing
     * manager, so a new instance is needed to pick it up.
     */
    private String baseUrl;
    
    /**
     * Each operation reports through onSuccess or onError. For enqueued calls these run on an
     * OkHttp background thread, so UI updates made inside them must be posted to the main thread.
     */
    public interface CloudTemplateCallback<T> {
        void onSuccess(T result);
        void onError(String error);
        void onProgress(int progress);
    }
    
    /**
     * The caller's context may be an Activity; only its application context is stored, while the
     * preferences file is opened through the context that was passed in.
     */
    public CloudTemplateManager(Context context) {
        this.context = context.getApplicationContext();
        
        // 配置HTTP客户端，添加超时和日志
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> {
                    // The interceptor logs each request URL and its response status, which makes
                    // every call in this class visible in logcat.
                    okhttp3.Request request = chain.request();
                    Log.d(TAG, "Network request: " + request.url());
                    try {
                        okhttp3.Response response = chain.proceed(request);
                        Log.d(TAG, "Network response: " + response.code() + " for " + request.url());
                        return response;
                    } catch (IOException e) {
                        Log.e(TAG, "Network request failed for " + request.url() + ": " + e.getMessage());
                        throw e;
                    }
                })
                .build();
        this.gson = new Gson();
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no saved server address, BASE_URL is used.
        this.baseUrl = preferences.getString(PREF_SERVER_URL, BASE_URL);
    }
    
    /**
     * 获取云端模板列表
     */
    public void getCloudTemplateList(CloudTemplateCallback<List<CloudTemplateInfo>> callback) {
        // Built from the current baseUrl, so the list comes from whichever server this instance
        // was created with.
        String url = baseUrl + API_TEMPLATES;
        
        Log.d(TAG, "Requesting template list from: " + url);
        
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("User-Agent", "TobaccoPrinter/1.0")
                .addHeader("Accept", "application/json")
                .addHeader("Connection", "keep-alive")
                .build();
        
        // enqueue returns at once; the result is delivered later to onFailure or onResponse on
        // OkHttp's dispatcher thread.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to fetch template list from " + url, e);
                
                // 提供更具体的错误信息
                String errorMsg;
                // Transport failures are mapped to a user-facing Chinese message, and the
                // exception text is appended after a full-width colon. Any type not listed falls
                // to the generic message.
                if (e instanceof java.net.UnknownHostException) {
                    errorMsg = "无法连接到服务器，请检查网络连接";
                } else if (e instanceof java.net.SocketTimeoutException) {
                    errorMsg = "网络请求超时，请稍后重试";
                } else if (e instanceof java.net.ConnectException) {
                    errorMsg = "服务器连接失败，请检查网络设置";
                } else {
                    errorMsg = "网络连接失败";
                }
                
                callback.onError(errorMsg + "：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                Log.d(TAG, "Template list response: " + response.code() + " " + response.message());
                
                // Any non-2xx status closes the response and reports an error. Reading code()
                // afterwards still works, because the status is kept on the response object rather
                // than in the body. For example, 404 gives the service-unavailable text, 503 gives
                // the server-error text, and 403 gives "服务器返回错误：403".
                if (!response.isSuccessful()) {
                    response.close();
                    String errorMsg = "服务器返回错误：" + response.code();
                    if (response.code() == 404) {
                        errorMsg = "模板服务暂时不可用";
                    } else if (response.code() >= 500) {
                        errorMsg = "服务器内部错误，请稍后重试";
                    }
                    callback.onError(errorMsg);
                    return;
                }
                
                try {
                    // string() reads the whole body into memory and closes it, so the body cannot
                    // be read a second time.
                    String responseBody = response.body().string();
                    Log.d(TAG, "Template list response body length: " + responseBody.length());
                    
                    // A body that is empty or only whitespace is rejected here, before JSONObject
                    // would fail on it with a less specific message.
                    if (responseBody.trim().isEmpty()) {
                        callback.onError("服务器返回空数据");
                        return;
                    }
                    
                    JSONObject responseJson = new JSONObject(responseBody);
                    // A missing or non-array "templates" key throws JSONException, which becomes
                    // the data-format error below.
                    JSONArray templatesArray = responseJson.getJSONArray("templates");
                    
                    List<CloudTemplateInfo> templates = new ArrayList<>();
                    for (int i = 0; i < templatesArray.length(); i++) {
                        JSONObject templateJson = templatesArray.getJSONObject(i);
                        // Entries missing a required field parse to null and are skipped, so one
                        // bad entry does not fail the whole list. An element that is not a JSON
                        // object still throws, however, and fails the call.
                        CloudTemplateInfo template = parseCloudTemplateInfo(templateJson);
                        if (template != null) {
                            templates.add(template);
                        }
                    }
                    
                    Log.d(TAG, "Successfully parsed " + templates.size() + " templates");
                    callback.onSuccess(templates);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse template list response", e);
                    callback.onError("服务器数据格式错误");
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error parsing template list", e);
                    callback.onError("数据处理失败：" + e.getMessage());
                }
            }
        });
    }
    
    /**
     * 下载云端模板
     */
    public void downloadTemplate(String templateId, CloudTemplateCallback<File> callback) {
        // 直接构建下载URL
        String downloadUrl = generateDownloadUrl(templateId);
        
        // The URL has the same form as CloudTemplateInfo.downloadUrl, because both come from
        // generateDownloadUrl.
        Log.d(TAG, "Downloading template " + templateId + " from: " + downloadUrl);
        
        Request request = new Request.Builder()
                .url(downloadUrl)
                .get()
                .addHeader("User-Agent", "TobaccoPrinter/1.0")
                .addHeader("Accept", "application/json, application/octet-stream")
                .addHeader("Connection", "keep-alive")
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to download template: " + templateId + " from " + downloadUrl, e);
                
                String errorMsg;
                if (e instanceof java.net.UnknownHostException) {
                    errorMsg = "无法连接到服务器";
                } else if (e instanceof java.net.SocketTimeoutException) {
                    errorMsg = "下载超时";
                } else if (e instanceof java.net.ConnectException) {
                    errorMsg = "服务器连接失败";
                } else {
                    errorMsg = "模板下载失败";
                }
                
                callback.onError(errorMsg + "：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                Log.d(TAG, "Download response for " + templateId + ": " + response.code() + " " + response.message());
                
                // Same status mapping as the list request, except that 404 is reported as the
                // template not existing or having been deleted.
                if (!response.isSuccessful()) {
                    response.close();
                    String errorMsg = "下载失败：服务器错误 " + response.code();
                    if (response.code() == 404) {
                        errorMsg = "模板不存在或已被删除";
                    } else if (response.code() >= 500) {
                        errorMsg = "服务器内部错误，请稍后重试";
                    }
                    callback.onError(errorMsg);
                    return;
                }
                
                try {
                    // A null body is reported as empty data before any directory or file is
                    // touched.
                    if (response.body() == null) {
                        callback.onError("服务器返回空数据");
                        return;
                    }
                    
                    // 创建下载目录
                    File downloadDir = new File(context.getFilesDir(), "CloudTemplates/Downloaded");
                    // The download directory is created on first use. A failed mkdirs is only
                    // logged; writing the file would then throw, and the outer catch reports that
                    // as a save failure.
                    if (!downloadDir.exists()) {
                        boolean created = downloadDir.mkdirs();
                        if (!created) {
                            Log.w(TAG, "Failed to create downloads directory");
                        }
                    }
                    
                    // 保存到本地文件
                    File templateFile = new File(downloadDir, templateId + ".json");
                    // The canonical-path check rejects IDs that would resolve outside the download
                    // directory; for example "../x" becomes CloudTemplates/x.json and is refused
                    // before any bytes are read.
                    if (!isInsideDirectory(downloadDir, templateFile)) {
                        response.close();
                        callback.onError("无效的模板ID");
                        return;
                    }
                    
                    // bytes() loads the whole template into memory. An empty body is rejected here
                    // so that no empty file is created.
                    byte[] bytes = response.body().bytes();
                    if (bytes.length == 0) {
                        callback.onError("下载的文件为空");
                        return;
                    }
                    
                    // FileOutputStream truncates any file with the same ID, so downloading a
                    // template again replaces the earlier copy. Try-with-resources closes the
                    // stream even if write throws.
                    try (FileOutputStream fos = new FileOutputStream(templateFile)) {
                        fos.write(bytes);
                        fos.flush();
                    }
                    
                    // Confirms the file exists and is non-empty after closing, before the version
                    // is recorded and success is reported.
                    if (!templateFile.exists() || templateFile.length() == 0) {
                        callback.onError("文件保存失败");
                        return;
                    }
                    
                    // 获取并更新本地版本信息
                    String serverVersion = getCurrentServerVersion(templateId);
                    // This record is what makes the template appear in later checkTemplateUpdates
                    // requests. It is written only after the file is saved and verified.
                    updateLocalTemplateVersion(templateId, serverVersion);
                    
                    Log.d(TAG, "Template downloaded successfully: " + templateFile.getAbsolutePath() + " (size: " + templateFile.length() + " bytes)");
                    callback.onSuccess(templateFile);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to save downloaded template: " + templateId, e);
                    callback.onError("保存文件失败：" + e.getMessage());
                }
            }
        });
    }
    
    /**
     * 上传模板到云端
     */
    public void uploadTemplate(File templateFile, String templateName, String category, 
                             CloudTemplateCallback<CloudTemplateShareResult> callback) {
        // 构建multipart请求
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/json"), templateFile);
        
        // Form fields are the file part named "template" under its own file name, plus name,
        // category and a version that is always "1.0".
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("template", templateFile.getName(), requestFile)
                .addFormDataPart("name", templateName)
                .addFormDataPart("category", category)
                .addFormDataPart("version", "1.0")
                .build();
        
        // Unlike the list and download requests, no User-Agent or Accept headers are set here.
        Request request = new Request.Builder()
                .url(baseUrl + API_UPLOAD)
                .post(requestBody)
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to upload template", e);
                callback.onError("上传失败：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Every non-2xx status is reported with its code; this method has no special
                // messages for 404 or 5xx.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError("上传失败：服务器错误 " + response.code());
                    return;
                }
                
                try {
                    // All four fields are read with getString, so a response missing any of
                    // templateId, shareUrl, qrCodeUrl or status fails as a parse error and no
                    // partial result is delivered.
                    String responseBody = response.body().string();
                    JSONObject responseJson = new JSONObject(responseBody);
                    
                    // 解析上传响应
                    CloudTemplateShareResult uploadResult = new CloudTemplateShareResult();
                    uploadResult.templateId = responseJson.getString("templateId");
                    uploadResult.shareUrl = responseJson.getString("shareUrl");
                    uploadResult.qrCodeUrl = responseJson.getString("qrCodeUrl");
                    uploadResult.status = responseJson.getString("status");
                    
                    Log.d(TAG, "Template uploaded successfully, ID: " + uploadResult.templateId);
                    callback.onSuccess(uploadResult);
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Failed to parse upload response", e);
                    callback.onError("响应解析错误");
                }
            }
        });
    }
    
    /**
     * 生成模板分享链接
     */
    public void generateShareLink(String templateId, CloudTemplateCallback<String> callback) {
        // If building the JSON fails, onError runs synchronously on the caller's thread and no
        // request is sent.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("templateId", templateId);
        } catch (JSONException e) {
            callback.onError("请求构建错误");
            return;
        }
        
        // The body sent is {"templateId":"<id>"}, posted as application/json.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), requestJson.toString()
        );
        
        Request request = new Request.Builder()
                .url(baseUrl + API_SHARE)
                .post(requestBody)
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to generate share link", e);
                callback.onError("生成分享链接失败：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError("生成分享链接失败：服务器错误 " + response.code());
                    return;
                }
                
                try {
                    String responseBody = response.body().string();
                    JSONObject responseJson = new JSONObject(responseBody);
                    // Only shareUrl is taken from the response, and a missing key is reported as a
                    // parse error.
                    String shareUrl = responseJson.getString("shareUrl");
                    callback.onSuccess(shareUrl);
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Failed to parse share response", e);
                    callback.onError("响应解析错误");
                }
            }
        });
    }
    
    /**
     * 检查模板更新
     */
    public void checkTemplateUpdates(CloudTemplateCallback<List<TemplateUpdateInfo>> callback) {
        // 读取本地模板版本映射
        Map<String, String> localVersions = getLocalTemplateVersions();
        
        // Converts the stored map into the request {"localVersions":{...}}; for example
        // {"T1":"1.0"} is sent as {"localVersions":{"T1":"1.0"}}, and with nothing downloaded yet
        // it is sent as {"localVersions":{}}.
        JSONObject requestJson = new JSONObject();
        try {
            // 转换本地版本为JSON格式
            JSONObject localVersionsJson = new JSONObject();
            for (Map.Entry<String, String> entry : localVersions.entrySet()) {
                localVersionsJson.put(entry.getKey(), entry.getValue());
            }
            requestJson.put("localVersions", localVersionsJson);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create update check request", e);
            callback.onError("请求构建错误");
            return;
        }
        
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), requestJson.toString()
        );
        
        Request request = new Request.Builder()
                .url(baseUrl + API_CHECK_UPDATES)
                .post(requestBody)
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to check updates", e);
                callback.onError("检查更新失败：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Any non-2xx status ends the check with the code; the local version map is not
                // changed by this method in any branch.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError("检查更新失败：服务器错误 " + response.code());
                    return;
                }
                
                try {
                    String responseBody = response.body().string();
                    JSONObject responseJson = new JSONObject(responseBody);
                    // The response must contain an "updates" array, otherwise the whole check
                    // fails with the parse-error message.
                    JSONArray updatesArray = responseJson.getJSONArray("updates");
                    
                    List<TemplateUpdateInfo> updates = new ArrayList<>();
                    for (int i = 0; i < updatesArray.length(); i++) {
                        JSONObject updateJson = updatesArray.getJSONObject(i);
                        // Entries missing templateId, currentVersion or latestVersion parse to
                        // null and are left out, and the rest are still delivered.
                        TemplateUpdateInfo update = parseTemplateUpdateInfo(updateJson);
                        if (update != null) {
                            updates.add(update);
                        }
                    }
                    
                    callback.onSuccess(updates);
                } catch (JSONException | IOException e) {
                    Log.e(TAG, "Failed to parse update response", e);
                    callback.onError("更新数据解析错误");
                }
            }
        });
    }
    
    /**
     * 设置最后同步时间
     */
    public void setLastSyncTime(long timestamp) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getLastSyncTime sees the new value immediately.
        preferences.edit().putLong(PREF_LAST_SYNC, timestamp).apply();
    }
    
    /**
     * 获取最后同步时间
     */
    public long getLastSyncTime() {
        // Returns 0 when no sync time has ever been stored.
        return preferences.getLong(PREF_LAST_SYNC, 0);
    }
    
    /**
     * 请求临时下载链接
     */
    public void requestTemporaryDownloadUrl(String templateId, CloudTemplateCallback<String> callback) {
        // Unlike the other endpoints, this path is not under /TemplateCloud/API, and the ID is
        // concatenated straight into the query string.
        String url = baseUrl + "/API/GetDownloadUrl.ashx?id=" + templateId;
        
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to get download URL for: " + templateId, e);
                callback.onError("获取下载链接失败：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Any failure to read or parse the body, including a missing downloadUrl key, is
                // reported with one generic parse message.
                if (response.isSuccessful()) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject json = new JSONObject(responseBody);
                        String downloadUrl = json.getString("downloadUrl");
                        callback.onSuccess(downloadUrl);
                    } catch (Exception e) {
                        callback.onError("解析下载链接失败");
                    }
                } else {
                    response.close();
                    callback.onError("服务器返回错误：" + response.code());
                }
            }
        });
    }
    
    /**
     * 下载预览图片
     */
    public void downloadPreviewImage(String templateId, String previewUrl, CloudTemplateCallback<String> callback) {
        // A null or empty URL is rejected synchronously on the caller's thread, with no request
        // made.
        if (previewUrl == null || previewUrl.isEmpty()) {
            callback.onError("缩略图URL为空");
            return;
        }
        
        // previewUrl is used exactly as given and is not resolved against baseUrl, so it must be
        // an absolute URL.
        Request request = new Request.Builder()
                .url(previewUrl)
                .get()
                .build();
        
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                Log.e(TAG, "Failed to download preview image: " + templateId, e);
                callback.onError("缩略图下载失败：" + e.getMessage());
            }
            
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onError("缩略图下载失败：服务器错误 " + response.code());
                    return;
                }
                
                try {
                    // 创建图片存储目录
                    File imageDir = new File(context.getFilesDir(), "CloudTemplates/Previews");
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }
                    
                    // 确定文件扩展名
                    String extension = ".png"; // 默认扩展名
                    // The extension is taken from the last dot in the whole URL. For example
                    // "…/a.jpg?x=1" gives ".jpg?x=1", which is cut to ".jpg" and kept. The
                    // generated "…/Image.ashx?id=T1" gives ".ashx", which fails the pattern and
                    // becomes ".png". The match is case-sensitive, so ".JPG" also becomes ".png".
                    if (previewUrl.contains(".")) {
                        extension = previewUrl.substring(previewUrl.lastIndexOf("."));
                        // 处理可能的URL参数
                        if (extension.contains("?")) {
                            extension = extension.substring(0, extension.indexOf("?"));
                        }
                        // 确保是有效的图片扩展名
                        if (!extension.matches("\\.(png|jpg|jpeg|gif|bmp|webp)")) {
                            extension = ".png";
                        }
                    }
                    
                    File imageFile = new File(imageDir, templateId + extension);
                    // Same containment check as in downloadTemplate, applied to the ID together
                    // with the chosen extension, before the body is read.
                    if (!isInsideDirectory(imageDir, imageFile)) {
                        response.close();
                        callback.onError("无效的模板ID");
                        return;
                    }
                    // The path returned is relative to the app's files directory, not absolute, so
                    // callers must resolve it against getFilesDir() to open the image.
                    String relativePath = "CloudTemplates/Previews/" + templateId + extension;
                    
                    // Unlike downloadTemplate, this does not check for an empty body, so an empty
                    // response is saved as an empty file and reported as a success.
                    byte[] bytes = response.body().bytes();
                    try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                        fos.write(bytes);
                    }
                    
                    Log.d(TAG, "Preview image downloaded successfully: " + imageFile.getAbsolutePath());
                    callback.onSuccess(relativePath);
                    
                } catch (Exception e) {
                    Log.e(TAG, "Failed to save preview image", e);
                    callback.onError("保存缩略图失败");
                }
            }
        });
    }
    
    /**
     * 返回模板的服务器版本，目前固定为初始版本
     */
    private String getCurrentServerVersion(String templateId) {
        // Because this value is constant, every downloaded template is recorded at "1.0", and that
        // is the version checkTemplateUpdates reports for each of them.
        return "1.0";
    }
    
    /**
     * 从本地缓存中获取模板版本映射
     */
    private Map<String, String> getLocalTemplateVersions() {
        // On first use the "{}" default yields an empty map. Each call builds a new map from the
        // stored string, so changes to it reach storage only when written back.
        String versionsJson = preferences.getString(PREF_LOCAL_VERSIONS, "{}");
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        return gson.fromJson(versionsJson, type);
    }
    
    /**
     * 更新本地模板版本记录
     */
    private void updateLocalTemplateVersion(String templateId, String version) {
        // Locking on the shared preferences object makes this read-modify-write atomic, so two
        // downloads finishing at once on different OkHttp threads cannot both read the old map and
        // lose one of the entries.
        synchronized (preferences) {
            Map<String, String> versions = getLocalTemplateVersions();
            versions.put(templateId, version);
            String json = gson.toJson(versions);
            preferences.edit().putString(PREF_LOCAL_VERSIONS, json).apply();
        }
    }
    
    // 数据解析方法
    private CloudTemplateInfo parseCloudTemplateInfo(JSONObject json) {
        // Maps the server's field names onto CloudTemplateInfo: templateCode, templateName,
        // categoryPath and serverVersion are required, and any one missing makes this return null
        // so the caller drops the entry.
        try {
            CloudTemplateInfo template = new CloudTemplateInfo();
            
            // 基本信息
            template.templateId = json.getString("templateCode");
            template.name = json.getString("templateName");
            template.description = json.optString("description", "");
            template.category = json.getString("categoryPath");
            template.version = json.getString("serverVersion");
            
            // 生成下载URL（基于templateId）
            template.downloadUrl = generateDownloadUrl(template.templateId);
            
            // 预览图URL（如果API提供则使用，否则自动生成）
            template.previewUrl = json.optString("previewUrl", "");
            // An absent or empty previewUrl is replaced with the Image.ashx URL for the same ID,
            // so every parsed template has a preview URL.
            if (template.previewUrl.isEmpty()) {
                // 自动生成预览图URL
                template.previewUrl = generatePreviewUrl(template.templateId);
            }
            
            // 其他信息
            template.authorName = json.optString("authorName", "");
            // Optional fields fall back to defaults: zero downloads, a rating of 0.0 and status
            // "approved".
            template.downloadCount = json.optInt("downloadCount", 0);
            template.rating = json.optDouble("rating", 0.0);
            template.status = json.optString("status", "approved");
            
            // 时间戳
            template.createdAt = json.optLong("createTime", System.currentTimeMillis());
            // Missing timestamps default to the moment of parsing, so the same entry parsed twice
            // can get different createdAt and updatedAt values.
            template.updatedAt = json.optLong("updateTime", System.currentTimeMillis());
            
            // 云端模板的尺寸信息
            template.widthMm = (float) json.optDouble("widthMm", 0);
            // Missing sizes default to 0 mm. DPI defaults to 200, density to 1 and background
            // colour to white.
            template.heightMm = (float) json.optDouble("heightMm", 0);
            template.backgroundColor = json.optString("backgroundColor", "#FFFFFF");
            template.dpi = json.optInt("dpi", 200);
            template.density = json.optInt("density", 1);
            template.backgroundImagePath = json.optString("backgroundImagePath", "");
            template.background = json.optString("background", "");
            
            return template;
        } catch (JSONException e) {
            // Logged per entry; returning null instead of throwing lets the rest of the list still
            // load.
            Log.e(TAG, "Error parsing cloud template info", e);
            return null;
        }
    }
    
    /**
     * 生成预览图URL
     */
    private String generatePreviewUrl(String templateId) {
        // 根据模板ID构建预览图URL
        return baseUrl + "/TemplateCloud/API/Image.ashx?id=" + templateId;
    }
    
    /**
     * templateId, currentVersion and latestVersion are required; the description defaults to empty
     * and isRequired to false.
     */
    private TemplateUpdateInfo parseTemplateUpdateInfo(JSONObject json) {
        try {
            TemplateUpdateInfo updateInfo = new TemplateUpdateInfo();
            updateInfo.templateId = json.getString("templateId");
            updateInfo.currentVersion = json.getString("currentVersion");
            updateInfo.latestVersion = json.getString("latestVersion");
            updateInfo.updateDescription = json.optString("updateDescription", "");
            updateInfo.isRequired = json.optBoolean("isRequired", false);
            return updateInfo;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse TemplateUpdateInfo", e);
            return null;
        }
    }
    
    /**
     * 生成模板下载URL
     */
    private String generateDownloadUrl(String templateId) {
        // For example, ID "T1" gives baseUrl + "/TemplateCloud/API/Download.ashx?id=T1";
        // downloadTemplate and the list parser both use this form.
        return baseUrl + API_DOWNLOAD + "?id=" + templateId;
    }
    
    /**
     * 判断文件是否位于指定目录内
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as "Downloaded2" from passing as inside
        // "Downloaded". Canonical paths resolve ".." and symbolic links before the prefix is
        // compared.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
