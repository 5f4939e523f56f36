/*
 * Runs a twelve-slot picture-to-word matching round inside a host activity. Each slot holds both
 * an ImageView and a TextView, and only one of the two is shown. onCreateView reads the arguments,
 * binds the views and calls setupGame, which shuffles word indices, loads sounds outside exam
 * mode, fills two half-decks of six ids per side and deals the first half. onClick keeps at most
 * one selected picture and one selected word, and once both exist it calls onMatch or onMismatch;
 * these disable the board, recolour the pair and schedule follow-up work on a Handler. endTurn
 * retires a matched pair and then deals the second half, ends the round through finishRound, or
 * reopens the board, while the resumed flag and the owed-action fields let callbacks that fall due
 * while paused be replayed in onResume.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.quiz.DisplayUtil;
import app.quiz.GameListener;
import app.quiz.TextSizeCalculator;

/**
 * Matching game with twelve slots. Each slot shows either a picture or its word, and the player
 * pairs them by picking one of each kind. A pair matches when both cards carry the same tag. Cards
 * are dealt in two halves of six pairs, and exam mode ends after the first half. The host activity
 * must implement GameListener and, depending on mode, be a Minigames, Exam or Exam_trophy, or the
 * casts on getActivity() throw.
 */
public class MemoryGameFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity cast to GameListener in onAttach. It receives progress, answer, done and
     * next-question events from the turn logic below.
     */
    GameListener listener;
    /**
     * Read once in onCreateView, only to fetch the shape preference.
     */
    private SharedPreferences prefs;
    /**
     * Layout root inflated in onCreateView; the twelve slot views and the spinner are looked up
     * from it.
     */
    private View rootView;
    private Typeface font;
    /**
     * type prefixes every drawable, string and raw resource looked up by word, as type plus a
     * one-based number. shapeSuffix is appended to each background drawable name to pick the
     * preferred shape variant.
     */
    private String type,shapeSuffix;
    /**
     * pairCount is how many words the deck draws from, and goal is the number of matches that ends
     * the round (fixed at 6 in exam mode). matchCount counts matches across both halves and is not
     * reset in this class, and flipDelay is the pause in milliseconds between a match and endTurn.
     */
    private int pairCount, goal,matchCount,flipDelay=1500,cardCount,imagePadding,textPadding,articleLength;
    /**
     * Boxed Booleans, so each must be assigned before it is unboxed. diamondMode is only read from
     * the arguments in exam mode and is only tested inside exam branches.
     */
    private Boolean imageSelected, textSelected, examMode, diamondMode, showArticles;
    /**
     * resumed is false between onPause and onResume, and the delayed callbacks check it before touching the
     * host activity.
     */
    private boolean resumed = true, hiddenCards;
    /**
     * Index i of each list holds the views named iv i and tv i, which share one slot on the board.
     */
    private ArrayList textCards,imageCards;
    /**
     * Zero-based word indices; a card's tag is its index plus one. dealCards removes from the
     * front of one half's pair of lists as it deals, so each half can be dealt only once per
     * setupGame.
     */
    ArrayList shuffledIndices,textIdsFirstHalf,imageIdsFirstHalf,textIdsSecondHalf,
            imageIdsSecondHalf;
    /**
     * The current word pick, null when none is selected; textSelected mirrors whether it is set.
     */
    private TextView selectedText;
    /**
     * selectedImage is the current picture pick, null when none; imageSelected mirrors it.
     * loadingIcon is the spinner shown while a pair is resolved.
     */
    private ImageView selectedImage,loadingIcon;
    /**
     * Loaded once in onCreateView and reused by every card and by the spinner.
     */
    private Animation shakeAnimation,fadeInAnimation;
    /**
     * Screen diagonal in pixels, passed to TextSizeCalculator when sizing word cards.
     */
    private double scale;
    /**
     * A value of 1 means a matched pair's endTurn came due while not resumed, so onResume must run it.
     */
    private int resumeAction=0;
    /**
     * Set when finishRound's onDone or onNextQuestion fell due while not resumed; onResume sends it.
     */
    private boolean doneOwed, nextOwed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below reads the arguments and the activity, so getArguments and getActivity
        // must be non-null when the view is created.
        rootView = inflater.inflate(R.layout.fragment_minigame_4, container, false);
        imagePadding = getResources().getDimensionPixelSize(R.dimen.memory_image_padding);
        textPadding = getResources().getDimensionPixelSize(R.dimen.memory_text_padding);
        type = getArguments().getString("type");
        pairCount = getArguments().getInt("num");
        examMode=getArguments().getBoolean("exam");
        showArticles=getArguments().getBoolean("mostrar_articulos");
        // The "shape" preference selects the drawable variant for every card background in this
        // fragment. It is read once, so a change takes effect only when the view is recreated.
        prefs=getActivity().getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        shapeSuffix=prefs.getString("shape","");
        // Exam mode fixes the goal at six, which is reached exactly when the first half of six
        // pairs is cleared. endTurn tests the goal before the half-way count, so the second half
        // is not dealt in exam mode.
        if (examMode) {
            goal = 6;
            diamondMode = getArguments().getBoolean("diamond");
        } else {
            goal = getArguments().getInt("goal");
        }
        scale = DisplayUtil.getDiagonalPixels(getActivity());
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/quicksand.otf");
        cardCount=12;
        imageCards = new ArrayList();
        textCards = new ArrayList();
        //set card backgrounds
        for (int i = 0; i < cardCount; i++) {
            // Slot views are found by building the names iv0 to iv11 and tv0 to tv11. The layout
            // must define all twelve of each, or findViewById returns null and the next call on
            // that view fails.
            ImageView image = rootView.findViewById(getResources().getIdentifier("iv" + i, "id", getActivity().getPackageName()));
            imageCards.add(image);
            TextView text = rootView.findViewById(getResources().getIdentifier("tv" + i, "id", getActivity().getPackageName()));
            text.setTypeface(font);
            textCards.add(text);
            // Word cards get a mode-specific background (diamond, yellow or orange), while picture
            // cards are grey in every mode. The same three-way choice is repeated wherever a word
            // card is reset.
            if (examMode) {
                if (diamondMode) {
                    image.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    image.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix,"drawable", getActivity().getApplicationContext().getPackageName()));
                    text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            } else {
                image.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix,"drawable", getActivity().getApplicationContext().getPackageName()));
                text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        //set animations
        shakeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);
        // Both pick flags start false, so the first click on either kind is treated as a fresh
        // pick.
        imageSelected = textSelected = false;
        // With hiddenCards false the deal shows faces. When it is true, dealt cards show a
        // placeholder and onClick reveals a face only while that card is selected.
        hiddenCards = false;

        // Spinner shown while a matched or wrong pair is being resolved; it starts hidden.
        loadingIcon =  rootView.findViewById(R.id.imageView21);
        loadingIcon.setVisibility(View.INVISIBLE);
        fadeInAnimation=AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_image);

        // setupGame needs the card lists and animations built above, because it ends by dealing
        // the first half.
        setupGame();
        return rootView;
    }

    /**
     * Placeholder text shown on a face-down word card.
     */
    private void showBlankText(TextView tv){
        tv.setText("____?____");
    }

    /**
     * Acts on the selectedImage field rather than on iv; every caller passes selectedImage, so
     * both are the same view. Setting a background drawable can change a view's padding, so the
     * padding is set again after it here and elsewhere.
     */
    private void resetImageBackground(ImageView iv){
        if(examMode){
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }else {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
    }

    /**
     * Works on the selectedText field, which every caller passes. It returns the word card to its
     * mode background and to the text colour it was dealt with.
     */
    private void resetTextBackground(TextView tv){
        if(examMode){
            if (diamondMode) {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            } else {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }}else{
            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
            // In exam mode without diamond the colour is left unchanged, matching the dark text
            // set when dealt. With articles shown, the span covers the characters before the first
            // newline, so the text must contain one or the end index of -1 makes setSpan throw.
            if(examMode) {
                if (diamondMode) {
                    selectedText.setTextColor(Color.WHITE);
                    if(showArticles){
                        Spannable spannableString = new SpannableString(selectedText.getText());
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        selectedText.setText(spannableString);
                    }
                }
        }else{
                selectedText.setTextColor(Color.WHITE);
                if(showArticles){
                    Spannable spannableString = new SpannableString(selectedText.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(spannableString);
                }
            }
    }

    /**
     * Called from onClick once both picks share a tag. It locks the board, marks the pair green,
     * plays feedback and then the word audio, and after flipDelay hands over to endTurn.
     */
    private void onMatch(){
        // The spinner stays up until endTurn hides it or deals the second half; when the round
        // finishes it is left showing.
        showSpinner();
        // Cards stay disabled through the delay, so no new pick can change selectedText or
        // selectedImage before endTurn reads them.
        disableCards();
        // Counts across both halves. At 6, endTurn deals the second half, and at goal it ends the
        // round.
        matchCount++;
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
        // Dark text on the green background, with the article span recoloured to match. Exam mode
        // without diamond keeps its dark text unchanged.
        if(examMode){
            if (diamondMode) {
                selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
                if(showArticles){
                    Spannable spannableString = new SpannableString(selectedText.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(spannableString);
                }
            }}else{
            selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if(showArticles){
                Spannable spannableString = new SpannableString(selectedText.getText());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(spannableString);
            }
        }
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);

        // Which host is cast depends on the arguments: the "trofeo" flag selects Exam_trophy,
        // other exams use Exam, and non-exam play uses Minigames.
        if (examMode) {
            if(getArguments().getBoolean("trofeo")) {
                ((Exam_trophy) getActivity()).playButtonSound();
                // The word audio waits 500 ms behind the feedback sound and is skipped, not
                // deferred, if the fragment paused in between.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(resumed) {
                            ((Exam_trophy) getActivity()).playWordSound(getArguments().getInt("posicion_array"));
                        }
                    }
                }, 500);
            }else {
                ((Exam) getActivity()).playTickSound();
                // Exam passes the card's one-based tag to playWordSound, whereas the trophy branch
                // above uses the "posicion_array" argument instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(resumed) {
                            ((Exam) getActivity()).playWordSound((int) selectedText.getTag());
                        }
                    }
                }, 500);
            }
        } else {
            ((Minigames) getActivity()).onCorrectAnswer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // wordSoundIds was filled in shuffledIndices order, so the sound for tag t
                    // sits at the position of t - 1 in shuffledIndices. For shuffledIndices [3, 0,
                    // 2, 1] and tag 4, indexOf(3) is 0, and the first loaded sound, word 4, plays.
                    if(resumed){
                        ((Minigames) getActivity()).soundPool.play(((Minigames) getActivity()).wordSoundIds.get(shuffledIndices.indexOf(((int) selectedText.getTag()) - 1)), 1, 1, 1, 0, 1f);//play name audio
                    }
                }
            }, 500);
        }
        // Progress goes to the listener only outside exam mode. Exams report through onAnswered
        // and onNextQuestion instead.
        if (!examMode) {
            listener.onProgress(true, matchCount);
        }
        // resumeAction is set before the resumed check so that, if paused, onResume can finish the turn
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeAction=1;
                if(resumed) {
                    endTurn();
                }
            }
        }, flipDelay);
    }

    /**
     * This retires the matched pair and clears the selection, so both selected fields must be
     * non-null on entry. resumeAction is reset first so onResume does not run it a second time.
     */
    private void endTurn(){
        resumeAction = 0;
        if (examMode) {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        } else {
            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
        // In hidden mode the picture is turned face down again before being retired.
        if(hiddenCards){
            showHiddenImage(selectedImage);
        }

        if(examMode){
            if (diamondMode) {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            } else {
                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }}else{
            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        }
        selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
        if(hiddenCards){
            showBlankText(selectedText);
        }
        // Retired cards are made unclickable as well as disabled. enableCards below re-enables
        // every view, so only the cleared clickable flag keeps matched cards from being picked
        // again.
        selectedText.setEnabled(false);
        selectedText.setClickable(false);
        selectedText.setAlpha(.2f);
        // This grey replaces the mode background set above, so a retired card ends grey at 20%
        // opacity whatever the mode.
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        // Clearing both picks before the branch below lets the next click after enableCards start
        // a new pair.
        selectedText = null;
        selectedImage.setEnabled(false);
        selectedImage.setClickable(false);
        selectedImage.setAlpha(.2f);
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage = null;
        imageSelected = textSelected = false;
        // The goal is tested first, so with a goal of 6 the round ends after the first half. With
        // a goal of 12, the sixth match deals the second half and the twelfth ends the round.
        if (matchCount == goal) {
            finishRound();
        } else if (matchCount == cardCount/2) {

            // The second half is dealt after 500 ms, and the spinner stays up until then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dealCards(2);
                    hideSpinner();
                }
            }, 500);

        } else {
            // An ordinary match mid-half only drops the spinner; the remaining cards stay as
            // dealt.
            hideSpinner();
        }
        // Runs on every branch, including before the delayed second deal. Every first-half card is
        // retired by then, so none of them can be picked.
        enableCards();
    }

    /**
     * Blocks clicks on every slot view, shown or gone, without changing how it looks.
     */
    private void disableCards(){
        for (ImageView image : (ArrayList<ImageView>)imageCards) {
            image.setEnabled(false);
        }
        for (TextView text : (ArrayList<TextView>)textCards) {
            text.setEnabled(false);
        }
    }

    /**
     * Works on selectedImage, which onClick has just set to iv, and gives it the orange highlight.
     */
    private void highlightImage(ImageView iv){
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
    }

    /**
     * Same for selectedText. Dark text is used on the highlight, and the article span is
     * recoloured to match when articles are shown.
     */
    private void highlightText(TextView tv){
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
        if(examMode){
            if(diamondMode) {
                selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
                if(showArticles){
                    Spannable spannableString = new SpannableString(selectedText.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(spannableString);
                }
            }
        }else{
            selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if(showArticles){
                Spannable spannableString = new SpannableString(selectedText.getText());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(spannableString);
            }
        }
    }

    /**
     * Re-enables every slot view. Retired cards stay out of play because endTurn cleared their
     * clickable flag.
     */
    private void enableCards(){
        for (ImageView image : (ArrayList<ImageView>)imageCards) {
            image.setEnabled(true);
        }
        for (TextView text : (ArrayList<TextView>)textCards) {
            text.setEnabled(true);
        }
    }

    /**
     * textFirst is true when the word was picked before the picture. Outside exam mode, the pair
     * flashes red, then after 500 ms both return to their dealt look and the board reopens with
     * matchCount unchanged.
     */
    private void onMismatch(final boolean textFirst) {
        disableCards();
        // Both cards share one Animation instance, so they shake together.
        selectedText.startAnimation(shakeAnimation);
        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
        if(examMode){
            if(diamondMode){
            selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
                if(showArticles){
                    Spannable spannableString = new SpannableString(selectedText.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    selectedText.setText(spannableString);
                }
            }
        }else{
            selectedText.setTextColor(getResources().getColor(R.color.dark_textcolor));
            if(showArticles){
                Spannable spannableString = new SpannableString(selectedText.getText());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectedText.setText(spannableString);
            }
        }
        selectedImage.startAnimation(shakeAnimation);
        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_red_incorrect"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
        selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);

        // In exam mode a wrong pair is not retried: the spinner stays up and cards stay disabled.
        // After 500 ms the correct partner of the first-picked card is shown in green.
        if (examMode) {
            showSpinner();
            if(getArguments().getBoolean("trofeo")) {
                ((Exam_trophy) getActivity()).playWrongSound();
            }else {
                ((Exam) getActivity()).playCoinSound();
            }
            // With the word picked first, the picture cards are searched for its tag; otherwise
            // the word cards are searched for the picture's tag.
            if(textFirst){
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        for (ImageView iv : (ArrayList<ImageView>)imageCards){
                            // Tags are boxed Integers, so equals compares their values; views
                            // without a tag are skipped.
                            if(iv.getTag()!= null && iv.getTag().equals(selectedText.getTag())){
                                iv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                                iv.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
                                selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                            }
                        }
                    }
                }, 500);
            }else
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    for (TextView tv : (ArrayList<TextView>)textCards){
                        if(tv.getTag()!= null && tv.getTag().equals(selectedImage.getTag())){
                            tv.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                            tv.setPadding(textPadding,textPadding,textPadding,textPadding);
                            if(examMode){
                                if (diamondMode) {
                                    tv.setTextColor(getResources().getColor(R.color.dark_textcolor));
                                    if(showArticles){
                                        Spannable spannableString = new SpannableString(tv.getText());
                                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        tv.setText(spannableString);
                                    }
                                }
                            }else{
                                tv.setTextColor(getResources().getColor(R.color.dark_textcolor));
                                if(showArticles){
                                    Spannable spannableString = new SpannableString(tv.getText());
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv.setText(spannableString);
                                }
                            }
                            selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_green_correct"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                        }
                    }
                }
            }, 500);
            // The answer is reported at once, before the 500 ms reveal runs.
            listener.onAnswered(true);
        } else {
            ((Minigames) getActivity()).onWrongAnswer();
            // After 500 ms both picks are reset to their dealt colours, turned face down again in
            // hidden mode, and cleared.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (examMode) {
                        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    } else {
                        selectedImage.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                    selectedImage.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
                    if(hiddenCards){
                        showHiddenImage(selectedImage);
                    }

                    if(examMode){
                        if (diamondMode) {
                            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                        } else {
                            selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                        }}else{
                        selectedText.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                    }
                    selectedText.setPadding(textPadding,textPadding,textPadding,textPadding);
                    if(examMode) {
                        if (diamondMode) {
                            selectedText.setTextColor(Color.WHITE);
                            if(showArticles){
                                Spannable spannableString = new SpannableString(selectedText.getText());
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                selectedText.setText(spannableString);
                            }
                        }
                    }else{
                        selectedText.setTextColor(Color.WHITE);
                        if(showArticles){
                            Spannable spannableString = new SpannableString(selectedText.getText());
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, spannableString.toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            selectedText.setText(spannableString);
                        }
                    }
                    if(hiddenCards){
                        showBlankText(selectedText);
                    }
                    selectedText = null;
                    selectedImage = null;
                    imageSelected = textSelected = false;
                    // Clicks resume only after the reset, so a new pick cannot land while the red
                    // pair is still shown.
                    enableCards();
                }
            }, 500);
        }
    }

    /**
     * In exam mode the next question follows at once. Otherwise onDone fires after 500 ms and the
     * next question after 2500 ms, and each is owed to onResume if not resumed at that moment.
     */
    private void finishRound() {
        if (examMode) {
            listener.onNextQuestion(true);
        } else {
            // Both callbacks are scheduled together, so when the fragment stays resumed onDone
            // runs two seconds before onNextQuestion.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(resumed) {
                        listener.onDone();
                    } else {
                        doneOwed = true;
                    }
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(resumed) {
                        listener.onNextQuestion(true);
                    } else {
                        nextOwed = true;
                    }
                }
            }, 2500);
        }
    }

    /**
     * A half of 1 deals the first half, and any other value the second. Every slot is first
     * restored to full opacity, enabled and clickable with its mode background, which undoes
     * endTurn's retirement.
     */
    private void dealCards(int half){
        ArrayList textIds = new ArrayList();
        ArrayList imageIds = new ArrayList();
        // The field lists themselves are assigned, not copies, so the removals below empty them.
        if(half==1){
            imageIds=imageIdsFirstHalf;
            textIds=textIdsFirstHalf;
        }else{
            imageIds=imageIdsSecondHalf;
            textIds=textIdsSecondHalf;
        }
        for (ImageView image : (ArrayList<ImageView>)imageCards) {
            image.setVisibility(View.VISIBLE);
            image.setAlpha(1f);
            image.setClickable(true);
            image.setEnabled(true);
            if(examMode){
                image.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }else {
                image.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shapeSuffix,"drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        for (TextView text : (ArrayList<TextView>)textCards) {
            text.setVisibility(View.VISIBLE);
            text.setAlpha(1f);
            text.setClickable(true);
            text.setEnabled(true);
            if(examMode){
                if (diamondMode) {
                    text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_diamond"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                } else {
                    text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_yellow"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
                }
            }else {
                text.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_orange"+shapeSuffix, "drawable", getActivity().getApplicationContext().getPackageName()));
            }
        }
        ImageView image;
        TextView text;
        Random rand=new Random();
        // texto decides the layout. A value of 0 puts pictures in slots 0, 2, through 10 and words
        // in the odd slots, and 1 does the reverse, so each deal shows six of each kind.
        int texto=rand.nextInt(2);
        for (int i = 0; i < cardCount; i++) {
            image= (ImageView)imageCards.get(i);
            text= (TextView)textCards.get(i);
            // Each slot shows exactly one view. The other is set GONE but keeps any tag and
            // listener it had from an earlier deal.
            if(i%2==texto){//tirada num 1 al azar
                // Stored ids are zero-based; adding 1 gives the tag that names the resource, so id
                // 3 shows the picture type + 4.
                int tag=((int)imageIds.get(0))+1;
                // Taking from the front walks the shuffled list in order. Each side holds six ids,
                // matching the six slots it fills, and fewer would make get(0) throw.
                imageIds.remove(0);
                image.setTag(tag);
                image.setOnClickListener(this);
                text.setVisibility(View.GONE);
                if(!hiddenCards) {
                    showImageCard(image, tag);
                }else{
                    showHiddenImage(image);
                }
            }else{
                int tag=((int)textIds.get(0))+1;
                textIds.remove(0);
                text.setTag(tag);
                text.setOnClickListener(this);
                image.setVisibility(View.GONE);
                if(!hiddenCards) {
                    showTextCard(text, tag);
                }else{
                    showBlankText(text);
                }
            }
        }
    }

    private void setupGame(){
        // shuffledIndices fixes the word order for the whole fragment. It decides which words go
        // into each half and the order in which the word sounds are loaded.
        shuffledIndices = new ArrayList();
        for(int i=0;i<pairCount;i++){
            shuffledIndices.add(i);
        }
        Collections.shuffle(shuffledIndices);
        //LOAD SOUNDS (ONLY OUTSIDE EXAM MODE)
        if(!examMode) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            ((Minigames) getActivity()).soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(attrs)
                    .build();
            ((Minigames) getActivity()).correctSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_correct, 0);
            ((Minigames) getActivity()).wrongSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_wrong, 0);
            // One sound per word is loaded in shuffledIndices order from raw resources named type
            // plus the one-based word number. onMatch relies on this order to find a word's sound.
            for (int i = 0; i < pairCount; i++) {
                ((Minigames) getActivity()).wordSoundIds.add(((Minigames) getActivity()).soundPool.load(getActivity(), getResources().getIdentifier("@raw/"+ type + (((int) shuffledIndices.get(i)) + 1), "raw", getActivity().getApplicationContext().getPackageName()), 0));
            }
            ((Minigames) getActivity()).finishSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_end, 0);
            ((Minigames) getActivity()).coinSoundId = ((Minigames) getActivity()).soundPool.load(getActivity(), R.raw.sound_minigame_coin, 0);
        }

        imageIdsFirstHalf = new ArrayList();
        textIdsFirstHalf = new ArrayList();
        imageIdsSecondHalf = new ArrayList();
        textIdsSecondHalf = new ArrayList();
        // Slots below six go to the first half and the rest to the second. Index i reads
        // shuffledIndices[i] while i < pairCount and wraps to i - pairCount after, so pairCount
        // must be at least 6 for index 11 to stay in range. With pairCount 8, the first half gets
        // positions 0 to 5 and the second 6, 7, 0, 1, 2, 3, and with pairCount 6 both halves hold
        // the same six words.
        for(int i=0;i<cardCount;i++) {//RELENAR ARRAYS
            if (i < (cardCount / 2)) {
                if (i < pairCount) {//cards from 1 to pairCount(they'll be shuffled for each repetition)
                    imageIdsFirstHalf.add(shuffledIndices.get(i));
                    textIdsFirstHalf.add(shuffledIndices.get(i));
                } else {//cards from number pairCount+1 to cardCount(they'll be shuffled for each repetition)
                    imageIdsFirstHalf.add(shuffledIndices.get(i - pairCount));
                    textIdsFirstHalf.add(shuffledIndices.get(i-pairCount));
                }
            }else{
                if (i < pairCount) {//cards from 1 to pairCount(they'll be shuffled for each repetition)
                    imageIdsSecondHalf.add(shuffledIndices.get(i));
                    textIdsSecondHalf.add(shuffledIndices.get(i));
                } else {//cards from number pairCount+1 to cardCount(they'll be shuffled for each repetition)
                    imageIdsSecondHalf.add(shuffledIndices.get(i - pairCount));
                    textIdsSecondHalf.add(shuffledIndices.get(i-pairCount));
                }
            }
        }
        // Picture and word lists are shuffled separately, so a picture and its word land in
        // unrelated slots. Both sides of a half still hold the same six ids.
        Collections.shuffle(imageIdsFirstHalf);
        Collections.shuffle(textIdsFirstHalf);
        Collections.shuffle(imageIdsSecondHalf);
        Collections.shuffle(textIdsSecondHalf);

        // Only the first half is dealt here; endTurn deals the second after the sixth match.
        dealCards(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner animation stops while paused. resumed set to false makes the delayed
        // callbacks skip or defer their work.
        loadingIcon.clearAnimation();
        resumed=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
        // A pending endTurn and owed finishRound callbacks are replayed; skipped sounds are not.
        if(resumeAction==1){
            endTurn();
        }
        // Each flag is cleared before its callback runs, so an owed event is sent once.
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
     * Used after an ordinary match is retired, and after the second half is dealt.
     */
    private void hideSpinner(){
        loadingIcon.setVisibility(View.INVISIBLE);
        loadingIcon.clearAnimation();
    }

    /**
     * Fades the spinner in over the board while a pair is resolved.
     */
    private void showSpinner(){
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(fadeInAnimation);
    }

    /**
     * Shows the picture for a one-based tag, looked up as drawable type + tag.
     */
    private void showImageCard(ImageView iv, int tag){
                iv.setImageResource(getResources().getIdentifier("@drawable/"+ type + String.valueOf(tag), "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * Face-down picture shown in hidden mode.
     */
    private void showHiddenImage(ImageView iv){
        iv.setImageResource(getResources().getIdentifier("@drawable/interrogante_negro", "drawable", getActivity().getApplicationContext().getPackageName()));
    }

    /**
     * Writes the word for a one-based tag, looked up as string type + tag. When articles are
     * shown, the article from type + tag + "_art" comes first on its own line. Colours and text
     * size are then set.
     */
    private void showTextCard(TextView tv, int tag){
        if(showArticles){
            String noun = getString(getResources().getIdentifier("@string/" + type + String.valueOf(tag), "string", getActivity().getApplicationContext().getPackageName()));
            Spannable article = new SpannableString(getString(getResources().getIdentifier("@string/" + type + String.valueOf(tag)+"_art", "string", getActivity().getApplicationContext().getPackageName())));
            // articleLength is this card's article; later spans measure each card's own article up
            // to the newline.
            articleLength=article.length();
            tv.setText(article);
            // The newline appended here is what the later spans search for to find the article's
            // end.
            tv.append("\n"+noun);
        }else {
            tv.setText(getResources().getIdentifier("@string/" + type + String.valueOf(tag), "string", getActivity().getApplicationContext().getPackageName()));
        }
        // The text colour follows the mode background: white on diamond and orange cards, dark on
        // yellow exam cards. The article span gets a matching tone.
        if(examMode) {
            if (diamondMode) {
                tv.setTextColor(Color.WHITE);
                if(showArticles){
                    Spannable spannableString = new SpannableString(tv.getText());
                    // The span ends at articleLength, the article just written, so it covers only
                    // the first line.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, articleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannableString);
                }
            } else {
                tv.setTextColor(getResources().getColor(R.color.dark_textcolor));
                if(showArticles){
                    Spannable spannableString = new SpannableString(tv.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, articleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannableString);
                }
            }
        }else {
            tv.setTextColor(Color.WHITE);
            if(showArticles){
                Spannable spannableString = new SpannableString(tv.getText());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F0F0F0")), 0, articleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannableString);
            }
        }
        // The size is computed after the text is set, since the calculator receives the TextView
        // and the articles flag along with the screen diagonal.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,TextSizeCalculator.calculateFontSize(scale, tv,"Minigame_4_fragment",showArticles));
    }
			
    /**
     * Every shown slot view routes here. Picking a second card of the same kind moves the
     * selection, and picking the other kind completes the pair, which is then judged by tag.
     */
    @Override
    public void onClick(View v) {
        if (imageCards.contains(v)) {
            ImageView imageView = (ImageView)v;
            // This is the first picture of a turn; if a word is already picked, the pair is judged
            // at once.
            if (!imageSelected) {
                imageSelected=true;
                selectedImage = imageView;
                highlightImage(imageView);
                if (hiddenCards) {
                    showImageCard(selectedImage, (int) imageView.getTag());
                }
                if (textSelected) {
                    // Highlights are removed before judging, then onMatch or onMismatch recolours
                    // both cards green or red.
                    resetImageBackground(selectedImage);
                    resetTextBackground(selectedText);
                    // A mismatch passes true because the word was picked before this picture.
                    if (selectedText.getTag().equals(selectedImage.getTag())) {
                        onMatch();
                    } else {
                        onMismatch(true);
                    }
                }
            } else {
                //reset onclicked imageView background and images
                resetImageBackground(selectedImage);
                // Swapping picture picks: in hidden mode the previous picture is turned face down
                // before the new pick is shown. Clicking the same picture again leaves it selected
                // and highlighted.
                if(hiddenCards){
                    showHiddenImage(selectedImage);
                }
                //set new clicked image
                selectedImage=imageView;
                //highlight
                highlightImage(imageView);
                if(hiddenCards){
                    showImageCard(selectedImage, (int) imageView.getTag());
                }
            }
        } else if(textCards.contains(v)){
            TextView textView = (TextView)v;
            // Mirror of the picture branch. A mismatch passes false because the picture was picked
            // first.
            if(!textSelected) {
                textSelected=true;
                selectedText = textView;
                highlightText(textView);
                if(hiddenCards){
                    showTextCard(selectedText, (int) textView.getTag());
                }
                if (imageSelected) {
                    // Highlights are removed before judging, as in the picture branch.
                    resetTextBackground(selectedText);
                    resetImageBackground(selectedImage);
                    if (selectedText.getTag().equals(selectedImage.getTag())) {
                        onMatch();
                    } else {
                        onMismatch(false);
                    }
                }
            } else {
                //reset onclicked textView background and texts
                resetTextBackground(selectedText);
                // Swapping word picks: in hidden mode the previous word is blanked before the new
                // pick is written.
                if(hiddenCards){
                    showBlankText(selectedText);
                }
                //set new  clicked textView
                selectedText = textView;
                //highlight
                highlightText(textView);
                if(hiddenCards){
                    showTextCard(selectedText,(int) textView.getTag());
                }
            }
        }
    }
			
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is bound here, before the view is created, and the turn and round logic
        // later relies on it.
        try {
            listener = (GameListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement GameListener fails at attach time with this message,
            // rather than at the first callback.
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }
}
