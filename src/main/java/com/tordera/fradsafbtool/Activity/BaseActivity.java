package com.tordera.fradsafbtool.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens: keeps the request model of their API tasks (config) and receives the
 * tasks' results.
 */
public class BaseActivity extends AppCompatActivity {

    c.f.a.b.a_2 config = new c.f.a.b.a_2();

    public void onRequestResult(int requestCode, String result) {
    }

    public void onObjectResult(int requestCode, Object result, String tag) {
    }

    public void cancelRequests() {
        config.cancelAll();
    }
}
