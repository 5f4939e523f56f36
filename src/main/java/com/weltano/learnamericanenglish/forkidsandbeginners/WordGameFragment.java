/*
 * Runs a spelling minigame in which the player rebuilds a word, loaded from string resources by
 * category and number, by tapping ten answer-slot buttons that fill sixteen board-cell buttons
 * held in a WordBoard. onCreateView reads the arguments that pick practice or exam mode, loads
 * sounds into the host's SoundPool in practice mode, and calls loadNextWord, which picks the word,
 * sets up the badges and calls layoutButtons and then setupLetterBoard. Taps on slots and cells
 * keep usedSlots in step with boardState, and filling the last cell checks the answer. In practice
 * mode each correct word triggers resetWord after two seconds, and finishOrNext then loads another
 * word or reports the end once solvedCount reaches goal. The active flag, together with
 * resumePending, doneOwed and nextOwed, holds delayed work back across onPause and onResume.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import app.quiz.DisplayUtil;
import app.quiz.GameListener;
import app.quiz.LetterGenerator;
import app.quiz.WordBoard;

/**
 * The host activity must implement GameListener, and its code casts the activity to Minigames in
 * practice mode, or in exam mode to Exam_trophy when the trofeo argument is true and to Exam
 * otherwise, so the activity must also be the matching one of those types.
 */
public class WordGameFragment extends Fragment {

    /**
     * Assigned in onAttach, then told about help use, progress, answers, the end of the goal and
     * moves to the next question.
     */
    GameListener listener;

    private View rootView;

    /**
     * The spell and clear images drive the practice-mode spell-out in initLetterInput, where
     * letters, charIndex and typedText track how much of the word has been revealed.
     */
    private ImageView spellImage;
    private ImageView clearImage;
    private TextView wordView;
    private char[] letters;
    private int charIndex;
    private String typedText;

    /**
     * 1-based position in numbers_array; it starts at 0 so that the first loadNextWord call moves
     * it to 1.
     */
    private Integer cycleIndex;
    /**
     * False between onPause and onResume. Delayed callbacks check it before touching views or the
     * listener, and a skipped callback is not retried, except the post-solve advance through
     * resumePending and the finish callbacks through doneOwed and nextOwed.
     */
    private boolean active = true;
    /**
     * Set to 1 by the two-second callback after a correct practice word; onResume runs resetWord
     * when it is 1, and resetWord sets it back to 0, so the reset happens exactly once whether or
     * not the fragment was paused.
     */
    private int resumePending;
    /**
     * Set when finishOrNext's onDone or onNextQuestion fell due while paused; onResume sends it.
     */
    private boolean doneOwed, nextOwed;
    /**
     * Both branches of onCreateView set this to 1; values 2 and 3 switch loadNextWord and
     * onWordCorrect to the locked-badge and hidden-picture variants.
     */
    private int hintMode = 0;
    private ImageView soundImage;
    private ImageView trophyImage;

    DisplayMetrics displayMetrics;

    private Typeface font;
    private Typeface titleFont;

    /**
     * Diagonal size in pixels from DisplayUtil; every text size is a fixed fraction of it, such as
     * 0.023 for the word label and cells and 0.04 for the answer slots.
     */
    private double screenDiagonal;

    /**
     * Board cells for the word; setupLetterBoard hands them to boardState.init, and a tap on a
     * cell sends its letter back through setupFreeButton.
     */
    private Button letterButton0;
    private Button letterButton1;
    private Button letterButton2;
    private Button letterButton3;
    private Button letterButton4;
    private Button letterButton5;
    private Button letterButton6;
    private Button letterButton7;
    private Button letterButton8;
    private Button letterButton9;
    private Button letterButton10;
    private Button letterButton11;
    private Button letterButton12;
    private Button letterButton13;
    private Button letterButton14;
    private Button letterButton15;

    /**
     * Choice buttons that get their letters from LetterGenerator.generateLetters; a tap on one
     * moves its letter onto the board through setupLetterSlot.
     */
    private Button answerSlot0;
    private Button answerSlot1;
    private Button answerSlot2;
    private Button answerSlot3;
    private Button answerSlot4;
    private Button answerSlot5;
    private Button answerSlot6;
    private Button answerSlot7;
    private Button answerSlot8;
    private Button answerSlot9;

    /**
     * Rebuilt for each word in setupLetterBoard, so no cell state carries over from the previous
     * word.
     */
    private WordBoard boardState;

    private SharedPreferences prefs;
    private LinearLayout shapeLayout;
    private String shapeSuffix;
    private String currentWord;
    /**
     * Number of correct words needed before finishOrNext reports the end; exam mode fixes it at 1.
     */
    private int goal;
    private int solvedCount;

    private Animation clickAnimation;
    private Animation unlockAnimation;
    private Animation helpAnimation;

    private ImageView coinIcon;
    private TextView coinCount;
    private ImageView helpButton;

    /**
     * Set on the first tap of the help button and never cleared, so help works only once for each
     * fragment instance.
     */
    private boolean helpUsed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Views, arguments and preferences are all read here, before loadNextWord runs, because
        // loadNextWord relies on them.
        rootView = inflater.inflate(R.layout.fragment_minigame_5, container, false);

        // Preference keys read from this store in the shown code are shape, which gives a suffix
        // for drawable names, num_monedas, which gates the help button, and altura_ll_principal,
        // which is used by layoutButtons.
        prefs = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // The type argument is the prefix for every resource name built here: strings, raw sounds
        // and drawables are all named as the type followed by the word number.
        category = getArguments().getString("type");
        wordLimit = getArguments().getInt("num");
        exam = getArguments().getBoolean("exam");
        showArticles = getArguments().getBoolean("mostrar_articulos");
        shapeSuffix = prefs.getString("shape", "");

        cycleIndex = 0;

        // Exam mode plays one fixed word, given by num_word, with a goal of 1; the diamond
        // argument picks the diamond variants of the badge, help icon and letter generator.
        if (exam) {
            goal = 1;
            hintMode = 1;
            solvedCount=0;
            examWordId=getArguments().getInt("num_word");
            diamond= getArguments().getBoolean("diamond");
        } else {
            goal=getArguments().getInt("goal");
            hintMode = 1;
            solvedCount=0;

            // Fills numbers_array with 1 to wordLimit and shuffles it to set the order the words
            // are asked in; with wordLimit 4 it might become [3, 1, 4, 2].
            for (int i=1;i<wordLimit+1;i++) {
                numbers_array.add(i);
            }

            Collections.shuffle(numbers_array);

            // Practice mode loads its sounds into a SoundPool held by the Minigames activity,
            // which plays them later; exam hosts play sounds through their own methods.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttributes)
                    .build();

            ((Minigames) getActivity()).correctSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(),R.raw.sound_minigame_correct, 0);
            ((Minigames) getActivity()).wrongSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(),R.raw.sound_minigame_wrong,0);
            // Word sounds are appended in the shuffled order, so wordSoundIds index i belongs to
            // word numbers_array.get(i); this is why playback looks up
            // numbers_array.indexOf(num_word) rather than using num_word directly.
            for (int i=0;i<wordLimit;i++) {
                ((Minigames) getActivity()).wordSoundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(),
                        getResources().getIdentifier("@raw/" + category + numbers_array.get(i), "raw", getActivity().getApplicationContext().getPackageName()),
                        0));
            }
            ((Minigames) getActivity()).finishSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(),R.raw.sound_minigame_end, 0);
            ((Minigames) getActivity()).coinSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(),R.raw.sound_minigame_coin, 0);
        }


        // Both badge animations disable the trophy and sound images while they run, so a tap
        // cannot restart a pulse halfway through.
        clickAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.badge_pulse);
        unlockAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.badge_unlock);

        trophyImage = (ImageView) rootView.findViewById(R.id.trophyImage);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                trophyImage.setEnabled(false);
                soundImage.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trophyImage.setEnabled(true);
                soundImage.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        unlockAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                trophyImage.setEnabled(false);
                soundImage.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trophyImage.setEnabled(true);
                soundImage.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Replays the current word's sound; trophy exams pass the posicion_array argument to the
        // host rather than the word number.
        trophyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trophyImage.startAnimation(clickAnimation);
                if (exam) {
                    if (getArguments().getBoolean("trofeo")) {
                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                    } else {
                        ((Exam) getActivity()).playWordSound(num_word);
                    }
                } else {
                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(numbers_array.indexOf(num_word)), 1, 1, 1, 0, 1);
                }
            }
        });

        soundImage = (ImageView) rootView.findViewById(R.id.soundImage);
        // Does the same as a tap on the trophy, including pulsing the trophy badge rather than
        // this image.
        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trophyImage.startAnimation(clickAnimation);
                if (exam) {
                    if (getArguments().getBoolean("trofeo")) {
                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                    } else {
                        ((Exam) getActivity()).playWordSound(num_word);
                    }
                } else {
                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(numbers_array.indexOf(num_word)), 1, 1, 1, 0, 1);
                }
            }
        });


        shapeLayout = (LinearLayout) rootView.findViewById(R.id.shapeLayout);
        // The background drawable name ends with the shape suffix from the preferences, so one
        // layout can show different shape styles.
        shapeLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_small" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

        screenDiagonal=DisplayUtil.getDiagonalPixels(getActivity());

        font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/quicksand.otf");
        titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fredoka_medium.ttf");

        wordView = (TextView) rootView.findViewById(R.id.wordLabel);
        wordView.setVisibility(View.INVISIBLE);
        // Text size in pixels is 2.3 percent of the screen diagonal, so with a diagonal of 2000 px
        // the label text is 46 px.
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        wordView.setTypeface(font);
        wordView.setVisibility(View.INVISIBLE);
        // The hint image stays hidden until a word is finished, when showHintView fades it in.
        hintView = (ImageView) rootView.findViewById(R.id.hintImageView);
        hintView.setVisibility(View.INVISIBLE);
        hintAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_image);

        spellImage = (ImageView) rootView.findViewById(R.id.spellImageView);
        clearImage = (ImageView) rootView.findViewById(R.id.clearImageView);





        // Must run after wordView, hintView, spellImage, clearImage, trophyImage and soundImage
        // are found, since loadNextWord and the methods it calls use them.
        loadNextWord();


        helpButton= (ImageView) rootView.findViewById(R.id.helpImageView);

        helpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.help_animation);
        // When the help animation ends, the coin cost is hidden and the help icon switches to the
        // drawable whose name ends in 2, chosen the same way as the first icon below.
        helpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setVisibility(View.INVISIBLE);
                coinCount.setVisibility(View.INVISIBLE);
                if (getArguments().containsKey("type_trophy")) {
                    String trophy = getArguments().getString("type_trophy");
                    helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophy + "2", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (exam) {
                        if (diamond) {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable", getActivity().getApplicationContext().getPackageName()));
                        } else {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam2", "drawable", getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        coinIcon = (ImageView) rootView.findViewById(R.id.coinImageView2);
        coinCount = (TextView) rootView.findViewById(R.id.coinTextView);
        coinCount.setTypeface(titleFont);
        coinCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.014*1.1));
        // The coin cost of help is shown as 5, which matches the check below that the stored
        // num_monedas is above 4.
        coinCount.setText(String.valueOf(5));

        helpButton.setVisibility(View.INVISIBLE);
        coinIcon.setVisibility(View.INVISIBLE);
        coinCount.setVisibility(View.INVISIBLE);
        helpButton.setEnabled(false);

        if (exam) {
            // Help is offered only in exam mode and only with at least 5 stored coins; in that
            // case the spell and clear images are removed from the layout.
            if (prefs.getInt("num_monedas",0) > 4) {
                helpButton.setVisibility(View.VISIBLE);
                coinIcon.setVisibility(View.VISIBLE);
                coinCount.setVisibility(View.VISIBLE);
                helpButton.setEnabled(true);

                if (getArguments().containsKey("type_trophy")) {
                    String trophy = getArguments().getString("type_trophy");
                    helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (exam) {
                        if (diamond) {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                        } else {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }

                spellImage.setVisibility(View.GONE);
                clearImage.setVisibility(View.GONE);
            }
        }

        // The first tap reports the help request, waits 300 ms, greys the coin, and then runs a
        // 750 ms countdown before it reveals part of the word.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!helpUsed) {
                    helpUsed = true;
                    listener.onHelpRequested("minigame5");
                    final CountDownTimer timer = new CountDownTimer(750, 10) {

                        public void onTick(long millisUntilFinished) {
                            if (active) {
                                // Shows 5 minus the whole 150 ms steps still left, so with 740 ms
                                // left it shows 1 and with 290 ms left it shows 4.
                                coinCount.setText(String.valueOf(5 - ((millisUntilFinished) / 150)));
                            }
                        }

                        public void onFinish() {
                            if (active) {
                                helpButton.startAnimation(helpAnimation);
                                // Reveal about half of the letters, the rest shown as blanks
                                ArrayList<Integer> list = new ArrayList<Integer>();

                                // Builds one flag per character, alternating 0 and 1, then
                                // shuffles them; a 5-character word gets three 0s, which are
                                // shown, and two 1s, which become blanks.
                                for (int i = 0; i < currentWord.length(); i++) {
                                    if (i % 2 == 0) {
                                        list.add(0);
                                    } else {
                                        list.add(1);
                                    }
                                }

                                Collections.shuffle(list);
                                String word = "";

                                // Each character is written with two leading spaces, as the letter
                                // when its flag is 0 and as an underscore when it is 1, and a
                                // space in the word becomes two spaces; "CAT" with flags [0, 1, 0]
                                // becomes "  C  _  T".
                                for (int i = 0; i < currentWord.length(); i++) {
                                    if (currentWord.charAt(i) == ' ') {
                                        word += "  ";
                                    } else {
                                        if (list.get(i) == 0) {
                                            word += "  " + currentWord.charAt(i);
                                        } else {
                                            word += "  _";
                                        }
                                    }
                                }

                                wordView.setText(word);
                                wordView.setVisibility(View.VISIBLE);
                            }
                        }
                    };

                    // The countdown starts only if the fragment is still active when the 300 ms
                    // delay ends; otherwise help stays used but the reveal never happens.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (active) {
                                timer.start();
                                coinIcon.setImageResource(R.drawable.coin_disabled);
                                coinCount.setTextColor(getResources().getColor(R.color.dark_textcolor));
                            }
                        }
                    }, 300);
                }
            }
        });

        return rootView;
    }

    /**
     * The arguments for word type and count are stored here, along with num_word, the number of
     * the word now shown.
     */
    private String category;
    private Integer wordLimit;

    private int num_word;
    private boolean exam;
    private boolean diamond;
    private int examWordId;
    private Boolean showArticles;
    /**
     * The word's article in grey, put before the word in wordView when showArticles is true.
     */
    private Spannable articleText;

    /**
     * Ends the current practice word by hiding the hint and clearing the board's filled cells,
     * then lets finishOrNext decide between the next word and the end of the game.
     */
    private void resetWord() {
        hideHintView();
        resumePending=0;
        boardState.resetFilledCells();
        finishOrNext();
    }

    private void showHintView(){
        hintView.setVisibility(View.VISIBLE);
        hintView.startAnimation(hintAnimation);
    }

    private void hideHintView(){
        hintView.setVisibility(View.INVISIBLE);
        hintView.clearAnimation();
    }

    /**
     * Word numbers in shuffled order; it is filled only in practice mode and stays empty in exam
     * mode.
     */
    ArrayList numbers_array = new ArrayList<>();
    final int letterCount = 26;
    final char[] alphabet = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * One flag for each of the ten answer slots, set to 1 while that slot's letter is on the
     * board; setupLetterSlot ignores taps on a slot whose flag is 1, and setupFreeButton clears
     * the flag.
     */
    private int[] usedSlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private ImageView hintView;
    private Animation hintAnimation;

    /**
     * Picks the next word, loads its text and optional article, sets up the spell-out and the
     * badges for hintMode, and then rebuilds the buttons and board; words that do not fit are
     * logged and skipped through finishOrNext.
     */
    public void loadNextWord() {

        // Every slot becomes tappable again for the new word.
        for (int k=0; k<usedSlots.length;k++) {
            usedSlots[k]= 0;
        }

        // Exam mode always replays the word numbered examWordId. Practice mode walks the
        // shuffled list and wraps around: with wordLimit 3, a cycleIndex of 3 becomes 4 and then
        // resets to 1.
        if (exam) {
            num_word= examWordId;
        } else {
            cycleIndex++;

            if (cycleIndex>wordLimit) {
                cycleIndex = 1;
            }

            num_word=(int) numbers_array.get(cycleIndex - 1);
        }

        // Looks up the string resource named by the type and the word number; with type t and
        // number 3 the name is t3, and its article is t3_art.
        int nameWord = getResources().getIdentifier("@string/" + category + num_word, "string", getActivity().getApplicationContext().getPackageName());
        currentWord=getResources().getString(nameWord);

        if (showArticles) {
            int nameArticle = getResources().getIdentifier("@string/" + category + num_word + "_art", "string", getActivity().getApplicationContext().getPackageName());
            CharSequence wordArticle=getString(nameArticle);
            articleText= new SpannableString(wordArticle);
            articleText.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        initLetterInput();

        // True when the word has at most one space, because lastIndexOf and indexOf agree only
        // when both are -1 or there is a single space; "ICE CREAM" passes and "A B C" does not.
        boolean oneWord = (currentWord.lastIndexOf(" ") == currentWord.indexOf(" "));

        // Words of at most 10 characters, counting the space, with at most one space are played. A
        // longer word goes to finishOrNext, which in practice mode moves to the next number
        // without raising solvedCount.
        if (currentWord.length()<=10 && oneWord) {
            soundImage.setImageResource(getResources().getIdentifier("@drawable/" + category + num_word, "drawable", getActivity().getApplicationContext().getPackageName()));

            // Mode 1 shows the picture and plays the word's sound after 750 ms; the delayed call
            // checks getActivity for null because the fragment may be detached by then.
            if (hintMode==1) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        trophyImage.startAnimation(clickAnimation);
                        if (exam) {
                            if (getArguments().getBoolean("trofeo")) {
                                if (getActivity() != null) {
                                    ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                                }
                            } else {
                                if (getActivity() != null)
                                    ((Exam) getActivity()).playWordSound(num_word);
                            }
                        } else {
                            if (getActivity() != null)
                                ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(numbers_array.indexOf(num_word)), 1, 1, 1, 0, 1);
                        }
                    }
                }, 750);


                // The badge background comes from the type_trophy argument when it is present,
                // then from the diamond or exam variants, and in practice mode from the practice
                // background.
                if (getArguments().containsKey("type_trophy")) {
                    String trophy = getArguments().getString("type_trophy");
                    trophyImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_" + trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (exam) {
                        if (diamond) {
                            trophyImage.setBackgroundResource(R.drawable.badge_bg_diamond);
                            trophyImage.setImageResource(R.drawable.badge_sound_diamond);
                        } else {
                            trophyImage.setBackgroundResource(R.drawable.badge_bg_exam);
                            trophyImage.setImageResource(R.drawable.badge_sound_exam);
                        }
                    } else {
                        trophyImage.setBackgroundResource(R.drawable.badge_bg_practice);
                    }
                }

                trophyImage.setEnabled(true);
                soundImage.setEnabled(true);
            }
            // Mode 2 shows a locked badge with both images disabled, so the word can't be heard
            // until onWordCorrect plays it.
            if (hintMode==2) {
                trophyImage.setBackgroundResource(R.drawable.badge_bg_locked);
                trophyImage.setEnabled(false);
                soundImage.setEnabled(false);
            } else if (hintMode==3) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        trophyImage.startAnimation(clickAnimation);
                        if (exam) {
                            if (getArguments().getBoolean("trofeo")) {
                                if (getActivity() != null) {
                                    ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                                }
                            } else {
                                if (getActivity() != null)
                                    ((Exam) getActivity()).playWordSound(num_word);
                            }
                        } else {
                            if (getActivity() != null)
                                ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(numbers_array.indexOf(num_word)), 1, 1, 1, 0, 1);
                        }
                    }
                }, 500);

                if (getArguments().containsKey("type_trophy")) {
                    String trophy = getArguments().getString("type_trophy");
                    trophyImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_circle_withshadow_"+trophy, "drawable", getActivity().getApplicationContext().getPackageName()));
                    soundImage.setImageResource(R.drawable.picture_hidden);
                } else {
                    if (exam) {
                        if (diamond) {
                            trophyImage.setBackgroundResource(R.drawable.badge_bg_diamond);
                            trophyImage.setImageResource(R.drawable.badge_sound_diamond);
                        } else {
                            trophyImage.setBackgroundResource(R.drawable.badge_bg_exam);
                            trophyImage.setImageResource(R.drawable.badge_sound_exam);
                        }
                        soundImage.setImageResource(R.drawable.picture_hidden);
                    } else {
                        trophyImage.setBackgroundResource(R.drawable.badge_bg_practice);
                        soundImage.setImageResource(R.drawable.picture_hidden);
                    }
                }

                trophyImage.setEnabled(true);
                soundImage.setEnabled(true);
            }

            // layoutButtons must run first because it finds the button views that setupLetterBoard
            // passes to the generator and the board.
            layoutButtons();
            setupLetterBoard();
        } else {
            Log.e("Palabra muy larga", "Palabra: "+currentWord);
            finishOrNext();
        }
    }

    /**
     * Finishes once solvedCount reaches goal, since solvedCount > goal - 1 means solvedCount >=
     * goal; with goal 3 this happens after the third correct word. Otherwise it loads another
     * word.
     */
    public void finishOrNext() {
        if (solvedCount>goal-1) {
            if (!exam) {
                // Practice mode reports reaching the goal after 500 ms and finishing after 2500
                // ms. Either call is owed to onResume if the fragment is paused at that moment.
                // Exam mode does nothing here because onWordCorrect already reported the finish.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            listener.onDone();
                        } else {
                            doneOwed = true;
                        }
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (active) {
                            listener.onNextQuestion(true);
                        } else {
                            nextOwed = true;
                        }
                    }
                }, 2500);
            }
        } else {
            loadNextWord();
        }
    }

    /**
     * Marks the fragment inactive so that delayed callbacks defer or skip their work until
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        hintView.clearAnimation();
        active = false;
    }

    /**
     * Sets the flag first, then runs any pending reset and delivers any owed finish calls, each
     * flag cleared before its call so it fires only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (resumePending==1) {
            resetWord();
        }
        if (doneOwed) {
            doneOwed = false;
            listener.onDone();
        }
        if (nextOwed) {
            nextOwed = false;
            listener.onNextQuestion(true);
        }
    }

    /**
     * Only practice mode gets the spell-out: each tap on spellImage adds the next letter of the
     * word and a space, so "DOG" reads "D O " after two taps. Exam mode leaves these views and
     * their listeners as they are.
     */
    public void initLetterInput() {

        if (!exam) {
            letters = new char[currentWord.length()];
            for (int i = 0; i < currentWord.length(); i++) {
                letters[i] = currentWord.charAt(i);
            }

            charIndex = 0;
            typedText = "";
            wordView.setText(typedText);
            wordView.setVisibility(View.VISIBLE);
            spellImage.setVisibility(View.VISIBLE);
            clearImage.setVisibility(View.VISIBLE);

            // Clear empties the spelled letters, so spelling starts again from the first one.
            clearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charIndex = 0;
                    typedText = "";
                    wordView.setText(typedText);
                }
            });

            spellImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (charIndex < currentWord.length()) {
                        typedText += letters[charIndex] + " ";
                        charIndex++;
                        wordView.setText(typedText);
                    }
                }
            });
        }
    }

    /**
     * Compares the board's answer string with currentWord, including any space, using
     * case-sensitive equals.
     */
    public boolean isAnswerCorrect() {

        String input = boardState.getAnswer();

        if (currentWord.equals(input)) {
            return true;
        }

        return false;
    }

    /**
     * Blocks further taps on the cells and badges while a result is shown; the help button is
     * locked only in exam mode, the only mode that shows it.
     */
    public void disableButtons() {
        letterButton0.setClickable(false);
        letterButton1.setClickable(false);
        letterButton2.setClickable(false);
        letterButton3.setClickable(false);
        letterButton4.setClickable(false);
        letterButton5.setClickable(false);
        letterButton6.setClickable(false);
        letterButton7.setClickable(false);
        letterButton8.setClickable(false);
        letterButton9.setClickable(false);
        letterButton10.setClickable(false);
        letterButton11.setClickable(false);
        letterButton12.setClickable(false);
        letterButton13.setClickable(false);
        letterButton14.setClickable(false);
        letterButton15.setClickable(false);

        trophyImage.setEnabled(false);
        soundImage.setEnabled(false);

        if (exam) {
            helpButton.setEnabled(false);
        }

    }

    /**
     * Binds the listener as soon as the fragment is attached; a host that does not implement
     * GameListener fails at once with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (GameListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    /**
     * Builds the letter choices and the board for currentWord. The generator gets the word with
     * spaces removed, so "ICE CREAM" becomes "ICECREAM", while the board gets the full word and
     * has its space cell filled in advance.
     */
    public void setupLetterBoard() {
        char[] palabra_array = currentWord.toCharArray();

        StringBuilder currentWordAux = new StringBuilder();

        if (currentWord.contains(" ")) {

            for (int k=0;k<currentWord.length();k++) {
                if (palabra_array[k]!= ' ') {
                    currentWordAux.append(palabra_array[k]);
                }
            }
        } else {
            currentWordAux=new StringBuilder(currentWord);
        }

        LetterGenerator generator;

        // The generator and the board are built with the type_trophy value when it is present and
        // with an empty string otherwise; only the exam-diamond case passes true as the
        // generator's second argument.
        if (getArguments().containsKey("type_trophy")) {
            String trophy=getArguments().getString("type_trophy");
            generator= new LetterGenerator(exam, false, getActivity().getApplicationContext(),trophy, shapeSuffix);
            boardState= new WordBoard(exam, getActivity().getApplicationContext(),trophy, shapeSuffix);
        } else {
            if (exam) {
                if (diamond) {
                    generator= new LetterGenerator(exam, true, getActivity().getApplicationContext(),"", shapeSuffix);
                    boardState= new WordBoard(exam, getActivity().getApplicationContext(),"",shapeSuffix);
                } else {
                    generator= new LetterGenerator(exam, false, getActivity().getApplicationContext(),"", shapeSuffix);
                    boardState= new WordBoard(exam, getActivity().getApplicationContext(),"",shapeSuffix);
                }
            } else {
                generator= new LetterGenerator(exam,false, getActivity().getApplicationContext(),"", shapeSuffix);
                boardState= new WordBoard(exam, getActivity().getApplicationContext(),"",shapeSuffix);
            }
        }

        char[] list=generator.generateLetters(currentWordAux.toString(), answerSlot0, answerSlot1, answerSlot2, answerSlot3, answerSlot4, answerSlot5, answerSlot6, answerSlot7, answerSlot8, answerSlot9);

        boardState.init(currentWord, letterButton0, letterButton1, letterButton2, letterButton3, letterButton4, letterButton5, letterButton6, letterButton7, letterButton8, letterButton9, letterButton10, letterButton11, letterButton12, letterButton13, letterButton14, letterButton15);

        // loadNextWord allows at most one space, so filling the cell at the first space covers
        // every space in the word.
        int pos=currentWord.toUpperCase().indexOf(" ");
        if (pos!=-1) {
            boardState.fillCell(' ', pos);
        }

        // filled marks the board positions already given a letter here, so a repeated letter goes
        // to its next free position.
        int [] filled= new int[currentWord.length()];
        int letterPos=-1;
        // Letters beyond the ten answer slots are placed directly into free cells of the word
        if (list.length>10) {
            // Letters the generator returns beyond the ten slots are placed straight onto the
            // board, each at its first occurrence in the upper-cased word that is not yet marked
            // in filled; in "TREE" a second E passes index 2 and lands on index 3.
            for (int i = 11; i <=currentWordAux.length(); i++) {
                Log.e(null,"palabra = "+currentWord+". Buscando ["+ list[i-1]+"]");
                letterPos=currentWord.toUpperCase().indexOf(""+list[i-1]);
                if (filled[letterPos]==0) {
                    filled[letterPos]=1;
                    Log.e("obtenerFoto", "Poniendo letra: " + list[i - 1] + " en hueco "+letterPos);
                    boardState.fillCell(list[i - 1], letterPos);
                } else {
                    while (filled[letterPos]==1) {
                        letterPos=currentWord.toUpperCase().indexOf(""+list[i-1],letterPos+1);
                    }
                    filled[letterPos]=1;
                    Log.e("obtenerFoto", "Poniendo letra: " + list[i - 1] + " en hueco "+letterPos);
                    boardState.fillCell(list[i - 1], letterPos);
                }
            }
        }
    }

    /**
     * Reverses disableButtons, making the cells clickable and the badges, and the exam-mode help
     * button, enabled again.
     */
    public void enableButtons() {
        letterButton0.setClickable(true);
        letterButton1.setClickable(true);
        letterButton2.setClickable(true);
        letterButton3.setClickable(true);
        letterButton4.setClickable(true);
        letterButton5.setClickable(true);
        letterButton6.setClickable(true);
        letterButton7.setClickable(true);
        letterButton8.setClickable(true);
        letterButton9.setClickable(true);
        letterButton10.setClickable(true);
        letterButton11.setClickable(true);
        letterButton12.setClickable(true);
        letterButton13.setClickable(true);
        letterButton14.setClickable(true);
        letterButton15.setClickable(true);

        trophyImage.setEnabled(true);
        soundImage.setEnabled(true);

        if (exam) {
            helpButton.setEnabled(true);
        }
    }

    /**
     * Marks the board correct, locks input, shows the word with its article if wanted, and plays
     * the host's success sound; for modes 2 and 3 it then plays the word or reveals the picture
     * that was held back.
     */
    public void onWordCorrect() {
        boardState.markCorrect();
        disableButtons();

        if (showArticles) {
            wordView.setVisibility(View.VISIBLE);
            wordView.setText(articleText);
            wordView.append(" "+currentWord);
        }

        if (exam) {
            if (getArguments().getBoolean("trofeo")) {
                ((Exam_trophy) getActivity()).playButtonSound();
            } else {
                ((Exam) getActivity()).playTickSound();
            }
        } else {
            ((Minigames) getActivity()).onCorrectAnswer();
        }

        if (hintMode==2) {
            if (exam) {
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                } else {
                    ((Exam) getActivity()).playWordSound(num_word);
                }
            } else {
                ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(numbers_array.indexOf(num_word)), 1, 1, 1, 0, 1);
            }
        }

        if (hintMode==3) {
            soundImage.setImageResource(getResources().getIdentifier("@drawable/" + category + num_word, "drawable", getActivity().getApplicationContext().getPackageName()));
        }

        // Exam mode moves on at once through onNextQuestion. Practice mode counts the word,
        // reports progress, and two seconds later resets the board through resetWord.
        if (exam) {
            showHintView();
            listener.onNextQuestion(true);

        } else {
            showHintView();
            solvedCount++;
            listener.onProgress(true, solvedCount);


            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The flag is set before the active check, so if the fragment is paused when
                    // the two seconds end, onResume runs resetWord in its place.
                    resumePending=1;
                    if (active) {
                        resetWord();
                    }
                }
            }, 2000);
        }
    }


    /**
     * Sizes the sixteen board cells. The width is 90 percent of the screen width split ten ways,
     * and the height is capped so that two rows fit in 80 percent of 30 percent of the stored
     * main-layout height.
     */
    public void layoutButtons() {

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int sharedHeight = prefs.getInt("altura_ll_principal", displayMetrics.heightPixels);
        int num =(int) (sharedHeight*0.3);

        double botAlto = num*0.8;

        int botones = (int) ((width * 0.9 / 10));
        LinearLayout.LayoutParams buttonLayout;
        // If two square rows would be too tall, the cells become half the allowed height instead.
        // A 1080 px screen gives 97 px cells; with a stored height of 1920, botAlto is 460.8 and
        // the cells stay 97 by 97, while with 600 the cap is 144 and the cells become 97 by 72.
        if ((botones * 2) > botAlto) {

            buttonLayout = new LinearLayout.LayoutParams(botones, (int) (botAlto / 2));
            buttonLayout.setMargins(2, 0, 0, 0);
        } else {
            buttonLayout = new LinearLayout.LayoutParams(botones, botones);
            buttonLayout.setMargins(2, 0, 0, 0);
        }

        // Each cell starts empty and enabled with the shared size and a tap handler that knows its
        // index. The same steps repeat for all sixteen cells, and the answer slots below keep
        // their layout size but use larger text.
        letterButton0 = (Button) rootView.findViewById(R.id.L0);
        letterButton0.setTypeface(font);
        letterButton0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton0.setText("");
        letterButton0.setEnabled(true);
        setupFreeButton(letterButton0, 0);
        letterButton0.setLayoutParams(buttonLayout);


        letterButton1 = (Button) rootView.findViewById(R.id.L1);
        letterButton1.setTypeface(font);
        letterButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton1.setText("");
        letterButton1.setEnabled(true);
        setupFreeButton(letterButton1, 1);
        letterButton1.setLayoutParams(buttonLayout);

        letterButton2 = (Button) rootView.findViewById(R.id.L2);
        letterButton2.setTypeface(font);
        letterButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton2.setText("");
        letterButton2.setEnabled(true);
        setupFreeButton(letterButton2, 2);
        letterButton2.setLayoutParams(buttonLayout);

        letterButton3 = (Button) rootView.findViewById(R.id.L3);
        letterButton3.setTypeface(font);
        letterButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton3.setText("");
        letterButton3.setEnabled(true);
        setupFreeButton(letterButton3, 3);
        letterButton3.setLayoutParams(buttonLayout);

        letterButton4 = (Button) rootView.findViewById(R.id.L4);
        letterButton4.setTypeface(font);
        letterButton4.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton4.setText("");
        letterButton4.setEnabled(true);
        setupFreeButton(letterButton4, 4);
        letterButton4.setLayoutParams(buttonLayout);

        letterButton5 = (Button) rootView.findViewById(R.id.L5);
        letterButton5.setTypeface(font);
        letterButton5.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton5.setText("");
        letterButton5.setEnabled(true);
        setupFreeButton(letterButton5, 5);
        letterButton5.setLayoutParams(buttonLayout);

        letterButton6 = (Button) rootView.findViewById(R.id.L6);
        letterButton6.setTypeface(font);
        letterButton6.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton6.setText("");
        letterButton6.setEnabled(true);
        setupFreeButton(letterButton6, 6);
        letterButton6.setLayoutParams(buttonLayout);

        letterButton7 = (Button) rootView.findViewById(R.id.L7);
        letterButton7.setTypeface(font);
        letterButton7.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton7.setText("");
        letterButton7.setEnabled(true);
        setupFreeButton(letterButton7, 7);
        letterButton7.setLayoutParams(buttonLayout);

        letterButton8 = (Button) rootView.findViewById(R.id.L8);
        letterButton8.setTypeface(font);
        letterButton8.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton8.setText("");
        letterButton8.setEnabled(true);
        setupFreeButton(letterButton8, 8);
        letterButton8.setLayoutParams(buttonLayout);

        letterButton9 = (Button) rootView.findViewById(R.id.L9);
        letterButton9.setTypeface(font);
        letterButton9.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton9.setText("");
        letterButton9.setEnabled(true);
        setupFreeButton(letterButton9, 9);
        letterButton9.setLayoutParams(buttonLayout);

        letterButton10 = (Button) rootView.findViewById(R.id.L10);
        letterButton10.setTypeface(font);
        letterButton10.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton10.setText("");
        letterButton10.setEnabled(true);
        setupFreeButton(letterButton10, 10);
        letterButton10.setLayoutParams(buttonLayout);

        letterButton11 = (Button) rootView.findViewById(R.id.L11);
        letterButton11.setTypeface(font);
        letterButton11.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton11.setText("");
        letterButton11.setEnabled(true);
        setupFreeButton(letterButton11, 11);
        letterButton11.setLayoutParams(buttonLayout);

        letterButton12 = (Button) rootView.findViewById(R.id.L12);
        letterButton12.setTypeface(font);
        letterButton12.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton12.setText("");
        letterButton12.setEnabled(true);
        setupFreeButton(letterButton12, 12);
        letterButton12.setLayoutParams(buttonLayout);

        letterButton13 = (Button) rootView.findViewById(R.id.L13);
        letterButton13.setTypeface(font);
        letterButton13.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton13.setText("");
        letterButton13.setEnabled(true);
        setupFreeButton(letterButton13, 13);
        letterButton13.setLayoutParams(buttonLayout);

        letterButton14 = (Button) rootView.findViewById(R.id.L14);
        letterButton14.setTypeface(font);
        letterButton14.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton14.setText("");
        letterButton14.setEnabled(true);
        setupFreeButton(letterButton14, 14);
        letterButton14.setLayoutParams(buttonLayout);

        letterButton15 = (Button) rootView.findViewById(R.id.L15);
        letterButton15.setTypeface(font);
        letterButton15.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.023));
        letterButton15.setText("");
        letterButton15.setEnabled(true);
        setupFreeButton(letterButton15, 15);
        letterButton15.setLayoutParams(buttonLayout);

        // Answer slots get text at 4 percent of the diagonal and a handler bound to their index
        // from 0 to 9, which matches the usedSlots positions.
        answerSlot0 = (Button) rootView.findViewById(R.id.C0);
        answerSlot0.setTypeface(font);
        answerSlot0.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot0, 0);

        answerSlot1 = (Button) rootView.findViewById(R.id.C1);
        answerSlot1.setTypeface(font);
        answerSlot1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot1, 1);

        answerSlot2 = (Button) rootView.findViewById(R.id.C2);
        answerSlot2.setTypeface(font);
        answerSlot2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot2, 2);

        answerSlot3 = (Button) rootView.findViewById(R.id.C3);
        answerSlot3.setTypeface(font);
        answerSlot3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot3, 3);

        answerSlot4 = (Button) rootView.findViewById(R.id.C4);
        answerSlot4.setTypeface(font);
        answerSlot4.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot4, 4);

        answerSlot5 = (Button) rootView.findViewById(R.id.C5);
        answerSlot5.setTypeface(font);
        answerSlot5.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot5, 5);

        answerSlot6 = (Button) rootView.findViewById(R.id.C6);
        answerSlot6.setTypeface(font);
        answerSlot6.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot6, 6);

        answerSlot7 = (Button) rootView.findViewById(R.id.C7);
        answerSlot7.setTypeface(font);
        answerSlot7.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot7, 7);

        answerSlot8 = (Button) rootView.findViewById(R.id.C8);
        answerSlot8.setTypeface(font);
        answerSlot8.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot8, 8);

        answerSlot9 = (Button) rootView.findViewById(R.id.C9);
        answerSlot9.setTypeface(font);
        answerSlot9.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenDiagonal*0.04));
        setupLetterSlot(answerSlot9, 9);



    }

    /**
     * A tap on a cell asks the board to give its letter back. The board returns the index of the
     * answer slot the letter came from, or -1 if there was nothing to return, and only a real
     * index is freed in usedSlots.
     */
    public void setupFreeButton(final Button b, final int slot) {
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ObtenerFoto", "liberando "+slot);
                int libre = boardState.returnLetter(slot);
                Log.e("ObtenerFoto", "liberado = "+libre);

                if (libre != -1) {
                    usedSlots[libre] = 0;
                }
            }
        });
    }

    /**
     * A tap on a slot places its letter unless the slot is already in use. The slot is marked used
     * only when the board accepts the letter, and the word is checked when the returned position
     * equals the board's cell count.
     */
    public void setupLetterSlot(final Button b, final int slot) {


        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usedSlots[slot]==0) {
                    int pos = boardState.addLetter(b, slot);
                    if (pos != -1) {
                        usedSlots[slot] = 1;
                    }

                    if (pos == boardState.getCellCount()) {
                        if (isAnswerCorrect()) {
                            onWordCorrect();
                        } else {
                            // A wrong full answer locks input and marks the board wrong, and the
                            // steps after that depend on the mode.
                            disableButtons();
                            boardState.markIncorrect();

                            // In exam mode the board stays locked. After 500 ms the right word is
                            // shown on the wrong-answer background, the picture is revealed in
                            // mode 3, and the answer is reported. Trophy exams play the host's
                            // wrong sound and other exams the host's coin sound.
                            if (exam) {
                                if (getArguments().getBoolean("trofeo")) {
                                    ((Exam_trophy) getActivity()).playWrongSound();
                                } else {
                                    ((Exam) getActivity()).playCoinSound();
                                }

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (showArticles) {
                                            wordView.setText(articleText);
                                            wordView.append(" "+currentWord);
                                        } else {
                                            wordView.setText(currentWord);
                                        }
                                        wordView.setBackgroundResource(R.drawable.word_label_wrong_bg);
                                        wordView.setVisibility(View.VISIBLE);
                                        if (hintMode==3) {
                                            soundImage.setImageResource(getResources().getIdentifier("@drawable/" + category + num_word, "drawable", getActivity().getApplicationContext().getPackageName()));
                                        }
                                        showHintView();
                                        listener.onAnswered(true);
                                    }
                                }, 500);
                            } else {
                                // Practice mode reports the answer and the wrong sound at once,
                                // then after 500 ms clears the cell colours and re-enables input
                                // so the player can take letters back and try again.
                                listener.onAnswered(true);
                                ((Minigames) getActivity()).onWrongAnswer();

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        boardState.clearCellBackgrounds();
                                        enableButtons();
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            }
        });


    }

}
