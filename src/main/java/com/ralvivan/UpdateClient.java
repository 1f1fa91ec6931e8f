/*
 * Asks an app-update server over HTTP, using OkHttp, whether APK or firmware updates exist. Both
 * queries post form fields taken from a request bean to a single URL and return the response body
 * as text, or null when the call throws an IOException. isServerReachable sends a GET to the same
 * URL and reports whether the body has any text. A lazily created singleton owns one OkHttpClient
 * that logs whole requests and responses to logcat under the tag "httpOk".
 */
package com.ralvivan;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.upgrade.bean.ApkUpdateAskBean;
import com.ralvivan.speedtest.upgrade.bean.FirmwareUpdateAskBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class UpdateClient implements UpdateRepository {

    /**
     * The update server's address when the setting update.url gives none.
     */
     private static String baseUrl = "http://update.market.example:8080/";
    /**
     * Created by the first getInstance call and reused by every later one, so all calls share one
     * OkHttpClient.
     */
    private static UpdateClient instance;
    private OkHttpClient httpClient;

    /**
     * Builds a new client on each call: 20-second connect and 8-second read timeouts, with
     * BODY-level logging that writes headers and bodies, posted form fields included.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(@NonNull String message) {
                Log.d("httpOk", message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(8L, TimeUnit.SECONDS);
        return builder.build();
    }

    private UpdateClient() {
        httpClient = createHttpClient();
    }

    public static UpdateClient getInstance() {
        if (instance == null) {
            instance = new UpdateClient();
        }
        return instance;
    }

    @Override
    public String queryApkUpdate(ApkUpdateAskBean msg) {
        Map<String, String> headerMap = new HashMap<>();
        FormBody requestBody = new FormBody.Builder()
                .add("meid",msg.meid)
                .add("method",msg.method)
                .add("region113_type",msg.region113_type)
                .add("software_marker",msg.software_marker)
                .add("ver",msg.ver)
                .build();
        // url() is read per call, so a change to the update.url property applies to the next
        // request.
        Request request = new Request.Builder().url(url()).post(requestBody).build();
        // try-with-resources closes the response; the body is read whatever the HTTP status, so an
        // error page comes back as ordinary text.
        try (Response response = httpClient.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so null always means the call itself failed.
        return null;
    }

    @Override
    public String queryFirmwareUpdate(FirmwareUpdateAskBean msg) {
        Map<String, String> headerMap = new HashMap<>();
        // Sends the same fields as the APK query plus sover, sysver and ISSUCCESS.
        FormBody requestBody = new FormBody.Builder()
                .add("meid",msg.meid)
                .add("method",msg.method)
                .add("region113_type",msg.region113_type)
                .add("software_marker",msg.software_marker)
                .add("ver",msg.ver)
                .add("sover",msg.sover)
                .add("sysver",msg.sysver)
                .add("ISSUCCESS",msg.ISSUCCESS)
                .build();
        Request request = new Request.Builder().url(url()).post(requestBody).build();
        try (Response response = httpClient.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isServerReachable() {
        // A plain GET to the update URL; any status counts as reachable as long as the body is
        // non-empty.
        Request request = new Request.Builder().url(url()).build();
        try (Response response = httpClient.newCall(request).execute()) {
            if(!"".equals(response.body().string())){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return  false;
        }
        return false;
    }

    /**
     * The update server's one path, on the server the setting update.url names (read at each
     * request).
     */
    private static String url() {
        // The base is joined to the path with no separator, so an update.url value must end with a
        // slash or it runs into "AppMarket".
        return System.getProperty("update.url", baseUrl) + "AppMarket/meid.action";
    }
}
