/*
 * Shows one picture-naming question: the picture for the word at index correctIndex above two or
 * four text options built from string resources, with colours, sounds and callbacks to the host
 * activity through GameListener as the player answers. onCreateView reads the arguments and
 * preferences and styles the options for one of four looks: a trophy type, a diamond exam, a plain
 * exam, or practice. It then calls setupQuestion, whose entry animation keeps the options disabled
 * until it ends. A tap goes through onClick to onOptionSelected, which compares the option's tag
 * with correctIndex and either reports the right answer or marks the wrong one, then shows the
 * right one in exams or re-enables the choices in practice. Delayed steps check the resumed flag
 * and leave their work in pendingAction while the fragment is paused, so onResume can finish it.
 * In exams with enough coins, a one-use help button runs a short count and then fades two options,
 * never the correct one.
 */
package app.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.weltano.learnamericanenglish.forkidsandbeginners.Exam;
import com.weltano.learnamericanenglish.forkidsandbeginners.Exam_trophy;
import com.weltano.learnamericanenglish.forkidsandbeginners.Minigame_2;
import com.weltano.learnamericanenglish.forkidsandbeginners.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so the four option views share one click handler. The host
 * activity must implement GameListener, and for sounds it must also be one of Exam_trophy, Exam or
 * Minigame_2, matching the arguments; onOptionSelected casts to those types.
 */
public class QuestionFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host activity and called for onNextQuestion, onAnswered and
     * onHelpRequested. Every call on it assumes onAttach has already run.
     */
    GameListener listener;
    private LinearLayout questionLayout;
    private LinearLayout bottomLayout;
    private TextView optionOne;
    private TextView optionTwo;
    private TextView optionThree;
    private TextView optionFour;
    /**
     * The option view whose tag equals correctIndex, chosen in setupQuestion. showCorrectOutcome
     * paints it green, and the help countdown uses it to pick which pair of options to fade. It is
     * null until setupQuestion runs.
     */
    private TextView correctOption;
    private ImageView pictureView;
    private ImageView twoChoiceImageA;
    private ImageView twoChoiceImageB;
    private ImageView fourChoiceImageA;
    private ImageView fourChoiceImageB;
    private ImageView helpButton;
    private TextView counterText;
    /**
     * Starts INVISIBLE. showOverlay makes it visible and plays overlayAnimation whenever a
     * question ends, whether by a right tap or by an exam miss. onPause clears its animation.
     */
    private ImageView overlay;
    private Animation overlayAnimation;
    private Animation wrongAnimation;
    private Animation helpAnimation;
    /**
     * Found after the help animation's listener is built; that listener only reads it when the
     * animation ends, so the late lookup is enough.
     */
    private ImageView coinIcon;
    private Animation enterAnimation;
    private Typeface quicksandFont;
    private Typeface fredokaFont;
    private SharedPreferences preferences;
    /**
     * Read once from the "shape" preference and appended to every shape drawable name resolved
     * through getIdentifier. One preference therefore switches the question box, the option
     * backgrounds and the green and red highlights together.
     */
    private String shapeSuffix;
    /**
     * examMode comes from the "exam" argument. diamondMode is read only in the exam branch of
     * onCreateView that runs when there is no "type_trophy" argument, so it stays false in
     * practice and trophy runs.
     */
    private boolean examMode, diamondMode;
    /**
     * Value from DisplayUtil.getDiagonalPixels. It is passed to TextSizeCalculator for option text
     * and scaled directly for the help counter's text size.
     */
    private double scale;
    /**
     * Comes from the "mostrar_articulos" argument. When true, each option's text is article,
     * newline, noun, and every recolouring in this class spans index 0 up to that newline to tint
     * only the article.
     */
    private boolean showArticles;
    /**
     * pendingAction is 0 when nothing is waiting, 1 when an exam-mode miss still owes the
     * correct-answer display, 2 when a practice-mode miss still owes the re-enable, and 3 when a
     * right answer still owes its report.
     */
    private int level, pendingAction = 0;
    /**
     * Inflated from fragment_minigame_3 and returned by onCreateView; every view field is looked
     * up from it.
     */
    private View rootView;
    /**
     * Prefix shared by resource names: wordType + index names the noun string, wordType + index +
     * "_art" names its article, and wordType + correctIndex names the picture drawable.
     */
    private String wordType;
    /**
     * correctIndex is the 1-based index of the pictured word among optionCount candidate words.
     * Option tags use the same numbering, and that is how a tap is graded.
     */
    private int correctIndex, optionCount;
    /**
     * Makes help single-use for this fragment. It is set before any delayed work, so a second tap
     * during the 300 ms wait or the countdown does nothing.
     */
    private boolean helpUsed = false;
    /**
     * False between onPause and onResume. Every delayed Runnable and every timer callback checks
     * it before touching views, sounds or the listener.
     */
    private boolean resumed = true;

    /**
     * Grades a tapped option by comparing its Integer tag, set in setupQuestion, with
     * correctIndex. The host activity is cast by mode: in exams the "trofeo" argument picks
     * Exam_trophy over Exam, and practice uses Minigame_2. Any other activity type makes the cast
     * throw ClassCastException. Both outcomes disable the options at once, so a second tap cannot
     * be graded while feedback plays.
     */
    private void onOptionSelected(TextView option) {
        // The cast unboxes the Integer tag. A tag of any other type, or no tag, would throw here.
        if (correctIndex == (int) option.getTag()) {
            if (examMode) {
                // Trophy exams play the word sound by the "posicion_array" argument, while plain
                // exams and practice play it by correctIndex.
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playButtonSound();
                    // The word sound follows the feedback sound by 500 ms. If the fragment was
                    // paused by then, it is dropped rather than deferred, unlike the steps tracked
                    // in pendingAction.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                            }
                        }
                    }, 500);
                } else {
                    ((Exam) getActivity()).playTickSound();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                ((Exam) getActivity()).playWordSound(correctIndex);
                            }
                        }
                    }, 500);
                }
            } else {
                ((Minigame_2) getActivity()).playCoinSound();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            ((Minigame_2) getActivity()).playWordSound(correctIndex);
                        }
                    }
                }, 500);
            }
            // Green highlight for the tapped option. The name is the fixed base plus shapeSuffix,
            // resolved at run time, so it matches the shape family the player chose.
            option.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            // Text turns dark only in the looks whose options use white text: trophy, diamond exam
            // and practice. The plain exam look already uses the dark text colour, so it gets just
            // the new background.
            if (getArguments().containsKey("type_trophy")) {
                option.setTextColor(getResources().getColor(R.color.black_textcolor));
                if (showArticles) {
                    Spannable custom = new SpannableString(option.getText());
                    // Each span runs from 0 to the option's own newline, so it covers just that
                    // option's article, whatever its length.
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Replacing the text with the spanned copy keeps the same characters and only
                    // changes the article's colour.
                    option.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        option.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(option.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            option.setText(custom);
                        }
                    }
                } else {
                    option.setTextColor(getResources().getColor(R.color.black_textcolor));
                    if (showArticles) {
                        Spannable custom = new SpannableString(option.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option.setText(custom);
                    }
                }
            }
            // The overlay and the lock on the options take effect immediately; only the report to
            // the listener waits.
            showOverlay();
            disableOptions();
            // The listener hears of the correct answer 500 ms after the tap, or from onResume if
            // the fragment was paused then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is written before the resumed check. If the fragment is paused,
                    // onResume sees 3 and calls onNextQuestion itself; if it is running, the flag
                    // is cleared at once and the listener is called here.
                    pendingAction = 3;
                    if (resumed) {
                        pendingAction = 0;
                        listener.onNextQuestion(true);
                    }
                }
            }, 500);
        } else {
            // Wrong answer: the options are locked first, so nothing else can be tapped while the
            // option shakes and turns red.
            disableOptions();
            if (examMode) {
                // A miss in a plain exam uses Exam's playCoinSound, while trophy exams and
                // practice use playWrongSound.
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playWrongSound();
                } else {
                    ((Exam) getActivity()).playCoinSound();
                }
            } else {
                ((Minigame_2) getActivity()).playWrongSound();
            }
            // The shake animation runs only on the tapped option; the other options keep their
            // look.
            option.startAnimation(wrongAnimation);
            option.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            if (getArguments().containsKey("type_trophy")) {
                option.setTextColor(getResources().getColor(R.color.black_textcolor));
                if (showArticles) {
                    Spannable custom = new SpannableString(option.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    option.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        option.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(option.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            option.setText(custom);
                        }
                    }
                } else {
                    option.setTextColor(getResources().getColor(R.color.black_textcolor));
                    if (showArticles) {
                        Spannable custom = new SpannableString(option.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        option.setText(custom);
                    }
                }
            }
            // Exams allow one try: after 500 ms showCorrectOutcome reveals the right option.
            // Practice allows retries: after 400 ms enableOptions restores every option's normal
            // background and colours, which also removes the red mark.
            if (examMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 1 stays set if the fragment is paused. showCorrectOutcome clears
                        // the flag itself, so onResume can call it directly without resetting
                        // first.
                        pendingAction = 1;
                        if (resumed) {
                            showCorrectOutcome();
                        }
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same set-then-clear pattern as the correct-answer report, with
                        // onResume calling enableOptions if the fragment was paused.
                        pendingAction = 2;
                        if (resumed) {
                            pendingAction = 0;
                            enableOptions();
                        }
                    }
                }, 400);
            }
        }
    }

    /**
     * Reveals the right answer after an exam miss. It plays the overlay, gives correctOption the
     * green background, applies the same text-colour rules as a correct tap, and then calls
     * onAnswered(true). It clears pendingAction first, so neither of its callers, the delayed
     * Runnable or onResume, leaves work owed. The options stay disabled from the miss, and
     * correctOption must already have been set by setupQuestion.
     */
    private void showCorrectOutcome() {
        pendingAction = 0;
        showOverlay();
        correctOption.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        if (getArguments().containsKey("type_trophy")) {
            correctOption.setTextColor(getResources().getColor(R.color.black_textcolor));
            if (showArticles) {
                Spannable custom = new SpannableString(correctOption.getText());
                custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                correctOption.setText(custom);
            }
        } else {
            if (examMode) {
                if (diamondMode) {
                    correctOption.setTextColor(getResources().getColor(R.color.black_textcolor));
                    if (showArticles) {
                        Spannable custom = new SpannableString(correctOption.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        correctOption.setText(custom);
                    }
                }
            } else {
                correctOption.setTextColor(getResources().getColor(R.color.black_textcolor));
                if (showArticles) {
                    Spannable custom = new SpannableString(correctOption.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    correctOption.setText(custom);
                }
            }
        }
        // The question ends here through onAnswered rather than onNextQuestion, which only the
        // correct-tap path calls.
        listener.onAnswered(true);
    }

    /**
     * Disables all four option views, including the ones hidden in the two-option layout, and
     * disables the help button only in exams. It is called when the entry animation starts and on
     * both answer paths.
     */
    private void disableOptions() {
        optionOne.setEnabled(false);
        optionTwo.setEnabled(false);
        optionThree.setEnabled(false);
        optionFour.setEnabled(false);
        if (examMode) {
            helpButton.setEnabled(false);
        }
    }

    /**
     * Re-enables the options and resets their backgrounds, text colours and article spans to the
     * current look, which undoes any green or red mark. It runs when the entry animation ends and
     * after a practice miss.
     */
    private void enableOptions() {
        optionOne.setEnabled(true);
        optionTwo.setEnabled(true);
        optionThree.setEnabled(true);
        optionFour.setEnabled(true);
        // In exams this turns the help button back on; whether the button is visible was decided
        // in onCreateView from the coin count.
        if (examMode) {
            helpButton.setEnabled(true);
        }
        // The look follows the same order of precedence everywhere in this class: a "type_trophy"
        // argument first, then a diamond exam, then a plain exam, then practice.
        if (getArguments().containsKey("type_trophy")) {
            String type = getArguments().getString("type_trophy");
            // Trophy backgrounds are named shape_square_ + the "type_trophy" value + shapeSuffix,
            // so the argument value must match an existing drawable name part.
            optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionOne.setTextColor(Color.WHITE);
            optionTwo.setTextColor(Color.WHITE);
            optionThree.setTextColor(Color.WHITE);
            optionFour.setTextColor(Color.WHITE);
            // The article colour is reset on options one and two always, and on options three and
            // four only when level is 2. The white-text looks pair white text with their own
            // article colour.
            if (showArticles) {
                Spannable custom = new SpannableString(optionOne.getText());
                custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                optionOne.setText(custom);
                custom = new SpannableString(optionTwo.getText());
                custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                optionTwo.setText(custom);
                if (level == 2) {
                    custom = new SpannableString(optionThree.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionThree.setText(custom);
                    custom = new SpannableString(optionFour.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionFour.setText(custom);
                }
            }
        } else {
            // Exams without a trophy type choose between the diamond look and the plain yellow
            // look.
            if (examMode) {
                if (diamondMode) {
                    optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionOne.setTextColor(Color.WHITE);
                    optionTwo.setTextColor(Color.WHITE);
                    optionThree.setTextColor(Color.WHITE);
                    optionFour.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionOne.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionOne.setText(custom);
                        custom = new SpannableString(optionTwo.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionTwo.setText(custom);
                        if (level == 2) {
                            custom = new SpannableString(optionThree.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionThree.setText(custom);
                            custom = new SpannableString(optionFour.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionFour.setText(custom);
                        }
                    }
                } else {
                    // Plain exam look: yellow background, the dark text colour, and a different
                    // article colour from the one used by the white-text looks.
                    optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionOne.setTextColor(getResources().getColor(R.color.black_textcolor));
                    optionTwo.setTextColor(getResources().getColor(R.color.black_textcolor));
                    optionThree.setTextColor(getResources().getColor(R.color.black_textcolor));
                    optionFour.setTextColor(getResources().getColor(R.color.black_textcolor));
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionOne.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionOne.setText(custom);
                        custom = new SpannableString(optionTwo.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionTwo.setText(custom);
                        if (level == 2) {
                            custom = new SpannableString(optionThree.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionThree.setText(custom);
                            custom = new SpannableString(optionFour.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionFour.setText(custom);
                        }
                    }
                }
            } else {
                // Practice look: purple background with white text, the same text and article
                // colours as the trophy and diamond looks.
                optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionOne.setTextColor(Color.WHITE);
                optionTwo.setTextColor(Color.WHITE);
                optionThree.setTextColor(Color.WHITE);
                optionFour.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionOne.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionOne.setText(custom);
                    custom = new SpannableString(optionTwo.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionTwo.setText(custom);
                    if (level == 2) {
                        custom = new SpannableString(optionThree.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionThree.setText(custom);
                        custom = new SpannableString(optionFour.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionFour.setText(custom);
                    }
                }
            }
        }
    }

    /**
     * Builds the question. It picks distractors, shuffles them together with the correct index
     * into the option order, and fills each option's tag, text, colours and size. It then starts
     * the entry animation and loads the picture. Level 1 uses two options and hides the second-row
     * views; any other level uses four. Level 1 needs at least one distractor and other levels
     * need three, or the get calls throw IndexOutOfBoundsException.
     */
    private void setupQuestion() {
        // Every word index except the correct one is a candidate distractor
        List<Integer> distractors = new ArrayList<>();
        // Indices run from 1 to optionCount inclusive. Example: optionCount 5 and correctIndex 3
        // give distractors [1, 2, 4, 5] before the shuffle.
        for (int i = 1; i < optionCount + 1; i++) {
            if (i != correctIndex) {
                distractors.add(i);
            }
        }
        // This shuffle decides which distractors appear; the later shuffle of orderList decides
        // where each word sits.
        Collections.shuffle(distractors);
        // Two-option layout: the four-choice images and bottomLayout are hidden, so only optionOne
        // and optionTwo are filled.
        if (level == 1) {
            fourChoiceImageA.setVisibility(View.GONE);
            fourChoiceImageB.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            // Example: correctIndex 3 with first distractor 5 gives [3, 5]. If the shuffle yields
            // [5, 3], optionOne gets tag 5 and optionTwo gets tag 3 and becomes correctOption.
            List<Integer> orderList = new ArrayList<>();
            orderList.add(correctIndex);
            orderList.add(distractors.get(0));
            Collections.shuffle(orderList);
            // The list's Integer is unboxed against the int, so values are compared. Exactly one
            // position matches, because correctIndex appears in orderList once.
            if (orderList.get(0) == correctIndex) {
                correctOption = optionOne;
            }
            // The tag is what onOptionSelected grades against, so it must be the same index used
            // for the text filled in below.
            optionOne.setTag(orderList.get(0));
            if (showArticles) {
                // The noun and article come from string resources named wordType + index and
                // wordType + index + "_art". For example, wordType "x" and index 3 read "x3" and
                // "x3_art". The article goes first, so the span from 0 to the newline lands on
                // it.
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(0), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(0) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionOne.setText(article);
                optionOne.append("\n" + noun);
            } else {
                // Without articles, setText takes the resource id directly and shows the noun
                // alone, with no newline.
                optionOne.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(0), "string", getActivity().getApplicationContext().getPackageName()));
            }
            // Initial colours: white text for trophy, diamond exam and practice, and the dark text
            // colour for the plain exam. The article span gets the colour that matches each look.
            if (getArguments().containsKey("type_trophy")) {
                optionOne.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionOne.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionOne.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionOne.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionOne.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionOne.setText(custom);
                        }
                    } else {
                        optionOne.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionOne.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionOne.setText(custom);
                        }
                    }
                } else {
                    optionOne.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionOne.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionOne.setText(custom);
                    }
                }
            }
            // Sized only after the text and colour are set. It passes scale, the option view, a
            // fixed key and showArticles to TextSizeCalculator.
            optionOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionOne, "Minigame_3_fragment", showArticles));
            // The second slot is checked separately, because the correct word can be in either
            // position.
            if (orderList.get(1) == correctIndex) {
                correctOption = optionTwo;
            }
            optionTwo.setTag(orderList.get(1));
            if (showArticles) {
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(1), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(1) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionTwo.setText(article);
                optionTwo.append("\n" + noun);
            } else {
                optionTwo.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(1), "string", getActivity().getApplicationContext().getPackageName()));
            }
            if (getArguments().containsKey("type_trophy")) {
                optionTwo.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionTwo.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionTwo.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionTwo.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionTwo.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionTwo.setText(custom);
                        }
                    } else {
                        optionTwo.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionTwo.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionTwo.setText(custom);
                        }
                    }
                } else {
                    optionTwo.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionTwo.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionTwo.setText(custom);
                    }
                }
            }
            optionTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionTwo, "Minigame_3_fragment", showArticles));
            // Starting the entry animation triggers its listener: the options are disabled now and
            // enableOptions runs when it ends.
            questionLayout.startAnimation(enterAnimation);
            // Always the picture of the correct word, whatever the option order.
            pictureView.setImageResource(getResources().getIdentifier("@drawable/" + wordType + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
        } else {
            // Every level other than 1 takes this branch: it hides the two-choice images, shows
            // the four-choice ones and fills all four options.
            twoChoiceImageA.setVisibility(View.GONE);
            twoChoiceImageB.setVisibility(View.GONE);
            fourChoiceImageA.setVisibility(View.VISIBLE);
            fourChoiceImageB.setVisibility(View.VISIBLE);
            // Example: correctIndex 2 with shuffled distractors [4, 1, 5, 3] uses 4, 1 and 5.
            // orderList [2, 4, 1, 5] might shuffle to [1, 5, 2, 4], which makes optionThree the
            // correct option.
            List<Integer> orderList = new ArrayList<>();
            orderList.add(correctIndex);
            orderList.add(distractors.get(0));
            orderList.add(distractors.get(1));
            orderList.add(distractors.get(2));
            Collections.shuffle(orderList);
            // Each of the four slots is checked in turn, and only the slot holding correctIndex
            // sets correctOption.
            if (orderList.get(0) == correctIndex) {
                correctOption = optionOne;
            }
            optionOne.setTag(orderList.get(0));
            if (showArticles) {
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(0), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(0) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionOne.setText(article);
                optionOne.append("\n" + noun);
            } else {
                optionOne.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(0), "string", getActivity().getApplicationContext().getPackageName()));
            }
            if (getArguments().containsKey("type_trophy")) {
                optionOne.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionOne.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionOne.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionOne.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionOne.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionOne.setText(custom);
                        }
                    } else {
                        optionOne.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionOne.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionOne.setText(custom);
                        }
                    }
                } else {
                    optionOne.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionOne.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionOne.setText(custom);
                    }
                }
            }
            optionOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionOne, "Minigame_3_fragment", showArticles));
            if (orderList.get(1) == correctIndex) {
                correctOption = optionTwo;
            }
            optionTwo.setTag(orderList.get(1));
            if (showArticles) {
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(1), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(1) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionTwo.setText(article);
                optionTwo.append("\n" + noun);
            } else {
                optionTwo.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(1), "string", getActivity().getApplicationContext().getPackageName()));
            }
            if (getArguments().containsKey("type_trophy")) {
                optionTwo.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionTwo.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionTwo.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionTwo.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionTwo.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionTwo.setText(custom);
                        }
                    } else {
                        optionTwo.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionTwo.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionTwo.setText(custom);
                        }
                    }
                } else {
                    optionTwo.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionTwo.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionTwo.setText(custom);
                    }
                }
            }
            optionTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionTwo, "Minigame_3_fragment", showArticles));
            // Same steps as the first two options: check for the correct index, tag, text, colour,
            // then size.
            if (orderList.get(2) == correctIndex) {
                correctOption = optionThree;
            }
            optionThree.setTag(orderList.get(2));
            if (showArticles) {
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(2), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(2) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionThree.setText(article);
                optionThree.append("\n" + noun);
            } else {
                optionThree.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(2), "string", getActivity().getApplicationContext().getPackageName()));
            }
            if (getArguments().containsKey("type_trophy")) {
                optionThree.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionThree.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionThree.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionThree.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionThree.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionThree.setText(custom);
                        }
                    } else {
                        optionThree.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionThree.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionThree.setText(custom);
                        }
                    }
                } else {
                    optionThree.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionThree.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionThree.setText(custom);
                    }
                }
            }
            optionThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionThree, "Minigame_3_fragment", showArticles));
            // Last slot; after it correctOption is guaranteed set, because one of the four held
            // correctIndex.
            if (orderList.get(3) == correctIndex) {
                correctOption = optionFour;
            }
            optionFour.setTag(orderList.get(3));
            if (showArticles) {
                String noun = getString(getResources().getIdentifier("@string/" + wordType + orderList.get(3), "string", getActivity().getApplicationContext().getPackageName()));
                Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + wordType + orderList.get(3) + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                optionFour.setText(article);
                optionFour.append("\n" + noun);
            } else {
                optionFour.setText(getResources().getIdentifier("@string/" + wordType + orderList.get(3), "string", getActivity().getApplicationContext().getPackageName()));
            }
            if (getArguments().containsKey("type_trophy")) {
                optionFour.setTextColor(Color.WHITE);
                if (showArticles) {
                    Spannable custom = new SpannableString(optionFour.getText());
                    custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    optionFour.setText(custom);
                }
            } else {
                if (examMode) {
                    if (diamondMode) {
                        optionFour.setTextColor(Color.WHITE);
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionFour.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionFour.setText(custom);
                        }
                    } else {
                        optionFour.setTextColor(getResources().getColor(R.color.black_textcolor));
                        if (showArticles) {
                            Spannable custom = new SpannableString(optionFour.getText());
                            custom.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            optionFour.setText(custom);
                        }
                    }
                } else {
                    optionFour.setTextColor(Color.WHITE);
                    if (showArticles) {
                        Spannable custom = new SpannableString(optionFour.getText());
                        custom.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, custom.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        optionFour.setText(custom);
                    }
                }
            }
            optionFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(scale, optionFour, "Minigame_3_fragment", showArticles));
            // Same ending as the two-option branch: the entry animation gates input and the
            // picture shows the correct word.
            questionLayout.startAnimation(enterAnimation);
            pictureView.setImageResource(getResources().getIdentifier("@drawable/" + wordType + correctIndex, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
    }

    /**
     * Shared by the correct-tap path and showCorrectOutcome, so the overlay appears exactly when a
     * question ends.
     */
    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
        overlay.startAnimation(overlayAnimation);
    }

    /**
     * Reads the arguments and preferences, finds the views, applies the look, prepares the
     * animations, builds the question and sets up help. The order matters: enterAnimation and its
     * listener must exist before setupQuestion starts the animation. Every view used by
     * disableOptions and enableOptions, helpButton included, is also found before then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_minigame_3, container, false);

        // Arguments read here: "type" gives the resource prefix, "num" the word count, "num_word"
        // the correct index, "exam" the mode and "level" the layout.
        wordType = getArguments().getString("type");
        optionCount = getArguments().getInt("num");
        correctIndex = getArguments().getInt("num_word");
        examMode = getArguments().getBoolean("exam");
        level = getArguments().getInt("level");

        showArticles = getArguments().getBoolean("mostrar_articulos");

        // The same preferences file supplies the shape suffix here and the coin count read for the
        // help button below.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shapeSuffix = preferences.getString("shape", "");
        // The option font is set just below; the second font is used only by the help counter.
        quicksandFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        fredokaFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fredoka_medium.ttf");
        scale = DisplayUtil.getDiagonalPixels(getActivity());

        pictureView = rootView.findViewById(R.id.picture);
        questionLayout = rootView.findViewById(R.id.layout_question);
        twoChoiceImageA = rootView.findViewById(R.id.imageA);
        twoChoiceImageB = rootView.findViewById(R.id.imageB);
        fourChoiceImageA = rootView.findViewById(R.id.imageC);
        fourChoiceImageB = rootView.findViewById(R.id.imageD);
        optionOne = rootView.findViewById(R.id.optionA);
        optionOne.setOnClickListener(this);
        optionTwo = rootView.findViewById(R.id.optionB);
        optionTwo.setOnClickListener(this);
        optionThree = rootView.findViewById(R.id.optionC);
        optionThree.setOnClickListener(this);
        optionFour = rootView.findViewById(R.id.optionD);
        optionFour.setOnClickListener(this);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        helpButton = rootView.findViewById(R.id.botonAyuda);

        optionOne.setTypeface(quicksandFont);
        optionTwo.setTypeface(quicksandFont);
        optionThree.setTypeface(quicksandFont);
        optionFour.setTypeface(quicksandFont);

        // The question box uses the grey shape in the same suffix family as the options.
        questionLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey_small" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));

        // Initial option backgrounds follow the same precedence as enableOptions, so a later reset
        // restores the same look.
        if (getArguments().containsKey("type_trophy")) {
            String type = getArguments().getString("type_trophy");
            optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_" + type + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        } else {
            if (examMode) {
                // This is the only place diamondMode is read; every later diamond check depends on
                // this branch having run.
                diamondMode = getArguments().getBoolean("diamond");
                if (diamondMode) {
                    optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            } else {
                optionOne.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionTwo.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionThree.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                optionFour.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_purple" + shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }

        // The entry animation's listener gates input: the options are off while it plays, and
        // enableOptions runs when it ends. setupQuestion is what starts it.
        enterAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fragment_enter);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableOptions();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enableOptions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Shake used on a wrongly tapped option.
        wrongAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);

        // The overlay is hidden until showOverlay reveals it on the first finished answer.
        overlay = rootView.findViewById(R.id.overlay);
        overlay.setVisibility(View.INVISIBLE);
        overlayAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.overlay);

        // Must come after the animations above are loaded. It also sets correctOption, which the
        // help countdown relies on later.
        setupQuestion();

        // When the help animation ends, the coin and counter are hidden and the help icon switches
        // to its "2" variant for the current look. Practice gets no icon change, and help is never
        // shown there anyway.
        helpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.help_animation);
        helpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setVisibility(View.INVISIBLE);
                counterText.setVisibility(View.INVISIBLE);
                if (getArguments().containsKey("type_trophy")) {
                    String type = getArguments().getString("type_trophy");
                    helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + type + "2", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (examMode) {
                        if (diamondMode) {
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

        coinIcon = rootView.findViewById(R.id.iconoAyuda);
        counterText = rootView.findViewById(R.id.cuentaAtras);
        counterText.setTypeface(fredokaFont);
        // Counter size in pixels is scale × 0.014 × 1.1, that is scale × 0.0154; for example,
        // scale 2000 gives 30.8 px.
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale * 0.014 * 1.1));
        // The counter shows 5 before help is used.
        counterText.setText(String.valueOf(5));

        // Help starts hidden and disabled in every mode; only the exam check below can reveal and
        // enable it.
        helpButton.setVisibility(View.INVISIBLE);
        coinIcon.setVisibility(View.INVISIBLE);
        counterText.setVisibility(View.INVISIBLE);
        helpButton.setEnabled(false);

        // The 50% help is only offered in exams when at least five coins are available
        if (examMode) {
            // More than 4 means five or more coins. The count is only read here, and this class
            // never changes it.
            if (preferences.getInt("num_monedas", 0) > 4) {
                helpButton.setVisibility(View.VISIBLE);
                coinIcon.setVisibility(View.VISIBLE);
                counterText.setVisibility(View.VISIBLE);
                helpButton.setEnabled(true);

                if (getArguments().containsKey("type_trophy")) {
                    String type = getArguments().getString("type_trophy");
                    helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + type, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    if (examMode) {
                        if (diamondMode) {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                        } else {
                            helpButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }
            }
        }

        // One-use help: it tells the listener, waits 300 ms, runs a 750 ms count, then fades two
        // options and plays the help animation.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helpUsed) {
                    helpUsed = true;
                    // The listener hears of the help right away, before any countdown, with the
                    // fixed tag "minigame3".
                    listener.onHelpRequested("minigame3");
                    // Ticks every 10 ms and shows 5 - millisUntilFinished / 150 using integer
                    // division. For example, 600 ms left shows 5 - 4 = 1 and 100 ms left shows 5 -
                    // 0 = 5, so the number rises as time runs out.
                    final CountDownTimer timer = new CountDownTimer(750, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (resumed) {
                                counterText.setText(String.valueOf(5 - millisUntilFinished / 150));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (resumed) {
                                // Starting the help animation leads to its end listener, which
                                // hides the coin and counter and swaps the icon.
                                helpButton.startAnimation(helpAnimation);
                                // Fade out and disable two of the wrong options
                                if (correctOption.equals(optionOne) || correctOption.equals(optionFour)) {
                                    optionTwo.setAlpha(0.2f);
                                    optionTwo.setEnabled(false);
                                    optionThree.setAlpha(0.2f);
                                    optionThree.setEnabled(false);
                                } else {
                                    optionOne.setAlpha(0.2f);
                                    optionOne.setEnabled(false);
                                    optionFour.setAlpha(0.2f);
                                    optionFour.setEnabled(false);
                                }
                            }
                        }
                    };
                    // The count begins 300 ms after the tap, when the coin icon changes to its
                    // disabled image and the counter text turns dark. If the fragment is paused at
                    // that moment, none of this starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                timer.start();
                                coinIcon.setImageResource(R.drawable.coin_disabled3);
                                counterText.setTextColor(getResources().getColor(R.color.black_textcolor));
                            }
                        }
                    }, 300);
                }
            }
        });
        return rootView;
    }

    /**
     * Clears the overlay animation and marks the fragment paused, so delayed steps record their
     * work in pendingAction instead of running.
     */
    @Override
    public void onPause() {
        super.onPause();
        overlay.clearAnimation();
        resumed = false;
    }

    /**
     * Sets resumed before replaying pendingAction, so the replayed step and any later Runnables
     * see the fragment as active. Only one value is held at a time, because each answer path sets
     * a single pending value.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Finish a delayed step that was skipped while paused
        if (pendingAction == 1) {
            showCorrectOutcome();
        } else if (pendingAction == 2) {
            pendingAction = 0;
            enableOptions();
        } else if (pendingAction == 3) {
            pendingAction = 0;
            listener.onNextQuestion(true);
        }
    }

    /**
     * Routes the four option ids to onOptionSelected and ignores any other id. Disabled views
     * don't deliver clicks, which is how disableOptions blocks repeat taps.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.optionA) {
            onOptionSelected(optionOne);
        } else if (id == R.id.optionB) {
            onOptionSelected(optionTwo);
        } else if (id == R.id.optionC) {
            onOptionSelected(optionThree);
        } else if (id == R.id.optionD) {
            onOptionSelected(optionFour);
        }
    }

    /**
     * The host activity must implement GameListener. Otherwise the cast fails, and a new
     * ClassCastException naming the activity is thrown, so the fragment never runs without a
     * listener.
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
}
