/*
 * Runs one four-card listening round screen: a word's sound plays and the player taps the card
 * whose picture and text match it. onCreateView reads the arguments, builds the id lists and
 * views, and calls setupRound, which picks the target word and three distractors and posts the
 * sound cue; card taps go through onClick to checkAnswer, which either deals the next round, calls
 * finishGame or reports to the GameListener. In the practice mode (not exam) rounds repeat until
 * `goal` correct answers; in exam mode one fixed word is asked, with an optional 50% hint. Delayed
 * callbacks all check `resumed`, which onPause clears and onResume sets, and the finish callbacks
 * owed during a pause are sent from onResume.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.quiz.DisplayUtil;
import app.quiz.GameListener;
import app.quiz.TextSizeCalculator;

/**
 * Also the click listener of the four card layouts; onClick maps each card id to checkAnswer with
 * that card's layout.
 */
public class Minigame1Fragment extends Fragment implements View.OnClickListener {

    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;

    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private LinearLayout option3Layout;
    private LinearLayout option4Layout;
    private LinearLayout correctLayout;
    /**
     * Position in wordOrder of the next target word in practice mode; wraps back to 0 after the
     * last word.
     */
    private int wordIndex;
    private SharedPreferences prefs;
    private View rootView;
    /**
     * Practice mode only: ids 1..wordCount in shuffled order. Word sounds are loaded in this same
     * order, so wordOrder.indexOf(id) is also the index of that word's sound id.
     */
    private ArrayList wordOrder;
    /**
     * The four ids shown this round; index 0..3 is the card position 1..4, and exactly one entry
     * is correctAnswer.
     */
    private ArrayList choices;
    private String typePrefix;
    /**
     * Ids 1..wordCount, reshuffled each round to draw distractors from.
     */
    private ArrayList allIds;
    /**
     * Difficulty of the previous practice round, kept so the next random difficulty differs from
     * it.
     */
    private int previousDifficulty;
    /**
     * 1 shows picture and text, 2 hides the card texts behind underscores, 3 hides the card
     * pictures; set randomly per practice round or taken from the "difficult" argument in exam
     * mode.
     */
    private int difficulty;
    private ImageView badgeImage;
    private ImageView timerIcon;
    private Animation fadeInAnimation;
    private Animation pulseAnimation;
    private Typeface quicksandFont;
    private Typeface fredokaFont;
    private Animation shakeAnimation;
    private int wordCount;
    /**
     * Correct answers needed to finish: the "goal" argument in practice mode, 1 in exam mode.
     */
    private int goal;
    private int examWordId;
    private boolean showArticles;


    /**
     * The host activity cast in onAttach; receives progress, answer, help and finish events.
     */
    GameListener listener;
    /**
     * Screen diagonal in pixels from DisplayUtil, used to scale text sizes.
     */
    private double screenScale;
    private int correctAnswer;
    private Boolean examMode;
    private int correctCount;
    /**
     * Only assigned in exam mode, so every read of it sits inside an examMode branch; unboxing it
     * in practice mode would fail because it stays null.
     */
    private Boolean diamondMode;
    private ImageView hintButton;
    private ImageView hintIcon;
    private TextView hintCountText;
    private Animation hintAnimation;
    /**
     * Set by the first hint tap and not cleared anywhere in this class, so the hint can be used
     * once per fragment.
     */
    private boolean hintInProgress = false;
    /**
     * 5 means no hint used; after a hint it holds the card index 0..3 of the correct answer, and
     * enableChoices uses it to keep the two removed cards disabled.
     */
    private int hintStage = 5;
    /**
     * False between onPause and onResume; delayed runnables and timer ticks check it so they skip
     * their work while paused.
     */
    private boolean resumed = true;

    /**
     * Set once the practice goal is reached, so onResume does not deal another round after the
     * game ended.
     */
    public boolean finished = false;
    /**
     * Set when finishGame's onDone or onNextQuestion fell due while paused; onResume sends it.
     */
    private boolean doneOwed, nextOwed;
    /**
     * Suffix from the "shape" preference appended to every card shape drawable name; empty by
     * default.
     */
    private String shapeSuffix;


    /**
     * Resets all four cards to the grey shape, which clears the red or green state left by the
     * last answer, and restores the badge look for trophy or exam variants. Practice mode without
     * a trophy type only resets the cards.
     */
    private void applyBackgrounds() {
        // A "type_trophy" argument takes precedence over exam or diamond styling; its value is
        // joined into the badge drawable name.
        if (getArguments().containsKey("type_trophy")) {
            String type_trophy = getArguments().getString("type_trophy");
            badgeImage.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_circle_withshadow_" + type_trophy, "drawable",
                            getActivity().getApplicationContext().getPackageName()));

            option1Layout.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                            getActivity().getApplicationContext().getPackageName()));
            option2Layout.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                            getActivity().getApplicationContext().getPackageName()));
            option3Layout.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                            getActivity().getApplicationContext().getPackageName()));
            option4Layout.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                            getActivity().getApplicationContext().getPackageName()));

        } else {
            // Practice mode keeps the badge set in the layout; only exam mode swaps the badge
            // background and icon.
            if (examMode) {
                if (diamondMode) {

                    badgeImage.setBackgroundResource(R.drawable.badge_bg_diamond);
                    badgeImage.setImageResource(R.drawable.badge_sound_diamond);
                } else {

                    badgeImage.setBackgroundResource(R.drawable.badge_bg_exam);
                    badgeImage.setImageResource(R.drawable.badge_sound_exam);
                }

                option1Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option2Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option3Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option4Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
            } else {

                option1Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option2Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option3Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));
                option4Layout.setBackgroundResource(getResources().
                        getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                                getActivity().getApplicationContext().getPackageName()));

            }
        }

    }

    /**
     * Paints the given card green and undoes the hiding done by setupRound on that card only: at
     * difficulty 2 it restores the word text (with its article when showArticles), at difficulty 3
     * it restores the picture. The card is found by matching correctAnswer against choices, which
     * index the cards in order 1..4.
     */
    private void highlightCorrect(Integer correctAnswer, LinearLayout correctLayout) {
        correctLayout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));

        // The last else covers choices index 3, since the correct id is always present in choices.
        if (correctAnswer == choices.get(0)) {
            // Difficulty 2 replaced the text with underscores, so the word is rebuilt from the
            // string resources named typePrefix + id and typePrefix + id + "_art".
            if (difficulty == 2) {
                if (showArticles) {
                    String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                    // The article is coloured grey through a span and the bare word is appended on
                    // the next line, the same layout setupRound uses.
                    SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer + "_art",
                            "string", getActivity().getApplicationContext().getPackageName())));
                    articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionText1.setText(articleSpannable);
                    optionText1.append("\n" + word_without_article);
                } else {
                    optionText1.setText(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                }
            }
            // Brings the text back from the light grey used for hidden text.
            optionText1.setTextColor(getResources().getColor(R.color.dark_textcolor));

            // Difficulty 3 swapped the picture for picture_hidden, so the word's own drawable is
            // set again.
            if (difficulty == 3) {
                optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + correctAnswer,
                        "drawable", getActivity().getApplicationContext().getPackageName()));

            }


        } else if (correctAnswer == choices.get(1)) {
            if (difficulty == 2) {
                if (showArticles) {
                    String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                    SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer + "_art",
                            "string", getActivity().getApplicationContext().getPackageName())));
                    articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionText2.setText(articleSpannable);
                    optionText2.append("\n" + word_without_article);
                } else {
                    optionText2.setText(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                }
            }
            optionText2.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if (difficulty == 3) {
                optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + correctAnswer,
                        "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        } else if (correctAnswer == choices.get(2)) {
            if (difficulty == 2) {
                if (showArticles) {
                    String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                    SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer + "_art",
                            "string", getActivity().getApplicationContext().getPackageName())));
                    articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionText3.setText(articleSpannable);
                    optionText3.append("\n" + word_without_article);
                } else {
                    optionText3.setText(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                }
            }
            optionText3.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if (difficulty == 3) {
                optionImage3.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + correctAnswer,
                        "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        } else {
            if (difficulty == 2) {
                if (showArticles) {
                    String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                    SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + correctAnswer + "_art",
                            "string", getActivity().getApplicationContext().getPackageName())));
                    articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionText4.setText(articleSpannable);
                    optionText4.append("\n" + word_without_article);
                } else {
                    optionText4.setText(getResources().getIdentifier("@string/" + typePrefix + correctAnswer,
                            "string", getActivity().getApplicationContext().getPackageName()));
                }
            }
            optionText4.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if (difficulty == 3) {
                optionImage4.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + correctAnswer,
                        "drawable", getActivity().getApplicationContext().getPackageName()));

            }
        }
    }

    /**
     * Shakes the tapped card and paints it red; the red background stays until applyBackgrounds or
     * the next round resets it.
     */
    private void showWrongAnswer(LinearLayout wrongLayout) {


        wrongLayout.startAnimation(shakeAnimation);
        wrongLayout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_red_incorrect"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));

    }

    /**
     * Handles a card tap by comparing the card's tag, set in setupRound to its word id, with
     * correctAnswer. Sound feedback goes to the host activity, which must be Minigames in practice
     * mode, Exam_trophy when the "trofeo" argument is true, or Exam otherwise.
     */
    private void checkAnswer(LinearLayout layout) {
        // The tag holds an Integer from choices, so the cast unboxes it.
        int selectedId = (int) layout.getTag();

        if (correctAnswer == selectedId) {

            // Exam feedback sounds go through the exam activity; practice mode lets Minigames
            // handle the correct answer.
            if (examMode) {
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playButtonSound();
                } else {
                    ((Exam) getActivity()).playTickSound();
                }

            } else {
                ((Minigames) getActivity()).onCorrectAnswer();

            }

            highlightCorrect(correctAnswer, layout);

            disableChoices();
            correctCount++;


            // Practice mode counts progress toward goal; exam mode reports the single question as
            // done.
            if (!examMode) {
                showTimer();
                listener.onProgress(true, correctCount);

                // Finishes when correctCount reaches goal: with goal 10, the tenth correct answer
                // gives 10 + 1 > 10 and calls finishGame.
                if (correctCount+1 > goal) {
                    finishGame();
                    finished = true;

                } else {
                    // Waits 2 s with the green card and timer icon shown, then clears them and
                    // deals a new round; skipped if paused, in which case onResume deals the
                    // round.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (resumed) {
                                hideTimer();
                                setupRound();
                                applyBackgrounds();
                            }


                        }
                    }, 2000);

                }

            } else {
                // Exam mode moves on at once; the listener decides what follows.
                showTimer();
                listener.onNextQuestion(true);

            }


        } else {
            // Locked first so no second tap lands while the shake runs.
            disableChoices();
            showWrongAnswer(layout);

            if (examMode) {


                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playWrongSound();
                } else {
                    ((Exam) getActivity()).playCoinSound();
                }
                // In exam mode a wrong answer also ends the question.
                listener.onAnswered(true);

                // After 500 ms the correct card is revealed in green next to the red one, using
                // correctLayout recorded in setupRound.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (resumed) {


                            highlightCorrect(correctAnswer, correctLayout);

                            showTimer();

                        }
                    }
                }, 500);
            } else {
                ((Minigames) getActivity()).onWrongAnswer();

                // Practice mode lets the player try the same round again: after 400 ms the cards
                // are unlocked and applyBackgrounds clears the red card.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {


                            enableChoices();

                            // Only the backgrounds are reset; the round, its cards and its target
                            // stay the same.
                            applyBackgrounds();
                        }

                    }
                }, 400);
            }


        }


    }


    /**
     * Locks the four cards and the sound badge, plus the hint button in exam mode.
     */
    private void disableChoices() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        badgeImage.setEnabled(false);
        if (examMode) {
            hintButton.setEnabled(false);
        }

    }

    /**
     * Unlocks cards according to hintStage, so after a hint only the two remaining cards come
     * back, and re-enables the badge and, in exam mode, the hint button.
     */
    private void enableChoices() {
        if (hintStage==5) {
            option1Layout.setEnabled(true);
            option2Layout.setEnabled(true);
            option3Layout.setEnabled(true);
            option4Layout.setEnabled(true);
        } else if (hintStage==0 || hintStage==3){
            option2Layout.setEnabled(false);
            option3Layout.setEnabled(false);
            option1Layout.setEnabled(true);
            option4Layout.setEnabled(true);
        }
        else if (hintStage==1 || hintStage==2){
            option1Layout.setEnabled(false);
            option4Layout.setEnabled(false);
            option2Layout.setEnabled(true);
            option3Layout.setEnabled(true);
        }
        badgeImage.setEnabled(true);
        if (examMode) {
            hintButton.setEnabled(true);
        }

    }

    /**
     * Locks the cards and schedules the two end callbacks; checkAnswer sets finished right after
     * calling it.
     */
    private void finishGame() {
        disableChoices();

        // onDone fires after 500 ms and onNextQuestion after 2500 ms; each is owed to onResume if
        // the fragment is paused at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    listener.onDone();
                } else {
                    doneOwed = true;
                }

            }
        }, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    listener.onNextQuestion(true);
                } else {
                    nextOwed = true;
                }

            }
        }, 2500);
    }

    /**
     * Deals one round. Practice mode takes the next word from wordOrder and a new random
     * difficulty; exam mode uses examWordId with the difficulty from the arguments. It then fills
     * choices with the target plus three other ids, fills the four cards in choices order, hides
     * text or pictures by difficulty, and after 750 ms pulses the badge and plays the word, which
     * keeps the cards locked until the pulse ends.
     */
    private void setupRound() {

        if (!examMode) {
            // The raw list holds Integers, so the cast unboxes the id.
            correctAnswer = (int) wordOrder.get(wordIndex);
            wordIndex++;
            // Wraps to the start once every word was asked, so a goal larger than wordCount
            // repeats the same shuffled order.
            if (wordIndex == wordCount) {
                wordIndex = 0;
            }
            Random ran = new Random();
            difficulty = ran.nextInt(3) + 1;
            // Redraws from 1..3 until the value differs from the last round; since
            // previousDifficulty starts at 1, the first practice round is always 2 or 3.
            while (difficulty == previousDifficulty) {
                difficulty = ran.nextInt(3) + 1;
            }
            previousDifficulty = difficulty;
        } else {
            correctAnswer = examWordId;
        }

        // Only the first five shuffled ids are read below, so wordCount must be at least 5 or
        // allIds.get fails.
        Collections.shuffle(allIds);

        choices.clear();
        choices.add(correctAnswer);

        // Up to five candidates are scanned: if the target is among them, the other four give
        // three distractors; if not, the first three are taken and the fourth triggers the break.
        for (int i = 0; i < 5; i++) {
            if ((int) allIds.get(i) != correctAnswer) {
                if (choices.size() == 4) {
                    break;
                }
                choices.add((int) allIds.get(i));
            }
        }
        // Shuffling puts the target on a random card; the card index is then its position in
        // choices.
        Collections.shuffle(choices);

        // Records which card holds the answer for the exam reveal in checkAnswer; each card slot
        // below does the same check for its own index.
        if ((int) choices.get(0) == correctAnswer) {
            correctLayout = option1Layout;
        }
        option1Layout.setTag(choices.get(0));

        optionImage1.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + choices.get(0), "drawable",
                getActivity().getApplicationContext().getPackageName()));
        // With articles, the "_art" string is shown in grey above the word; without, the word
        // string resource is set by id.
        if (showArticles) {
            String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(0),
                    "string", getActivity().getApplicationContext().getPackageName()));
            SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(0) + "_art",
                    "string", getActivity().getApplicationContext().getPackageName())));
            articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            optionText1.setText(articleSpannable);
            optionText1.append("\n" + word_without_article);
        } else {
            optionText1.setText(getResources().getIdentifier("@string/" + typePrefix + choices.get(0),
                    "string", getActivity().getApplicationContext().getPackageName()));
        }
        // Text size comes from TextSizeCalculator using the screen diagonal and whether the
        // article line is present.
        optionText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenScale, optionText1, "Minigame_1_fragment", showArticles));
        if ((int) choices.get(1) == correctAnswer) {
            correctLayout = option2Layout;
        }
        option2Layout.setTag(choices.get(1));

        optionImage2.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + choices.get(1), "drawable",
                getActivity().getApplicationContext().getPackageName()));
        if (showArticles) {
            String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(1),
                    "string", getActivity().getApplicationContext().getPackageName()));
            SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(1) + "_art",
                    "string", getActivity().getApplicationContext().getPackageName())));
            articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            optionText2.setText(articleSpannable);
            optionText2.append("\n" + word_without_article);
        } else {
            optionText2.setText(getResources().getIdentifier("@string/" + typePrefix + choices.get(1),
                    "string", getActivity().getApplicationContext().getPackageName()));
        }
        optionText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenScale, optionText2, "Minigame_1_fragment", showArticles));

        if ((int) choices.get(2) == correctAnswer) {
            correctLayout = option3Layout;
        }

        option3Layout.setTag(choices.get(2));


        optionImage3.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + choices.get(2), "drawable",
                getActivity().getApplicationContext().getPackageName()));
        if (showArticles) {
            String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(2),
                    "string", getActivity().getApplicationContext().getPackageName()));
            SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(2) + "_art",
                    "string", getActivity().getApplicationContext().getPackageName())));
            articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            optionText3.setText(articleSpannable);
            optionText3.append("\n" + word_without_article);
        } else {
            optionText3.setText(getResources().getIdentifier("@string/" + typePrefix + choices.get(2),
                    "string", getActivity().getApplicationContext().getPackageName()));
        }
        optionText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenScale, optionText3, "Minigame_1_fragment", showArticles));


        if ((int) choices.get(3) == correctAnswer) {
            correctLayout = option4Layout;
        }
        option4Layout.setTag(choices.get(3));

        optionImage4.setImageResource(getResources().getIdentifier("@drawable/" + typePrefix + choices.get(3), "drawable",
                getActivity().getApplicationContext().getPackageName()));
        if (showArticles) {
            String word_without_article = getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(3),
                    "string", getActivity().getApplicationContext().getPackageName()));
            SpannableString articleSpannable = new SpannableString(getString(getResources().getIdentifier("@string/" + typePrefix + choices.get(3) + "_art",
                    "string", getActivity().getApplicationContext().getPackageName())));
            articleSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            optionText4.setText(articleSpannable);
            optionText4.append("\n" + word_without_article);
        } else {
            optionText4.setText(getResources().getIdentifier("@string/" + typePrefix + choices.get(3),
                    "string", getActivity().getApplicationContext().getPackageName()));
        }
        optionText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenScale, optionText4, "Minigame_1_fragment", showArticles));

        optionText1.setTextColor(getResources().getColor(R.color.dark_textcolor));
        optionText2.setTextColor(getResources().getColor(R.color.dark_textcolor));
        optionText3.setTextColor(getResources().getColor(R.color.dark_textcolor));
        optionText4.setTextColor(getResources().getColor(R.color.dark_textcolor));




        // Difficulty 2 replaces all four texts with underscores in light grey; highlightCorrect
        // later restores only the correct card's text.
        if (difficulty == 2) {
            optionText1.setText("_ _ _ _ _ _");
            optionText2.setText("_ _ _ _ _ _");
            optionText3.setText("_ _ _ _ _ _");
            optionText4.setText("_ _ _ _ _ _");
            optionText1.setTextColor(0xffd3d3d3);
            optionText2.setTextColor(0xffd3d3d3);
            optionText3.setTextColor(0xffd3d3d3);
            optionText4.setTextColor(0xffd3d3d3);
        } else if (difficulty == 3) {

            // All three branches set the same hidden picture on every card.
            if (getArguments().containsKey("type_trophy")) {
                String type_trophy = getArguments().getString("type_trophy");
                optionImage1.setImageResource(R.drawable.picture_hidden);
                optionImage2.setImageResource(R.drawable.picture_hidden);
                optionImage3.setImageResource(R.drawable.picture_hidden);
                optionImage4.setImageResource(R.drawable.picture_hidden);


            } else if (examMode) {
                optionImage1.setImageResource(R.drawable.picture_hidden);
                optionImage2.setImageResource(R.drawable.picture_hidden);
                optionImage3.setImageResource(R.drawable.picture_hidden);
                optionImage4.setImageResource(R.drawable.picture_hidden);

            } else {

                optionImage1.setImageResource(R.drawable.picture_hidden);
                optionImage2.setImageResource(R.drawable.picture_hidden);
                optionImage3.setImageResource(R.drawable.picture_hidden);
                optionImage4.setImageResource(R.drawable.picture_hidden);
            }
        }

        // After 750 ms, and only while the listener reports itself active, pulses the badge (the
        // pulse listener locks cards on start and unlocks them on end) and plays the target word.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // getActivity is checked before each cast because the fragment may have been
                // detached during the delay.
                if (listener.isActive()) {
                    badgeImage.startAnimation(pulseAnimation);
                    if (examMode) {
                        if (getArguments().getBoolean("trofeo")) {
                            if (getActivity() !=null) {
                                ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                            }
                        } else {
                            if (getActivity() !=null) {
                                ((Exam) getActivity()).playWordSound(correctAnswer);
                            }
                        }
                    } else {
                        // In practice mode the sound index is the target's position in wordOrder,
                        // matching the order sounds were loaded in onCreateView.
                        if (getActivity() !=null) {
                            ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(wordOrder.indexOf(correctAnswer)), 1, 1, 1, 0, 1f);
                        }
                    }
                }
            }
        }, 750);
    }

    /**
     * Hides the timer icon and stops its fade-in before the next round.
     */
    private void hideTimer() {
        timerIcon.setVisibility(View.INVISIBLE);
        timerIcon.clearAnimation();
    }

    /**
     * Shows the timer icon with a fade-in while the game waits after an answer.
     */
    private void showTimer() {
        timerIcon.setVisibility(View.VISIBLE);
        timerIcon.startAnimation(fadeInAnimation);
    }

    /**
     * Reads the arguments, sets mode state, and in practice mode builds the shuffled word order
     * and creates and fills the host's SoundPool; then binds views, styles the cards and badge,
     * prepares the animations, deals the first round and sets up the exam hint button. setupRound
     * runs only after the timer icon and fadeInAnimation exist, and pulseAnimation must be loaded
     * before it too because setupRound's delayed runnable starts it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_minigame_1, container, false);

        typePrefix = getArguments().getString("type");
        wordCount = getArguments().getInt("num");
        examMode = getArguments().getBoolean("exam");
        showArticles=getArguments().getBoolean("mostrar_articulos");
        // Card shapes depend on the "shape" preference; the hint button depends on "num_monedas"
        // from the same preferences.
        prefs = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shapeSuffix= prefs.getString("shape","");
        // Exam mode takes its single word and difficulty from the arguments and needs only one
        // correct answer.
        if (examMode) {
            goal = 1;
            difficulty = getArguments().getInt("difficult");
            correctCount = 0;
            examWordId = getArguments().getInt("num_word");
            diamondMode = getArguments().getBoolean("diamond");
        } else {
            goal = getArguments().getInt("goal");
            difficulty = 1;
            previousDifficulty = 1;
            correctCount = 0;
            wordIndex = 0;
            wordOrder = new ArrayList();
            // Word ids run from 1 to wordCount inclusive, matching resource names typePrefix + id.
            for (int i = 1; i < wordCount + 1; i++) {
                wordOrder.add(i);
            }
            Collections.shuffle(wordOrder);

            // Create audio attributes for the SoundPool
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            // Initialize the SoundPool
            ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                    .setMaxStreams(5) // Maximum number of simultaneous sounds
                    .setAudioAttributes(audioAttributes)
                    .build();

            // Load the sounds into the SoundPool
            ((Minigames) getActivity()).correctSoundId = (((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_correct, 0));
            ((Minigames) getActivity()).wrongSoundId = (((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_wrong, 0));

            // Sounds are loaded in wordOrder order and appended to the host's wordSoundIds, so
            // wordSoundIds index i holds the sound of wordOrder.get(i).
            for (int i = 0; i < wordCount; i++) {
                ((Minigames) getActivity()).wordSoundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(), getResources().
                        getIdentifier("@raw/" + typePrefix + wordOrder.get(i), "raw", getActivity().getApplicationContext().getPackageName()), 0));

            }
            ((Minigames) getActivity()).finishSoundId = (((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_end, 0));
            ((Minigames) getActivity()).coinSoundId = (((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_coin, 0));

        }
        choices = new ArrayList();
        allIds = new ArrayList();
        // Built in both modes, since exam rounds also draw distractors from it.
        for (int i = 1; i < wordCount + 1; i++) {
            allIds.add(i);
        }

        quicksandFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        fredokaFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fredoka_medium.ttf");
        // screenScale is read by setupRound and the hint text size below, so it is set before
        // either.
        screenScale = DisplayUtil.getDiagonalPixels(getActivity());

        option1Layout = rootView.findViewById(R.id.linearLayout_card1);
        option2Layout = rootView.findViewById(R.id.linearLayout_card2);
        option3Layout = rootView.findViewById(R.id.linearLayout_card3);
        option4Layout = rootView.findViewById(R.id.linearLayout_card4);

        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        optionImage1 = rootView.findViewById(R.id.imageview_card1);
        optionImage2 = rootView.findViewById(R.id.imageview_card2);
        optionImage3 = rootView.findViewById(R.id.imageview_card3);
        optionImage4 = rootView.findViewById(R.id.imageview_card4);

        optionText1 = rootView.findViewById(R.id.text_card1);
        optionText2 = rootView.findViewById(R.id.text_card2);
        optionText3 = rootView.findViewById(R.id.text_card3);
        optionText4 = rootView.findViewById(R.id.text_card4);

        badgeImage = rootView.findViewById(R.id.imageview_badge);
        hintButton = rootView.findViewById(R.id.imageview_light);


        // Cards start locked; the pulse of the first sound cue unlocks them when it ends.
        disableChoices();

        option1Layout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));
        option2Layout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));
        option3Layout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));
        option4Layout.setBackgroundResource(getResources().
                getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable",
                        getActivity().getApplicationContext().getPackageName()));
        // Same badge styling as applyBackgrounds, applied once at creation.
        if (getArguments().containsKey("type_trophy")) {
            String type_trophy = getArguments().getString("type_trophy");

            badgeImage.setBackgroundResource(getResources().
                    getIdentifier("@drawable/shape_circle_withshadow_" + type_trophy, "drawable",
                            getActivity().getApplicationContext().getPackageName()));
        } else {
            if (examMode) {
                if (diamondMode) {

                    badgeImage.setBackgroundResource(R.drawable.badge_bg_diamond);
                    badgeImage.setImageResource(R.drawable.badge_sound_diamond);
                } else {

                    badgeImage.setBackgroundResource(R.drawable.badge_bg_exam);
                    badgeImage.setImageResource(R.drawable.badge_sound_exam);
                }
            }
        }

        // Tapping the badge replays the current word with a pulse, which locks the cards for its
        // duration.
        badgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                badgeImage.startAnimation(pulseAnimation);
                if (examMode) {
                    if (getArguments().getBoolean("trofeo")) {
                        ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                    } else {
                        ((Exam) getActivity()).playWordSound(correctAnswer);
                    }
                } else {
                    ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(wordOrder.indexOf(correctAnswer)), 1, 1, 1, 0, 1f);

                }
            }
        });


        optionText1.setTypeface(quicksandFont);
        optionText2.setTypeface(quicksandFont);
        optionText3.setTypeface(quicksandFont);
        optionText4.setTypeface(quicksandFont);


        pulseAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.badge_pulse);
        // Locking on start and unlocking on end keeps cards unusable while the word is being
        // announced.
        pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableChoices();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableChoices();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shakeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);

        timerIcon = rootView.findViewById(R.id.imageview_timer);

        timerIcon.setVisibility(View.INVISIBLE);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_image);


        // Runs before the hint views are looked up, which works because setupRound does not touch
        // them.
        setupRound();

        hintAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.help_animation);
        // When the hint animation ends, the coin and its count are hidden and the button switches
        // to the variant drawable ending in "2".
        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintIcon.setVisibility(View.INVISIBLE);
                hintCountText.setVisibility(View.INVISIBLE);
                if (getArguments().containsKey("type_trophy")) {
                    String type_trophy = getArguments().getString("type_trophy");
                    hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + type_trophy + "2", "drawable",
                            getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (examMode) {
                        if (diamondMode) {
                            hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable",
                                    getActivity().getApplicationContext().getPackageName()));
                        } else {
                            hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam2", "drawable",
                                    getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hintIcon = rootView.findViewById(R.id.imageview_coin);
        hintCountText = rootView.findViewById(R.id.textview_num_coins_minigame);

        hintCountText.setTypeface(fredokaFont);
        // Sized from the screen diagonal: a 2000 px diagonal gives 0.014 × 2000 × 1.1 = 30.8 px.
        hintCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014 * screenScale * 1.1));
        hintCountText.setText(String.valueOf(5));

        hintButton.setVisibility(View.INVISIBLE);
        hintIcon.setVisibility(View.INVISIBLE);
        hintCountText.setVisibility(View.INVISIBLE);
        hintButton.setEnabled(false);
        if (examMode) {
            // The hint button is shown and usable only in exam mode and only when the stored
            // "num_monedas" is at least 5.
            if (prefs.getInt("num_monedas", 0) > 4) {

                hintButton.setVisibility(View.VISIBLE);
                hintIcon.setVisibility(View.VISIBLE);
                hintCountText.setVisibility(View.VISIBLE);
                hintButton.setEnabled(true);

                if (getArguments().containsKey("type_trophy")) {
                    String type_trophy = getArguments().getString("type_trophy");
                    hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + type_trophy, "drawable",
                            getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (examMode) {
                        if (diamondMode) {
                            hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable",
                                    getActivity().getApplicationContext().getPackageName()));
                        } else {
                            hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable",
                                    getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }
            }
        }
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Guarded so repeated taps start only one hint.
                if (!hintInProgress) {

                    hintInProgress = true;

                    listener.onHelpRequested("minigame1");
                    // Runs 750 ms with 10 ms ticks, animating the count text before the cards are
                    // removed.
                    final CountDownTimer timer = new CountDownTimer(750, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (resumed) {

                                // Integer division steps the shown value as time runs out: 700 ms
                                // left gives 5 − 4 = 1, 300 ms gives 5 − 2 = 3, under 150 ms gives
                                // 5.
                                hintCountText.setText(String.valueOf(5 - millisUntilFinished / 150));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (resumed) {


                                hintButton.startAnimation(hintAnimation);

                                // Finds the correct card's index in choices; cards are then
                                // removed in pairs so the correct card and one other stay.
                                hintStage = 0;
                                for (int i = 0; i < choices.size(); i++) {
                                    if (choices.get(i).equals(correctAnswer)) {
                                        hintStage = i;
                                    }
                                }
                                // Correct on card 1 or 4 keeps cards 1 and 4; correct on card 2 or
                                // 3 keeps cards 2 and 3. The removed cards are faded to 20% and
                                // disabled.
                                if (hintStage == 0 || hintStage == 3) {
                                    option2Layout.setAlpha(0.2f);
                                    option2Layout.setEnabled(false);
                                    option3Layout.setAlpha(0.2f);
                                    option3Layout.setEnabled(false);
                                } else if (hintStage == 1 || hintStage == 2) {
                                    option1Layout.setAlpha(0.2f);
                                    option1Layout.setEnabled(false);
                                    option4Layout.setAlpha(0.2f);
                                    option4Layout.setEnabled(false);
                                }
                            }
                        }
                    };

                    // The counter animation starts 300 ms after the tap, and at the same time the
                    // coin icon turns to its disabled image.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (resumed) {
                                timer.start();
                                hintIcon.setImageResource(R.drawable.coin_disabled);
                                hintCountText.setTextColor(getResources().getColor(R.color.dark_textcolor));
                            }

                        }
                    }, 300);
                }
            }
        });
        return rootView;
    }


    /**
     * Stops the timer icon animation and marks the fragment as paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        timerIcon.clearAnimation();
        // Delayed callbacks and timer ticks check this flag, so work scheduled before the pause
        // does nothing afterwards; only the finish callbacks are owed to onResume.
        resumed = false;
    }

    /**
     * Marks the fragment active again, deals a fresh practice round if one was dropped while
     * paused, then sends any end callbacks owed from finishGame.
     */
    @Override
    public void onResume() {
        super.onResume();
        // resumed starts as true, so the first onResume after creation does not deal a second
        // round; only a return from onPause does, and not in exam mode or after the game finished.
        if (!resumed && !examMode && !finished) {
            setupRound();
            applyBackgrounds();
        }
        resumed = true;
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
     * Routes each card tap to checkAnswer with that card's layout; other ids are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.linearLayout_card1:
                checkAnswer(option1Layout);
                break;
            case R.id.linearLayout_card2:
                checkAnswer(option2Layout);
                break;
            case R.id.linearLayout_card3:
                checkAnswer(option3Layout);
                break;
            case R.id.linearLayout_card4:
                checkAnswer(option4Layout);
                break;
            default:
                break;
        }
    }

    /**
     * The host activity must implement GameListener; otherwise the cast fails and a
     * ClassCastException with the activity's name is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GameListener) activity;
        } catch (ClassCastException ce) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentListener");
        }
    }


}
