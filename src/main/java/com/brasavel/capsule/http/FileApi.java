/*
 * Uploads one local file on BaseApi's thread pool. It opens an UPLOAD_FILE connection with the
 * file name as a query parameter, adds the stored token header and sends the whole file as the
 * body. The raw answer text goes to onSuccess, or the IOException to onFailure, both on the main
 * thread. Unlike post, it never calls onStart or onApiResult.
 */
package com.brasavel.capsule.http;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a file to the service with the upload token kept under "uptoken". The answer's JSON
 * ({"file": stored name}) reaches onSuccess; a refused token reaches onFailure as "401".
 */
public class FileApi {

    private FileApi() {
    }

    public static void uploadFileAsync(final BaseApi.Callback cb, final String localFilePath, final Object param) {
        BaseApi.NETWORK.execute(() -> {
            try {
                File file = new File(localFilePath);
                HttpURLConnection conn = BaseApi.open(ApiEnum.UPLOAD_FILE.getPath() + "?name="
                        + URLEncoder.encode(file.getName(), "UTF-8"), "application/octet-stream");
                // With no stored token the header is still sent, carrying an empty value.
                conn.setRequestProperty("UpToken", Hawk.get("uptoken", ""));
                try (InputStream in = new FileInputStream(file)) {
                    // The whole file is read into memory before writing, so memory use grows with
                    // the file's size.
                    BaseApi.write(conn, BaseApi.readAll(in));
                }
                final String answer = new String(BaseApi.read(conn), StandardCharsets.UTF_8);
                BaseApi.MAIN.post(() -> cb.onSuccess(answer, ApiEnum.UPLOAD_FILE, param));
            } catch (final IOException e) {
                BaseApi.MAIN.post(() -> cb.onFailure(e, ApiEnum.UPLOAD_FILE, param));
            }
        });
    }
}
