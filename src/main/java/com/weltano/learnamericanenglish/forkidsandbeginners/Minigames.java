/*
 * Hosts one minigame for a vocabulary topic. It reads the topic, number and minigame type from the
 * launching intent, sets the question goal from a stored preference, styles the header and adds
 * the matching fragment. The fragment reports back through the GameListener callbacks: onProgress
 * moves the progress bar and loads an interstitial near the end, onDone credits ten coins and runs
 * the coin count-down, and onNextQuestion with a correct result records a per-topic completion key
 * and opens the result popup. The popup reads the topic's star levels from the statistics database
 * and lets the user pick what comes next. On dismissal, onResultDismissed either returns to the
 * topic list or calls launchNextScreen, so activityVisible, popupShown, launchChoice and
 * selectedOption are shared between these callbacks and the delayed handlers.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

import app.quiz.DisplayUtil;
import app.quiz.GameListener;
import app.quiz.StatsDbHelper;

/**
 * Silences deprecation warnings for calls such as Resources.getDrawable(int) and
 * Display.getMetrics used below.
 */
@SuppressWarnings("deprecation")

public class Minigames extends FragmentActivity implements GameListener{

	/**
	 * True between onResume and onPause. isActive and every delayed runnable check it so that
	 * animations and the popup do not start on a paused screen.
	 */
	public boolean activityVisible;
	/**
	 * Set true on every resume and cleared just before each in-app navigation; onPause copies its
	 * value into the exit_app preference.
	 */
	public boolean leavingApp;

	/**
	 * Guards showExamPopup so the popup is built at most once per activity instance, whether it is
	 * reached from onResume or from the delayed post in onNextQuestion.
	 */
	public boolean popupShown = false;
	/**
	 * Makes goToTopics start the topic list only on its first call; later calls just finish.
	 */
	private boolean finishedTopic = false;	
	/**
	 * Becomes true on the first correct result and is forwarded by goToTopics as the
	 * usuario_contento extra.
	 */
	private boolean userSatisfied = false;	

	private Typeface quicksandFont;
	private Typeface fredokaFont;
	private TextView titleText;
	private TextView subtitleText;
	private TextView progressText;
	private TextView coinsText;
	private ProgressBar progressBar;
	private ImageView coinCountImage;
	private ImageView coinIcon;

	/**
	 * correctCount is the latest absolute progress reported by the fragment; totalCount is the
	 * goal chosen in onCreate and passed to the fragment as goal.
	 */
	int correctCount, totalCount;
	/**
	 * Counts down one per triggerCoinReward step and also names the coins_numN drawable shown, so
	 * the steps display 9 down to 0.
	 */
	private int coinsLeft = 10;
	/**
	 * Header coin count: it starts from num_monedas and is incremented once per animation step,
	 * separately from the stored value that onDone writes.
	 */
	private int coins;

	Integer num;
	String topic;
	private Animation coinAnimation;
	private FirebaseAnalytics analytics;

	boolean showArticles;
	private SharedPreferences prefs;
	private LinearLayout contentLayout;
	private LinearLayout bodyLayout;

	private Fragment currentFragment;
	private FrameLayout adContainer;
	private AdView adView;
	private LinearLayout overlayLayout;
	private InterstitialAd interstitialAd;
	private ImageView hiddenImage;
	SoundPool soundPool;
	int introSoundId;
	int finishSoundId;
	/**
	 * Comes from the minigame extra. Types 1, 2, 4 and 5 map to the listening, reading, memory and
	 * writing check keys; onCreate sends type 5 and any other value to the word game branch.
	 */
	int minigameType;
	int correctSoundId;
	int wrongSoundId;
	int coinSoundId;
	/**
	 * Set by showExamPopup from the star columns and logged only when the exam_lineal option is
	 * taken; it stays empty if the popup was never built.
	 */
	private String examEvent = ""; 
	/**
	 * Set by the popup icon listeners; launchNextScreen matches it with contains, in the order of
	 * its branches.
	 */
	private String selectedOption = "";
	/**
	 * True once any activity icon in the popup is tapped; the close button and outside taps leave
	 * it false, so the dismissal returns to the topic list.
	 */
	private boolean launchChoice = false;
	/**
	 * True when the topic's star3 value is 1 or 2; it then makes examIntent carry diamond=true.
	 */
	private boolean diamondExam = false;

	ArrayList<Integer> wordSoundIds = new ArrayList<Integer>();
	
	/**
	 * Builds an intent for every possible destination, each carrying type and num, but starts and
	 * finishes only on the branch matching selectedOption. num travels as a string because
	 * onCreate parses it back with Integer.parseInt. If no branch matches, the activity stays open
	 * and only the transition is applied.
	 */
	private void launchNextScreen() {
		soundPool.release();
		Intent intent_learn = new Intent(this, Learn.class); 
		Intent intent_audio_questions = new Intent(this, Minigames.class); 
		Intent intent_text_questions = new Intent(this, Minigame_2.class); 
		Intent examIntent = new Intent(this, Exam.class);
		intent_learn.putExtra("type", topic);
		intent_learn.putExtra("num", String.valueOf(num));
		intent_audio_questions.putExtra("type", topic);
		intent_text_questions.putExtra("type", topic);
		examIntent.putExtra("type", topic);
		intent_audio_questions.putExtra("num", String.valueOf(num));			
		intent_text_questions.putExtra("num", String.valueOf(num));	
		examIntent.putExtra("num", String.valueOf(num));	
		examIntent.putExtra("diamond", false);	
		// diamond was put as false just above, so this overwrites it only for the diamond cases
		// found by showExamPopup.
		if (diamondExam == true) {
			examIntent.putExtra("diamond", true);
		}
		// The 3stars option uses its own Exam intent with diamond false and 3stars true,
		// independent of examIntent.
		if (selectedOption.contains("3stars")) { 
			Intent intent_exam_3stars = new Intent(this, Exam.class); 
			intent_exam_3stars.putExtra("type", topic);
			intent_exam_3stars.putExtra("num", String.valueOf(num));
			intent_exam_3stars.putExtra("diamond", false);
			intent_exam_3stars.putExtra("3stars", true);
			leavingApp = false;
			startActivity(intent_exam_3stars);
            logMinigameEvent("exam_3star");
			finish();
    	}
		else if (selectedOption.contains("learn")) {
			leavingApp = false;
            logMinigameEvent("learn");
			startActivity(intent_learn);
			finish();
    	}
		else if (selectedOption.contains("listening")) { 
			leavingApp = false;
			// Listening, memory and writing all relaunch this same activity and differ only in the
			// minigame extra; reading goes to Minigame_2 without that extra.
			intent_audio_questions.putExtra("minigame", "1"); 
			startActivity(intent_audio_questions);
            logMinigameEvent("minijuego1");
			finish();
    	} 
    	else if (selectedOption.contains("reading")) { 
			leavingApp = false;
            logMinigameEvent("minijuego2");
			startActivity(intent_text_questions);
			finish();
    	}
    	else if (selectedOption.contains("memory")) { 
			leavingApp = false;
			intent_audio_questions.putExtra("minigame", "4"); 
            logMinigameEvent("minijuego4");
			startActivity(intent_audio_questions);
			finish();
    	}   	
    	else if (selectedOption.contains("writing")) { 
			leavingApp = false;
			intent_audio_questions.putExtra("minigame", "5"); 
            logMinigameEvent("minijuego5");
			startActivity(intent_audio_questions);
			finish();
    	}    
		else if (selectedOption.contains("exam_lineal")) {
			leavingApp = false;
            logMinigameEvent(examEvent);
			startActivity(examIntent);
			finish();
		}
		// Runs after whichever startActivity/finish pair was taken, so every branch gets the same
		// slide animation.
		overridePendingTransition(R.anim.left_in2, R.anim.right_out2);
	}
	
	/**
	 * onResultDismissed calls this right after showing an interstitial, to cover the screen while
	 * the ad is up.
	 */
	private void showOverlay() {
		overlayLayout.setVisibility(LinearLayout.VISIBLE);
	}

	
    @SuppressLint("ApplySharedPref")
	private void goToTopics() {
    	soundPool.release();
    	leavingApp = false;
		Intent intent;
    	// A tematicas_locked value of 2 selects Topics_new_2025; any other value, including the
    	// default 0 when the key is missing, selects Topics_new.
    	if (prefs.getInt("tematicas_locked", 0) == 2) {
			intent = new Intent(this, Topics_new_2025.class);
    	} else {
			intent = new Intent(this, Topics_new.class);
		}
		// The envio extra tells the topic screen that it was opened from minigames.
		intent.putExtra("envio", "minigames");
		if (userSatisfied == true) {
			intent.putExtra("usuario_contento", true);
		}
		// goToTopics can run twice, once from onResultDismissed and again from the interstitial
		// dismiss callback, so this flag keeps the topic list from being started twice.
		if (finishedTopic == false) {
			startActivity(intent);
			finishedTopic = true;
		}
		finish();
		overridePendingTransition(R.anim.left_in2, R.anim.right_out2);
	}    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int numQuestionsPref;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minigames);

        overridePendingTransition(R.anim.left_in2, R.anim.right_out2);
		
	    prefs = getSharedPreferences("MisPreferencias",MODE_PRIVATE);
		analytics = FirebaseAnalytics.getInstance(this);
		showArticles = prefs.getBoolean("mostrar_articulos", true);      	   

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	topic = getIntent().getStringExtra("type");
		// Both extras must be numeric strings; a missing extra makes Integer.parseInt throw
		// NumberFormatException.
		num = Integer.parseInt(getIntent().getStringExtra("num"));	
		minigameType = Integer.parseInt(getIntent().getStringExtra("minigame"));
		coins = prefs.getInt("num_monedas", 0);
		numQuestionsPref = prefs.getInt("num_preguntas", 0);
		correctCount = 0;	
		// Sets the goal. Memory (type 4) gets 6 when num_preguntas is 1 or 2 and 12 otherwise; the
		// other types get 8 for 1, 6 for 2 and 10 for anything else, including the default 0. For
		// example, num_preguntas 1 with type 1 gives 8.
		if (minigameType == 4) {
			if (numQuestionsPref == 1 || numQuestionsPref == 2) { 
				totalCount = 6;
			}
			else {
				totalCount = 12;
			}
		}
		else if (numQuestionsPref == 1) { 
			totalCount = 8;
		}
		else if (numQuestionsPref == 2) { 
			totalCount = 6;
		}
		else {
			totalCount = 10;
		}
	
		contentLayout = this.findViewById(R.id.body_layout);	
		bodyLayout = this.findViewById(R.id.body);	
		overlayLayout = this.findViewById(R.id.layout_overlay);	
		subtitleText = this.findViewById(R.id.sub_title);
		titleText = this.findViewById(R.id.title_yellow);
		quicksandFont = Typeface.createFromAsset(getAssets(),"fonts/"+"quicksand"+".otf");
		fredokaFont = Typeface.createFromAsset(getAssets(),"fonts/"+"fredoka_medium"+".ttf");

		// Text sizes are fractions of the screen diagonal in pixels: a 2000 px diagonal gives a
		// title of 0.023*2000*1.1 = 50.6 px and a subtitle of 46 px.
		double diagonal = DisplayUtil.getDiagonalPixels(this);

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * diagonal * 1.1));
		titleText.setTypeface(fredokaFont);

		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * diagonal));
		subtitleText.setTypeface(quicksandFont);

		// The title is the topic+"0_art" string followed by a space and the topic+"0" string.
		// getIdentifier returns 0 for a missing name, and getString(0) then throws
		// Resources.NotFoundException.
		if (showArticles) {
			String topic_name = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
			SpannableString spanString = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName())));
			titleText.setText(spanString);
			titleText.append( " " + topic_name);
		}   		  		
		else {			      	
			// The setText(int) overload resolves the identifier to the string resource itself.
			titleText.setText(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
		}
		progressBar = this.findViewById(R.id.progress_bar);

		progressText = this.findViewById(R.id.progress_text);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.021 * diagonal));
		progressText.setTypeface(quicksandFont);
		
		coinsText = this.findViewById(R.id.coins_num);      	
		coinIcon = this.findViewById(R.id.coin_icon);
		coinCountImage = this.findViewById(R.id.coins_count_image);
		hiddenImage = this.findViewById(R.id.coins_image);
		// Starts the counter image at coins_num10 to match coinsLeft's initial 10, with the other
		// coin image hidden.
		hiddenImage.setVisibility(View.GONE);
		coinCountImage.setVisibility(View.VISIBLE);
    	
		coinCountImage.setImageResource(R.drawable.coins_num10);
		coinsText.setTypeface(fredokaFont);
		coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.014 * diagonal * 1.1));
		coinsText.setText(String.valueOf(coins));
		coinIcon.setImageResource(R.drawable.freemium_icons0);
		
		coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_anim);
		// Swaps the coin icon to freemium_icons1 while the animation runs and back to
		// freemium_icons0 when it ends.
		coinAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				coinIcon.setImageResource(R.drawable.freemium_icons1);
			}

			@Override
			public void onAnimationEnd(Animation animation) { 
				coinIcon.setImageResource(R.drawable.freemium_icons0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
	    });
		
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goToTopics();
			}
		});

		// Each branch sets its own colors and builds its fragment with the same bundle keys: type,
		// num, goal = totalCount, exam = false and mostrar_articulos.
		if (minigameType == 1) {
			bodyLayout.setBackgroundResource(R.drawable.gradient8);
			progressText.setTextColor(0xFF3CC151);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar));	 
			contentLayout.setBackgroundResource(R.drawable.hadle8);

			currentFragment = new Minigame1Fragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", topic);
			bundle.putInt("num", num);
			bundle.putInt("goal", totalCount);
			bundle.putBoolean("exam", false);
			bundle.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true)); 
			currentFragment.setArguments(bundle);			
		} 
		else if (minigameType == 4) {
			bodyLayout.setBackgroundResource(R.drawable.gradient9);
			progressText.setTextColor(0xFFE68D00);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar2));	 
			contentLayout.setBackgroundResource(R.drawable.hadle9);
			
			currentFragment = new MemoryGameFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", topic);
			bundle.putInt("num", num);
			bundle.putInt("goal", totalCount);
			bundle.putBoolean("exam", false);
			bundle.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true)); 
			currentFragment.setArguments(bundle);			
		} else if (minigameType == 2) {
			// Reading (Minigame_2) hosts one question fragment per right answer.
			currentFragment = ((Minigame_2) this).nextQuestion();
		} else { 
			bodyLayout.setBackgroundResource(R.drawable.gradient11);
			progressText.setTextColor(0xFFDC5348);	
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar4));
			contentLayout.setBackgroundResource(R.drawable.hadle11);
			
			currentFragment = new WordGameFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", topic);
			bundle.putInt("num", num);
			bundle.putInt("goal", totalCount);
			bundle.putBoolean("exam", false);
			bundle.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true)); 
			currentFragment.setArguments(bundle);				
		} 
		// The max equals the goal, so the absolute counts sent to onProgress map one to one onto
		// bar steps.
		progressBar.setMax(totalCount);
	    updateProgress();

		// Arguments are set before the fragment is added; commit is asynchronous, so the fragment
		// attaches after onCreate returns.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, currentFragment);
		transaction.commit();

		prefs.getBoolean("isPremium", false);
		// Banner ads are switched off
		if (false) {
			adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_banner_id));  
			adContainer.addView(adView); 
			AdRequest adRequest = new AdRequest.Builder().build();
			AdSize adSize = getAdSize();
			adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
			adView.setAdSize(adSize);
			adView.loadAd(adRequest);
		}
	}


	@Override
	public void onBackPressed() {   	
		goToTopics();
	}  	

	@Override
	protected void onDestroy() {
		// goToTopics and launchNextScreen released the sounds already; releasing again is harmless.
		soundPool.release();
		super.onDestroy();
	}

	 @Override
	  protected void onPause() {
		super.onPause();
    	// Stores the leavingApp flag under exit_app; commit writes synchronously.
    	if (leavingApp == false) {
    		SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();   		
        }
    	else {
    		SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit(); 	    		
    	}
    	activityVisible = false;	
	 } 
	 
	 
	 
	 @SuppressLint("ApplySharedPref")
	@Override
		public void onResume() {
			super.onResume();
	    	// Reset on every resume, so a later pause counts as leaving unless a navigation method
	    	// clears the flag first.
	    	leavingApp = true;
        	SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
			activityVisible = true;

			// Reopens the popup when the goal was reached while the screen was paused and the
			// delayed post skipped it. totalCount is never 0 (6, 8, 10 or 12), so this does not
			// fire on the first resume.
			if (!popupShown && totalCount == correctCount) {
				showExamPopup();
			}
		}		

	@Override
	public void onNextQuestion(boolean isCorrect) {
		if (isCorrect) {
			// Only a correct final report counts. It logs the finish, marks the topic's check key
			// for this minigame type and sets userSatisfied, which goToTopics forwards as
			// usuario_contento.
			logMinigameFinish("minigame_" + minigameType);
			logCoinsEarned();
			userSatisfied = true;
			if (minigameType == 1) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(topic + "listening_check", 1);
				editor.commit();
			} else if (minigameType == 4) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(topic + "memory_check", 1);
				editor.commit();
			} else if (minigameType == 5) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(topic + "writing_check", 1);
				editor.commit();
			} else if (minigameType == 2) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(topic + "reading_check", 1);
				editor.commit();
			}
			// Posts the popup 500 ms later and re-checks visibility when the post runs. If the
			// screen pauses meanwhile, onResume's goal check is the only other way the popup
			// opens.
			if (activityVisible) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (activityVisible) {
							showExamPopup();
						}
					}
				}, 500);
			}
		}
	}

	private void showExamPopup() { 
		ImageView answers_icon, exam_topic_icon;
		ImageView item_exam, exam_badge, diamond_exam, listening_icon, reading_icon, vocabulary_icon, memory_icon, writing_icon;
		Animation icon_anim;
		// Everything below runs only on the first call; later calls do nothing.
		if (!popupShown) {
			popupShown = true;
			LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);


		View  popupView = inflater.inflate(R.layout.element_bg_minigames, null);
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
			// The 0x9F alpha dims the screen behind the popup.
			popup.setBackgroundDrawable(new ColorDrawable(0x9F000000));
			// Focusable so that the popup takes back presses. Outside touches dismiss it through
			// the same listener, with launchChoice left unchanged.
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			popup.setAnimationStyle(R.style.popup_window_animation);


			// Three separate queries read the star1, star2 and star3 columns of this topic's row
			// in Statistics.
			@SuppressLint("Recycle") SQLiteOpenHelper statsDbHelper = new StatsDbHelper(this, "db_LearnUSEnglish" , null, 2); 
			SQLiteDatabase db = statsDbHelper.getWritableDatabase();
			Cursor cursor1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[] {topic});        
			Cursor cursor2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[] {topic});
			@SuppressLint("Recycle") Cursor cursor3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[] {topic});

			exam_topic_icon = popupView.findViewById(R.id.topic_img5);
			exam_topic_icon.setImageResource(getResources().getIdentifier("@drawable/" + topic + String.valueOf(0), "drawable", getApplicationContext().getPackageName()));
			
	    	TextView popup_title = popupView.findViewById(R.id.title6);
	    	popup_title.setTypeface(fredokaFont);
	    	popup_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.023 * DisplayUtil.getDiagonalPixels(this) * 1.1));
    			
			if (showArticles) {
	    			String topic_name = getString(getResources().getIdentifier("@string/" + topic + String.valueOf(0),
							"string", getApplicationContext().getPackageName()));
					SpannableString spanString = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + String.valueOf(0) + "_art",
							"string", getApplicationContext().getPackageName())));
		    		popup_title.setText(spanString);
		    		popup_title.append( "\n" + topic_name);
	    	}   		  		
	    	else {			      	
	    		popup_title.setText(getResources().getIdentifier("@string/" + topic + String.valueOf(0),
						"string", getApplicationContext().getPackageName()));
	    	}
	    	
			item_exam = popupView.findViewById(R.id.exam_img5);
			exam_badge = popupView.findViewById(R.id.exam_badge5);
			FrameLayout popupLayout = popupView.findViewById(R.id.popup_minigames);
			popupLayout.setBackgroundResource(R.drawable.hadle10_1);
			vocabulary_icon = popupView.findViewById(R.id.vocabulary_img);
			listening_icon  = popupView.findViewById(R.id.listening_img);
			reading_icon  = popupView.findViewById(R.id.reading_img);
			memory_icon  = popupView.findViewById(R.id.memory_img);
			writing_icon  = popupView.findViewById(R.id.writing_img);
			answers_icon = popupView.findViewById(R.id.plaqueta1);
			diamond_exam = popupView.findViewById(R.id.diamond_img5);
			
			// The vocabulary icon shows as done if either of its two completion keys is 1.
			if (prefs.getInt(topic+"vocabulary_check_coins_topics", 0) == 1 || prefs.getInt(topic+"vocabulary_check", 0) == 1) {
				vocabulary_icon.setImageResource(R.drawable.vocabulary2);	
			}
			// For each completed minigame, the one just played gets the plain icon and the others
			// the _1 version. The icon animation later switches the current one to _1 as it
			// starts, with the correct sound.
			if (prefs.getInt(topic+"listening_check", 0) == 1) {
				if (minigameType == 1) {
					listening_icon.setImageResource(R.drawable.listening3);
				}
				else {
					listening_icon.setImageResource(R.drawable.listening3_1);
				}
			}
			if (prefs.getInt(topic+"reading_check", 0) == 1) {
				if (minigameType == 2) {
					reading_icon.setImageResource(R.drawable.reading6);
				}
				else {				
					reading_icon.setImageResource(R.drawable.reading6_1);
				}
			} 
			if (prefs.getInt(topic+"memory_check", 0) == 1) {
				if (minigameType == 4) {
					memory_icon.setImageResource(R.drawable.memory2);
				}
				else {				
					memory_icon.setImageResource(R.drawable.memory2_1);
				}
			} 
			if (prefs.getInt(topic+"writing_check", 0) == 1) {
				if (minigameType == 5) {
					writing_icon.setImageResource(R.drawable.writing4);
				}
				else {				
					writing_icon.setImageResource(R.drawable.writing4_1);
				}
			} 
			
			icon_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.icon_anim);
			icon_anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (minigameType == 1) {
						listening_icon.setImageResource(R.drawable.listening3_1);
					}
					else if (minigameType == 2) {
						reading_icon.setImageResource(R.drawable.reading6_1);
					}
					else if (minigameType == 4) {
						memory_icon.setImageResource(R.drawable.memory2_1);
					}
					else if (minigameType == 5) {
						writing_icon.setImageResource(R.drawable.writing4_1);
					}
     				playCorrectSound();	
				}
				
				public void onAnimationEnd(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}
		    });		
			// After one second, the current minigame's icon is animated if the screen is still
			// visible; other type values animate nothing.
			new Handler().postDelayed(new Runnable() { 
				 public void run() {
					 if (activityVisible) {
						 if (minigameType == 1) {
							 listening_icon.startAnimation(icon_anim);
						 }
						 else if (minigameType == 2) {
							 reading_icon.startAnimation(icon_anim);
						 }
						 else if (minigameType == 4) {
							 memory_icon.startAnimation(icon_anim);
						 }
						 else if (minigameType == 5) {
							 writing_icon.startAnimation(icon_anim);
						 }
					 }
			    }
			  }, 1000);    		 
			
			// cursor1 is positioned only when cursor3 and cursor2 both have a row; the chain below
			// reads star3 first.
			if (cursor3.moveToFirst() && cursor2.moveToFirst()) { 
		  		cursor1.moveToFirst();
			}
			// star3 equal to 2 gives the green diamond, and 1 gives the orange diamond; otherwise
			// star2 and then star1 set the 2-star or 1-star exam. For example, star3 0, star2 1
			// and star1 1 gives exam_2star.
			if (cursor3.getInt(0) == 2) { 
				diamondExam = true;			
				item_exam.setImageResource(R.drawable.v_exam_new5);
				exam_badge.setImageResource(R.drawable.v_exam_new6);
				answers_icon.setImageResource(R.drawable.final_exam_green_c1);
				diamond_exam.setVisibility(View.VISIBLE);			
				examEvent = "exam_diamond_2";
			}
			else if (cursor3.getInt(0) == 1) {
				diamondExam = true;
				item_exam.setImageResource(R.drawable.v_exam_new3);
				exam_badge.setImageResource(R.drawable.v_exam_new7);
				answers_icon.setImageResource(R.drawable.final_exam_orange_c1);
				diamond_exam.setVisibility(View.VISIBLE);
				examEvent = "exam_diamond";
			}
			else if (cursor2.getInt(0) == 1) {
				item_exam.setImageResource(R.drawable.v_exam_new2);
				answers_icon.setImageResource(R.drawable.final_exam_green0);
				examEvent = "exam_2star";				
			}
			else if (cursor1.getInt(0) == 1) {
				item_exam.setImageResource(R.drawable.v_exam_new1);	
				answers_icon.setImageResource(R.drawable.final_exam_green0);		
				examEvent = "exam_1star";				
			}
			else {
				item_exam.setImageResource(R.drawable.v_exam_new0);
				answers_icon.setImageResource(R.drawable.final_exam_green0);	
				examEvent = "exam";				
			}	
			// All values needed later are already in fields and views, so the cursors and database
			// are closed before the listeners are attached.
			cursor1.close();   
			cursor2.close(); 
			cursor3.close();
            db.close();
			statsDbHelper.close(); 

			// Icon taps only record the choice and dismiss the popup; navigation happens in the
			// dismiss listener.
			diamond_exam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "3stars";
					popup.dismiss();        		            			
				}
			});
		
			vocabulary_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "learn";
					popup.dismiss();        		            			
				}
			});
			
			listening_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "listening";
					popup.dismiss();        		            			
				}
			});
			
			reading_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "reading";
					popup.dismiss();        		            			
				}
			});

			memory_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "memory";
					popup.dismiss();        		            			
				}
			});	

			writing_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "writing";
					popup.dismiss();        		            			
				}
			});	
		
			answers_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchChoice = true;
					selectedOption = "exam_lineal";
					popup.dismiss();        		            			
				}
			});					
		
			// Dismisses without setting launchChoice, so the dismissal leads to goToTopics.
			ImageView close_button = popupView.findViewById(R.id.close_button5);
			close_button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					popup.dismiss();        
				}
			});

			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			    
				@Override
				public void onDismiss() {
					// onResultDismissed navigates at once. When interstitialAd is set, the
					// listener registered here repeats the same launchChoice branch from onResultDismissed().
					onResultDismissed();
					if (interstitialAd != null) {
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								if (launchChoice == false) {
									goToTopics();
								}
								else {
									launchNextScreen();
								}
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Clears the field once the ad has been shown, so
								// onResultDismissed does not treat it as pending again.
								interstitialAd = null;
							}
						});
					}
				}
			});		
			
			// The popup is full-screen, so centering it makes it cover the whole window.
			popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}
	
	private void updateProgress() {
		progressBar.setProgress(correctCount);
		// For example, 3 correct out of 10 shows "3/10".
		progressText.setText(correctCount + "/" + totalCount);
	}	

	/**
	 * Plays at full volume on both channels, priority 1, with no loop and normal rate; the other
	 * play calls use the same arguments.
	 */
	public void playCoinSound() {       
        soundPool.play(coinSoundId, 1, 1, 1, 0, 1f);
	}

	public void playCorrectSound() {       
	    soundPool.play(correctSoundId, 1, 1, 1, 0, 1f);
	}  	

	public void playEndSound() {        
	    soundPool.play(finishSoundId, 1, 1, 1, 0, 1f);
	}

	public void onCorrectAnswer() {
		playCorrectSound();
	}

	public void onWrongAnswer() {
		soundPool.play(wrongSoundId, 1, 1, 1, 0, 1f);
	}


	/**
	 * Each call plays the coin sound, decrements coinsLeft, shows coins_numN and adds one to the
	 * header count, then schedules itself 150 ms later while coinsLeft stays above 0. From 10 that
	 * is ten steps over about 1.35 s and +10 coins. A pause stops the chain, leaving both counts
	 * where they were.
	 */
	private void triggerCoinReward() 
    {
		playCoinSound();
		coinsLeft--;
		coinCountImage.setImageResource(getResources().getIdentifier("@drawable/coins_num" + coinsLeft, "drawable", getApplicationContext().getPackageName()));

    	coins++; 
    	coinsText.setText(String.valueOf(coins));
    	if (coinsLeft > 0) {
			new Handler().postDelayed(new Runnable() { 
				 public void run() {
					 if (activityVisible) {
						 triggerCoinReward();
					 }
			    }
			  }, 150); 
    	}
    } 
	
	/**
	 * Logs a minijuegos event whose name is the destination chosen in the popup.
	 */
	private void logMinigameEvent(String level)
	{
		Bundle bundle = new Bundle();
		bundle.putString("name", level);
		analytics.logEvent("minijuegos", bundle);
	}
	
	/**
	 * Logs minijuego_finish with the minigame type, for example minigame_4.
	 */
	private void logMinigameFinish(String level)
	{
		Bundle bundle = new Bundle();
		bundle.putString("name", level);
		analytics.logEvent("minijuego_finish", bundle);
	}
	
	/**
	 * The +10 label matches the ten coins credited in onDone.
	 */
	private void logCoinsEarned()
	{
		Bundle bundle = new Bundle();
		bundle.putString("name", "+10");
		analytics.logEvent("monedas_in_out", bundle);
	}
	
	/**
	 * Converts the window width from pixels to dp for an adaptive banner; for example, 1080 px at
	 * density 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	public boolean isActive() {
		return activityVisible;
	}
	
	@Override
	public void onHelpRequested(String command) {}

	@Override
	public void onProgress(boolean isCorrect, int progress) {
		if (isCorrect) {
			correctCount =  progress;
	    	updateProgress();
    		
			if (minigameType == 4) {
				if (correctCount == totalCount - 5) {
					showInterstitialAd();
				}
			} else {
				if (correctCount == totalCount - 3) {
					showInterstitialAd();
				}
			}
		}		
	}
	
	/**
	 * Only loads the ad and keeps it in interstitialAd; the unit id comes from the
	 * id_interstitial_frecuencia preference with a built-in default. A failed load clears the
	 * field.
	 */
	public void showInterstitialAd(){
		 InterstitialAd.load(this, prefs.getString("id_interstitial_frecuencia", "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN"),
	        	       new AdRequest.Builder().build(),
	        	       new InterstitialAdLoadCallback() {
	        	           @Override
	        	           public void onAdFailedToLoad(LoadAdError loadAdError) {
	        	               interstitialAd = null;
	        	           }
	
	        	           @Override
	        	           public void onAdLoaded(InterstitialAd ad) {
	        	               setAd(ad);
	        	           }
	        	           public void setAd(InterstitialAd ad) {
	        	        	   interstitialAd = ad;
	        	           } 
	        	       });
	}
	        	       
	@Override
	public void onDone() {
		// Adds 10 to the stored coins, but only writes the sum while it stays below 99999: 99985
		// becomes 99995, while 99990 would give 100000 and leaves the stored value unchanged. The
		// coin animation runs in both cases.
		int num_coins = prefs.getInt("num_monedas", 0);
		num_coins += 10;
		if (num_coins < 99999) {
			SharedPreferences.Editor editor = prefs.edit(); 
			editor.putInt("num_monedas", num_coins);
			editor.commit();
		}		
		triggerCoinReward();		
	}
	
	// Called when the result popup is dismissed
		public void onResultDismissed() {
			// With no loaded ad, or when the block below is skipped, navigation happens at once.
			if (interstitialAd != null) {
				prefs.getBoolean("isPremium", false);
				// Interstitial ads are switched off
				if (false) {
					interstitialAd.show(this);
					showOverlay();
					return;
				}
			}
			// launchChoice false means the popup was closed without a choice, so the user returns
			// to the topic list.
			if (launchChoice == false) {
				goToTopics();
			}
			else {
				launchNextScreen();
			}
		} 
		
	@Override
	public void onAnswered(boolean wrong) { 
	}

}
