/*
 * Base Activity that the app's screens extend to share crash handling, preferences, locale,
 * analytics and navigation. onCreate installs a process-wide crash handler, opens the default
 * SharedPreferences file, captures the device locale and adds the activity to PushManager's list.
 * onDestroy removes it from that list and recycles its view tree. The preference helpers and
 * getLocale read the SharedPreferences handle opened in onCreate, so they work only after onCreate
 * has run. The navigation helpers start the detail, search and web screens and pass their data as
 * Intent extras.
 */
package com.jalvodex.chapp.control;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import ch.app.fxgirl.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvodex.chapp.activity.SearchResultActivity;
import com.jalvodex.chapp.activity.VideoDetailActivity;
import com.jalvodex.chapp.activity.WebViewActivity;
import com.jalvodex.chapp.config.PreferenceKey;
import com.jalvodex.chapp.type.PushListener;
import com.jalvodex.chapp.util.Logger;
import com.jalvodex.chapp.util.PushManager;
import com.jalvodex.chapp.util.RecycleUtils;
import com.jalvodex.chapp.util.Utils;

import java.util.Locale;

/**
 * 기본 액티비티 클래스
 */
public class JalvodexActivity extends Activity implements PushListener {
    /**
     * Installed as the default handler for all threads, so an uncaught exception on any thread
     * comes here.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handleUncaughtException(ex);
        }
    };

    /**
     * Logs the throwable, then ends the whole process with exit status 2.
     */
    private void handleUncaughtException(Throwable t) {
        Logger.e("[ ExceptionHandler ] ", t);
        System.exit(2);
    }

    private SharedPreferences defs;
    private String mLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Class.forName initializes AsyncTask on the thread running onCreate; a missing class
            // is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {

        }
        // 예외처리 추가
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // Set default preference
        defs = getSharedPreferences(PreferenceKey.DEFALUT_SETTING, MODE_PRIVATE);

        mLocale = Utils.getLocale(this);
        // Registration here is paired with removal in onDestroy, so the shared list does not keep
        // destroyed activities.
        PushManager.getInstance().getList().add(this);

    }

    @Override
    protected void onDestroy() {
        Logger.d("##JalvodexActivity## onDestroy");
        PushManager.getInstance().getList().remove(this);
        // Recycles the window's view tree and requests garbage collection before the framework's
        // own teardown in super.onDestroy.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Called through the PushListener interface; it simply closes this activity.
     */
    @Override
    public void onPushListener() {
        finish();
    }

    /**
     * Returns the stored LOCALE preference if one was saved, otherwise the device locale captured
     * in onCreate.
     */
    public String getLocale() {
        return getPreferenceString(PreferenceKey.LOCALE, mLocale);
    }

    public String getPreferenceString(String key, String val) {
        return defs.getString(key, val);
    }

    public int getPreferenceInteger(String key, int val) {
        return defs.getInt(key, val);
    }

    /**
     * commit writes synchronously and blocks until the value is stored; the string and integer
     * save helpers and removeSettingValue all write to the same default preferences file.
     */
    public void savePreferenceString(String key, String val) {
        SharedPreferences.Editor ed = defs.edit();
        ed.putString(key, val);
        ed.commit();
    }

    public void savePreferenceInteger(String key, int val) {
        SharedPreferences.Editor ed = defs.edit();
        ed.putInt(key, val);
        ed.commit();
    }

    public void removeSettingValue(String key) {
        SharedPreferences.Editor ed = defs.edit();
        ed.remove(key);
        ed.commit();
    }

    /**
     * change Locale method(저장한 값에 따라서 변경)
     *
     * @param language :하나의 앱에서 언어 변환기능을 사용했을때 표시하는 매개변수
     */
    public void changeLocale(String language) {
        // Replaces the JVM default locale and the base context's configuration, so resources
        // resolved afterwards use the new language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    protected void setGoolgelAnalytics(String screenName) {
        // Creates a new tracker from the analytics XML on every call and sends a single
        // screen-view hit, with screenName set as the "&cd" field.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
        tracker.send(new HitBuilders.ScreenViewBuilder().set("&cd", screenName).build());
    }

    /**
     * 앱종료 후 장터이동
     */
    public void goMarket() {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        startActivity(marketIntent);
        finish();
    }

    protected void goWebView(String url) {
        Intent intent = new Intent(JalvodexActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent );
    }

    protected void goVideoDetail(Long vid, int playlist_id) {
        Intent intent = new Intent(JalvodexActivity.this, VideoDetailActivity.class);
        // vid is put as a Long and playlist_id as an int, so the receiving screen must read them
        // with matching types.
        intent.putExtra("vid", vid);
        intent.putExtra("playlist_id", playlist_id);
        startActivity(intent);
    }

    protected void goSearchResult(String keyword) {
        Intent intent = new Intent(JalvodexActivity.this, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }
}
