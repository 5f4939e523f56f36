/*
 * Shows one quiz question as a word at the top and two or four picture options, and reacts when an
 * option is tapped. onCreateView reads the word number, word count, level and mode flags from the
 * arguments. It then builds the options through setupOptions and starts the question animation,
 * whose callbacks fill the text and unlock the options. onOptionClicked marks the tapped option
 * green or red, plays sounds through the host activity and, after short Handler delays, reports to
 * the GameListener or resets the options for another try. Delayed steps check the shared visible
 * flag, and a step skipped while paused is stored in pendingAction and replayed by onResume.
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

/**
 * Must be attached to an activity that implements GameListener, which onAttach checks. Answer
 * sounds also cast the activity to Exam_trophy, Exam or Minigame_2 depending on the exam and
 * trofeo arguments, so the host must match those flags.
 */
public class MinigameFragment extends Fragment implements View.OnClickListener {

    /**
     * correctLayout is set by setupOptions to the layout whose tag equals wordIndex. The hint and
     * the exam-mode reveal both read it.
     */
    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout, optionsRow, correctLayout;
    private ImageView image1, image2, image3, image4, fadeImage, extraImage1, extraImage2;
    private Animation questionInAnim, wrongShakeAnim, fadeInAnim;
    /**
     * Suffix read from preferences and appended to every option background drawable name, so the
     * grey, green and red shapes all come from the same set.
     */
    private String shape;
    private double screenSize;
    private SharedPreferences prefs;
    /**
     * pendingAction records a step whose delayed runnable fired while the fragment was not
     * visible. 1 means reveal the correct option and report a wrong exam answer, 2 means reset the
     * options for another try, 3 means report a right answer, and 0 means nothing is pending.
     */
    private int wordIndex, wordCount, level, pendingAction = 0;
    /**
     * Prefix for string and drawable resource names, combined with a word number to find the
     * question text and each option image.
     */
    private String type;
    /**
     * visible is true between onResume and onPause, and every delayed runnable and timer tick
     * checks it before touching the UI.
     */
    private boolean visible = true, examMode, diamondMode, showArticles;
    private Typeface fredokaTypeface, quicksandTypeface;
    private TextView questionText;
    private ImageView hintButton, hintCoinIcon;
    private TextView hintCountText;
    private Animation hintAnim;
    /**
     * Lets the hint be used once per fragment instance. The button can be enabled again by
     * enableOptions in exam mode, so this flag is what blocks a second use.
     */
    private boolean hintUsed = false;
    private View rootView;
    GameListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game4_minigame_2, container, false);
        // The arguments must be present. Bundle.getInt and getBoolean return 0 and false for
        // missing keys, so a missing level leads to the four-option layout.
        type = getArguments().getString("type");
        wordCount = getArguments().getInt("num");
        examMode = getArguments().getBoolean("exam");
        diamondMode = getArguments().getBoolean("diamond");
        wordIndex = getArguments().getInt("num_word");
        level = getArguments().getInt("level");
        showArticles = getArguments().getBoolean("mostrar_articulos");
        // The preferences supply the shape suffix and the coin count that decides whether the hint
        // is offered.
        prefs = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shape = prefs.getString("shape", "");

        quicksandTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        fredokaTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fredoka_medium.ttf");
        // screenSize scales the hint count text below and is passed to TextSizeCalculator for the
        // question text.
        screenSize = DisplayUtil.getDiagonalPixels(getActivity());
        option1Layout = rootView.findViewById(R.id.option1_layout);
        option1Layout.setOnClickListener(this);
        option2Layout = rootView.findViewById(R.id.option2_layout);
        option2Layout.setOnClickListener(this);
        option3Layout = rootView.findViewById(R.id.option3_layout);
        option3Layout.setOnClickListener(this);
        option4Layout = rootView.findViewById(R.id.option4_layout);
        option4Layout.setOnClickListener(this);
        image1 = rootView.findViewById(R.id.image_option1);
        image2 = rootView.findViewById(R.id.image_option2);
        image3 = rootView.findViewById(R.id.image_option3);
        image4 = rootView.findViewById(R.id.image_option4);
        optionsRow = rootView.findViewById(R.id.options_row);
        extraImage1 = rootView.findViewById(R.id.image_concept1);
        extraImage2 = rootView.findViewById(R.id.image_concept2);
        hintButton = rootView.findViewById(R.id.hint_button);
        questionText = rootView.findViewById(R.id.question);
        questionText.setTypeface(quicksandTypeface);
        // All four options start with the grey background before anything is tapped.
        resetOptionBackgrounds();
        questionInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right_player_name);
        // The listener is attached before setupOptions starts this animation further down. That
        // way the very first run already fills the question text and locks the options.
        questionInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // With articles shown, the text has two lines: first the resource named type plus
                // wordIndex plus "_art" in a fixed color span, then the plain word. For example,
                // type "color" and wordIndex 3 read color3_art and color3.
                if(showArticles) {
                    String complemento =(getString(getResources().getIdentifier("@string/" + type + wordIndex, "string", getActivity().getApplicationContext().getPackageName())));
                    SpannableString spannableString = new SpannableString(getString(getResources().getIdentifier("@string/" + type + wordIndex + "_art", "string", getActivity().getApplicationContext().getPackageName())));
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionText.setText(spannableString);
                    questionText.append("\n"+complemento);
                }
                else {
                    questionText.setText(getResources().getIdentifier("@string/" + type + wordIndex, "string", getActivity().getApplicationContext().getPackageName()));
                }
                // The size is set after the text so the calculator sees the text that will
                // actually be shown.
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenSize, questionText, "Minigame_2_fragment", showArticles));
                // The options stay locked while the question slides in, so a tap can't arrive
                // before the text is set.
                disableOptions();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The options unlock 100 ms after the slide ends, unless the fragment was paused
                // in the meantime.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(visible) enableOptions();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        wrongShakeAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake_answer);
        fadeImage = rootView.findViewById(R.id.fadeImage);
        // The fade image stays hidden until showFadeImage reveals it after a right answer or an
        // exam-mode reveal.
        fadeImage.setVisibility(View.INVISIBLE);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_image);
        setupOptions();
        hintAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out_image);
        // hintAnim fades the used hint button. When it ends, the coin icon and count are hidden
        // and the button switches to the "2" variant of the drawable picked when it was shown,
        // checking trophy type first, then diamond, then exam.
        hintAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                hintCoinIcon.setVisibility(View.INVISIBLE);
                hintCountText.setVisibility(View.INVISIBLE);
                if (getArguments().containsKey("type_trophy")) {
                    String trophyType = getArguments().getString("type_trophy");
                    hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophyType + "2", "drawable", getActivity().getApplicationContext().getPackageName()));
                } else if (examMode) {
                    if (diamondMode) {
                        hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam2", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                }
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        hintCoinIcon = rootView.findViewById(R.id.hint_coin_icon);
        hintCountText = rootView.findViewById(R.id.hint_count);
        hintCountText.setTypeface(fredokaTypeface);
        // For example, a screenSize of 2000 gives 2000 × 0.014 × 1.1 = 30.8 px.
        hintCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenSize*0.014*1.1));
        hintCountText.setText(String.valueOf(5));
        // The hint is hidden and disabled by default and is only offered in exam mode.
        hintButton.setVisibility(View.INVISIBLE);
        hintCoinIcon.setVisibility(View.INVISIBLE);
        hintCountText.setVisibility(View.INVISIBLE);
        hintButton.setEnabled(false);
        if (examMode) {
            // At least five coins ("num_monedas" above 4) are needed to offer the hint. Otherwise
            // the button, icon and count stay hidden.
            if (prefs.getInt("num_monedas", 0) > 4) {
                hintButton.setVisibility(View.VISIBLE);
                hintCoinIcon.setVisibility(View.VISIBLE);
                hintCountText.setVisibility(View.VISIBLE);
                hintButton.setEnabled(true);
                if (getArguments().containsKey("type_trophy")) {
                    String trophyType = getArguments().getString("type_trophy");
                    hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_" + trophyType, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else if (examMode) {
                    if (diamondMode) {
                        hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_diamond", "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        hintButton.setImageResource(getResources().getIdentifier("@drawable/icon_help_50percent_exam", "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                }
            }
        }

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap is ignored because hintUsed was set on the first one.
                if(!hintUsed) {
                    hintUsed = true;
                    // The listener is told as soon as the button is tapped, before any delay or
                    // animation.
                    listener.onHelpRequested("minigame2");
                    // The timer runs for 750 ms with 10 ms ticks that update the count. onFinish
                    // then fades the button and dims two options that are not the correct one.
                    CountDownTimer timer = new CountDownTimer(750, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if(visible) {
                                hintCountText.setText(String.valueOf(5 - millisUntilFinished / 150));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if(visible) {
                                hintButton.startAnimation(hintAnim);
                                // Removes two options that are not the correct one
                                if (!correctLayout.equals(option1Layout) && !correctLayout.equals(option4Layout)) {
                                    // Here the correct option is 2 or 3, so the outer options 1
                                    // and 4 are dimmed to 0.2 alpha and disabled. The else branch
                                    // covers a correct option 1 or 4 by dimming options 2 and 3.
                                    option1Layout.setAlpha(0.2f);
                                    option1Layout.setEnabled(false);
                                    option4Layout.setAlpha(0.2f);
                                    option4Layout.setEnabled(false);
                                } else {
                                    option2Layout.setAlpha(0.2f);
                                    option2Layout.setEnabled(false);
                                    option3Layout.setAlpha(0.2f);
                                    option3Layout.setEnabled(false);
                                }

                            }
                        }
                    };
                    // The countdown and the pressed look start 300 ms after the tap, and only if
                    // the fragment is still visible then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(visible) {
                                timer.start();
                                // The coin icon and count switch to the pressed drawable and color
                                // while the count runs.
                                hintCoinIcon.setImageResource(R.drawable.fondo_edit_text1_pressed);
                                hintCountText.setTextColor(getResources().getColor(R.color.caja4Text_pressed));
                            }
                        }
                    }, 300);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the fragment is marked hidden, pending runnables and timer ticks skip their work,
        // and wrong-answer steps are replayed by onResume.
        fadeImage.clearAnimation();
        visible = false;
    }

    /**
     * Marks the fragment visible again and replays at most one step stored in pendingAction,
     * clearing it first so it runs once. Each delayed runnable overwrites the field, so only the
     * latest skipped step is kept.
     */
    @Override
    public void onResume()  {
        super.onResume();
        visible = true;
        if (pendingAction == 1) {                          // ← restaurar incorrecto
            pendingAction = 0;
            // This is the same reveal as the exam-mode wrong-answer runnable: the correct option
            // turns green, onAnswered(true) is called and the fade image is shown.
            correctLayout.setBackgroundResource(getResources().getIdentifier(
                    "@drawable/shape_green_correct" + shape, "drawable",
                    getActivity().getApplicationContext().getPackageName()));
            listener.onAnswered(true);
            showFadeImage();
        } else if (pendingAction == 2) {
            // This replays the practice-mode retry: options are unlocked and turned grey again.
            pendingAction = 0;
            enableOptions();
            resetOptionBackgrounds();
        } else if (pendingAction == 3) {
            // This replays the right-answer report that was due 500 ms after a correct tap.
            pendingAction = 0;
            listener.onNextQuestion(true);
        }
    }

    /**
     * Gives all four options the grey shape with the shape suffix. It is used at creation and
     * whenever a practice-mode retry resets the options.
     */
    public void resetOptionBackgrounds() {
        option1Layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        option2Layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        option3Layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
        option4Layout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * The tapped layout's tag holds the word number that setupOptions gave it. The answer is right
     * only when that number equals wordIndex.
     */
    private void onOptionClicked(LinearLayout optionLayout){
        if(wordIndex == (Integer) optionLayout.getTag()) {
            if (examMode) {
                // With "trofeo" set, the Exam_trophy host plays the word chosen by the
                // "posicion_array" argument instead of wordIndex.
                if (getArguments().getBoolean("trofeo")) {
                    ((Exam_trophy) getActivity()).playButtonSound();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(visible) {
                                ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                            }
                        }
                    }, 500);
                } else {
                    ((Exam) getActivity()).playTickSound();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(visible) {
                                ((Exam) getActivity()).playWordSound(wordIndex);
                            }
                        }
                    }, 500);
                }
            } else{
                ((Minigame_2) getActivity()).playCoinSound();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(visible) {
                            ((Minigame_2) getActivity()).playWordSound(wordIndex);
                        }
                    }
                }, 500);
            }
            // The right option turns green, all options are locked, and the fade image appears
            // right away. The listener is told 500 ms later.
            optionLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            disableOptions();
            showFadeImage();
            // If the fragment is hidden when the 500 ms delay ends, onResume reports the right
            // answer as pendingAction 3.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pendingAction = 3;
                    if(visible) {
                        pendingAction = 0;
                        listener.onNextQuestion(true);
                    }
                }
            }, 500);
        } else {
            // All options are locked at once, so a second tap can't be counted during the shake.
            disableOptions();
            if(examMode){
                if (getArguments().getBoolean("trofeo")) ((Exam_trophy) getActivity()).playWrongSound();
                else ((Exam) getActivity()).playCoinSound();
            }
            else ((Minigame_2) getActivity()).playWrongSound();
            optionLayout.startAnimation(wrongShakeAnim);
            optionLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect"+shape, "drawable", getActivity().getApplicationContext().getPackageName()));
            // Exam mode gives no second try. After 500 ms the correct option is revealed and
            // onAnswered(true) is called.
            if(examMode){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This is set before the visibility check, so if the fragment is hidden
                        // when the runnable fires, onResume performs the reveal later. When the fragment
                        // is visible, the flag is cleared at once.
                        pendingAction = 1;
                        if(visible) {
                            pendingAction = 0;
                            correctLayout.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct" + shape, "drawable", getActivity().getApplicationContext().getPackageName()));
                            listener.onAnswered(true);
                            showFadeImage();
                        }
                    }
                }, 500);
            }
            else{
                // Practice mode allows retries. After 400 ms the options unlock and go grey again,
                // so the player can tap once more.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This is the same deferral as in exam mode, but for the retry reset,
                        // which onResume replays as pendingAction 2.
                        pendingAction = 2;
                        if(visible) {
                            pendingAction = 0;
                            enableOptions();
                            resetOptionBackgrounds();
                        }
                    }
                }, 400);
            }
        }
    }

    /**
     * In exam mode this also locks the hint button, so the hint can't run while an answer is being
     * handled or while the question slides in.
     */
    private void disableOptions(){
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option3Layout.setEnabled(false);
        option4Layout.setEnabled(false);
        if(examMode) {
            hintButton.setEnabled(false);
        }
    }

    /**
     * Called 100 ms after the question animation ends, on a practice retry, and when onResume
     * replays a retry. In exam mode it also re-enables the hint button.
     */
    private void enableOptions(){
        option1Layout.setEnabled(true);
        option2Layout.setEnabled(true);
        option3Layout.setEnabled(true);
        option4Layout.setEnabled(true);
        if(examMode) {
            hintButton.setEnabled(true);
        }
    }


    /**
     * Fills the option slots with wordIndex plus random distractors. It tags each layout with its
     * word number, sets its image from the drawable named type plus that number, and records
     * correctLayout.
     */
    private void setupOptions(){
        ArrayList<Integer> distractors = new ArrayList<>();
        // Distractors are every word number from 1 to wordCount except wordIndex; for example,
        // wordCount 5 and wordIndex 2 give 1, 3, 4, 5 before shuffling. Level 1 needs at least one
        // distractor and other levels at least three, or distractors.get throws
        // IndexOutOfBoundsException.
        for(int j = 1; j < wordCount+1; j++){
            if(j != wordIndex) distractors.add(j);
        }
        // Shuffling first means the distractors taken from the front of the list are random picks.
        Collections.shuffle(distractors);
        // Level 1 uses two options: the second row is hidden through optionsRow, and the extra
        // concept images stay visible.
        if(level == 1){
            optionsRow.setVisibility(View.GONE);
            ArrayList<Integer> optionList = new ArrayList<>();
            optionList.add(wordIndex);
            optionList.add(distractors.get(0));
            Collections.shuffle(optionList);
            questionText.startAnimation(questionInAnim);
            // Comparing an Integer with an int unboxes it, so this is a numeric match. With
            // optionList [3, 2] and wordIndex 2, option2Layout becomes correctLayout.
            if(optionList.get(0) == wordIndex) correctLayout = option1Layout;
            option1Layout.setTag(optionList.get(0));
            image1.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(0), "drawable", getActivity().getApplicationContext().getPackageName()));
            if(optionList.get(1) == wordIndex) correctLayout = option2Layout;
            option2Layout.setTag(optionList.get(1));
            image2.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(1), "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        else {
            // Levels other than 1 hide the extra concept images and fill all four options.
            extraImage1.setVisibility(View.GONE);
            extraImage2.setVisibility(View.GONE);
            // For example, with wordIndex 2 a shuffled list [4, 2, 5, 1] makes option2Layout
            // correct and shows images type4, type2, type5 and type1 in order.
            ArrayList<Integer> optionList = new ArrayList<>();
            optionList.add(wordIndex);
            optionList.add(distractors.get(0));
            optionList.add(distractors.get(1));
            optionList.add(distractors.get(2));
            Collections.shuffle(optionList);
            questionText.startAnimation(questionInAnim);
            if(optionList.get(0) == wordIndex) correctLayout = option1Layout;
            option1Layout.setTag(optionList.get(0));
            image1.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(0), "drawable", getActivity().getApplicationContext().getPackageName()));
            if(optionList.get(1) == wordIndex) correctLayout = option2Layout;
            option2Layout.setTag(optionList.get(1));
            image2.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(1), "drawable", getActivity().getApplicationContext().getPackageName()));
            if(optionList.get(2) == wordIndex) correctLayout = option3Layout;
            option3Layout.setTag(optionList.get(2));
            image3.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(2), "drawable", getActivity().getApplicationContext().getPackageName()));
            if(optionList.get(3) == wordIndex) correctLayout = option4Layout;
            option4Layout.setTag(optionList.get(3));
            image4.setImageResource(getResources().getIdentifier("@drawable/"+type+optionList.get(3), "drawable", getActivity().getApplicationContext().getPackageName()));
        }
    }

    /**
     * The image is made visible before its fade-in starts. onPause clears this animation.
     */
    private void showFadeImage() {
        fadeImage.setVisibility(View.VISIBLE);
        fadeImage.startAnimation(fadeInAnim);
    }


    /**
     * Sends taps on the four option layouts to onOptionClicked, and ignores any other view id. The
     * hint button has its own listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.option1_layout :
                onOptionClicked(option1Layout);
                break;
            case R.id.option2_layout :
                onOptionClicked(option2Layout);
                break;
            case R.id.option3_layout :
                onOptionClicked(option3Layout);
                break;
            case R.id.option4_layout :
                onOptionClicked(option4Layout);
                break;
        }
    }

    /**
     * The listener is set here, before onCreateView runs. If the activity does not implement
     * GameListener, the ClassCastException is rethrown with the activity's name in the message.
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
