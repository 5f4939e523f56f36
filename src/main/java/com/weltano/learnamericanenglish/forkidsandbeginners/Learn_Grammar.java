/*
 * Shows a grid of grammar tiles for one topic and plays a recorded sound when a tile is tapped.
 * The launching intent supplies a resource-name prefix ("type") and a tile count ("num"). From
 * these the screen looks up the header title, each tile's image and caption, and the sound files
 * by name, so every resource must follow the pattern prefix plus index. Taps go through
 * animateAndPlayTile, whose shared animation locks the grid until just after it ends. Both back
 * paths release the sounds and return to a topics screen chosen by a stored preference, and the
 * lifecycle methods record in preferences how the screen was left.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.quiz.DisplayUtil;

public class Learn_Grammar extends Activity {

    private ImageView rateButton,backButton;
    private Typeface typeface;
    private Animation tileAnimation;
    /**
     * Number of tiles, parsed from the num extra; it sizes both the adapter and soundIds.
     */
    private int count;
    private GridView gridView;
    /**
     * Holds the candidate animation resource ids; onCreate shuffles it and uses only the first, so
     * each launch picks one of the two at random.
     */
    private ArrayList animationIds = new ArrayList();
    private double screenDiagonal;
    private double screenInches;
    private String type;
    private LinearLayout backgroundLayout;
    private TextView titleText;
    /**
     * Set true in onResume and false on either back path; onPause stores exit_app as true only
     * while it is still true, so leaving any other way records true and leaving through back
     * records false.
     */
    private Boolean exitApp;
    private String shape;
    private SharedPreferences preferences;
    SoundPool soundPool;
    /**
     * Index 0 holds the intro sound loaded from the prefix plus 0, and indices 1 to count hold one
     * sound per tile, matching the one-based tags the adapter sets.
     */
    int[] soundIds ;
    int startSoundId;

    /**
     * Turning off both enabled and clickable keeps taps from starting another animation and sound
     * while one is running.
     */
    private void disableGrid() {
        gridView.setEnabled(false);
        gridView.setClickable(false);
    }
    private void enableGrid() {
        gridView.setEnabled(true);
        gridView.setClickable(true);
    }

    /**
     * Loads count + 1 raw resources named prefix plus index; with num 4 and prefix verbs that is
     * verbs0 through verbs4.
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
        soundIds = new int[count + 1];

        for (int i = 0; i < count + 1; i++) {
            soundIds[i] = soundPool.load(this, getResources().getIdentifier("@raw/" + type + i, "raw", getApplicationContext().getPackageName()), 0);
        }


        // SoundPool loads samples asynchronously, so the intro is played one second later to give
        // the loads time to complete; a sample still loading does not play.
        int delayMillis = 1000; // 1000 milisegundos = 1 segundo
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Código que se ejecutará después del retraso
                playIntroSound();

            }
        }, delayMillis);
    }
    /**
     * Plays the start sound at once and the tapped tile's own sound 200 ms later, indexed by the
     * integer tag on the view; the animation listener disables the grid meanwhile.
     */
    private void animateAndPlayTile(final LinearLayout tile) {
        // Iniciar la animación y el sonido de inicio
        tile.startAnimation(tileAnimation);
        soundPool.play(startSoundId, 1, 1, 1, 0, 1);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reproducir sonido
                soundPool.play(soundIds[(int) tile.getTag()], 1, 1, 1, 0, 1);
            }
        }, 200);

    }
    /**
     * Same two-step pattern as a tile tap, but with a 500 ms gap and the sound at index 0, the one
     * loaded from the prefix plus 0.
     */
    private void playIntroSound() {
        soundPool.play(startSoundId, 1, 1, 1, 0, 1);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
            }
        }, 500);
    }
    /**
     * Releases the sound pool before leaving and clears exitApp so that the onPause that follows
     * stores false under exit_app.
     */
    @Override
    public void onBackPressed() {
        soundPool.release();
        exitApp = false;
        Intent intent;
        // A stored value of 2 sends the user to Topics_new_2025; any other value, including the
        // default 0 when nothing is stored, goes to Topics_new. The envio extra tells that screen
        // the user came from learning mode.
        int locked = preferences.getInt("tematicas_locked", 0);

       if(locked==2) {
           intent = new Intent(Learn_Grammar.this, Topics_new_2025.class);
       }else {
           intent = new Intent(Learn_Grammar.this, Topics_new.class);

       }
        intent.putExtra("envio", "learn");
        startActivity(intent);
        finish();
        // overridePendingTransition follows startActivity and finish so it replaces the default
        // transition for this switch.
        overridePendingTransition(R.anim.animate_in, R.anim.animate_out_inverse);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grammar);
        overridePendingTransition(R.anim.animate_in, R.anim.animate_out_inverse);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        preferences = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);

        type = getIntent().getStringExtra("type");
        // Both extras are required: a missing or non-numeric num makes parseInt throw and the
        // activity fails to start.
        count = Integer.parseInt(getIntent().getStringExtra("num"));
       // Appended to the grey tile background drawable name in the adapter, so a stored setting
       // changes every tile's background.
       shape = preferences.getString("shape", "");


        rateButton= findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Any failure to start the view intent, such as the pinned package not being
                // installed, is caught and ignored so the tap does nothing instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse ("https://play.google.com/store/apps/details?id=com.example.english.kids.learn.game"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {}
            }
        });
        typeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");

        // The width in pixels sizes the tiles and, passed as the adapter's textScale, their
        // caption text.
        double screenWidth = DisplayUtil.getWidthPixels(this);
        // screenDiagonal holds the diagonal in pixels and screenInches the diagonal in inches.
        screenDiagonal = DisplayUtil.getDiagonalPixels(this);
        screenInches = DisplayUtil.getDiagonalInches(this);


        backButton = findViewById(R.id.backButton);

        // Repeats the onBackPressed steps so the on-screen button and the system back key leave
        // the same way; a change to one must be made to both.
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                soundPool.release();
                exitApp = false;
                Intent intent;
                int locked = preferences.getInt("tematicas_locked", 0);

                if(locked==2) {
                    intent = new Intent(Learn_Grammar.this, Topics_new_2025.class);
                }else {
                    intent = new Intent(Learn_Grammar.this, Topics_new.class);

                }
                intent.putExtra("envio", "learn");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.animate_in, R.anim.animate_out_inverse);
            }
        });
        titleText = findViewById(R.id.headerTitle);


        // The header uses the string resource named prefix plus 0; tiles start at index 1.
        titleText.setText(getResources().getIdentifier("@string/"+type + 0, "string", getApplicationContext().getPackageName()));
        // Text size scales with the diagonal in pixels: a 2000 px diagonal gives 0.028 × 2000 = 56
        // px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.028 * screenDiagonal));
        titleText.setTypeface(typeface);


        backgroundLayout = findViewById(R.id.badge);
        backgroundLayout.setBackgroundResource(R.drawable.dots_pattern);

        gridView = (GridView)findViewById(R.id.tiles);
        // Each tile is half of 90% of the screen width; a 1080 px wide screen gives 1080 × 0.9 / 2
        // = 486 px.
        gridView.setAdapter(new TileAdapter(this, (int) (screenWidth*0.9/2), screenWidth, typeface,count,type));
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped item view is passed on directly; animateAndPlayTile reads the sound
                // index from its tag.
                animateAndPlayTile((LinearLayout) v);
            }

        });

        animationIds.add(R.anim.balloon_in);
        animationIds.add(R.anim.rotate_in);
        Collections.shuffle(animationIds);
        // The cast unboxes the raw list element back to an animation resource id.
        tileAnimation = AnimationUtils.loadAnimation(getApplicationContext(), (int) animationIds.get(0));
        // One Animation object is shared by every tap, so this listener governs every tile.
        tileAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                disableGrid();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enabling 100 ms after the end rather than at once leaves a short gap before
                // the next tap is accepted.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableGrid();
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Runs last because the sound array and file names depend on count and type read above.
        loadSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!exitApp) {
            // commit writes synchronously, so the stored flag is saved before the activity may be
            // stopped or killed.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The back paths released the sounds already; releasing again is harmless.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Resets the stored flag to false while the screen is visible and arms exitApp so that a
        // pause not caused by the back paths stores true.
        super.onResume();
        exitApp = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
    }


    /**
     * Builds one tile per index, numbering resources from 1 so index 0 stays free for the title
     * and intro sound.
     */
    public class TileAdapter extends BaseAdapter {
        private Context context;
        private int tileSize;
        private Double textScale;
        private Typeface typeface;
        private LayoutParams layoutParams;
        private Integer count;
        private String prefix;


        /**
         * textScale is the screen width in pixels, not a ratio; caption text is 4% of it.
         */
        public TileAdapter(Context c, int tileSize, Double textScale, Typeface typeface,Integer count,String prefix ) {
            context = c;
            this.textScale = textScale;
            this.tileSize = tileSize;
            this.typeface = typeface;
            this.count = count;
            this.prefix = prefix;
            // All tiles share one LayoutParams whose height is 1.2 times the width; 486 px wide
            // gives (int) 583.2 = 583 px high.
            layoutParams = new LayoutParams(tileSize, (int) (tileSize * 1.2));
        }

        @Override
        public int getCount() {
            // Positions 0 to count − 1 are shown as items 1 to count.
            return count;
        }

        @Override
        public Object getItem(int position) {

            // Items carry no data beyond their position, so getItem and getItemId both return it.
            return position;

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled views are reused as they are; every field below is reset on each call so a
            // reused tile never shows the previous item's content.
            if (view == null) {
                View grid = new View(context);
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.grammar_wrapper, parent, false);
            }

            LinearLayout box = (LinearLayout) view.findViewById(R.id.tile_bottom);
            LinearLayout tile = (LinearLayout) view.findViewById(R.id.tile);
            LinearLayout shape_bg = (LinearLayout) view.findViewById(R.id.shape_bg);
            // The stored shape string is appended to the drawable name, so each possible value
            // needs a matching drawable.
            shape_bg.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_grey"+shape, "drawable", getApplicationContext().getPackageName()));
            tile.setLayoutParams(layoutParams);







            ImageView tileImage = (ImageView) view.findViewById(R.id.image);
            TextView tileTitle = (TextView) view.findViewById(R.id.title);


            // Position 0 maps to resources named prefix plus 1, and so on up to prefix plus count.
            tileImage.setImageResource(getResources().getIdentifier("@drawable/"+prefix + (position + 1), "drawable", getApplicationContext().getPackageName()));
            tileTitle.setText(getResources().getIdentifier("@string/"+prefix + (position + 1), "string", getApplicationContext().getPackageName()));
            // The tag holds the one-based index used to pick from soundIds.
            box.setTag(position + 1);

            tileTitle.setTypeface(typeface);
            // On a 1080 px wide screen the caption size is 0.04 × 1080 = 43.2 px.
            tileTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.04 * textScale));
            return view;
        }

    }



}
