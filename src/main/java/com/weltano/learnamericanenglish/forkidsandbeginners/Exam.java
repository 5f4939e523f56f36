/*
 * Runs one exam round over a vocabulary topic. onCreate reads the topic, word count and
 * earlier-failure flags from the launching Intent, shuffles the word numbers and ten question
 * types, and adds the first question fragment. Fragments report back through the GameListener
 * callbacks: onAnswered(true) handles a wrong answer and onNextQuestion(true) a right one; each
 * updates the counters and ends the round or queues the next fragment. In diamond mode a
 * CountDownTimer limits the round. At the end, saveStars writes the Statistics table,
 * showResultPopup shows the outcome, and dismissing it leaves for a topics screen or relaunches
 * Exam; delayed Handler posts check inForeground, and onResume replays a question or popup skipped
 * while paused.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

import app.quiz.DisplayUtil;
import app.quiz.GameListener;
import app.quiz.MinigameFragment;
import app.quiz.QuestionFragment;
import app.quiz.StatsDbHelper;

/**
 * Hosts the question fragments in R.id.questionContainer and acts as their GameListener, so all
 * round state lives in the fields below.
 */
public class Exam extends FragmentActivity implements GameListener {
    private AdView adView;
    private FrameLayout adFrame;
    /**
     * Boxed Boolean read from the "diamond" extra; the popup's continue button also sets it to
     * true just before restartActivity passes it on.
     */
    private Boolean diamondMode;
    /**
     * Mistakes that end the round: 1 in diamond mode, 3 otherwise, and 2 once the life help is
     * used. onAnswered compares with equality, which works because mistakeCount rises by one at a
     * time.
     */
    private int maxMistakes;
    /**
     * Diamond round length in ms: 60000 at start, plus 20000 for each use of the time help;
     * createTimer runs for timeLimitMs - elapsedMs.
     */
    private int timeLimitMs;
    /**
     * 0 while playing, 1 when the round failed (mistake limit or timeout), 2 when every question
     * was answered; onResume uses it to show a popup whose delayed post ran while paused.
     */
    public int resultType = 0;
    /**
     * Set by showResultPopup on first entry so the delayed posts and onResume together never build
     * a second popup.
     */
    public boolean resultShown = false;
    /**
     * The topic's score before this round, 0 to 4, from loadStars; passed to showResultPopup as
     * currentScore.
     */
    private int starCount;
    private SharedPreferences prefs;
    /**
     * Coin balance from "num_monedas"; onHelpRequested lowers it by 5 and writes it back.
     */
    private int coins;
    private FirebaseAnalytics analytics;
    private ProgressBar progressBar;
    /**
     * Counts every answer, right or wrong, so the round ends after totalQuestions answers whatever
     * the mix.
     */
    private int answeredCount;
    /**
     * Copied into the "exit_app" preference by onPause; true after onResume, false once a question
     * fragment is shown.
     */
    public boolean topicActive;
    private TextView counterText;
    protected ImageView backButton;
    /**
     * DisplayUtil measure that all text sizes scale from, e.g. 0.023 × 2000 = 46 px for the larger
     * labels.
     */
    private double screenScale;
    /**
     * 10, or 8 when the "num_preguntas" preference is 1 or 2; also the progress bar maximum.
     */
    private int totalQuestions;
    /**
     * Keeps the time help to one offer per activity instance even though onTick would meet its
     * condition again.
     */
    private Boolean extraTimeUsed = false;
    /**
     * Set only when the timer finishes; the popup then shows the timeout image in diamond mode.
     */
    private boolean timedOut = false;
    private FrameLayout timerFrame;
    /**
     * False between onPause and the end of onResume; every delayed Runnable checks it so none acts
     * while the screen is not in front.
     */
    public boolean inForeground = true;
    private ProgressBar timerBar;
    private TextView timerText;
    private ImageView timeHelpButton;
    private ImageView lifeHelpButton;
    private TextView coinsText;
    private ImageView coinIcon;
    private TextView scoreText;
    private LinearLayout lifePanel;
    protected ImageView indicatorIcon1;
    protected ImageView indicatorIcon2;
    protected ImageView indicatorIcon3;
    private LinearLayout headerLayout;
    private LinearLayout bodyLayout;
    private LinearLayout progressLayout;
    private TextView titleText;
    private Typeface quicksandTypeface;
    private Typeface fredokaTypeface;
    private android.view.animation.Animation coinFlipAnimation;
    protected ImageView diamondIcon;
    private String topicName;
    /**
     * Number of words in the topic, parsed from the "num" string extra; word numbers run from 1 to
     * this value.
     */
    private Integer questionCount;
    /**
     * False while a showQuestionDelayed post is pending; if that post was skipped because of a
     * pause, onResume sees false and posts the question again.
     */
    public boolean questionShown;
    private Animation coinBounceAnimation;
    /**
     * These three flags arrive in the Intent, decide which help button is offered, are updated
     * when the round ends, and are sent on by restartActivity.
     */
    private boolean wrongAnswerFailed;
    private boolean diamondWrongFailed;
    private boolean diamondTimeoutFailed;
    private boolean showArticles;
    protected ImageView coinBadge;
    /**
     * Keeps the star help to one offer per activity instance.
     */
    private Boolean starHelpShown = false;
    /**
     * Set by whichever navigation runs first so finishToTopics and restartActivity start at most
     * one Activity, even when the popup dismissal and the ad callback both navigate.
     */
    private boolean exitStarted = false;
    /**
     * When true, dismissing the popup relaunches Exam through restartActivity; when false it goes
     * to a topics screen.
     */
    private boolean exitToTopics = false;
    SoundPool soundPool;
    int loseSoundId, wrongSoundId, rewardSoundId, flipSoundId, successSoundId, failSoundId, coinSoundId, extraTimeSoundId, startSoundId, introSoundId;
    /**
     * Raw list of SoundPool ids for the word sounds, stored in questionOrder order so index i
     * holds the sound of questionOrder.get(i).
     */
    ArrayList soundIds = new ArrayList();
    private android.view.animation.Animation timeHelpAnimation, lifeHelpAnimation;
    /**
     * Replaced by each createTimer call, so callers cancel the old instance first or two timers
     * would tick at once.
     */
    private CountDownTimer countDownTimer;
    protected int mistakeCount;
    /**
     * True once a diamond round has ended, so onResume does not start the timer again.
     */
    private boolean roundEnded;
    int tickSoundId;
    /**
     * Set once diamond setup ran, letting onResume restart the timer only in diamond rounds.
     */
    private boolean diamondStarted = false;
    /**
     * Shuffled word numbers 1..questionCount and question types 1..10, read in order by pickWord
     * and pickTypeOrder.
     */
    private ArrayList questionOrder, typeOrder;
    /**
     * elapsedMs is the diamond time used so far, so a timer rebuilt after a pause or between
     * questions continues from it; feedbackDelayMs delays each word sound.
     */
    private int wordOrderIndex, wordNumber, typeOrderIndex, fragmentType, elapsedMs, feedbackDelayMs;
    /**
     * Stops onTick restyling the timer on every 10 ms tick once under 10 seconds.
     */
    private boolean timeLow;

    /**
     * Called first in the popup's dismiss listener; exitToTopics decides between leaving for the
     * topic list and starting a new Exam.
     */
    public void onPopupDismissed() {
        if (!exitToTopics)
            finishToTopics();
        else
            restartActivity();
    }


    /**
     * Back does not call super; finishToTopics calls finish itself after starting the topics
     * screen.
     */
    @Override
    public void onBackPressed() {
        finishToTopics();

    }

    /**
     * Leaves for the topic list; stops the help animations and frees the SoundPool first, because
     * the Activity finishes right after.
     */
    private void finishToTopics() {
        timeHelpButton.clearAnimation();
        lifeHelpButton.clearAnimation();
        soundPool.release();

        topicActive = false;
        Intent i = null;
        int num_temas_free;
        // A stored value of 2 selects Topics_new_2025; any other value, including the default 0
        // when the key is missing, selects Topics_new.
        num_temas_free = prefs.getInt("tematicas_locked", 0);
        if (num_temas_free == 2) {
            i = new Intent(this, Topics_new_2025.class);
        } else {
            i = new Intent(this, Topics_new.class);
        }
        i.putExtra("envio", "exam");

        //Enviar confirmación de usuario contento
        if (answeredCount == totalQuestions) {
            if (diamondMode) {
                if (mistakeCount == 0) {
                    i.putExtra("usuario_contento", true);
                }
            } else {
                if (mistakeCount < 3) {
                    i.putExtra("usuario_contento", true);
                }
            }
        }
        // finish still runs on a second call so the Activity closes, but no second topics screen
        // is started.
        if (!exitStarted) {
            startActivity(i);
            exitStarted = true;
        }
        finish();
        // Must follow finish so the fade replaces the default close transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


    }

    private void showProgressLayout() {

        progressLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Builds but does not start the timer; every caller calls countDownTimer.start afterward.
     * Ticks every 10 ms for the time left, e.g. 25000 ms used of 60000 gives a 35000 ms timer.
     */
    private void createTimer() {
        timeLow = false;
        countDownTimer = new CountDownTimer(timeLimitMs - elapsedMs, 10) {
            @Override
            public void onFinish() {

                // Disables every view in the question fragment so no answer can arrive after time
                // is up.
                FrameLayout container = findViewById(R.id.questionContainer);
                setChildrenEnabled(false, container);

                timedOut = true;
                timerBar.setProgress(timeLimitMs);
                roundEnded = true;
                diamondIcon.setImageResource(R.drawable.diamond_gray);
                timerText.setText(String.valueOf(0));
                timeHelpButton.setVisibility(View.GONE);
                timeHelpButton.setEnabled(false);
                timeHelpButton.clearAnimation();
                lifeHelpButton.setVisibility(View.GONE);
                lifeHelpButton.setEnabled(false);
                lifeHelpButton.clearAnimation();
                // Marks the timeout so restartActivity passes it on and the next diamond attempt
                // offers the time help.
                diamondTimeoutFailed = true;
                soundPool.play(failSoundId, 1, 1, 1, 0, 1);

                Bundle params = new Bundle();
                params.putString("name", "diamond_fallo_tiempo");
                analytics.logEvent("exam", params);

                // Set before the 2 s delay so onResume can still show the result if the screen is
                // paused in between.
                resultType = 1;

                // Diamond timeout always shows result 0, the same value a diamond mistake-limit
                // failure uses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground)
                            showResultPopup(starCount, 0);
                    }
                }, 2000);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The bar holds the remaining ms; the text is whole seconds plus one, e.g. 9500 ms
                // shows 10 and 999 ms shows 1.
                timerBar.setProgress((int) millisUntilFinished);
                timerText.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                // Saved every tick so a rebuilt timer starts from the current point instead of the
                // full limit.
                elapsedMs = timeLimitMs - (int) millisUntilFinished;
                // The red, larger style is applied once per timer instance. timeLow is reset
                // whenever a new timer is created.
                if (millisUntilFinished < 10000 && !timeLow) {
                    timerText.setTextColor(Color.RED);
                    // Larger than the normal 0.016 size so the last seconds stand out.
                    float textSize = (float) (screenScale * 0.023);

                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_timer));
                    timeLow = true;
                    // The time help appears only in the low-time phase, only if the previous
                    // diamond attempt ended by timeout, and at most once here.
                    if (diamondTimeoutFailed && !extraTimeUsed) {
                        extraTimeUsed = true; // Asegura que solo puede verse una vez
                        timeHelpButton.setEnabled(true);
                        timeHelpButton.setVisibility(View.VISIBLE);

                        timeHelpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_scale_up);
                        // Waits 200 ms so the button is visible before its animation starts;
                        // skipped if the screen has left the foreground.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (inForeground) {
                                    timeHelpButton.startAnimation(timeHelpAnimation);
                                }

                            }
                        }, 200);

                        // Adds 20 s on top of what remains: at 8 s left, elapsedMs is 52000, the
                        // limit becomes 80000, and the new timer runs 28000 ms.
                        timeHelpButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (countDownTimer != null) countDownTimer.cancel();
                                timeLimitMs += 20000;
                                createTimer();
                                countDownTimer.start();
                                // Restores the normal diamond timer style, since the red style was
                                // applied in the low-time phase.
                                timerText.setTextColor(0xFF922BD0);
                                float textSize = (float) (screenScale * 0.016);

                                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_timer_diamond));
                                timeLow = false;
                                playExtraTimeSound();
                                timeHelpButton.setVisibility(View.GONE);
                                timeHelpButton.setEnabled(false);
                                timeHelpButton.clearAnimation();

                                Bundle params = new Bundle();
                                params.putString("name", "TIEMPO_EXTRA_DIAMOND");
                                analytics.logEvent("ayuda_extra", params);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Walks the view tree depth-first and sets the flag on every descendant; the parent's own
     * enabled state is left unchanged.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup parent){
        for(int i = 0; i < parent.getChildCount(); i++){
            View child = parent.getChildAt(i);
            child.setEnabled(enabled);
            if(child instanceof ViewGroup){
                setChildrenEnabled(enabled, (ViewGroup)child);
            }
        }
    }

    /**
     * The order matters: the intent values and shuffled lists come first, the views are bound
     * before styling, the first fragment needs fragmentType and wordNumber from the pickers, and
     * loadSounds needs the shuffled questionOrder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        analytics = FirebaseAnalytics.getInstance(this);
        // Every persistent counter this class reads or writes (coins, rating stars, "exit_app")
        // lives in this preferences file.
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        feedbackDelayMs = 200;
        // Volume keys then change the music stream, which is where the USAGE_GAME sounds play.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Obtener los extras enviados desde la actividad anterior
        Intent intent = getIntent();
        topicName = intent.getStringExtra("type");
        // The extra is a String; a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        questionCount = Integer.parseInt(intent.getStringExtra("num"));
        showArticles = prefs.getBoolean("mostrar_articulos", true);
        wrongAnswerFailed = intent.getBooleanExtra("exam_fallo_respuesta_incorrecta", false);
        diamondWrongFailed = intent.getBooleanExtra("diamond_fallo_respuesta_incorrecta", false);
        diamondTimeoutFailed = intent.getBooleanExtra("diamond_fallo_por_tiempo", false);
        // Read before the round starts, so it is the score this round is compared against in the
        // popup.
        starCount = loadStars();
        coins = prefs.getInt("num_monedas", 0);
        questionOrder = new ArrayList<Integer>();
        // Fills 1..questionCount, e.g. 12 gives 1 to 12, then shuffles so pickWord walks them in
        // random order.
        for (int number = 1; number < questionCount + 1; number++) {
            questionOrder.add(number);
        }

        Collections.shuffle(questionOrder);

        // Generar y barajar el rango de tipos
        typeOrder = new ArrayList<Integer>();
        // Types 1 to 10, one for each case in createFragment.
        for (int number = 1; number < 11; number++) {
            typeOrder.add(number);
        }

        Collections.shuffle(typeOrder);

        // Inicializar índices
        wordOrderIndex = 0;
        typeOrderIndex = 0;
        //Asignar referencias
        headerLayout = findViewById(R.id.headerLayout);
        bodyLayout = findViewById(R.id.bodyLayout);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.backButton);
        counterText = findViewById(R.id.counterText);
        titleText = findViewById(R.id.titleText);
        progressLayout = findViewById(R.id.progressLayout);
        scoreText = findViewById(R.id.scoreText);

        quicksandTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        fredokaTypeface = Typeface.createFromAsset(getAssets(), "fonts/fredoka_medium.ttf");
        screenScale = DisplayUtil.getDiagonalPixels(Exam.this);
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.021));
        counterText.setTypeface(quicksandTypeface);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
        titleText.setTypeface(fredokaTypeface);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        scoreText.setTypeface(quicksandTypeface);

        diamondMode = intent.getBooleanExtra("diamond", false);

        //Configurar layout
        String str_temp = "";
        // The title comes from the string resources topicName+"0" and topicName+"0_art"; with
        // articles on it reads article, a space, then the name. A missing resource makes
        // getIdentifier return 0 and getString throw.
        if (showArticles) {
            str_temp = getString(getResources().getIdentifier("@string/" + topicName + "0", "string", getApplicationContext().getPackageName()));
            SpannableString str_t = new SpannableString(getString(getResources().getIdentifier("@string/" + topicName + "0_art", "string", getApplicationContext().getPackageName())));

            titleText.setText(str_t);

            titleText.append(" " + str_temp);

        } else {
            titleText.setText(getResources().getIdentifier("@string/" + topicName + "0", "string", getApplicationContext().getPackageName()));
        }

        coinsText = findViewById(R.id.coinText);
        coinIcon = findViewById(R.id.coinIcon);
        coinBadge = findViewById(R.id.coin_badge);
        coinBadge.setVisibility(View.GONE);

        // Diamond setup: purple styling, a single allowed mistake, and the timer frame.
        if (diamondMode) {
            headerLayout.setBackgroundResource(R.drawable.slimy_top_diamond);
            titleText.setTextColor(Color.WHITE);
            backButton.setImageResource(R.drawable.go_topics_icon_diamond);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_rounded_mode_diamond));
            diamondIcon = findViewById(R.id.diamondIcon);
            diamondIcon.setVisibility(View.VISIBLE);
            diamondIcon.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
            counterText.setTextColor(0xFF922BD0);
            bodyLayout.setBackgroundResource(R.drawable.crystalline_image);
            maxMistakes = 1;

            timerFrame = findViewById(R.id.timerFrame);
            timerFrame.setVisibility(View.VISIBLE);
            timerBar = findViewById(R.id.timerBar);
            timerText = findViewById(R.id.timerText);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
            timerText.setTypeface(quicksandTypeface);
            timerText.setTextColor(0xFF922BD0);
            timeLimitMs = 60000; // Set time limit (e.g. 60 seconds)
            roundEnded = false;
            // Needs timerBar and timeLimitMs set above, because it sizes the bar from timeLimitMs.
            resetProgress();
            diamondStarted = true;
            // The timer starts 1 s after creation, and only if still in front; after a pause,
            // onResume starts it instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inForeground) {
                        createTimer();
                        countDownTimer.start();
                    }
                }
            }, 1000);

        } else {
            headerLayout.setBackgroundResource(R.drawable.slimy_top);
            titleText.setTextColor(0xFF353535);
            backButton.setImageResource(R.drawable.go_topics_icon);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_rounded_mode));
            lifePanel = (LinearLayout) findViewById(R.id.lifePanel);
            lifePanel.setVisibility(View.VISIBLE);
            indicatorIcon1 = findViewById(R.id.indicatorIcon1);
            indicatorIcon2 = findViewById(R.id.indicatorIcon2);
            indicatorIcon3 = findViewById(R.id.indicatorIcon3);
            counterText.setTextColor(0xFFF0C507);
            bodyLayout.setBackgroundResource(R.drawable.large_image);
            maxMistakes = 3;
        }
        timeHelpButton = findViewById(R.id.timeHelpButton);
        lifeHelpButton = findViewById(R.id.lifeHelpButton);
        if (diamondMode) {
            timeHelpButton.setImageResource(R.drawable.time_help_icon_diamond);
            lifeHelpButton.setImageResource(R.drawable.magic_help_icon_diamond);
        }

        // Both helps start hidden and disabled; the failure flags below and in the timer and
        // updateHelpButtons decide whether one appears.
        timeHelpButton.setVisibility(View.GONE);
        timeHelpButton.setEnabled(false);

        lifeHelpButton.setVisibility(View.GONE);
        lifeHelpButton.setEnabled(false);
        // The life help is offered only when the previous diamond attempt ended on a wrong answer.
        if (diamondWrongFailed) {
            lifeHelpButton.setEnabled(true);
            lifeHelpButton.setVisibility(View.VISIBLE);

            lifeHelpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spinning_scale_up);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inForeground) {
                        lifeHelpButton.startAnimation(lifeHelpAnimation);
                    }
                }
            }, 200);

            lifeHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Allows one mistake in place of none: with maxMistakes 2, the first mistake
                    // keeps playing and updateHelpButtons shows the full diamond image.
                    diamondIcon.setImageResource(R.drawable.diamond_half);
                    maxMistakes = 2;
                    playExtraTimeSound();
                    lifeHelpButton.setVisibility(View.GONE);
                    lifeHelpButton.setEnabled(false);
                    lifeHelpButton.clearAnimation();
                    if (diamondMode) {
                        Bundle params = new Bundle();
                        params.putString("name", "EXTRA_LIFE_diamond");
                        analytics.logEvent("ayuda_extra", params);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("name", "EXTRA_LIFE_exam");
                        analytics.logEvent("ayuda_extra", params);
                    }
                }
            });

        }

        // Mostrar las monedas
        coinsText.setText(String.valueOf(coins));
        coinsText.setTypeface(fredokaTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014 * 1.1));
        coinsText.setTextColor(0xFF353535);
        if (diamondMode) {
            coinsText.setTextColor(Color.WHITE);
        }
        coinIcon.setImageResource(R.drawable.coin_frame1);
        coinFlipAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_icon_animation);
        coinFlipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_frame2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_frame1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Played on the coin icon by onHelpRequested while the 5-coin cost is counted down.
        coinBounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_component_animation);

        // Same exit as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishToTopics();
            }
        });

        Bundle args = new Bundle();
        // Type first, then word: both fill fields that createFragment reads just below.
        pickTypeOrder();
        pickWord();

        // add, not replace, because the container is empty; later questions use replace in
        // showQuestionDelayed.
        Fragment fr = createFragment(args, fragmentType, wordNumber);
        // Marked as shown right away so the first onResume does not queue another question.
        questionShown = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.questionContainer, fr);
        fragmentTransaction.commit();


        // Set after the first fragment is created; createFragment does not read it.
        totalQuestions = 10;
        answeredCount = 0;
        mistakeCount = 0;
        int amount = prefs.getInt("num_preguntas", 0);
        //if 0 x10, 1 x8, 2 x8
        if (amount == 1 || amount == 2) {
            totalQuestions = totalQuestions - 2;
        }
        // Must follow the totalQuestions adjustment so a full bar means all 8 or 10 answers.
        progressBar.setMax(totalQuestions);
        updateProgress();

        prefs.getBoolean("isPremium", false);

        // El banner inferior está desactivado
        if (false) {
            adFrame = findViewById(R.id.admobFrame);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_banner_bottom_id));

            // Añadir el AdView al FrameLayout
            adFrame.addView(adView);
            // Cargar anuncio
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();

            // Establecer tamaño del AdView
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));

            // Configurar AdSize antes de cargar el anuncio
            adView.setAdSize(adSize);

            // Cargar anuncio
            adView.loadAd(adRequest);
        }

        /***********INTERSTITIAL ADS  ***********************/
        loadInterstitialAd();
        /***********END INTERSTITIAL ADS  ***********************/

        loadSounds();

    }

    private AdSize getAdSize() {
        // Determine the screen width (in dp) to use for ad sizing.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private InterstitialAd interstitialAd;

    /**
     * The ad unit id comes from the "id_interstitial_frecuencia" preference; a failed load leaves
     * interstitialAd null.
     */
    public void loadInterstitialAd() {

        InterstitialAd.load(
                this,
                prefs.getString("id_interstitial_frecuencia", "ca-app-pub-0000000000000000/0000000000"),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    /**
     * Zeroes the time used and sizes the bar to timeLimitMs, so a tick's millisUntilFinished maps
     * directly to progress.
     */
    private void resetProgress() {
        elapsedMs = 0;
        timerBar.setMax(timeLimitMs);
        timerBar.setProgress(elapsedMs);
    }

    /**
     * SoundPool loads asynchronously, so a sound played before its load has finished may stay
     * silent.
     */
    private void loadSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttributes)
                .build();
        int i, sound;

        // One raw resource per word, named topicName plus the word number; index i matches
        // questionOrder index i, which playWordSound depends on.
        for (i = 0; i < questionCount; i++) {

            sound = soundPool.load(this, getResources().getIdentifier("@raw/" + topicName + questionOrder.get(i), "raw", getApplicationContext().getPackageName()), 0);
            soundIds.add(sound);
        }
        startSoundId = soundPool.load(this, R.raw.exam_start2, 0);
        introSoundId = soundPool.load(this, R.raw.exam_intro, 0);
        coinSoundId = soundPool.load(this, R.raw.exam_coins, 0);
        extraTimeSoundId = soundPool.load(this, R.raw.clock_sound, 0);
        failSoundId = soundPool.load(this, R.raw.exam_fail, 0);
        successSoundId = soundPool.load(this, R.raw.exam_success, 0);
        flipSoundId = soundPool.load(this, R.raw.exam_flip, 0);
        loseSoundId = soundPool.load(this, R.raw.exam_lose, 0);
        rewardSoundId = soundPool.load(this, R.raw.exam_reward, 0);
        wrongSoundId = soundPool.load(this, R.raw.exam_wrong, 0);
        tickSoundId = soundPool.load(this, R.raw.tick_countdown, 0);

    }

    /**
     * Takes the next shuffled number, wrapping to the start after questionCount, so words repeat
     * only after a full pass.
     */
    private void pickWord() {
        int numObtenido = (int) questionOrder.get(wordOrderIndex); // Obtener el siguiente número en la lista barajada
        wordOrderIndex++;
        if (wordOrderIndex == questionCount) wordOrderIndex = 0;
        boolean isCompleteLength = true;
        String str_trad = getResources().getString(getResources().getIdentifier("@string/" + topicName + numObtenido, "string", getApplicationContext().getPackageName()));
        // Equal first and last space positions mean zero spaces (both -1) or exactly one; two or
        // more spaces reject the word.
        if (str_trad.lastIndexOf(" ") != str_trad.indexOf(" ")) {
            isCompleteLength = false;
        }
        // Rejects strings over 10 characters or with two spaces and recurses to the next number,
        // e.g. "ice cream" (9 characters, one space) passes.
        if (str_trad.length() > 10 || isCompleteLength == false) {
            pickWord();
        } else {
            wordNumber = numObtenido;
        }
    }

    /**
     * Cycles through the 10 shuffled types; with at most 10 questions in a round no type repeats.
     */
    private void pickTypeOrder() {

        int tipoObtenido = (int) typeOrder.get(typeOrderIndex); // Obtener el siguiente tipo en la lista barajada
        typeOrderIndex++;
        if (typeOrderIndex == typeOrder.size()) typeOrderIndex = 0;
        fragmentType = tipoObtenido;
    }

    /**
     * Shows the answer count against the total, e.g. "3/10".
     */
    private void updateProgress() {
        progressBar.setProgress(answeredCount); // Incrementar progreso
        counterText.setText(answeredCount + "/" + totalQuestions); // Actualizar texto del contador
    }

    /**
     * Redraws the life indicators after a mistake and may offer the star help. In diamond mode the
     * icon stays full only when the life help raised the limit to 2 and exactly one mistake has
     * been made.
     */
    private void updateHelpButtons() {
        if (diamondMode) {
            if (maxMistakes == 2) {
                if (mistakeCount == 1) {
                    diamondIcon.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
                } else {
                    diamondIcon.setImageResource(R.drawable.diamond_gray);
                }

            } else {
                diamondIcon.setImageResource(R.drawable.diamond_gray);
            }

        } else {
            // Each mistake fills the next heart: mistake 1 fills the first, 2 the second, 3 the
            // third.
            if (mistakeCount == 1) {
                indicatorIcon1.setImageResource(R.drawable.heart_filled);
            } else if (mistakeCount == 2) {
                indicatorIcon2.setImageResource(R.drawable.heart_filled);
                // The star help is offered at the second mistake only if the previous normal
                // attempt failed on mistakes, and only once here.
                if (wrongAnswerFailed && !starHelpShown) {
                    starHelpShown = true;
                    timeHelpButton.setImageResource(R.drawable.star_help_icon);
                    timeHelpButton.setEnabled(true);
                    timeHelpButton.setVisibility(View.VISIBLE);

                    timeHelpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_and_scale_up);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (inForeground) {
                                timeHelpButton.startAnimation(timeHelpAnimation);
                            }
                        }
                    }, 200);

                    timeHelpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes back one mistake, so after it the round needs two more
                            // mistakes to end and the star result 3 - mistakeCount rises by one.
                            mistakeCount--;
                            indicatorIcon2.setImageResource(R.drawable.heart_filled_half);
                            playExtraTimeSound();
                            timeHelpButton.setVisibility(View.GONE);
                            timeHelpButton.setEnabled(false);
                            timeHelpButton.clearAnimation();

                            Bundle params = new Bundle();
                            params.putString("name", "STAR_EXTRA");
                            analytics.logEvent("ayuda_extra", params);
                        }
                    });

                }
            } else if (mistakeCount == 3) {
                indicatorIcon3.setImageResource(R.drawable.heart_filled);

            }
        }
    }

    /**
     * currentScore is the topic's score before the round (0 to 4); result is the stars earned: 3 -
     * mistakeCount in normal mode, and 3 or 0 in diamond mode.
     */
    private void showResultPopup(int currentScore, int result) {
        if (!resultShown) {
            resultShown = true;
///******************************DISEÑO POPUP
            // Crear el diseñador del cuadro de diálogo
            LayoutInflater inflater = getLayoutInflater();
            //Inflate the popup layout

            View popupView = inflater.inflate(R.layout.popup_results_fragment, null);

            // Full screen and focusable, so the back key dismisses it and the dismiss listener
            // runs.
            PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Establecer el fondo del PopupWindow si es necesario
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            LinearLayout mainLayout = popupView.findViewById(R.id.mainLayout);
            TextView rewardsEarned = popupView.findViewById(R.id.rewardsEarned);
            TextView rewardsEarnedTitle = popupView.findViewById(R.id.rewardsEarnedTitle);
            TextView numStarsEarned = popupView.findViewById(R.id.numStarsEarned);
            TextView numStarsEarnedTitle = popupView.findViewById(R.id.numStarsEarnedTitle);
            ImageView corruptedDiamond = popupView.findViewById(R.id.corruptedDiamond);
            ImageView warningImage = popupView.findViewById(R.id.warningImage);
            TextView rewardCoinsEarned = popupView.findViewById(R.id.rewardCoinsEarned);
            TextView rewardCoinsEarnedTitle = popupView.findViewById(R.id.rewardCoinsEarnedTitle);

            rewardsEarned.setTypeface(fredokaTypeface);
            rewardsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
            rewardsEarnedTitle.setTypeface(fredokaTypeface);
            rewardsEarnedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
            numStarsEarned.setTypeface(fredokaTypeface);
            numStarsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
            numStarsEarnedTitle.setTypeface(fredokaTypeface);
            numStarsEarnedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
            rewardCoinsEarned.setTypeface(fredokaTypeface);
            rewardCoinsEarned.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));
            rewardCoinsEarnedTitle.setTypeface(fredokaTypeface);
            rewardCoinsEarnedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));

            // Counts rows of the Statistics table: the total is the sum of rows with star1=1,
            // star2=1, star3=1 and star3=2, e.g. two one-star topics plus one three-star topic
            // give 3+1+1+0 = 5.
            int totalDiamonds = 0, threeStarTopics = 0;
            SQLiteOpenHelper usdbh = new StatsDbHelper(Exam.this, "db_LearnUSEnglish", null, 2);
            SQLiteDatabase db = usdbh.getWritableDatabase();
            Cursor cr1 = db.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
            Cursor cr2 = db.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
            Cursor cr3 = db.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
            Cursor cr4 = db.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
            // When all four cursors are empty the counts would all be 0 anyway; getCount does not
            // need the cursor moved.
            if (cr1.moveToFirst() || cr2.moveToFirst() || cr3.moveToFirst() || cr4.moveToFirst()) {
                totalDiamonds = cr1.getCount() + cr2.getCount() + cr3.getCount() + cr4.getCount();
                // Only rows with star3=2 count toward this figure.
                threeStarTopics = cr4.getCount();
            }

            cr1.close();
            cr2.close();
            cr3.close();
            cr4.close();
            db.close();
            usdbh.close();

            rewardsEarned.setText(String.valueOf(totalDiamonds));
            numStarsEarned.setText(String.valueOf(threeStarTopics));
            // Re-read from preferences, so a coin cost committed during the round is included.
            rewardCoinsEarned.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

            rewardsEarnedTitle.setText(String.valueOf(totalDiamonds));
            numStarsEarnedTitle.setText(String.valueOf(threeStarTopics));
            rewardCoinsEarnedTitle.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

            ImageView wordImage = (ImageView) popupView.findViewById(R.id.wordImage);
            ImageView starView = (ImageView) popupView.findViewById(R.id.starView);
            ImageView extraStarView = (ImageView) popupView.findViewById(R.id.extraStarView);
            FrameLayout starFrame = (FrameLayout) popupView.findViewById(R.id.starFrame);
            starFrame.setBackgroundResource(R.drawable.slimy_badge_popup);
            TextView wordName = (TextView) popupView.findViewById(R.id.wordName);
            ImageView escudo = (ImageView) popupView.findViewById(R.id.escudo);
            ImageView continueButton = (ImageView) popupView.findViewById(R.id.continueButton);
            ImageView brilloImage = (ImageView) popupView.findViewById(R.id.brilloImage);

            // The popup picture is the drawable named topicName+"0".
            int id_draw = getResources().getIdentifier("@drawable/" + topicName + "0", "drawable", getApplicationContext().getPackageName());
            wordImage.setImageResource(id_draw);
            wordName.setTypeface(fredokaTypeface);
            wordName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((screenScale * 0.023) * 1.1));

            if (showArticles) {
                String str_t = getString(getResources().getIdentifier("@string/" + topicName + "0", "string", getApplicationContext().getPackageName()));
                SpannableString str_t1 = new SpannableString(getString(getResources().getIdentifier("@string/" + topicName + "0_art", "string", getApplicationContext().getPackageName())));

                wordName.setText(str_t1);
                wordName.append("\n" + str_t);

            } else {
                wordName.setText(getResources().getIdentifier("@string/" + topicName + "0", "string", getApplicationContext().getPackageName()));
            }

            // Picks "topic_<score>star", e.g. a previous score of 2 gives "topic_2star"; scores 3
            // and 4 also set a diamond image beside it.
            int drawableId = getResources().getIdentifier("@drawable/topic_" + currentScore + "star", "drawable", getApplicationContext().getPackageName());
            starView.setImageResource(drawableId);
            if (currentScore == 3) {
                extraStarView.setImageResource(R.drawable.diamond_image);
            } else if (currentScore == 4) {
                extraStarView.setImageResource(R.drawable.diamonds_image);
            }


            ImageView imageView1 = (ImageView) popupView.findViewById(R.id.imageView1);
            ImageView imageView2 = (ImageView) popupView.findViewById(R.id.imageView2);
            ImageView imageView3 = (ImageView) popupView.findViewById(R.id.imageView3);

            LinearLayout diamondLayout = (LinearLayout) popupView.findViewById(R.id.diamondLayout);
            ImageView mainStarView = (ImageView) popupView.findViewById(R.id.mainStarView);
            ImageView diamondImage1 = (ImageView) popupView.findViewById(R.id.diamondImage1);
            ImageView diamondImage2 = (ImageView) popupView.findViewById(R.id.diamondImage2);

            // Diamond mode hides the side slots and the middle slot shows the timeout image or the
            // gray diamond; a diamond success hides the main layout and shows the diamond layout.
            if (diamondMode) {
                imageView1.setVisibility(View.GONE);
                if (timedOut) {
                    imageView2.setImageResource(R.drawable.diamond_timeout);
                } else {
                    imageView2.setImageResource(R.drawable.diamond_gray);
                }

                imageView3.setVisibility(View.GONE);
                escudo.setImageResource(R.drawable.shield_diamond);
                if (result == 3) {
                    imageView2.setVisibility(View.INVISIBLE);
                    escudo.setVisibility(View.INVISIBLE);
                    diamondLayout.setVisibility(View.VISIBLE);
                    diamondImage1.setVisibility(View.VISIBLE);
                    diamondImage2.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.INVISIBLE);
                }
            }

            // In normal mode, reaching 3 stars now or before shows a button that sets diamondMode
            // and exitToTopics, so dismissal relaunches Exam as a diamond round.
            if (!diamondMode && (result == 3 || currentScore == 3)) {
                continueButton.setVisibility(View.VISIBLE);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Aquí se pasa a modo diamond
                        exitToTopics = true;
                        diamondMode = true;
                        popupWindow.dismiss();
                    }
                });
            }


            // Animación de rotación
            Animation rotateAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_animation);
            rotateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageView1.setImageResource(R.drawable.star3_flipped);
                    playFlipSound();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView1.setImageResource(R.drawable.star4_flipped);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Animación de rotación
            Animation rotateAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_animation);
            rotateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageView2.setImageResource(R.drawable.star3_flipped);
                    playLoseSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView2.setImageResource(R.drawable.star4_flipped);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
// Animación de rotación
            Animation rotateAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_animation);
            rotateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageView3.setImageResource(R.drawable.star3_flipped);
                    playRewardSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView3.setImageResource(R.drawable.star4_flipped);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Animación de rotación
            Animation rotateAnimation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_animation);
            rotateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mainStarView.setImageResource(R.drawable.diamond_full);
                    playWrongSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainStarView.setImageResource(R.drawable.diamond_full);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Normal mode flips one slot per earned star, 500 ms apart: result 2 flips the first
            // two, result 0 flips none.
            if (!diamondMode) {

                if (result == 1 || result == 2 || result == 3) { //Dibujar primera
                    brilloImage.setImageResource(R.drawable.sparkle5);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (inForeground) {
                                imageView1.startAnimation(rotateAnimation1);
                            }
                        }
                    }, 500);
                }

                if (result == 2 || result == 3) {
                    brilloImage.setImageResource(R.drawable.sparkle5);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (inForeground) {
                                imageView2.startAnimation(rotateAnimation2);
                            }
                        }
                    }, 1000);
                }

                if (result == 3) {
                    brilloImage.setImageResource(R.drawable.sparkle5);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (inForeground) {
                                imageView3.startAnimation(rotateAnimation3);
                            }
                        }
                    }, 1500);
                }
            }


            // A diamond success flips the main diamond at 500 ms.
            if (diamondMode) {
                if (result == 3) {
                    brilloImage.setImageResource(R.drawable.sparkle5);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (inForeground) {
                                mainStarView.startAnimation(rotateAnimation4);
                            }
                        }
                    }, 500);
                }
            }


            // Swaps the badge to the image of the stars just earned as the pulse starts.
            Animation pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse_animation);
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (result == 1) {
                        starView.setImageResource(R.drawable.star1);
                    } else if (result == 2) {
                        starView.setImageResource(R.drawable.star2);
                    } else if (result == 3) {
                        starView.setImageResource(R.drawable.star3);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

// Animación de estrella volteada
            Animation diamondAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.star_animation);

            diamondAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playFlipSound();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // After 2.5 s, normal mode pulses the badge only if the round beat the stored score,
            // e.g. previous 1 and result 3; result 3 also shows the diamond image and flips the
            // continue button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inForeground) {
                        if (!diamondMode && result > currentScore) {
                            starView.startAnimation(pulseAnimation);
                            if (result == 3) {
                                extraStarView.setImageResource(R.drawable.diamond_image);
                                if (result == 3) {
                                    continueButton.startAnimation(diamondAnimation1);
                                }
                            }
                        }
                    }
                }
            }, 2500);


            // In diamond mode, a success (result 3) on a topic that had exactly 3 stars pulses the
            // side image to the diamonds picture after 1.5 s.
            Animation diamondAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse_animation);
            diamondAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (result == 3) {
                        extraStarView.setImageResource(R.drawable.diamonds_image);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

// Ejecutar después de 1.5 segundos
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inForeground) {
                        if (diamondMode && currentScore == result) {
                            extraStarView.startAnimation(diamondAnimation2);
                        }
                    }
                }
            }, 1500);


            // Establecer el espacio de acción en el botón
            escudo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitToTopics = true;
                    // Cerrar el PopupWindow
                    popupWindow.dismiss();
                }
            });

            // Dismisses without setting the flag, so the user goes to the topic list.
            ImageView exitButton = (ImageView) popupView.findViewById(R.id.exitButton);
            // Establecer el espacio de acción en el botón
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el PopupWindow
                    popupWindow.dismiss();
                }
            });


            // Setup onDismissListener to track the result

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Navigation starts before the ad callback is attached; if the callback later
                    // navigates too, exitStarted stops a second Activity start.
                    onPopupDismissed(); // Code to execute when the popup is dismissed
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (!exitToTopics) finishToTopics();
                                else restartActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the reference once shown so the same ad object is not
                                // reused.
                                interstitialAd = null;

                            }

                        });
                    }

                }
            });

            // Mostrar el PopupWindow en una posición específica
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
        /**********************FIN DISEÑO POPUP**************************************************/

    }

    /**
     * Relaunches Exam with the same topic and count, the current mode, and the failure flags, so
     * the new instance offers the matching help, e.g. a timeout passes
     * diamond_fallo_por_tiempo=true and brings the time help.
     */
    private void restartActivity() {
//GUARDAR ESTADO DE LOS HELPS *********************************
        soundPool.release();
        Intent i = new Intent(this, Exam.class);

        //Pasar valores
        i.putExtra("type", topicName);
        // Sent as a String because onCreate parses "num" with Integer.parseInt.
        i.putExtra("num", String.valueOf(questionCount));
        i.putExtra("diamond", diamondMode);
        i.putExtra("exam_fallo_respuesta_incorrecta", wrongAnswerFailed);
        i.putExtra("diamond_fallo_respuesta_incorrecta", diamondWrongFailed);
        i.putExtra("diamond_fallo_por_tiempo", diamondTimeoutFailed);

        if (!exitStarted) {
            startActivity(i);
            exitStarted = true;
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Writes the round's stars for the topic with parameterized updates and adds the same count to
     * "my_num_estrellas_valoracion". Called only after every question is answered.
     */
    private void saveStars() {
        SQLiteOpenHelper usdbh = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        // Diamond mode sets only star3 to 2 and adds 3 to the rating count, whatever the earlier
        // stars.
        if (diamondMode) {
            String sql = "UPDATE Statistics SET star3=2 where topic=?";
            db.execSQL(sql, new Object[]{topicName});
            SharedPreferences.Editor editor = prefs.edit();
            int num_estrellas_valoracion = prefs.getInt("my_num_estrellas_valoracion", 0);
            num_estrellas_valoracion = num_estrellas_valoracion + 3;
            editor.putInt("my_num_estrellas_valoracion", num_estrellas_valoracion);
            editor.commit();

            Bundle params = new Bundle();
            params.putString("name", "diamond");
            analytics.logEvent("exam", params);


        } else {
            // Normal mode writes nothing once the topic has reached the diamond score of 4.
            if (starCount < 4) {
                // The number of mistakes sets the stars: 0 writes star1 to star3 (+3), 1 writes
                // star1 and star2 (+2), 2 writes star1 (+1). Columns are only set to 1, so an
                // earlier better score stays.
                if (mistakeCount == 0) {
                    String sql = "UPDATE Statistics SET star1=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    sql = "UPDATE Statistics SET star2=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    sql = "UPDATE Statistics SET star3=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    SharedPreferences.Editor editor = prefs.edit();
                    int num_estrellas_valoracion = prefs.getInt("my_num_estrellas_valoracion", 0);
                    num_estrellas_valoracion = num_estrellas_valoracion + 3;
                    editor.putInt("my_num_estrellas_valoracion", num_estrellas_valoracion);
                    editor.commit();

                    Bundle params = new Bundle();
                    params.putString("name", "exam_3stars");
                    analytics.logEvent("exam", params);
                } else if (mistakeCount == 1) {
                    String sql = "UPDATE Statistics SET star1=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    sql = "UPDATE Statistics SET star2=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    SharedPreferences.Editor editor = prefs.edit();
                    int num_estrellas_valoracion = prefs.getInt("my_num_estrellas_valoracion", 0);
                    num_estrellas_valoracion = num_estrellas_valoracion + 2;
                    editor.putInt("my_num_estrellas_valoracion", num_estrellas_valoracion);
                    editor.commit();

                    Bundle params = new Bundle();
                    params.putString("name", "exam_2stars");
                    analytics.logEvent("exam", params);
                } else if (mistakeCount == 2) {
                    String sql = "UPDATE Statistics SET star1=1 where topic=?";
                    db.execSQL(sql, new Object[]{topicName});
                    SharedPreferences.Editor editor = prefs.edit();
                    int num_estrellas_valoracion = prefs.getInt("my_num_estrellas_valoracion", 0);
                    num_estrellas_valoracion = num_estrellas_valoracion + 1;
                    editor.putInt("my_num_estrellas_valoracion", num_estrellas_valoracion);
                    editor.commit();

                    Bundle params = new Bundle();
                    params.putString("name", "exam_1stars");
                    analytics.logEvent("exam", params);
                }
            }
        }
        // cerramos la base de datos
        db.close();
        usdbh.close();
    }

    /**
     * Turns the topic's three star columns into a score: star3=2 gives 4, star3=1 gives 3, star2=1
     * gives 2, star1=1 gives 1, else 0. The topic needs a row in Statistics; without one the
     * cursors stay unpositioned and getInt throws.
     */
    private int loadStars() {
        int currentScore = 0;

        SQLiteOpenHelper usdbh = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        String selectQuery = "SELECT star1 FROM Statistics WHERE topic=? ";

        // Realizar la consulta
        Cursor cursor = db.rawQuery(selectQuery, new String[]{topicName});
        Cursor cursor2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topicName});
        Cursor cursor3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topicName});

        // The star1 cursor is moved only when both other cursors have a row, since && stops early.
        if (cursor3.moveToFirst() && cursor2.moveToFirst()) cursor.moveToFirst();

        if (cursor3.getInt(0) == 2) currentScore = 4;
        else if (cursor3.getInt(0) == 1) currentScore = 3;
        else if (cursor2.getInt(0) == 1) currentScore = 2;
        else if (cursor.getInt(0) == 1) currentScore = 1;

        // Cerrar el cursor y la base de datos
        cursor.close();
        cursor2.close();
        cursor3.close();
        db.close();
        usdbh.close();
        return currentScore;
    }

    /**
     * Maps the ten type numbers to four fragment classes; types 1, 5 and 9 share a class with
     * "difficult" 1, 2 and 3, and unknown types fall back to the type 1 setup.
     */
    private Fragment createFragment(Bundle args, int type, int wordNum) {
        Fragment fragment = null;

        switch (type) {
            case 1:
                fragment = new Minigame1Fragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                args.putInt("difficult", 1);
                break;
            case 2:
                fragment = new MinigameFragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                break;
            case 3:
                fragment = new QuestionFragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                break;
            case 4:
                fragment = new WordGameFragment();
                args.putInt("num_word", wordNum);
                args.putInt("difficult", 1);
                break;
            case 5:
                fragment = new Minigame1Fragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                args.putInt("difficult", 2);
                break;
            case 6:
                fragment = new MinigameFragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                break;
            case 7:
                fragment = new QuestionFragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                break;
            case 8:
                fragment = new WordGameFragment();
                args.putInt("num_word", wordNum);
                args.putInt("difficult", 1);
                break;
            case 9:
                fragment = new Minigame1Fragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                args.putInt("difficult", 3);
                break;
            case 10:
                fragment = new WordGameFragment();
                args.putInt("num_word", wordNum);
                args.putInt("difficult", 1);
                break;
            default:
                fragment = new Minigame1Fragment();
                args.putInt("num_word", wordNum);
                args.putInt("level", 2);
                args.putInt("difficult", 1);
        }
        // Arguments every question type gets: topic, word count, article setting and the exam and
        // diamond flags.
        args.putString("type", topicName);
        args.putInt("num", questionCount);
        // Read again from preferences with the same key and default as onCreate, shadowing the
        // field of the same name.
        boolean showArticles = prefs.getBoolean("mostrar_articulos", true);
        args.putBoolean("mostrar_articulos", showArticles);
        if (diamondMode) {
            args.putBoolean("exam", true);
            args.putBoolean("diamond", true);
        } else {
            args.putBoolean("exam", true);
            args.putBoolean("diamond", false);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void playStartSound() {
        soundPool.play(startSoundId, 1, 1, 1, 0, 1);
    }

    /**
     * Waits feedbackDelayMs (200 ms), then finds the sound by the word's position in
     * questionOrder, which matches its index in soundIds.
     */
    public void playWordSound(final int wordNum) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground) {
                    if (soundIds != null)
                        soundPool.play((int) soundIds.get(questionOrder.indexOf(wordNum)), 1, 1, 1, 0, 1);
                }
            }

        }, feedbackDelayMs);

    }

    public void playCoinSound() {
        soundPool.play(coinSoundId, 1, 1, 1, 0, 1);
    }

    public void playExtraTimeSound() {
        soundPool.play(extraTimeSoundId, 1, 1, 1, 0, 1);
    }

    public void playFlipSound() {
        soundPool.play(flipSoundId, 1, 1, 1, 0, 1);
    }

    public void playLoseSound() {
        soundPool.play(loseSoundId, 1, 1, 1, 0, 1);
    }

    public void playRewardSound() {
        soundPool.play(rewardSoundId, 1, 1, 1, 0, 1);
    }

    public void playWrongSound() {
        soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
    }

    public void playTickSound() {
        soundPool.play(tickSoundId, 1, 1, 1, 0, 1);
    }

    @Override
    protected void onDestroy() {
        // The navigation paths released the sounds already; releasing again is harmless.
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Stores topicActive as "exit_app", stops the diamond timer (elapsedMs keeps the time used),
     * and clears inForeground so pending posts do nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!topicActive) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();

        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        if (diamondMode && countDownTimer != null) {
            countDownTimer.cancel();
        }
        inForeground = false;
    }

    /**
     * Replays work skipped while paused: a pending question, a result popup, and the diamond
     * timer. Then it marks the screen active and in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!questionShown) {
            // Reuses the type and word already picked, after a 1500 ms delay.
            showQuestionDelayed(fragmentType, wordNumber, 1500);
        }
        // A round that ended while paused gets its result popup here. The result values match the
        // ones used by onAnswered and onNextQuestion.
        if (!resultShown) {
            if (resultType == 1) {
                if (diamondMode) {
                    showResultPopup(starCount, 0);
                } else {
                    showResultPopup(starCount, 3 - mistakeCount);
                }
            } else if (resultType == 2) {
                if (diamondMode) {
                    showResultPopup(starCount, 3);
                } else {
                    showResultPopup(starCount, 3 - mistakeCount);
                }
            }
        }
        // inForeground is still false here only after a real pause; on first launch it starts
        // true, so onCreate's own delayed post starts the timer instead.
        if (diamondMode && !inForeground && !roundEnded && diamondStarted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inForeground) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        createTimer();
                        countDownTimer.start();
                    }
                }
            }, 1000);
        }
        topicActive = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        inForeground = true;
    }


    @Override
    public void onDone() {
    }

    /**
     * Logs which help was bought, then shows the 5-coin cost as a countdown while the coin icon
     * bounces.
     */
    @Override
    public void onHelpRequested(String word) {

        if (diamondMode) {
            Bundle params = new Bundle();
            params.putString("name", word + "_diamond");
            analytics.logEvent("monedas_ayuda", params);
        } else {
            Bundle params = new Bundle();
            params.putString("name", word + "_examen");
            analytics.logEvent("monedas_ayuda", params);
        }
        logCoinsEvent();
        // Over 750 ms the label falls from coins to coins - 5: at 700 ms left it shows coins - (5
        // - 4), e.g. 40 shows 39. onFinish stores the lowered balance.
        final CountDownTimer durationTimer = new CountDownTimer(750, 10) {
            @Override
            public void onFinish() {
                coins = coins - 5;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
            }

            @Override
            public void onTick(long millisUntilFinished) {

                coinsText.setText(String.valueOf(coins - (5 - millisUntilFinished / 150)));
            }
        };
        coinIcon.startAnimation(coinBounceAnimation);
        // The countdown and sound start 150 ms after the bounce begins, and only while in front.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground) {
                    durationTimer.start();
                    playStartSound();
                }


            }
        }, 150);

    }

    /**
     * Logs a fixed "-5" entry, matching the cost deducted in onHelpRequested.
     */
    private void logCoinsEvent() {
        Bundle params = new Bundle();
        params.putString("name", "-" + 5);
        analytics.logEvent("monedas_in_out", params);
    }

    /**
     * Only wrong=true does anything. A wrong answer counts as both a mistake and an answer, then
     * one of three outcomes follows: failure at the mistake limit, success if that was the last
     * question, or the next question after 2.5 s.
     */
    @Override
    public void onAnswered(boolean wrong) {
        if (wrong) {
            mistakeCount++;
            answeredCount++;
            updateHelpButtons();
            updateProgress();
            if (mistakeCount == maxMistakes) {
                timeHelpButton.setVisibility(View.GONE);
                timeHelpButton.setEnabled(false);
                timeHelpButton.clearAnimation();
                lifeHelpButton.setVisibility(View.GONE);
                lifeHelpButton.setEnabled(false);
                lifeHelpButton.clearAnimation();

                // A diamond failure on a mistake marks that cause and clears the timeout one, so
                // the next attempt offers the life help instead of extra time.
                if (diamondMode) {
                    roundEnded = true;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    diamondWrongFailed = true;
                    diamondTimeoutFailed = false;
                    Bundle params = new Bundle();
                    params.putString("name", "diamond_fallo");
                    analytics.logEvent("exam", params);
                } else {
                    wrongAnswerFailed = true;
                    Bundle params = new Bundle();
                    params.putString("name", "exam_fallo");
                    analytics.logEvent("exam", params);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground)
                            soundPool.play(failSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);

                // Set before the 3.5 s delay so onResume can show the popup if the post runs while
                // paused; the normal result is 3 - mistakeCount, which is 0 here.
                resultType = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground) {
                            if (diamondMode) {
                                showResultPopup(starCount, 0);
                            } else {
                                showResultPopup(starCount, 3 - mistakeCount);
                            }
                        }
                    }
                }, 3500);

            } else if (answeredCount == totalQuestions) {
                // A wrong last answer still completes the round, e.g. one earlier mistake plus a
                // wrong tenth answer saves 1 star and shows result 1.
                saveStars();
                if (diamondMode) {
                    roundEnded = true;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    diamondWrongFailed = false;
                    diamondTimeoutFailed = false;
                } else {
                    wrongAnswerFailed = false;
                }
                timeHelpButton.setVisibility(View.GONE);
                timeHelpButton.setEnabled(false);
                timeHelpButton.clearAnimation();
                lifeHelpButton.setVisibility(View.GONE);
                lifeHelpButton.setEnabled(false);
                lifeHelpButton.clearAnimation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground)
                            soundPool.play(successSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);

                resultType = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground) {
                            if (diamondMode) {
                                showResultPopup(starCount, 3);
                            } else {
                                showResultPopup(starCount, 3 - mistakeCount);
                            }
                        }
                    }
                }, 3000);

            } else {
                // The diamond timer stops during the gap between questions; showQuestionDelayed
                // rebuilds it from elapsedMs so that gap costs no time.
                if (diamondMode) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                pickTypeOrder();
                pickWord();
                showQuestionDelayed(fragmentType, wordNumber, 2500);
            }
        }
    }

    /**
     * Only won=true does anything here. Wrong answers arrive through onAnswered.
     */
    @Override
    public void onNextQuestion(boolean won) {
        // A right answer only advances the count; the next question follows after 2 s, shorter
        // than the 2.5 s after a wrong answer.
        if (won) {
            answeredCount++;
            updateProgress();
            if (answeredCount == totalQuestions) {

                if (diamondMode) {
                    roundEnded = true;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    diamondWrongFailed = false;
                    diamondTimeoutFailed = false;
                } else {
                    wrongAnswerFailed = false;
                }
                timeHelpButton.setVisibility(View.GONE);
                timeHelpButton.setEnabled(false);
                timeHelpButton.clearAnimation();
                lifeHelpButton.setVisibility(View.GONE);
                lifeHelpButton.setEnabled(false);
                lifeHelpButton.clearAnimation();
                // Here the buttons are hidden before saving, the reverse of the onAnswered path;
                // neither step depends on the other.
                saveStars();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground)
                            soundPool.play(successSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);

                resultType = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inForeground) {
                            if (diamondMode) {
                                showResultPopup(starCount, 3);
                            } else {
                                showResultPopup(starCount, 3 - mistakeCount);
                            }
                        }
                    }
                }, 3000);


            } else {
                if (diamondMode) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                pickTypeOrder();
                pickWord();
                showQuestionDelayed(fragmentType, wordNumber, 2000);

            }
        }
    }

    /**
     * Clears questionShown first so onResume can post the question again if this post runs while
     * paused. When it runs, the diamond timer is rebuilt from elapsedMs and the new fragment
     * replaces the old one.
     */
    private void showQuestionDelayed(final int typeIndex, final Integer num, int delay) {
        questionShown = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground) {
                    if (diamondMode) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        createTimer();
                        countDownTimer.start();
                    }
                    questionShown = true;
                    // The screen is marked inactive once a question is on screen; onPause then
                    // writes "exit_app" as false.
                    topicActive = false;
                    // Crear un nuevo Bundle para argumentos
                    Bundle args = new Bundle();

                    Fragment fr = createFragment(args, typeIndex, num);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.questionContainer, fr);
                    fragmentTransaction.commit();
                }
            }
        }, delay);

    }


    /**
     * Lets the fragments' listener calls check whether the Activity is in front.
     */
    @Override
    public boolean isActive() {
        return inForeground;
    }


    @Override
    public void onProgress(boolean correctAnswer, int progress) {
    }
}
