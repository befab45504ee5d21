/*
 * Runs one HTTP request on the AsyncTask thread pool and hands the answer to the screen that
 * started it. Callers add parameters and then call start, which registers the task with the
 * caller's config before executing it. With a url parameter, the task makes a plain GET of that
 * address. Otherwise it adds the stored token, form-encodes every parameter in insertion order and
 * POSTs them to the send address. Any exception gives a null result, and onPostExecute reports
 * only when the context is a BaseActivity.
 */
package com.tordera.fradsafbtool.h;

import android.content.Context;
import android.os.AsyncTask;

import com.tordera.fradsafbtool.Activity.BaseActivity;
import com.tordera.fradsafbtool.SecureUtil;
import com.tordera.fradsafbtool.g.CommonUtil;
import com.tordera.fradsafbtool.i.SendModes;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * GETs the "url" parameter, or posts the send request. A screen gets a page in onObjectResult,
 * anything else (a send answer, null for a failure) in onRequestResult.
 */
public class ApiRequestTask extends AsyncTask<Void, Void, String> {

    private final c.f.a.b.a_2 config;
    private final int requestCode;
    private final Context context;
    /**
     * LinkedHashMap keeps insertion order, so the form body lists parameters in the order they
     * were added, with token last.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public ApiRequestTask(c.f.a.b.a_2 config, int requestCode, Context context) {
        this.config = config;
        this.requestCode = requestCode;
        this.context = context;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** Starts the send request of message to one friend, for the screen and the service alike. */
    public static ApiRequestTask sendMessage(c.f.a.b.a_2 config, int requestCode, Context context, String message, String id, int num) {
        ApiRequestTask sendTask = new ApiRequestTask(config, requestCode, context);
        sendTask.addParam("sentence", CommonUtil.encode(message));
        // A fresh, empty a_2, sent as its String.valueOf text.
        sendTask.addParam("data", new c.f.a.d.a_2());
        sendTask.addParam("id", id);
        sendTask.addParam("fullId", "");
        // The friend's index within the current send, counting from 0.
        sendTask.addParam("num", num);
        sendTask.addParam("modeSend", SendModes.DEFAULT);
        return sendTask.start();
    }

    public ApiRequestTask start() {
        config.add(this);
        // The pool executor lets several tasks run at once instead of one after another on the
        // default serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection;
            if (params.containsKey("url")) {
                connection = (HttpURLConnection) new URL((String) params.get("url")).openConnection();
            } else {
                // The token from Prefs, which is empty when the user is not signed in; it is read
                // on the background thread at send time.
                params.put("token", Prefs.getToken(context));
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Keys go in raw and values URL-encoded: the value "SGk=" becomes SGk%3D. Each
                    // pair starts with '&', and the first one is cut off below.
                    body.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                connection = (HttpURLConnection) new URL(SecureUtil.decrypt(SecureUtil.urlSendMessage())).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.substring(1).getBytes("UTF-8"));
            }
            // With \A as the delimiter, next() returns the whole body as one token. An empty body
            // makes next() throw, and the catch turns that into null.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // No server, no answer or an empty one
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Any other context, such as the service, gets no callback; the service waits with get()
        // instead.
        if (!(context instanceof BaseActivity)) return;
        BaseActivity activity = (BaseActivity) context;
        // A GET answer that parses goes to onObjectResult. A JSONException turns it into a null
        // failure for onRequestResult, and a POST answer goes to onRequestResult as plain text.
        if (params.containsKey("url") && result != null) {
            try {
                activity.onObjectResult(requestCode, c.f.a.f.a_2.c(result), null);
                return;
            } catch (org.json.JSONException e) {
                result = null; // Not a page
            }
        }
        activity.onRequestResult(requestCode, result);
    }
}
