/*
 * Drives the topic-selection screen of a vocabulary course. It reads earned stars, diamonds and
 * trophies from the Statistics and Trophy tables of a local SQLite database, shows them in a
 * three-column RecyclerView of topic, level, trophy and spacer cells, and opens popups or other
 * activities when a cell is tapped. onCreate must call getProgress and then getStatistics before
 * it builds TopicAdapter, because the adapter copies countRows, diamondsCount and loadStars when
 * it is constructed. SharedPreferences under "MisPreferencias" hold the avatar, coins, tutorial
 * flags, scroll position and rating-prompt state, and onCreate, the popups, onPause and onResume
 * all read and write them. Delayed Handler tasks check the resumed flag, so they do nothing once
 * the screen has paused.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.quiz.DisplayUtil;
import app.quiz.GameConfig;
import app.quiz.StatsDbHelper;

/**
 * Activity that hosts the topic grid and its popups. Each tappable view gets its own anonymous
 * listener, so the activity-level onClick override below is not what handles taps on the grid or
 * the popups.
 */
public class Topics_new_2025
        extends Activity
        implements View.OnClickListener {

    /**
     * Read in onCreate from the "mostrar_articulos" preference, which defaults to true. When it is
     * true, topic labels show the "<code>0_art" string on the line above the "<code>0" name, both
     * in the grid and in the topic popup.
     */
    private Boolean show_introduccion_popup;
    /**
     * Tap-feedback animation. The single loaded instance is started on whichever cell frame was
     * tapped, just before its level or topic popup opens.
     */
    private Animation tempoAnimation;
    /**
     * Starts as the display width in pixels. onCreate keeps it for aspect ratios above 1.8 and
     * scales it by 0.9 or 0.75 otherwise. The adapter derives cell text size from the scaled
     * value.
     */
    double screenWidth;
    /**
     * Width in pixels of a standard cell, computed in onCreate from the aspect ratio and passed to
     * TopicAdapter as topic_constant, from which every cell layout size is derived.
     */
    int widthIcon;
    /**
     * Grid table with one row per list item and three codes per row. The code chooses the cell
     * kind: names containing "vacio" are spacers, names containing "level" are level summaries,
     * the six metal names are trophies, "newapplink" and "verbtenses" are special, and anything
     * else is a topic.
     */
    String[][] imageCode;
    /**
     * Parallel table to imageCode; the entry at the same row and column is passed on as the "num"
     * extra to the activities a cell launches.
     */
    String[][] topic_num;
    /**
     * Parallel table of numeric strings used as unlock thresholds. Topic, level and plain trophy
     * cells compare it with countRows; diamond trophy cells subtract 100 from it and compare the
     * result with the diamond count.
     */
    String[][] imageAprend;
    /**
     * Per-cell progress with the same rows-by-three shape as imageCode, filled by getStatistics
     * and read by the adapter to pick the star badge and background.
     */
    int[][] loadStars;
    private Animation iconAnimation;
    private Animation mochilaAnimation;
    ImageView userIcon;
    ImageView userBadge;
    /**
     * Top-bar counters. getProgress finds and fills the star and diamond views, and refreshCoins
     * fills the coin view on every resume, which relies on getProgress having run first in
     * onCreate.
     */
    TextView userStars;
    TextView diamondsTotalView;
    TextView coinsTotalView;
    /**
     * Total stars earned: the number of Statistics rows with star1=1, plus those with star2=1,
     * star3=1 and star3=2, so a single topic contributes up to three.
     */
    int countRows;
    /**
     * Number of Statistics rows with star3=2, which this screen treats as diamonds.
     */
    int diamondsCount;
    /**
     * Maximum possible stars, three per Statistics row; used as the denominator of the user
     * popup's star bar and percentage.
     */
    int numMaxImages;
    /**
     * Number of Statistics rows, which is also the maximum number of diamonds in the user popup.
     */
    int sumImages;
    private LinearLayout layout_topbar;
    private ImageView avatar_img;
    private TextView avatar_name;
    private ImageView marketcoins_btn;
    private ImageView marketcoins_exclamation;
    private LinearLayout hint_market_layout;
    private ImageView hint_market_img;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Trophy flags set by getProgress from the Trophy table. A row with complete=2 sets both the
     * diamond flag and the plain flag of the same metal, so a diamond flag never stands without
     * its plain one after getProgress.
     */
    private boolean hasBronze;
    private boolean hasSilver;
    private boolean hasGold;
    private boolean hasBronzeDiamond;
    private boolean hasSilverDiamond;
    private boolean hasGoldDiamond;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView flag_btn;
    private SharedPreferences sharedPreferences;
    private String shape;
    private Typeface typeface;
    /**
     * True between onResume and onPause (and from onCreate). Delayed runnables check it so
     * animations and popups are not started on a paused screen.
     */
    private boolean resumed;
    private FrameLayout overlay_fadein;
    private RecyclerView recyclerView;
    /**
     * Display diagonal in pixels from DisplayUtil. Text sizes across the screen and popups are
     * fixed fractions of it; with a 2000 px diagonal, 0.014 × 1.1 gives 30.8 px.
     */
    private double scaleFactor;
    /**
     * Current page of the first-visit walkthrough in the topic popup; set to 1 when it opens and
     * advanced by its next button.
     */
    private int tutorialStep;
    /**
     * Set to true once a topic popup has been opened; popup_rate refuses to show afterwards, so
     * the rating prompt does not appear while the user is on the way to a lesson.
     */
    private boolean navigate_on = false;

    /**
     * Topic codes grouped by their highest star state, filled once by getStatistics in onCreate. A
     * topic sits in at most one of the three star lists; diamondList is built separately and can
     * overlap them.
     */
    ArrayList threeStarList = new ArrayList<>();
    ArrayList twoStarList = new ArrayList<>();
    ArrayList oneStarList = new ArrayList<>();
    ArrayList diamondList = new ArrayList<>();
    /**
     * Number of stars last tapped in the rating popup, 0 until a star is chosen; it is appended to
     * the analytics name when feedback or a store rating is sent.
     */
    private int selection_star = 0;
    private boolean rate_popup_blocked = false;

    /**
     * Logs a "mensaje_valoracion" event whose "name" parameter joins the two labels with an
     * underscore, for example "NO" and "Topics" give "NO_Topics".
     */
    private void sendEventGoogleFirebase_mensaje_valoracion(String label1, String label2) {
        Bundle params = new Bundle();
        params.putString("name", label1 + "_" + label2);
        this.mFirebaseAnalytics.logEvent("mensaje_valoracion", params);
    }

    /**
     * Same event with the star count appended, so ("Send", "Topics", 4) is logged as
     * "Send_Topics_4".
     */
    private void sendEventGoogleFirebase_mensaje_valoracion(String label1, String label2, int qty) {
        Bundle params = new Bundle();
        params.putString("name", label1 + "_" + label2 + "_" + qty);
        this.mFirebaseAnalytics.logEvent("mensaje_valoracion", params);
    }

    /**
     * Logs a "minijuegos" event with the label passed through unchanged, such as "learn",
     * "minijuego4" or one of the exam labels chosen in popup_Topic.
     */
    private void sendEventGoogleFirebase_minijuegos(String label_db) {
        Bundle params = new Bundle();
        params.putString("name", label_db);
        this.mFirebaseAnalytics.logEvent("minijuegos", params);
    }

    /**
     * Logs a "tematicas" event with a "topico_" prefix, so tapping the level2 cell logs
     * "topico_level2" and a user-popup save logs "topico_popup_user_ok_name".
     */
    private void sendEventGoogleFirebase_tematicas(String label_db) {
        Bundle params = new Bundle();
        params.putString("name", "topico_" + label_db);
        this.mFirebaseAnalytics.logEvent("tematicas", params);
    }

    /**
     * Converts the display width from pixels to density-independent units and asks the ads library
     * for an anchored adaptive banner of that width; a 1080 px screen at density 2.625 requests a
     * 411 dp wide banner.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Buckets every topic by its best result and then builds loadStars. Diamond topics come from
     * star3=2, three-star topics from star3=1, and the two- and one-star lists skip topics already
     * placed in a higher list, so the three-star cursor must be read before the two-star one, and
     * both before the one-star one. Cursors and the helper are closed before loadStars is filled.
     */
    private void getStatistics() {
        StatsDbHelper starsDb = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = starsDb.getWritableDatabase();
        Cursor result1 = db.rawQuery("SELECT topic FROM Statistics WHERE star1=1 ", null);
        Cursor result2 = db.rawQuery("SELECT topic FROM Statistics WHERE star2=1 ", null);
        Cursor result3 = db.rawQuery("SELECT topic FROM Statistics WHERE star3=1 ", null);
        // star3=2 marks a topic whose diamond exam was also passed; it is kept apart from the
        // star3=1 list.
        Cursor result5 = db.rawQuery("SELECT topic FROM Statistics WHERE star3=2 ", null);
        if (result5.moveToFirst()) {
            this.diamondList.add(result5.getString(0));
            while (result5.moveToNext()) {
                this.diamondList.add(result5.getString(0));
            }
        }
        if (result3.moveToFirst()) {
            this.threeStarList.add(result3.getString(0));
            while (result3.moveToNext()) {
                this.threeStarList.add(result3.getString(0));
            }
        }
        // The contains check against threeStarList keeps a topic with both star2=1 and star3=1
        // only in the three-star list.
        if (result2.moveToFirst()) {
            if (!this.threeStarList.contains(result2.getString(0))) {
                this.twoStarList.add(result2.getString(0));
            }
            while (result2.moveToNext()) {
                if (!this.threeStarList.contains(result2.getString(0))) {
                    this.twoStarList.add(result2.getString(0));
                }
            }
        }
        // A topic with star1=1 is listed here only if neither higher list holds it, so a topic
        // with all three flags set appears only in threeStarList.
        if (result1.moveToFirst()) {
            if (!this.twoStarList.contains(result1.getString(0)) && !this.threeStarList.contains(result1.getString(0))) {
                this.oneStarList.add(result1.getString(0));
            }
            while (result1.moveToNext()) {
                if (!this.twoStarList.contains(result1.getString(0)) && !this.threeStarList.contains(result1.getString(0))) {
                    this.oneStarList.add(result1.getString(0));
                }
            }
        }
        result1.close();
        result2.close();
        result3.close();
        result5.close();
        db.close();
        starsDb.close();
        // 0 = no stars, 1..3 = stars earned, 4 = diamond
        this.loadStars = new int[this.imageCode.length][3];
        for (int row = 0; row < this.imageCode.length; row++) {
            for (int col = 0; col < 3; col++) {
                if (this.oneStarList.contains(this.imageCode[row][col])) {
                    this.loadStars[row][col] = 1;
                } else if (this.twoStarList.contains(this.imageCode[row][col])) {
                    this.loadStars[row][col] = 2;
                } else if (this.threeStarList.contains(this.imageCode[row][col])) {
                    this.loadStars[row][col] = 3;
                } else {
                    this.loadStars[row][col] = 0;
                }
                // Checked after the star chain so a diamond always wins, even for a topic whose
                // star3=2 row also put it in the two- or one-star list.
                if (this.diamondList.contains(this.imageCode[row][col])) {
                    this.loadStars[row][col] = 4;
                }
            }
        }
    }

    /**
     * Shows the progress summary for a level cell. It selects the categories that belong to the
     * tapped level, scores them from the star lists, and animates a star bar and counter followed
     * by a diamond bar and counter, then shows the level's trophy pair greyed or coloured from the
     * hasX flags.
     */
    private void popup_Level(String theme) {
        View popup = ((LayoutInflater) this.getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.popup_level_2025, null);
        PopupWindow levelsPopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        levelsPopup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
        levelsPopup.setFocusable(true);
        levelsPopup.setOutsideTouchable(true);
        levelsPopup.setAnimationStyle(R.style.TopicsPopupAnimation);
        this.sendEventGoogleFirebase_tematicas(theme);
        ImageView mini_icono = (ImageView) popup.findViewById(R.id.iv_level_icon);
        mini_icono.setImageResource(this.getResources().getIdentifier("@drawable/icon_" + theme, "drawable", this.getApplicationContext().getPackageName()));
        ArrayList<String> categories = new ArrayList<>();
        // Levels are nested sets from GameConfig: level1 is firstCategories, level2 is
        // allCategories minus level1, and any other theme is allCategoriesWithRooms minus both, so
        // a category is counted for one level only.
        ArrayList<String> levelOne = new ArrayList<>(Arrays.asList(GameConfig.firstCategories));
        ArrayList<String> levelTwo = new ArrayList<>(Arrays.asList(GameConfig.allCategories));
        ArrayList<String> levelThree = new ArrayList<>(Arrays.asList(GameConfig.allCategoriesWithRooms));
        if (theme.equals("level1")) {
            for (int p = 0; p < levelOne.size(); p++) {
                categories.add(levelOne.get(p));
            }
        } else if (theme.equals("level2")) {
            for (int p = 0; p < levelTwo.size(); p++) {
                if (!levelOne.contains(levelTwo.get(p))) {
                    categories.add(levelTwo.get(p));
                }
            }
        } else {
            for (int p = 0; p < levelThree.size(); p++) {
                if (!levelOne.contains(levelThree.get(p)) && !levelTwo.contains(levelThree.get(p))) {
                    categories.add(levelThree.get(p));
                }
            }
        }
        int scoreStars = 0;
        int scoreDiamonds = 0;
        // A diamond topic scores 3 stars and 1 diamond, three stars 3, two stars 2, one star 1,
        // and an untouched topic 0. With 12 categories of which 4 are diamond, 3 three-star and 2
        // one-star, the result is 23 stars and 4 diamonds.
        for (int index = 0; index < categories.size(); index++) {
            String key = categories.get(index);
            if (this.diamondList.contains(key)) {
                scoreStars += 3;
                ++scoreDiamonds;
            } else if (this.threeStarList.contains(key)) {
                scoreStars += 3;
            } else if (this.twoStarList.contains(key)) {
                scoreStars += 2;
            } else if (this.oneStarList.contains(key)) {
                ++scoreStars;
            }
        }
        ProgressBar progressStars = (ProgressBar) popup.findViewById(R.id.progress_level_stars);
        progressStars.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_stars_bar));
        TextView countTextView = (TextView) popup.findViewById(R.id.text_level_stars);
        countTextView.setTypeface(this.typeface);
        // Text size is 0.019 × 1.1 of the screen diagonal, about 41.8 px for a 2000 px diagonal.
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        int categoriesCount = categories.size();
        // Counter shows stars out of three per category, while the bar works in tenths of a star:
        // 12 categories give a bar maximum of 360, and 23 stars animate it to 230.
        int maxScoreStars = categoriesCount * 3;
        // The star animation lasts 50 ms per star earned, so 23 stars take 1150 ms and no stars
        // give a zero-length animation.
        int scoreStarsTemp = scoreStars * 50;
        progressStars.setMax(categoriesCount * 30);
        ObjectAnimator starsAnimator = ObjectAnimator.ofInt(progressStars, "progress", scoreStars * 10);
        starsAnimator.setDuration(scoreStarsTemp);
        starsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        starsAnimator.setStartDelay(500);
        starsAnimator.start();
        countTextView.setText("0/" + maxScoreStars);
        // Counter text steps from 0 to the star score over the same delay and duration as the bar,
        // so the number and the fill finish together.
        ValueAnimator valueAnimator2 = new ValueAnimator();
        valueAnimator2.setObjectValues(0, scoreStars);
        valueAnimator2.setDuration(scoreStarsTemp);
        valueAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator2.setStartDelay(500);
        valueAnimator2.addUpdateListener(animation -> countTextView.setText(animation.getAnimatedValue() + "/" + maxScoreStars));
        valueAnimator2.start();
        ProgressBar progressDiamonds = (ProgressBar) popup.findViewById(R.id.progress_level_diamonds);
        progressDiamonds.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_diamonds_bar));
        TextView diamondsText = (TextView) popup.findViewById(R.id.text_level_diamonds);
        diamondsText.setTypeface(this.typeface);
        diamondsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        int maxDiamonds = categories.size();
        // Diamond bar works in hundredths: 12 categories give a maximum of 1200, 4 diamonds fill
        // it to 400, and the animation lasts 100 ms per diamond.
        int scoreDiamondsTemp = scoreDiamonds * 100;
        progressDiamonds.setMax(maxDiamonds * 100);
        ObjectAnimator diamondsAnimator = ObjectAnimator.ofInt(progressDiamonds, "progress", scoreDiamondsTemp);
        diamondsAnimator.setDuration(scoreDiamondsTemp);
        diamondsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Diamond animations wait for the star animation plus the shared 500 ms delay, so with 23
        // stars they start at 1650 ms, after the star bar has finished.
        diamondsAnimator.setStartDelay(scoreStarsTemp + 500);
        diamondsAnimator.start();
        diamondsText.setText("0/" + maxDiamonds);
        ValueAnimator valueAnimator3 = new ValueAnimator();
        valueAnimator3.setObjectValues(0, scoreDiamonds);
        valueAnimator3.setDuration(scoreDiamondsTemp);
        valueAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator3.setStartDelay(scoreStarsTemp + 500);
        valueAnimator3.addUpdateListener(animation -> diamondsText.setText(animation.getAnimatedValue() + "/" + maxDiamonds));
        valueAnimator3.start();
        ImageView icon_trophy = (ImageView) popup.findViewById(R.id.iv_level_trophy);
        ImageView icon_trophy_diamond = (ImageView) popup.findViewById(R.id.iv_level_trophy_diamond);
        // Each level first shows its grey trophy pair. The plain trophy turns coloured when its
        // flag is set, and the diamond trophy only when the plain flag and the diamond flag are
        // both set. Themes other than the three level names keep the layout's own images.
        if (theme.equals("level1")) {
            icon_trophy.setImageResource(R.drawable.trophy_bronze_grey);
            icon_trophy_diamond.setImageResource(R.drawable.trophy_bronze_diamond_grey);
            if (this.hasBronze) {
                icon_trophy.setImageResource(R.drawable.trophy_bronze);
                if (this.hasBronzeDiamond) {
                    icon_trophy_diamond.setImageResource(R.drawable.trophy_bronze_diamond);
                }
            }
        } else if (theme.equals("level2")) {
            icon_trophy.setImageResource(R.drawable.trophy_silver_grey);
            icon_trophy_diamond.setImageResource(R.drawable.trophy_silver_diamond_grey);
            if (this.hasSilver) {
                icon_trophy.setImageResource(R.drawable.trophy_silver);
                if (this.hasSilverDiamond) {
                    icon_trophy_diamond.setImageResource(R.drawable.trophy_silver_diamond);
                }
            }
        } else if (theme.equals("level3")) {
            icon_trophy.setImageResource(R.drawable.trophy_gold_grey);
            icon_trophy_diamond.setImageResource(R.drawable.trophy_gold_diamond_grey);
            if (this.hasGold) {
                icon_trophy.setImageResource(R.drawable.trophy_gold);
                if (this.hasGoldDiamond) {
                    icon_trophy_diamond.setImageResource(R.drawable.trophy_gold_diamond);
                }
            }
        }
        ((ImageView) popup.findViewById(R.id.popup_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelsPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.popup_back_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelsPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelsPopup.dismiss();
            }
        });
        // All three back and close views dismiss the popup, which is shown centred and full size
        // over the activity.
        levelsPopup.showAtLocation(popup, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the five-star rating dialog. One to three stars reveal the feedback field and send
     * button; four or five reveal an emoji and the store-rating button. Every exit except the
     * close icon stores rate_googlePlay=true, which stops onCreate from scheduling the prompt
     * again. The dialog is shown only if the activity is still alive and no topic popup has been
     * opened.
     */
    private void popup_rate(Activity activity) {
        View popup = ((LayoutInflater) this.getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.popup_rate_2025, null);
        PopupWindow rateDialog = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rateDialog.setBackgroundDrawable(new ColorDrawable(0x5f000000));
        rateDialog.setFocusable(true);
        rateDialog.setOutsideTouchable(true);
        rateDialog.setAnimationStyle(R.style.TopicsPopupAnimation);
        TextView text1 = (TextView) popup.findViewById(R.id.rate_googleplay_tv);
        text1.setTypeface(this.typeface);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023));
        ImageView emoticon = (ImageView) popup.findViewById(R.id.emoji_happy);
        TextView text2 = (TextView) popup.findViewById(R.id.text_after_stars);
        text2.setTypeface(this.typeface);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023));
        TextView no_rate_txt = (TextView) popup.findViewById(R.id.button_no);
        no_rate_txt.setTypeface(this.typeface);
        no_rate_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023));
        TextView like_rate_popup_txt = (TextView) popup.findViewById(R.id.rate);
        like_rate_popup_txt.setTypeface(this.typeface);
        like_rate_popup_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023));
        TextView priority_rate_popup_txt = (TextView) popup.findViewById(R.id.send_feedback);
        priority_rate_popup_txt.setTypeface(this.typeface);
        priority_rate_popup_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023));
        EditText feedbackText = (EditText) popup.findViewById(R.id.edittext);
        feedbackText.setTypeface(this.typeface);
        feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019));
        feedbackText.setVisibility(View.INVISIBLE);
        LinearLayout emojiLayout = (LinearLayout) popup.findViewById(R.id.llemoji_text);
        emojiLayout.setVisibility(View.INVISIBLE);
        // Star row is forced to a square as wide as the screen in pixels, using DisplayUtil's
        // width rather than the scaled screenWidth field.
        double standardWidth = DisplayUtil.getWidthPixels(this);
        LinearLayout star_line = (LinearLayout) popup.findViewById(R.id.view_layoutparams);
        star_line.setLayoutParams(new LinearLayout.LayoutParams((int) standardWidth, (int) standardWidth));
        ImageView star1 = (ImageView) popup.findViewById(R.id.star1);
        ImageView star2 = (ImageView) popup.findViewById(R.id.star2);
        ImageView star3 = (ImageView) popup.findViewById(R.id.star3);
        ImageView star4 = (ImageView) popup.findViewById(R.id.star4);
        ImageView star5 = (ImageView) popup.findViewById(R.id.star5);
        // Low ratings (one to three stars) fill that many stars, show the feedback text field with
        // its send and "no" buttons, and hide the emoji and the store button; the three listeners
        // differ only in how many stars they fill.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.selection_star = 1;
                star1.setImageResource(R.drawable.star_verde);
                star2.setImageResource(R.drawable.star_vacio);
                star3.setImageResource(R.drawable.star_vacio);
                star4.setImageResource(R.drawable.star_vacio);
                star5.setImageResource(R.drawable.star_vacio);
                feedbackText.setVisibility(View.VISIBLE);
                priority_rate_popup_txt.setVisibility(View.VISIBLE);
                no_rate_txt.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.INVISIBLE);
                like_rate_popup_txt.setVisibility(View.INVISIBLE);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.selection_star = 2;
                star1.setImageResource(R.drawable.star_verde);
                star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_vacio);
                star4.setImageResource(R.drawable.star_vacio);
                star5.setImageResource(R.drawable.star_vacio);
                feedbackText.setVisibility(View.VISIBLE);
                priority_rate_popup_txt.setVisibility(View.VISIBLE);
                no_rate_txt.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.INVISIBLE);
                like_rate_popup_txt.setVisibility(View.INVISIBLE);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.selection_star = 3;
                star1.setImageResource(R.drawable.star_verde);
                star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_vacio);
                star5.setImageResource(R.drawable.star_vacio);
                feedbackText.setVisibility(View.VISIBLE);
                priority_rate_popup_txt.setVisibility(View.VISIBLE);
                no_rate_txt.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.INVISIBLE);
                like_rate_popup_txt.setVisibility(View.INVISIBLE);
            }
        });
        // High ratings (four or five stars) hide the feedback controls and show the emoji and the
        // store button. no_rate_txt is hidden and then shown again in the same handler, so it ends
        // up visible.
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.selection_star = 4;
                star1.setImageResource(R.drawable.star_verde);
                star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_verde);
                star5.setImageResource(R.drawable.star_vacio);
                feedbackText.setVisibility(View.INVISIBLE);
                priority_rate_popup_txt.setVisibility(View.INVISIBLE);
                no_rate_txt.setVisibility(View.INVISIBLE);
                emojiLayout.setVisibility(View.VISIBLE);
                emoticon.setImageResource(R.drawable.emoji_happy);
                like_rate_popup_txt.setVisibility(View.VISIBLE);
                no_rate_txt.setVisibility(View.VISIBLE);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.selection_star = 5;
                star1.setImageResource(R.drawable.star_verde);
                star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_verde);
                star5.setImageResource(R.drawable.star_verde);
                feedbackText.setVisibility(View.INVISIBLE);
                priority_rate_popup_txt.setVisibility(View.INVISIBLE);
                no_rate_txt.setVisibility(View.INVISIBLE);
                emojiLayout.setVisibility(View.VISIBLE);
                emoticon.setImageResource(R.drawable.emoji_happy2);
                like_rate_popup_txt.setVisibility(View.VISIBLE);
                no_rate_txt.setVisibility(View.VISIBLE);
            }
        });
        // Declining logs "NO_Topics" and stores rate_googlePlay=true with a synchronous commit, so
        // the prompt is not scheduled on later visits.
        no_rate_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("NO", "Topics");
                SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                rateDialog.dismiss();
            }
        });
        // Logs the star count, marks the prompt as answered, and opens this app's store page. If
        // the store app cannot take the intent, the exception is caught and a toast asks the user
        // to install it; the dialog closes in both cases.
        like_rate_popup_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("Send", "Topics", Topics_new_2025.this.selection_star);
                SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                try {
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + Topics_new_2025.this.getPackageName()));
                    // setPackage restricts the VIEW intent to the store app, so without it
                    // startActivity throws instead of opening a browser.
                    i.setPackage("com.android.vending");
                    Topics_new_2025.this.startActivity(i);
                } catch (Exception e) {
                    Topics_new_2025.this.showEmoticon("Please install GooglePlay");
                }
                rateDialog.dismiss();
            }
        });
        // Sending feedback logs the star count and marks the prompt as answered, shows a thank-you
        // toast, then dims and disables every input so nothing more can be chosen before the
        // dialog closes.
        priority_rate_popup_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("Send", "Topics", Topics_new_2025.this.selection_star);
                SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                editor.putBoolean("rate_googlePlay", true);
                editor.commit();
                Topics_new_2025.this.showEmoticon(Topics_new_2025.this.getString(R.string.thanks));
                no_rate_txt.setAlpha(0.6f);
                no_rate_txt.setEnabled(false);
                feedbackText.setAlpha(0.8f);
                feedbackText.setEnabled(false);
                priority_rate_popup_txt.setAlpha(0.6f);
                priority_rate_popup_txt.setEnabled(false);
                star1.setEnabled(false);
                star2.setEnabled(false);
                star3.setEnabled(false);
                star4.setEnabled(false);
                star5.setEnabled(false);
                // Dialog closes 1.5 s later only if the activity is still resumed and the dialog
                // is still showing; otherwise the runnable does nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Topics_new_2025.this.resumed) {
                            if (rateDialog != null && rateDialog.isShowing()) {
                                rateDialog.dismiss();
                            }
                        }
                    }
                }, 1500L);
            }
        });
        // Closing with the icon logs "close_Topics" but does not set rate_googlePlay, so the
        // prompt can be scheduled again on a later visit.
        ImageView close = (ImageView) popup.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("close", "Topics");
                rateDialog.dismiss();
            }
        });
        // rateDialog is shown only when the activity is not finishing and navigate_on is still
        // false, so a rating prompt scheduled 1.5 s earlier is dropped if the user opened a topic
        // in the meantime.
        if (!this.rate_popup_blocked && !this.navigate_on && activity != null && !activity.isFinishing()) {
            rateDialog.showAtLocation(popup, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Opens the activity chooser for one topic: vocabulary, four minigames and an exam. It sets
     * navigate_on, reads the topic's star flags to pick the exam badge and whether the diamond
     * exam is offered, and on a first visit runs a four-page walkthrough. Each launch button
     * starts its activity and, 500 ms later, dismisses the popup and finishes this screen.
     */
    private void popup_Topic(String theme, String num) {
        this.navigate_on = true;
        this.sendEventGoogleFirebase_tematicas(theme);
        // All four intents carry "type" and "num". minigamesIntent is shared by the three Minigames
        // entries and gets its "minigame" extra just before each launch.
        Intent learnIntent = new Intent(this, Learn.class);
        Intent minigamesIntent = new Intent(this, Minigames.class);
        Intent minigame2 = new Intent(this, Minigame_2.class);
        Intent examIntent = new Intent(this, Exam.class);
        learnIntent.putExtra("type", theme);
        learnIntent.putExtra("num", num);
        minigamesIntent.putExtra("type", theme);
        minigame2.putExtra("type", theme);
        examIntent.putExtra("type", theme);
        minigamesIntent.putExtra("num", num);
        minigame2.putExtra("num", num);
        examIntent.putExtra("num", num);
        // Defaults to the normal exam; the star lookup below switches the extra to true once star3
        // is 1 or 2.
        examIntent.putExtra("diamond", false);
        View popup = ((LayoutInflater) this.getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.popup_topic_2025, null);
        PopupWindow dialog = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setBackgroundDrawable(new ColorDrawable(0x5f000000));
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        dialog.setAnimationStyle(R.style.TopicsPopupAnimation);
        // Each query returns the topic's own Statistics row, so every cursor holds at most one row
        // with a single star column.
        StatsDbHelper starsDb = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = starsDb.getWritableDatabase();
        Cursor result1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{theme});
        Cursor result2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{theme});
        Cursor result3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{theme});
        ImageView puntuacion = (ImageView) popup.findViewById(R.id.iv_topic_select);
        // Header image is the drawable named after the topic code plus "0", the same name the grid
        // cell uses for its icon.
        puntuacion.setImageResource(this.getResources().getIdentifier("@drawable/" + theme + "0", "drawable", this.getApplicationContext().getPackageName()));
        ImageView img_Exam = (ImageView) popup.findViewById(R.id.iv_topic_stars_popup);
        ImageView img_Exam_border = (ImageView) popup.findViewById(R.id.iv_topic_diamond_popup);
        FrameLayout layout_white_Exam_border = (FrameLayout) popup.findViewById(R.id.frame_shape_square_topic);
        layout_white_Exam_border.setBackgroundResource(R.drawable.shape_square_grey_2);
        ImageView mini1_img = (ImageView) popup.findViewById(R.id.learn);
        ImageView mini2_img = (ImageView) popup.findViewById(R.id.listening);
        ImageView mini3_img = (ImageView) popup.findViewById(R.id.reading);
        ImageView mini4_img = (ImageView) popup.findViewById(R.id.memory);
        ImageView mini5_img = (ImageView) popup.findViewById(R.id.writing);
        ImageView open_exam_check = (ImageView) popup.findViewById(R.id.exam_lineal);
        ImageView diamond = (ImageView) popup.findViewById(R.id.stars);
        // Each minigame tile shows a check mark when its "<topic><game>_check" preference equals
        // 1; vocabulary also accepts the separate "_check_coins_topics" key.
        if (this.sharedPreferences.getInt(theme + "vocabulary_check_coins_topics", 0) == 1 || this.sharedPreferences.getInt(theme + "vocabulary_check", 0) == 1) {
            mini1_img.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
        }
        if (this.sharedPreferences.getInt(theme + "listening_check", 0) == 1) {
            mini2_img.setImageResource(R.drawable.popup_minigames_new2_listening_check);
        }
        if (this.sharedPreferences.getInt(theme + "reading_check", 0) == 1) {
            mini3_img.setImageResource(R.drawable.popup_minigames_new2_reading_check);
        }
        if (this.sharedPreferences.getInt(theme + "memory_check", 0) == 1) {
            mini4_img.setImageResource(R.drawable.popup_minigames_new2_memory_check);
        }
        if (this.sharedPreferences.getInt(theme + "writing_check", 0) == 1) {
            mini5_img.setImageResource(R.drawable.popup_minigames_new2_writing_check);
        }
        LinearLayout explainView = (LinearLayout) popup.findViewById(R.id.ll_tutorial);
        LinearLayout nextButtonView = (LinearLayout) popup.findViewById(R.id.ll_tutorial_next);
        ImageView tutorialArrow1 = (ImageView) popup.findViewById(R.id.tutorial_arrow1);
        ImageView tutorialArrow2 = (ImageView) popup.findViewById(R.id.tutorial_arrow2);
        ImageView tutorialCoins = (ImageView) popup.findViewById(R.id.tutorial_coins);
        ImageView tutorialArrow3 = (ImageView) popup.findViewById(R.id.tutorial_arrow3);
        LinearLayout tutorialExamRow = (LinearLayout) popup.findViewById(R.id.tutorial_exam_row);
        ImageView tutorialBadge1 = (ImageView) popup.findViewById(R.id.tutorial_badge1);
        ImageView tutorialBadge2 = (ImageView) popup.findViewById(R.id.tutorial_badge2);
        ImageView tutorialBadge3 = (ImageView) popup.findViewById(R.id.tutorial_badge3);
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.topics_tutorial);
        TextView explainText = (TextView) popup.findViewById(R.id.tutorial_text);
        // First visit: walk the user through the popup step by step
        if (!this.sharedPreferences.contains("gv_position") && !this.sharedPreferences.getBoolean("explicacion_mostrada", false)) {
            explainText.setTypeface(this.typeface);
            explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.028 * 1.1));
            explainView.setVisibility(View.VISIBLE);
            // Flag is committed as soon as the walkthrough starts, so leaving the popup half-way
            // through does not show it again.
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putBoolean("explicacion_mostrada", true);
            editor.commit();
            tutorialArrow1.setVisibility(View.INVISIBLE);
            tutorialArrow1.setImageResource(R.drawable.explanation_new2_1);
            mini2_img.setAlpha(0.3f);
            mini3_img.setAlpha(0.3f);
            mini4_img.setAlpha(0.3f);
            mini5_img.setAlpha(0.3f);
            open_exam_check.setAlpha(0.3f);
            // Arrow animation starts 500 ms after the popup opens, only while the activity is
            // resumed and the popup still shows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Topics_new_2025.this.resumed) {
                        if (dialog != null && dialog.isShowing()) {
                            tutorialArrow1.startAnimation(anim);
                        }
                    }
                }
            }, 500L);
            // Page 1 highlights the vocabulary tile; the other tiles and the exam tile are dimmed
            // to 0.3 alpha.
            this.tutorialStep = 1;
        } else {
            explainView.setVisibility(View.GONE);
            // A returning user (gv_position already saved) gets the flag stored here too, so the
            // walkthrough stays off even if the position is later missing.
            if (!this.sharedPreferences.getBoolean("explicacion_mostrada", false)) {
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                editor.putBoolean("explicacion_mostrada", true);
                editor.commit();
            }
        }
        // Each tap advances one page: 2 highlights the four minigames and the coin hint, 3 shows
        // the exam row, 4 swaps the exam tile and badges to the diamond exam, and any later tap
        // restores full alpha, resets the exam tile image and hides the walkthrough.
        nextButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.tutorialStep = Topics_new_2025.this.tutorialStep + 1;
                if (Topics_new_2025.this.tutorialStep == 2) {
                    tutorialArrow1.clearAnimation();
                    tutorialArrow1.setVisibility(View.INVISIBLE);
                    mini1_img.setAlpha(0.3f);
                    tutorialArrow2.setVisibility(View.INVISIBLE);
                    tutorialArrow2.setImageResource(R.drawable.explanation_new2_2);
                    mini2_img.setAlpha(1.0f);
                    mini3_img.setAlpha(1.0f);
                    mini4_img.setAlpha(1.0f);
                    mini5_img.setAlpha(1.0f);
                    tutorialArrow2.startAnimation(anim);
                    tutorialCoins.setImageResource(R.drawable.coins_explanation);
                } else if (Topics_new_2025.this.tutorialStep == 3) {
                    tutorialArrow2.clearAnimation();
                    tutorialArrow2.setVisibility(View.INVISIBLE);
                    tutorialCoins.setVisibility(View.INVISIBLE);
                    mini1_img.setAlpha(0.3f);
                    mini2_img.setAlpha(0.3f);
                    mini3_img.setAlpha(0.3f);
                    mini4_img.setAlpha(0.3f);
                    mini5_img.setAlpha(0.3f);
                    tutorialExamRow.setVisibility(View.VISIBLE);
                    open_exam_check.setAlpha(1.0f);
                    tutorialArrow3.setVisibility(View.INVISIBLE);
                    tutorialArrow3.setImageResource(R.drawable.explanation_new2_3);
                    tutorialArrow3.startAnimation(anim);
                } else if (Topics_new_2025.this.tutorialStep == 4) {
                    tutorialBadge1.setVisibility(View.INVISIBLE);
                    tutorialBadge2.setImageResource(R.drawable.diamond);
                    tutorialBadge3.setVisibility(View.INVISIBLE);
                    open_exam_check.setImageResource(R.drawable.popup_minigames_new2_diamond);
                    tutorialArrow3.setImageResource(R.drawable.explanation_new2_4);
                    // Arrow is rotated a quarter turn on page 4 so it points at the swapped
                    // diamond exam tile.
                    tutorialArrow3.setRotation(90.0f);
                } else {
                    tutorialArrow3.clearAnimation();
                    mini1_img.setAlpha(1.0f);
                    mini2_img.setAlpha(1.0f);
                    mini3_img.setAlpha(1.0f);
                    mini4_img.setAlpha(1.0f);
                    mini5_img.setAlpha(1.0f);
                    open_exam_check.setImageResource(R.drawable.popup_minigames_new2_exam);
                    explainView.setVisibility(View.GONE);
                }
            }
        });
        // result1 is moved to its row only when result3 and result2 both have one; the chain below
        // reads result3 first and stops at the first column that matches.
        if (result3.moveToFirst() && result2.moveToFirst()) {
            result1.moveToFirst();
        }
        String examEvent;
        // star3=2 shows four stars and a lit diamond, star3=1 offers the diamond exam with a grey
        // diamond, and otherwise the badge follows star2 then star1. Both star3 branches set
        // "diamond" true and reveal the replay icon. examEvent records which case applied, for
        // example "exam_2star" for a topic with star2=1 and star3=0.
        if (result3.getInt(0) == 2) {
            examIntent.putExtra("diamond", true);
            img_Exam.setImageResource(R.drawable.topic_4star);
            img_Exam_border.setImageResource(R.drawable.topic_diamond);
            open_exam_check.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
            diamond.setVisibility(View.VISIBLE);
            examEvent = "exam_diamond_2";
        } else if (result3.getInt(0) == 1) {
            examIntent.putExtra("diamond", true);
            img_Exam.setImageResource(R.drawable.topic_3star);
            img_Exam_border.setImageResource(R.drawable.topic_diamond_grey);
            open_exam_check.setImageResource(R.drawable.popup_minigames_new2_diamond);
            diamond.setVisibility(View.VISIBLE);
            examEvent = "exam_diamond";
        } else if (result2.getInt(0) == 1) {
            img_Exam.setImageResource(R.drawable.topic_2star);
            open_exam_check.setImageResource(R.drawable.popup_minigames_new2_exam);
            examEvent = "exam_2star";
        } else if (result1.getInt(0) == 1) {
            img_Exam.setImageResource(R.drawable.topic_1star);
            open_exam_check.setImageResource(R.drawable.popup_minigames_new2_exam);
            examEvent = "exam_1star";
        } else {
            img_Exam.setImageResource(R.drawable.topic_0star);
            open_exam_check.setImageResource(R.drawable.popup_minigames_new2_exam);
            examEvent = "exam";
        }
        result1.close();
        result2.close();
        result3.close();
        db.close();
        starsDb.close();
        TextView popup_txt = (TextView) popup.findViewById(R.id.tv_topic_select);
        popup_txt.setTypeface(this.typeface);
        popup_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.023 * 1.1));
        // With articles on, the label is the "<topic>0_art" string, a newline, then the "<topic>0"
        // string; otherwise only the name, set directly by resource id.
        if (this.show_introduccion_popup) {
            String figura = this.getString(this.getResources().getIdentifier("@string/" + theme + "0", "string", this.getApplicationContext().getPackageName()));
            popup_txt.setText(new SpannableString(this.getString(this.getResources().getIdentifier("@string/" + theme + "0_art", "string", this.getApplicationContext().getPackageName()))));
            popup_txt.append("\n" + figura);
        } else {
            popup_txt.setText(this.getResources().getIdentifier("@string/" + theme + "0", "string", this.getApplicationContext().getPackageName()));
        }
        // Separate intent for the normal exam, kept with "diamond" false so a topic that has
        // unlocked the diamond exam can still replay the plain one.
        Intent exam_historyIntent = new Intent(this, Exam.class);
        exam_historyIntent.putExtra("type", theme);
        exam_historyIntent.putExtra("num", num);
        exam_historyIntent.putExtra("diamond", false);
        // Replay icon is visible only when star3 is 1 or 2; it starts the normal exam and logs
        // "exam_3star".
        diamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.startActivity(exam_historyIntent);
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("exam_3star");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Popup is dismissed 500 ms after the new activity starts; an
                        // IllegalArgumentException from dismiss is ignored so finish() below still
                        // runs.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        // Vocabulary tile starts Learn with the topic's type and num and then closes this screen
        // the same way as the other tiles.
        mini1_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("learn");
                Topics_new_2025.this.startActivity(learnIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        // This tile and the last two tiles share minigamesIntent and set its "minigame" extra just
        // before starting it; this one sends "1".
        mini2_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minigamesIntent.putExtra("minigame", "1");
                Topics_new_2025.this.startActivity(minigamesIntent);
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("minijuego1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        // Third tile starts its own activity class, Minigame_2, with only type and num and no
        // "minigame" extra.
        mini3_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("minijuego2");
                Topics_new_2025.this.startActivity(minigame2);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        mini4_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared minigamesIntent gets a new "minigame" value here, overwriting the
                // one from the other buttons.
                minigamesIntent.putExtra("minigame", "4");
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("minijuego4");
                Topics_new_2025.this.startActivity(minigamesIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        // Last minigame tile sends "5" through the shared intent.
        mini5_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minigamesIntent.putExtra("minigame", "5");
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos("minijuego5");
                Topics_new_2025.this.startActivity(minigamesIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        // Exam tile logs the event chosen from the star lookup and starts the exam with the
        // "diamond" extra that lookup set.
        open_exam_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.sendEventGoogleFirebase_minijuegos(examEvent);
                Topics_new_2025.this.startActivity(examIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                        }
                        if (!Topics_new_2025.this.isFinishing()) {
                            Topics_new_2025.this.finish();
                        }
                    }
                }, 500L);
            }
        });
        ImageView close = (ImageView) popup.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showAtLocation(popup, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the profile popup. On first access it opens in edit mode for choosing a name and one
     * of 15 avatars; afterwards it opens on the summary. It also animates the user's total stars
     * and diamonds, adds trophy bonuses into an overall percentage, and shows the coin balance.
     */
    private void popup_user() {
        View popup = ((LayoutInflater) this.getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.popup_user_2025, null);
        PopupWindow userPopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userPopup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
        userPopup.setFocusable(true);
        userPopup.setOutsideTouchable(true);
        userPopup.setAnimationStyle(R.style.TopicsPopupAnimation);
        this.sendEventGoogleFirebase_tematicas("popup_user_show");
        LinearLayout userNameLayout = (LinearLayout) popup.findViewById(R.id.ll_user_summary);
        LinearLayout userInstructionsLayout = (LinearLayout) popup.findViewById(R.id.ll_user_edit);
        // primer_accesso_popup_user stays 0 until the first save, so until then the popup always
        // opens on the edit layout.
        if (this.sharedPreferences.getInt("primer_accesso_popup_user", 0) == 0) {
            userInstructionsLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.GONE);
        } else {
            userInstructionsLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
        }
        ImageView imageSelected = (ImageView) popup.findViewById(R.id.image_avatar_selected);
        // Avatar number defaults to 0, so a user who never saved one sees the "icon_avatar_0"
        // drawable.
        imageSelected.setImageResource(this.getResources().getIdentifier("@drawable/icon_avatar_" + this.sharedPreferences.getInt("imagen_avatar_numero", 0), "drawable", this.getApplicationContext().getPackageName()));
        // i is incremented before the lookup, so the loop wires views icon_avatar_1 to
        // icon_avatar_15 and tags each with its number.
        int i = 0;
        while (i < 15) {
            Resources resources = this.getResources();
            i++;
            ImageView imageViewObject = (ImageView) popup.findViewById(resources.getIdentifier("icon_avatar_" + i, "id", this.getApplicationContext().getPackageName()));
            imageViewObject.setTag(Integer.valueOf(i));
            imageViewObject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageSelected.setImageResource(Topics_new_2025.this.getResources().getIdentifier("@drawable/icon_avatar_" + imageViewObject.getTag(), "drawable", Topics_new_2025.this.getApplicationContext().getPackageName()));
                    imageSelected.setTag(imageViewObject.getTag());
                }
            });
        }
        EditText username_txt = (EditText) popup.findViewById(R.id.edit_user_name);
        username_txt.setTypeface(this.typeface);
        username_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.016 * 1.1));
        // First access shows a hint instead of text, so an untouched field saves nothing because
        // its text is empty.
        if (this.sharedPreferences.getInt("primer_accesso_popup_user", 0) == 0) {
            username_txt.setHint("USER           ");
        } else {
            username_txt.setText(this.sharedPreferences.getString("nombre_avatar", "USER"));
        }
        TextView hintText = (TextView) popup.findViewById(R.id.text_user_hint);
        hintText.setTypeface(this.typeface);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.014 * 1.1));
        ImageView save_username_img = (ImageView) popup.findViewById(R.id.ok_user);
        ImageView avatar_imageview = (ImageView) popup.findViewById(R.id.image_avatar_summary);
        TextView avatar_name_textview = (TextView) popup.findViewById(R.id.text_user_name);
        // Saving stores a non-empty name and, only if an avatar was tapped (tag set), its number.
        // It then refreshes both the popup summary and the top bar from preferences, so what shows
        // is always the stored value.
        save_username_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!username_txt.getText().toString().isEmpty()) {
                    SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                    editor.putString("nombre_avatar", username_txt.getText().toString());
                    editor.commit();
                    Topics_new_2025.this.sendEventGoogleFirebase_tematicas("popup_user_ok_name");
                }
                if (imageSelected.getTag() != null) {
                    SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                    editor.putInt("imagen_avatar_numero", (Integer) imageSelected.getTag());
                    editor.commit();
                    Topics_new_2025.this.sendEventGoogleFirebase_tematicas("popup_user_ok_avatar");
                }
                // Sends the IME "done" action to the name field before the summary is updated.
                username_txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
                avatar_imageview.setImageResource(Topics_new_2025.this.getResources().getIdentifier("@drawable/icon_avatar_" + Topics_new_2025.this.sharedPreferences.getInt("imagen_avatar_numero", 0), "drawable", Topics_new_2025.this.getApplicationContext().getPackageName()));
                avatar_name_textview.setText(Topics_new_2025.this.sharedPreferences.getString("nombre_avatar", "USER"));
                Topics_new_2025.this.avatar_img.setImageResource(Topics_new_2025.this.getResources().getIdentifier("@drawable/icon_avatar_" + Topics_new_2025.this.sharedPreferences.getInt("imagen_avatar_numero", 0), "drawable", Topics_new_2025.this.getApplicationContext().getPackageName()));
                Topics_new_2025.this.avatar_name.setText(Topics_new_2025.this.sharedPreferences.getString("nombre_avatar", "USER"));
                // First save sets the first-access flag and closes the popup; later saves stay
                // open and switch back to the summary view.
                if (Topics_new_2025.this.sharedPreferences.getInt("primer_accesso_popup_user", 0) == 0) {
                    SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                    editor.putInt("primer_accesso_popup_user", 1);
                    editor.commit();
                    userPopup.dismiss();
                } else {
                    userInstructionsLayout.setVisibility(View.GONE);
                    userNameLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        int resource = this.getResources().getIdentifier("@drawable/icon_avatar_" + this.sharedPreferences.getInt("imagen_avatar_numero", 0), "drawable", this.getApplicationContext().getPackageName());
        avatar_imageview.setImageResource(resource);
        avatar_name_textview.setTypeface(this.typeface);
        avatar_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.016 * 1.1));
        avatar_name_textview.setText(this.sharedPreferences.getString("nombre_avatar", "USER"));
        ((ImageView) popup.findViewById(R.id.user_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInstructionsLayout.setVisibility(View.VISIBLE);
                userNameLayout.setVisibility(View.GONE);
            }
        });
        // Edit icon, summary avatar and summary name all switch the popup back to edit mode.
        avatar_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInstructionsLayout.setVisibility(View.VISIBLE);
                userNameLayout.setVisibility(View.GONE);
            }
        });
        avatar_name_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInstructionsLayout.setVisibility(View.VISIBLE);
                userNameLayout.setVisibility(View.GONE);
            }
        });
        // Overall bar runs from 0 to 100 and is set at once from progressCurrent below, without
        // animation.
        ProgressBar progressStars = (ProgressBar) popup.findViewById(R.id.progress_total);
        progressStars.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_total_bar));
        progressStars.setMax(100);
        TextView percentText = (TextView) popup.findViewById(R.id.text_percentage);
        percentText.setTypeface(this.typeface);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        ProgressBar progressLevel = (ProgressBar) popup.findViewById(R.id.progress_user_stars);
        progressLevel.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_stars_bar));
        TextView levelText = (TextView) popup.findViewById(R.id.text_user_stars);
        levelText.setTypeface(this.typeface);
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        // Star bar works in tenths: 50 topics give a maximum of 1500, 90 stars fill it to 900, and
        // the animation lasts 25 ms per star, 2250 ms here.
        int maxStars = this.numMaxImages;
        int timeWithStarsProgress = this.countRows * 25;
        progressLevel.setMax(maxStars * 10);
        ObjectAnimator levelAnimator = ObjectAnimator.ofInt(progressLevel, "progress", this.countRows * 10);
        levelAnimator.setDuration(timeWithStarsProgress);
        levelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        levelAnimator.setStartDelay(500);
        levelAnimator.start();
        levelText.setText("0/" + maxStars);
        ValueAnimator valueAnimator2 = new ValueAnimator();
        valueAnimator2.setObjectValues(0, this.countRows);
        valueAnimator2.setDuration(timeWithStarsProgress);
        valueAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator2.setStartDelay(500);
        valueAnimator2.addUpdateListener(animation -> levelText.setText(animation.getAnimatedValue() + "/" + maxStars));
        valueAnimator2.start();
        ProgressBar progressDiamonds = (ProgressBar) popup.findViewById(R.id.progress_user_diamonds);
        progressDiamonds.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_diamonds_bar));
        TextView diamondText = (TextView) popup.findViewById(R.id.text_user_diamonds);
        diamondText.setTypeface(this.typeface);
        diamondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        // Diamond bar works in hundredths, lasts 75 ms per diamond, and starts after the star
        // animation plus 500 ms.
        int maxDiamonds = this.sumImages;
        int diamondTemp = this.diamondsCount * 75;
        progressDiamonds.setMax(maxDiamonds * 100);
        ObjectAnimator diamondAnimator = ObjectAnimator.ofInt(progressDiamonds, "progress", this.diamondsCount * 100);
        diamondAnimator.setDuration(diamondTemp);
        diamondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        diamondAnimator.setStartDelay(timeWithStarsProgress + 500);
        diamondAnimator.start();
        diamondText.setText("0/" + maxDiamonds);
        ValueAnimator valueAnimator3 = new ValueAnimator();
        valueAnimator3.setObjectValues(0, this.diamondsCount);
        valueAnimator3.setDuration(diamondTemp);
        valueAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator3.setStartDelay(timeWithStarsProgress + 500);
        valueAnimator3.addUpdateListener(animation -> diamondText.setText(animation.getAnimatedValue() + "/" + maxDiamonds));
        valueAnimator3.start();
        ImageView icon_bronze_star = (ImageView) popup.findViewById(R.id.iv_user_bronze);
        ImageView icon_bronze_diamond_star = (ImageView) popup.findViewById(R.id.iv_user_bronze_diamond);
        ImageView icon_silver_star = (ImageView) popup.findViewById(R.id.iv_user_silver);
        ImageView icon_silver_diamond_star = (ImageView) popup.findViewById(R.id.iv_user_silver_diamond);
        ImageView icon_gold_star = (ImageView) popup.findViewById(R.id.iv_user_gold);
        ImageView icon_gold_diamond_star = (ImageView) popup.findViewById(R.id.iv_user_gold_diamond);
        // Trophy bonus totals at most 20: bronze gives 2, or 5 with its diamond; silver adds 3 and
        // 4; gold adds 4 and 4.
        float trophyPercent = 0.0f;
        if (this.hasBronze) {
            icon_bronze_star.setImageResource(R.drawable.trophy_bronze);
            trophyPercent = 2.0f;
            if (this.hasBronzeDiamond) {
                icon_bronze_diamond_star.setImageResource(R.drawable.trophy_bronze_diamond);
                trophyPercent = 5.0f;
            }
        }
        if (this.hasSilver) {
            icon_silver_star.setImageResource(R.drawable.trophy_silver);
            trophyPercent += 3.0f;
            if (this.hasSilverDiamond) {
                icon_silver_diamond_star.setImageResource(R.drawable.trophy_silver_diamond);
                trophyPercent += 4.0f;
            }
        }
        if (this.hasGold) {
            icon_gold_star.setImageResource(R.drawable.trophy_gold);
            trophyPercent += 4.0f;
            if (this.hasGoldDiamond) {
                icon_gold_diamond_star.setImageResource(R.drawable.trophy_gold_diamond);
                trophyPercent += 4.0f;
            }
        }
        // Stars and diamonds each weigh 40 points. With 60 topics, 15 diamonds, 90 of 180 stars
        // and the bronze diamond trophy: 5 + 10 + 20 = 35%. The int cast truncates. With no
        // Statistics rows each quotient is infinity times zero, the sum is NaN, and the cast
        // yields 0.
        int progressCurrent = (int) (trophyPercent + 40.0f / this.sumImages * this.diamondsCount + 40.0f / this.numMaxImages * this.countRows);
        progressStars.setProgress(progressCurrent);
        percentText.setText(progressCurrent + "%");
        TextView coinsText = (TextView) popup.findViewById(R.id.text_user_coins);
        coinsText.setTypeface(this.typeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.019 * 1.1));
        // Coin balance comes from num_monedas, the same key the top bar and the market hint read.
        coinsText.setText(String.valueOf(this.sharedPreferences.getInt("num_monedas", 0)));
        ImageView coins = (ImageView) popup.findViewById(R.id.iv_user_coins);
        ((ImageView) popup.findViewById(R.id.popup_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.popup_back_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPopup.dismiss();
            }
        });
        userPopup.showAtLocation(popup, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a promotion popup for another app. Tapping its icon logs a click, closes the popup and
     * opens the store page; any failure to start the store is swallowed silently.
     */
    private void popup_new_application() {
        View popup = ((LayoutInflater) this.getBaseContext().getSystemService("layout_inflater")).inflate(R.layout.popup_new_app_2025, null);
        PopupWindow applicationPopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        applicationPopup.setBackgroundDrawable(new ColorDrawable(0x5f000000));
        applicationPopup.setFocusable(true);
        applicationPopup.setOutsideTouchable(true);
        applicationPopup.setAnimationStyle(R.style.TopicsPopupAnimation);
        this.sendEventGoogleFirebase_tematicas("new_app_link");
        ImageView icon = (ImageView) popup.findViewById(R.id.link_app_king);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Topics_new_2025.this.sendEventGoogleFirebase_tematicas("new_app_link_CLICK");
                    applicationPopup.dismiss();
                    Intent i = new Intent("android.intent.action.VIEW");
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.nextapp"));
                    i.setPackage("com.android.vending");
                    Topics_new_2025.this.startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        ((ImageView) popup.findViewById(R.id.popup_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.popup_back_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationPopup.dismiss();
            }
        });
        ((ImageView) popup.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationPopup.dismiss();
            }
        });
        applicationPopup.showAtLocation(popup, Gravity.CENTER, 0, 0);
    }

    /**
     * Records new highs only: num_estrellas and num_diamonds are overwritten and a "Stars" or
     * "Diamonds" event logged only when the current count exceeds the stored one. Going from 40 to
     * 41 stars logs "stars_41"; reopening at 41 logs nothing.
     */
    private void showStarsDrawTopBar(int stars, int diamond) {
        if (stars > this.sharedPreferences.getInt("num_estrellas", 0)) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putInt("num_estrellas", stars);
            editor.commit();
            Bundle event = new Bundle();
            event.putString("name", "stars_" + stars);
            this.mFirebaseAnalytics.logEvent("Stars", event);
        }
        if (diamond > this.sharedPreferences.getInt("num_diamonds", 0)) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putInt("num_diamonds", diamond);
            editor.commit();
            Bundle event = new Bundle();
            event.putString("name", "diamonds_" + diamond);
            this.mFirebaseAnalytics.logEvent("Diamonds", event);
        }
    }

    /**
     * Shows text as a short toast on the application context.
     */
    private void showEmoticon(String text) {
        Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the coin button and balance again (the market click hides them) and logs the balance
     * bucket to analytics on every resume.
     */
    private void refreshCoins() {
        this.marketcoins_btn.setVisibility(View.VISIBLE);
        this.coinsTotalView.setVisibility(View.VISIBLE);
        int coins = this.sharedPreferences.getInt("num_monedas", 0);
        this.coinsTotalView.setText(String.valueOf(coins));
        Bundle params = new Bundle();
        // Buckets are exclusive lower bounds: 37 coins logs "+30", 6 logs "+5", 1 to 5 log "0-5",
        // and 0 logs "0". A negative balance matches no branch and the event is logged without a
        // name.
        if (coins > 1000) {
            params.putString("name", "+1000");
        } else if (coins > 500) {
            params.putString("name", "+500");
        } else if (coins > 100) {
            params.putString("name", "+100");
        } else if (coins > 75) {
            params.putString("name", "+75");
        } else if (coins > 50) {
            params.putString("name", "+50");
        } else if (coins > 40) {
            params.putString("name", "+40");
        } else if (coins > 30) {
            params.putString("name", "+30");
        } else if (coins > 20) {
            params.putString("name", "+20");
        } else if (coins > 10) {
            params.putString("name", "+10");
        } else if (coins > 5) {
            params.putString("name", "+5");
        } else if (coins > 0) {
            params.putString("name", "0-5");
        } else if (coins == 0) {
            params.putString("name", "0");
        }
        this.mFirebaseAnalytics.logEvent("monedas", params);
    }

    /**
     * Recomputes the global totals and trophy flags from the database, then binds and fills the
     * top-bar counters. It resets all four counters first, so empty tables leave them at 0, and it
     * needs setContentView to have run because it looks up the top-bar views.
     */
    private void getProgress() {
        StatsDbHelper starsDb = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = starsDb.getWritableDatabase();
        Cursor result1 = db.rawQuery("SELECT * FROM Statistics", null);
        Cursor result2 = db.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
        Cursor result3 = db.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
        Cursor result4 = db.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
        Cursor result5 = db.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
        Cursor result3star = db.rawQuery("SELECT trophy FROM Trophy WHERE complete=1 ", null);
        Cursor result3starDiamonds = db.rawQuery("SELECT trophy FROM Trophy WHERE complete=2 ", null);
        this.countRows = 0;
        this.numMaxImages = 0;
        this.diamondsCount = 0;
        this.sumImages = 0;
        // Max stars are three per Statistics row; 50 rows give numMaxImages 150 and sumImages 50.
        if (result1.moveToFirst()) {
            this.numMaxImages = result1.getCount() * 3;
            this.sumImages = result1.getCount();
        }
        // Counts are read from getCount, so the moveToFirst calls only test whether any list has
        // rows; if all four are empty, countRows and diamondsCount stay 0.
        if (result2.moveToFirst() || result3.moveToFirst() || result4.moveToFirst() || result5.moveToFirst()) {
            this.countRows = result2.getCount() + result3.getCount() + result4.getCount() + result5.getCount();
            this.diamondsCount = result5.getCount();
        }
        this.hasBronze = false;
        this.hasSilver = false;
        this.hasGold = false;
        // Rows with complete=1 set the matching plain trophy flag; trophy names other than bronze,
        // silver or gold are ignored.
        if (result3star.moveToFirst()) {
            if (result3star.getString(0).equals("bronze")) {
                this.hasBronze = true;
            } else if (result3star.getString(0).equals("silver")) {
                this.hasSilver = true;
            } else if (result3star.getString(0).equals("gold")) {
                this.hasGold = true;
            }
            while (result3star.moveToNext()) {
                if (result3star.getString(0).equals("bronze")) {
                    this.hasBronze = true;
                    continue;
                }
                if (result3star.getString(0).equals("silver")) {
                    this.hasSilver = true;
                    continue;
                }
                if (result3star.getString(0).equals("gold")) {
                    this.hasGold = true;
                }
            }
        }
        this.hasBronzeDiamond = false;
        this.hasSilverDiamond = false;
        this.hasGoldDiamond = false;
        // Rows with complete=2 set the diamond flag and the plain flag of the same metal, so a
        // diamond trophy also counts as the plain trophy.
        if (result3starDiamonds.moveToFirst()) {
            if (result3starDiamonds.getString(0).equals("bronze")) {
                this.hasBronzeDiamond = true;
                this.hasBronze = true;
            } else if (result3starDiamonds.getString(0).equals("silver")) {
                this.hasSilverDiamond = true;
                this.hasSilver = true;
            } else if (result3starDiamonds.getString(0).equals("gold")) {
                this.hasGoldDiamond = true;
                this.hasGold = true;
            }
            while (result3starDiamonds.moveToNext()) {
                if (result3starDiamonds.getString(0).equals("bronze")) {
                    this.hasBronzeDiamond = true;
                    this.hasBronze = true;
                    continue;
                }
                if (result3starDiamonds.getString(0).equals("silver")) {
                    this.hasSilverDiamond = true;
                    this.hasSilver = true;
                    continue;
                }
                if (result3starDiamonds.getString(0).equals("gold")) {
                    this.hasGoldDiamond = true;
                    this.hasGold = true;
                }
            }
        }
        result1.close();
        result2.close();
        result3.close();
        result4.close();
        result5.close();
        result3star.close();
        result3starDiamonds.close();
        db.close();
        starsDb.close();
        this.userStars = (TextView) this.findViewById(R.id.tvExp);
        this.userStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.014 * 1.1));
        this.userStars.setTypeface(this.typeface);
        this.diamondsTotalView = (TextView) this.findViewById(R.id.tvExp_diamond);
        this.diamondsTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.014 * 1.1));
        this.diamondsTotalView.setTypeface(this.typeface);
        this.coinsTotalView = (TextView) this.findViewById(R.id.tvExp_coins);
        this.coinsTotalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.014 * 1.1));
        this.coinsTotalView.setTypeface(this.typeface);
        this.userStars.setText(String.valueOf(this.countRows));
        this.diamondsTotalView.setText(String.valueOf(this.diamondsCount));
        // Passes the fresh totals on so new highs are persisted and logged.
        this.showStarsDrawTopBar(this.countRows, this.diamondsCount);
    }

    /**
     * Back goes to Main with "envio"="topics" and finishes this screen, the same path as the home
     * button.
     */
    @Override
    public void onBackPressed() {
        Intent topicsIntent = new Intent(this, Main.class);
        topicsIntent.putExtra("envio", "topics");
        this.startActivity(topicsIntent);
        this.finish();
        this.overridePendingTransition(R.anim.topics_enter, R.anim.topics_exit);
    }

    /**
     * Sets up preferences, fonts, sizes and the top bar, wires the coin market, loads progress,
     * builds the grid, restores the scroll position, may schedule the rating prompt, and loads a
     * banner for non-premium users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_topics_new_2025);
        this.overridePendingTransition(R.anim.topics_enter, R.anim.topics_exit);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.sharedPreferences = this.getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        this.show_introduccion_popup = this.sharedPreferences.getBoolean("mostrar_articulos", true);
        this.shape = this.sharedPreferences.getString("shape", "");
        this.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/fredoka_medium.ttf");
        this.screenWidth = DisplayUtil.getWidthPixels(this);
        // Set before any delayed task is posted so the runnables scheduled here can run.
        this.resumed = true;
        this.imageCode = GameConfig.categoryTableAlt;
        this.topic_num = GameConfig.thresholdTableAlt;
        this.imageAprend = GameConfig.rewardTable;
        // Taller screens get wider cells and keep the full width: at ratio 2.0 on 1080 px,
        // widthIcon is 405; at 1.6 it is 378 with screenWidth 972; at 1.33 it is 324 with
        // screenWidth 810.
        if (DisplayUtil.getAspectRatio(this) > 1.8) {
            this.widthIcon = (int) (this.screenWidth * 0.75 / 2.0);
        } else if (DisplayUtil.getAspectRatio(this) > 1.4) {
            this.widthIcon = (int) (0.7 * this.screenWidth / 2.0);
            this.screenWidth = this.screenWidth * 0.9;
        } else {
            this.widthIcon = (int) (0.6 * this.screenWidth / 2.0);
            this.screenWidth = this.screenWidth * 0.75;
        }
        this.scaleFactor = DisplayUtil.getDiagonalPixels(this);
        this.layout_topbar = (LinearLayout) this.findViewById(R.id.background_head);
        this.layout_topbar.setBackgroundResource(R.drawable.shape_head_blue);
        this.avatar_img = (ImageView) this.findViewById(R.id.image_avatar_main);
        this.avatar_img.setImageResource(this.getResources().getIdentifier("@drawable/icon_avatar_" + this.sharedPreferences.getInt("imagen_avatar_numero", 0), "drawable", this.getApplicationContext().getPackageName()));
        // Avatar, name, star icon and diamond icon in the top bar all open the profile popup.
        this.avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.popup_user();
            }
        });
        this.avatar_name = (TextView) this.findViewById(R.id.tv_avatar_name);
        this.avatar_name.setTypeface(this.typeface);
        this.avatar_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.scaleFactor * 0.014 * 1.1));
        this.avatar_name.setText(this.sharedPreferences.getString("nombre_avatar", "USER"));
        this.avatar_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.popup_user();
            }
        });
        this.userIcon = (ImageView) this.findViewById(R.id.star);
        this.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.popup_user();
            }
        });
        this.userBadge = (ImageView) this.findViewById(R.id.diamond);
        this.userBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.popup_user();
            }
        });
        this.marketcoins_btn = (ImageView) this.findViewById(R.id.coins);
        this.marketcoins_exclamation = (ImageView) this.findViewById(R.id.market_exclamation);
        this.hint_market_layout = (LinearLayout) this.findViewById(R.id.hint_market_layout);
        this.hint_market_img = (ImageView) this.findViewById(R.id.image_hint_market);
        // On API level 26 the market is forced off by storing market_coins=0, so the check below
        // takes its else branch and the coin button stays disabled.
        if (Build.VERSION.SDK_INT == 26) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putInt("market_coins", 0);
            editor.commit();
            this.marketcoins_exclamation.setVisibility(View.GONE);
            this.marketcoins_btn.setEnabled(false);
        }
        // market_coins 2 or 3 enable the coin button; its badge shows an alert image at zero coins
        // and the plain coin icon otherwise.
        if (this.sharedPreferences.getInt("market_coins", 0) == 2 || this.sharedPreferences.getInt("market_coins", 0) == 3) {
            this.marketcoins_exclamation.setVisibility(View.VISIBLE);
            this.marketcoins_btn.setEnabled(true);
            if (this.sharedPreferences.getInt("num_monedas", 0) == 0) {
                this.marketcoins_exclamation.setImageResource(R.drawable.market_coins_alert);
            } else {
                this.marketcoins_exclamation.setImageResource(R.drawable.market_coins_icon);
            }
            // Blinking hint appears only when arriving from somewhere other than Main (the "envio"
            // extra is set and is not "main") and the user has never opened the market.
            if (this.getIntent().getStringExtra("envio") != null && !this.getIntent().getStringExtra("envio").equals("main") && !this.sharedPreferences.getBoolean("click_market_coins", false)) {
                Animation blinkAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.topics_hint);
                this.hint_market_layout.setVisibility(View.VISIBLE);
                this.hint_market_img.setImageResource(R.drawable.hint_market_coins);
                this.hint_market_img.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Topics_new_2025.this.resumed) {
                            Topics_new_2025.this.hint_market_img.startAnimation(blinkAnimation);
                        }
                    }
                }, 500L);
            }
        } else {
            this.marketcoins_exclamation.setVisibility(View.GONE);
            this.marketcoins_btn.setEnabled(false);
        }
        // Opening the market hides the coin button and balance until refreshCoins runs on the next
        // resume, removes the hint, and records the first click so the hint is not shown again.
        this.marketcoins_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Topics_new_2025.this.marketcoins_btn.setVisibility(View.INVISIBLE);
                Topics_new_2025.this.coinsTotalView.setVisibility(View.INVISIBLE);
                Topics_new_2025.this.marketcoins_exclamation.setImageResource(R.drawable.market_coins_icon);
                Topics_new_2025.this.hint_market_layout.setVisibility(View.GONE);
                if (!Topics_new_2025.this.sharedPreferences.getBoolean("click_market_coins", false)) {
                    SharedPreferences.Editor editor = Topics_new_2025.this.sharedPreferences.edit();
                    editor.putBoolean("click_market_coins", true);
                    editor.commit();
                }
                Intent marketIntent_coin = new Intent(Topics_new_2025.this, Popup_market_coins.class);
                marketIntent_coin.putExtra("origin", Topics_new_2025.class.getSimpleName());
                marketIntent_coin.putExtra("click_coins_or_ayuda", "coins");
                Topics_new_2025.this.startActivity(marketIntent_coin);
            }
        });
        // Home button mirrors onBackPressed.
        this.flag_btn = (ImageView) this.findViewById(R.id.home);
        this.flag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topicsIntent = new Intent(Topics_new_2025.this, Main.class);
                topicsIntent.putExtra("envio", "topics");
                Topics_new_2025.this.startActivity(topicsIntent);
                Topics_new_2025.this.finish();
                Topics_new_2025.this.overridePendingTransition(R.anim.topics_enter, R.anim.topics_exit);
            }
        });
        // Order matters: getProgress sets countRows and diamondsCount, getStatistics builds
        // loadStars from imageCode, and the adapter below copies all three when it is created.
        this.getProgress();
        this.getStatistics();
        this.tempoAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.topics_tap);
        this.iconAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.topics_glow);
        // Swaps the star icon to a highlighted image while the glow animation runs and back to the
        // normal image when it ends; the diamond animation below does the same for the badge.
        this.iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Topics_new_2025.this.userIcon.setImageResource(R.drawable.star_color);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Topics_new_2025.this.userIcon.setImageResource(R.drawable.star_color_brillo);
            }
        });
        this.mochilaAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.topics_glow);
        this.mochilaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Topics_new_2025.this.userBadge.setImageResource(R.drawable.diamond);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Topics_new_2025.this.userBadge.setImageResource(R.drawable.diamond_brillo);
            }
        });
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_topics);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // widthIcon becomes the adapter's topic_constant and the scaled screenWidth is autoboxed
        // to the Double parameter.
        TopicAdapter topicAdapter = new TopicAdapter(this.imageCode, this.topic_num, this.imageAprend, this.countRows, this.diamondsCount, this.loadStars, this.widthIcon, this.screenWidth, this.typeface);
        this.recyclerView.setAdapter(topicAdapter);
        // gv_position, written in onPause, restores the first visible row; with no saved value the
        // default is taken from a layout manager that has not laid out any rows yet.
        int scrollPosition = this.sharedPreferences.getInt("gv_position", layoutManager.findFirstVisibleItemPosition());
        this.recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        this.overlay_fadein = (FrameLayout) this.findViewById(R.id.frame_overlay_fadein);
        this.overlay_fadein.setVisibility(View.INVISIBLE);
        // Rating prompt is considered only when the user arrives from somewhere other than Main
        // and has not answered it yet.
        if (this.getIntent().getStringExtra("envio") != null && !this.getIntent().getStringExtra("envio").equals("main") && !this.sharedPreferences.getBoolean("rate_googlePlay", false)) {
            // MessageRate=2 counts arrivals with usuario_contento=true; on the third the counter
            // resets to 0 and the prompt is shown 1.5 s later if the screen is still resumed.
            if (this.sharedPreferences.getInt("MessageRate", 0) == 2) {
                if (this.getIntent().getBooleanExtra("usuario_contento", false)) {
                    SharedPreferences.Editor editor = this.sharedPreferences.edit();
                    editor.putInt("num_accesos_contento", this.sharedPreferences.getInt("num_accesos_contento", 0) + 1);
                    editor.commit();
                    if (this.sharedPreferences.getInt("num_accesos_contento", 0) == 3) {
                        SharedPreferences.Editor resetEditor = this.sharedPreferences.edit();
                        resetEditor.putInt("num_accesos_contento", 0);
                        resetEditor.commit();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Topics_new_2025.this.resumed && !Topics_new_2025.this.isFinishing()) {
                                    Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("show", "Topics");
                                    Topics_new_2025.this.popup_rate(Topics_new_2025.this);
                                }
                            }
                        }, 1500L);
                    }
                }
            } else {
                // Otherwise the prompt appears at random with chance 1 in
                // num_estrellas_valoracion: the default 10 shows it when nextInt(10) returns 1,
                // one time in ten. Values of 1 or less never show it and never reach nextInt.
                Random random = new Random();
                int odds = this.sharedPreferences.getInt("num_estrellas_valoracion", 10);
                if (odds > 1 && random.nextInt(odds) == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Topics_new_2025.this.resumed && !Topics_new_2025.this.isFinishing()) {
                                Topics_new_2025.this.sendEventGoogleFirebase_mensaje_valoracion("show", "Topics");
                                Topics_new_2025.this.popup_rate(Topics_new_2025.this);
                            }
                        }
                    }, 1500L);
                }
            }
        }
        this.adContainer = (FrameLayout) this.findViewById(R.id.ad_view_container);
        // Premium users get no ad and the container is collapsed; others get a banner added to the
        // container and loaded with a plain request.
        if (!this.sharedPreferences.getBoolean("isPremium", false)) {
            this.adView = new AdView(this);
            this.adView.setAdUnitId(this.getString(R.string.banner_id_topics2025));
            this.adContainer.addView(this.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = this.getAdSize();
            // Container height is fixed to the banner's height in pixels so the layout does not
            // jump when the ad loads.
            this.adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            this.adView.setAdSize(adSize);
            this.adView.loadAd(adRequest);
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the banner before the activity is torn down; premium users have no AdView and skip
     * this.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the first visible row under gv_position so the next onCreate can restore it. Once
        // written, the key also counts as having passed the walkthrough.
        LinearLayoutManager manager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        if (manager != null) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putInt("gv_position", manager.findFirstVisibleItemPosition());
            editor.commit();
        }
        // Cleared last so pending delayed runnables stop starting animations or popups while
        // paused.
        this.resumed = false;
    }

    /**
     * Refreshes the coin display on every return and hides the ad container if the user became
     * premium while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        this.refreshCoins();
        if (this.sharedPreferences.getBoolean("isPremium", false)) {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Adapter for the topic grid: one list item per imageCode row, each with three cells bound by
     * bindCell. It keeps its own copies of the tables and counts from construction and reads
     * trophy flags, preferences and the article setting from the activity when binding. Resource
     * lookups by name are cached in three maps keyed by name.
     */
    public class TopicAdapter
            extends RecyclerView.Adapter {
        /**
         * Caches of resource ids by name for icons, labels and lock images, so scrolling does not
         * repeat getIdentifier lookups.
         */
        private Map drawableIds = new HashMap<>();
        private Map stringIds = new HashMap<>();
        private Map lockIds = new HashMap<>();
        private final String[][] imageCode;
        private final String[][] topic_num;
        private final String[][] imageAprend;
        private final int countRows;
        /**
         * Holds the diamond count passed as diamondsCount; diamond trophy cells compare it with
         * their threshold minus 100.
         */
        private final int topic_example;
        private final int[][] loadStars;
        private final int topic_constant;
        private final Double screenWidth;
        private final Typeface typeface;
        private final LinearLayout.LayoutParams cells_icon_params;
        private final LinearLayout.LayoutParams cells_bg_params;
        private final LinearLayout.LayoutParams cells_bg_bronze_params;
        private final LinearLayout.LayoutParams cells_vacio_params;
        private final LinearLayout.LayoutParams cells_bg_level_params;
        private final LinearLayout.LayoutParams cells_apps_params;

        /**
         * Cell sizes are fixed fractions of topic_constant: with 405 px, topic cells are 405×526,
         * vacio2 spacers 60×526, trophies 486×486, vacio3 spacers 405×60, level cells 445×162 and
         * the app link 810×405. Each LayoutParams object is built once and set on every cell of
         * that kind.
         */
        public TopicAdapter(String[][] imageCode, String[][] topic_num, String[][] imageAprend, int countRows, int diamondsCount, int[][] loadStars, int topic_constant, Double screenWidth, Typeface typeface) {
            this.imageCode = imageCode;
            this.topic_num = topic_num;
            this.imageAprend = imageAprend;
            this.countRows = countRows;
            this.topic_example = diamondsCount;
            this.loadStars = loadStars;
            this.topic_constant = topic_constant;
            this.screenWidth = screenWidth;
            this.typeface = typeface;
            this.cells_icon_params = new LinearLayout.LayoutParams(topic_constant, (int) (topic_constant * 1.3));
            this.cells_bg_params = new LinearLayout.LayoutParams((int) (topic_constant * 0.15), (int) (topic_constant * 1.3));
            this.cells_bg_bronze_params = new LinearLayout.LayoutParams((int) (topic_constant * 1.2), (int) (topic_constant * 1.2));
            this.cells_vacio_params = new LinearLayout.LayoutParams(topic_constant, (int) (topic_constant * 0.15));
            this.cells_bg_level_params = new LinearLayout.LayoutParams((int) (topic_constant * 1.1), (int) (topic_constant * 0.4));
            this.cells_apps_params = new LinearLayout.LayoutParams(topic_constant * 2, topic_constant);
        }

        /**
         * Binds one cell: installs its tap handler, resets every overlay to its default
         * visibility, then styles the cell by code. The reset is needed because RecyclerView
         * reuses holders, so a cell could otherwise keep a lock or badge from the row it showed
         * before.
         */
        private void bindCell(CellHolder cell, int row, int col) {
            // Code and num are captured in a small array for the click listener created below.
            String[] note = new String[]{this.imageCode[row][col], this.topic_num[row][col]};
            String nota_coin = this.imageAprend[row][col];
            cell.cards_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Codes containing "vacio" ignore taps. Level cells open popup_Level, the
                    // app-link cell opens the promotion unless link_king is 2, verbtenses always
                    // opens Learn_Grammar, trophy cells start Exam_trophy with type and diamond
                    // flag, and other topics open popup_Topic. Each branch, except verbtenses,
                    // runs only when unlocked.
                    if (!note[0].contains("vacio")) {
                        if (note[0].contains("level")) {
                            // Unlock test: total stars must reach the numeric threshold from
                            // imageAprend; 40 stars open a cell whose threshold is "40" but not
                            // one at "41".
                            if (countRows >= Integer.parseInt(nota_coin)) {
                                cell.cards_frame.startAnimation(Topics_new_2025.this.tempoAnimation);
                                Topics_new_2025.this.popup_Level(note[0]);
                            }
                        } else if (note[0].equals("newapplink")) {
                            // link_king equal to 2 disables the cell; the bind step below also
                            // removes it from the grid in that case.
                            if (Topics_new_2025.this.sharedPreferences.getInt("link_king", 0) != 2) {
                                cell.cards_frame.startAnimation(Topics_new_2025.this.tempoAnimation);
                                Topics_new_2025.this.popup_new_application();
                            }
                        } else if (note[0].equals("verbtenses")) {
                            // Grammar cell has no threshold: it always starts Learn_Grammar with
                            // type and num and finishes this screen.
                            Intent perfectTenseIntent = new Intent(Topics_new_2025.this, Learn_Grammar.class);
                            perfectTenseIntent.putExtra("type", note[0]);
                            perfectTenseIntent.putExtra("num", note[1]);
                            Topics_new_2025.this.startActivity(perfectTenseIntent);
                            Topics_new_2025.this.finish();
                        } else if (note[0].equals("bronze")) {
                            if (countRows >= Integer.parseInt(nota_coin)) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "bronze");
                                intent.putExtra("diamond", false);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("bronze");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (note[0].equals("bronze_diamond")) {
                            // Diamond trophies use the threshold minus 100 against the diamond
                            // count: with "110", ten diamonds unlock it and nine do not.
                            if (topic_example >= Integer.parseInt(nota_coin) - 100) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "bronze");
                                intent.putExtra("diamond", true);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("bronze_diamond");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (note[0].equals("silver")) {
                            if (countRows >= Integer.parseInt(nota_coin)) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "silver");
                                intent.putExtra("diamond", false);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("silver");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (note[0].equals("silver_diamond")) {
                            if (topic_example >= Integer.parseInt(nota_coin) - 100) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "silver");
                                intent.putExtra("diamond", true);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("silver_diamond");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (note[0].equals("gold")) {
                            if (countRows >= Integer.parseInt(nota_coin)) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "gold");
                                intent.putExtra("diamond", false);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("gold");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (note[0].equals("gold_diamond")) {
                            if (topic_example >= Integer.parseInt(nota_coin) - 100) {
                                Intent intent = new Intent(Topics_new_2025.this, Exam_trophy.class);
                                intent.putExtra("type", "gold");
                                intent.putExtra("diamond", true);
                                Topics_new_2025.this.sendEventGoogleFirebase_tematicas("gold_diamond");
                                Topics_new_2025.this.startActivity(intent);
                                Topics_new_2025.this.finish();
                            }
                        } else if (countRows >= Integer.parseInt(nota_coin)) {
                            cell.cards_frame.startAnimation(Topics_new_2025.this.tempoAnimation);
                            Topics_new_2025.this.popup_Topic(note[0], note[1]);
                        }
                    }
                }
            });
            // Starts every cell at the standard size, visible, with all badges, trophy and level
            // decorations and locks hidden; the branches below change only what their kind needs.
            cell.cards_frame.setLayoutParams(this.cells_icon_params);
            String imagen = this.imageCode[row][col];
            cell.cards_frame.setVisibility(View.VISIBLE);
            cell.txt.setVisibility(View.VISIBLE);
            cell.exclamation.setVisibility(View.INVISIBLE);
            cell.exclamation2.setVisibility(View.INVISIBLE);
            cell.exclamation3.setVisibility(View.GONE);
            cell.exclamation4.setVisibility(View.GONE);
            cell.exclamation5.setVisibility(View.GONE);
            cell.exclamation6.setVisibility(View.GONE);
            cell.exclamation7.setVisibility(View.INVISIBLE);
            cell.fondo_bloqued.setVisibility(View.GONE);
            cell.bloqued.setVisibility(View.GONE);
            // vacio1 is removed from the row, while vacio2 and vacio3 keep a narrow or short
            // invisible footprint that still takes space.
            if (imagen.equals("vacio1")) {
                cell.cards_frame.setVisibility(View.GONE);
            } else if (imagen.equals("vacio2")) {
                cell.cards_frame.setLayoutParams(this.cells_bg_params);
                cell.cards_frame.setVisibility(View.INVISIBLE);
            } else if (imagen.equals("vacio3")) {
                cell.cards_frame.setLayoutParams(this.cells_vacio_params);
                cell.cards_frame.setVisibility(View.INVISIBLE);
            } else if (imagen.equals("newapplink")) {
                // App-link cell is double width with no label, or removed from the row when
                // link_king is 2.
                if (Topics_new_2025.this.sharedPreferences.getInt("link_king", 0) != 2) {
                    cell.icon.setImageResource(Topics_new_2025.this.getResources().getIdentifier("@drawable/newapplink_ic_launcher", "drawable", Topics_new_2025.this.getApplicationContext().getPackageName()));
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey);
                    cell.txt.setVisibility(View.GONE);
                    cell.cards_frame.setLayoutParams(this.cells_apps_params);
                } else {
                    cell.cards_frame.setVisibility(View.GONE);
                }
            } else if (imagen.equals("verbtenses")) {
                cell.icon.setImageResource(R.drawable.verbtenses_topics);
                cell.bg.setBackgroundResource(R.drawable.shape_square_grey);
                cell.txt.setText(R.string.verbtenses);
                cell.txt.setTypeface(this.typeface);
                cell.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screenWidth.doubleValue() * 0.038));
            } else if (imagen.equals("bronze")) {
                // Trophy cells are locked on the star threshold; the lock image is "icon_lock_"
                // plus the threshold string, so "45" uses icon_lock_45. Earned trophies get a
                // check mark and a metal background, others a grey one.
                if (this.countRows < Integer.parseInt(nota_coin)) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasBronze) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_bronze_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_bronze_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_bronze);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.equals("bronze_diamond")) {
                // Diamond trophy lock uses diamonds against the threshold minus 100, matching the
                // tap test, and the check mark follows the diamond flag rather than the plain one.
                if (this.topic_example < Integer.parseInt(nota_coin) - 100) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasBronzeDiamond) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_bronze_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_bronze_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_bronze_diamond);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.equals("silver")) {
                if (this.countRows < Integer.parseInt(nota_coin)) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasSilver) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_silver_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_silver_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_silver);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.equals("silver_diamond")) {
                if (this.topic_example < Integer.parseInt(nota_coin) - 100) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasSilverDiamond) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_silver_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_silver_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_silver_diamond);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.equals("gold")) {
                if (this.countRows < Integer.parseInt(nota_coin)) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasGold) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_gold_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_gold_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_gold);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.equals("gold_diamond")) {
                if (this.topic_example < Integer.parseInt(nota_coin) - 100) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.trophy_lock_topics);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                }
                if (Topics_new_2025.this.hasGoldDiamond) {
                    cell.exclamation7.setVisibility(View.VISIBLE);
                    cell.exclamation7.setImageResource(R.drawable.trophy_gold_check);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_gold_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey_trophy);
                }
                cell.icon.setImageResource(R.drawable.trophy_gold_diamond);
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_bronze_params);
                cell.exclamation3.setVisibility(View.VISIBLE);
                cell.exclamation4.setVisibility(View.VISIBLE);
            } else if (imagen.contains("level")) {
                if (this.countRows < Integer.parseInt(nota_coin)) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.shape_square_grey_blocked);
                }
                if (imagen.equals("level1")) {
                    cell.icon.setImageResource(R.drawable.level1);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_bronze_level);
                } else if (imagen.equals("level2")) {
                    cell.icon.setImageResource(R.drawable.level2);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_silver_level);
                } else if (imagen.equals("level3")) {
                    cell.icon.setImageResource(R.drawable.level3);
                    cell.bg.setBackgroundResource(R.drawable.shape_square_gold_level);
                }
                cell.txt.setVisibility(View.GONE);
                cell.cards_frame.setLayoutParams(this.cells_bg_level_params);
                cell.exclamation5.setVisibility(View.VISIBLE);
                cell.exclamation6.setVisibility(View.VISIBLE);
            } else {
                // Topic cell icon is the "<code>0" drawable; the star badge is shown unless the
                // cell is locked, when the lock overlay and lock image replace it.
                cell.icon.setImageResource(this.getDrawableId(imagen + "0"));
                cell.exclamation.setVisibility(View.VISIBLE);
                if (this.countRows < Integer.parseInt(nota_coin)) {
                    cell.fondo_bloqued.setVisibility(View.VISIBLE);
                    cell.fondo_bloqued.setBackgroundResource(R.drawable.shape_square_grey_blocked);
                    cell.bloqued.setVisibility(View.VISIBLE);
                    cell.bloqued.setImageResource(this.getLockDrawableId(nota_coin));
                    cell.exclamation.setVisibility(View.INVISIBLE);
                }
                // Badge follows loadStars: 0 to 2 show that many stars; 3 shows three stars with a
                // grey diamond, and 4 three stars with a lit diamond.
                int starLevel = this.loadStars[row][col];
                if (starLevel == 0) {
                    cell.exclamation.setImageResource(R.drawable.topic_0star);
                } else if (starLevel == 1) {
                    cell.exclamation.setImageResource(R.drawable.topic_1star);
                } else if (starLevel == 2) {
                    cell.exclamation.setImageResource(R.drawable.topic_2star);
                } else if (starLevel == 3) {
                    cell.exclamation.setImageResource(R.drawable.topic_3star);
                    cell.exclamation2.setVisibility(View.VISIBLE);
                    cell.exclamation2.setImageResource(R.drawable.topic_diamond_grey);
                } else if (starLevel == 4) {
                    cell.exclamation.setImageResource(R.drawable.topic_3star);
                    cell.exclamation2.setVisibility(View.VISIBLE);
                    cell.exclamation2.setImageResource(R.drawable.topic_diamond);
                }
                // Background is the diamond shape at 4, yellow at 3, and grey for anything lower.
                int bgLevel = this.loadStars[row][col];
                if (bgLevel == 4) {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_diamond_topics);
                } else if (bgLevel == 3) {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_yellow_topics);
                } else {
                    cell.bg.setBackgroundResource(R.drawable.shape_square_grey);
                }
                // With articles on, the article line is tinted grey and the topic name is appended
                // on a new line in the default colour; missing strings fall back through
                // getStringId.
                if (Topics_new_2025.this.show_introduccion_popup) {
                    String listen = Topics_new_2025.this.getString(this.getStringId(imagen + "0"));
                    SpannableString ss1 = new SpannableString(Topics_new_2025.this.getString(this.getStringId(imagen + "0_art")));
                    ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cell.txt.setText(ss1);
                    cell.txt.append("\n" + listen);
                } else {
                    cell.txt.setText(this.getStringId(imagen + "0"));
                }
                cell.txt.setTypeface(this.typeface);
                // Label size is 3.8 % of the scaled screen width, about 36.9 px for 972 px.
                cell.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.screenWidth.doubleValue() * 0.038));
            }
        }

        /**
         * Returns the drawable id for a name and caches it; getIdentifier returns 0 for an unknown
         * name, and that 0 is cached too.
         */
        private int getDrawableId(String name) {
            Integer id = (Integer) this.drawableIds.get(name);
            if (id == null) {
                id = Topics_new_2025.this.getResources().getIdentifier("@drawable/" + name, "drawable", Topics_new_2025.this.getApplicationContext().getPackageName());
                this.drawableIds.put(name, id);
            }
            return id;
        }

        /**
         * Same cache for lock images, keyed by threshold string and resolved as "icon_lock_" plus
         * that string.
         */
        private int getLockDrawableId(String name) {
            Integer id = (Integer) this.lockIds.get(name);
            if (id == null) {
                id = Topics_new_2025.this.getResources().getIdentifier("@drawable/icon_lock_" + name, "drawable", Topics_new_2025.this.getApplicationContext().getPackageName());
                this.lockIds.put(name, id);
            }
            return id;
        }

        /**
         * String id lookup cached by name; both an unknown name and a NotFoundException resolve to
         * R.string.empty_string, which is cached.
         */
        private int getStringId(String name) {
            Integer id = (Integer) this.stringIds.get(name);
            if (id == null) {
                // Falls back to a default string when the resource is missing
                try {
                    int identifier = Topics_new_2025.this.getResources().getIdentifier("@string/" + name, "string", Topics_new_2025.this.getApplicationContext().getPackageName());
                    id = identifier == 0 ? Integer.valueOf(R.string.empty_string) : Integer.valueOf(identifier);
                } catch (Resources.NotFoundException e) {
                    id = R.string.empty_string;
                }
                this.stringIds.put(name, id);
            }
            return id;
        }

        /**
         * One list item per imageCode row; each item holds three cells.
         */
        @Override
        public int getItemCount() {
            return this.imageCode.length;
        }

        /**
         * Every item is a RowHolder from onCreateViewHolder, so the cast always holds.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolderImpl((RowHolder) holder, position);
        }

        /**
         * Binds the three cells of a row to columns 0, 1 and 2 of the tables.
         */
        public void onBindViewHolderImpl(RowHolder holder, int position) {
            this.bindCell(holder.card1, position, 0);
            this.bindCell(holder.card2, position, 1);
            this.bindCell(holder.card3, position, 2);
        }

        /**
         * Inflates one row layout without attaching it, leaving attachment to the RecyclerView.
         */
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_row_2025, parent, false);
            return new RowHolder(view);
        }

        /**
         * Holds one row and its three cell holders, looked up once when the row is created.
         */
        public class RowHolder extends RecyclerView.ViewHolder {
            LinearLayout layout_row;
            CellHolder card1;
            CellHolder card2;
            CellHolder card3;

            public RowHolder(View view) {
                super(view);
                this.layout_row = (LinearLayout) view.findViewById(R.id.ll_row_topics);
                this.card1 = new CellHolder((FrameLayout) view.findViewById(R.id.ll_cell1));
                this.card2 = new CellHolder((FrameLayout) view.findViewById(R.id.ll_cell2));
                this.card3 = new CellHolder((FrameLayout) view.findViewById(R.id.ll_cell3));
            }
        }

        /**
         * Caches the views inside one cell frame so bindCell can style them without repeated
         * lookups.
         */
        public class CellHolder {
            FrameLayout cards_frame;
            LinearLayout bg;
            ImageView icon;
            TextView txt;
            ImageView exclamation;
            ImageView exclamation2;
            ImageView exclamation3;
            ImageView exclamation4;
            ImageView exclamation5;
            ImageView exclamation6;
            ImageView exclamation7;
            LinearLayout fondo_bloqued;
            ImageView bloqued;

            CellHolder(FrameLayout cards_frame) {
                this.cards_frame = cards_frame;
                this.bg = (LinearLayout) cards_frame.findViewById(R.id.ll_background_shape);
                this.icon = (ImageView) cards_frame.findViewById(R.id.cell_icon);
                this.txt = (TextView) cards_frame.findViewById(R.id.tv);
                this.exclamation = (ImageView) cards_frame.findViewById(R.id.cell_stars);
                this.exclamation2 = (ImageView) cards_frame.findViewById(R.id.cell_diamond);
                this.exclamation3 = (ImageView) cards_frame.findViewById(R.id.cell_trophy_deco1);
                this.exclamation4 = (ImageView) cards_frame.findViewById(R.id.cell_trophy_deco2);
                this.exclamation5 = (ImageView) cards_frame.findViewById(R.id.cell_level_deco1);
                this.exclamation6 = (ImageView) cards_frame.findViewById(R.id.cell_level_deco2);
                this.exclamation7 = (ImageView) cards_frame.findViewById(R.id.cell_won);
                this.fondo_bloqued = (LinearLayout) cards_frame.findViewById(R.id.ll_blocked);
                this.bloqued = (ImageView) cards_frame.findViewById(R.id.iv_lock);
            }
        }
    }

}
