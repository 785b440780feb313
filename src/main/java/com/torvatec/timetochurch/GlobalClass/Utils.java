/*
 * Sends every server call of the app through one shared Volley queue, joining a base URL read from
 * resources with the caller's path. The public methods only choose GET or POST, the token and the
 * JSON body, and all of them funnel into send, which builds a StringRequest from those choices. On
 * success the body goes to the ServerCallback. Failures are logged and passed on only when an
 * error callback was given. The URL and the queue are created on the first call and kept for the
 * process.
 */
package com.torvatec.timetochurch.GlobalClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torvatec.timetochurch.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls of the app. Every answer reaches onSuccess as the raw body.
 */
public class Utils {

    /**
     * Base address put in front of every path; send fills it from R.string.server_url only while
     * it is null, so a value assigned beforehand wins.
     */
    public static String serverUrl;
    /**
     * Built once from the application context, so the queue does not keep the first calling
     * Activity alive.
     */
    private static RequestQueue requestQueue;

    public interface ServerCallback {
        void onSuccess(String result);
    }

    public interface ServerErrorCallback {
        void onError(VolleyError error);
    }

    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as the five-argument form with no error callback, so failures are only logged.
     */
    public static void callServerMethodGETObject(Context context, String path, String token, ServerCallback callback) {
        callServerMethodGETObject(context, path, token, callback, null);
    }

    public static void callServerMethodGETObject(Context context, String path, String token, ServerCallback callback, ServerErrorCallback errorCallback) {
        send(context, Request.Method.GET, path, token, null, callback, errorCallback);
    }

    /**
     * Sends the same GET as callServerMethodGETObject without an error callback; treating the body
     * as an array is left to the caller's parsing.
     */
    public static void callServerMethodGETArray(Context context, String path, String token, ServerCallback callback) {
        send(context, Request.Method.GET, path, token, null, callback, null);
    }

    /**
     * Reads the stored token from MyPrefsFile; if none was saved, the string "0" is still sent as
     * the bearer value.
     */
    public static void baseServerCallWithToken(Context context, String path, String jsonBody, ServerCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        send(context, Request.Method.POST, path, prefs.getString("token", "0"), jsonBody, callback, null);
    }

    /**
     * Passes a null token, so no Authorization header is added; login uses this because no token
     * exists yet.
     */
    public static void baseServerCallWithOutToken(Context context, String path, String jsonBody, ServerCallback callback) {
        send(context, Request.Method.POST, path, null, jsonBody, callback, null);
    }

    /**
     * Only queues the request; callbacks run later on the main thread when Volley delivers the
     * reply.
     */
    private static void send(Context context, int method, final String path, final String token, final String jsonBody,
                             final ServerCallback callback, final ServerErrorCallback errorCallback) {
        if (serverUrl == null) {
            serverUrl = context.getString(R.string.server_url);
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        // The path is appended as-is, so each path carries its own leading slash and any query
        // string, as in "/appLog?page=2".
        StringRequest request = new StringRequest(method, serverUrl + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every failure is logged with its path, even when no error callback is
                        // set; callers without one get no other notice.
                        Log.e("Utils", path + " : " + error);
                        if (errorCallback != null) {
                            errorCallback.onError(error);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A null token sends no Authorization header at all.
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // GET calls pass a null body, so none is sent; otherwise the JSON text is encoded
                // as UTF-8 to match the declared content type.
                return jsonBody == null ? null : jsonBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        requestQueue.add(request);
    }
}
