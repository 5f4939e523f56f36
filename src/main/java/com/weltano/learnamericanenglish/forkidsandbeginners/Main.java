/*
 * Drives a screen that leads on to the topics screen. onCreate prepares preferences, Firebase
 * analytics and remote config, starts the ads SDK for non-premium users, and wires each view to a
 * listener class. It then posts delayed Runnables on the content view: two pulse animations and,
 * unless the user came from the topics screen, an automatic move to topics after 6 s. Listeners
 * and Runnables reach Main's private state through the static accessors, each of which takes the
 * activity. Ocupado is the shared gate: clicks set it, and the Runnables and LoadingCountDownTimer
 * act only while it is false. A remove-ads click swaps the content for a progress bar until the
 * countdown brings it back.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

import app.quiz.PremiumBilling;

public class Main extends Activity {

    private double ObjetivoDobleClick;
    /**
     * Set by openScreen before it starts the topics screen; ReturnToMainRunnable reads it so the
     * automatic move cannot navigate a second time.
     */
    private boolean topicosabierto = false;
    /**
     * Size of Main_LL in pixels, written by the two topics listeners just before they leave and
     * also stored in preferences under the same names.
     */
    private int altura_ll_principal, anchura_ll_principal;
    private boolean cargando;
    /**
     * Gate read through isBusy: menu, share, star and remove-ads clicks set it, and only
     * initRemoveAds clears it again.
     */
    private boolean Ocupado;
    private SharedPreferences preferences;

    /**
     * Null until the first remove-ads click assigns it; it is package-visible because
     * RemoveAdsClickListener writes it and LoadingCountDownTimer polls it.
     */
    PremiumBilling removeAdsManager;
    private CountDownTimer countDownTimer;


    private ImageView Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5;

    private Typeface primaryTypeface, secondaryTypeface;

    private FrameLayout content;

    /**
     * Every Runnable posted on content, kept so initRemoveAds and onDestroy can remove them; the
     * raw list is cast back to Runnable on each removal, so nothing else may be added.
     */
    private ArrayList lista = new ArrayList<>();
    /**
     * 0 until a rating icon is clicked, then 1 to 4; the send action logs it.
     */
    private int nivel_elegido = 0;
    private ProgressBar ProgresoGrande;
    private ImageView ImagenStar, ImagenShare;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    private FirebaseAnalytics firebaseAnalytics;


    private void initAds() {
        // Main holds no ad view; the SDK is only started for users who have not removed ads.
        if (!preferences.getBoolean("isPremium", false)) {
            MobileAds.initialize(this);
        }
    }



    /**
     * start returns the timer itself, so the field holds the running instance that
     * LoadingCountDownTimer later cancels; with 1000 ms steps, a 5000 ms delay gives about one
     * tick a second before onFinish.
     */
    private void scheduleTimeout(long delay) {
        countDownTimer = new LoadingCountDownTimer(this, delay, 1000).start();
    }

    private void startIntroAnimation() {
        // Opens the menu panel, or closes it when it is already open.
        View menu = findViewById(R.id.Main_menu_panel);
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Ends the loading state only: it clears cargando and hides the progress bar, while
     * showMainContent also brings the content back.
     */
    private void loadSettings() {
        cargando = false;
        ProgresoGrande.setVisibility(View.GONE);
    }

    private void trackAction(String action) {
        firebaseAnalytics.logEvent(action, new Bundle());
    }

    private void saveLevel(String key, int value) {
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns.
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Both parameters go under fixed keys; for example, (main_rate, send_feedback, 3) logs
     * main_rate with name send_feedback and value 3.
     */
    private void logEventWithValue(String key, String title, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        bundle.putInt("value", value);
        firebaseAnalytics.logEvent(key, bundle);
    }

    private void logEvent(String key, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("name", title);
        firebaseAnalytics.logEvent(key, bundle);
    }

    private void openScreen(String screenName) {
        // Every exit of Main leads to the topics screen; the label only tells the origin.
        logEvent("main_navigate", screenName);
        // Set before startActivity so that a ReturnToMainRunnable still pending does not start the
        // topics screen again; finish then takes Main off the back stack.
        topicosabierto = true;
        startActivity(createTopicsIntent());
        finish();
    }

    private void trackScreen(String screenName) {
        // Despite the name, it only shows a short toast with the given text; showToast and the
        // send action both use it.
        Toast.makeText(this, screenName, Toast.LENGTH_SHORT).show();
    }

    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_share_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        return intent;
    }

    private Intent createTopicsIntent() {
        // The same choice and extra as the topics listeners.
        Intent intent;
        // An absent tematicas_locked reads as 0, so only a stored 2 selects Topics_new_2025.
        if (preferences.getInt("tematicas_locked", 0) == 2) {
            intent = new Intent(this, Topics_new_2025.class);
        } else {
            intent = new Intent(this, Topics_new.class);
        }
        intent.putExtra("envio", "main");
        return intent;
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout;
     * each listener gets this activity and reaches its state through the static accessors.
     */
    private void setupViews() {
        primaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/fredoka_medium.ttf");
        secondaryTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        content = findViewById(R.id.Main_content);
        ProgresoGrande = findViewById(R.id.Main_progress);
        ImagenStar = findViewById(R.id.Main_star);
        ImagenShare = findViewById(R.id.Main_share);
        ((TextView) findViewById(R.id.Main_title)).setTypeface(primaryTypeface);
        ImagenStar.setOnClickListener(new StarClickListener(this));
        ImagenShare.setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.Main_menu).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.Main_removeads).setOnClickListener(new RemoveAdsClickListener(this));
        findViewById(R.id.Main_topics).setOnClickListener(new TopicsButtonClickListener(this));

        // Menu panel: the topics item, the rating panel and the other apps' store pages (tags).
        TextView menuTopics = findViewById(R.id.Menu_topics);
        menuTopics.setTypeface(secondaryTypeface);
        menuTopics.setOnClickListener(new TopicsMenuClickListener(this));
        View ratePanel = findViewById(R.id.Main_rate_panel);
        // Swaps the menu panel for the rating panel without touching Ocupado.
        findViewById(R.id.Menu_rate).setOnClickListener(v -> {
            findViewById(R.id.Main_menu_panel).setVisibility(View.GONE);
            ratePanel.setVisibility(View.VISIBLE);
        });
        // Each of the six entries gets its own listener, which takes the target app from that
        // view's tag.
        for (int id : new int[]{R.id.Menu_app_1, R.id.Menu_app_2, R.id.Menu_app_3, R.id.Menu_app_4, R.id.Menu_app_5, R.id.Menu_app_6}) {
            TextView app = findViewById(id);
            app.setTypeface(secondaryTypeface);
            app.setOnClickListener(new PlayStoreTagClickListener(this));
        }

        // Rating panel: icons 1 to 4 choose the level, 1-3 show the feedback box, 4 the rate control.
        Difficulty_lvl_1 = findViewById(R.id.Difficulty_lvl_1);
        Difficulty_lvl_2 = findViewById(R.id.Difficulty_lvl_2);
        Difficulty_lvl_3 = findViewById(R.id.Difficulty_lvl_3);
        Difficulty_lvl_4 = findViewById(R.id.Difficulty_lvl_4);
        Difficulty_lvl_5 = findViewById(R.id.Difficulty_lvl_5);
        EditText feedback = findViewById(R.id.Rate_edittext);
        TextView send = findViewById(R.id.Rate_send);
        TextView notNow = findViewById(R.id.Rate_notnow);
        LinearLayout emojiLayout = findViewById(R.id.Rate_emoji_layout);
        ImageView emoji = findViewById(R.id.Rate_emoji);
        TextView rate = findViewById(R.id.Rate_rate);
        Difficulty_lvl_1.setOnClickListener(new DifficultyOneClickListener(this, Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5, feedback, send, notNow, emojiLayout, rate));
        Difficulty_lvl_2.setOnClickListener(new DifficultyTwoClickListener(this, Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5, feedback, send, notNow, emojiLayout, rate));
        Difficulty_lvl_3.setOnClickListener(new DifficultyThreeClickListener(this, Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5, feedback, send, notNow, emojiLayout, rate));
        // The fourth listener also gets the emoji image, which it changes; the first three only
        // hide its layout.
        Difficulty_lvl_4.setOnClickListener(new DifficultyFourClickListener(this, Difficulty_lvl_1, Difficulty_lvl_2, Difficulty_lvl_3, Difficulty_lvl_4, Difficulty_lvl_5, feedback, send, notNow, emojiLayout, emoji, rate));
        rate.setOnClickListener(new PlayStoreExitClickListener(this));
        send.setOnClickListener(v -> {
            // The event carries the chosen level, which is 0 when no icon was clicked, and not the
            // typed text.
            logEventWithValue("main_rate", "send_feedback", nivel_elegido);
            trackScreen("Message sent!");
            ratePanel.setVisibility(View.GONE);
        });
        notNow.setOnClickListener(v -> ratePanel.setVisibility(View.GONE));
    }

    /**
     * The static methods from here on are bridges: each forwards to one private field or method,
     * so package classes can use Main's state without it being exposed as fields.
     */
    static void showToast(Main activity, String message) {
        activity.trackScreen(message);
    }

    static void startCountdown(Main activity, long delay) {
        activity.scheduleTimeout(delay);
    }

    static int getLayoutHeight(Main activity) {
        return activity.altura_ll_principal;
    }

    static int getLayoutWidth(Main activity) {
        return activity.anchura_ll_principal;
    }

    static boolean isBusy(Main activity) {
        return activity.Ocupado;
    }

    static ImageView getLevelIcon1(Main activity) {
        return activity.Difficulty_lvl_1;
    }

    static ImageView getLevelIcon2(Main activity) {
        return activity.Difficulty_lvl_2;
    }

    static FirebaseRemoteConfig getRemoteConfig(Main activity) {
        return activity.mFirebaseRemoteConfig;
    }

    static int getSelectedLevel(Main activity) {
        return activity.nivel_elegido;
    }

    static FirebaseAnalytics getAnalytics(Main activity) {
        return activity.firebaseAnalytics;
    }

    static CountDownTimer getCountDownTimer(Main activity) {
        return activity.countDownTimer;
    }

    static boolean isTopicsOpened(Main activity) {
        return activity.topicosabierto;
    }

    static ImageView getLevelIcon5(Main activity) {
        return activity.Difficulty_lvl_5;
    }

    static SharedPreferences getPreferences(Main activity) {
        return activity.preferences;
    }

    static void setLayoutHeight(Main activity, int value) {
        activity.altura_ll_principal = value;
    }

    static void setLayoutWidth(Main activity, int value) {
        activity.anchura_ll_principal = value;
    }

    static void setLoading(Main activity, boolean value) {
        activity.cargando = value;
    }

    static void setBusy(Main activity, boolean value) {
        activity.Ocupado = value;
    }

    static void setSelectedLevel(Main activity, int value) {
        activity.nivel_elegido = value;
    }

    static Intent getTopicsIntent(Main activity) {
        return activity.createTopicsIntent();
    }

    static Intent getShareIntent(Main activity) {
        return activity.createShareIntent();
    }

    static void trackEvent(Main activity, String event) {
        activity.trackAction(event);
    }

    static void logEventWithParam(Main activity, String key, String value) {
        activity.logEvent(key, value);
    }

    static void logEventWithCount(Main activity, String key, String name, int count) {
        activity.logEventWithValue(key, name, count);
    }

    static void saveIntPreference(Main activity, String key, int value) {
        activity.saveLevel(key, value);
    }

    static void openMenu(Main activity) {
        activity.startIntroAnimation();
    }

    static void navigateTo(Main activity, String value) {
        activity.openScreen(value);
    }

    static void finishLoading(Main activity) {
        activity.loadSettings();
    }

    /**
     * Reverses the loading view that initRemoveAds set up; LoadingCountDownTimer calls it on
     * success or when time runs out.
     */
    public void showMainContent() {
        loadSettings();
        content.setVisibility(View.VISIBLE);
    }
    /**
     * Callers must assign the new billing manager only after this call, since the disconnect here
     * acts on whatever removeAdsManager holds at that moment.
     */
    public void initRemoveAds() {
        // The click has just set busy; the countdown acts only when not busy, so it is cleared
        // here, and the delayed return and intro animations are dropped instead.
        Ocupado = false;
        for (Object runnable : lista) content.removeCallbacks((Runnable) runnable);
        if (countDownTimer != null) countDownTimer.cancel();
        if (removeAdsManager != null) removeAdsManager.disconnect();
        cargando = true;
        content.setVisibility(View.INVISIBLE);
        ProgresoGrande.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Preferences are loaded before initAds and setupViews, which read them, and
        // setContentView has already run before any view lookup.
        preferences = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 60 s is set; fetchAndActivate runs asynchronously, and
        // nothing here waits for it.
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60).build());
        mFirebaseRemoteConfig.fetchAndActivate();
        initAds();
        setupViews();

        // Each pulse loads its own Animation instance from main_pulse; the topics button pulses at
        // 500 ms and the star at 1000 ms, unless Ocupado is set by then.
        Runnable pulsePlay = new AnimationStartRunnable(this, (ImageView) findViewById(R.id.Main_topics), AnimationUtils.loadAnimation(this, R.anim.main_pulse));
        Runnable pulseStar = new AnimationStartRunnable(this, ImagenStar, AnimationUtils.loadAnimation(this, R.anim.main_pulse));
        lista.add(pulsePlay);
        lista.add(pulseStar);
        content.postDelayed(pulsePlay, 500);
        content.postDelayed(pulseStar, 1000);
        // Coming back from the topics screen ("envio" = "topics") Main stays; otherwise it goes on
        // to the topics by itself unless the user does something first.
        if (!"topics".equals(getIntent().getStringExtra("envio"))) {
            Runnable returnToMain = new ReturnToMainRunnable(this);
            lista.add(returnToMain);
            // At 6 s this runs after both pulses; any click that sets Ocupado before then keeps
            // Main open.
            content.postDelayed(returnToMain, 6000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling and removing here keeps the timer and the posted Runnables from touching the
        // activity after it is destroyed, and disconnect releases the billing connection if one
        // was made.
        if (countDownTimer != null) countDownTimer.cancel();
        for (Object runnable : lista) content.removeCallbacks((Runnable) runnable);
        if (removeAdsManager != null) removeAdsManager.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
