/*
 * Runs as a splash step. It shows a spinning loading image, decides whether the consent screen is
 * needed, and then opens Main, possibly after a full-screen ad. onCreate sets up the ads SDK,
 * volume, Remote Config and preferences, then calls checkConsent. checkConsent may start an
 * asynchronous consent lookup and always posts a delayed runnable; when it fires, that runnable
 * either shows the consent layout or opens Main. Separately, when the "usuario_eumessage" flag is
 * already set, a one-second runnable loads an app-open ad or an interstitial, chosen by a stored
 * Remote Config value. Lifecycle callbacks, ad callbacks and these runnables coordinate through
 * the fields resumed, paused, euRegion, interstitialShown and mainLaunched.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

import app.quiz.DisplayUtil;

public class ConsentEU extends Activity {

    /**
     * Used to log a SELECT_CONTENT event at each decision point, so the outcome of every path can
     * be counted.
     */
    private FirebaseAnalytics analytics;
    /**
     * Opened in onCreate; every other method reads it, so none of them may run before onCreate
     * assigns it.
     */
    private SharedPreferences prefs;
    /**
     * Set true only by the consent lookup when the location is in the EEA or unknown. If that
     * callback arrives after the timeout runnable has fired, the runnable still sees false.
     */
    private boolean euRegion = false;
    /**
     * Delay before the exit runnable in checkConsent: 4000 ms on the first-run path, replaced by
     * the stored "tiempo_espera_maximo" (default 6000) once the message flag is set.
     */
    private int timeoutMs = 4000;

    /**
     * Assigned only when a load completes while the activity is resumed; otherwise the loaded ad
     * is dropped.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Cleared in onCreate only when the stored rating is "G" or "PG". Ads are loaded only while it
     * stays true.
     */
    private boolean matureContent = true;
    /**
     * Set when an interstitial is dismissed, so that returning to this screen does not take the
     * onResume exit a second time.
     */
    private boolean interstitialShown = false;

    /**
     * Screen width in pixels; the consent texts are sized as fixed fractions of it.
     */
    private double screenWidth;

    private AudioManager audioManager;

    /**
     * Guards every path that opens Main, so Main is started at most once even when several of
     * those paths run; finish is still called each time.
     */
    private boolean mainLaunched = false;
    private ImageView loadingCircle;
    /**
     * True between onResume and onPause. Ads are shown, and the timeout runnable opens Main, only
     * while this is true, so nothing launches over a screen the user has left or one an ad has
     * covered.
     */
    private boolean resumed;
    /**
     * Records that the activity went to the background; onResume uses it to skip straight to Main
     * on return.
     */
    private boolean paused;
    /**
     * The first tap on the manage-ads text expands the options; every later tap opens the privacy
     * policy instead.
     */
    private boolean moreInfoShown = false;
    private FirebaseRemoteConfig remoteConfig;
    private AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback;
    /**
     * Null until a load succeeds; reset to null on load failure or once the ad has been shown.
     */
    private InterstitialAd interstitialAd;

    /**
     * Returning users (message flag set) get rotate_loading2; everyone else gets rotate_loading.
     * Needs prefs and loadingCircle to be assigned first.
     */
    private void startLoadingAnimation()
    {
        if (prefs.getBoolean("usuario_eumessage", false)){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading2);
            loadingCircle.startAnimation(animation);
        }
        else {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_loading);
            loadingCircle.startAnimation(animation);
        }
    }

    /**
     * Takes one of three branches. If the message flag is already set, it only reads the stored
     * timeout. If not, a stored "num_estrellas" together with a false not-show flag sets the
     * message flag without any lookup. Otherwise it asks the consent SDK for the user's region. In
     * every case it then posts the exit runnable.
     */
    private void checkConsent() {

        prefs.getBoolean("usuario_eumessage_click_continue", false);
        if (prefs.getBoolean("usuario_eumessage", false) == false) {
            // The shortcut applies only while "user_eu_notshowmessage" is false; the lookup
            // callbacks set that flag true, so later launches query again instead of taking the
            // shortcut.
            if ((prefs.contains("num_estrellas")) && (prefs.getBoolean("user_eu_notshowmessage", false) == false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("usuario_eumessage", true);
                editor.commit();

            } else {
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                String[] publisherIds = {getString(R.string.publisher_id_admob)};
                ConsentInformation.getInstance(this).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);

                // The result arrives asynchronously and can land after the runnable below has
                // already run with euRegion still false.
                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // User's consent status successfully updated.
                        if (ConsentInformation.getInstance(ConsentEU.this).isRequestLocationInEeaOrUnknown()) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("user_eu_notshowmessage", true);
                            editor.commit();

                            //Evento EU
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EU");
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                            euRegion = true;

                        } else {
                            // Outside the EEA: sets the message flag, so the next launch uses the
                            // stored timeout and loads an entry ad.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("usuario_eumessage", true);
                            editor.commit();

                            //Evento NO EU
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NO_EU");
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // User's consent status failed to update.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("user_eu_notshowmessage", true);
                        editor.commit();

                        //Evento EU?
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "failed");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    }
                });
            }
        }
        else {
            // Returning users wait up to the stored maximum; this gives the one-second ad load
            // time to finish before the exit runs.
            timeoutMs = prefs.getInt("tiempo_espera_maximo", 6000);
        }

        // Runs once after timeoutMs on the calling thread's looper. For example, on a first run
        // outside the EEA it waits 4000 ms and then opens Main if the activity is still resumed.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                // The consent screen replaces the spinner; Main is opened later by the Continue
                // button, not here.
                if (euRegion){
                    //Enviamos pantalla consent
                    showConsentContent();

                    //Evento Inters NO Mostrado porque EU
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_NOmostrado_EU");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
                else {
                    // If the activity is paused when the timer fires (for example, an ad is
                    // covering it), nothing happens here and the exit is left to onResume or to
                    // the ad's own callbacks.
                    if (resumed) {

                        //Evento Inters NO Mostrado
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_NOmostrado_1access");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        Intent intent = new Intent(ConsentEU.this, Main.class);
                        if (mainLaunched == false){
                            startActivity(intent);
                            mainLaunched = true;
                        }
                        finish();
                    }
                }
            }
        }, timeoutMs);
    }

    /**
     * Loads the entry interstitial. When the user has turned personalised ads off, the "npa" extra
     * asks for non-personalised ads; with no stored value the default true keeps ads personalised.
     * A loaded ad is shown at once only if the activity is resumed; otherwise it is just kept in
     * the field.
     */
    public void loadInterstitial(){

        Bundle extras = new Bundle();
        if (!(prefs.getBoolean("relevant_ads", true))){
            extras.putString("npa", "1");
        }

        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure nothing else is started; the timeout runnable from checkConsent still
                // moves the user on.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAdReady) {
                interstitialAd = interstitialAdReady;
                if (resumed){
                    showInterstitial();
                }
            }
        });

        //Evento anuncio de entrada solicitado
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_solicitado");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    /**
     * Order matters here: prefs must be assigned before startLoadingAnimation and checkConsent,
     * and the stored rating must be written before matureContent is decided.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.consenteu);

        overridePendingTransition(R.anim.entrada, R.anim.salida);

        analytics = FirebaseAnalytics.getInstance(this);

        // The completion listener is empty, so later ad loads do not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Ads play at 30% of the app volume.
        MobileAds.setAppVolume(0.30f);

        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        //Control volumen audio
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When the music stream is at 0, it is raised to half of its maximum by integer division;
        // for example, a maximum of 15 gives 7.
        Integer maxVolumen = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolumen/2), 0);
        }

        //Carga de datos remote config firebase
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Allows a new fetch at most every 60 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Asynchronous. On success it copies "interstitial_openad" into prefs; whatever value
        // prefs holds when the one-second runnable fires decides the ad type, and a later fetch
        // only affects the next launch.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {

                            SharedPreferences.Editor editor = prefs.edit();
                            // The Remote Config long is narrowed to int for storage.
                            editor.putInt("interstitial_openad", (int) remoteConfig.getLong("interstitial_openad"));
                            editor.commit();
                        }
                    }
                });

        // The rating is written as "MA" on every start, and the check below reads it back, so
        // matureContent stays true.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("my_content_rating_admob", "MA");
        editor.commit();

        //Relevant ads, por defecto relevant true
        prefs.getBoolean("relevant_ads", true);

        paused = false;

        screenWidth = DisplayUtil.getWidthPixels(this);

        loadingCircle = (ImageView) findViewById(R.id.loading_circle);
        startLoadingAnimation();

        //Llamada a AdMob consent y Salida
        checkConsent();

        // Only the ratings "G" and "PG" turn matureContent off.
        if ((prefs.getString("my_content_rating_admob", "G").equals("G")) || (prefs.getString("my_content_rating_admob", "G").equals("PG")))
            matureContent = false;

        //Cargamos OpenApp
        if (matureContent) {
            // Reads the flag as it stands now: set by an earlier launch or by the shortcut in
            // checkConsent. A value written later by the asynchronous lookup comes too late for
            // this launch.
            if (prefs.getBoolean("usuario_eumessage", false)) {
                // After 1000 ms, a stored value of 1 loads an app-open ad; any other value,
                // including the default 0, loads an interstitial.
                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        if (prefs.getInt("interstitial_openad", 0) == 1){
                            loadAppOpenAd();
                        }
                        else {
                            loadInterstitial();
                        }
                    }
                }, 1000);
            }
        }
    }


    @Override
    protected void onPause() {
        // Together with onResume, these two flags tell a return from the background apart from the
        // first resume.
        super.onPause();
        resumed = false;
        paused = true;
    }

    /**
     * The first resume after onCreate finds paused false and does nothing. After a return from the
     * background, Main opens directly, unless the consent screen is up or an interstitial has
     * already handled the exit.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        //Si vuelve de BACKGROUND, directamente se lanza la app
        if (paused) {

            paused = false;

            if ((euRegion == false) && (interstitialShown == false)) {
                Intent intent = new Intent(this, Main.class);
                if (mainLaunched == false){
                    startActivity(intent);
                    mainLaunched = true;
                }
                finish();
            }
        }
    }

    /**
     * Builds the request with the same "npa" rule as loadInterstitial. The ad is kept and shown
     * only if it loads while the activity is resumed; on failure nothing happens and the timeout
     * runnable takes over.
     */
    public void loadAppOpenAd(){

        Bundle extras = new Bundle();
        if (!(prefs.getBoolean("relevant_ads", true))){
            extras.putString("npa", "1");
        }

        appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                if (resumed) {
                    // Load succeeded
                    appOpenAd = ad;
                    showAppOpenAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Load failed
            }
        };
        AppOpenAd.load(this, "YOUR_APP_OPEN_AD_UNIT_ID", new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), 1, appOpenAdLoadCallback);
    }

    /**
     * Swaps the loading layout for the consent layout, sizes the texts, picks the button's wording
     * and wires the three controls. It is only called from the timeout runnable in checkConsent.
     */
    public void showConsentContent() {
        //Mostrar pantalla content y ocultar la animación loading
        final View consentLayout = (LinearLayout) findViewById(R.id.pantalla_eucontent);
        View loadLayout = (LinearLayout) findViewById(R.id.pantalla_loading);

        consentLayout.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.INVISIBLE);

        //Declarar campos de la vista
        TextView consent1 = (TextView) findViewById(R.id.consent1);
        final TextView consent2 = (TextView) findViewById(R.id.consent2);
        final TextView consentManageAds = (TextView) findViewById(R.id.consent_moreinfo);
        final TextView consentClic = (TextView) findViewById(R.id.consent_continue);
        TextView company = (TextView) findViewById(R.id.company);
        final TextView txtRelevantAds = (TextView) findViewById(R.id.tv_relevant_ads);
        final ToggleButton toggleRelevantAds = (ToggleButton) findViewById(R.id.toggle_relevant_ads);

        //Tamaños textview
        consent1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.020));
        consent2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.020));

        consentManageAds.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.016));
        consentClic.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.046));
        company.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.016));

        txtRelevantAds.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.020));
        toggleRelevantAds.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenWidth * 0.020));

        //Texto del botón consent
        if (!prefs.contains("continue_or_ok")) {

            double puntuacionCasual = Math.random();
            if (puntuacionCasual < 0.5){
                consentClic.setText(" OK ");
                consentClic.setBackgroundResource(R.drawable.shape_square_ok);
                consentClic.setTextColor(Color.parseColor("#ffffff"));

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("continue_or_ok", "ok");
                editor.commit();
            }
            else {
                consentClic.setText("CONTINUE");
                consentClic.setBackgroundResource(R.drawable.shape_square_continue);
                consentClic.setTextColor(Color.parseColor("#0099ff"));

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("continue_or_ok", "continue");
                editor.commit();
            }
        }
        else {
            // Any stored value other than "ok" shows the CONTINUE variant.
            if (prefs.getString("continue_or_ok", "ok").equals("ok")){
                consentClic.setText(" OK ");
                consentClic.setBackgroundResource(R.drawable.shape_square_ok);
                consentClic.setTextColor(Color.parseColor("#ffffff"));
            }else {
                consentClic.setText("CONTINUE");
                consentClic.setBackgroundResource(R.drawable.shape_square_continue);
                consentClic.setTextColor(Color.parseColor("#0099ff"));
            }
        }

        // The "show" event is logged only once per install, guarded by "evento_eumessage".
        if (prefs.getBoolean("evento_eumessage", false) == false){
            //Evento EU
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
            // For example, the "ok" variant gives "show_message_ok".
            String contentType = "show_message_"+prefs.getString("continue_or_ok", "ok");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("evento_eumessage", true);
            editor.commit();
        }

        consentManageAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The first tap reveals the personalised-ads question and toggle and changes the
                // link's text.
                if (moreInfoShown == false) {
                    moreInfoShown = true;
                    consentManageAds.setText("Privacy policy");
                    consent2.setText("Can we continue to use your data to tailor ads for you?");
                    txtRelevantAds.setVisibility(View.VISIBLE);
                    toggleRelevantAds.setVisibility(View.VISIBLE);

                    //Evento EU
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                    bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "more_info");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);
                }
                else {
                    //Evento EU
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                    bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "privacy_policy");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);

                    // Later taps open the privacy page in an external viewer through ACTION_VIEW.
                    Intent intentManage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/privacy/index.html"));
                    startActivity(intentManage);
                }
            }
        });

        // Stores the toggle state in "relevant_ads". Continue reads it to set the consent status,
        // and both ad loaders read it for the "npa" extra.
        toggleRelevantAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("relevant_ads", true);
                    editor.commit();
                }
                else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("relevant_ads", false);
                    editor.commit();
                }
            }
        });

        // Continue sets the message flag and clears the not-show flag, so later launches skip the
        // lookup, use the stored timeout and load an entry ad. It also records the click, sets the
        // consent status and opens Main.
        consentClic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    //Evento EU
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                    bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "eu_message");
                    // For example, the "ok" variant gives "continueok".
                    bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "continue"+prefs.getString("continue_or_ok", "ok"));
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("usuario_eumessage", true);
                editor.commit();

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean("user_eu_notshowmessage", false);
                editor2.commit();

                SharedPreferences.Editor editor4 = prefs.edit();
                editor4.putBoolean("usuario_eumessage_click_continue", true);
                editor4.commit();

                // If the toggle was never touched, the default true records PERSONALIZED.
                if (prefs.getBoolean("relevant_ads", true)) {
                    ConsentInformation.getInstance(ConsentEU.this).setConsentStatus(ConsentStatus.PERSONALIZED);

                    //Evento EU
                    Bundle bundle4 = new Bundle();
                    bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                    bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "ads");
                    bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PERSONALIZED");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle4);
                } else {
                    ConsentInformation.getInstance(ConsentEU.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                    //Evento EU
                    Bundle bundle4 = new Bundle();
                    bundle4.putString(FirebaseAnalytics.Param.ITEM_ID, "eu_consent");
                    bundle4.putString(FirebaseAnalytics.Param.ITEM_NAME, "region");
                    bundle4.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NO_PERSONALIZED");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle4);
                }

                Intent intent = new Intent(ConsentEU.this, Main.class);
                if (mainLaunched == false){
                    startActivity(intent);
                    mainLaunched = true;
                }
                finish();
            }
        });
    }

    /**
     * Called when an app-open ad loads while resumed. It shows the ad unless "isPremium" is set.
     * After showing, no callback here opens Main; the activity pauses behind the ad, and the
     * return to it goes through onResume's background path. With no ad, or for premium users, it
     * logs and opens Main at once.
     */
    public void showAppOpenAd(){
        if ((appOpenAd != null) && (!prefs.getBoolean("isPremium", false))) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad showed the full screen content.
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            //Error al mostrar el reward
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(this);

            // Stops the spinner that would otherwise keep turning behind the ad.
            loadingCircle.clearAnimation();
        }
        else {

            //Evento OPEN AD no mostrado por fallo de carga
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_NOmostrado_load");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Intent intent = new Intent(ConsentEU.this, Main.class);
            if (mainLaunched == false){
                startActivity(intent);
                mainLaunched = true;
            }
            finish();
        }
    }

    /**
     * Called when an interstitial loads while resumed. When an ad is held and the user is not
     * premium, it shows the ad and registers a callback whose dismissal opens Main. Otherwise it
     * logs a not-shown event and opens Main directly.
     */
    public void showInterstitial() {

        if ((interstitialAd != null) && (!prefs.getBoolean("isPremium", false))) {

            //Evento Inters mostrado
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_mostrado");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            interstitialAd.show(ConsentEU.this);

            loadingCircle.clearAnimation();

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Drops the reference once the ad is displayed, since it is not shown again.
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    //Error al mostrar el interstitial

                }

                @Override
                public void onAdDismissedFullScreenContent() {

                    // Set before opening Main, so a later onResume does not also try to open it.
                    interstitialShown = true;

                    Intent intent = new Intent(ConsentEU.this, Main.class);
                    if (mainLaunched == false){
                        startActivity(intent);
                        mainLaunched = true;
                    }
                    // Uses the same enter/exit animation as onCreate for the move into Main.
                    overridePendingTransition(R.anim.entrada, R.anim.salida);
                    finish();
                }
            });
        }
        else{

            //Evento Inters no mostrado por fallo de carga
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "interstitial_entrada");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "anuncio_NOmostrado_load");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Intent intent = new Intent(ConsentEU.this, Main.class);
            if (mainLaunched == false){
                startActivity(intent);
                mainLaunched = true;
            }
            finish();
        }
    }
}
