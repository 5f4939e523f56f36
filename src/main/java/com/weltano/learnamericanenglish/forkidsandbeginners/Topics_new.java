/*
 * Shows the topic map screen: a list of three-cell rows built from GameConfig tables, where each
 * cell is a lesson topic, a level header, a trophy or a spacer, under a header with the learner's
 * stars, diamonds, trophies and coins. onCreate reads SharedPreferences and the Statistics and
 * Trophy tables through DBPrueba and loadStarDiamondsStatus. Those two methods fill the counters,
 * the trophy flags and the status grid that TopicsAdapter reads while binding cells. A tap on a
 * cell either opens a popup built here (topic dialog, level summary, locked trophy) or starts
 * another activity, and most launches finish this activity after a short delay. The screen also
 * decides when to show the rating popup, asks for the notification permission, schedules reminder
 * alarms through AlarmManager and logs most user actions to Firebase Analytics.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.quiz.DisplayUtil;
import app.quiz.GameConfig;
import app.quiz.StatsDbHelper;

/**
 * Fields are filled in onCreate in a fixed order and then read by the popups, the scroll listener
 * and the inner adapter, so most of them are valid only after onCreate has run.
 */
public class Topics_new extends Activity implements OnClickListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 1;

    /**
     * Preference key written once the notification permission dialog has been launched. After
     * that, onCreate no longer defers a new request and instead checks whether alarms can be
     * scheduled.
     */
    private static final String NOTIFICATIONS_REQUESTED = "NotificationRequested";

    private static final String TAG = "Topics_new";
    private static final String KEY_NOTIFICATION_ERROR = "notification_CatchException";
    private static final String KEY_NOTIFICATION_POST = "notification_post_notification";

    private static final String BUTTON_SEND = "Send";

    /**
     * Boolean intent extra read in onCreate. When it is true and MessageRate is 2, it advances the
     * counter that shows the rating popup on every third such arrival.
     */
    private static final String EXTRA_USER_HAPPY = "usuario_contento";

    /**
     * Analytics labels logged when the matching side bubble is tapped to jump to a level row or to
     * the trophy rows.
     */
    private static final String BURBUJA_LEVEL1 = "burbuja_level1";
    private static final String BURBUJA_LEVEL2 = "burbuja_level2";
    private static final String BURBUJA_LEVEL3 = "burbuja_level3";
    private static final String BURBUJA_LEVEL_TROPHIES = "burbuja_level_trophies";

    /**
     * Intent extra that tells Exam or Exam_trophy whether the diamond version is started;
     * showDialog sets it from the topic's star3 value.
     */
    private static final String EXTRA_DIAMOND = "diamond";

    /**
     * Intent extra naming which minigame Minigames starts. The listen, memory and write buttons in
     * showDialog share one Intent and overwrite this value right before each launch.
     */
    private static final String EXTRA_MINIGAME = "minigame";
    private static final String MINIGAME_1_KEY = "1";
    private static final String MINIGAME_1_STAT = "minijuego1";
    private static final String MINIGAME_2_STAT = "minijuego2";
    private static final String MINIGAME_4_KEY = "4";
    private static final String MINIGAME_4_STAT = "minijuego4";
    private static final String MINIGAME_5_KEY = "5";
    private static final String MINIGAME_5_STAT = "minijuego5";
    /**
     * Analytics labels for the exam button, chosen in showDialog from the topic's current star
     * level, so the log shows which exam stage was started.
     */
    private static final String EXAM_KEY = "exam";
    private static final String EXAME_1_STAR_KEY = "exam_1star";
    private static final String EXAM_2_STAR_KEY = "exam_2star";
    private static final String EXAM_3_STAR_KEY = "exam_3star";
    private static final String EXAM_DIAMOND_KEY = "exam_diamond";
    private static final String EXAM_DIAMOND_2_KEY = "exam_diamond_2";

    /**
     * Event name and origin label shared by both mensaje_valoracion overloads for the rating popup
     * events.
     */
    private static final String MESSAGE_PART_ACTION = "mensaje_valoracion";
    private static final String MESSAGE_PART_TOPICS = "Topics";

    private ImageView bubbleLevel3;
    private FirebaseAnalytics firebaseAnalytics;
    private ImageView bubbleTrophies;
    private String level1Name;
    private String level2Name;
    private String level3Name;
    private String bronzeName;
    /**
     * Row indexes in topicGrid of the rows holding level1, level2, level3 and bronze. They are
     * searched in onCreate only when the bubble side bar is used, and the bubble taps scroll to
     * them.
     */
    private int level1Index;
    private int level2Index;
    private int level3Index;
    private int bronzeIndex;
    /**
     * Bubble currently highlighted, 1 to 4, or -1 before the first scroll event; the scroll
     * listener swaps images only when the stage it computes differs from this value.
     */
    private int bubbleStage;
    private RecyclerView topicsList;
    /**
     * Screen diagonal in pixels from DisplayUtil; text sizes here are fractions of it, e.g. a 2200
     * px diagonal gives 2200*0.014*1.1, about 33.9 px, for the header counters.
     */
    private double textScale;
    /**
     * Stage of the first-run tutorial inside the topic dialog. It is set to 1 when the tutorial is
     * shown and incremented by each tap on the next area; 2, 3 and 4 select a stage and any higher
     * value closes the tutorial.
     */
    private int tutorialStep;
    /**
     * Read from mostrar_articulos (default true); when set, topic labels show the article string
     * on a line above the topic name.
     */
    private Boolean showArticles;
    private Animation pulseAnimation;
    /**
     * Screen width in pixels, reduced in onCreate for lower aspect ratios. It is passed to
     * TopicsAdapter, where it becomes the base for cell text sizes.
     */
    double screenWidth;
    /**
     * Cell width in pixels computed in onCreate from the aspect ratio; every adapter LayoutParams
     * and the bubble container width are derived from it.
     */
    int cardWidth;
    /**
     * Rows of topic keys from GameConfig.categoryTable. Each row becomes one RecyclerView item
     * with three cells, and special keys such as vacio1, level2 or bronze select non-topic cells.
     */
    String[][] topicGrid;
    /**
     * Parallel to topicGrid; the entry at the same row and column is passed on as the num extra
     * for the chosen topic.
     */
    String[][] topicGridTypes;
    /**
     * Parallel to topicGrid for the first three columns and filled by loadStarDiamondsStatus: 0
     * means no stars, 1 to 3 the stars earned, 4 the diamond earned.
     */
    int[][] status;
    private Animation starAnimation;
    private Animation diamondAnimation;
    ImageView starIcon;
    ImageView diamondIcon;
    TextView textViewStars;
    TextView textViewDiamonds;
    TextView textViewMonedas;
    /**
     * Header totals computed in DBPrueba: the counts earned and the maximum possible (three stars
     * and one diamond per Statistics row). showUserPopup reuses them.
     */
    int numStarsCurrentChallenges;
    int numDiamondsCurrentChallenges;
    int numStarsTotalChallenges;
    int numDiamondsTotalChallenges;
    private LinearLayout layoutExp;
    private ImageView imageAvatarMain;
    private TextView avatarName;
    private ImageView imageMonedasButton;
    private ImageView imageMonedasView;
    private LinearLayout layoutMonedas;
    private ImageView iconAyuda;
    private ImageView imageBtnBack;
    /**
     * The MisPreferencias SharedPreferences opened in onCreate. Every flag, counter and saved
     * position in this class lives here and is written with commit, which blocks until the write
     * is stored.
     */
    private SharedPreferences todoJuegos;
    private FrameLayout ly_baner_ad;
    private String transitionStyle;
    private AdView adView;
    private Typeface quicksandFontBold;
    /**
     * Trophy flags set in DBPrueba. A common flag is set by a Trophy row with complete=1 or
     * complete=2, a diamond flag only by complete=2; they gate the silver and gold cells and
     * choose the trophy images.
     */
    private boolean bronzeActivated;
    private Typeface fontFredoka;
    private boolean silverActivated;
    private boolean activityActive;
    private boolean goldActivated;
    private boolean bronzeDiamondActivated;
    private FrameLayout bubblesContainer;
    private boolean silverDiamondActivated;
    private ImageView bubbleLevel1;
    private boolean goldDiamondActivated;
    private ImageView bubbleLevel2;

    /**
     * Set when a topic dialog opens; showRatePopup checks it and does not show the rating popup
     * over that dialog.
     */
    private boolean popupShown = false;

    /**
     * Topic keys bucketed by loadStarDiamondsStatus: starTopics0 holds diamond topics, and
     * starTopics3, 2 and 1 hold the highest star earned when the topic is not already in a higher
     * star list. The status grid and level() read them.
     */
    ArrayList starTopics3 = new ArrayList();
    ArrayList starTopics2 = new ArrayList();
    ArrayList starTopics1 = new ArrayList();
    ArrayList starTopics0 = new ArrayList();
    // Valoración elegida en el popup de valoración (1-5)
    private int popupIndex = 0;
    /**
     * Set when the notification permission dialog is launched, which also keeps showRatePopup from
     * showing for the rest of this activity's life.
     */
    private boolean permissionRequested = false;


    /**
     * Keeps high-water marks in num_estrellas and num_diamonds and logs an event only when a count
     * exceeds its stored value, so each new total is reported once. Example: with 10 stars stored
     * and 12 now, it writes 12 and logs stars_12; a later call with 12 or fewer logs nothing.
     * Diamonds follow the same rule independently.
     */
    private void analyticsStarsDiamonds(int numStars, int numDiamonds) {
        if (numStars > todoJuegos.getInt("num_estrellas", 0)) {
            SharedPreferences.Editor editor = todoJuegos.edit();
            editor.putInt("num_estrellas", numStars);
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString("name", "stars_" + numStars);
            firebaseAnalytics.logEvent("Stars", bundle);
        }
        if (numDiamonds > todoJuegos.getInt("num_diamonds", 0)) {
            SharedPreferences.Editor editor = todoJuegos.edit();
            editor.putInt("num_diamonds", numDiamonds);
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString("name", "diamonds_" + numDiamonds);
            firebaseAnalytics.logEvent("Diamonds", bundle);
        }
    }


    private void _Toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the coin button and count, then logs the count as a bucket label. It is called from
     * onResume, so it depends on textViewMonedas, which DBPrueba binds during onCreate.
     */
    private void monedas() {
        imageMonedasButton.setVisibility(View.VISIBLE);
        textViewMonedas.setVisibility(View.VISIBLE);

        int numMonedas = todoJuegos.getInt("num_monedas", 0);
        textViewMonedas.setText(String.valueOf(numMonedas));
        Bundle bundle = new Bundle();
        // Buckets are checked from largest down, each with a strict greater-than: 42 logs +40, 6
        // to 10 log +5 and 1 to 5 log 0-5. A negative count matches no branch, and the event is
        // logged without a name.
        if (numMonedas > 1000) {
            bundle.putString("name", "+1000");
        } else if (numMonedas > 500) {
            bundle.putString("name", "+500");
        } else if (numMonedas > 100) {
            bundle.putString("name", "+100");
        } else if (numMonedas > 75) {
            bundle.putString("name", "+75");
        } else if (numMonedas > 50) {
            bundle.putString("name", "+50");
        } else if (numMonedas > 40) {
            bundle.putString("name", "+40");
        } else if (numMonedas > 30) {
            bundle.putString("name", "+30");
        } else if (numMonedas > 20) {
            bundle.putString("name", "+20");
        } else if (numMonedas > 10) {
            bundle.putString("name", "+10");
        } else if (numMonedas > 5) {
            bundle.putString("name", "+5");
        } else if (numMonedas > 0) {
            bundle.putString("name", "0-5");
        } else if (numMonedas == 0) {
            bundle.putString("name", "0");
        }
        firebaseAnalytics.logEvent("monedas", bundle);
    }


    /**
     * Counts earned and possible stars and diamonds from Statistics, sets the six trophy flags
     * from Trophy, binds and styles the three header counters and then reports the totals. It must
     * run after textScale and fontFredoka are set and before the adapter is built, because cells
     * read the trophy flags.
     */
    private void DBPrueba() {
        SQLiteOpenHelper dbPrueba = new StatsDbHelper(Topics_new.this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase dataBase = dbPrueba.getWritableDatabase();
        Cursor cDatos = dataBase.rawQuery("SELECT * FROM Statistics", null);
        Cursor cStars1Min = dataBase.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
        Cursor cStars2Min = dataBase.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
        Cursor cStars3Min = dataBase.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
        Cursor cStars3Max = dataBase.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
        Cursor trophy50 = dataBase.rawQuery("SELECT trophy FROM Trophy WHERE complete=1 ", null);
        Cursor trophy100 = dataBase.rawQuery("SELECT trophy FROM Trophy WHERE complete=2 ", null);
        numStarsCurrentChallenges = 0;
        numStarsTotalChallenges = 0;
        numDiamondsCurrentChallenges = 0;
        numDiamondsTotalChallenges = 0;
        // Each Statistics row is one challenge worth three stars and one diamond, so 40 rows give
        // 120 possible stars and 40 possible diamonds; with no rows both stay 0.
        if (cDatos.moveToFirst()) {
            numStarsTotalChallenges = cDatos.getCount() * 3;
            numDiamondsTotalChallenges = cDatos.getCount();
        }
        // Stars are the row counts summed across the four queries, so a topic with star1=1,
        // star2=1 and star3=2 adds three stars and one diamond. The condition only decides whether
        // to sum; when all four results are empty the counts stay 0.
        if (cStars1Min.moveToFirst() || cStars2Min.moveToFirst() || cStars3Min.moveToFirst() || cStars3Max.moveToFirst()) {
            numStarsCurrentChallenges = cStars1Min.getCount() + cStars2Min.getCount() + cStars3Min.getCount() + cStars3Max.getCount();
            numDiamondsCurrentChallenges = cStars3Max.getCount();

        }
        bronzeActivated = false;
        silverActivated = false;
        goldActivated = false;

        // A complete=1 row means the common trophy only, and trophy names other than the three
        // metals are ignored. The first row is read before the loop because moveToFirst has
        // already placed the cursor on it.
        if (trophy50.moveToFirst()) {
            if (trophy50.getString(0).equals("bronze")) {
                bronzeActivated = true;
            } else if (trophy50.getString(0).equals("silver")) {
                silverActivated = true;
            } else if (trophy50.getString(0).equals("gold")) {
                goldActivated = true;
            }

            while (trophy50.moveToNext()) {
                if (trophy50.getString(0).equals("bronze")) {
                    bronzeActivated = true;
                } else if (trophy50.getString(0).equals("silver")) {
                    silverActivated = true;
                } else if (trophy50.getString(0).equals("gold")) {
                    goldActivated = true;
                }
            }
        }
        bronzeDiamondActivated = false;
        silverDiamondActivated = false;
        goldDiamondActivated = false;

        // complete=2 marks the diamond trophy and also turns on the common flag for the same
        // metal, so later checks of bronzeActivated hold even without a complete=1 row.
        if (trophy100.moveToFirst()) {
            if (trophy100.getString(0).equals("bronze")) {
                bronzeDiamondActivated = true;
                bronzeActivated = true;
            } else if (trophy100.getString(0).equals("silver")) {
                silverDiamondActivated = true;
                silverActivated = true;
            } else if (trophy100.getString(0).equals("gold")) {
                goldDiamondActivated = true;
                goldActivated = true;
            }
            while (trophy100.moveToNext()) {
                if (trophy100.getString(0).equals("bronze")) {
                    bronzeDiamondActivated = true;
                    bronzeActivated = true;
                } else if (trophy100.getString(0).equals("silver")) {
                    silverDiamondActivated = true;
                    silverActivated = true;
                } else if (trophy100.getString(0).equals("gold")) {
                    goldDiamondActivated = true;
                    goldActivated = true;
                }
            }
        }

        // Cursors, database and helper are closed before the views are touched, because the counts
        // are already copied into fields.
        cDatos.close();
        cStars1Min.close();
        cStars2Min.close();
        cStars3Min.close();
        cStars3Max.close();
        trophy50.close();
        trophy100.close();
        dataBase.close();
        dbPrueba.close();

        textViewStars = (TextView) findViewById(R.id.textStats);
        // Header text is 1.54% of the diagonal in pixels; a 2000 px diagonal gives about 30.8 px.
        textViewStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.014*1.1));
        textViewStars.setTypeface(fontFredoka);
        textViewDiamonds = (TextView) findViewById(R.id.textStats_2);
        textViewDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.014*1.1));
        textViewDiamonds.setTypeface(fontFredoka);
        textViewMonedas = (TextView) findViewById(R.id.textStats_3);
        textViewMonedas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.014*1.1));
        textViewMonedas.setTypeface(fontFredoka);
        textViewStars.setText(String.valueOf(numStarsCurrentChallenges));
        textViewDiamonds.setText(String.valueOf(numDiamondsCurrentChallenges));


        // Reported last, after the fields hold their final values, so analytics only sees the
        // fully summed counts.
        analyticsStarsDiamonds(numStarsCurrentChallenges, numDiamondsCurrentChallenges);
    }


    /**
     * Logs a rating popup event whose name joins the action and the origin, e.g. NO_Topics; the
     * three-argument overload appends the chosen star count, as in Send_Topics_4.
     */
    private void mensaje_valoracion(String valoracion, String origen) {
        Bundle bundle = new Bundle();
        bundle.putString("name", valoracion + "_" + origen);
        firebaseAnalytics.logEvent(MESSAGE_PART_ACTION, bundle);
    }
    private void mensaje_valoracion(String valoracion, String origen, int nota) {
        Bundle bundle = new Bundle();
        bundle.putString("name", valoracion + "_" + origen + "_" + nota);
        firebaseAnalytics.logEvent(MESSAGE_PART_ACTION, bundle);
    }


    /**
     * Logs, under the minijuegos event, which activity or exam button was pressed in the topic
     * dialog.
     */
    private void analyticsCountBurbuja(String s) {
        Bundle bundle = new Bundle();
        bundle.putString("name", s);
        firebaseAnalytics.logEvent("minijuegos", bundle);
    }


    /**
     * Logs under tematicas with a topico_ prefix. It is used for opened topics and also for screen
     * actions such as popup or bubble taps, so the label is not always a topic key.
     */
    private void analyticsCountTopic(String topico) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "topico_" + topico);
        firebaseAnalytics.logEvent("tematicas", bundle);
    }

    /**
     * Logs notification failures; callers append the exception message to the method name, so the
     * label carries both.
     */
    private void notiException(String location) {
        Bundle bundle = new Bundle();
        bundle.putString("name", location);
        firebaseAnalytics.logEvent(KEY_NOTIFICATION_ERROR, bundle);
    }

    /**
     * Logs the outcome of the notification permission dialog, either accepted or denied.
     */
    private void notiPost(String location) {
        Bundle bundle = new Bundle();
        bundle.putString("name", location);
        firebaseAnalytics.logEvent(KEY_NOTIFICATION_POST, bundle);
    }

    /**
     * Converts the display width from pixels to density-independent units, which the adaptive
     * banner size expects; e.g. 1080 px at density 2.625 gives a width of 411.
     */
    private AdSize adSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Buckets topic keys by best result and turns them into the status grid that TopicsAdapter
     * reads. It appends to the starTopics fields and is called once from onCreate.
     */
    private void loadStarDiamondsStatus() {
        SQLiteOpenHelper dbPrueba = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase dataBase = dbPrueba.getWritableDatabase();
        Cursor cStars1Min = dataBase.rawQuery("SELECT topic FROM Statistics WHERE star1=1 ", null);
        Cursor cStars2Min = dataBase.rawQuery("SELECT topic FROM Statistics WHERE star2=1 ", null);
        Cursor cStars3Min = dataBase.rawQuery("SELECT topic FROM Statistics WHERE star3=1 ", null);
        Cursor cStars3Max = dataBase.rawQuery("SELECT topic FROM Statistics WHERE star3=2 ", null);

        if (cStars3Max.moveToFirst()) {
            starTopics0.add(cStars3Max.getString(0));
            while (cStars3Max.moveToNext()) {
                starTopics0.add(cStars3Max.getString(0));
            }
        }

        // The star3=1 topics are collected before star2 and star1, so the lower buckets can skip
        // any topic already placed higher. A topic with both star1 and star2 set ends up only in
        // starTopics2.
        if (cStars3Min.moveToFirst()) {
            starTopics3.add(cStars3Min.getString(0));
            while (cStars3Min.moveToNext()) {
                starTopics3.add(cStars3Min.getString(0));
            }
        }
        if (cStars2Min.moveToFirst()) {
            if (!starTopics3.contains(cStars2Min.getString(0))) {
                starTopics2.add(cStars2Min.getString(0));
            }
            while (cStars2Min.moveToNext()) {
                if (!starTopics3.contains(cStars2Min.getString(0))) {
                    starTopics2.add(cStars2Min.getString(0));
                }
            }
        }
        if (cStars1Min.moveToFirst()) {
            if (!starTopics2.contains(cStars1Min.getString(0)) && !starTopics3.contains(cStars1Min.getString(0))) {
                starTopics1.add(cStars1Min.getString(0));
            }
            while (cStars1Min.moveToNext()) {
                if (!starTopics2.contains(cStars1Min.getString(0)) && !starTopics3.contains(cStars1Min.getString(0))) {
                    starTopics1.add(cStars1Min.getString(0));
                }
            }
        }

        cStars1Min.close();
        cStars2Min.close();
        cStars3Min.close();
        cStars3Max.close();
        dataBase.close();
        dbPrueba.close();

        // Generamos status[][]
        for (int i = 0; i < topicGrid.length; i++) {
            // Only columns 0 to 2 are read, so every topicGrid row needs at least three entries.
            // The star checks pick the star bucket, then the diamond check overrides it with 4;
            // the override is needed because a star3=2 topic is not in starTopics3 but can still
            // sit in starTopics1 or starTopics2.
            for (int j = 0; j < 3; j++) {
                if (starTopics1.contains(topicGrid[i][j])) {
                    status[i][j] = 1;
                } else if (starTopics2.contains(topicGrid[i][j])) {
                    status[i][j] = 2;
                } else if (starTopics3.contains(topicGrid[i][j])) {
                    status[i][j] = 3;
                } else {
                    status[i][j] = 0;
                }
                if (starTopics0.contains(topicGrid[i][j])) {
                    status[i][j] = 4;
                }
            }
        }
    }


    /**
     * Opens the level summary popup for level1, level2 or any other key, which is treated as level
     * 3. It counts stars and diamonds over the topics that are new to that level and animates two
     * progress bars and counters up from 0. The popup is full screen, focusable and closed by an
     * outside touch, the same setup the other popups here use.
     */
    private void level(String s) {
        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_level_exam, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);

        analyticsCountTopic(s);

        ImageView imageNumber = (ImageView) layout.findViewById(R.id.imageNumber);
        // The level icon resource is looked up by name as icon_ plus the key, e.g. icon_level2.
        int drawableIdTopic = getResources().getIdentifier("@drawable/icon_" + s, "drawable", getApplicationContext().getPackageName());
        imageNumber.setImageResource(drawableIdTopic);

        ArrayList aList = new ArrayList();
        ArrayList level1List = new ArrayList(Arrays.asList(GameConfig.firstCategories));
        ArrayList level2List = new ArrayList(Arrays.asList(GameConfig.allCategories));
        ArrayList level3List = new ArrayList(Arrays.asList(GameConfig.allCategoriesWithRooms));

        // Each level lists only the topics absent from lower levels. level2 takes allCategories
        // minus firstCategories, and level3 takes allCategoriesWithRooms minus both, so each topic
        // is counted in at most one of the three levels.
        if (s.equals("level1")) {
            for (int i = 0; i < level1List.size(); i++) {
                aList.add((String) level1List.get(i));
            }
        } else if (s.equals("level2")) {
            for (int i = 0; i < level2List.size(); i++) {
                if (!level1List.contains(level2List.get(i))) {
                    aList.add((String) level2List.get(i));
                }
            }
        } else {
            for (int i = 0; i < level3List.size(); i++) {
                if (!level1List.contains(level3List.get(i)) && !level2List.contains(level3List.get(i))) {
                    aList.add((String) level3List.get(i));
                }
            }
        }
        int stars = 0;
        int diamonds = 0;

        // A diamond topic counts three stars and one diamond, and any other topic counts its best
        // star bucket. E.g. three topics with a diamond, 2 stars and none give 5 stars and 1
        // diamond, out of 9 and 3.
        for (int i = 0; i < aList.size(); i++) {
            String topicResource = (String) aList.get(i);
            if (starTopics0.contains(topicResource)) {
                stars = stars + 3;
                diamonds++;
            } else if (starTopics3.contains(topicResource)) {
                stars = stars + 3;
            } else if (starTopics2.contains(topicResource)) {
                stars = stars + 2;
            } else if (starTopics1.contains(topicResource)) {
                stars = stars + 1;
            }
        }
        ProgressBar progressStars = (ProgressBar) layout.findViewById(R.id.progressStars_2);
        progressStars.setProgressDrawable(getResources().getDrawable(R.drawable.progress_exp_bronze));
        TextView textStarsLevel = (TextView) layout.findViewById(R.id.textStarsLevel);
        textStarsLevel.setTypeface(fontFredoka);
        textStarsLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));
        // The star bar runs 50 ms per star after a 500 ms delay, and its max and progress are
        // scaled by 10 so the animation has finer steps; 5 stars of 9 means progress 50 of 90 over
        // 250 ms.
        int progreesDuration = 50 * stars;

        int maxStars = aList.size() * 3;
        int maxDiamonds = aList.size();
        progressStars.setMax(10 * maxStars);
        ObjectAnimator animationStars = ObjectAnimator.ofInt(progressStars, "progress", 10 * stars);
        animationStars.setDuration(progreesDuration);
        animationStars.setInterpolator(new AccelerateDecelerateInterpolator());
        int durationLevel = 500;
        animationStars.setStartDelay(durationLevel);
        animationStars.start();

        // The counter text starts at 0/max and is updated by the ValueAnimator below, which counts
        // from 0 to stars with the same delay and duration as the bar.
        String text = 0 + "/" + maxStars;
        textStarsLevel.setText(text);

        ValueAnimator animatorStars = new ValueAnimator();
        animatorStars.setObjectValues(0, stars);
        animatorStars.setDuration(progreesDuration);
        animatorStars.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorStars.setStartDelay(durationLevel);
        animatorStars.addUpdateListener(animator -> updateLevelProgressText(textStarsLevel, maxStars, animator));
        animatorStars.start();

        ProgressBar progressDiamonds = layout.findViewById(R.id.progressDiamonds_2);
        progressDiamonds.setProgressDrawable(getResources().getDrawable(R.drawable.progress_exp_silver));
        TextView textDiamondsLevel = (TextView) layout.findViewById(R.id.textDiamondsLevel);
        textDiamondsLevel.setTypeface(fontFredoka);
        textDiamondsLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));
        // The diamond bar takes 100 ms per diamond at a scale of 100 and starts only after the
        // star animation ends (star duration plus 500 ms); with 0 diamonds its duration is zero.
        int progreesDurationDiamonds = 100 * diamonds;
        progressDiamonds.setMax(100 * maxDiamonds);
        ObjectAnimator animationDiamonds = ObjectAnimator.ofInt(progressDiamonds, "progress", 100 * diamonds);
        animationDiamonds.setDuration(progreesDurationDiamonds);
        animationDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        animationDiamonds.setStartDelay(progreesDuration + durationLevel);
        animationDiamonds.start();


        String text_2 = 0 + "/" + maxDiamonds;
        textDiamondsLevel.setText(text_2);

        ValueAnimator animatorDiamonds = new ValueAnimator();
        animatorDiamonds.setObjectValues(0, diamonds);
        animatorDiamonds.setDuration(progreesDurationDiamonds);
        animatorDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorDiamonds.setStartDelay(progreesDuration + durationLevel);
        animatorDiamonds.addUpdateListener(animator -> updateSilverProgressText(textDiamondsLevel, maxDiamonds, animator));
        animatorDiamonds.start();

        ImageView imageBronze_2 = (ImageView) layout.findViewById(R.id.imageBronze_2);
        ImageView imageDiamondsBronze_2 = (ImageView) layout.findViewById(R.id.imageDiamondsBronze_2);
        // Trophy images start as the placeholders for the level's metal and switch to the earned
        // images according to DBPrueba's flags. The diamond image changes only when the common
        // trophy is earned as well.
        if (s.equals("level1")) {
            imageBronze_2.setImageResource(R.drawable.dropdown_bronze);
            imageDiamondsBronze_2.setImageResource(R.drawable.dropdown_diamond_bronze);
            if (bronzeActivated) {
                imageBronze_2.setImageResource(R.drawable.trophy_bronze_common);
                if (bronzeDiamondActivated) {
                    imageDiamondsBronze_2.setImageResource(R.drawable.trophy_bronze_diamond);
                }
            }
        } else if (s.equals("level2")) {
            imageBronze_2.setImageResource(R.drawable.dropdown_silver);
            imageDiamondsBronze_2.setImageResource(R.drawable.dropdown_diamond_silver);
            if (silverActivated) {
                imageBronze_2.setImageResource(R.drawable.trophy_silver_common);
                if (silverDiamondActivated) {
                    imageDiamondsBronze_2.setImageResource(R.drawable.trophy_silver_diamond);
                }
            }
        } else if (s.equals("level3")) {
            imageBronze_2.setImageResource(R.drawable.dropdown_gold);
            imageDiamondsBronze_2.setImageResource(R.drawable.dropdown_diamond_gold);
            if (goldActivated) {
                imageBronze_2.setImageResource(R.drawable.trophy_gold_common);
                if (goldDiamondActivated) {
                    imageDiamondsBronze_2.setImageResource(R.drawable.trophy_gold_diamond);
                }
            }
        }
        // The two back arrows and the close icon only dismiss the popup.
        ImageView imageBack = (ImageView) layout.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ImageView imageBack_2 = (ImageView) layout.findViewById(R.id.imageBack_2);
        imageBack_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ImageView imageClose = layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    /**
     * Shows the locked-trophy popup when silver or gold is tapped without its prerequisite trophy.
     * It has no action of its own; the lock image and each close control only dismiss it.
     */
    private void showSorrySeeMe(String atractivo) {
        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_sorry, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);

        ImageView imageLock = layout.findViewById(R.id.imageLock);
        imageLock.setImageResource(R.drawable.lock_white);
        imageLock.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        ImageView imageBack = layout.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        ImageView imageBack_2 = layout.findViewById(R.id.imageBack_2);
        imageBack_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        ImageView imageClose = layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    /**
     * Opens the topic dialog: it reads the topic's star1 to star3 values, marks finished
     * activities from preference flags, runs the first-run tutorial when needed, picks the exam
     * variant and wires each button to its activity. Launching any activity dismisses the dialog
     * and finishes this screen 500 ms later. popupShown is set first, so a rating popup queued
     * from onCreate does not appear on top.
     */
    private void showDialog(String s, String nLeccion) {
        popupShown = true;
        analyticsCountTopic(s);
        // All four intents carry the topic key as type and the row's topicGridTypes entry as num.
        // The exam starts as the non-diamond version until the star check below changes it.
        Intent teoria = new Intent(this, Learn.class);
        Intent minijuego = new Intent(this, Minigames.class);
        Intent minijuego2 = new Intent(this, Minigame_2.class);
        Intent examen = new Intent(this, Exam.class);
        teoria.putExtra("type", s);
        teoria.putExtra("num", nLeccion);
        minijuego.putExtra("type", s);
        minijuego2.putExtra("type", s);
        examen.putExtra("type", s);
        minijuego.putExtra("num", nLeccion);
        minijuego2.putExtra("num", nLeccion);
        examen.putExtra("num", nLeccion);
        examen.putExtra(EXTRA_DIAMOND, false);

        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_layout_lesson_exam, null);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);

        SQLiteOpenHelper dbPrueba = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase dataBase = dbPrueba.getWritableDatabase();
        // Each query binds the topic key as a parameter and reads one star column for that topic.
        Cursor cStars1Min = dataBase.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{s});
        Cursor cStars2Min = dataBase.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{s});
        Cursor cStars3Min = dataBase.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{s});

        ImageView imageTopic = (ImageView) layout.findViewById(R.id.imageTopic);
        // Topic images and strings are looked up by name as the topic key followed by 0.
        int drawableIdTopic = getResources().getIdentifier("@drawable/" + s + "0", "drawable", getApplicationContext().getPackageName());
        imageTopic.setImageResource(drawableIdTopic);

        ImageView imageStars3Min = (ImageView) layout.findViewById(R.id.imageStars3Min);
        ImageView imageStars3Plus = (ImageView) layout.findViewById(R.id.imageStars3Plus);
        FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.marco28);
        frameLayout.setBackgroundResource(R.drawable.popup_questions);
        ImageView imageVocabularyCheck = (ImageView) layout.findViewById(R.id.imageVocabularyCheck);
        ImageView imageListenCheck = (ImageView) layout.findViewById(R.id.imageListenCheck);
        ImageView imageReadingCheck = (ImageView) layout.findViewById(R.id.imageReadingCheck);
        ImageView imageMemoryCheck = (ImageView) layout.findViewById(R.id.imageMemoryCheck);
        ImageView imageWriteCheck = (ImageView) layout.findViewById(R.id.imageWriteCheck);
        ImageView imageStartExam = (ImageView) layout.findViewById(R.id.imageStartExam);
        ImageView imageTrophyCheck = (ImageView) layout.findViewById(R.id.imageTrophyCheck);

        // Each check image switches to its done version when the preference named topic key plus
        // suffix equals 1; vocabulary also accepts the _coins variant.
        if (todoJuegos.getInt(s + "vocabulary_check_coins", 0) == 1 || todoJuegos.getInt(s + "vocabulary_check", 0) == 1) {
            imageVocabularyCheck.setImageResource(R.drawable.topic_dialog_check_vocabulary);
        }
        if (todoJuegos.getInt(s + "listening_check", 0) == 1) {
            imageListenCheck.setImageResource(R.drawable.topic_dialog_check_listen);
        }
        if (todoJuegos.getInt(s + "reading_check", 0) == 1) {
            imageReadingCheck.setImageResource(R.drawable.topic_dialog_check_read);
        }
        if (todoJuegos.getInt(s + "memory_check", 0) == 1) {
            imageMemoryCheck.setImageResource(R.drawable.topic_dialog_check_memory);
        }
        if (todoJuegos.getInt(s + "writing_check", 0) == 1) {
            imageWriteCheck.setImageResource(R.drawable.topic_dialog_check_spell);
        }

        final LinearLayout informacion = layout.findViewById(R.id.information);
        final View tutorial_next = layout.findViewById(R.id.tutoria_next);

        final ImageView hand1 = (ImageView) layout.findViewById(R.id.hand_1);
        final ImageView hand2 = (ImageView) layout.findViewById(R.id.hand_2);
        final ImageView hand3 = (ImageView) layout.findViewById(R.id.hand_3);
        final ImageView hand4 = (ImageView) layout.findViewById(R.id.hand_4);
        final LinearLayout notaInformacion = layout.findViewById(R.id.notaInformacion);
        final ImageView hammer = layout.findViewById(R.id.hammer);
        final ImageView board = layout.findViewById(R.id.board);
        final ImageView bruja = layout.findViewById(R.id.bruja);

        final Animation animationPreShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.number_preshow);

        TextView information = (TextView) layout.findViewById(R.id.information_text);

        // The tutorial appears only on a first visit. If onPause ever saved a list position, or
        // the explanation flag is set, the tutorial is hidden and the flag is written so later
        // dialogs skip this check.
        if (todoJuegos.contains("gv_position") || todoJuegos.getBoolean("explicacion_mostrada", false)) {
            informacion.setVisibility(View.GONE);
            if (!todoJuegos.getBoolean("explicacion_mostrada", false)) {
                SharedPreferences.Editor editTodo = todoJuegos.edit();
                editTodo.putBoolean("explicacion_mostrada", true);
                editTodo.commit();
            }
        } else {
            information.setTypeface(fontFredoka);
            information.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.028*1.1));
            informacion.setVisibility(View.VISIBLE);
            SharedPreferences.Editor edit = todoJuegos.edit();
            edit.putBoolean("explicacion_mostrada", true);
            edit.commit();
            // Tutorial stage 1 dims every button except vocabulary and animates hand1 after 500
            // ms, but only if the activity is still active and the popup is still showing.
            hand1.setVisibility(View.INVISIBLE);
            hand1.setImageResource(R.drawable.pre_int1);
            imageListenCheck.setAlpha(0.3f);
            imageReadingCheck.setAlpha(0.3f);
            imageMemoryCheck.setAlpha(0.3f);
            imageWriteCheck.setAlpha(0.3f);
            imageStartExam.setAlpha(0.3f);
            final long DELAY = 500;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityActive && popup != null && popup.isShowing()) {
                        hand1.startAnimation(animationPreShow);
                    }
                }
            }, DELAY);
            tutorialStep = 1;
        }
        // Each tap on the tutorial area advances one stage. Stage 2 highlights the four practice
        // activities, stage 3 the exam button and its note, stage 4 shows the diamond explanation,
        // and any later tap restores full opacity and hides the tutorial.
        tutorial_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                tutorialStep++;

                if (tutorialStep == 2) {
                    hand1.clearAnimation();
                    hand1.setVisibility(View.INVISIBLE);
                    imageVocabularyCheck.setAlpha(0.3f);
                    hand2.setVisibility(View.INVISIBLE);
                    hand2.setImageResource(R.drawable.phand1);
                    imageListenCheck.setAlpha(1.0f);
                    imageReadingCheck.setAlpha(1.0f);
                    imageMemoryCheck.setAlpha(1.0f);
                    imageWriteCheck.setAlpha(1.0f);
                    hand2.startAnimation(animationPreShow);
                    hand3.setImageResource(R.drawable.check_false);
                } else if (tutorialStep == 3) {
                    hand2.clearAnimation();
                    hand2.setVisibility(View.INVISIBLE);
                    hand3.setVisibility(View.INVISIBLE);
                    imageVocabularyCheck.setAlpha(0.3f);
                    imageListenCheck.setAlpha(0.3f);
                    imageReadingCheck.setAlpha(0.3f);
                    imageMemoryCheck.setAlpha(0.3f);
                    imageWriteCheck.setAlpha(0.3f);
                    notaInformacion.setVisibility(View.VISIBLE);
                    imageStartExam.setAlpha(1.0f);
                    hand4.setVisibility(View.INVISIBLE);
                    hand4.setImageResource(R.drawable.pre_int2);
                    hand4.startAnimation(animationPreShow);
                } else if (tutorialStep == 4) {
                    hammer.setVisibility(View.INVISIBLE);
                    board.setImageResource(R.drawable.diamond);
                    bruja.setVisibility(View.INVISIBLE);
                    imageStartExam.setImageResource(R.drawable.button_exam_off);
                    hand4.setImageResource(R.drawable.check_explain);
                    hand4.setRotation(90);
                } else {
                    hand4.clearAnimation();
                    imageVocabularyCheck.setAlpha(1.0f);
                    imageListenCheck.setAlpha(1.0f);
                    imageReadingCheck.setAlpha(1.0f);
                    imageMemoryCheck.setAlpha(1.0f);
                    imageWriteCheck.setAlpha(1.0f);
                    imageStartExam.setImageResource(R.drawable.button_exam);
                    informacion.setVisibility(View.GONE);
                }
            }
        });

        if (cStars3Min.moveToFirst() && cStars2Min.moveToFirst()) {
            cStars1Min.moveToFirst();
        }

        String drawableExam = "";

        // Chooses the exam variant from the best result, highest first. star3=2 means the diamond
        // is earned, star3=1 unlocks the diamond exam, and otherwise the plain exam shows the 2, 1
        // or 0 star badge. The topic needs a Statistics row, because getInt reads each cursor at
        // its first row.
        if (cStars3Min.getInt(0) == 2) {
            examen.putExtra(EXTRA_DIAMOND, true);
            imageStars3Min.setImageResource(R.drawable.dropdown_diamond_game);
            imageStars3Plus.setImageResource(R.drawable.dropdown_3_star_diamond);
            imageStartExam.setImageResource(R.drawable.button_exam_diamond);
            imageTrophyCheck.setVisibility(View.VISIBLE);
            drawableExam = EXAM_DIAMOND_2_KEY;
        } else if (cStars3Min.getInt(0) == 1) {
            examen.putExtra(EXTRA_DIAMOND, true);
            imageStars3Min.setImageResource(R.drawable.dropdown_3_star);
            imageStars3Plus.setImageResource(R.drawable.topic_diamond_grey);
            imageStartExam.setImageResource(R.drawable.button_exam_off);
            imageTrophyCheck.setVisibility(View.VISIBLE);
            drawableExam = EXAM_DIAMOND_KEY;
        } else if (cStars2Min.getInt(0) == 1) {
            imageStars3Min.setImageResource(R.drawable.dropdown_2_star);
            imageStartExam.setImageResource(R.drawable.button_exam);
            drawableExam = EXAM_2_STAR_KEY;
        } else if (cStars1Min.getInt(0) == 1) {
            imageStars3Min.setImageResource(R.drawable.dropdown_1_star);
            imageStartExam.setImageResource(R.drawable.button_exam);
            drawableExam = EXAME_1_STAR_KEY;
        } else {
            imageStars3Min.setImageResource(R.drawable.dropdown_0_star);
            imageStartExam.setImageResource(R.drawable.button_exam);
            drawableExam = EXAM_KEY;
        }
        cStars1Min.close();
        cStars2Min.close();
        cStars3Min.close();
        dataBase.close();
        dbPrueba.close();

        TextView infoDialogBox = (TextView) layout.findViewById(R.id.infoDialog);
        infoDialogBox.setTypeface(fontFredoka);
        infoDialogBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023*1.1));

        // With articles on, the article string (topic key plus 0_art) goes on the first line and
        // the topic name on the second.
        if (showArticles) {
            String aux = getString(getResources().getIdentifier("@string/" + s + "0", "string", getApplicationContext().getPackageName()));
            SpannableString spanString_1 = new SpannableString(getString(getResources().getIdentifier("@string/" + s + "0_art", "string", getApplicationContext().getPackageName())));
            infoDialogBox.setText(spanString_1);
            infoDialogBox.append("\n" + aux);

        } else {
            infoDialogBox.setText(getResources().getIdentifier("@string/" + s + "0", "string", getApplicationContext().getPackageName()));
        }


        // Pulsar el trofeo: examen sin diamante
        final Intent examNoDiamond = new Intent(this, Exam.class);
        examNoDiamond.putExtra("type", s);
        examNoDiamond.putExtra("num", nLeccion);
        examNoDiamond.putExtra(EXTRA_DIAMOND, false);

        // The trophy check is made visible only when star3 is 1 or 2, and it starts the plain exam
        // with the diamond extra set to false.
        imageTrophyCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(examNoDiamond);
                analyticsCountBurbuja(EXAM_3_STAR_KEY);

                // The activity starts first and this screen finishes 500 ms later. An
                // IllegalArgumentException from dismiss is ignored so that finish still runs, and
                // the isFinishing check stops a second finish.
                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, DELAY);
            }
        });

        // Pulsar en vocabulario (teoría)
        imageVocabularyCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                analyticsCountBurbuja("learn");
                startActivity(teoria);
                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }

                    }
                }, DELAY);
            }
        });

        imageListenCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The same minijuego intent serves listen, memory and write. The minigame extra is
                // set right before each launch, so it carries the key of the button tapped.
                minijuego.putExtra(EXTRA_MINIGAME, MINIGAME_1_KEY);
                startActivity(minijuego);
                analyticsCountBurbuja(MINIGAME_1_STAT);
                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, DELAY);
            }
        });
        imageReadingCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Reading uses its own activity class, so it needs no minigame key.
                analyticsCountBurbuja(MINIGAME_2_STAT);
                startActivity(minijuego2);
                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, DELAY);
            }
        });


        imageMemoryCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                minijuego.putExtra(EXTRA_MINIGAME, MINIGAME_4_KEY);
                analyticsCountBurbuja(MINIGAME_4_STAT);
                startActivity(minijuego);
                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, DELAY);
            }
        });

        imageWriteCheck.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                minijuego.putExtra(EXTRA_MINIGAME, MINIGAME_5_KEY);
                analyticsCountBurbuja(MINIGAME_5_STAT);
                startActivity(minijuego);

                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }

                    }
                }, DELAY);
            }
        });

        // Copied into a final local so the click listener can log the exam variant chosen above.
        final String finalDrawableExam = drawableExam;
        imageStartExam.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                analyticsCountBurbuja(finalDrawableExam);
                startActivity(examen);

                final long DELAY = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, DELAY);
            }
        });

        // Closing only dismisses the dialog; unlike the activity buttons, it keeps this screen
        // open.
        ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }



    /**
     * Builds the rating popup with five stars. One to three stars reveal the comment box and its
     * send button; four or five reveal the choice group and the store submit button. Every ending
     * except close sets rate_googlePlay, which onCreate checks before scheduling this popup. The
     * popup shows only while ctx is alive, no permission dialog was requested and no topic dialog
     * was opened from this activity.
     */
    private void showRatePopup(final Activity ctx) {
        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_rate, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);



        TextView rate = (TextView) layout.findViewById(R.id.rate);
        rate.setTypeface(fontFredoka);
        rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023));

        ImageView imageRateResult = (ImageView) layout.findViewById(R.id.emoji_happy);

        TextView rateText = (TextView) layout.findViewById(R.id.text_after_stars);
        rateText.setTypeface(fontFredoka);
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023));

        TextView dismissButton = (TextView) layout.findViewById(R.id.dismiss);
        dismissButton.setTypeface(fontFredoka);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023));

        TextView submitButton = (TextView) layout.findViewById(R.id.button_submit);
        submitButton.setTypeface(fontFredoka);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023));

        TextView rateButton = (TextView) layout.findViewById(R.id.rateButton);
        rateButton.setTypeface(fontFredoka);
        rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.023));

        EditText tituloComentario = (EditText) layout.findViewById(R.id.edtComent);
        tituloComentario.setTypeface(fontFredoka);
        tituloComentario.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019));
        tituloComentario.setVisibility(View.INVISIBLE);

        LinearLayout radioGroup = (LinearLayout) layout.findViewById(R.id.radio_group);
        radioGroup.setVisibility(View.INVISIBLE);

        LinearLayout layoutRate = (LinearLayout) layout.findViewById(R.id.linearLayout);
        // The rating panel is made square, with the screen width in pixels on both sides.
        int linearLayouWidth = (int) DisplayUtil.getWidthPixels(Topics_new.this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(linearLayouWidth, linearLayouWidth);
        layoutRate.setLayoutParams(parms);

        ImageView starBig1 = layout.findViewById(R.id.starBig1);
        ImageView starBig2 = layout.findViewById(R.id.starBig2);
        ImageView starBig3 = layout.findViewById(R.id.starBig3);
        ImageView starBig4 = layout.findViewById(R.id.starBig4);
        ImageView starBig5 = layout.findViewById(R.id.starBig5);

        // Each star sets popupIndex to its rank and lights that many stars, so the value logged on
        // send is the last star tapped.
        starBig1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupIndex = 1;
                starBig1.setImageResource(R.drawable.star);
                starBig2.setImageResource(R.drawable.star_off);
                starBig3.setImageResource(R.drawable.star_off);
                starBig4.setImageResource(R.drawable.star_off);
                starBig5.setImageResource(R.drawable.star_off);

                tituloComentario.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                radioGroup.setVisibility(View.INVISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
            }
        });

        starBig2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupIndex = 2;
                starBig1.setImageResource(R.drawable.star);
                starBig2.setImageResource(R.drawable.star);
                starBig3.setImageResource(R.drawable.star_off);
                starBig4.setImageResource(R.drawable.star_off);
                starBig5.setImageResource(R.drawable.star_off);

                tituloComentario.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                radioGroup.setVisibility(View.INVISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
            }
        });

        starBig3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupIndex = 3;
                starBig1.setImageResource(R.drawable.star);
                starBig2.setImageResource(R.drawable.star);
                starBig3.setImageResource(R.drawable.star);
                starBig4.setImageResource(R.drawable.star_off);
                starBig5.setImageResource(R.drawable.star_off);

                tituloComentario.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                radioGroup.setVisibility(View.INVISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
            }
        });


        // Four and five stars switch to the store path: the comment box and its send button are
        // hidden and a happy emoji is shown, with a different one for five.
        starBig4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupIndex = 4;
                starBig1.setImageResource(R.drawable.star);
                starBig2.setImageResource(R.drawable.star);
                starBig3.setImageResource(R.drawable.star);
                starBig4.setImageResource(R.drawable.star);
                starBig5.setImageResource(R.drawable.star_off);


                tituloComentario.setVisibility(View.INVISIBLE);
                rateButton.setVisibility(View.INVISIBLE);
                dismissButton.setVisibility(View.INVISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                imageRateResult.setImageResource(R.drawable.emoji_happy);
                submitButton.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
            }
        });

        starBig5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupIndex = 5;
                starBig1.setImageResource(R.drawable.star);
                starBig2.setImageResource(R.drawable.star);
                starBig3.setImageResource(R.drawable.star);
                starBig4.setImageResource(R.drawable.star);
                starBig5.setImageResource(R.drawable.star);


                tituloComentario.setVisibility(View.INVISIBLE);
                rateButton.setVisibility(View.INVISIBLE);
                dismissButton.setVisibility(View.INVISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                imageRateResult.setImageResource(R.drawable.emoji_happy2);
                submitButton.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.VISIBLE);
            }
        });


        // Declining logs NO and still sets rate_googlePlay, so onCreate will not schedule the
        // popup again.
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensaje_valoracion("NO", MESSAGE_PART_TOPICS);

                SharedPreferences.Editor editor = todoJuegos.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                popup.dismiss();
            }
        });

        // Submit opens this app's page in the Play Store app; if starting it throws, a toast asks
        // the user to install the store instead. The flag is set before the launch and the popup
        // closes in both cases.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensaje_valoracion(BUTTON_SEND, MESSAGE_PART_TOPICS, popupIndex);

                SharedPreferences.Editor editor = todoJuegos.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                    _Toast("Please install GooglePlay");
                }
                popup.dismiss();
            }
        });


        // The low-rating path logs the score, thanks the user and disables every control, then
        // dismisses after 1.5 s if the activity is still active.
        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mensaje_valoracion(BUTTON_SEND, MESSAGE_PART_TOPICS, popupIndex);

                SharedPreferences.Editor editor = todoJuegos.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                _Toast(getString(R.string.thanks));
                dismissButton.setAlpha(0.6f);
                dismissButton.setEnabled(false);
                tituloComentario.setAlpha(0.80f);
                tituloComentario.setEnabled(false);
                rateButton.setAlpha(0.6f);
                rateButton.setEnabled(false);
                starBig1.setEnabled(false);
                starBig2.setEnabled(false);
                starBig3.setEnabled(false);
                starBig4.setEnabled(false);
                starBig5.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityActive && popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                }, 1500);
            }
        });


        // Close logs the event but leaves rate_googlePlay unset, so the popup can be offered again
        // on a later visit.
        ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mensaje_valoracion("close", MESSAGE_PART_TOPICS);
                popup.dismiss();
            }
        });

        // The popup is built even when these checks fail; it is just not shown.
        if (!permissionRequested && !popupShown) {
            if (ctx != null && !ctx.isFinishing()) {
                popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            }
        }

    }

    /**
     * Opens the profile popup. First-time users (primer_accesso_popup_user is 0) see the edit
     * view; others see a summary with progress bars, trophy images, an overall percentage and the
     * coin count. The counts come from the fields DBPrueba filled, so the popup shows the state as
     * of onCreate.
     */
    private void showUserPopup() {
        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_user, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);


        analyticsCountTopic("popup_user_show");

        final LinearLayout oldUser = (LinearLayout) layout.findViewById(R.id.oldUser);
        final LinearLayout newUser = (LinearLayout) layout.findViewById(R.id.newUser);

        if (todoJuegos.getInt("primer_accesso_popup_user", 0) == 0) {
            newUser.setVisibility(View.VISIBLE);
            oldUser.setVisibility(View.GONE);
        } else {
            newUser.setVisibility(View.GONE);
            oldUser.setVisibility(View.VISIBLE);
        }

        ImageView avatarImage = (ImageView) layout.findViewById(R.id.avatarImage);
        int drawable = getResources().getIdentifier("@drawable/icon_avatar_" + todoJuegos.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName());
        avatarImage.setImageResource(drawable);

        // Avatar views and drawables are looked up by name, icon_avatar_1 to icon_avatar_15. Each
        // view's tag holds its number, which is copied to the big avatar's tag when picked so that
        // OK can save it.
        for (int i = 0; i < 15; i++) {
            final ImageView iconUser = (ImageView) layout.findViewById(getResources().getIdentifier("icon_avatar_" + (i + 1), "id", getApplicationContext().getPackageName()));
            iconUser.setTag(Integer.valueOf(i + 1));
            iconUser.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    int drawable = getResources().getIdentifier("@drawable/icon_avatar_" + iconUser.getTag(), "drawable", getApplicationContext().getPackageName());
                    avatarImage.setImageResource(drawable);
                    avatarImage.setTag(iconUser.getTag());
                }
            });
        }

        EditText textName = layout.findViewById(R.id.text_name);
        textName.setTypeface(fontFredoka);
        textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.016*1.1));

        if (todoJuegos.getInt("primer_accesso_popup_user", 0) == 0) {
            textName.setHint("USER           ");
        } else {
            textName.setText(todoJuegos.getString("nombre_avatar", "USER"));
        }

        TextView tv_edit = (TextView) layout.findViewById(R.id.tv_edit);
        tv_edit.setTypeface(fontFredoka);
        tv_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.014*1.1));

        final ImageView ok = (ImageView) layout.findViewById(R.id.ok);
        final ImageView avatarImage_2 = (ImageView) layout.findViewById(R.id.avatarImage_2);
        final TextView textName_2 = (TextView) layout.findViewById(R.id.textName_2);

        // OK saves the name only if it is not empty and the avatar only if one was picked, then
        // refreshes the popup summary and the screen header from prefs. The first time, it also
        // sets primer_accesso_popup_user to 1 and closes the popup; later it just switches back to
        // the summary view.
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!textName.getText().toString().isEmpty()) {
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putString("nombre_avatar", textName.getText().toString());
                    editor.commit();
                    analyticsCountTopic("popup_user_ok_name");
                }
                if (avatarImage.getTag() != null) {
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putInt("imagen_avatar_numero", (Integer)avatarImage.getTag());
                    editor.commit();
                    analyticsCountTopic("popup_user_ok_avatar");
                }
                textName.onEditorAction(EditorInfo.IME_ACTION_DONE);

                int drawable = getResources().getIdentifier("@drawable/icon_avatar_" + todoJuegos.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName());
                avatarImage_2.setImageResource(drawable);
                String aux = todoJuegos.getString("nombre_avatar", "USER");
                textName_2.setText(aux);

                int drawable2 = getResources().getIdentifier("@drawable/icon_avatar_" + todoJuegos.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName());
                imageAvatarMain.setImageResource(drawable2);
                avatarName.setText(todoJuegos.getString("nombre_avatar", "USER"));

                if (todoJuegos.getInt("primer_accesso_popup_user", 0) == 0) {
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putInt("primer_accesso_popup_user", 1);
                    editor.commit();
                    popup.dismiss();

                } else {
                    newUser.setVisibility(View.GONE);
                    oldUser.setVisibility(View.VISIBLE);
                }

            }
        });

        // The summary view is filled from prefs when the popup opens; OK refreshes it after an
        // edit.
        int drawable2 = getResources().getIdentifier("@drawable/icon_avatar_" + todoJuegos.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName());
        avatarImage_2.setImageResource(drawable2);
        textName_2.setTypeface(fontFredoka);
        textName_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.016*1.1));
        textName_2.setText(todoJuegos.getString("nombre_avatar", "USER"));

        ImageView imageEdit = (ImageView) layout.findViewById(R.id.user_edit);
        // The edit icon, the small avatar and the name each switch back to the edit view.
        imageEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                newUser.setVisibility(View.VISIBLE);
                oldUser.setVisibility(View.GONE);
            }
        });
        avatarImage_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                newUser.setVisibility(View.VISIBLE);
                oldUser.setVisibility(View.GONE);
            }
        });
        textName_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                newUser.setVisibility(View.VISIBLE);
                oldUser.setVisibility(View.GONE);
            }
        });

        // The overall bar runs from 0 to 100 and is set without animation to the percentage
        // computed below.
        ProgressBar progressTotal = (ProgressBar) layout.findViewById(R.id.progress_total);
        progressTotal.setProgressDrawable(getResources().getDrawable(R.drawable.progress_total_bar));
        progressTotal.setMax(100);
        TextView textPercentage = (TextView) layout.findViewById(R.id.text_percentage);
        textPercentage.setTypeface(fontFredoka);
        textPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));

        ProgressBar progressStars = (ProgressBar) layout.findViewById(R.id.progressStars);
        progressStars.setProgressDrawable(getResources().getDrawable(R.drawable.progress_exp_bronze));
        TextView textStars = (TextView) layout.findViewById(R.id.textStars);
        textStars.setTypeface(fontFredoka);
        textStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));
        // The star bar takes 25 ms per earned star and the diamond bar 75 ms per diamond, and the
        // diamond bar starts when the star bar ends. The scales of 10 and 100 match level().
        int time = 25 * numStarsCurrentChallenges;
        progressStars.setMax(numStarsTotalChallenges*10);
        ObjectAnimator animationStars = ObjectAnimator.ofInt(progressStars, "progress", 10 * numStarsCurrentChallenges);
        animationStars.setDuration(time);
        animationStars.setInterpolator(new AccelerateDecelerateInterpolator());
        int durationAnimation = 500;
        animationStars.setStartDelay(durationAnimation);
        animationStars.start();

        String text = 0 + "/" + numStarsTotalChallenges;
        textStars.setText(text);

        ValueAnimator animatorStars = new ValueAnimator();
        animatorStars.setObjectValues(0, numStarsCurrentChallenges);
        animatorStars.setDuration(time);
        animatorStars.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorStars.setStartDelay(durationAnimation);
        animatorStars.addUpdateListener(animator -> updateUserStarsText(textStars, numStarsTotalChallenges, animator));
        animatorStars.start();

        ProgressBar progressDiamonds = (ProgressBar) layout.findViewById(R.id.progressDiamonds);
        progressDiamonds.setProgressDrawable(getResources().getDrawable(R.drawable.progress_exp_silver));
        TextView textDiamonds = (TextView) layout.findViewById(R.id.textDiamonds);
        textDiamonds.setTypeface(fontFredoka);
        textDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));
        int time_2 = 75 * numDiamondsCurrentChallenges;
        progressDiamonds.setMax(numDiamondsTotalChallenges*100);
        ObjectAnimator animationDiamonds = ObjectAnimator.ofInt(progressDiamonds, "progress", 100 * numDiamondsCurrentChallenges);
        animationDiamonds.setDuration(time_2);
        animationDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        int durationAnimation_2 = time + durationAnimation;
        animationDiamonds.setStartDelay(durationAnimation_2);
        animationDiamonds.start();

        String text_2 = 0 + "/" + numDiamondsTotalChallenges;
        textDiamonds.setText(text_2);

        ValueAnimator animatorDiamonds = new ValueAnimator();
        animatorDiamonds.setObjectValues(0, numDiamondsCurrentChallenges);
        animatorDiamonds.setDuration(time_2);
        animatorDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorDiamonds.setStartDelay(durationAnimation_2);
        animatorDiamonds.addUpdateListener(animator -> updateUserDiamondsText(textDiamonds, numDiamondsTotalChallenges, animator));
        animatorDiamonds.start();

        ImageView imageBronze = (ImageView) layout.findViewById(R.id.imageBronze);
        ImageView imageDiamondsBronze = (ImageView) layout.findViewById(R.id.imageDiamondsBronze);
        ImageView imageSilver = (ImageView) layout.findViewById(R.id.imageSilver);
        ImageView imageDiamondsSilver = (ImageView) layout.findViewById(R.id.imageDiamondsSilver);
        ImageView imageGold = (ImageView) layout.findViewById(R.id.imageGold);
        ImageView imageDiamondsGold = (ImageView) layout.findViewById(R.id.imageDiamondsGold);

        // Trophy points: bronze gives 2, or 5 with its diamond; silver gives 3 plus 4; gold gives
        // 4 plus 4, for up to 20 in total.
        float percentageTrophies = 0;
        if (bronzeActivated) {
            imageBronze.setImageResource(R.drawable.trophy_bronze_common);
            if (bronzeDiamondActivated) {
                imageDiamondsBronze.setImageResource(R.drawable.trophy_bronze_diamond);
                percentageTrophies = percentageTrophies + 5f;
            } else {
                percentageTrophies = percentageTrophies + 2f;
            }
        }

        if (silverActivated) {
            imageSilver.setImageResource(R.drawable.trophy_silver_common);
            percentageTrophies = percentageTrophies + 3f;
            if (silverDiamondActivated) {
                imageDiamondsSilver.setImageResource(R.drawable.trophy_silver_diamond);
                percentageTrophies = percentageTrophies + 4f;
            }
        }

        if (goldActivated) {
            imageGold.setImageResource(R.drawable.trophy_gold_common);
            percentageTrophies = percentageTrophies + 4f;
            if (goldDiamondActivated) {
                imageDiamondsGold.setImageResource(R.drawable.trophy_gold_diamond);
                percentageTrophies = percentageTrophies + 4f;
            }
        }
        // The percentage is the trophy points plus up to 40 for diamonds and up to 40 for stars,
        // each scaled by the share earned. Example: bronze common only, 10 of 40 diamonds and 60
        // of 120 stars give 2 + 10 + 20 = 32%. With no Statistics rows, the divisions give NaN,
        // which the int cast turns into 0.
        int percentage = (int) (percentageTrophies + ((40f / numDiamondsTotalChallenges) * numDiamondsCurrentChallenges) + ((40f / numStarsTotalChallenges) * numStarsCurrentChallenges));

        progressTotal.setProgress(percentage);
        String textPercentage_2 = percentage + "%";
        textPercentage.setText(textPercentage_2);

        TextView numberCoinsPopup = (TextView) layout.findViewById(R.id.numberCoins);
        numberCoinsPopup.setTypeface(fontFredoka);
        numberCoinsPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.019*1.1));
        numberCoinsPopup.setText(String.valueOf(todoJuegos.getInt("num_monedas", 0)));
        ImageView imageCoinsPopup = (ImageView) layout.findViewById(R.id.imageList_3);

        ImageView imageBack = layout.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ImageView imageBack_2 = layout.findViewById(R.id.imageBack_2);
        imageBack_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ImageView imageClose = layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a promotion popup for another app. Its button closes the popup and opens that app's
     * store page, and any exception from the launch is ignored. The cell that opens this popup is
     * hidden once link_king is 2.
     */
    private void showNewAppPopup() {
        LayoutInflater myLayout = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = myLayout.inflate(R.layout.popup_new_app, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(0x5f000000);
        popup.setBackgroundDrawable(cd);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);

        analyticsCountTopic("new_app_link");

        final ImageView new_app_link_go = (ImageView) layout.findViewById(R.id.new_app_link_go);

        new_app_link_go.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                try {
                    analyticsCountTopic("new_app_link_CLICK");
                    popup.dismiss();
                    final String appPackageName = "com.example.LearnEnglishFreeforBeginnersKing";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        ImageView imageBack = (ImageView) layout.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        ImageView imageBack_2 = (ImageView) layout.findViewById(R.id.imageBack_2);
        imageBack_2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });


        ImageView imageClose = (ImageView) layout.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    /**
     * All four counter helpers share one format, the current animated value over the maximum, such
     * as 7/27; they are static and take everything they need as arguments.
     */
    private static void updateLevelProgressText(TextView textLevel, int maxStars, ValueAnimator animation) {
        String text = animation.getAnimatedValue() + "/" + maxStars;
        textLevel.setText(text);
    }

    private static void updateSilverProgressText(TextView textSilver, int maxDiamonds, ValueAnimator animation) {
        String text = animation.getAnimatedValue() + "/" + maxDiamonds;
        textSilver.setText(text);
    }

    private static void updateUserStarsText(TextView textUserStars, int numStarsTotalChallenges, ValueAnimator animation) {
        String text = animation.getAnimatedValue() + "/" + numStarsTotalChallenges;
        textUserStars.setText(text);
    }

    private static void updateUserDiamondsText(TextView textUserDiamonds, int numDiamondsTotalChallenges, ValueAnimator animation) {
        String text = animation.getAnimatedValue() + "/" + numDiamondsTotalChallenges;
        textUserDiamonds.setText(text);
    }


    /**
     * Only forwards to requestNotificationPermission; onCreate posts this call through a
     * main-looper Handler.
     */
    private void deferNotificationPermissionRequest() {
        requestNotificationPermission();
    }

    /**
     * On Android 13 and later, asks for POST_NOTIFICATIONS when it is not granted and records the
     * request in prefs, leaving scheduling to onRequestPermissionsResult. When the permission is
     * already held, or on older versions that need none, alarms are scheduled at once. Exceptions
     * are logged and reported to analytics rather than thrown.
     */
    private void requestNotificationPermission() {
        try {
            // Solicitar permiso en Android 13+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(Topics_new.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequested = true;
                    ActivityCompat.requestPermissions(Topics_new.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putBoolean(NOTIFICATIONS_REQUESTED, true);
                    editor.commit();
                } else {
                    scheduleAlarm();
                }

            } else {
                scheduleAlarm();
            }
        } catch (Exception e) {
            notiException("requestNotificationPermission()" + e.getMessage());
            Log.e(TAG, "Error al solicitar el permiso de notificación", e);
        }
    }

    /**
     * Schedules one reminder broadcast per day offset, with the offsets chosen by
     * notificaciones_extra: 5 gives days 1, 2, 3, 5, 7; 3 or 4 give 1, 3, 5, 7; any other value
     * gives 1, 3, 7. Every time is derived from the same currentTime, read once at the start.
     */
    private void scheduleAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long currentTime = System.currentTimeMillis();
            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);

            int numberOfNotifications = todoJuegos.getInt("notificaciones_extra", 0);

            int[] diasNotificacion;
            if (numberOfNotifications == 5) {
                diasNotificacion = new int[]{1, 2, 3, 5, 7};
            } else if (numberOfNotifications == 4 || numberOfNotifications == 3) {
                diasNotificacion = new int[]{1, 3, 5, 7};
            } else {
                diasNotificacion = new int[]{1, 3, 7};
            }

            for (int i = 0; i < diasNotificacion.length; i++) {

                int dia = diasNotificacion[i];

                Intent intent = new Intent(this, Notifications_AlarmReceiver.class);
                intent.putExtra("day", dia);
                intent.putExtra("scheduledTime", currentTime); // Pass the initial scheduled time

                PendingIntent pendingIntent;
                // The request code is the day offset, so each offset gets its own PendingIntent,
                // and scheduling the same day again replaces the earlier one through
                // FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is added on Android 12 and later, where a
                // mutability flag is required.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(this, dia, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, dia, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Calendar notificationTime = Calendar.getInstance();
                notificationTime.setTimeInMillis(currentTime);

                // Before 08:00, day 1 fires at 20:00 the same day and day d fires at 20:00 d-1
                // days ahead; e.g. at 06:30, day 3 lands two days later at 20:00. Seconds and
                // milliseconds are kept from the current time.
                if (currentHour < 8) {
                    // Single notification at 20:00 (8 PM) on an adjusted day.
                    if (dia == 1) {
                        // Day 1: Schedule for tonight at 20:00.
                        notificationTime.set(Calendar.HOUR_OF_DAY, 20);
                        notificationTime.set(Calendar.MINUTE, 0);
                    } else {
                        // All other days: Move back one day and schedule at 20:00.
                        notificationTime.add(Calendar.DAY_OF_YEAR, dia - 1);
                        notificationTime.set(Calendar.HOUR_OF_DAY, 20);
                        notificationTime.set(Calendar.MINUTE, 0);
                    }
                } else if (currentHour >= 22) {
                    // Single notification at 22:00 (10 PM) on an adjusted day.
                    notificationTime.add(Calendar.DAY_OF_YEAR, dia);

                    // From 22:00 on, day d moves d days ahead and fires at 22:00; e.g. 23:15 with
                    // day 1 gives 22:00 the next day.
                    notificationTime.set(Calendar.HOUR_OF_DAY, 22);
                    notificationTime.set(Calendar.MINUTE, 0);
                } else {
                    // Normal scheduling logic for daytime hours.
                    long diasEnHoras = dia * 24L;
                    // Daytime offsets add 24 hours per day, so 14:00 with day 3 fires at 14:00 72
                    // hours later.
                    notificationTime.add(Calendar.HOUR_OF_DAY, (int) diasEnHoras);
                }

                // set schedules an inexact alarm, so the system may deliver it somewhat later than
                // the computed time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            notiException("scheduleAlarm()" + e.getMessage());
            Log.e(TAG, "Error al programar la alarma", e);
        }
    }

    /**
     * Back does more than finish: it starts Main with envio set to topics and plays the
     * slide-right transition, the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        // Pulsar boton atras (llamada a menu pantalla principal)
        Intent intent = new Intent(Topics_new.this, Main.class);
        intent.putExtra("envio", "topics");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Sets up the screen in a fixed order: preferences, fonts and sizes; header views; coin state;
     * reminder scheduling; database state; animations; the list with its saved position; the side
     * bubbles; and finally the rating and ad checks. DBPrueba and loadStarDiamondsStatus must run
     * before the adapter is built, because it reads status and the trophy flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_new);

        // Transition
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        // Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Sonido con los botones de volumen
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // SharedPref
        todoJuegos = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Mostrar los articles con el topic
        showArticles = todoJuegos.getBoolean("mostrar_articulos", true);

        // Estilo de las transiciones
        transitionStyle = todoJuegos.getString("shape", "");

        // Crear fuentes
        quicksandFontBold = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        // fontFredoka is shared by most text views here and by the adapter, so it must exist
        // before DBPrueba and the adapter run.
        fontFredoka = Typeface.createFromAsset(getAssets(), "fonts/fredoka_medium.ttf");

        // Screen configuration
        screenWidth = DisplayUtil.getWidthPixels(Topics_new.this);
        // Set before any delayed runnable is posted, since those runnables check it before
        // touching views.
        activityActive = true;

        topicGrid = GameConfig.categoryTable;
        topicGridTypes = GameConfig.thresholdTable;

        // status gets one row per topicGrid row and three columns, matching the three cells that
        // each list row binds.
        status = new int[topicGrid.length][3];

        // Set cards width
        if (DisplayUtil.getAspectRatio(Topics_new.this) > 1.8) {
            // Higher aspect ratios get wider cards. Above 1.8 a card is 37.5% of the width (1080
            // px gives 405 px); above 1.4 it is 35% and screenWidth is cut to 90%; otherwise it is
            // 30% and screenWidth is cut to 75%.
            cardWidth = (int) (screenWidth * .75 / 2);
        } else if (DisplayUtil.getAspectRatio(Topics_new.this) > 1.4) {
            cardWidth = (int) (screenWidth * .7 / 2);
            screenWidth = screenWidth * .9;
        } else {
            cardWidth = (int) (screenWidth * .6 / 2);
            screenWidth = screenWidth * .75;
        }
        // textScale must be set here, before DBPrueba and the popups size their text from it.
        textScale = DisplayUtil.getDiagonalPixels(Topics_new.this);

        layoutExp = (LinearLayout) findViewById(R.id.layoutExp);
        layoutExp.setBackgroundResource(R.drawable.marco17);
        imageAvatarMain = (ImageView) findViewById(R.id.imageAvatarMain);
        // The header avatar is the drawable named icon_avatar_ plus imagen_avatar_numero, which
        // defaults to 0.
        int drawableId = getResources().getIdentifier("@drawable/icon_avatar_" + todoJuegos.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName());
        imageAvatarMain.setImageResource(drawableId);
        imageAvatarMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserPopup();
            }
        });
        avatarName = (TextView) findViewById(R.id.avatarName);
        avatarName.setTypeface(fontFredoka);
        avatarName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.014*1.1));
        avatarName.setText(todoJuegos.getString("nombre_avatar", "USER"));
        avatarName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserPopup();
            }
        });

        // The avatar, name, star icon and diamond icon all open the profile popup.
        starIcon = (ImageView) findViewById(R.id.imageList_1);
        starIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserPopup();
            }
        });
        diamondIcon = (ImageView) findViewById(R.id.imageList_2);
        diamondIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showUserPopup();
            }
        });

        imageMonedasButton = (ImageView) findViewById(R.id.imageButton_monedas_topic);
        imageMonedasView = (ImageView) findViewById(R.id.imageMoney);
        layoutMonedas = (LinearLayout) findViewById(R.id.layoutMonedas);
        iconAyuda = (ImageView) findViewById(R.id.iconAyuda);

        // On API 26 exactly, market_coins is reset to 0, so the check below hides the coin view on
        // that version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            SharedPreferences.Editor editor = todoJuegos.edit();
            editor.putInt("market_coins", 0);
            editor.commit();
            imageMonedasView.setVisibility(View.GONE);
            imageMonedasButton.setEnabled(false);
        }
        // market_coins 2 or 3 shows the coin icon, shadowed when the balance is 0. Arriving from
        // anywhere but main, before the coin button was ever tapped, also shows the help bubble
        // and starts its animation after 500 ms.
        if (todoJuegos.getInt("market_coins", 0) == 2 || todoJuegos.getInt("market_coins", 0) == 3) {
            imageMonedasView.setVisibility(View.VISIBLE);
            imageMonedasButton.setEnabled(true);
            if (todoJuegos.getInt("num_monedas", 0) == 0) {
                imageMonedasView.setImageResource(R.drawable.coin_big_icon_shadow);
            } else {
                imageMonedasView.setImageResource(R.drawable.coin_big_icon);
            }

            String envio = getIntent().getStringExtra("envio");
            if ((envio != null) && !envio.equals("main")) {
                if (!todoJuegos.getBoolean("click_market_coins", false)) {
                    final Animation animShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.heart_beat);
                    layoutMonedas.setVisibility(View.VISIBLE);
                    iconAyuda.setImageResource(R.drawable.dropdown_coins_ayuda);
                    iconAyuda.setVisibility(View.INVISIBLE);
                    final long DELAY = 500;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activityActive) {
                                iconAyuda.startAnimation(animShake);
                            }
                        }
                    }, DELAY);
                }
            }
        } else {
            imageMonedasView.setVisibility(View.GONE);
            imageMonedasButton.setEnabled(false);
        }

        // The coin button hides itself and the help bubble, records the first tap in
        // click_market_coins and opens the coin market with this class as origin.
        imageMonedasButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imageMonedasButton.setVisibility(View.INVISIBLE);
                textViewMonedas.setVisibility(View.INVISIBLE);
                imageMonedasView.setImageResource(R.drawable.coin_big_icon);
                layoutMonedas.setVisibility(View.GONE);
                if (!todoJuegos.getBoolean("click_market_coins", false)) {
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putBoolean("click_market_coins", true);
                    editor.commit();
                }
                Intent intent = new Intent(Topics_new.this, Popup_market_coins.class);
                intent.putExtra("origin", Topics_new.class.getSimpleName());
                intent.putExtra("click_coins_or_ayuda", "coins");
                startActivity(intent);
            }
        });

        // Recordatorio al usuario para que vuelva a usar la app (eleccion de nivel)
        if ((todoJuegos.getInt("notificaciones", 0) == 0 || todoJuegos.getInt("notificaciones", 0) == 1) && getIntent().getStringExtra("envio") != null && getIntent().getStringExtra("envio").equals("main") && !todoJuegos.getBoolean("notificaciones_programadas_sesion", false)) {
            // Reminders are handled only on arrival from main, when notificaciones is 0 or 1 and
            // the session flag is still false. The flag is written before any other work, so later
            // arrivals skip this block.
            SharedPreferences.Editor edit = todoJuegos.edit();
            edit.putBoolean("notificaciones_programadas_sesion", true);
            edit.commit();

            try {
                // Solicitar el permiso para enviar notificaciones. (sólo para Android >= 13)
                if (!todoJuegos.getBoolean(NOTIFICATIONS_REQUESTED, false)) {
                    // The first time, the request is posted on the main looper and runs after
                    // onCreate returns. Later arrivals schedule alarms only when notifications are
                    // enabled and, on Android 13 and later, the permission is granted.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> this.deferNotificationPermissionRequest(), 1000); // Pedir solicitud 1 seg más tarde
                } else {
                    // Si las notificaciones están habilitadas, programar alarmas
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat.checkSelfPermission(Topics_new.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                scheduleAlarm();
                            }
                        } else {
                            scheduleAlarm();
                        }
                    }
                }
            } catch (Exception e) {
                notiException("onCreate()" + e.getMessage());
                Log.e(TAG, "Error en onCreate", e);
            }
        }

        // Pulsar boton atras (llamada a menu pantalla principal)
        imageBtnBack = (ImageView) findViewById(R.id.imageButton_back_topic);
        // Same navigation as onBackPressed.
        imageBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Topics_new.this, Main.class);
                intent.putExtra("envio", "topics");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            }
        });

        // Estrellas, diamantes y trofeos conseguidos
        DBPrueba();

        // Runs after DBPrueba and before the adapter below, which keeps a reference to the status
        // array it fills.
        loadStarDiamondsStatus();

        // The pulse plays on a tapped cell before its popup opens.
        pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.square_animation);

        // The star and diamond icons switch to a shining image while their animation runs and back
        // when it ends. Each loadAnimation call returns its own instance, so the two listeners do
        // not replace each other.
        starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.number_animation_star2);
        starAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                starIcon.setImageResource(R.drawable.star_color_brillo);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                starIcon.setImageResource(R.drawable.star_color);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.number_animation_star2);
        diamondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                diamondIcon.setImageResource(R.drawable.diamond_brillo);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                diamondIcon.setImageResource(R.drawable.diamond);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Cargar RecyclerView
        topicsList = findViewById(R.id.gridView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        topicsList.setLayoutManager(layoutManager);
        // screenWidth is passed as the constructor's textScale parameter, so cell text sizes
        // follow the adjusted screen width, not the diagonal.
        TopicsAdapter adapter = new TopicsAdapter(topicGrid, topicGridTypes, status, cardWidth, screenWidth, fontFredoka);
        topicsList.setAdapter(adapter);
        // Restores the first visible row saved by onPause. When nothing is saved, the default is
        // the layout manager's first visible position, read before any layout has taken place.
        int position_to = todoJuegos.getInt("gv_position", layoutManager.findFirstVisibleItemPosition());
        topicsList.getLayoutManager().scrollToPosition(position_to);

        // Ajustar el width del container de burbujas segun el layout
        bubblesContainer = (FrameLayout) findViewById(R.id.bubblesContainer);
        // The bubble side bar is used only when burbuja_level is 2; otherwise the container is
        // hidden and none of the bubble fields are set.
        int stateLevelContainer = todoJuegos.getInt("burbuja_level", 0);
        if (stateLevelContainer == 2) {
            // The side bar is 30% of a card width wide, full height and pinned to the right.
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams((int) (cardWidth * .3), ViewGroup.LayoutParams.MATCH_PARENT);
            parms.gravity = Gravity.RIGHT;
            bubblesContainer.setLayoutParams(parms);
            bubbleLevel1 = (ImageView) findViewById(R.id.bubbleLevel1);
            bubbleLevel2 = (ImageView) findViewById(R.id.bubbleLevel2);
            bubbleLevel3 = (ImageView) findViewById(R.id.bubbleLevel3);
            bubbleTrophies = (ImageView) findViewById(R.id.bubbleTrophies);

            level1Name = "level1";
            level2Name = "level2";
            level3Name = "level3";
            bronzeName = "bronze";
            level1Index = 0;
            level2Index = 0;
            level3Index = 0;
            bronzeIndex = 0;

            // Scans every cell for the four marker keys. If a key appears in more than one row the
            // last row wins, and a missing key leaves its index at 0.
            for (int i = 0; i < topicGrid.length; i++) {
                for (int j = 0; j < topicGrid[i].length; j++) {
                    if (topicGrid[i][j].equals(level1Name)) {
                        level1Index = i;
                    }
                    if (topicGrid[i][j].equals(level2Name)) {
                        level2Index = i;

                    }
                    if (topicGrid[i][j].equals(level3Name)) {
                        level3Index = i;

                    }
                    if (topicGrid[i][j].equals(bronzeName)) {
                        bronzeIndex = i;
                    }
                }
            }

            // -1 matches no stage, so the first scroll event always sets the images.
            bubbleStage = -1;
            topicsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        // The stage comes from the last visible row: below level2's row plus 3 it
                        // is 1, below level3's row plus 3 it is 2, up to bronze's row it is 3, and
                        // after that the trophies. E.g. with level2Index 10, stage 1 holds while
                        // the last visible row is 0 to 12.
                        int lastVisiblePos = manager.findLastVisibleItemPosition();
                        if (lastVisiblePos < (level2Index + 3)) {
                            if (bubbleStage != 1) {
                                bubbleStage = 1;
                                bubbleLevel1.setImageResource(R.drawable.bubble_level1_u);
                                bubbleLevel2.setImageResource(R.drawable.bubble_level2);
                                bubbleLevel3.setImageResource(R.drawable.bubble_level3_off);
                                bubbleTrophies.setImageResource(R.drawable.bubble_trophies_off);
                            }
                        } else if (lastVisiblePos < (level3Index + 3)) {
                            if (bubbleStage != 2) {
                                bubbleStage = 2;
                                bubbleLevel1.setImageResource(R.drawable.bubble_level1_c);
                                bubbleLevel2.setImageResource(R.drawable.bubble_level2_u);
                                bubbleLevel3.setImageResource(R.drawable.bubble_level3_off);
                                bubbleTrophies.setImageResource(R.drawable.bubble_trophies_off);
                            }
                        } else if (lastVisiblePos < bronzeIndex + 1) {
                            if (bubbleStage != 3) {
                                bubbleStage = 3;
                                bubbleLevel1.setImageResource(R.drawable.bubble_level1_c);
                                bubbleLevel2.setImageResource(R.drawable.bubble_level2);
                                bubbleLevel3.setImageResource(R.drawable.bubble_level3_u);
                                bubbleTrophies.setImageResource(R.drawable.bubble_trophies_off);
                            }
                        } else {
                            if (bubbleStage != 4) {
                                bubbleStage = 4;
                                bubbleLevel1.setImageResource(R.drawable.bubble_level1_c);
                                bubbleLevel2.setImageResource(R.drawable.bubble_level2);
                                bubbleLevel3.setImageResource(R.drawable.bubble_level3_off);
                                bubbleTrophies.setImageResource(R.drawable.bubble_trophies_u);
                            }
                        }
                    }
                }
            });

            // Desplazamiento suave que deja la fila al principio
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
                @Override
                protected int getVerticalSnapPreference() {
                    // -1 is the value of LinearSmoothScroller.SNAP_TO_START.
                    return -1;
                }
            };

            // All four bubbles share one scroller and retarget it before each startSmoothScroll.
            bubbleLevel1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    smoothScroller.setTargetPosition(level1Index);
                    layoutManager.startSmoothScroll(smoothScroller);
                    analyticsCountTopic(BURBUJA_LEVEL1);
                }
            });

            bubbleLevel2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    smoothScroller.setTargetPosition(level2Index);
                    layoutManager.startSmoothScroll(smoothScroller);
                    analyticsCountTopic(BURBUJA_LEVEL2);

                }
            });

            bubbleLevel3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    smoothScroller.setTargetPosition(level3Index);
                    layoutManager.startSmoothScroll(smoothScroller);
                    analyticsCountTopic(BURBUJA_LEVEL3);

                }
            });

            bubbleTrophies.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    smoothScroller.setTargetPosition(bronzeIndex);
                    layoutManager.startSmoothScroll(smoothScroller);
                    analyticsCountTopic(BURBUJA_LEVEL_TROPHIES);

                }
            });
        } else {
            bubblesContainer.setVisibility(View.INVISIBLE);
        }

        // Mostrar dialog con la valoracion
        String envio = getIntent().getStringExtra("envio");
        // Rating is considered only on arrival from somewhere other than main and while
        // rate_googlePlay is unset. With MessageRate 2, only arrivals flagged happy count, and
        // every third one resets the counter and queues the popup 1.5 s later.
        if ((envio != null) && !envio.equals("main") && !todoJuegos.getBoolean("rate_googlePlay", false)) {
            if (todoJuegos.getInt("MessageRate", 0) == 2) {
                boolean usuarioContento = getIntent().getBooleanExtra(EXTRA_USER_HAPPY, false);
                if (usuarioContento) {
                    SharedPreferences.Editor editor = todoJuegos.edit();
                    editor.putInt("num_accesos_contento", todoJuegos.getInt("num_accesos_contento", 0) + 1);
                    editor.commit();
                    if (todoJuegos.getInt("num_accesos_contento", 0) == 3) {
                        SharedPreferences.Editor resetEditor = todoJuegos.edit();
                        resetEditor.putInt("num_accesos_contento", 0);
                        resetEditor.commit();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed show checks that the activity is still active and
                                // not finishing, since the user may have left within the 1.5 s.
                                if (activityActive && !isFinishing()) {
                                    mensaje_valoracion("show", MESSAGE_PART_TOPICS);
                                    showRatePopup(Topics_new.this);
                                }
                            }
                        }, 1500);
                    }
                }
            } else {
                Random r = new Random();
                int numGamesForRate = todoJuegos.getInt("num_estrellas_valoracion", 10);
                // Otherwise the popup has a 1 in num_estrellas_valoracion chance, and the default
                // of 10 gives 10%; a value of 1 or less never shows it.
                if (numGamesForRate > 1 && r.nextInt(numGamesForRate) == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activityActive && !isFinishing()) {
                                mensaje_valoracion("show", MESSAGE_PART_TOPICS);
                                showRatePopup(Topics_new.this);
                            }
                        }
                    }, 1500);
                }
            }
        }


        /* AdView */
        ly_baner_ad = (FrameLayout) findViewById(R.id.ad_view_container);
        boolean isPremium = todoJuegos.getBoolean("isPremium", false);
        isPremium = true;
        if (!isPremium) {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adview_banner_unit_id));
            ly_baner_ad.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = adSize();
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else {
            ly_baner_ad.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the first visible row as gv_position for the next onCreate and clears activityActive,
     * which delayed runnables check before animating or showing popups. The saved position also
     * makes showDialog skip the first-run tutorial from then on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LinearLayoutManager manager = (LinearLayoutManager) topicsList.getLayoutManager();
        if (manager != null) {
            SharedPreferences.Editor edit = todoJuegos.edit();
            edit.putInt("gv_position", manager.findFirstVisibleItemPosition());
            edit.commit();
        }
        activityActive = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the notification request code is handled here; an empty grantResults, which the
        // system delivers when the request is interrupted, is treated as denied.
        if (requestCode == NOTIFICATION_REQUEST_CODE) {
            try {
                // El permiso ha sido concedido.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scheduleAlarm();
                    notiPost("accepted");
                } else {
                    notiPost("denied");
                }
            } catch (Exception e) {
                notiException("onRequestPermissionsResult()" + e.getMessage());
                Log.e(TAG, "Error en onRequestPermissionsResult", e);
            }
        }
    }


    /**
     * Marks the activity active again and refreshes the coin count from prefs each time the screen
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        activityActive = true;
        monedas();

        boolean isPremium = todoJuegos.getBoolean("isPremium", false);

        isPremium = true;
        if (isPremium) {
            ly_baner_ad.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one topicGrid row per item, each item being a three-cell row layout. It reads the
     * outer activity's trophy flags, prefs, animations and resources, so it only works as an inner
     * class of Topics_new. Special cell keys get their own look and click action; every other key
     * is bound as a regular topic.
     */
    public class TopicsAdapter extends RecyclerView.Adapter {


        /**
         * Caches from name to resource id, so each name is looked up only once. A missing drawable
         * caches 0, and a missing string caches the id of the empty string.
         */
        private Map drawableIdCache = new HashMap();
        private Map stringIdCache = new HashMap();
        private final String[][] topicGrid;
        private final String[][] topicGridTypes;
        private final int[][] topicStatus;
        /**
         * Base for cell text sizes; it receives the activity's screenWidth.
         */
        private final Double textScale;
        private final int cardWidth;
        private final Typeface typeface;
        private final LinearLayout.LayoutParams fllCell;
        private final LinearLayout.LayoutParams fllVacio2;
        private final LinearLayout.LayoutParams fllCard;
        private final LinearLayout.LayoutParams fllVacio3;
        private final LinearLayout.LayoutParams fllLevel;
        private final LinearLayout.LayoutParams fllNewApp;


        public TopicsAdapter(String[][] topicGrid, String[][] topicGridTypes, int[][] topicStatus, int cardWidth, Double textScale, Typeface typeface) {
            this.topicGrid = topicGrid;
            this.topicGridTypes = topicGridTypes;
            this.topicStatus = topicStatus;
            this.textScale = textScale;
            this.cardWidth = cardWidth;
            this.typeface = typeface;

            // Crear LayoutParams ONCE
            fllCell = new LinearLayout.LayoutParams(cardWidth, (int) (cardWidth * 1.3));
            fllVacio2 = new LinearLayout.LayoutParams((int) (cardWidth * 0.15), (int) (cardWidth * 1.3));
            fllCard = new LinearLayout.LayoutParams((int) (cardWidth * 1.2), (int) (cardWidth * 1.2));
            fllVacio3 = new LinearLayout.LayoutParams(cardWidth, (int) (cardWidth * 0.15));
            fllLevel = new LinearLayout.LayoutParams((int) (cardWidth * 1.1), (int) (cardWidth * 0.4));
            fllNewApp = new LinearLayout.LayoutParams(cardWidth * 2, cardWidth);
        }

        /**
         * Holds the three cell containers of one row layout, so each bind reuses the lookups made
         * once here.
         */
        public class RowHolder extends RecyclerView.ViewHolder {
            LinearLayout llRow; // Reutilizamos un mismo layout XML por fila
            CellHolder cell1;
            CellHolder cell2;
            CellHolder cell3;

            public RowHolder(View itemView) {
                super(itemView);
                llRow = (LinearLayout) itemView.findViewById(R.id.llRow);
                cell1 = new CellHolder((FrameLayout) itemView.findViewById(R.id.fLl34));
                cell2 = new CellHolder((FrameLayout) itemView.findViewById(R.id.fLl35));
                cell3 = new CellHolder((FrameLayout) itemView.findViewById(R.id.fLl36));
            }
        }

        /**
         * View lookups for one cell. bindCell resets all of these views on every bind, because
         * holders are recycled between rows.
         */
        public class CellHolder {
            FrameLayout fl;
            LinearLayout llMarco28;
            ImageView imageTopic;
            TextView textTopic;
            ImageView imageStars3Min;
            ImageView imageStars3Plus;
            ImageView imageTrophyDeco1;
            ImageView imageTrophyDeco2;
            ImageView imageStars3MinAux;
            ImageView imageStars3PlusAux;
            ImageView imageLock;


            CellHolder(FrameLayout root) {
                fl = root;
                llMarco28 = (LinearLayout) root.findViewById(R.id.llTopic);
                imageTopic = (ImageView) root.findViewById(R.id.cell_icon);
                textTopic = (TextView) root.findViewById(R.id.textTopic);
                imageStars3Min = (ImageView) root.findViewById(R.id.cell_stars);
                imageStars3Plus = (ImageView) root.findViewById(R.id.cell_diamond);
                imageTrophyDeco1 = (ImageView) root.findViewById(R.id.cell_trophy_deco1);
                imageTrophyDeco2 = (ImageView) root.findViewById(R.id.cell_trophy_deco2);
                imageStars3MinAux = (ImageView) root.findViewById(R.id.cell_level_deco1);
                imageStars3PlusAux = (ImageView) root.findViewById(R.id.cell_level_deco2);
                imageLock = (ImageView) root.findViewById(R.id.cell_won);
            }
        }

        // Helpers con cacheo
        private int drawableIdFor(String name) {
            // On a miss, the drawable is looked up by name and its id is stored, including 0 when
            // no drawable has that name, so a missing name is not searched again.
            Integer id = (Integer) drawableIdCache.get(name);
            if (id == null) {
                int result = getResources().getIdentifier("@drawable/" + name, "drawable", getApplicationContext().getPackageName());
                id = Integer.valueOf(result);
                drawableIdCache.put(name, id);
            }
            return id.intValue();
        }

        /**
         * Like drawableIdFor but never returns 0: an unknown name maps to R.string.empty, so
         * getString and setText always receive a valid id.
         */
        private int stringIdFor(String name) {
            Integer id = (Integer) stringIdCache.get(name);
            if (id == null) {
                int result;
                try {
                    result = getResources().getIdentifier("@string/" + name, "string", getApplicationContext().getPackageName());
                    // Recurso inexistente: usa el string vacío
                    if (result == 0) {
                        result = R.string.empty;
                    }
                } catch (Resources.NotFoundException ex) {
                    result = R.string.empty;
                }
                id = Integer.valueOf(result);
                stringIdCache.put(name, id);
            }
            return id.intValue();
        }

        // Bindear una celda específica

        private void bindCell(CellHolder c, int rowIndex, int colIndex) {
            // The key and its num value are captured at each bind, so a recycled cell's listener
            // acts on the row the cell shows now.
            final String[] topicInfo = new String[]{
                    topicGrid[rowIndex][colIndex],
                    topicGridTypes[rowIndex][colIndex]
            };

            c.fl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String topicName = topicInfo[0];

                    // Keys are tested in this order, with contains for vacio and level, so any key
                    // containing level opens the level popup even if it would match a later name.
                    if (topicName.contains("vacio")) return;

                    if (topicName.contains("level")) {
                        c.fl.startAnimation(pulseAnimation);
                        level(topicName);
                        return;
                    }

                    // The new-app cell reacts only while link_king is not 2, matching the bind
                    // that hides it.
                    if (topicName.equals("newapplink")) {
                        int appLinkStatus = todoJuegos.getInt("link_king", 0);
                        if (appLinkStatus != 2) {
                            c.fl.startAnimation(pulseAnimation);
                            showNewAppPopup();
                        }
                        return;
                    }

                    // The verb tenses cell opens the grammar screen directly and finishes this
                    // one.
                    if (topicName.equals("verbtenses")) {
                        Intent intent = new Intent(Topics_new.this, Learn_Grammar.class);
                        intent.putExtra("type", topicInfo[0]);
                        intent.putExtra("num", topicInfo[1]);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // Bronze and each diamond trophy start Exam_trophy directly; diamond cells
                    // stay hidden in the bind until the common trophy of the same metal is earned.
                    // Silver needs bronze and gold needs both bronze and silver; otherwise the
                    // locked popup is shown.
                    if (topicName.equals("bronze")) {
                        Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                        intent.putExtra("type", "bronze");
                        intent.putExtra(EXTRA_DIAMOND, false);
                        analyticsCountTopic("bronze");
                        startActivity(intent);
                        finish();
                        return;
                    }

                    if (topicName.equals("bronze_diamond")) {
                        Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                        intent.putExtra("type", "bronze");
                        intent.putExtra(EXTRA_DIAMOND, true);
                        analyticsCountTopic("bronze_diamond");
                        startActivity(intent);
                        finish();
                        return;
                    }

                    if (topicName.equals("silver")) {
                        if (bronzeActivated) {
                            Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                            intent.putExtra("type", "silver");
                            intent.putExtra(EXTRA_DIAMOND, false);
                            analyticsCountTopic("silver");
                            startActivity(intent);
                            finish();
                        } else {
                            analyticsCountTopic("silver_blocked");
                            showSorrySeeMe(topicInfo[0]);
                        }
                        return;
                    }

                    if (topicName.equals("silver_diamond")) {
                        Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                        intent.putExtra("type", "silver");
                        intent.putExtra(EXTRA_DIAMOND, true);
                        analyticsCountTopic("silver_diamond");
                        startActivity(intent);
                        finish();
                        return;
                    }

                    if (topicName.equals("gold")) {
                        if (bronzeActivated && silverActivated) {
                            Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                            intent.putExtra("type", "gold");
                            intent.putExtra(EXTRA_DIAMOND, false);
                            analyticsCountTopic("gold");
                            startActivity(intent);
                            finish();
                        } else {
                            analyticsCountTopic("gold_blocked");
                            showSorrySeeMe(topicInfo[0]);
                        }
                        return;
                    }

                    if (topicName.equals("gold_diamond")) {
                        Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
                        intent.putExtra("type", "gold");
                        intent.putExtra(EXTRA_DIAMOND, true);
                        analyticsCountTopic("gold_diamond");
                        startActivity(intent);
                        finish();
                        return;
                    }

                    // Any other key is a regular topic: the cell pulses and the topic dialog
                    // opens.
                    c.fl.startAnimation(pulseAnimation);
                    showDialog(topicInfo[0], topicInfo[1]);
                }
            });

            // Every bind starts from the regular cell size and full visibility, and special keys
            // override them, so no size or decoration carries over from the row this holder showed
            // before.
            c.fl.setLayoutParams(fllCell);

            String name = topicGrid[rowIndex][colIndex];

            // Reset visibilidades
            c.fl.setVisibility(View.VISIBLE);
            c.textTopic.setVisibility(View.VISIBLE);
            c.imageStars3Min.setVisibility(View.INVISIBLE);
            c.imageStars3Plus.setVisibility(View.INVISIBLE);
            c.imageTrophyDeco1.setVisibility(View.GONE);
            c.imageTrophyDeco2.setVisibility(View.GONE);
            c.imageStars3MinAux.setVisibility(View.GONE);
            c.imageStars3PlusAux.setVisibility(View.GONE);
            c.imageLock.setVisibility(View.INVISIBLE);


            // Lógica de celdas especiales
            if (name.equals("vacio1")) {
                // vacio1 takes no space, vacio2 leaves a narrow invisible gap beside cells and
                // vacio3 a short invisible gap between rows.
                c.fl.setVisibility(View.GONE);

            } else if (name.equals("vacio2")) {
                c.fl.setLayoutParams(fllVacio2);
                c.fl.setVisibility(View.INVISIBLE);

            } else if (name.equals("vacio3")) {
                c.fl.setLayoutParams(fllVacio3);
                c.fl.setVisibility(View.INVISIBLE);

            } else if (name.equals("newapplink")) {
                int appLinkStatus = todoJuegos.getInt("link_king", 0);
                if (appLinkStatus != 2) {
                    c.imageTopic.setImageResource(
                            getResources().getIdentifier("@drawable/newapplink_ic_launcher",
                                    "drawable", getApplicationContext().getPackageName())
                    );
                    c.llMarco28.setBackgroundResource(R.drawable.number_card);
                    c.textTopic.setVisibility(View.GONE);
                    c.fl.setLayoutParams(fllNewApp);
                } else {
                    c.fl.setVisibility(View.GONE);
                }

            } else if (name.equals("verbtenses")) {
                c.imageTopic.setImageResource(R.drawable.dropdown_used_to);
                c.llMarco28.setBackgroundResource(R.drawable.number_card);
                c.textTopic.setText(R.string.verbtenses);
                c.textTopic.setTypeface(typeface);
                c.textTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.038));

            } else if (name.equals("bronze")) {
                // Once earned, the common trophy cell shows the grey diamond badge on an off
                // background; before that it has only the diamond-off background.
                if (bronzeActivated) {
                    c.imageLock.setVisibility(View.VISIBLE);
                    c.imageLock.setImageResource(R.drawable.trophy_bronze_diamond_grey);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_bronze_off);
                } else {
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                }
                c.imageTopic.setImageResource(R.drawable.trophy_bronze_common);
                c.textTopic.setVisibility(View.GONE);
                c.fl.setLayoutParams(fllCard);
                c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                c.imageTrophyDeco2.setVisibility(View.VISIBLE);

            } else if (name.equals("bronze_diamond")) {
                // Diamond trophy cells stay hidden until the common trophy of the same metal is
                // earned. Once a cell is shown, the badge marks whether the diamond trophy is
                // earned too.
                if (!bronzeActivated) {
                    c.fl.setVisibility(View.GONE);
                } else {
                    if (bronzeDiamondActivated) {
                        c.imageLock.setVisibility(View.VISIBLE);
                        c.imageLock.setImageResource(R.drawable.trophy_bronze_diamond_grey);
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_bronze_off);
                    } else if (bronzeActivated) {
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                    }
                    c.imageTopic.setImageResource(R.drawable.trophy_bronze_diamond);
                    c.textTopic.setVisibility(View.GONE);
                    c.fl.setLayoutParams(fllCard);
                    c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                    c.imageTrophyDeco2.setVisibility(View.VISIBLE);
                }

            } else if (name.equals("silver")) {
                if (silverActivated) {
                    c.imageLock.setVisibility(View.VISIBLE);
                    c.imageLock.setImageResource(R.drawable.trophy_silver_diamond_grey);
                    c.imageTopic.setImageResource(R.drawable.trophy_silver_common);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_silver_off);
                } else {
                    // A silver trophy not yet earned is drawn in color once bronze is earned and
                    // in grey before that; gold uses the silver flag in the same way.
                    if (bronzeActivated) {
                        c.imageTopic.setImageResource(R.drawable.trophy_silver_common);
                    } else {
                        c.imageTopic.setImageResource(R.drawable.trophy_silver_common_grey);
                    }
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                }
                c.textTopic.setVisibility(View.GONE);
                c.fl.setLayoutParams(fllCard);
                c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                c.imageTrophyDeco2.setVisibility(View.VISIBLE);

            } else if (name.equals("silver_diamond")) {
                if (!silverActivated) {
                    c.fl.setVisibility(View.GONE);
                } else {
                    if (silverDiamondActivated) {
                        c.imageLock.setVisibility(View.VISIBLE);
                        c.imageLock.setImageResource(R.drawable.trophy_silver_diamond_grey);
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_silver_off);
                    } else if (silverActivated) {
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                    }
                    c.imageTopic.setImageResource(R.drawable.trophy_silver_diamond);
                    c.textTopic.setVisibility(View.GONE);
                    c.fl.setLayoutParams(fllCard);
                    c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                    c.imageTrophyDeco2.setVisibility(View.VISIBLE);
                }

            } else if (name.equals("gold")) {
                if (goldActivated) {
                    c.imageLock.setVisibility(View.VISIBLE);
                    c.imageLock.setImageResource(R.drawable.trophy_gold_diamond_grey);
                    c.imageTopic.setImageResource(R.drawable.trophy_gold_common);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_gold_off);
                } else {
                    if (silverActivated) {
                        c.imageTopic.setImageResource(R.drawable.trophy_gold_common);
                    } else {
                        c.imageTopic.setImageResource(R.drawable.trophy_gold_common_grey);
                    }
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                }
                c.textTopic.setVisibility(View.GONE);
                c.fl.setLayoutParams(fllCard);
                c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                c.imageTrophyDeco2.setVisibility(View.VISIBLE);

            } else if (name.equals("gold_diamond")) {
                if (!goldActivated) {
                    c.fl.setVisibility(View.GONE);
                } else {
                    if (goldDiamondActivated) {
                        c.imageLock.setVisibility(View.VISIBLE);
                        c.imageLock.setImageResource(R.drawable.trophy_gold_diamond_grey);
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_gold_off);
                    } else if (goldActivated) {
                        c.llMarco28.setBackgroundResource(R.drawable.dropdown_diamond_off);
                    }
                    c.imageTopic.setImageResource(R.drawable.trophy_gold_diamond);
                    c.textTopic.setVisibility(View.GONE);
                    c.fl.setLayoutParams(fllCard);
                    c.imageTrophyDeco1.setVisibility(View.VISIBLE);
                    c.imageTrophyDeco2.setVisibility(View.VISIBLE);
                }

            } else if (name.contains("level")) {
                // Level headers use the smaller level size and show both level decorations.
                if (name.equals("level1")) {
                    c.imageTopic.setImageResource(R.drawable.level1);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_level_1);
                } else if (name.equals("level2")) {
                    c.imageTopic.setImageResource(R.drawable.level2);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_level_2);
                } else if (name.equals("level3")) {
                    c.imageTopic.setImageResource(R.drawable.level3);
                    c.llMarco28.setBackgroundResource(R.drawable.dropdown_level_3);
                }
                c.textTopic.setVisibility(View.GONE);
                c.fl.setLayoutParams(fllLevel);
                c.imageStars3MinAux.setVisibility(View.VISIBLE);
                c.imageStars3PlusAux.setVisibility(View.VISIBLE);

            } else {
                // Tema normal

                c.imageTopic.setImageResource(drawableIdFor(name + "0"));
                // Star badge by status: 0 to 3 show that many stars, 3 also shows a grey diamond
                // for the diamond still to earn, and 4 shows three stars with the earned diamond.
                c.imageStars3Min.setVisibility(View.VISIBLE);

                int starsStatus = topicStatus[rowIndex][colIndex];
                if (starsStatus == 0) {
                    c.imageStars3Min.setImageResource(R.drawable.dropdown_0_star);
                } else if (starsStatus == 1) {
                    c.imageStars3Min.setImageResource(R.drawable.dropdown_1_star);
                } else if (starsStatus == 2) {
                    c.imageStars3Min.setImageResource(R.drawable.dropdown_2_star);
                } else if (starsStatus == 3) {
                    c.imageStars3Min.setImageResource(R.drawable.dropdown_3_star);
                    c.imageStars3Plus.setVisibility(View.VISIBLE);
                    c.imageStars3Plus.setImageResource(R.drawable.topic_diamond_grey);
                } else if (starsStatus == 4) {
                    c.imageStars3Min.setImageResource(R.drawable.dropdown_3_star);
                    c.imageStars3Plus.setVisibility(View.VISIBLE);
                    c.imageStars3Plus.setImageResource(R.drawable.dropdown_3_star_diamond);
                }

                // The card background marks finished topics: a diamond gets number_card_lock_1,
                // three stars get number_card_lock_3, and anything else gets the plain card.
                int status = topicStatus[rowIndex][colIndex];
                if (status == 4) {
                    c.llMarco28.setBackgroundResource(R.drawable.number_card_lock_1);
                } else if (status == 3) {
                    c.llMarco28.setBackgroundResource(R.drawable.number_card_lock_3);
                } else {
                    c.llMarco28.setBackgroundResource(R.drawable.number_card);
                }

                // The article line is drawn in grey above the topic name; missing strings resolve
                // to the empty string through stringIdFor.
                if (showArticles) {
                    String topic = getString(stringIdFor(name + "0"));
                    String article = getString(stringIdFor(name + "0_art"));
                    SpannableString coloredArticle = new SpannableString(article);
                    coloredArticle.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#6A6A6A")),
                            0,
                            coloredArticle.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    c.textTopic.setText(coloredArticle);
                    c.textTopic.append("\n" + topic);
                } else {
                    c.textTopic.setText(stringIdFor(name + "0"));
                }

                c.textTopic.setTypeface(typeface);
                // Topic text is 4.18% of the base; a 1080 px base gives about 45 px.
                c.textTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textScale * 0.038 * 1.1));
            }
        }


        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it, as RecyclerView requires.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_row, parent, false);
            return new RowHolder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates RowHolder, so this cast holds for every holder.
            bindRow((RowHolder) holder, position);
        }

        /**
         * Binds columns 0 to 2 of the row, so a row with more columns shows only its first three
         * entries.
         */
        public void bindRow(RowHolder holder, int rowIndex) {
            bindCell(holder.cell1, rowIndex, 0);
            bindCell(holder.cell2, rowIndex, 1);
            bindCell(holder.cell3, rowIndex, 2);
        }

        @Override
        public int getItemCount() {
            // One list item per topicGrid row.
            return topicGrid.length;
        }
    }

}
