/*
 * Uploads one or more local files, with extra form fields, in one synchronous multipart POST
 * through the shared VKHttp OkHttp client. Paths are parsed and every file is checked before
 * anything is sent, so a bad path throws without making a request. Failures after that point are
 * returned as a "false" result that carries the error message as JSON.
 */
package com.solmera.plugin.upload.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.http.VKHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileHelper {
    /**
     * Posts the file(s) (a comma-separated list or a JSON array of paths) as multipart form data
     * under the form name fileKey ("file" when empty), with the fields of reqJson and the cookie.
     *
     * @return {"true" or "false", the response body}
     * @throws FileNotFoundException when a file is missing
     */
    public static String[] uploadFile(String url, String reqJson, String uploadPaths, String cookie, String fileKey) throws FileNotFoundException {
        List<String> paths = new ArrayList<>();
        // A leading "[" after trimming selects JSON parsing; anything else is split on commas.
        if (!TextUtils.isEmpty(uploadPaths) && uploadPaths.trim().startsWith("[")) {
            // Parsing happens outside the try below, so a malformed array throws JSONException to
            // the caller.
            paths.addAll(JSONArray.parseArray(uploadPaths, String.class));
        } else if (!TextUtils.isEmpty(uploadPaths)) {
            // split drops trailing empty entries, but "a.jpg,,b.jpg" keeps an empty path that
            // fails the check below.
            paths.addAll(Arrays.asList(uploadPaths.split(",")));
        }
        if (paths.isEmpty()) {
            throw new FileNotFoundException("No file to upload");
        }
        String formName = TextUtils.isEmpty(fileKey) ? "file" : fileKey;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : paths) {
            // Paths are trimmed, so "a.jpg, b.jpg" works.
            File file = new File(path.trim());
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            // The type is guessed from the file extension; unknown extensions are sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            body.addFormDataPart(formName, file.getName(), RequestBody.create(mediaType, file));
        }
        try {
            if (!TextUtils.isEmpty(reqJson)) {
                for (Map.Entry<String, Object> field : JSON.parseObject(reqJson).entrySet()) {
                    // Values are sent as text, so null becomes "null".
                    body.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
                }
            }
            Request.Builder request = new Request.Builder().url(url).post(body.build());
            if (!TextUtils.isEmpty(cookie)) {
                request.header("Cookie", cookie);
            }
            // execute blocks, so this must run off the main thread.
            try (Response response = VKHttp.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
                // A non-2xx reply still returns its body, with "false" as the flag.
                return new String[]{String.valueOf(response.isSuccessful()), response.body().string()};
            }
        } catch (IOException | IllegalArgumentException | JSONException e) {
            JSONObject error = new JSONObject();
            error.put("msg", String.valueOf(e.getMessage()));
            // For example, an invalid url or a malformed reqJson yields {"false", {"msg": ...}}.
            return new String[]{"false", error.toString()};
        }
    }
}
