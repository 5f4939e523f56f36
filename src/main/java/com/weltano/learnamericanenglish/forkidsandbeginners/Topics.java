/*
 * Shows a grid of topics for an English-learning activity. Each cell is a topic, a trophy or a
 * placeholder, and the inner adapter draws it from star states read out of the Statistics and
 * Trophy SQLite tables and from SharedPreferences. onCreate reads the preferences and lock
 * thresholds, runs refreshStats (header counters and trophy flags) and then loadTopicStates (stars
 * per topic), and only after that builds the adapter, because getView reads every one of those
 * fields. Tapping a cell starts a trophy exam, opens an unlock popup for a locked topic, or opens
 * a topic popup whose buttons start a learning, game or exam activity and then finish this one.
 * Banner and rewarded ads, rating prompts and Firebase Analytics events hang off the same flow,
 * and the active and paused flags tie the lifecycle to the delayed callbacks.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

import q3.e_2;

import app.quiz.DisplayUtil;
import app.quiz.StatsDbHelper;
import app.quiz.TextSizeCalculator;
import util.TopicData;

public class Topics extends Activity implements View.OnClickListener{

	
	
    /**
     * Set only inside the task callback registered on the usuario_contento path of onCreate;
     * requestReview does nothing while it is still null.
     */
    ReviewInfo reviewInfo;
	n3.b_2 reviewManager;
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Both are set once in onCreate. screenWidth is the DisplayUtil pixel width, and cellSize
	 * splits 95% of it into three columns, so 1080 px gives (int)(1080*0.95/3) = 342.
	 */
	double screenWidth;
	int cellSize;
	
	/**
	 * These are parallel arrays: index i holds a topic's name and its code. The adapter, the goal
	 * button in showUnlockPopup and the grid click listener all rely on the same index pairing, so
	 * the two arrays must keep the same order and length.
	 */
	String topicNames[] = TopicData.topicNames;
	String topicCodes[] = TopicData.topicNums;
	
	
	String gridCode="26";
	
	
	/**
	 * One slot per topic name, sized from TopicData when the activity is constructed.
	 * loadTopicStates fills each slot with 0 to 3 stars, or 4 for a diamond, and getView picks the
	 * background, star image and diamond badge from it.
	 */
	int topicStars[] = new int[TopicData.topicNames.length];
	ImageView starIcon, diamondIcon, coinsIcon;
	TextView starsText, diamondsText, coinsText;
	SharedPreferences prefs;

	/**
	 * Recomputed from the database on every refreshStats call. totalStars also drives the silver
	 * and gold lock checks in getView and the "stars/threshold" text of the unlock popup.
	 */
	int totalStars, totalDiamonds;
	SoundPool soundPool;
	int sonidoEstrellaId;
	int sonidoDiamanteId;
	Animation starAnimation;
	Animation diamondAnimation;
	
	private AdView adView;
	private FrameLayout adContainerView;

	/**
	 * Read from "bloqueo_tematicas" in onCreate. It chooses the star thresholds and whether
	 * rewarded ads may unlock topics, and getView also uses it to pick the lock image.
	 */
	private int lockMode;
	
	/**
	 * Copied from TopicData in onCreate before the adapter is created. Membership decides which
	 * lock preference a tap checks, and the click listener tests the silver list first, so a topic
	 * in both lists follows the silver lock when it is tapped.
	 */
	ArrayList<String> silverLockedTopics;
	ArrayList<String> goldLockedTopics;
	
	/**
	 * Star totals below which topics stay locked. Unknown lock modes set both to 0, and getView's
	 * "totalStars <= threshold - 1" test can then never hold because totals start at 0.
	 */
	private int silverTopicStars;
	private int goldTopicStars;
	/**
	 * Tutorial page currently shown in the topic popup, from 1 to 4; the tap that moves it past 4
	 * hides the tutorial and shows the game buttons.
	 */
	private int explanationStep;
	/**
	 * Read from "mostrar_articulos" with default true. When it is true, titles show the article
	 * string on a first line and the topic name below it.
	 */
	private Boolean showArticles;
	
	
	/**
	 * True only for lock modes 3 and 4. It controls both the ad button in the unlock popup and
	 * whether onCreate preloads a rewarded ad.
	 */
	private boolean rewardedEnabled;
	/**
	 * Set by refreshStats. A diamond row in the Trophy table also sets the matching achieved flag,
	 * so a diamond flag always comes with its achieved flag.
	 */
	private boolean bronzeGoalAchieved;
	private boolean silverGoalAchieved;
	private boolean goldGoalAchieved;
	private boolean bronzeDiamond;
	private boolean silverDiamond;
	private boolean goldDiamond;
	
	/**
	 * Obtained at the start of onCreate. Every tracker and analytics call below needs it to be set
	 * first.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Logs a "minijuegos" event. The callers pass "learn", "minijuego1", "minijuego2",
	 * "minijuego4", "minijuego5", "exam_3star", or the exam label that showTopicPopup picks from
	 * the star state.
	 */
	private void trackMinigame(String track) {
	    Bundle params = new Bundle();
	    params.putString("name", track);
	   	mFirebaseAnalytics.logEvent("minijuegos", params);
	}
	/**
	 * Logs under "tematicas" with a prefix, so a topic type "abc" is recorded as "topico_abc".
	 * showTopicPopup calls it once each time the popup opens.
	 */
	private void trackTopic(String track) {
	    Bundle params = new Bundle();
	    params.putString("name", "topico_" + track);
	   	mFirebaseAnalytics.logEvent("tematicas", params);
	}
	
	
	
	/**
	 * Needs prefs and adContainerView to be set. onCreate assigns the container just before
	 * calling this, and only for users who are not premium. The view is added to the container
	 * first, and its size is applied before loadAd starts the request.
	 */
	private void loadBannerAd() {
		// Create a new ad view.
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_id_topics));

		adContainerView.addView(adView);


		// Initiate a generic request to load it with an ad.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		Bundle extras = new Bundle();
	
	    	
	    // "npa" is set to "1" only when the user has turned "relevant_ads" off. Because the
	    // default is true, a missing preference leaves the request personalized.
	    if(!prefs.getBoolean("relevant_ads", true)) {
	    	extras.putString("npa", "1");
	    }
		
		
		// The extras are attached as AdMob adapter network extras, which is how the npa flag
		// reaches the request.
		adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		AdRequest adRequest = adRequestBuilder.build();
		
		
		// The banner fills its parent's width, and its height is set to the adaptive size's height
		// in pixels for this context.
		AdSize adSize = getAdSize();
		// Set the adaptive ad size on the ad view.
		adView.setLayoutParams(new FrameLayout.LayoutParams(
		LayoutParams.MATCH_PARENT,
		adSize.getHeightInPixels(this)));
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	
	// The adaptive banner uses the full screen width in dp.
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
	
		float density = outMetrics.density;
	
		// Dividing pixels by density gives dp, so 1080 px at density 2.75 becomes (int)392.7 =
		// 392.
		int adWidth = (int) (outMetrics.widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	/**
	 * Builds four lists of topic names from the Statistics table and maps them into topicStars.
	 * Diamonds and 3-star topics are read first because the 2-star list skips topics already at 3,
	 * and the 1-star list skips topics at 2 or 3. As a result each topic lands in at most one of
	 * the three star lists.
	 */
	private void loadTopicStates(){
		ArrayList<String> diamond3Star = new ArrayList<String>();
		ArrayList<String> topics3Star = new ArrayList<String>();
		ArrayList<String> topics2Star = new ArrayList<String>();
		ArrayList<String> topics1Star = new ArrayList<String>();
		
		//CREA Y ABRE LA BBDD
		SQLiteOpenHelper admin = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
		SQLiteDatabase bd = admin.getWritableDatabase();

		// 1 ESTRELLA
		Cursor fila1 = bd.rawQuery("SELECT topic FROM Statistics WHERE star1=1 ", null);
		// 2 ESTRELLAS
		Cursor fila2 = bd.rawQuery("SELECT topic FROM Statistics WHERE star2=1 ", null);
		// 3 ESTRELLAS
		Cursor fila3 = bd.rawQuery("SELECT topic FROM Statistics WHERE star3=1 ", null);
		// DIAMANTE
		Cursor fila4 = bd.rawQuery("SELECT topic FROM Statistics WHERE star3=2 ", null);

		// The first row is copied and then the rest; a cursor with no rows leaves the list empty.
		if (fila4.moveToFirst()) {
			diamond3Star.add(fila4.getString(0));
			while (fila4.moveToNext()) {diamond3Star.add(fila4.getString(0));}
		}
		
		if (fila3.moveToFirst()) {
			topics3Star.add(fila3.getString(0));
			while (fila3.moveToNext()) {topics3Star.add(fila3.getString(0));}
		}
		if (fila2.moveToFirst()) {
			// Each row is checked against the 3-star list so a topic is never counted at two
			// levels.
			if(!topics3Star.contains(fila2.getString(0))){
			topics2Star.add(fila2.getString(0));}
			while (fila2.moveToNext()) {
				if(!topics3Star.contains(fila2.getString(0))){
				topics2Star.add(fila2.getString(0));}
			}
		}
		if (fila1.moveToFirst()) {
			if(!topics2Star.contains(fila1.getString(0)) && !topics3Star.contains(fila1.getString(0))){
			topics1Star.add(fila1.getString(0));}
			while (fila1.moveToNext()) {
				if(!topics2Star.contains(fila1.getString(0)) && !topics3Star.contains(fila1.getString(0))){
				topics1Star.add(fila1.getString(0));}
			}
		}

		// Every cursor, the database and the helper are closed before the mapping loop, which
		// works only on the in-memory lists.
		fila1.close();
		fila2.close();
		fila3.close();
		fila4.close();
		bd.close();
		admin.close();
				
		// Worked example: a topic with star1, star2 and star3 all equal to 1 is only in
		// topics3Star and gets 3. A topic with star2=1 and star3=2 first gets 2, and then the
		// diamond check below overwrites it with 4. Names found in no list get 0.
		for(int i=0; i<topicNames.length;i++){
			if(topics1Star.contains(topicNames[i])){
				topicStars[i]=1;
			} else if(topics2Star.contains(topicNames[i])){
				topicStars[i]=2;
			} else if(topics3Star.contains(topicNames[i])){
				topicStars[i]=3;
			}
			else {
				topicStars[i]=0;
			}
			if(diamond3Star.contains(topicNames[i])){
				topicStars[i]=4;
			}
		}
	}

	
	/**
	 * Called from the delayed runnable in onCreate, 2500 ms after the review-info request. If the
	 * request's callback has not stored reviewInfo by then, nothing happens, and the callback
	 * below ignores the outcome.
	 */
	private void requestReview() {
		// Launch the in-app review flow.
		if (reviewInfo != null) {
		    e_2<Void> flow = reviewManager.a(this, reviewInfo);
		    flow.a(new q3.a_2<Void>() {
		        @Override
		        public void a(e_2<Void> task) {
		            // Whatever the result, the app flow continues.
		        }
		    });
		}
	}
	
	/**
	 * Diagonal size in pixels, set in onCreate. Popup and header text sizes are fractions of it,
	 * so a 2000 px diagonal with factor 0.028 gives 56 px.
	 */
	private double scale;
	/**
	 * font follows the "tipografia" preference, while comicFont is always the comic asset. Both
	 * are created in onCreate before any popup or the adapter uses them.
	 */
	Typeface font;
	Typeface comicFont;
	/**
	 * Full-screen dimmed popup asking for a store rating. Both "rate" and "no" write
	 * rate_googlePlay = true, and the onCreate prompt checks read that key to stop offering
	 * prompts. "Later" and the close icon only dismiss, so the prompt can come back.
	 */
	private void showRatePopup() {

		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_rate_googleplay, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		// ColorDrawable takes an ARGB value, so this is a partly transparent black that dims the
		// activity behind the popup.
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		
		// Tipografía
		TextView rateMessage = (TextView) popupView.findViewById(R.id.rate_googleplay_tv);
		rateMessage.setTypeface(font);
		rateMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.028));

		TextView rateButton = (TextView) popupView.findViewById(R.id.button_rate);
		rateButton.setTypeface(font);
		rateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.066));
		
		TextView noButton = (TextView) popupView.findViewById(R.id.button_no);
		noButton.setTypeface(font);
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.035));
		TextView laterButton = (TextView) popupView.findViewById(R.id.button_later);
		laterButton.setTypeface(font);
		laterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.035));
				
		rateButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("rate_googlePlay", true);
		        editor.commit();
		    	
		        // The intent is bound to the Play Store package. If no activity can handle it,
		        // startActivity throws, the catch shows the toast, and the popup is dismissed in
		        // either case.
		        try{
					 Intent intent = new Intent(Intent.ACTION_VIEW);
					 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())); 
					 intent.setPackage("com.android.vending");
					 startActivity(intent);
					} catch (Exception e) {
					    showToast("Please install GooglePlay"); 
					}
		        popup.dismiss();
		      }
		});
		noButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("rate_googlePlay", true);
		        editor.commit();
		        popup.dismiss();
		      }
		});
		laterButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	popup.dismiss();
		      }
		});
		
		ImageView cerrar = (ImageView) popupView.findViewById(R.id.close);
		cerrar.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    			popup.dismiss();
		      }
		});
		
		// leaving becomes true once showTopicPopup has run. A rate popup whose delayed show fires
		// after a topic was opened is therefore skipped.
		if (!leaving) {
			popup.showAtLocation(popupView, Gravity.CENTER, 0, 0); 
		}
	}
	
	/**
	 * A five-star rating popup with two paths. One to three stars reveal the feedback text box and
	 * the send button; four or five stars show an emoji and the store-rating button. Every button
	 * that closes it for good writes rate_googlePlay = true.
	 */
	private void showFeedbackPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_rate_new, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		
		// Tipografía
		TextView rate_text = (TextView) popupView.findViewById(R.id.rate_googleplay_tv);
		rate_text.setTypeface(comicFont);
		rate_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));

		ImageView emoji_happy = (ImageView) popupView.findViewById(R.id.emoji_happy);
		TextView after_stars = (TextView) popupView.findViewById(R.id.text_after_stars);
		after_stars.setTypeface(comicFont);
		after_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));
		
		TextView notNow = (TextView) popupView.findViewById(R.id.button_no);
		notNow.setTypeface(comicFont);
		notNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));
		TextView rate = (TextView) popupView.findViewById(R.id.rate);
		rate.setTypeface(comicFont);
		rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));		
		TextView send_feedback = (TextView) popupView.findViewById(R.id.send_feedback);
		send_feedback.setTypeface(comicFont);
		send_feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));
		EditText edittext = (EditText) popupView.findViewById(R.id.edittext);
		edittext.setTypeface(comicFont);
		edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.016));
		
		// The text box and emoji row stay hidden until a star is tapped, so the first tap picks
		// the path.
		edittext.setVisibility(View.INVISIBLE);
		LinearLayout llemoji_text = (LinearLayout) popupView.findViewById(R.id.llemoji_text);
		llemoji_text.setVisibility(View.INVISIBLE);
		
		// The square uses the DisplayUtil.getWidthPixels value for both width and height.
		double widthPixels = DisplayUtil.getWidthPixels(this);
		LinearLayout view_layoutparams = (LinearLayout) popupView.findViewById(R.id.view_layoutparams);
		LayoutParams layoutParams = new LayoutParams((int) widthPixels, (int) widthPixels);
		view_layoutparams.setLayoutParams(layoutParams);
		
		ImageView star1 = (ImageView) popupView.findViewById(R.id.star1);		
		ImageView star2 = (ImageView) popupView.findViewById(R.id.star2);
		ImageView star3 = (ImageView) popupView.findViewById(R.id.star3);
		ImageView star4 = (ImageView) popupView.findViewById(R.id.star4);
		ImageView star5 = (ImageView) popupView.findViewById(R.id.star5);
				
		// Each star listener colors the stars up to itself green and empties the rest. The last
		// tap therefore sets both the visible rating and which controls are shown.
		star1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_vacio);
				star3.setImageResource(R.drawable.star_vacio);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
		    	edittext.setVisibility(View.VISIBLE);
		    	send_feedback.setVisibility(View.VISIBLE);
				notNow.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate.setVisibility(View.INVISIBLE);
		      }
		});
		star2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_vacio);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
		    	edittext.setVisibility(View.VISIBLE);
		    	send_feedback.setVisibility(View.VISIBLE);
				notNow.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate.setVisibility(View.INVISIBLE);
		      }
		});
		star3.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_vacio);
				star5.setImageResource(R.drawable.star_vacio);
		    	edittext.setVisibility(View.VISIBLE);
		    	send_feedback.setVisibility(View.VISIBLE);
				notNow.setVisibility(View.VISIBLE);
				llemoji_text.setVisibility(View.INVISIBLE);
				rate.setVisibility(View.INVISIBLE);
		      }
		});
		// notNow is hidden and then shown again in the same listener. The later call wins, so it
		// stays visible next to the rate button.
		star4.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_verde);
				star5.setImageResource(R.drawable.star_vacio);
		    	edittext.setVisibility(View.INVISIBLE);
		    	send_feedback.setVisibility(View.INVISIBLE);
				notNow.setVisibility(View.INVISIBLE);
				llemoji_text.setVisibility(View.VISIBLE);
				emoji_happy.setImageResource(R.drawable.emoji_happy);
				rate.setVisibility(View.VISIBLE);
				notNow.setVisibility(View.VISIBLE);
		      }
		});
		star5.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	star1.setImageResource(R.drawable.star_verde);
				star2.setImageResource(R.drawable.star_verde);
				star3.setImageResource(R.drawable.star_verde);
				star4.setImageResource(R.drawable.star_verde);
				star5.setImageResource(R.drawable.star_verde);
		    	edittext.setVisibility(View.INVISIBLE);
		    	send_feedback.setVisibility(View.INVISIBLE);
				notNow.setVisibility(View.INVISIBLE);
				llemoji_text.setVisibility(View.VISIBLE);
				emoji_happy.setImageResource(R.drawable.emoji_happy2);
				rate.setVisibility(View.VISIBLE);
				notNow.setVisibility(View.VISIBLE);
		      }
		});
		
		
		
		// Declining also counts as answered, so the onCreate prompts stop offering the popup.
		notNow.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("rate_googlePlay", true);
		        editor.commit();
		        popup.dismiss();
		      }
		});
		
		rate.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("rate_googlePlay", true);
		        editor.commit();
		        try{
					 Intent intent = new Intent(Intent.ACTION_VIEW);
					 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())); 
					 intent.setPackage("com.android.vending");
					 startActivity(intent);
					} catch (Exception e) {
					    showToast("Please install GooglePlay"); 
					}
		        popup.dismiss();
		      }
		});
		
		// Marks the prompt as answered, shows a toast, and disables the stars, the text box and
		// both buttons so nothing can be sent twice. It then closes the popup after 1500 ms.
		send_feedback.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("rate_googlePlay", true);
		        editor.commit();
		        showToast("Message sent!");
		        
		        
		        notNow.setAlpha(0.6f);
				notNow.setEnabled(false);
				edittext.setAlpha(0.8f);
				edittext.setEnabled(false);
				send_feedback.setAlpha(0.6f);
				send_feedback.setEnabled(false);
				star1.setEnabled(false);
				star2.setEnabled(false);
				star3.setEnabled(false);
				star4.setEnabled(false);
				star5.setEnabled(false);   
		        
		              
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                	 // If the activity paused in the meantime, the dismiss is skipped
			                	 // and the popup stays until the user closes it.
			                	 if(!paused){
			                		 if(popup != null && popup.isShowing()){
			                			 popup.dismiss();         
			                		 }
			                	 }
			                     
			                 }
			             }, 1500);	        
		              }
		});
		
		ImageView cerrar = (ImageView) popupView.findViewById(R.id.close);
		cerrar.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    			popup.dismiss();
		      }
		});
		
		
		if (!leaving) {
			popup.showAtLocation(popupView, Gravity.CENTER, 0, 0); 
		}
		
	}
	
	
	/**
	 * type "silver" selects the silver artwork and threshold; any other value selects gold. The
	 * popup shows progress as totalStars/threshold, for example "7/10" in lock mode 1. It offers a
	 * rewarded ad in modes 3 and 4, and a button that opens the first topic not yet at three
	 * stars.
	 */
	private void showUnlockPopup(final String type){
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_unlock, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		
		ImageView electionImageView = (ImageView) popupView.findViewById(R.id.unlock_silver_gold_topics);
		
		if(type.equals("silver"))
		{
			electionImageView.setImageResource(R.drawable.unlock_silver_topics);
		}else
		{
			electionImageView.setImageResource(R.drawable.unlock_gold_topics);
		}
		
		
		
		TextView num_estrellas = (TextView) popupView.findViewById(R.id.num_stars_popup_unlock);
		num_estrellas.setTypeface(font);
		num_estrellas.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.028));
		if(type.equals("silver"))
		{
			num_estrellas.setText(totalStars + "/" + silverTopicStars);
		}else
		{
			num_estrellas.setText(totalStars + "/" + goldTopicStars);
		}
		

		ImageView division = (ImageView) popupView.findViewById(R.id.division_rewarded_playtopics);
		ImageView ad = (ImageView) popupView.findViewById(R.id.click_open_video_rewarded);

		
		// When rewarded ads are enabled but none has loaded, the ad button and divider are hidden.
		// The listener is still attached and checks rewardedAd again at click time.
		if (rewardedEnabled) {
			if(rewardedAd == null){
				ad.setVisibility(View.GONE);
				division.setVisibility(View.GONE);
			}
				ad.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle params_click = new Bundle();
						params_click.putString("name", "click_rewarded");
						mFirebaseAnalytics.logEvent("Rewarded", params_click);
						if (rewardedAd != null) {
							rewardedAd.d(Topics.this, new OnUserEarnedRewardListener() {
								@Override
								public void onUserEarnedReward(g2.a_2 rewardItem) {
									
									// When the reward is earned, the matching lock key becomes
									// false. Both getView and the click listener read that key, so
									// the grid gets a new adapter to redraw without the lock
									// overlay, and is scrolled back to the saved gv_position.
									if(type.equals("silver"))
									{
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("topics_lock_silver", false);
										editor.commit();
										
										Bundle params_completado = new Bundle();
										params_completado.putString("name", "rewarded_completado_silver");
										mFirebaseAnalytics.logEvent("Rewarded", params_completado);
										
									}else
									{
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("topics_lock_gold", false);
										editor.commit();
										
										Bundle params_completado = new Bundle();
										params_completado.putString("name", "rewarded_completado_gold");
										mFirebaseAnalytics.logEvent("Rewarded", params_completado);
									}
									
									TopicGridAdapter mAdapter = new TopicGridAdapter(Topics.this, cellSize, screenWidth,
											font);
									gridView.setAdapter(mAdapter);
									gridView.setSelection(prefs.getInt("gv_position", gridView
											.getFirstVisiblePosition()));

									popup.dismiss();
								}
							});
							rewardedAd.c(new FullScreenContentCallback() {
								@Override
								public void onAdShowedFullScreenContent() {
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									Bundle params_cancelado = new Bundle();
									params_cancelado.putString("name", "rewarded_cerrado");
									mFirebaseAnalytics.logEvent("Rewarded", params_cancelado);
									
									// After the ad closes or fails, the used ad is dropped and
									// another is requested only while a lock is still on. The
									// default true means an unset key counts as locked.
									if(prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true))
									{
										rewardedAd = null;
										loadRewardedAd();
									}
									popup.dismiss();

								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									Bundle params_fail = new Bundle();
									params_fail.putString("name", "rewarded_fail");
									mFirebaseAnalytics.logEvent("Rewarded", params_fail);
									
									if(prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true))
									{
										rewardedAd = null;
										loadRewardedAd();
									}
									popup.dismiss();
								}
							});
						}
					}
				});
					

			
		} else {
			ad.setVisibility(View.GONE);
			division.setVisibility(View.GONE);
		}
		ImageView btn_goal = (ImageView) popupView.findViewById(R.id.play_topics_get_stars);
		btn_goal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle params_click = new Bundle();
				params_click.putString("name", "click_topics_get_stars");
				mFirebaseAnalytics.logEvent("Rewarded", params_click);
				// Walks topics in array order and opens the first one with fewer than three stars,
				// skipping entries whose code is "0". If no topic qualifies, only the unlock popup
				// closes.
				for (int i=0; i<topicNames.length;i++) {
					if (topicStars[i] < 3 && !topicCodes[i].equals("0")) {
						showTopicPopup(topicNames[i], topicCodes[i]);
						break;
					}
				}
				popup.dismiss();
			}
		});

		ImageView cerrar = (ImageView) popupView.findViewById(R.id.close);
		cerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							Bundle params_click = new Bundle();
							params_click.putString("name", "click_close");
							mFirebaseAnalytics.logEvent("Rewarded", params_click);
							popup.dismiss();
			}
		});
		
		

		
		// Unlike the rate popups, this is not gated by leaving, because a direct tap shows it.
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}
	/**
	 * Shown when a silver or gold trophy cell is tapped before its earlier trophies are earned. It
	 * reuses the topic-selection layout, hides both game rows and shows the trophy explanation
	 * image. Both that image and the close button only dismiss.
	 */
	private void showTrophyPopup(String trophy) {
		
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_select_new2, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		
		final ImageView btn_explanation = (ImageView) popupView.findViewById(R.id.explanation);
		LinearLayout linear_minigames = (LinearLayout) popupView.findViewById(R.id.linear_minigames);
		LinearLayout linear_minigames_2 = (LinearLayout) popupView.findViewById(R.id.linear_minigames2);

		linear_minigames.setVisibility(View.INVISIBLE);
		linear_minigames_2.setVisibility(View.INVISIBLE);
		
		btn_explanation.setImageResource(R.drawable.explanation_trophy);
		btn_explanation.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    			popup.dismiss();
		      }
		});
		ImageView btn_explanation_close = (ImageView) popupView.findViewById(R.id.close_explanation);
		btn_explanation_close.setVisibility(View.VISIBLE);
		btn_explanation_close.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    			popup.dismiss();
		      }
		});
		

		
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * active is set to false just before this activity deliberately starts another screen, and
	 * onPause reads it to tell that case from going to the background. leaving is set by
	 * showTopicPopup and never cleared in this class.
	 */
	private boolean active;
	boolean leaving = false;

    /**
     * type is the topic name and num its code, and both are passed to Learn, Minigames, Minigame_2
     * and Exam. The topic's star columns decide the exam mode, the badges and the analytics label.
     * Each action button logs, starts its activity, then dismisses the popup and finishes this
     * activity after 1000 ms.
     */
    private void showTopicPopup(String type, String num){
    	// Set first so that a rate or feedback popup still waiting on its delay will not open over
    	// this one.
    	leaving = true;
    	trackTopic(type);
    	Intent sendmygame = new Intent(this, Minigames.class);
    	Intent sendmygame_2 = new Intent(this, Minigame_2.class);
    	Intent sendmyexam = new Intent(this, Exam.class);
    	// Learn serves every topic, letter_ and numero included.
    	Intent sendmylearn = new Intent(this, Learn.class);
		sendmylearn.putExtra("type", type);
		sendmylearn.putExtra("num", num);
		sendmygame.putExtra("type", type);
		sendmygame_2.putExtra("type", type);
		sendmyexam.putExtra("type", type);
		sendmygame.putExtra("num", num);
		sendmygame_2.putExtra("num", num);
		sendmyexam.putExtra("num", num);
		// Starts as a normal exam; the star check below switches it to diamond when star3 is 1 or
		// 2.
		sendmyexam.putExtra("diamond", false);

		
		
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_select_new2, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.Animation_Popup);
		
		SQLiteOpenHelper admin = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    // Three single-column queries, each bound to the topic name as a query argument rather
	    // than joined into the SQL string.
	    final Cursor fila = bd.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[] {type});
    	final Cursor fila2 = bd.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[] {type});
    	Cursor fila3 = bd.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[] {type});
		
	    ImageView iv_topic_select = (ImageView) popupView.findViewById(R.id.iv_topic_select);
		// The drawable name is the topic type plus "0", for example "abc0". getIdentifier returns
		// 0 when no such resource exists.
		int id = getResources().getIdentifier("@drawable/"+type + "0", "drawable", getApplicationContext().getPackageName());
		iv_topic_select.setImageResource(id);
		
		
		
		
		ImageView topic_stars = (ImageView) popupView.findViewById(R.id.iv_topic_stars_popup);
		ImageView topic_stars_diamond = (ImageView) popupView.findViewById(R.id.iv_topic_diamond_popup);
		FrameLayout layout_square = (FrameLayout) popupView.findViewById(R.id.frame_shape_square_topic);
		layout_square.setBackgroundResource(R.drawable.shape_square_grey_2);
		ImageView learn = (ImageView) popupView.findViewById(R.id.learn);
		ImageView listening = (ImageView) popupView.findViewById(R.id.listening);
		ImageView reading = (ImageView) popupView.findViewById(R.id.reading);
		ImageView memory = (ImageView) popupView.findViewById(R.id.memory);
		ImageView writing = (ImageView) popupView.findViewById(R.id.writing);
		ImageView exam_lineal = (ImageView) popupView.findViewById(R.id.exam_lineal);
		ImageView stars = (ImageView) popupView.findViewById(R.id.stars);
		
			// In coins mode ("monedas" 1 and "monedas_learn" 1 or 2) the vocabulary tick comes
			// from type+"vocabulary_check_coins", otherwise from type+"vocabulary_check". For each
			// of these keys, a value of 1 swaps in the ticked image.
			if (prefs.getInt("monedas", 0) == 1 &&
					(prefs.getInt("monedas_learn", 0) == 1 || prefs.getInt("monedas_learn", 0) == 2)) {
				if (prefs.getInt(type + "vocabulary_check_coins", 0) == 1) {
					learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
				}
			} else {
				if (prefs.getInt(type + "vocabulary_check", 0) == 1) {
					learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
				}
			}
		
		if (prefs.getInt(type + "listening_check", 0) == 1) {
			listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
		}
		if (prefs.getInt(type + "reading_check", 0) == 1) {
			reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
		}
		if (prefs.getInt(type + "memory_check", 0) == 1) {
			memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
		}
		if (prefs.getInt(type + "writing_check", 0) == 1) {
			writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
		}
		
		final ImageView btn_explanation = (ImageView) popupView.findViewById(R.id.explanation);
		LinearLayout linear_minigames = (LinearLayout) popupView.findViewById(R.id.linear_minigames);
		LinearLayout linear_minigames_2 = (LinearLayout) popupView.findViewById(R.id.linear_minigames2);
		
		// On the first popup ever, the game rows are hidden behind a tutorial. The flag is written
		// at once, so later popups skip the tutorial even if this one is closed before the last
		// page.
		if (!prefs.getBoolean("explicacion_mostrada", false)) {
			
			linear_minigames.setVisibility(View.INVISIBLE);
			linear_minigames_2.setVisibility(View.INVISIBLE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("explicacion_mostrada", true);
			editor.commit();
			btn_explanation.setImageResource(R.drawable.explanation_new2_1);
			explanationStep = 1;
		} else {
			btn_explanation.setVisibility(View.GONE);
		}
		
		btn_explanation.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    			// Taps take the step from 1 to 2, 3 and 4, showing pages two to four. The
		    			// fourth tap makes it 5, which hides the tutorial and reveals the rows.
		    			// Page two has a coins variant when "monedas" is not 0.
		    			explanationStep = explanationStep + 1;
		    			if(explanationStep==2){
		    	    		if (prefs.getInt("monedas", 0) == 0) {
		    	    			btn_explanation.setImageResource(R.drawable.explanation_new2_2);
		    	    		} else {
		    	    			btn_explanation.setImageResource(R.drawable.explanation_new2_2coins);
		    	    		}
		    			}else
		    			if(explanationStep==3){
		    				btn_explanation.setImageResource(R.drawable.explanation_new2_3);
		    			}else
		    			if(explanationStep==4){
		    				btn_explanation.setImageResource(R.drawable.explanation_new2_4);
		    			}else{
		    				btn_explanation.setVisibility(View.GONE);
		    				linear_minigames.setVisibility(View.VISIBLE);
		    				linear_minigames_2.setVisibility(View.VISIBLE);		    				
		    			}
		      }
		});
		
		String estrella;
		
		//COMPRUEBA COMO ESTA EL TOPIC CON LAS ESTRELLAS
		   if (fila3.moveToFirst() && fila2.moveToFirst()){
	                 fila.moveToFirst();
	            }
	    // The order of checks gives the priority: diamond (star3=2), then three stars, two, one
	    // and none. estrella becomes the analytics label for the exam button. Both the diamond and
	    // three-star states send the exam in diamond mode and reveal the "stars" button.
	    if (fila3.getInt(0)==2) {
	    	sendmyexam.putExtra("diamond", true);
			topic_stars.setImageResource(R.drawable.topic_4star);
			topic_stars_diamond.setImageResource(R.drawable.topic_diamond);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
			stars.setVisibility(View.VISIBLE);
	    	estrella= "exam_diamond_2";
	    } else if (fila3.getInt(0)==1) {
	    	sendmyexam.putExtra("diamond", true);
	    	topic_stars.setImageResource(R.drawable.topic_3star);
	    	topic_stars_diamond.setImageResource(R.drawable.topic_diamond_grey);
	    	exam_lineal.setImageResource(R.drawable.popup_minigames_new2_diamond);
	    	stars.setVisibility(View.VISIBLE);
	    	estrella= "exam_diamond";
	    } else if (fila2.getInt(0)==1) {
	    	topic_stars.setImageResource(R.drawable.topic_2star);
	    	estrella= "exam_2star";
	    	exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
	    } else if (fila.getInt(0)==1) {
	    	topic_stars.setImageResource(R.drawable.topic_1star);
	    	estrella= "exam_1star";
	    	exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
	    }
        else {
	    	topic_stars.setImageResource(R.drawable.topic_0star);
        	estrella= "exam";
	    	exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
        }
	    
	    // The cursors and database are closed here because every value needed from them has
	    // already been turned into images, extras and estrella.
	    fila.close();
	    fila2.close();
	    fila3.close();
		bd.close();
		admin.close();	    
	    
		TextView titulo = (TextView) popupView.findViewById(R.id.tv_topic_select);
		titulo.setTypeface(comicFont);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.023));


		// With articles on, the title's first line is the type+"0_art" string and its second line
		// the type+"0" name. Without them, only the name resource is set.
		if(showArticles){
			int resID=getResources().getIdentifier("@string/"+type + "0", "string", getApplicationContext().getPackageName());
			String msg = getString(resID);
			int padID=getResources().getIdentifier("@string/"+type + "0_art", "string", getApplicationContext().getPackageName());
			SpannableString text = new SpannableString(getString(padID));
			titulo.setText(text);
			titulo.append("\n" + msg);
		}else{
			int resID=getResources().getIdentifier("@string/"+type + "0", "string", getApplicationContext().getPackageName());
			titulo.setText(resID);
		}

		// A separate intent fixed to diamond = false, so the "stars" button always runs the
		// regular exam even when sendmyexam is in diamond mode.
		final Intent sendmyexam_st = new Intent(this, Exam.class);
		sendmyexam_st.putExtra("type", type);
		sendmyexam_st.putExtra("num", num);
		sendmyexam_st.putExtra("diamond", false);  

		stars.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				// active is cleared before startActivity so onPause treats this as the app's own
				// navigation. The popup is dismissed and the activity finished 1000 ms later, so
				// the popup stays up during the transition.
				active = false;
		    	startActivity(sendmyexam_st);
		    	trackMinigame("exam_3star");
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                             popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		      }
		});
		
		learn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
						active = false;
				    	trackMinigame("learn");
						startActivity(sendmylearn);
					    final Handler h = new Handler();
					             h.postDelayed(new Runnable()
					             {
					                 @Override
					                 public void run()
					                 {
					                     if(popup != null && popup.isShowing()){
					                         popup.dismiss();
					                    }
					                     Topics.this.finish();
					                     
					                 }
					             }, 1000);
		      }
		});
		listening.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
					active = false;
		    		// Listening, memory and writing share the Minigames intent and differ only in
		    		// the "minigame" extra ("1", "4" or "5"); reading uses Minigame_2. Each write
		    		// overwrites the previous value on the shared intent.
		    		sendmygame.putExtra("minigame", "1");
		    		startActivity(sendmygame);
		    	trackMinigame("minijuego1");
		    	
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                         popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		    		}
		});
		reading.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	active = false;
		    	trackMinigame("minijuego2");
		    	startActivity(sendmygame_2);
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                         popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		    		}
		});
		memory.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	active = false;
	    		sendmygame.putExtra("minigame", "4");
	    		trackMinigame("minijuego4");
	    		startActivity(sendmygame);
		    	
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                         popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		    		}
		});
		writing.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	active = false;
	    		sendmygame.putExtra("minigame", "5");
	    		trackMinigame("minijuego5");
	    		startActivity(sendmygame);
		    	
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                         popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		    		}
		});
		exam_lineal.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	active = false;
		    	// estrella is assigned in every branch of the star check, which lets the anonymous
		    	// listener capture it.
		    	trackMinigame(estrella);
		    	startActivity(sendmyexam);
			    final Handler h = new Handler();
			             h.postDelayed(new Runnable()
			             {
			                 @Override
			                 public void run()
			                 {
			                     if(popup != null && popup.isShowing()){
			                         popup.dismiss();
			                    }
			                     Topics.this.finish();
			                     
			                 }
			             }, 1000);
		    }
		});
		
		ImageView cerrar = (ImageView) popupView.findViewById(R.id.close);
		cerrar.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    			popup.dismiss();
		      }
		});
		
		

		
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		
	}
		
	/**
	 * Opened when the "newapplink" cell is tapped. Tapping the image closes the popup and opens
	 * another app's store listing, bound to the store package, with a toast if that fails.
	 */
	private void showNewAppPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_newapp_link, null);  
		final PopupWindow popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);  
		
		popup.setBackgroundDrawable(new ColorDrawable(0x9f000000));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		
		
		ImageView super_arcade = (ImageView) popupView.findViewById(R.id.link_app_king);
		super_arcade.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	try{
	    			popup.dismiss();	    			
	    			Intent intent = new Intent(Intent.ACTION_VIEW);  
	    			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.weltano.LearnEnglishFreeforBeginnersKing")); 
	    			intent.setPackage("com.android.vending");
	    			startActivity(intent);
	    			} catch (Exception e) {
	    			    showToast("Please install GooglePlay");
	    			}
	      }
		});
		
		
		ImageView cerrar = (ImageView) popupView.findViewById(R.id.close);
		cerrar.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    			popup.dismiss();
		      }
		});
		
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		
	}
	
	
	/**
	 * The pool allows up to five sounds at once on the music stream, which matches
	 * setVolumeControlStream in onCreate. The IDs returned by load identify the two samples. The
	 * pool is released on back, home, onPause during own navigation, and onDestroy.
	 */
	private void loadSounds() {
		
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);		
		sonidoDiamanteId=soundPool.load(this, R.raw.sound_diamante, 0);
		sonidoEstrellaId=soundPool.load(this, R.raw.sound_star1, 0);
	}
	
	/**
	 * Keeps the stored total at its maximum. With 12 stored, x = 10 writes nothing and x = 15
	 * writes 15.
	 */
	private void saveStars(int x) {
			if(x>prefs.getInt("num_estrellas", 0)){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("num_estrellas", x);
				editor.commit();
			}
	}
	
	private void showToast(String msg){
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Recounts stars and diamonds from Statistics and trophies from Trophy, then fills the header
	 * counters and trophy images and logs a coin bucket. It needs prefs, scale, comicFont and
	 * analytics to be set already. It also assigns starIcon and diamondIcon, which the animation
	 * listeners in onCreate use later.
	 */
	@SuppressLint("NewApi")
	private void refreshStats(double width) {
		
	    //CREA Y ABRE LA BBDD
		SQLiteOpenHelper admin = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
	    SQLiteDatabase bd = admin.getWritableDatabase();
	    
	    // TOPIC
	    Cursor topic = bd.rawQuery("SELECT * FROM Statistics", null);
	    // 1 ESTRELLA
	    Cursor fila1 = bd.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
        // 2 ESTRELLAS
        Cursor fila2 = bd.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
        // 3 ESTRELLAS
        Cursor fila3 = bd.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
        // DIAMANTE
        Cursor fila4 = bd.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);        
        // PREMIOS CONSEGUIDOS
        Cursor medalla = bd.rawQuery("SELECT trophy FROM Trophy WHERE complete=1 ", null);        
        // DIAMANTE
        Cursor diamante = bd.rawQuery("SELECT trophy FROM Trophy WHERE complete=2 ", null); 
    
	    // Each matching row adds one per column. A topic with star1=1, star2=1 and star3=2 adds 3
	    // to totalStars and 1 to totalDiamonds. If all four cursors are empty, both totals stay 0.
	    totalStars=0;
	    totalDiamonds=0;
		//TOPICOS
	    if (fila1.moveToFirst() || fila2.moveToFirst() || fila3.moveToFirst() ||  fila4.moveToFirst()){
            totalStars = fila1.getCount() + fila2.getCount()+ fila3.getCount() + fila4.getCount();
            totalDiamonds = fila4.getCount();
       }
	    
    	// The flags are reset first so a call always reflects only what the tables hold now.
    	bronzeGoalAchieved=false;
		silverGoalAchieved=false;
		goldGoalAchieved=false;
        //MEDALLAS CONSEGUIDAS
        if (medalla.moveToFirst()){
        	// Each row names one trophy, and names other than bronze, silver and gold are ignored.
        	// The first row is read before the loop and the rest inside it.
        	if(medalla.getString(0).equals("bronze")){
        		bronzeGoalAchieved=true;
        	} else if(medalla.getString(0).equals("silver")){
        		silverGoalAchieved=true;
        	} else if(medalla.getString(0).equals("gold")){
        		goldGoalAchieved=true;
        	}
        	while (medalla.moveToNext()) {
        		if(medalla.getString(0).equals("bronze")){
        			bronzeGoalAchieved=true;
            	} else if(medalla.getString(0).equals("silver")){
            		silverGoalAchieved=true;
            	} else if(medalla.getString(0).equals("gold")){
            		goldGoalAchieved=true;
            	}
            }
       }
        
        	bronzeDiamond=false;
    		silverDiamond=false;
    		goldDiamond=false;
        // DIAMANTES CONSEGUIDOS
        if (diamante.moveToFirst()){
        	if(diamante.getString(0).equals("bronze")){
        		bronzeGoalAchieved=true;
            	bronzeDiamond=true;
        	} else if(diamante.getString(0).equals("silver")){
        		silverGoalAchieved=true;
            	silverDiamond=true;
        	} else if(diamante.getString(0).equals("gold")){
        		goldGoalAchieved=true;
            	goldDiamond=true;
        	}
        	while (diamante.moveToNext()) {
        		if(diamante.getString(0).equals("bronze")){
        			bronzeGoalAchieved=true;
                	bronzeDiamond=true;
            	} else if(diamante.getString(0).equals("silver")){
            		silverGoalAchieved=true;
                	silverDiamond=true;
            	} else if(diamante.getString(0).equals("gold")){
            		goldGoalAchieved=true;
                	goldDiamond=true;
            	}
            }
       }

        //CIERRA LA BBDD        
        topic.close();
        fila1.close(); 
	    fila2.close();               
        fila3.close();
        fila4.close();
        medalla.close();
        diamante.close();
        bd.close();
        admin.close();
        
        // CONTADORES DE LA CABECERA
	    starIcon = (ImageView) findViewById(R.id.star);
	    starsText = (TextView) findViewById(R.id.tvExp);
	    starsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.021));
	    starsText.setTypeface(comicFont);
        diamondIcon = (ImageView) findViewById(R.id.diamond);
        diamondsText = (TextView) findViewById(R.id.tvExp_diamond);
	    diamondsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.021));
	    diamondsText.setTypeface(comicFont);
        coinsIcon = (ImageView) findViewById(R.id.coins);
        coinsText = (TextView) findViewById(R.id.tvExp_coins);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (scale*0.021));
        coinsText.setTypeface(comicFont);
        starsText.setText(String.valueOf(totalStars));
        diamondsText.setText(String.valueOf(totalDiamonds));
        coinsText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
        // With coins off, the coin icon and text are hidden. With coins on, the balance is logged
        // as a bucket.
        if(prefs.getInt("monedas",0)==0){
        	coinsIcon.setVisibility(View.INVISIBLE);
        	coinsText.setVisibility(View.GONE);
        } else {
    		int x = prefs.getInt("num_monedas", 0);
    		Bundle params = new Bundle();
    		// The tests use strict >, so 37 logs "+30", exactly 500 logs "+100" and 3 logs "0-5".
    		// A negative balance matches no branch, and the event is logged with no name.
    		if(x > 1000){
    			params.putString("name", "+1000");
    		} else if(x > 500){
    			params.putString("name", "+500");
    		} else if(x > 100){
    			params.putString("name", "+100");
    		} else if(x > 75){
    			params.putString("name", "+75");
    		} else if(x > 50){
    			params.putString("name", "+50");
    		} else if(x > 40){
    			params.putString("name", "+40");
    		} else if(x > 30){
    			params.putString("name", "+30");
    		} else if(x > 20){
    			params.putString("name", "+20");
    		} else if(x > 10){
    			params.putString("name", "+10");
    		} else if(x > 5){
    			params.putString("name", "+5");
    		} else if(x > 0){
    			params.putString("name", "0-5");
    		} else if(x == 0){
    			params.putString("name", "0");
    		}
    	   	mFirebaseAnalytics.logEvent("monedas", params);
        }
        
        ImageView trophy_bronze = (ImageView) findViewById(R.id.trophy_bronze);
        ImageView trophy_silver = (ImageView) findViewById(R.id.trophy_silver);
        ImageView trophy_gold = (ImageView) findViewById(R.id.trophy_gold);
        // The starting state is bronze shadowed and silver and gold locked. Each earned trophy
        // upgrades its own image and moves the next one from lock to shadow, and a diamond
        // replaces the plain trophy image.
        trophy_bronze.setImageResource(R.drawable.trophy_shadow_topics);
        trophy_silver.setImageResource(R.drawable.trophy_lock_topics);
        trophy_gold.setImageResource(R.drawable.trophy_lock_topics);
    			if(bronzeGoalAchieved) {
    				trophy_bronze.setImageResource(R.drawable.trophy_bronze_topics);
    				if(bronzeDiamond){
    					trophy_bronze.setImageResource(R.drawable.trophy_bronze_topics_diamond);
    				}
    				trophy_silver.setImageResource(R.drawable.trophy_shadow_topics);
    			}
    			if(silverGoalAchieved) {
    				trophy_silver.setImageResource(R.drawable.trophy_silver_topics);
    				if(silverDiamond){
    					trophy_silver.setImageResource(R.drawable.trophy_silver_topics_diamond);
    				}
    				trophy_gold.setImageResource(R.drawable.trophy_shadow_topics);
    			}
    			if(goldGoalAchieved) {
    				trophy_gold.setImageResource(R.drawable.trophy_gold_topics);
    				if(goldDiamond){
    					trophy_gold.setImageResource(R.drawable.trophy_gold_topics_diamond);
    				}
    			}
		
	    // Runs last so the stored maximum is compared with the freshly counted total.
	    saveStars(totalStars);
	}
	/**
	 * Set in onPause and cleared in onResume. Every delayed runnable that would show a popup or
	 * close the feedback popup checks it first.
	 */
	boolean paused;
	
	/**
	 * Null before an ad loads, after a load error, and after an ad was closed or failed while a
	 * lock remained. The unlock popup hides its ad button while it is null.
	 */
	private g2.b_2 rewardedAd;
	
	/**
	 * Loading is asynchronous: the callback stores the delivered ad in rewardedAd, and the branch
	 * receiving a LoadAdError sets it back to null.
	 */
	public void loadRewardedAd() {
		g2.b_2.b(this, "ca-app-pub-0000000000000000/0000000000",
				new AdRequest.Builder().build(),
				new g2.c_2() {
					@Override
					public void b(g2.b_2 ad) {
						rewardedAd = ad;
					}

					@Override
					public void a(LoadAdError loadAdError) {
						rewardedAd = null;
					}
				});

	}
	/**
	 * Suffix read from the "shape" preference, default empty, and appended to every background
	 * drawable name the adapter looks up.
	 */
	private String shape;
    /**
     * Draws one cell per topicNames entry by reading the outer activity's fields. It must
     * therefore be created after refreshStats, loadTopicStates and the lock lists are ready. A
     * position is an index into topicNames, topicCodes and topicStars at once.
     */
    public class TopicGridAdapter extends BaseAdapter {
        private Context context;
        private int cellSize;
		private android.widget.LinearLayout.LayoutParams lp;
		private Double width;
		private Typeface typeface;

        public TopicGridAdapter(Context context, int cellSize, Double width, Typeface typeface) {
            this.context = context;
            this.width = width;
            this.cellSize = cellSize;
            this.typeface = typeface;
     	   	// The cell is cellSize wide and 1.3 times as tall, so 342 px gives (int)444.6 = 444
     	   	// px.
     	   	this.lp = new LayoutParams(cellSize, (int) (cellSize*1.3));
        }
        
        public int getCount() {
            return topicNames.length;
        }
 
        public Object getItem(int position) {
            return topicNames[position];
        }
 
        public long getItemId(int position) {
            return position;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A layout is inflated only when no recycled view is passed in. A recycled view keeps
        	// its previous cell's state, so the lines below reset every visibility before drawing.
        	if(convertView==null){
        		View grid = new View(context);
        		grid = getLayoutInflater().inflate(R.layout.mygrid_topics, parent, false);
        	convertView = grid;
        	}
        	LinearLayout llhijo = (LinearLayout) convertView.findViewById(R.id.llhijo);
        	LinearLayout llnieto = (LinearLayout) convertView.findViewById(R.id.llnieto);
        	LinearLayout ll_background_shape = (LinearLayout) convertView.findViewById(R.id.ll_background_shape);

        	llnieto.setLayoutParams(lp);
            ImageView imagen = (ImageView) convertView.findViewById(R.id.iv);
            TextView texto = (TextView) convertView.findViewById(R.id.tv);
            ImageView topic_star = (ImageView) convertView.findViewById(R.id.iv_topic_star);
            ImageView topic_diamond = (ImageView) convertView.findViewById(R.id.iv_topic_diamond);
            final String[] valores_array = {topicNames[position], topicCodes[position]};
            LinearLayout tematica_bloqueada = (LinearLayout) convertView.findViewById(R.id.tematica_bloqueada);
            ImageView lock_silver_gold = (ImageView) convertView.findViewById(R.id.lock_silver_gold);
            llhijo.setVisibility(View.VISIBLE);
            texto.setVisibility(View.VISIBLE);
            topic_star.setVisibility(View.INVISIBLE);
            topic_diamond.setVisibility(View.INVISIBLE);
            tematica_bloqueada.setVisibility(View.GONE);
            int shapeId;
            int stars = topicStars[position];
            // Chooses the background by stars: 4 gives the diamond shape, 3 the yellow one and
            // anything else grey, each with the shape suffix. Trophy cells may replace it below.
            if(stars==4){
            	shapeId = getResources().getIdentifier("@drawable/shape_square_diamond_topics" + shape, "drawable", getApplicationContext().getPackageName());
            	ll_background_shape.setBackgroundResource(shapeId);		        		
        	}
            else if(stars==3){
            	shapeId = getResources().getIdentifier("@drawable/shape_square_yellow_topics" + shape, "drawable", getApplicationContext().getPackageName());
            	ll_background_shape.setBackgroundResource(shapeId);		        		
        	} 
            else {
            	shapeId = getResources().getIdentifier("@drawable/shape_square_grey" + shape, "drawable", getApplicationContext().getPackageName());
            	ll_background_shape.setBackgroundResource(shapeId);		        		
            }
        	int resID;
            // Placeholder names hide the cell's content; this branch sets no tag.
            if(topicNames[position].equals("vacio1") || topicNames[position].equals("vacio2") || topicNames[position].equals("vacio3") ||topicNames[position].equals("vacio4") || topicNames[position].equals("vacio5") || topicNames[position].equals("vacio6")){
            	llhijo.setVisibility(View.INVISIBLE);
            } 
            
            else if(topicNames[position].equals("verbtenses")){
        		int id1=getResources().getIdentifier("@drawable/"+topicNames[position]+ "0", "drawable", getApplicationContext().getPackageName());
        		imagen.setImageResource(id1);
        		resID=getResources().getIdentifier("@string/"+topicNames[position] + "0", "string", getApplicationContext().getPackageName());
        		texto.setText(resID);
        		llhijo.setTag(valores_array);
    	        texto.setTypeface(typeface);
        		// This text is sized as a fixed share of the width, so 1080 px gives 37.8 px. The
        		// other cells use TextSizeCalculator.
        		texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (width*0.035));
            } 
            
            else if(topicNames[position].equals("newapplink")){
        		int id1=getResources().getIdentifier("@drawable/"+"newapplink_ic_launcher", "drawable", getApplicationContext().getPackageName());
        		imagen.setImageResource(id1);
        		resID=getResources().getIdentifier("@string/"+"newapplink"+0, "string", getApplicationContext().getPackageName());
        		texto.setText(resID);
        		llhijo.setTag(valores_array);
    	        texto.setTypeface(typeface);

    	        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(width, texto, "Topics", showArticles));
            } 
            
            else if(topicNames[position].equals("bronze")){
            	if(bronzeDiamond){
	        		int id1=getResources().getIdentifier("@drawable/"+"trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName());
	            	imagen.setImageResource(id1);
	            	shapeId = getResources().getIdentifier("@drawable/shape_square_bronze_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}else if(bronzeGoalAchieved){
	        		int id1=getResources().getIdentifier("@drawable/"+"trophy_bronze", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
            		shapeId = getResources().getIdentifier("@drawable/shape_square_bronze_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}
        		else {
        			int id1=getResources().getIdentifier("@drawable/"+"trophy_bronze_unlock", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
        		}
            	texto.setVisibility(View.GONE);
            	llhijo.setTag(valores_array);
            } 
            
            else if(topicNames[position].equals("silver")){
            	if(silverDiamond){
            		int id1=getResources().getIdentifier("@drawable/"+"trophy_silver_diamond", "drawable", getApplicationContext().getPackageName());
		        	imagen.setImageResource(id1);
		        	shapeId = getResources().getIdentifier("@drawable/shape_square_silver_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}else if(silverGoalAchieved){
            		int id1=getResources().getIdentifier("@drawable/"+"trophy_silver", "drawable", getApplicationContext().getPackageName());
	            	imagen.setImageResource(id1);
	            	shapeId = getResources().getIdentifier("@drawable/shape_square_silver_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}else if(bronzeGoalAchieved || bronzeDiamond){
            		int id1=getResources().getIdentifier("@drawable/"+"trophy_silver_unlock", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
            	}
        		else {
        			int id1=getResources().getIdentifier("@drawable/"+"trophy_silver_lock", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
        		}
            	texto.setVisibility(View.GONE);            	
            	llhijo.setTag(valores_array);
            } 
            
            else if(topicNames[position].equals("gold")){
            	if(goldDiamond){
	        		int id1=getResources().getIdentifier("@drawable/"+"trophy_gold_diamond", "drawable", getApplicationContext().getPackageName());
	            	imagen.setImageResource(id1);
	            	shapeId = getResources().getIdentifier("@drawable/shape_square_gold_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}else if(goldGoalAchieved){
            		int id1=getResources().getIdentifier("@drawable/"+"trophy_gold", "drawable", getApplicationContext().getPackageName());
	            	imagen.setImageResource(id1);
	            	shapeId = getResources().getIdentifier("@drawable/shape_square_gold_topics" + shape, "drawable", getApplicationContext().getPackageName());
	            	ll_background_shape.setBackgroundResource(shapeId);
            	}else if(silverGoalAchieved || silverDiamond){
            		int id1=getResources().getIdentifier("@drawable/"+"trophy_gold_unlock", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
            	}else {
        			int id1=getResources().getIdentifier("@drawable/"+"trophy_gold_lock", "drawable", getApplicationContext().getPackageName());
            		imagen.setImageResource(id1);
        		}
            	texto.setVisibility(View.GONE);            	
            	llhijo.setTag(valores_array);
            } 
            
            else {
        		String id_image=topicNames[position]+0;
        		
        		// The silver lock overlay appears only when the user is not premium, totalStars is
        		// below the threshold (with 10, nine stars lock and ten unlock), no bronze trophy
        		// exists, the key is still true and the topic is in the silver list. Whenever the
        		// outer test fails, the key is written false for good; this class only ever writes
        		// false to it.
        		if (!prefs.getBoolean("isPremium", false) && totalStars <= silverTopicStars - 1 && !bronzeGoalAchieved) {
					if (prefs.getBoolean("topics_lock_silver", true)) {
						if (silverLockedTopics.contains(topicNames[position])) {
							tematica_bloqueada.setVisibility(View.VISIBLE);
							shapeId = getResources().getIdentifier("@drawable/shape_square_grey_blocked" + shape, "drawable", getApplicationContext().getPackageName());
							tematica_bloqueada.setBackgroundResource(shapeId);
							// Modes 1 and 3 use thresholds of 10 and 25 and modes 2 and 4 use 15
							// and 30. The lock image follows the same split.
							if(lockMode==1 || lockMode==3){
								lock_silver_gold.setImageResource(R.drawable.unlock_lock10);
							} else {
								lock_silver_gold.setImageResource(R.drawable.unlock_lock15);
							}
						}
					}
				} else {
        			SharedPreferences.Editor editor = prefs.edit();
        	        editor.putBoolean("topics_lock_silver", false);
        	        editor.commit();
        		}
				// The gold check mirrors the silver one with the gold threshold and the silver
				// trophy. Both checks run, so for a topic in both lists the gold image is drawn
				// last.
				if (!prefs.getBoolean("isPremium", false) && totalStars <= goldTopicStars - 1 && !silverGoalAchieved) {
					if (prefs.getBoolean("topics_lock_gold", true)) {
						if (goldLockedTopics.contains(topicNames[position])) {
							tematica_bloqueada.setVisibility(View.VISIBLE);
							shapeId = getResources().getIdentifier("@drawable/shape_square_grey_blocked" + shape, "drawable", getApplicationContext().getPackageName());
							tematica_bloqueada.setBackgroundResource(shapeId);
							if(lockMode==1 || lockMode==3){
								lock_silver_gold.setImageResource(R.drawable.unlock_lock25);
							} else {
								lock_silver_gold.setImageResource(R.drawable.unlock_lock30);
	        				}
						}
					}
				} else {
	        			SharedPreferences.Editor editor = prefs.edit();
	        	        editor.putBoolean("topics_lock_gold", false);
	        	        editor.commit();
	        	}  	
        		
        		
        		int id1=getResources().getIdentifier("@drawable/"+id_image, "drawable", getApplicationContext().getPackageName());
        		imagen.setImageResource(id1);
        		topic_star.setVisibility(View.VISIBLE);
        		// The star image name is "topic_" + n + "star" for n from 0 to 4, so a diamond
        		// topic shows the four-star image.
        		topic_star.setImageResource(getResources().getIdentifier("@drawable/topic_" + topicStars[position] + "star", "drawable", getApplicationContext().getPackageName()));
        		int myStars = topicStars[position];
        		// The diamond badge is grey at three stars and colored at four. Otherwise it stays
        		// hidden from the reset at the top of getView.
        		if(myStars==3){
        			topic_diamond.setVisibility(View.VISIBLE);
        			topic_diamond.setImageResource(R.drawable.topic_diamond_grey);
        		} else if(myStars==4){
        			topic_diamond.setVisibility(View.VISIBLE);
        			topic_diamond.setImageResource(R.drawable.topic_diamond);
        		}
        		if(showArticles){
        			int topicID=getResources().getIdentifier("@string/"+topicNames[position] + "0", "string", getApplicationContext().getPackageName());
        			String msg = getString(topicID);
        			int padID=getResources().getIdentifier("@string/"+topicNames[position] + "0_art", "string", getApplicationContext().getPackageName());
        			SpannableString text = new SpannableString(getString(padID));
        			// The article line is greyed with #6A6A6A over its whole length, and the plain
        			// name is appended on the next line.
        			text.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        			texto.setText(text);
        			texto.append("\n" + msg);
        		}else{
        			int padID=getResources().getIdentifier("@string/"+topicNames[position] + "0", "string", getApplicationContext().getPackageName());
        			texto.setText(padID);
        		}   	
        		llhijo.setTag(valores_array);
    	        texto.setTypeface(typeface);
        		texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(width, texto, "Topics", showArticles));	
        }            
        return convertView;
        }
	}
	private Animation clickAnimation;
	private ProgressBar progressBar;
	private FrameLayout progressFrame;
	private GridView gridView;

    private LinearLayout headBackground;
	
	/**
	 * Does the same as the home button: releases the sounds, marks own navigation, returns to Main
	 * with envio "topics" and finishes.
	 */
	@Override
	 public void onBackPressed() { 
		soundPool.release();
		active = false;
		Intent sendmymain = new Intent(this, Main.class);
		sendmymain.putExtra("envio", "topics");
		startActivity(sendmymain);
		finish();
		overridePendingTransition(R.anim.entrada, R.anim.salida);
	 }
	
	/**
	 * Setup order matters. prefs, fonts, thresholds, sizes and scale come first; then the sounds
	 * and both database reads; then the lock lists and the adapter that reads them all; and last
	 * the rating prompts and the ads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topics);
		
		overridePendingTransition(R.anim.entrada, R.anim.salida);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
		// Every later step reads this preferences file, so it is opened before anything else that
		// depends on settings.
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		showArticles = prefs.getBoolean("mostrar_articulos", true);

		shape = prefs.getString("shape", "");
		if (prefs.getInt("tipografia", 0) == 0) {
			font = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		} else {
			font = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		}
		comicFont = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
		lockMode = prefs.getInt("bloqueo_tematicas", 0);
		// Lock modes: 1 gives 10/25 stars without rewarded ads, 2 gives 15/30 without, 3 gives
		// 10/25 with, and 4 gives 15/30 with. Any other value gives 0/0 without ads, which leaves
		// every topic unlocked.
		if (lockMode == 1) {
			silverTopicStars = 10;
			goldTopicStars = 25;
			rewardedEnabled = false;
		} else if (lockMode == 2) {
			silverTopicStars = 15;
			goldTopicStars = 30;
			rewardedEnabled = false;
		} else if (lockMode == 3) {
			silverTopicStars = 10;
			goldTopicStars = 25;
			rewardedEnabled = true;
		} else if (lockMode == 4) {
			silverTopicStars = 15;
			goldTopicStars = 30;
			rewardedEnabled = true;
		} else {
			silverTopicStars = 0;
			goldTopicStars = 0;
			rewardedEnabled = false;
		}
	   	
	   	screenWidth = DisplayUtil.getWidthPixels(this);
	   	// Three columns share 95% of the width, so 1080 px gives 342 px cells.
	   	cellSize = (int) (screenWidth*0.95/3);
		  	
		scale = DisplayUtil.getDiagonalPixels(this);

		headBackground = (LinearLayout) findViewById(R.id.background_head);
		headBackground.setBackgroundResource(R.drawable.shape_head_blue);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressFrame = (FrameLayout) findViewById(R.id.FrameLayout_popup_progressBar);
		
		
	    ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
					soundPool.release();
					active = false;
					Intent sendmymain = new Intent(Topics.this, Main.class);
					sendmymain.putExtra("envio", "topics");
					startActivity(sendmymain);
					finish();
					overridePendingTransition(R.anim.entrada, R.anim.salida);					
				}
		});
		
		// refreshStats needs scale and comicFont, which are already set, and it must come before
		// the adapter because getView reads the totals and trophy flags. loadTopicStates fills
		// topicStars for the same reason.
		loadSounds();
		refreshStats(screenWidth);
		loadTopicStates();
		
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_click_topic);

		// Each animation shows the glowing icon while it runs and restores the plain icon when it
		// ends. The icon views were looked up by refreshStats above.
		starAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);
		starAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                starIcon.setImageResource(R.drawable.star_color_brillo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                starIcon.setImageResource(R.drawable.star_color);
            }
        });
		diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);
		diamondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                diamondIcon.setImageResource(R.drawable.diamond_brillo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                diamondIcon.setImageResource(R.drawable.diamond);
            }
        });
		
		// The lists are built before the adapter because getView checks membership for every topic
		// cell.
		silverLockedTopics = new ArrayList<String>();
    	goldLockedTopics = new ArrayList<String>();
    	int i = 0;
    	while (i<TopicData.silverTopics.length){
    		silverLockedTopics.add(TopicData.silverTopics[i]);
    		i++;
    	}
    	i = 0;
    	while (i<TopicData.goldTopics.length){
    		goldLockedTopics.add(TopicData.goldTopics[i]);
    		i++;
    	}
		
		
		
    	gridView = (GridView) findViewById(R.id.gridview);
    	TopicGridAdapter mAdapter = new TopicGridAdapter(this, cellSize, screenWidth, font);
    	gridView.setAdapter(mAdapter);
    	
    	// Restores the first visible position saved by onPause; with nothing saved, the current
    	// position is kept.
    	gridView.setSelection(prefs.getInt("gv_position", gridView.getFirstVisiblePosition()));
    	
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                    long id) {
                // The tag is a String[] holding name and code, the same pair getView stores with
                // setTag.
                LinearLayout item = (LinearLayout) v;
                String[] topicString = (String[])item.getTag();
                if(topicString[0].equals("newapplink")){
                	showNewAppPopup();
 				} else if(topicString[0].equals("verbtenses")){
					Intent sendmygrammar = new Intent(Topics.this, Learn_Grammar.class);
					sendmygrammar.putExtra("type", topicString[0]);
					sendmygrammar.putExtra("num", topicString[1]);
					active = false;
					startActivity(sendmygrammar);
					finish();
 				} else if(topicString[0].equals("bronze")){
 					Intent sendmyexam = new Intent(Topics.this, Exam_trophy.class);
 					sendmyexam.putExtra("type", "bronze");
 					// Once the trophy is earned, the trophy exam is started in diamond mode.
 					if(bronzeDiamond || bronzeGoalAchieved){
 						sendmyexam.putExtra("diamond", true);
 					} else {
 						sendmyexam.putExtra("diamond", false);
 					}
	    			active = false;
	    			startActivity(sendmyexam);
					finish();
 				} else if(topicString[0].equals("silver")){
 					// Silver needs bronze and gold needs both bronze and silver. Otherwise the
 					// trophy explanation popup is shown instead.
 					if (bronzeGoalAchieved) {
	 					Intent sendmyexam = new Intent(Topics.this, Exam_trophy.class);
	 					sendmyexam.putExtra("type", "silver");
	 					if(silverDiamond || silverGoalAchieved){
	 						sendmyexam.putExtra("diamond", true);
	 					} else {
	 						sendmyexam.putExtra("diamond", false);
	 					}
		    			active = false;
		    			startActivity(sendmyexam);
						finish();
 					}else{
 						showTrophyPopup(topicString[0]);
 					}
				} else if(topicString[0].equals("gold")){
 					if (bronzeGoalAchieved && silverGoalAchieved) {
						Intent sendmyexam = new Intent(Topics.this, Exam_trophy.class);
	 					sendmyexam.putExtra("type", "gold");
	 					if(goldDiamond || goldGoalAchieved){
	 						sendmyexam.putExtra("diamond", true);
	 					} else {
	 						sendmyexam.putExtra("diamond", false);
		 				}
		    			active = false;
		    			startActivity(sendmyexam);
						finish();
 					}else{
 						showTrophyPopup(topicString[0]);
 					}
 				} else {
					// For ordinary topics, the click animation plays, and a topic in a lock list
					// opens directly only once its lock key has been cleared.
					v.startAnimation(clickAnimation);
					if(silverLockedTopics.contains(topicString[0])) {
						if(!prefs.getBoolean("topics_lock_silver", true)) {
							showTopicPopup(topicString[0],topicString[1]);
						} else {
							showUnlockPopup("silver");
						}
					} else if(goldLockedTopics.contains(topicString[0])) {
						if(!prefs.getBoolean("topics_lock_gold", true)) {
							showTopicPopup(topicString[0],topicString[1]);
						} else {
							showUnlockPopup("gold");
						}
					} else {

						showTopicPopup(topicString[0],topicString[1]);
					}
 				}
            }
        });
		   
		   //Check rate
		  
		   if(((prefs.getInt("MessageRate0_InAppReview1", 0) == 5) || (prefs.getInt("MessageRate0_InAppReview1", 0) == 6)) && (getIntent().getStringExtra("envio") != null) && !getIntent().getStringExtra("envio").equals("main"))
		   {
			   // Reached only when the rate mode is 5 or 6 and the incoming envio extra is present
			   // and not "main". The store prompt must still be unanswered.
			   if(!prefs.getBoolean("rate_googlePlay", false)){
					int min = 1;
					Random rand = new Random();
				   
					int max = prefs.getInt("num_estrellas_valoracion", 20);
					
					if(max>min){
						// With min 1, nextInt(max) yields 0 to max-1 and equals 1 with chance
						// 1/max, which is 1 in 20 with the default. A max of 1 or less never
						// prompts.
						int randomNum = rand.nextInt((max - min) + 1);
						if(randomNum==min){

						    final Handler h = new Handler();
						             h.postDelayed(new Runnable()
						             {
	
						                 @Override
						                 public void run()
						                 {
						                	 // After 2500 ms, and only while still in the
						                	 // foreground, mode 5 shows the store popup and mode 6
						                	 // the feedback popup.
						                	 if(!paused){
						                		 if(prefs.getInt("MessageRate0_InAppReview1", 0) == 5)
						                		 {
						                			 showRatePopup();
						                		 }else
						                		 {
						                			 showFeedbackPopup();
						                		 }
						                	 }
						                 }
						             }, 2500);
							}
					}
				}
		}
		   
	// Reached when the caller reports a happy user. The rate mode then chooses the in-app review
	// flow (1), the store popup (0 or 2) or the feedback popup (3 or 4). Each is gated on the
	// counter exceeding the threshold, which defaults to 20.
	if(getIntent().getBooleanExtra("usuario_contento", false) == true)
	{
				if(prefs.getInt("MessageRate0_InAppReview1", 0) == 1)
				{
	        	   	// The in-app review path runs only above API 21. The review info is requested
	        	   	// at once, and the counter is reset and requestReview called 2500 ms later.
	        	   	if(Build.VERSION.SDK_INT > 21)
		      		 {
		        	   		if(prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20)){
		        	   			reviewManager = com.google.android.play.core.review.a_2.a(this);
		        	   			e_2<ReviewInfo> request = reviewManager.b();
		        	   			request.a(new q3.a_2<ReviewInfo>() {
		        	   				@Override
		        	   				public void a(e_2<ReviewInfo> task) {
		        	   					if (task.g()) { // We can get the ReviewInfo object
		        	   						reviewInfo = task.e();
		        	   					}
		        	   				}
		        	   			});
		        	   			
		        	   			final Handler h = new Handler();
		        	             h.postDelayed(new Runnable()
		        	             {
			                 @Override
			                 public void run()
			                 {
			                	 if(!paused){
		        		   				SharedPreferences.Editor editor = prefs.edit();
		        		   				editor.putInt("my_num_estrellas_valoracion", 0);
		        		   				editor.commit();
		        		   				requestReview();
			                	 }
			                 }
			             }, 2500);
		        	   		}
					}
				}else
				if(prefs.getInt("MessageRate0_InAppReview1", 0) == 0 || prefs.getInt("MessageRate0_InAppReview1", 0) == 2)
				{
					// The counter is reset only when the delayed popup actually shows, so a prompt
					// skipped because the activity paused is tried again on a later visit.
					if(prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20) && !prefs.getBoolean("rate_googlePlay", false)){

					final Handler h = new Handler();
		             h.postDelayed(new Runnable()
		             {
			                 @Override
			                 public void run()
			                 {
			                	 if(!paused){
			                			 	SharedPreferences.Editor editor = prefs.edit();
			        	   					editor.putInt("my_num_estrellas_valoracion", 0);
			        	   					editor.commit();
			                			 
			                		 		showRatePopup();
			                	 }
			                 }
			             }, 2500);
                                                                             	
					}
				}else
				if(prefs.getInt("MessageRate0_InAppReview1", 0) == 3 || prefs.getInt("MessageRate0_InAppReview1", 0) == 4)
				{
					if(prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20) && !prefs.getBoolean("rate_googlePlay", false)){

					final Handler h = new Handler();
		             h.postDelayed(new Runnable()
		             {
			                 @Override
			                 public void run()
			                 {
			                	 if(!paused){
			                			 	SharedPreferences.Editor editor = prefs.edit();
			        	   					editor.putInt("my_num_estrellas_valoracion", 0);
			        	   					editor.commit();
			                			 
			                		 		showFeedbackPopup();
			                	 }
			                 }
			             }, 2500);
                                                                             	
					}
				}
				}
														
									   
		// Banners are shown only to users who are not premium. The container is looked up here
		// because loadBannerAd adds the ad view to it.
		if(!prefs.getBoolean("isPremium", false)){
			adContainerView = (FrameLayout) findViewById(R.id.ad_view_container);
	    	
	    	loadBannerAd();
		}
		if(rewardedEnabled){
			// A rewarded ad is preloaded only while one of the locks it could clear is still on.
			if(prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)) {
			loadRewardedAd();}
		}
	}

	@Override
	 public void onDestroy() {
	  // Leaving through the app's own navigation released the sounds already; releasing again is
	  // harmless.
	  soundPool.release();
	  if (adView != null) {
		  adView.destroy();
	  }
	  super.onDestroy();  
	  }

	@Override
	protected void onPause(){
	    // The first visible grid position is saved so onCreate and the reward handler can scroll
	    // back to it.
	    super.onPause();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("gv_position", gridView.getFirstVisiblePosition());
		editor.commit();
		paused = true;
		// exit_app is written false when leaving through the app's own navigation (active false)
		// and true when going to the background otherwise; the sounds are released only in the
		// first case.
		if(!active){
			soundPool.release();
			SharedPreferences.Editor editor2 = prefs.edit();
			editor2.putBoolean("exit_app", false);
			editor2.commit();
		} else {
			SharedPreferences.Editor editor2 = prefs.edit();
			editor2.putBoolean("exit_app", true);
			editor2.commit();
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
		// Marks the activity as in the foreground again and clears exit_app, so delayed popups may
		// show and onPause can tell the next exit apart.
		active = true;
	    paused = false;
	    SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("exit_app", false);
    	editor.commit();
	}

}
