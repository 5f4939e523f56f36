package com.weltano.learnamericanenglish.forkidsandbeginners;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.quiz.DisplayUtil;
import app.quiz.LanguageUtil;
import app.quiz.StatsDbHelper;
import app.quiz.TextSizeCalculator;

public class Learn extends Activity{

    private ImageView backButton;
    private TextView titleText;
    private String topic;
    private int totalItems;
    private boolean showArticles;
    private Typeface quicksandFont;
    private Typeface fredokaFont;
    private int cellWidth;
    private int cellHeight;
    private int numColumns;
    private double gridWidth;
    private double screenInches;
    private GridView gridView;
    private GridAdapter adapter;
    private Boolean translationOn;
    private Boolean showTranslationButton;
    private ImageView translationButton;
    private Animation cellClickAnimation;
    private ArrayList animationIds = new ArrayList();
    private ProgressBar progressBar;
    private int coins;                          //monedas que tiene el usuario
    private Integer clickedCount;               //número de palabras clicadas hasta el momento
    private int clickedThisSession = 0;
    private TextView counterText;               //texto del contador de palabras
    private Animation coinAnimation;            //animación de las monedas
    private TextView coinsText;                 //texto del número de monedas
    private ImageView coinIcon;                 //icono de las monedas
    private ImageView coinsImage;               //imagen donde está el número de los intentos
    private ImageView extraImage;
    private boolean allCompleted = false; 
    public boolean finishedTopic = false;       // 🎉 Popup control 🎉
    public boolean popupShown = false;
    private boolean launchChoice = false;       // true si se ha elegido una opción en el popup
    private String selectedOption = "";         //Según el string seleccionado se lanza una pantalla u otra
    private String examEvent = "";              //evento para firebase analytics
    private boolean diamondExam = false;         //si se llama a exam diamond es true, si se llama a exam es false
    private Boolean leavingApp;                 //controla si el usuario ha pasado o no a otra app
    int soundIds[];                             //sonidos
    private int coinSoundId;                    //sonido monedas
    private int starSoundId;                    //sonido estrellas
    private LinearLayout loadingLayout;         //capa de carga
    private boolean topicsStarted = false;      //variable para comprobar si Topics se ha lanzado
    private Animation mascotAnimation;              //animación de la mascota
    private ImageView mascotImage;                  //mascota que sale cada cierto tiempo
    private InterstitialAd interstitialAd;                //Anuncio intersticial
    private int attemptsLeft = 10;              //número de intentos restantes
    private boolean userSatisfied =false;       //variable que indica que el usuario ha acabado el repaso
    private FrameLayout adContainer;            //contendeor del anuncio
    private AdView adView;                           //objeto anuncio
    private FirebaseAnalytics analytics;        //firebase analytics
    private Boolean resumed;                    //Comprobación del pause y resume
    private SharedPreferences prefs;            //preferencias
    private TextView footerText;                 //texto del footer
    private double screenDiagonal;
    private LinearLayout headerLayout;
    private String language = "";
    SoundPool soundPool;                        //soundpool para los sonidos

    //#############################################
    //##                                         ##
    //##     ACTIVAR / DESACTIVAR EL GRID        ##
    //##                                         ##
    //##############################################


    private void disableGrid() {
        // A disabled GridView delivers no item clicks, which blocks taps during animations and
        // after completion.
        gridView.setEnabled(false);
        gridView.setClickable(false);
    }

    private void enableGrid() {
        gridView.setEnabled(true);
        gridView.setClickable(true);
    }


    //#############################################
    //##                                         ##
    //##             ONBACKPRESSED               ##
    //##                                         ##
    //##############################################
    @Override
    public void onBackPressed() {
        //Soltamos el soundpool
        soundPool.release();
        //Le decimos que el usuario no ha salido de la aplicación
        leavingApp=false;

        //Lanzamos Topics
        Intent intent;
        // tematicas_locked == 2 selects Topics_new_2025. The same choice is repeated in the back
        // button and in openTopics and should stay in step.
        if (prefs.getInt("tematicas_locked", 0) == 2) {
            intent = new Intent(this, Topics_new_2025.class);
        } else {
            intent = new Intent(this, Topics_new.class);
        }
        // Topics receives "envio" = "learn" to know which screen it came from.
        intent.putExtra("envio", "learn");
        startActivity(intent);
        // overridePendingTransition must follow startActivity or finish to apply to this
        // transition.
        finish();
        overridePendingTransition(R.anim.slide_to_rightover, R.anim.slide_from_leftover);
    }

    //##############################################
    //##                                          ##
    //##                 ONCREATE                 ##
    //##                                          ##
    //##############################################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cargamos el layout activity_learn
        setContentView(R.layout.activity_learn);

        // Para que la transición se vea "slide"
        overridePendingTransition(R.anim.slide_to_rightover, R.anim.slide_from_leftover);

        // Inicializamos Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // Para que la música de fondo respete el volumen del teléfono
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Recuperamos preferencias
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Cargamos los datos del intent para saber la tematica -type- y el numero -num-
        Intent intent = getIntent();
        topic = intent.getStringExtra("type");
        // "num" must be a numeric string. A missing or non-numeric extra makes parseInt throw a
        // NumberFormatException and onCreate fails.
        totalItems = Integer.parseInt(intent.getStringExtra("num"));

        // Para saber si se muestran los artículos o no
        showArticles = prefs.getBoolean("mostrar_articulos",true);

        // Asignamos Quicksand
        quicksandFont = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");

        // Asignamos Fredoka
        fredokaFont = Typeface.createFromAsset(getAssets(), "fonts/fredoka_medium.ttf");

        //Tamaño de la pantalla en pixels
        screenDiagonal = DisplayUtil.getDiagonalPixels(this);

        //Tamaño de la pantalla en pulgadas
        screenInches = DisplayUtil.getDiagonalInches(this);

        //Cargamos las monedas del usuario
        coins = prefs.getInt("num_monedas",0);

        // 🔝🔝🔝🔝🔝🔝 CABECERA CONTADOR COINS..... 🔝🔝🔝🔝🔝🔝
        // Cargamos elementos de la cabecera
        progressBar = (ProgressBar) findViewById(R.id.pBarLearnNum);

        // Ponemos el drawable de la progress bar
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.pbar_vertical));

        // Cargamos el texto del contador
        counterText = (TextView) findViewById(R.id.textLearnNum);
        counterText.setTextColor(0xFF0391F4);
        // Sizes are in pixels relative to the screen diagonal. For a 2000 px diagonal this gives
        // 42 px, and the footer at 0.023 gives 46 px.
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenDiagonal*0.021));
        counterText.setTypeface(quicksandFont);

        //Cargamos las monedas del usuario
        coinsText = (TextView) findViewById(R.id.txtCoinsMark);
        //Aumentamso tamaño texto un 10%
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenDiagonal*0.014*1.1));
        // The coins size is 10% above 0.014, so 2000 px gives about 30.8 px.
        coinsText.setTypeface(fredokaFont);

        // Declaramos el icono de las monedas
        coinIcon = (ImageView)findViewById(R.id.imCoin);
        coinsImage = (ImageView)findViewById(R.id.imageLearnintentos);

        // Mascota
        mascotImage = (ImageView) findViewById(R.id.mascota);
        // The mascot stays hidden until every word has been clicked.
        mascotImage.setVisibility(View.INVISIBLE);

        //Animación
        mascotAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.arriba3_abajo);

        //Capa de loading
        loadingLayout = (LinearLayout) findViewById(R.id.capa_loading);

        //Texto footer
        footerText = (TextView) findViewById(R.id.textFooter);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenDiagonal*0.023));
        footerText.setTypeface(quicksandFont);

        // Asignamos la imagen coin estática
        coinIcon.setImageResource(R.drawable.coin_1);

        // Asignamos el valor de las coins almacenado
        coinsText.setText(String.valueOf(coins));

        // Si ya se habían conseguido las monedas del topic, reiniciamos su progreso
        if (prefs.getInt(topic+"vocabulary_check_coins", 0)==1){
            // Actualizamos el valor en preferencias a cero
            SharedPreferences.Editor editor3 = prefs.edit();
            // A 1 here means this topic was completed and rewarded before. Setting it back to 0
            // re-arms the click counting in onItemClick, and the per-word flags and count below
            // are cleared so the topic can be repeated.
            editor3.putInt(topic +"vocabulary_check_coins", 0);
            editor3.commit();

            // Reiniciamos el número de palabras clicadas
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt(topic + "_numclickados", 0);
            editor2.commit();

            // Poner a false todas las palabras
            for (int i=1; i<totalItems+1; i++) {
                // Word flags are 1-based, "<topic>_1_clickada" up to
                // "<topic>_<totalItems>_clickada", matching position + 1 in the grid.
                SharedPreferences.Editor editor5 = prefs.edit();
                editor5.putBoolean(topic + "_" + i + "_clickada", false);
                editor5.commit();
            }
        }
        extraImage=(ImageView) findViewById(R.id.imExtra);
        //La ocultamos
        extraImage.setVisibility(View.GONE);
        coinsImage.setVisibility(View.VISIBLE);
        // coins_num10 matches attemptsLeft starting at 10; consumeAttempt counts the image down
        // from there.
        coinsImage.setImageResource(R.drawable.coins_num10);

        // Cargamos el número de palabras clicadas
        clickedCount = prefs.getInt(topic +"_numclickados",0);

        // Same as clickedCount >= totalItems. A stored count that already reached the item count
        // is reset on entry. Example: totalItems 20 and clickedCount 20 gives 20 < 21, so progress
        // is wiped and the topic starts at 0/20. It is also marked as played.
        if (totalItems<(clickedCount+1)){
            //Marcamos como que ha jugado al vocabulario
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt(topic + "vocabulary_check", 1);
            editor2.commit();

            // Actualizamos el valor en preferencias a cero
            SharedPreferences.Editor  editor3 = prefs.edit();
            editor3.putInt(topic+"vocabulary_check_coins", 0);
            editor3.commit();

            // Reiniciamos el número de palabras clicadas
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(topic+"_numclickados", 0);
            editor.commit();

            // Poner a false todas las palabras
            for (int i=1; i<totalItems+1; i++) {
                SharedPreferences.Editor editor4 = prefs.edit();
                editor4.putBoolean(topic + "_" + i + "_clickada", false);
                editor4.commit();
            }
            // Keeps the field in step with the 0 just stored.
            clickedCount = 0;
        }

        //Ponemos el máximo y actualizamos el contador
        progressBar.setMax(totalItems);

        //Actualizamos el numero de word cliqueadas
        updateProgress();

        // Animación de las monedas
        coinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.coin_animation);
        coinAnimation.setAnimationListener(new Animation.AnimationListener () {

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_1);
            }
            @Override
            public void onAnimationStart(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //Si se pulsa el botón de volver
        backButton = (ImageView)findViewById(R.id.scrollToTop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Soltamos el soundpool
                soundPool.release();

                //Le decimos que el usuario no ha salido de la aplicación
                leavingApp=false;

                //Lanzamos Topics
                //Pasamos string al cargar topic (para saber desde donde viene)
                Intent intent;
                if (prefs.getInt("tematicas_locked", 0) == 2) {
                    intent = new Intent(Learn.this, Topics_new_2025.class);
                } else {
                    intent = new Intent(Learn.this, Topics_new.class);
                }
                intent.putExtra("envio", "learn");
                startActivity(intent);
                //Eliminamos de memoria esta activity
                finish();
                overridePendingTransition(R.anim.slide_to_rightover, R.anim.slide_from_leftover);

            }
        });

        // Colocamos la fuente
        titleText = (TextView)findViewById(R.id.titleWord);
        //Si se muestran los artículos
        if(showArticles) {
            // Recuperamos el nombre del topic
            String topicName = getString(getResources().getIdentifier("@string/"+ topic+ "0", "string", getApplicationContext().getPackageName()));
            //Le añadimos el articulo a the/a
            SpannableString article = new SpannableString(getString(getResources().getIdentifier("@string/"+ topic+ "0_art", "string", getApplicationContext().getPackageName())));
            // Requires string resources "<topic>0" and "<topic>0_art". getIdentifier gives 0 for a
            // missing name and getString then throws. The title shows the article, a space, then
            // the name.
            titleText.setText(article);
            titleText.append(" "+ topicName);

        }
        else{
            // Ponemos el nombre del topic
            titleText.setText(getResources().getIdentifier("@string/"+ topic+ "0", "string", getApplicationContext().getPackageName()));
        }

        //Ponemos un tamaño a 110% del resto...
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenDiagonal*0.023*1.1));
        titleText.setTypeface(fredokaFont);

        //Cargamos header
        this.headerLayout = (LinearLayout) findViewById(R.id.header_linlay);
        // Fondo
        headerLayout.setBackgroundResource(R.drawable.shape_square_topiclist_title);

        // Cargar el ImageView para el switch
        translationButton = (ImageView)findViewById(R.id.switchLanguage);

        // Comprobar si mostramos el boton el translation
        if(prefs.getInt("mostrar_traduccion",0)==2){
            // An unset traduction_on_off counts as on.
            if (!prefs.getBoolean("traduction_on_off", true)) {
                // Botón visible, traducción apagada
                translationOn = false;
                showTranslationButton = true;
            } else {
                showTranslationButton = translationOn = true;
            }

            // Comprobar el idioma seleccionado en el teléfono
            language = LanguageUtil.getSupportedLanguage();
            if (language.equals("NO")) {
                // Si no está entre los soportados, no mostramos
                showTranslationButton = translationOn = false;
            }

            // Si es una letra del abecedario no lo mostramos
            if (topic.contains("letter_")) {
                // Letter topics never show translation and also get 4 columns below.
                showTranslationButton = translationOn = false;
            }

            //Ajustar el tamaño de columnas al tamaño de la pantalla
            if (screenInches>7) {
                //Guardamos el número de columnas en preferencias para poder cambiarlo con el switch
                SharedPreferences.Editor editor = prefs.edit();
                // num_columnas_learn is written only when mostrar_traduccion is 2. Otherwise the
                // grid uses the last stored value, or 3 if none.
                editor.putInt("num_columnas_learn", 3);
                editor.commit();
            }
            else {
                //Guardamos el número de columnas en preferencias para poder cambiarlo con el switch
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_columnas_learn", 2);
                editor.commit();
            }
        }
        else{
            // No se muestra el botón de switch traducción
            showTranslationButton = translationOn = false;
        }

        if(showTranslationButton){
            //Mostramos el botón
            translationButton.setVisibility(View.VISIBLE);

            //Elección del texto traducido (mostrarlo u ocultarlo en cada caso)
            if (!prefs.getBoolean("traduction_on_off", true)) {
                //Switch apagado
                translationButton.setImageResource(R.drawable.icon_swiperight);
            } else {
                //Switch encendido
                translationButton.setImageResource(R.drawable.icon_swipeleft);
            }


            //Si se pulsa el botón de traducción
            translationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // translationOn is set in every branch of onCreate before this listener
                    // exists, so it is never null here.
                    if (translationOn){

                        //Lo pasamos a False
                        translationOn = false;
                        // notifyDataSetChanged rebinds the visible cells so translations appear or
                        // disappear at once. The new state is then persisted for later visits.
                        adapter.setTranslationShown(translationOn);
                        //Actualizamos las preferencias con este último dato
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("traduction_on_off", false);
                        editor.commit();
                        //Ponemos la imagen apagada
                        translationButton.setImageResource(R.drawable.icon_swiperight);


                    }else{
                        //Lo pasamos a True
                        translationOn = true;
                        adapter.setTranslationShown(translationOn);
                        //Actualizamos las preferencias con este último dato
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("traduction_on_off", true);
                        editor.commit();
                        //Ponemos la imagen encendida
                        translationButton.setImageResource(R.drawable.icon_swipeleft);
                    }

                }
            });
        }
        else{
            //Ocultamos
            translationButton.setVisibility(View.INVISIBLE);
        }

        //Cargamos Grid
        gridView = (GridView) findViewById(R.id.gridViewType);

        //Le pasamos el número de columnas
        if (prefs.getInt("num_columnas_learn", 3)==2){
            // The topic-name overrides below run in order, so the last one that matches wins. A
            // topic containing both "opposite" and "letter_" gets 4 columns.
            numColumns = 2;
        } else{
            numColumns = 3;
        }
        //Opuestos, ponemos 2 columnas
        if (topic.contains("opposite")){
            numColumns = 2;
        }
        //Números, ponemos 3 columnas
        if (topic.contains("numero")) {
            numColumns = 3;
        }
        //Alphabeto, 4 columnas
        if (topic.contains("letter_")) {
            numColumns = 4;
        }
        gridView.setNumColumns(numColumns);

        //Anchura total de la pantalla
        gridWidth = DisplayUtil.getWidthPixels(this);
        //Ancho y alto de cada celda
        if(numColumns==4){
            //En el caso de las cuatro columnas para el alfabeto
            cellWidth = (int)(gridWidth*0.95/4);
        }
        else if(numColumns==2){
            //En el caso de las dos columnas
            cellWidth = (int)(gridWidth*0.9/2);
            //En pantallas más grandes aumentamos el espacio blanco para que el tamaño de las celdas sea menor
            if (screenInches>7) {
                cellWidth = (int) (gridWidth * 0.75 / 2);
            }
        }
        else{
            cellWidth = (int)(gridWidth*0.95/3);
        }

        // Example heights: 4 columns 256*1.35 = 345 px. 2 columns 486*1.265 = 614 px with
        // translation and 534 px without. Small-screen 3 columns 342*1.43 = 489 px with
        // translation and 427 px without.
        if(numColumns==4) {
            //En el caso de las cuatro columnas para el alfabeto
            cellHeight = (int)((double)cellWidth * 1.35);
        }
        else if(numColumns==2){
            // The height is chosen from translationOn at creation only.
            if (translationOn) {
                //En el caso de que haya traducción las celdas tienen más alto
                cellHeight = (int)((double)cellWidth * 1.265);
            } else {
                //En el caso de que no haya traducción las celdas tienen menos alto
                cellHeight = (int) ((double) cellWidth * 1.1);
            }
        }
        else {
            if (screenInches>7) {
                if (translationOn) {
                    //En el caso de que haya traducción las celdas tienen más alto
                    cellHeight = (int)((double)cellWidth * 1.265);
                } else {
                    //En el caso de que no haya traducción las celdas tienen menos alto
                    cellHeight = (int) ((double) cellWidth * 1.1);
                }
            }
            else{
                if (translationOn) {
                    //En el caso de que haya traducción las celdas tienen más alto
                    cellHeight = (int) ((double) cellWidth * 1.43);
                } else {
                    //En el caso de que no haya traducción las celdas tienen menos alto
                    cellHeight = (int) ((double) cellWidth * 1.25);
                }
            }
        }


        adapter = new GridAdapter(this, cellWidth, gridWidth, cellHeight, screenDiagonal, numColumns, translationOn, language, showArticles, quicksandFont, totalItems, topic);
        gridView.setAdapter(adapter);



        // Animación cell click
        // animaciones
        animationIds.add(R.anim.grid_item_click_0);
        animationIds.add(R.anim.grid_item_click_1);
        //Barajamos las animaciones para mostrarlas al azar
        Collections.shuffle(animationIds);

        cellClickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), (int) animationIds.get(0));
        cellClickAnimation.setAnimationListener(new Animation.AnimationListener () {
            @Override
            public void onAnimationEnd(Animation animation) {

                // The grid is re-enabled 100 ms after the click animation ends. allCompleted keeps
                // it disabled once every word has been clicked.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //Habilitar el click solo si no se han completado todas
                        if  (!allCompleted) {
                            // Activamos el cick
                            enableGrid();
                        }

                    }
                }, 100);
            }

            // Disabling during the animation ignores taps while a cell is animating.
            @Override
            public void onAnimationStart(Animation animation) {
                // Desactivamos el click mientras dura la animación del click
                disableGrid();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //Listeners...
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //Cargamos el layout
                LinearLayout linlay = (LinearLayout) view;

                //Play cell feedback
                playCellFeedback(linlay, position+1);

                // Si las coins del tema no están clicadas (=0)
                if (prefs.getInt(topic+"vocabulary_check_coins", 0)==0) {

                    //Si la palabra no ha sido clicada
                    if (!prefs.getBoolean(topic + "_" + (position + 1) + "_clickada", false)) {

                        // Counts only first-time clicks made in this instance; proceedAfterPopup
                        // compares it with 2.
                        clickedThisSession++;

                        // Cambio de color del cuadrado
                        LinearLayout cuadrincioClick = (LinearLayout) linlay.findViewById(R.id.cell_square_rev);
                        // The blue background is set on the live cell at once. getView reapplies
                        // it from the committed "_clickada" flag when cells are rebound.
                        cuadrincioClick.setBackgroundResource(getResources().getIdentifier("@drawable/shape_square_blue_check", "drawable", getApplicationContext().getPackageName()));

                        //Marcamos la celda como clickada
                        SharedPreferences.Editor editor4 = prefs.edit();
                        // Committed before the count is updated, so a rebind triggered by
                        // updateProgress or scrolling already sees the cell as clicked.
                        editor4.putBoolean(topic + "_" + (position + 1) + "_clickada", true);
                        editor4.commit();

                        //Sumamos uno más
                        clickedCount = clickedCount + 1;
                        //Actualizamos la barra de progreso y el contador
                        updateProgress();

                        //Actualizamos Preferencias
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(topic + "_numclickados", clickedCount);
                        editor.commit();

                        //Ya se han clicado todos
                        if(clickedCount==totalItems) {

                            //Marcamos como que ha jugado al vocabulario
                            SharedPreferences.Editor editor11 = prefs.edit();
                            // Setting the coins flag to 1 makes onItemClick skip all later
                            // counting in this instance. On the next entry it triggers the reset
                            // in onCreate.
                            editor11.putInt(topic+"vocabulary_check_coins", 1);
                            editor11.commit();

                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putInt(topic + "vocabulary_check", 1);
                            editor2.commit();

                            // Once true it stays true for this instance, so the 100 ms re-enable
                            // never turns the grid back on.
                            allCompleted = true;

                            //🎉🎉🎉
                            finishedTopic = true;

                            //Variable para saber que el usuario ha acabado el topic
                            userSatisfied = true;

                            //Mostramos la mascota
                            showMascot();

                            //Cargamos el anuncio intersticial
                            loadInterstitial();

                            //Le damos las monedas despues de 1s
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The 1 s and 2 s steps run only while the activity is in the
                                    // foreground. If it was paused, onResume shows the popup
                                    // later, because finishedTopic is true and popupShown is still
                                    // false.
                                    if (resumed) {

                                        //Le damos las monedas
                                        rewardTenCoins();

                                        //Deshabilitamos el click en todas las celdas porque han sido clickadas
                                        disableGrid();

                                        //Desactivamos el boton de las traducciones
                                        translationButton.setEnabled(false);
                                        translationButton.setClickable(false);

                                        //Después de 2s
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (resumed) {
                                                    hideMascot();

                                                    //Cargamos el popup
                                                    showExamPopup();
                                                }
                                            }
                                        }, 2000);
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });

        // El banner está desactivado
        prefs.getBoolean("isPremium", false);
        if (1 == 0) {
            // 🎄 🔝 BANNER...
            adContainer = (FrameLayout) findViewById(R.id.banner);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.id_smart_banner));
            adContainer.addView(adView);
            // 🎄 🔝 BANNER... CARGAMOS REQUEST
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = buildAdSize();
            // 🎄 🔝 BANNER... ADAPTAMOS TAMAÑO...
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this));
            adView.setLayoutParams(layoutParams);
            adView.setAdSize(adSize);
            // 🎄🎄🎄🎄🎄🎄🎄🎄🎄 🔝 USO AdRequest PARA BUSCAR AD... 🎄🎄🎄🎄🎄🎄🎄🎄🎄🎄
            adView.loadAd(adRequest);
        }

        //Inicializamos los sonidos
        initSounds();
    } //⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐onCReate⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐⭐

    @Override
    protected void onDestroy() {
        // onPause releases the sounds only on the app's own navigation; releasing again is harmless.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Comprobamos si ha pasado a otra app
        if (!leavingApp) {
            //Soltamos el soundpool
            soundPool.release();
            //Si no se ha salido de la app
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else{
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        //El usuario no se encuentra en la View...
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every in-app navigation sets leavingApp to false just before leaving. A pause that
        // follows a resume without one of those paths is taken as going to another app, and
        // onPause stores exit_app = true.
        leavingApp = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        resumed = true;

        // Shows the popup that a completion reached while paused could not show. popupShown keeps
        // it to one popup per activity instance.
        if (finishedTopic && !popupShown) {
            showExamPopup();
        }

    }

    // ✨💥ANIMACIÓN MASCOTA💥✨
    private void hideMascot() {
        mascotImage.setVisibility(View.INVISIBLE);
        mascotImage.clearAnimation();
    }

    private void showMascot() {
        mascotImage.setVisibility(View.VISIBLE);
        mascotImage.startAnimation(mascotAnimation);
    }

    //Count clicks method
    private void updateProgress() {
        // Progress max is totalItems, set in onCreate. With 7 of 20 clicked the counter shows
        // "7/20".
        progressBar.setProgress(clickedCount);
        counterText.setText(clickedCount + "/" + totalItems);
    }

    //#############################################
    //##                                         ##
    //##    LANZAR SIGUIENTE PANTALLA...         ##
    //##                                         ##
    //##############################################

    // Método para lanzar la siguiente pantalla
    private void launchNextScreen() {
        //Soltamos el soundpool
        soundPool.release();
        //Pantalla a lanzar
        Intent intento = new Intent(this, Learn.class);
        Intent intento_minigames = new Intent(this, Minigames.class);
        Intent intento_minij2 = new Intent(this, Minigame_2.class);
        Intent intento_exam = new Intent(this, Exam.class);

        intento.putExtra("type",topic);
        // "num" is passed as a String because onCreate reads it with getStringExtra and
        // Integer.parseInt.
        intento.putExtra("num",String.valueOf(totalItems));
        //1
        intento_minigames.putExtra("type",topic);
        //2
        intento_minij2.putExtra("type",topic);
        //3
        intento_exam.putExtra("type",topic);
        //1
        intento_minigames.putExtra("num",String.valueOf(totalItems));
        //2
        intento_minij2.putExtra("num",String.valueOf(totalItems));
        //3
        intento_exam.putExtra("num",String.valueOf(totalItems));
        //diamond
        intento_exam.putExtra("diamond",false);
        // diamondExam comes from the star3 value read in showExamPopup, so it is only meaningful
        // after that popup was built.
        if (diamondExam){
            intento_exam.putExtra("diamond",true);
        }
        // Matching uses contains, and the popup sets exactly "3stars", "learn", "listening",
        // "reading", "memory", "writing" or "exam_lineal". New option strings must not contain an
        // earlier one, or the earlier branch will catch them.
        if (selectedOption.contains("3stars")) {
            Intent intento_exam3star = new Intent(this, Exam.class);
            intento_exam3star.putExtra("type", topic);
            intento_exam3star.putExtra("num", String.valueOf(totalItems));
            //Le indicamos que no es diamond
            intento_exam3star.putExtra("diamond", false);
            //Le indicamos que es de 3 estrellas
            intento_exam3star.putExtra("3stars", true);
            // leavingApp must be false before startActivity so the following onPause treats this
            // as in-app navigation.
            leavingApp = false;
            startActivity(intento_exam3star);
            logMinigame("exam_3star");
            finish();
        }else if (selectedOption.contains("learn")){
            leavingApp = false;
            logMinigame("learn");
            startActivity(intento);
            finish();
            }
            else if (selectedOption.contains("listening")){
            leavingApp = false;
            //Le indicamos el tipo de minijuego...
            intento_minigames.putExtra("minigame", "1");
            startActivity(intento_minigames);
            logMinigame("minijuego1");
            finish();
        } else if (selectedOption.contains("reading")){
            leavingApp = false;
            logMinigame("minijuego2");
            startActivity(intento_minij2);
            finish();
            } else if (selectedOption.contains("memory")){
            leavingApp = false;
            //Le indicamos el tipo de minijuego...
            intento_minigames.putExtra("minigame", "4");
            logMinigame("minijuego4");
            startActivity(intento_minigames);
            finish();
        } else if (selectedOption.contains("writing")){
            leavingApp = false;
            //Le indicamos el tipo de minijuego...
            intento_minigames.putExtra("minigame", "5");
            logMinigame("minijuego5");
            startActivity(intento_minigames);
            finish();
        }else if (selectedOption.contains("exam_lineal")){
            leavingApp = false;
            logMinigame(examEvent);
            startActivity(intento_exam);
            finish();
        }
        overridePendingTransition(R.anim.slide_to_rightover, R.anim.slide_from_leftover);
    }

    //FIREBASE ANALYTICS
    private void logMinigame(String game) {
        Bundle bundle = new Bundle();
        bundle.putString("name", game);
        analytics.logEvent("minijuegos", bundle);
    }

    private void playCellFeedback(final LinearLayout cellLayout, final int position) {

        // Animación
        cellLayout.startAnimation(cellClickAnimation);

        // Sonido
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // position is already 1-based (position + 1 from the grid), so it indexes the word
                // sounds and never the intro at index 0.
                soundPool.play(soundIds[position], 1, 1, 1, 0, 1);
            }
        }, 50);
    }

    //Método para el SonidoGlobal
    private void playIntroSound() {
        //Esperamos un poco para que suene
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // SoundPool.load is asynchronous, so the 500 ms delay gives the intro sample time
                // to load before it is played.
                soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
            }
        }, 500);
    }

    // Anuncios de tamaño adaptativo
    private AdSize buildAdSize() {
        // Calculate the width of the ad in dp
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp. Example: 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the adaptive size for this width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    public void loadInterstitial() {
        InterstitialAd.load(this, prefs.getString("id_interstitial_frecuencia", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                });
    }

    //#############################################
    //##                                         ##
    //##           FUNCIONES GENERICAS...        ##
    //##                                         ##
    //##############################################

    public class GridAdapter extends BaseAdapter {

        /**
         * Shows itemCount cells. Cell at position p uses the resources "<topic><p+1>",
         * "<topic><p+1>_art" and "<topic><p+1>_<language>".
         */
        private Context context;
        private LinearLayout.LayoutParams cellParams;
        private int itemWidth;
        private int itemHeight;
        private String topic;
        private Integer itemCount;
        private Typeface font;
        private String language;
        private boolean showArticles;
        private double screenDiagonal;
        private int numColumns;
        private Boolean translationOn;
        private double gridWidth;

        public GridAdapter(Context context, int itemWidth, double gridWidth, int itemHeight, double screenDiagonal, int numColumns, Boolean translationOn, String language, boolean showArticles, Typeface font, Integer itemCount, String topic) {
            this.context = context;
            this.itemWidth  = itemWidth;
            this.gridWidth = gridWidth;
            this.itemHeight = itemHeight;
            this.screenDiagonal = screenDiagonal;
            this.numColumns = numColumns;
            this.translationOn = translationOn;
            this.language = language;
            this.showArticles = showArticles;
            this.font = font;
            this.itemCount = itemCount;
            this.topic  = topic;
            // One LayoutParams built from the creation-time size is shared by every cell. Toggling
            // translation later changes text visibility but not this height.
            cellParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }

        /**
         * Holds the cell's child views in the view tag, so recycled views skip findViewById.
         */
        private class CellHolder {
            LinearLayout cellLayout;
            LinearLayout container;
            LinearLayout squareColor;
            ImageView image;
            TextView wordText;
            TextView translationText;

            CellHolder(View v) {
                cellLayout = (LinearLayout) v.findViewById(R.id.cell_layout);
                container = (LinearLayout) v.findViewById(R.id.cell_layout_inner);
                squareColor = (LinearLayout) v.findViewById(R.id.cell_square_rev);
                image = (ImageView) v.findViewById(R.id.cell_image);
                wordText = (TextView) v.findViewById(R.id.cell_text);
                translationText = (TextView) v.findViewById(R.id.cell_translation);
            }
        }

        //##################[ Optimización ]##################
        //Mapa para cachear valores numéricos + Strings de R.drawables y R.string
        private Map drawableIdCache = new HashMap();
        private Map stringIdCache = new HashMap();


        public void setTranslationShown(boolean show) {
            this.translationOn = show;
            notifyDataSetChanged();
        }

        //Método para recuperar el id del drawable
        private int getDrawableId(String key) {
            // Lookups are cached by resource name. A missing drawable is cached as 0 too, so each
            // name is looked up only once.
            Integer drawableId = (Integer) drawableIdCache.get(key);
            if (drawableId == null) {
                drawableId = Learn.this.getResources().getIdentifier("@drawable/" + key, "drawable",
                        Learn.this.getApplicationContext().getPackageName());
                drawableIdCache.put(key, drawableId);
            }
            return drawableId;
        }

        // Método para recuperar el id de los String
        private int getStringId(String key) {
            Integer stringId = (Integer) stringIdCache.get(key);
            if (stringId == null) {
                try {
                    stringId = Learn.this.getResources().getIdentifier("@string/" + key, "string",
                            Learn.this.getApplicationContext().getPackageName());
                    // getIdentifier returns 0 for a missing name. Mapping that to empty_string
                    // keeps getString from ever receiving 0, and the fallback is cached like a
                    // real id.
                    if (stringId == 0) {
                        stringId = R.string.empty_string;
                    }
                } catch (Resources.NotFoundException e) {
                    stringId = R.string.empty_string;
                }
                stringIdCache.put(key, stringId);
            }
            return stringId;
        }

        @Override
        public int getCount() {
            // Equals totalItems from the intent, so the grid, the progress max and the sound array
            // all share the same count.
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            CellHolder holder;

            if (v == null) {
                 v = LayoutInflater.from(context).inflate(R.layout.cell_layout, parent, false);
                // 1. Referencias a los elementos del View de la celda
                 holder = new CellHolder(v);

                // 2. Tag a la View para acceso directo
                v.setTag(holder);
            }
            else {
                // Optimización: se reutiliza la View existente...
                holder = (CellHolder) v.getTag();
            }

            // Imagen fondo de la celda -Default-
            holder.squareColor.setBackgroundResource(R.drawable.shape_cell_learn_white);

            //Tamaño celdas
            holder.container.setLayoutParams(cellParams);

            // Imagen de la categoría
            holder.image.setImageResource(getDrawableId(topic + (position + 1)));

            // Si ya ha sido clicada
            if (prefs.getBoolean(topic + "_" + (position + 1) + "_clickada", false)) {
                // getView sets the white background first, so a recycled view that showed a
                // clicked word at another position does not keep its blue state.
                holder.squareColor.setBackgroundResource(R.drawable.shape_square_blue_check_learn);
            }

            // Articulos en gris
            if (showArticles) {
                //Primero metemos la palabra
                String topicText = getString(getStringId((topic + (position + 1))));
                //Le añadimos los artículos
                SpannableString texto = new SpannableString(getString((getStringId(topic + (position + 1) + "_art"))));
                // The grey color covers only the article. The word is appended after a newline in
                // the view's default color.
                texto.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, texto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.wordText.setText(texto);
                holder.wordText.append("\n" + topicText);
            } else {
                // setText(int) takes the resource id directly. A missing word falls back to
                // R.string.empty_string through getStringId.
                holder.wordText.setText(getStringId(topic + (position + 1)));
            }

            // Fuente
            holder.wordText.setTypeface(font);

            // Translation visibility
            holder.translationText.setVisibility(View.GONE);
            // Visibility is reset to GONE on every bind so recycled views do not keep a
            // translation after it is switched off.
            if (translationOn) {
                // Traduccion
                holder.translationText.setVisibility(View.VISIBLE);
                // Translation keys are "<topic><n>_<language>". language only reaches here when it
                // passed the "NO" check in onCreate, because translationOn is false otherwise.
                String translationWord = getString(getStringId(topic + (position + 1) + "_" + language));
                holder.translationText.setText(translationWord);
                holder.translationText.setTypeface(font);
            }

            // Calculate text size
            if (numColumns == 2) {
                // Two-column cells size text from screenDiagonal, the diagonal in pixels. Other
                // layouts use gridWidth, the width in pixels, each with its own TextSizeCalculator
                // key.
                holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenDiagonal, holder.wordText, "Minigame_1_fragment", showArticles));

                if (translationOn) {
                    holder.translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(screenDiagonal, holder.translationText, "traduction_2columnas", showArticles));
                }
            } else {
                holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(gridWidth, holder.wordText, "Learn", showArticles));

                if (translationOn) {
                    holder.translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeCalculator.calculateFontSize(gridWidth, holder.translationText, "traduction_3columnas", showArticles));
                }
            }

            return v;
        }
    }

    //#############################################
    //##                                         ##
    //##         FUNCIONES ESPECIFICAS...        ##
    //##                                         ##
    //##############################################

    // 🎉 Popup control 🎉
    public void proceedAfterPopup() {

        //Mostrar el anuncio intersticial (desactivado)
        if (interstitialAd != null) {
            prefs.getBoolean("isPremium", false);
            if (1 == 0 && clickedThisSession > 2) {
                interstitialAd.show(this);
                showLoading();
                //Lo siguiente se lanza al cerrar el anuncio
                return;
            }
        }

        // launchChoice is true only after one of the popup's option buttons; otherwise the user
        // returns to the topic list.
        if (!launchChoice) {
            openTopics();
        } else {
            launchNextScreen();
        }

    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void openTopics() {

        //Soltamos el soundpool
        soundPool.release();
        //Le decimos que el usuario no ha salido de la aplicación
        leavingApp=false;

        //Lanzamos una nueva activity
        //Pasamos string al cargar topic (para saber desde donde viene)
        Intent intent;
        if (prefs.getInt("tematicas_locked", 0) == 2) {
            intent = new Intent(this, Topics_new_2025.class);
        } else {
            intent = new Intent(this, Topics_new.class);
        }
        intent.putExtra("envio", "learn");
        if (userSatisfied) {
            intent.putExtra("usuario_contento", true);
        }

        // openTopics can be reached both from the popup dismiss path and from the interstitial
        // callback. The flag starts Topics once, while finish still runs on every call.
        if (!(topicsStarted)) {
            startActivity(intent);
            topicsStarted = true;
        }

        finish();
        overridePendingTransition(R.anim.slide_to_rightover, R.anim.slide_from_leftover);
    }

    private void showExamPopup() {

        // Both onResume and the 2 s completion handler can call this. The flag is set before
        // anything is built, so only the first call creates a popup.
        if (!popupShown) {

            popupShown = true;

            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_exam_fancy, null);

            final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Alpha 0x9F is 159 of 255, about 62% opaque black behind the popup.
            popup.setBackgroundDrawable(new ColorDrawable(0x9F000000)); // Activar el fondo transparente que puede cerrar el popup
            // Focusable, outside-touchable and a background drawable together let an outside touch
            // or the back key dismiss the popup, which runs the same onDismiss path as the cross
            // button.
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setAnimationStyle(R.style.AnimationPopup);

            // Opens the statistics database "db_LearnUSEnglish" at schema version 2.
            StatsDbHelper dbHelper = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Obtenemos los valores de las estrellas
            Cursor rowStar1 = db.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor rowStar2 = db.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{topic});
            Cursor rowStar3 = db.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{topic});

            // Cargar pop up y añadir fuente...
            // Icono
            ImageView popupIcon = (ImageView) popupView.findViewById(R.id.exam_image);
            // The popup icon uses the topic's "<topic>0" drawable.
            popupIcon .setImageResource(getResources().getIdentifier("@drawable/"+ topic+ "0", "drawable", getApplicationContext().getPackageName()));
            //Título
            TextView exam_title = (TextView) popupView.findViewById(R.id.title_story);
            //Añadimos la Fredoka
            exam_title.setTypeface(fredokaFont);
            //Cambiamos la medida a PX
            exam_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (DisplayUtil.getDiagonalPixels(this) * 0.023 * 1.1));


            //Ponemos el texto adecuado
            if(showArticles) {
                // Recuperamos el nombre del topic
                String topicName = getString(getResources().getIdentifier("@string/" + topic + "0", "string", getApplicationContext().getPackageName()));
                //Le añadimos el articulo a the/a
                SpannableString article = new SpannableString(getString(getResources().getIdentifier("@string/" + topic + "0_art", "string", getApplicationContext().getPackageName())));
                exam_title.setText(article);
                // Same resources as the screen title, but here a newline separates the article
                // from the name.
                exam_title.append("\n" + topicName);

            }
            else{
                // Ponemos el nombre del topic
                exam_title.setText(getResources().getIdentifier("@string/"+ topic+ "0", "string", getApplicationContext().getPackageName()));
            }


            //Imagen exam
            ImageView exam_medal = (ImageView) popupView.findViewById(R.id.story_squirrel);

            //Fondo borde imagen medalla
            ImageView exam_medal_border = (ImageView) popupView.findViewById(R.id.story_squirrelfood);

            //Fondo imagen medalla
            FrameLayout exam_medal_layout = (FrameLayout) popupView.findViewById(R.id.live_frame2);
            exam_medal_layout.setBackgroundResource(R.drawable.shape_square_popup_yellowgold);

            // Botón Learn
            final ImageView learn_button = (ImageView) popupView.findViewById(R.id.learn_popup);

            // Botón Listening
            final ImageView listening_button = (ImageView) popupView.findViewById(R.id.listening_popup);

            // Botón Reading
            final ImageView reading_button = (ImageView) popupView.findViewById(R.id.reading_popup);

            // Botón Memory
            final ImageView memory_button = (ImageView) popupView.findViewById(R.id.memory_popup);

            // Botón Writing
            final ImageView writing_button = (ImageView) popupView.findViewById(R.id.writing_popup);

            //Botón exam
            final ImageView exam_button = (ImageView) popupView.findViewById(R.id.exam_popup);

            //Botón exam 3 estrellas
            final ImageView exam3star_button = (ImageView) popupView.findViewById(R.id.exam3star_popup);

            //Cerrar popup
            ImageView popup_close = (ImageView) popupView.findViewById(R.id.cross_close);


            //Marcamos las acciones realizadas
            if (prefs.getInt(topic + "listening_check", 0) == 1) {
                // A check value of 1 marks a mode already played, and its button switches to the
                // completed image.
                listening_button.setImageResource(R.drawable.buttonlisteningverde);
            }
            if (prefs.getInt(topic + "reading_check", 0) == 1) {
                reading_button.setImageResource(R.drawable.buttonreadingverde);
            }

            if (prefs.getInt(topic + "memory_check", 0) == 1) {
                memory_button.setImageResource(R.drawable.buttonjugar);
            }
            if (prefs.getInt(topic + "writing_check", 0) == 1) {
                writing_button.setImageResource(R.drawable.buttondrawverde);
            }

            // Animación del botón learn...

            final Animation animation_learn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.learn_button);
            animation_learn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    //Botón learn a verde
                    learn_button.setImageResource(R.drawable.buttonlearnverde);

                    //Play star sound...
                    playStarSound();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // Starts the learn button animation 1 s after the popup opens, only while in the
            // foreground. Its start turns the button green and plays the star sound.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (resumed) {
                        learn_button.startAnimation(animation_learn);
                    }
                }

            }, 1000);

            // Each cursor is moved to its first row before getInt(0) is read. This expects a
            // Statistics row for the topic, because getInt on a cursor with no row throws.
            // rowStar1 is positioned only when both rowStar3 and rowStar2 found a row.
            if (rowStar3.moveToFirst() && rowStar2.moveToFirst()) {
                rowStar1.moveToFirst();
            }

            // Order sets priority: star3 == 2 wins over star3 == 1, then star2 == 1, then star1 ==
            // 1, then the plain exam. Only the two star3 branches set diamondExam and show the
            // 3-star exam button. examEvent chosen here is what logMinigame sends when
            // "exam_lineal" is picked.
            if (rowStar3.getInt(0) == 2) {
                diamondExam = true;
                exam_medal.setImageResource(R.drawable.badge_36exam_02exam);
                exam_medal_border.setImageResource(R.drawable.boton_bronceexam02);
                exam_button.setImageResource(R.drawable.buttonverdebotones);
                exam3star_button.setVisibility(View.VISIBLE);
                examEvent = "exam_diamond_2";

            }
            else if (rowStar3.getInt(0) == 1) {
                diamondExam = true;
                exam_medal.setImageResource(R.drawable.badge_35exam_01exam);
                exam_medal_border.setImageResource(R.drawable.boton_orlaexam01);
                exam_button.setImageResource(R.drawable.buttonposibloverde);
                exam3star_button.setVisibility(View.VISIBLE);
                examEvent = "exam_diamond";
            }else if (rowStar2.getInt(0) == 1) {
                exam_medal.setImageResource(R.drawable.badge_33exam_2stars);
                exam_button.setImageResource(R.drawable.buttonposibl2estrellas);
                examEvent = "exam_2star";
            }else if (rowStar1.getInt(0) == 1) {
                exam_medal.setImageResource(R.drawable.badge_32exam_1star);
                exam_button.setImageResource(R.drawable.buttonposibl2estrellas);
                examEvent = "exam_1star";
            } else {
                exam_medal.setImageResource(R.drawable.badge_34exam_keepexams);
                exam_button.setImageResource(R.drawable.buttonposibl2estrellas);
                examEvent = "exam";
            }

            // All three star values are already read at this point. Closing the cursors, database
            // and helper here leaves the click listeners below independent of the database.
            rowStar1.close();
            rowStar2.close();
            rowStar3.close();
            db.close();
            dbHelper.close();

           // Clicks listeners
            exam3star_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option only records the choice and dismisses. The actual screen is
                    // started from onDismiss through proceedAfterPopup.
                    launchChoice = true;
                    selectedOption = "3stars";
                    popup.dismiss();
                }
            });

            learn_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "learn";
                    popup.dismiss();
                }
            });

            listening_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "listening";
                    popup.dismiss();
                }
            });

            reading_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "reading";
                    popup.dismiss();
                }
            });

            memory_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "memory";
                    popup.dismiss();
                }
            });

            writing_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "writing";
                    popup.dismiss();
                }
            });

            exam_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchChoice = true;
                    selectedOption = "exam_lineal";
                    popup.dismiss();
                }
            });

            popup_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Navigation runs before the interstitial callback is attached. A closed popup
                    // with no choice (cross, outside touch or back) has launchChoice false, so it
                    // goes to Topics.
                    proceedAfterPopup();

                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if(!launchChoice){
                                    openTopics();
                                } else{
                                    launchNextScreen();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    }
                }
            });

            popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    private void initSounds() {

        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        // Up to 5 sounds can overlap, enough for a word sound, coin ticks and the star sound
        // together.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttrib)
                .build();

        //Sonidos
        soundIds = new int[totalItems+1];
        // Index 0 holds "<topic>0" (the intro sound) and indexes 1..totalItems hold one sound per
        // word. With 20 words the array has 21 entries. A missing raw name resolves to id 0.
        for (int i=0; i<totalItems+1; i++){
            soundIds[i] = soundPool.load(this,getResources().getIdentifier("@raw/" + topic+i, "raw", getApplicationContext().getPackageName()),0);
        }
        //Sonido de la moneda
        coinSoundId = soundPool.load(this,R.raw.sound_coin,0);
        //Sonido de streellas...
        starSoundId = soundPool.load(this,R.raw.sound_star_inicio3,0);

        //Sonido global
        playIntroSound();

    }

    public void rewardTenCoins() {

        //LOGEVENT, MONEDAS OBTENIDAS
        logCoinsEarned();

        // Reads the stored total instead of the coins field and adds all 10 at once. The write is
        // skipped when the new total is not below 99999. Example: 99995 + 10 = 100005 is not
        // stored, so 99995 stays.
        int monedasTotal = prefs.getInt("num_monedas",0)+10;

        //Comprobación de que hay menos de 99999
        if (monedasTotal < 99999) {
            //Guardamos el número de monedas en preferencias
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("num_monedas", monedasTotal);
            editor.commit();
        }

        //Animamos el contador de monedas
        consumeAttempt();
    }

    private void logCoinsEarned() {
        Bundle bundle = new Bundle();
        bundle.putString("name", "+10");
        analytics.logEvent("monedas_in_out", bundle);
    }

    public void playCoinSound() {

        soundPool.play(coinSoundId, 1, 1, 1, 0, 1);
    }

    public void playStarSound() {

        soundPool.play(starSoundId, 1, 1, 1, 0, 1);
    }

    /**
     * Runs once per step, 150 ms apart, while attemptsLeft > 0. From 10 that is 10 steps, about
     * 1.35 s, and the displayed coins rise by 10 in total. The chain stops at any step taken while
     * paused.
     */
    private void consumeAttempt() {

        //Sonido de las monedas
        playCoinSound();

        // Vamos restando los intentos
        attemptsLeft--;
        // Needs drawables coins_num0 to coins_num9. Starting at 10, the first step shows
        // coins_num9 and the last shows coins_num0.
        coinsImage.setImageResource(getResources().getIdentifier("@drawable/coins_num" + attemptsLeft, "drawable", getApplicationContext().getPackageName()));

        // Vamos sumando coins
        coins++;
        coinsText.setText(String.valueOf(coins));

        // Si no se ha terminado...
        if (attemptsLeft > 0) {
            //Repetimos el método...
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed) {
                        consumeAttempt();
                    }
                }
            }, 150);
        }
    }

}
