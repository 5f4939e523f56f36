package com.weltano.learnamericanenglish.forkidsandbeginners;

import Epic.VProtect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import app.quiz.PremiumBilling;

import unnamed.VMP_Protected;

// Method bodies are executed by the VProtect virtual machine, indexed by the first argument.
public class Main extends Activity {

    private double ObjetivoDobleClick;
    private boolean topicosabierto = false;
    private int altura_ll_principal, anchura_ll_principal;
    private boolean cargando;
    private boolean Ocupado;
    private SharedPreferences preferences;

    /**
     * Package-private because RemoveAdsClickListener assigns a new PremiumBilling here and
     * LoadingCountDownTimer calls isAvailable() on it.
     */
    PremiumBilling removeAdsManager;
    private CountDownTimer objectAnimators;


    private ImageView Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5;

    private Typeface primaryTypeface, secondaryTypeface;

    private FrameLayout content;

    private ArrayList lista = new ArrayList<>();
    private int nivel_elegido = 0;
    private ProgressBar ProgresoGrande;
    private ImageView ImagenStar, ImagenShare;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    private FirebaseAnalytics firebaseAnalytics;


    @VMP_Protected
    private void initAds() { VProtect.VmVoid(2, new Object[]{this}); }



    @VMP_Protected
    private void scheduleTimeout(long delay) { VProtect.VmVoid(14, new Object[]{this, delay}); }

    @VMP_Protected
    private void startIntroAnimation() { VProtect.VmVoid(9, new Object[]{this}); }

    @VMP_Protected
    private void loadSettings() { VProtect.VmVoid(11, new Object[]{this}); }

    @VMP_Protected
    private void trackAction(String action) { VProtect.VmVoid(5, new Object[]{this, action}); }

    @VMP_Protected
    private void saveLevel(String key, int value) { VProtect.VmVoid(8, new Object[]{this, key, value}); }

    @VMP_Protected
    private void logEventWithValue(String key, String title, int value) { VProtect.VmVoid(7, new Object[]{this, key, title, value}); }

    @VMP_Protected
    private void logEvent(String key, String title) { VProtect.VmVoid(6, new Object[]{this, key, title}); }

    @VMP_Protected
    private void openScreen(String screenName) { VProtect.VmVoid(10, new Object[]{this, screenName}); }

    @VMP_Protected
    private void trackScreen(String screenName) { VProtect.VmVoid(13, new Object[]{this, screenName}); }

    @VMP_Protected
    private Intent createShareIntent() {
        return (Intent) VProtect.VmObject(4, new Object[]{this});
    }

    @VMP_Protected
    private Intent createTopicsIntent() {
        return (Intent) VProtect.VmObject(3, new Object[]{this});
    }

    @VMP_Protected
    private void setupViews() { VProtect.VmVoid(12, new Object[]{this}); }

    /**
     * These static helpers let the listener classes reach the activity's private state. Each takes
     * the activity as its first argument. showToast is the fallback when startActivity throws.
     */
    @VMP_Protected
    static void showToast(Main activity, String message) { VProtect.VmVoid(0, new Object[]{activity, message}); }

    /**
     * RemoveAdsClickListener passes 5000 right after connecting billing.
     */
    @VMP_Protected
    static void startCountdown(Main activity, long delay) { VProtect.VmVoid(1, new Object[]{activity, delay}); }

    @VMP_Protected
    static int getLayoutHeight(Main activity) {
        return VProtect.VmInt(15, new Object[]{activity});
    }

    @VMP_Protected
    static int getLayoutWidth(Main activity) {
        return VProtect.VmInt(16, new Object[]{activity});
    }

    /**
     * Read by delayed runnables and the countdown so they skip their work. The share, star, menu
     * and remove-ads clicks set it to true.
     */
    @VMP_Protected
    static boolean isBusy(Main activity) {
        return VProtect.VmBoolean(17, new Object[]{activity});
    }

    @VMP_Protected
    static ImageView getLevelIcon1(Main activity) {
        return (ImageView) VProtect.VmObject(18, new Object[]{activity});
    }

    @VMP_Protected
    static ImageView getLevelIcon2(Main activity) {
        return (ImageView) VProtect.VmObject(19, new Object[]{activity});
    }

    @VMP_Protected
    static FirebaseRemoteConfig getRemoteConfig(Main activity) {
        return (FirebaseRemoteConfig) VProtect.VmObject(21, new Object[]{activity});
    }

    @VMP_Protected
    static int getSelectedLevel(Main activity) {
        return VProtect.VmInt(26, new Object[]{activity});
    }

    @VMP_Protected
    static FirebaseAnalytics getAnalytics(Main activity) {
        return (FirebaseAnalytics) VProtect.VmObject(20, new Object[]{activity});
    }

    @VMP_Protected
    static CountDownTimer getCountDownTimer(Main activity) {
        return (CountDownTimer) VProtect.VmObject(22, new Object[]{activity});
    }

    /**
     * When true, ReturnToMainRunnable does not navigate.
     */
    @VMP_Protected
    static boolean isTopicsOpened(Main activity) {
        return VProtect.VmBoolean(23, new Object[]{activity});
    }

    @VMP_Protected
    static ImageView getLevelIcon5(Main activity) {
        return (ImageView) VProtect.VmObject(24, new Object[]{activity});
    }

    /**
     * The topics listeners read and write the layout size and "tematicas_locked" here. The same
     * preferences are handed to PremiumBilling.
     */
    @VMP_Protected
    static SharedPreferences getPreferences(Main activity) {
        return (SharedPreferences) VProtect.VmObject(25, new Object[]{activity});
    }

    /**
     * The topics listeners store Main_LL's height here and read it back with getLayoutHeight
     * before persisting it.
     */
    @VMP_Protected
    static void setLayoutHeight(Main activity, int value) { VProtect.VmVoid(27, new Object[]{activity, value}); }

    /**
     * The width counterpart, read back with getLayoutWidth before it is persisted.
     */
    @VMP_Protected
    static void setLayoutWidth(Main activity, int value) { VProtect.VmVoid(28, new Object[]{activity, value}); }

    /**
     * The topics listeners pass false just before leaving the activity.
     */
    @VMP_Protected
    static void setLoading(Main activity, boolean value) { VProtect.VmVoid(29, new Object[]{activity, value}); }

    @VMP_Protected
    static void setBusy(Main activity, boolean value) { VProtect.VmVoid(30, new Object[]{activity, value}); }

    /**
     * The difficulty listeners pass 1, 2, 3 or 4, one value per listener.
     */
    @VMP_Protected
    static void setSelectedLevel(Main activity, int value) { VProtect.VmVoid(31, new Object[]{activity, value}); }

    @VMP_Protected
    static Intent getTopicsIntent(Main activity) {
        return (Intent) VProtect.VmObject(32, new Object[]{activity});
    }

    @VMP_Protected
    static Intent getShareIntent(Main activity) {
        return (Intent) VProtect.VmObject(33, new Object[]{activity});
    }

    @VMP_Protected
    static void trackEvent(Main activity, String event) { VProtect.VmVoid(34, new Object[]{activity, event}); }

    @VMP_Protected
    static void logEventWithParam(Main activity, String key, String value) { VProtect.VmVoid(35, new Object[]{activity, key, value}); }

    @VMP_Protected
    static void logEventWithCount(Main activity, String key, String name, int count) { VProtect.VmVoid(36, new Object[]{activity, key, name, count}); }

    @VMP_Protected
    static void saveIntPreference(Main activity, String key, int value) { VProtect.VmVoid(37, new Object[]{activity, key, value}); }

    @VMP_Protected
    static void openMenu(Main activity) { VProtect.VmVoid(38, new Object[]{activity}); }

    /**
     * Values passed include "iconstar" from StarClickListener and "Main" from
     * ReturnToMainRunnable.
     */
    @VMP_Protected
    static void navigateTo(Main activity, String value) { VProtect.VmVoid(39, new Object[]{activity, value}); }

    @VMP_Protected
    static void finishLoading(Main activity) { VProtect.VmVoid(40, new Object[]{activity}); }

    /**
     * Public so LoadingCountDownTimer can call it, either when billing becomes available or when
     * the countdown ends.
     */
    @VMP_Protected
    public void showMainContent() { VProtect.VmVoid(41, new Object[]{this}); }
    /**
     * Called on each remove-ads click before a new PremiumBilling is created and connected.
     */
    @VMP_Protected
    public void initRemoveAds() { VProtect.VmVoid(42, new Object[]{this}); }

    @Override
    @VMP_Protected
    protected void onCreate(Bundle savedInstanceState) { VProtect.VmVoid(43, new Object[]{this, savedInstanceState}); }

    @Override
    @VMP_Protected
    protected void onDestroy() { VProtect.VmVoid(44, new Object[]{this}); }

    @Override
    @VMP_Protected
    protected void onPause() { VProtect.VmVoid(45, new Object[]{this}); }

    @Override
    @VMP_Protected
    public void onResume() { VProtect.VmVoid(46, new Object[]{this}); }
}
