/*
 * Splash screen that pulses a play icon while it gathers ad consent, then opens Main. One second
 * after onCreate, requestConsent asks ConsentManager for updated consent info and shows its form
 * if needed. When ads may be requested it initializes the Mobile Ads SDK once, then either loads
 * an app-open ad for returning users or goes straight to Main. Two Handler timers run alongside:
 * one navigates if consent has not answered in time, and one swaps in an error play button at
 * twice that delay. The closeNavigate flag lets only one navigation start Main, and
 * navigatePending replays a navigation that was asked for while the screen was paused.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import consent.ConsentForm;
import consent.ConsentInformation;
import consent.ConsentManager;
import consent.ConsentRequest;
import consent.FormError;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.quiz.DisplayUtil;
import app.quiz.PlayIntegrityChecker;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CMP_new_consent extends Activity {
    /**
     * Holds a loaded ad until it is shown. The full-screen callbacks set it back to null on
     * dismiss or on show failure, and loadAppOpenAd skips loading while it is non-null.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Set just before AppOpenAd.load so overlapping calls to loadAppOpenAd return early; the load
     * callbacks reset it.
     */
    private boolean isLoadingAd = false;
    /**
     * True while an app-open ad is on screen; onTimeout will not navigate underneath a showing ad.
     */
    private boolean isShowingAd = false;
    private static final String TAG = "@@@CMP";
    /**
     * Replaced in onCreate by the "tiempo_espera_maximo" preference, which falls back to the same
     * 10000 ms.
     */
    private int tiempo_espera_maximo = 10000; // 10 segundos por defecto
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Set to true by the consent success listener, the failure listener, or the immediate
     * canRequestAds() check. Once it is true, onTimeout does nothing, so the timeout only fires
     * while consent has given no answer.
     */
    private boolean canRequestAds;
    private FirebaseAnalytics firebaseAnalytics;
    private ConsentInformation consentInformation;
    /**
     * The app's private "MisPreferencias" store for its own flags; the IAB TCF keys are read from
     * the default store held in preferences.
     */
    private SharedPreferences mispreferencias;
    private AudioManager mAudioManager;
    private ImageView imageViewPlay;
    private Handler loadingHandler;
    private Runnable loadingRunnable;
    /**
     * Recomputed in onCreate as twice tiempo_espera_maximo.
     */
    private int tiempo_loading = 20000; // 20 segundos por defecto


    private Typeface custom_font;
    private double dpi;
    private TextView texto;
    private TextView textoPorcentaje;
    /**
     * Set by showPlayButtonError. While it is true, showAppOpenAd neither shows an ad nor
     * navigates, and navigation swaps the icon before leaving.
     */
    private Boolean loadingFailed = false;

    /**
     * Lets onResume act only when returning from a pause, not on the first resume after onCreate.
     */
    private boolean wasPaused = false;

    /**
     * True between onResume and onPause; navigateToMain starts Main only while it is set.
     */
    private boolean resumed;
    /**
     * Records a navigation asked for while not resumed, so onResume can repeat it after a pause.
     */
    private AtomicBoolean navigatePending = new AtomicBoolean(false);
    private SharedPreferences preferences;
    /**
     * Both the immediate canRequestAds() check and the form-dismissed listener can call
     * initializeMobileAdsSdk; getAndSet lets only the first one run.
     */
    private final AtomicBoolean mobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Shared by navigateToMain and NavigateToMainCloseAppOpen; the first caller that reaches its
     * getAndSet wins, and every later call returns.
     */
    private AtomicBoolean closeNavigate = new AtomicBoolean(false);


    //Start consentManagerActivity
    private void startConsent() {
        // Left with back before the splash's first second: no consent request.
        if (!isFinishing()) this.requestConsent();
    }

//Timeout
    private void clickImagePlay(View v) {
        // Adapts the View.OnClickListener signature; the clicked view is ignored.
        clickImagenPlay();
    }

    /**
     * Runs tiempo_espera_maximo ms after onCreate, 10 s with the default. It navigates only if no
     * ad is showing and no consent callback or check has yet set canRequestAds.
     */
    private void onTimeout() {
        if (!isShowingAd && !canRequestAds) {
            navigateToMain("tiempo_espera_maximo");
        }
    }
//Boton Play error Loading
    private void clickImagenPlay() {
        // The reason string is sent to analytics as the navigation cause.
        navigateToMain("Loading infinito");
    }
    /**
     * Runs from loadingHandler after tiempo_loading ms, for example 20000 with the defaults,
     * unless a navigation has already cancelled it.
     */
    private void showPlayButtonError() {
        // Stops the pulsing animation started by startSplashAnimation so the static error icon
        // stays still.
        imageViewPlay.clearAnimation();

        imageViewPlay.setImageResource(R.drawable.ic_play_error);
        texto.setText("Error Loading... CLICK PLAY");
        // From here on, showAppOpenAd neither shows nor navigates, so a tap on this button or the
        // timeout is what leads to Main.
        loadingFailed =true;

        // Actualizar listener a PLAY
        imageViewPlay.setOnClickListener(this::clickImagePlay);
    }

    /**
     * Sends a one-time consent snapshot to analytics, then starts Main if the screen is resumed;
     * otherwise it sets navigatePending so onResume can retry. Every call logs its reason,
     * including calls that are ignored later.
     */
    private void navigateToMain(String origen) {
        boolean analytics = mispreferencias.getBoolean("CMP_IABTCF_analytics",false);

        // The flag is written before the snapshot is logged, so only the first navigation on this
        // install sends the CMP_IABTCF events.
        if (!analytics){ //primera
            SharedPreferences.Editor editor = mispreferencias.edit();
            editor.putBoolean("CMP_IABTCF_analytics", true);
            // commit writes synchronously, so the flag is stored before finish() ends the
            // activity.
            editor.commit();

            // A missing key reads as 0, which is logged as "0".
            String CMP_IABTCF_gdprApplies =  String.valueOf(preferences.getInt("IABTCF_gdprApplies",0));
            String CMP_IABTCF_PurposeConsents = preferences.getString("IABTCF_PurposeConsents","");
            String CMP_IABTCF_hasNonPersonalizedAdsConsent =  String.valueOf(this.hasNonPersonalizedAdsConsent(this));
            String CMP_IABTCF_hasPersonalizedAdsConsent =  String.valueOf(this.hasPersonalizedAdsConsent(this));
            // The values are joined with no separator. For example, gdprApplies 1,
            // non-personalized true, personalized false and purposes "1111" log as
            // "1truefalse1111".
            logEventAnalytics("CMP_IABTCF_GENERAL",CMP_IABTCF_gdprApplies+CMP_IABTCF_hasNonPersonalizedAdsConsent+CMP_IABTCF_hasPersonalizedAdsConsent+CMP_IABTCF_PurposeConsents);
            logEventAnalytics("CMP_IABTCF_gdprApplies",CMP_IABTCF_gdprApplies);
            logEventAnalytics("CMP_IABTCF_PurposeConsents",CMP_IABTCF_PurposeConsents);
            // Logged as "non-personalized/personalized", for example "true/false".
            logEventAnalytics("CMP_IABTCF_canshowAds",CMP_IABTCF_hasNonPersonalizedAdsConsent+"/"+CMP_IABTCF_hasPersonalizedAdsConsent);
        }
        logMessage("NavigateToMain desde "+origen);
        logEventAnalytics("CMP_NavigateToMain_MOTIVO",origen);
        // When not resumed, Main is not started here; the request waits for onResume.
        if (resumed ) {
            // Atomic test-and-set: a timer, an ad callback and a button tap can all arrive, but
            // only the first starts Main.
            if (closeNavigate.getAndSet(true)) {
                logMessage("navigateToMain llamado otra vez desde + "+origen+" , no entramos");
                return;
            }
            logEventAnalytics("CMP_navigateToMain", "OK");
            logMessage("Transicionamos a Main.class desde "+origen);
            // Both timers are cancelled so neither the timeout nor the error-button swap fires
            // while leaving.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            loadingHandler.removeCallbacks(loadingRunnable);
            imageViewPlay.clearAnimation();
            // Boolean.TRUE.equals also handles the boxed field being null.
            if (Boolean.TRUE.equals(loadingFailed)) {
                logEventAnalytics("CMP_navigateToMain", "play->loading");
                imageViewPlay.setImageResource(R.drawable.anterior);
            }
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
            // finish() removes the splash, so Back from Main does not return to it.
            finish();
        } else {
            logEventAnalytics("CMP_navigateToMain", "navigateToMain_but_notcalled");
            // Stays set. onResume checks it only after a pause and calls navigateToMain again.
            navigatePending.set(true);
        }
    }
    /**
     * Navigation used after an app-open ad is dismissed. Unlike navigateToMain it does not check
     * resumed, so it starts Main straight away. Its analytics block runs only when the
     * CMP_IABTCF_analytics flag is already true.
     */
    private void NavigateToMainCloseAppOpen() {
        boolean analytics = mispreferencias.getBoolean("CMP_IABTCF_analytics",false);

        if (analytics){
            SharedPreferences.Editor editor = mispreferencias.edit();
            editor.putBoolean("CMP_IABTCF_analytics", true);
            editor.commit();

            String CMP_IABTCF_gdprApplies =  String.valueOf(preferences.getInt("IABTCF_gdprApplies",0));
            String CMP_IABTCF_PurposeConsents = preferences.getString("IABTCF_PurposeConsents","");
            String CMP_IABTCF_hasNonPersonalizedAdsConsent =  String.valueOf(this.hasNonPersonalizedAdsConsent(this));
            String CMP_IABTCF_hasPersonalizedAdsConsent =  String.valueOf(this.hasPersonalizedAdsConsent(this));
            logEventAnalytics("CMP_IABTCF_GENERAL",CMP_IABTCF_gdprApplies+CMP_IABTCF_hasNonPersonalizedAdsConsent+CMP_IABTCF_hasPersonalizedAdsConsent+CMP_IABTCF_PurposeConsents);
            logEventAnalytics("CMP_IABTCF_gdprApplies",CMP_IABTCF_gdprApplies);
            logEventAnalytics("CMP_IABTCF_PurposeConsents",CMP_IABTCF_PurposeConsents);
            logEventAnalytics("CMP_IABTCF_canshowAds",CMP_IABTCF_hasNonPersonalizedAdsConsent+"/"+CMP_IABTCF_hasPersonalizedAdsConsent);
        }
        logMessage("NavigateToMainCloseAppOpen");
        logEventAnalytics("CMP_NavigateToMain_MOTIVO","closeAppOpen");
        // Uses the same closeNavigate flag as navigateToMain, so at most one of the two paths
        // starts Main.
        if (closeNavigate.getAndSet(true)) {
            logMessage("NavigateToMain llamado otra vez desde NavigateToMainCloseAppOpen");
            return;
        }
        logEventAnalytics("CMP_navigateToMain", "navigateToMain_but_notcalled");
        logMessage("Transicionamos a Main.class desde NavigateToMainCloseAppOpen");
        timeoutHandler.removeCallbacks(timeoutRunnable);
        loadingHandler.removeCallbacks(loadingRunnable);
        imageViewPlay.clearAnimation();
        if (Boolean.TRUE.equals(loadingFailed)) {
            logEventAnalytics("CMP_navigateToMain", "play->loading");
            imageViewPlay.setImageResource(R.drawable.anterior);
        }
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
    }
    private void logMessage(String origen) {
    }

    /**
     * Issues an asynchronous consent-info update whose listeners decide between the SDK and Main.
     * Right after issuing it, the method checks canRequestAds() on the stored state, so a user who
     * answered on an earlier launch can start the SDK at once.
     */
    private void requestConsent() {
        ConsentRequest params = new ConsentRequest.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // Kept in a field because the form-dismissed listener reads canRequestAds() from it.
        consentInformation = ConsentManager.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Setting this first stops onTimeout from navigating while the form is
                        // loading or open.
                        canRequestAds = true;

                        // 2. MOSTRAR EL FORMULARIO
                        ConsentManager.loadAndShowConsentFormIfRequired(CMP_new_consent.this, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                logMessage("Formulario cerrado");

                                // 3. VERIFICAR ERRORES
                                if (formError != null) {
                                    // A form error is only logged; the flow still goes on to the
                                    // canRequestAds() check below.
                                    Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                    logMessage("Formulario error al cerrar");
                                    logEventAnalytics("CMP_consentInformation","loadAndShowError");
                                }

                                // 4. VERIFICAR SI PODEMOS CARGAR ADS DESPUÉS DE MOSTRAR EL FORMULARIO
                                if (consentInformation.canRequestAds()) {
                                    // AHORA SÍ PODEMOS INICIALIZAR
                                    logEventAnalytics("CMP_consentInformation","onConsentFormDismissed()-canRequestAds()");
                                    // If the immediate check below has already initialized the
                                    // SDK, this call returns at the mobileAdsInitializeCalled
                                    // guard.
                                    initializeMobileAdsSdk("Cierre CMP: Permitir, ManagOpt, no es EEA, ...");
                                } else {
                                    logEventAnalytics("CMP_consentInformation","onConsentFormDismissed()-canNOTRequestAds()");
                                    // Without permission for ads, the SDK is never initialized and
                                    // the user goes straight to Main.
                                    navigateToMain("ConsentInformation-Cannot requestAds");
                                }
                            }
                        });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        logEventAnalytics("CMP_consentInformation","onConsentInfoUpdateFailure()");
                        Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        // Also set on failure, so the timeout does not start a second navigation;
                        // closeNavigate would drop one anyway.
                        canRequestAds = true;
                        navigateToMain("requestConsentInfoUpdate_error");

                    }
                });
        // Comprobamos que se nos deje pedir el Ads.
        if (consentInformation.canRequestAds()) {
            // This runs synchronously after the request is issued, before either listener, using
            // the consent state stored on an earlier launch.
            logEventAnalytics("CMP_consentInformation","canRequestAds()");
            canRequestAds = true;
            initializeMobileAdsSdk("Ya ha dado consentimiento o no es necesario porque es outside EU");
        }
    }
    private void startSplashAnimation() {
        // The pulse runs until showPlayButtonError or a navigation clears it.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate_color); //vibration
        imageViewPlay.startAnimation(animation);
    }

    //IABTCF functions - comprobacion de consents
    // Comprueba si el usuario ha dado consentimiento para anuncios no personalizados según IAB TCF
    public static boolean hasNonPersonalizedAdsConsent(Context context) {
        // The application context gives the same default preferences store whatever context the
        // caller passes.
        Context applicationContext = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // Obtener las cadenas de consentimiento de SharedPreferences
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        int gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0);

        // Definir ID de proveedor de Google
        int firstPartyId = 755;
        // Position 755 in the vendor strings; a string shorter than 755 characters gives false.
        boolean googleConsent = hasConsentBit(vendorConsents, firstPartyId);
        boolean googleLegitimateInterest= hasConsentBit(vendorLegitimateInterests, firstPartyId);

        // Propósitos que requieren consentimiento (bloqueo si falta alguno).
        List<Integer> requiredPurpose = new ArrayList<>();
        requiredPurpose.add(1);

        // Propósitos que requieren consentimiento o interés legítimo (bloqueo si falta alguno).
        List<Integer> requiredConsentOrLegitimateInterest = new ArrayList<>();
        requiredConsentOrLegitimateInterest.add(2);
        requiredConsentOrLegitimateInterest.add(7);
        requiredConsentOrLegitimateInterest.add(9);
        requiredConsentOrLegitimateInterest.add(10);

        // Example: gdprApplies 1, purpose bit 1 is '1' and the vendor bit is set, so the check
        // moves on. If purpose 2 has neither basis with its matching vendor flag, the result is
        // false.
        if (gdprApplies == 1) {
            // Verificar propósitos principales (total bloqueo si falta alguno)
            if (hasConsentForPurposes(requiredPurpose, purposeConsents, googleConsent)) {
                // Verificar propósitos con consentimiento o interés legítimo
                return hasConsentOrLegitimateInterest(requiredConsentOrLegitimateInterest,
                        purposeConsents, purposeLegitimateInterests,
                        googleConsent, googleLegitimateInterest);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    // Comprueba si el usuario ha dado consentimiento para anuncios personalizados según IAB TCF
    public static boolean hasPersonalizedAdsConsent(Context context) {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        // Obtener las cadenas de consentimiento de SharedPreferences
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        int gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0);

        // Definir ID de proveedor de Google
        int firstPartyId = 755;
        boolean googleConsent = hasConsentBit(vendorConsents, firstPartyId);
        boolean googleLegitimateInterest= hasConsentBit(vendorLegitimateInterests, firstPartyId);
        // Propósitos que requieren consentimiento (bloqueo si falta alguno).
        List<Integer> requiredPurpose = new ArrayList<>();
        requiredPurpose.add(1);
        // Example: purpose consents starting "1100" lack bit 3, so this returns false even when
        // the non-personalized check passes.
        requiredPurpose.add(3);
        requiredPurpose.add(4);

        // Propósitos que requieren consentimiento o interés legítimo (bloqueo si falta alguno).
        List<Integer> requiredConsentOrLegitimateInterest = new ArrayList<>();
        requiredConsentOrLegitimateInterest.add(2);
        requiredConsentOrLegitimateInterest.add(7);
        requiredConsentOrLegitimateInterest.add(9);
        requiredConsentOrLegitimateInterest.add(10);

        if (gdprApplies == 1) {
            // Verificar propósitos principales (total bloqueo si falta alguno)
            if (hasConsentForPurposes(requiredPurpose, purposeConsents, googleConsent)) {
                // Verificar propósitos con consentimiento o interés legítimo
                return hasConsentOrLegitimateInterest(requiredConsentOrLegitimateInterest,
                        purposeConsents, purposeLegitimateInterests,
                        googleConsent, googleLegitimateInterest);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Every event carries its detail in a single "name" string parameter.
     */
    private void logEventAnalytics(String event, String param) {
        Bundle bundle = new Bundle();
        bundle.putString("name", param);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * The parameter reads day and hours joined by an underscore, for example day 3 and 5 hours
     * gives "3_5".
     */
    private void logEventAnalyticsButtonClick(int day,long hoursElapsed) {
        Bundle bundle = new Bundle();
        bundle.putString("name", day+"_"+hoursElapsed);
        firebaseAnalytics.logEvent("notification_click", bundle);
    }
    /**
     * Hour of day from 0 to 23, taken from Calendar.HOUR_OF_DAY.
     */
    private void logEventAnalyticsButtonClickHour(int hour) {
        Bundle bundle = new Bundle();
        bundle.putString("name", String.valueOf(hour));
        firebaseAnalytics.logEvent("notification_click_hour", bundle);
    }

    //Utils CMP functions dedicated to IABTCF
    /**
     * Comprueba si el bit de una posición concreta está concedido en una cadena de consentimientos.
     *
     * @param consentString Cadena de bits que contiene los consentimientos.
     * @param index         Posición del bit (empezando en 1).
     * @return true si el bit está a '1', false en caso contrario.
     */
    private static boolean hasConsentBit(String consentString, int index) {
        if (consentString == null) {
            return false;
        }
        // Asegúrate de que el índice esté dentro del rango de la cadena de bits
        if (consentString.length() >= index && consentString.charAt(index - 1) == '1') {
            return true;
        }
        return false;
    }

    /**
     * Comprueba si se ha otorgado consentimiento para una lista de propósitos específicos.
     *
     * @param purposeIds     Lista de identificadores de propósitos a verificar.
     * @param purposeConsent Cadena de bits que contiene los consentimientos (IABTCF_PurposeConsents).
     * @param vendorCon      Si el proveedor tiene consentimiento.
     * @return vendorCon si se han otorgado todos los propósitos, false en caso contrario.
     */
    private static boolean hasConsentForPurposes(List<Integer> purposeIds, String purposeConsent, boolean vendorCon) {
        for (int purposeId : purposeIds) {
            if (!hasConsentBit(purposeConsent, purposeId)) {
                Log.e(TAG, "hasConsentFor: denied for purpose #" + purposeId);
                return false;
            }
        }
        return vendorCon;
    }


    /**
     * Comprueba si se ha otorgado consentimiento o interés legítimo para una lista de propósitos.
     *
     * @param purposeIds             Lista de identificadores de propósitos a verificar.
     * @param purposeConsents        Cadena de bits que contiene los consentimientos (IABTCF_PurposeConsents).
     * @param purposeLegitimateInterests Cadena de bits que contiene los intereses legítimos (IABTCF_PurposeLegitimateInterests).
     * @return true si se han otorgado todos los propósitos, false en caso contrario.
     */
    private static boolean hasConsentOrLegitimateInterest(List<Integer> purposeIds,
                                                          String purposeConsents,
                                                          String purposeLegitimateInterests,
                                                          boolean vendorCon,
                                                          boolean vendorLLI) {
        //si (no tiene li y no tiene consent con google)
        for (int purposeId : purposeIds) {
            boolean hasLegitimateInterest = hasConsentBit(purposeLegitimateInterests, purposeId) && vendorLLI;
            boolean hasConsent = hasConsentBit(purposeConsents, purposeId) && vendorCon;

            if (hasLegitimateInterest || hasConsent) {
                continue;
            }

            Log.e(TAG,"hasConsentOrLegitimateInterestFor: denied for #" + purposeId);
            // The first failing purpose ends the loop; any purposes after it are not checked.
            return false;
        }
        return true;
    }

    //Fin utils CMP functions



    private void initializeMobileAdsSdk(String origen) {
        if (mobileAdsInitializeCalled.getAndSet(true)) {
            // No inicializa otra vez
            logMessage("initializeMobileAdsSdk llamado otra vez desde "+origen+", no entramos");
            return;
        }
        //Tiene consentimiento y puede usar el SDK para pedir Ads..
        logMessage("InitializeMobileAdsSdk desde "+origen);
        MobileAds.initialize(this);
        // The SDK takes this as a volume from 0 to 1 for ad audio, here 30 percent.
        MobileAds.setAppVolume(0.3f);
        // Absent on a fresh install, so the first run takes the else branch and stores true.
        boolean firstMobileAdsAccess = mispreferencias.getBoolean("firstaccess_app_open_show", false);
        if (firstMobileAdsAccess) {
            logEventAnalytics("CMP_initializeMobileAdsSdk", "User_recurrente->cargaAppOpen");
            logMessage("Usuario recurrente carga_AppOpen");
            loadAppOpenAd();
        } else {
            SharedPreferences.Editor editor = mispreferencias.edit();
            editor.putBoolean("firstaccess_app_open_show", true);
            editor.commit();
            logEventAnalytics("CMP_initializeMobileAdsSdk", "User_New->ToMain");
            logMessage("Primer acceso usuario nuevo");
            // Passes on the caller's reason, so the analytics show which consent path led here.
            navigateToMain(origen);
        }
    }

    //Google AppOpen
    //muestro anuncio
    public void showAppOpenAd() {
        logMessage("mostrar_app_open");
        if (!this.isShowingAd && this.appOpenAd != null) {
            boolean isPremium = mispreferencias.getBoolean("isPremium", false);
            // El AppOpen al entrar queda desactivado para todos los usuarios
            isPremium = true;
            // Besides the premium flag, an ad is shown only if the loading timer has not already
            // switched to the error button.
            if (!isPremium && !loadingFailed) {
                // Set the Callback that will be invoked when the ad is dismissed from full screen content.
                FullScreenContentCallback callback = new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        logEventAnalytics("CMP_mostrar_app_open", "onAdDismissed");
                        // Anuncio se cierra
                        appOpenAd = null;
                        isShowingAd = false;
                        // The dismiss path uses NavigateToMainCloseAppOpen, which does not wait
                        // for resumed.
                        NavigateToMainCloseAppOpen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        logEventAnalytics("CMP_mostrar_app_open", "onAdFailedToShow");
                        appOpenAd = null;
                        isShowingAd = false;
                        navigateToMain("Error show AppOpen");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {}
                };

                logEventAnalytics("CMP_mostrar_app_open", "show()");
                // Set before show() so that another call while the ad is up does not try to show
                // it again.
                isShowingAd = true;
                appOpenAd.setFullScreenContentCallback(callback);
                appOpenAd.show(this);
                return;
            }
        }
        // After a loading failure nothing navigates from here, leaving the play button or the
        // timeout to move on.
        if (!loadingFailed) {
            logEventAnalytics("CMP_mostrar_app_open", "NoDisponible");
            navigateToMain("AppOpen no disponible");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cmp_activity_main);
        overridePendingTransition(R.anim.alpha_show,R.anim.alpha_hide);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mispreferencias=getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);

        // Sonido subir para play
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to half its maximum, for example a maximum of 15 gives 7
        // through integer division.
        if (streamVolume < 1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume / 2, 0);
        }

        imageViewPlay = findViewById(R.id.imagenPlay);
        // Text sizes scale with the diagonal in pixels. For example, a 2000 px diagonal gives 2000
        // × 0.023 × 1.1 = 50.6 px for the label and 40 px for the percentage.
        dpi = DisplayUtil.getDiagonalPixels(this);

        custom_font = Typeface.createFromAsset(getAssets(),  "fonts/fredoka_medium.ttf");
        texto = findViewById(R.id.text_viewLoading);
        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (dpi*0.023*1.1));
        texto.setTypeface(custom_font);
        textoPorcentaje = findViewById(R.id.textViewLoadingPorcentaje);
        textoPorcentaje.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (0.020*dpi));

        //Resetear el flag de sesion
        SharedPreferences.Editor editor = mispreferencias.edit();
        // Reset on every splash start so that this session's notification scheduling runs again.
        editor.putBoolean("notificaciones_programadas_sesion", false);
        editor.commit();
        if (getIntent().getBooleanExtra("fromNotification", false)){
            int day = getIntent().getIntExtra("day",0);
            long scheduledTime = getIntent().getLongExtra("scheduledTime",0);
            // Horas transcurridas desde la hora programada
            logEventAnalyticsButtonClick(day,(System.currentTimeMillis() - scheduledTime) / (1000 * 60 * 60));
            logEventAnalyticsButtonClickHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        }

        // Run with the application context; its outcome is not used by this activity.
        PlayIntegrityChecker.verify(getApplicationContext());


        //CMP Manager
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //Visible animated splash
        startSplashAnimation();
        // 1 sec Animacion Play y luego empieza la carga del Google CMP UMP.
        new Handler().postDelayed(this::startConsent, 1000);

        //timeout
        timeoutHandler = new Handler();
        timeoutRunnable = this::onTimeout;
        // Obtener tiempo desde SharedPreferences, o usar valor por defecto
        tiempo_espera_maximo = mispreferencias.getInt("tiempo_espera_maximo", 10000);
        timeoutHandler.postDelayed(timeoutRunnable, tiempo_espera_maximo);

        loadingHandler = new Handler();
        loadingRunnable = this::showPlayButtonError;
        // Always twice the timeout, for example a stored 8000 gives 16000 ms before the error
        // button appears.
        tiempo_loading = tiempo_espera_maximo*2;
        loadingHandler.postDelayed(loadingRunnable, tiempo_loading);
    }
//RESUMED
    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, navigateToMain defers to navigatePending instead of starting
        // Main.
        resumed = false;
        wasPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Neither timer may run on a finished screen, such as one left with back before navigating.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        loadingHandler.removeCallbacks(loadingRunnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the pending check so that the navigateToMain call below can start Main.
        resumed = true;

        // The first resume after onCreate skips this block, because wasPaused is set only by
        // onPause.
        if (wasPaused) {  // Solo si viene de estar en pausa
            wasPaused = false;

            if (navigatePending.get()) {
                logEventAnalytics("CMP_onResume", "navigateToMain");
                navigateToMain("onResume");
            } else {
                logEventAnalytics("CMP_onResume", "Nothing");
            }
        }
    }


    //Integración AppOpen
    public void loadAppOpenAd() {
        if (this.isLoadingAd) {
            return; // Evita cargas múltiples.
        }
        if (this.appOpenAd != null) {
            return; // Evita cargas múltiples.
        }
        this.isLoadingAd = true;
        this.logEventAnalytics("CMP_cargar_app_open","isLoadingAd");
        logMessage("cargar_app_open");
        // Load an ad.
        AppOpenAd.load(
                this,
                "YOUR_APP_OPEN_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        logEventAnalytics("CMP_cargar_app_open","onAdFailedToLoad");
                        isLoadingAd = false;
                        // A load failure ends the splash; no retry is made.
                        navigateToMain("LoadingAppOpen error");
                    }
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        logEventAnalytics("CMP_cargar_app_open","onAdLoaded");
                        // When not resumed, the ad is dropped, and navigateToMain sets
                        // navigatePending for onResume to act on.
                        if (resumed) {
                            logEventAnalytics("CMP_cargar_app_open","onAdLoaded_estoy_dentro");
                            // App Open Ad is ready.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            showAppOpenAd();
                        } else {
                            logEventAnalytics("CMP_cargar_app_open","onAdLoaded_estoy_fuera");
                            navigateToMain("onAdLoaded no estoy dentro");
                        }
                    }
                });

    }

}
