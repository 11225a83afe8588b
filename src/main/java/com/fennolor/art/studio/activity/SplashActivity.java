/*
 * Shows a splash screen for two seconds while startup loading runs, then replaces itself with
 * MainActivity.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cas.happy.birthday.photo.frames.R;

import app.store.ScreenUtils;

import config.AppConfig;

import startup.StartupLoader;

public class SplashActivity extends Activity implements Runnable {
    private Handler handler;

    private void launchMainActivity() {
        if (!isFinishing()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        (new StartupLoader()).load();
        handler = new Handler(Looper.getMainLooper());
        // Posts this activity's run() on the main thread after 2000 ms. launchMainActivity skips
        // the launch if the splash is already finishing, for example after the user backed out.
        handler.postDelayed(this, 2000);

        AppConfig.cache = null;

        ScreenUtils.init(this);
    }

    @Override
    public void run() {
        launchMainActivity();
    }
}
