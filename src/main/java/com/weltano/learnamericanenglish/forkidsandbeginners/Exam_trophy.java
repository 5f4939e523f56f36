package com.weltano.learnamericanenglish.forkidsandbeginners;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.quiz.DisplayUtil;
import app.quiz.GameConfig;
import app.quiz.GameListener;
import app.quiz.MinigameFragment;
import app.quiz.QuestionFragment;
import app.quiz.StatsDbHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

// ====================================================================================================
// #region Clase principal de la actividad

public class Exam_trophy extends FragmentActivity implements GameListener
{
    // ====================================================================================================
    // #region Variables de la clase

    public boolean exitApp;
    /**
     * Goes false while the next question is waiting in loadFragmentDelayed, and true once its
     * fragment is committed. onResume reloads the waiting question when this is still false.
     */
    public boolean questionShown;
    /**
     * Built at the end of onCreate and released in exitToTopics and restartExam, so every sound
     * call must come between those points.
     */
    SoundPool soundPool;

    // #region Sonidos
    int endSoundId;
    int wrongSoundId;
    int timeoutSoundId;
    int animSoundId;
    int successSoundId;
    int tapSoundId;
    int clickSoundId;
    int buttonSoundId;
    // #endregion

    // #region Configuración de respuestas
    private int typeIndex;
    /**
     * A type number from typeOrder, 1 to 9, that createFragment maps to a fragment class and
     * difficulty.
     */
    private int nextFragmentType;
    /**
     * Counts every question reported through onAnswered or onNextQuestion. The exam is won when
     * it reaches totalQuestions with lives left.
     */
    private int answeredCount;
    private int totalQuestions;
    /**
     * Milliseconds of the diamond timer already used. Only resetProgressBar sets it back to 0, so
     * the countdown carries over from one question to the next.
     */
    private int elapsedTime;
    private int shortDelay;
    /**
     * Number of lives spent. It is compared with lives, and the run ends when the two are equal.
     */
    private int lifeProgress;
    /**
     * 1 at the start, 2 after the extra life is taken.
     */
    private int lives;
    private int questionIndex;
    public int endState = 0; // 1 = fracaso, 2 = éxito
    // #endregion

    // #region Temporizador
    private CountDownTimer countDownTimer;
    /**
     * Diamond time limit in milliseconds. The time bubble raises it by 20000.
     */
    private int timeLimit;
    /**
     * Set whenever a diamond run ends, success included, so onResume stops rebuilding the timer.
     */
    private boolean examEnded;
    /**
     * True once the under-10-second styling has been applied to the current timer object.
     */
    private boolean timeLow;
    /**
     * Read from the intent and passed on by restartExam. When true, the time bubble is offered
     * once in this attempt.
     */
    private boolean failedByTime;
    /**
     * Read from the intent and passed on by restartExam. When true, the extra life is offered at
     * the start.
     */
    private boolean failedAnswer;
    /**
     * Set before the first delayed start, so a pause during that first second still lets onResume
     * start the timer.
     */
    private boolean timerStarted = false;
    // #endregion

    // #region Interfaz de usuario
    private ProgressBar progressBar;
    private ProgressBar timerBar;
    private TextView progressText;
    private TextView timerText;
    private TextView titleText;
    private TextView questionText;
    private TextView coinsText;
    private ImageView hintImage;
    private ImageView trophyImage;
    private ImageView coinsIcon;
    private ImageView bubbleImage;
    private ImageView extraLifeImage;
    private FrameLayout timerLayout;
    private FrameLayout adContainer;
    private LinearLayout headerLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout footerLayout;
    private LinearLayout bonusLayout;
    String[] currentQuestion; // Tipo, número máximo y número de palabra de la pregunta actual
    // #endregion

    // #region Estado adicional
    public boolean popupShown = false;
    /**
     * onPause sets this false. Delayed tasks check it, so nothing starts while the screen is
     * hidden.
     */
    public boolean activityVisible = true;
    /**
     * Both exit paths can run more than once; this keeps a second activity from being started.
     */
    private boolean navigated = false;
    /**
     * True only when the diamond countdown ran out, not when lives ran out.
     */
    private boolean timedOut = false;
    private double screenScale;
    private int coins;
    private int numQuestionsPref;
    private Boolean bubbleShown = false; // Indica si ya se ofreció la burbuja de tiempo extra
    private AdView adView;
    private Typeface quicksandFont, fredokaFont;
    private SharedPreferences prefs;
    private FirebaseAnalytics analytics;
    private Animation coinSpinAnimation;
    private Animation coinBounceAnimation;
    private Animation bubbleAnimation;
    private Animation extraLifeAnimation;
    // #endregion

    // #region Colecciones
    ArrayList soundIds = new ArrayList();
    /**
     * Each entry is a list of three strings: the category, that category's word count and the
     * chosen word number.
     */
    private ArrayList questionList;
    /**
     * 36 type numbers, made of four separately shuffled runs of 1 to 9.
     */
    private ArrayList typeOrder;
    /**
     * topicNames and topicCounts are parallel: the count at index i belongs to the name at index
     * i, and counts are held as strings.
     */
    ArrayList topicNames;
    ArrayList topicCounts;
    // #endregion

    // #region Variables de logros y completitud
    private boolean alreadyCompleted = false; // Indica si el trofeo ya estaba completado en modo diamante
    private boolean wasCompleted = false; // Indica si el trofeo ya estaba completado al iniciar
    // #endregion

    // #region Variables de configuración
    private String trophyType; // "bronze", "silver" o "gold"
    private Boolean diamond; // Indica si la actividad está en modo diamante
    private boolean retryRequested = false; // Indica si el usuario quiere reintentar el examen
    // #endregion

    // #region Recursos adicionales
    private InterstitialAd interstitialAd;
    // #endregion

    // #endregion

    // ===================================================================================================
    //
    // #region CICLO DE VIDA
    //
    // ===================================================================================================

    // #region onCreate - Inicialización de la actividad
    // ===================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) // Método onCreate es llamado cuando la actividad es creada por primera vez
    {
        // Builds the question list and type order, styles the views for the trophy type and mode,
        // and shows the first question. In diamond mode it also starts the timer one second later.
        // Sounds are loaded last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

        // #region Analítica
        analytics = FirebaseAnalytics.getInstance(this);

        // #endregion

        // #region Preferencias y parámetros
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        shortDelay = 200;
        // While this screen is in front, the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // #endregion

        // #region Obtener argumentos y configurar según tipo de trofeo
        trophyType = getIntent().getStringExtra("type"); // Obtener el tipo de trofeo desde el Intent

        // 1 and 2 shorten the shorter exams; gold ignores this value.
        numQuestionsPref = prefs.getInt("num_preguntas", 0);

        // The intent must carry "type", because equals is called on it directly. Any value other
        // than "bronze" or "silver" is run as gold here.
        if (trophyType.equals("bronze"))
        {
            totalQuestions = 15; // Establecer el total de preguntas para el trofeo de bronce
            // Totals: bronze 15, or 10 when num_preguntas is 1 or 2; silver 25, or 20 when it is
            // 2; gold always 50.
            if (numQuestionsPref == 1 || numQuestionsPref == 2) totalQuestions -= 5;
        }
        else if (trophyType.equals("silver"))
        {
            totalQuestions = 25; // Establecer el total de preguntas para el trofeo de plata
            if (numQuestionsPref == 2) totalQuestions -= 5;
        }
        else
        {
            totalQuestions = 50; // Establecer el total de preguntas para el trofeo de oro
        }

        // These arrive set only on a retry built by restartExam after a failed attempt.
        failedAnswer = getIntent().getBooleanExtra("fallo_respuesta_incorrecta", false);
        failedByTime = getIntent().getBooleanExtra("fallo_por_tiempo", false);

        // #endregion

        // #region Recuperar monedas
        coins = prefs.getInt("num_monedas", 0);
        // #endregion

        // #region Leer estado del trofeo en base de datos

        StatsDbHelper dbHelper = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // complete 1 means won, 2 means won in diamond mode. Any other value, or no row, leaves
        // both flags false.
        Cursor query = db.rawQuery("SELECT complete FROM Trophy WHERE trophy=? ", new String[]{trophyType});
        if (query.moveToFirst())
        {
            if (query.getInt(0) == 1)
            {
                wasCompleted = true;
            }
            if (query.getInt(0) == 2)
            {
                alreadyCompleted = true;
                wasCompleted = true;
            }
        }

        query.close();

        db.close();
        dbHelper.close();

        // #endregion

        // #region Obtener referencias a vistas y contenedores
        bonusLayout = (LinearLayout) findViewById(R.id.bonus_layout); // Layout que se muestra junto al anuncio intersticial

        // #endregion

        // #region Etiquetas y categorías

        topicNames = new ArrayList(); // Crear una lista vacía para almacenar los nombres de las tematicas
        topicCounts = new ArrayList(); // Crear una lista vacía para almacenar el número de palabras de cada tematica

        if (trophyType.equals("bronze")) // Verificar si el trofeo es de bronce
        {
            for (int i = 0; i < GameConfig.firstCategories.length; i++) // Bucle para agregar todas las categorías iniciales
            {
                topicNames.add(GameConfig.firstCategories[i]); // Agregar una etiqueta a la lista
                topicCounts.add(GameConfig.firstLimits[i]); // Agregar su número de palabras
            }
        }
        else if (trophyType.equals("silver")) // Verificar si el trofeo es de plata
        {
            for (int i = 0; i < GameConfig.allCategories.length; i++) // Bucle para agregar todas las categorías básicas
            {
                topicNames.add(GameConfig.allCategories[i]); // Agregar una etiqueta a la lista
                topicCounts.add(GameConfig.allLimits[i]); // Agregar su número de palabras
            }
        }
        else // Si no es de bronce ni de plata
        {
            for (int i = 0; i < GameConfig.allCategoriesWithRooms.length; i++) // Bucle para agregar todas las categorías restantes
            {
                topicNames.add(GameConfig.allCategoriesWithRooms[i]); // Agregar una etiqueta a la lista
                topicCounts.add(GameConfig.allLimitsWithRooms[i]); // Agregar su número de palabras
            }
        }

        // #endregion

        // #region Generar lista de preguntas para el examen
        ArrayList<ArrayList<String>> questions1 = new ArrayList(); // Lista para el primer grado
        ArrayList<ArrayList<String>> questions2 = new ArrayList(); // Lista para el segundo grado
        ArrayList<ArrayList<String>> questions3 = new ArrayList(); // Lista para el tercer grado
        ArrayList<ArrayList<String>> questions4 = new ArrayList(); // Lista para el cuarto grado
        ArrayList<String> question1 = null; // Pregunta temporal para el primer grado
        ArrayList<String> question2 = null; // Pregunta temporal para el segundo grado
        ArrayList<String> question3 = null; // Pregunta temporal para el tercer grado
        ArrayList<String> question4 = null; // Pregunta temporal para el cuarto grado

        // Each category gives four entries, one per pass, each with a different word number. The
        // loops below can only end when the category has at least four words.
        for (int i = 0; i < topicNames.size(); i++) // Bucle para iterar a través de todas las categorías
        {
            question1 = new ArrayList<String>(); // Crear nueva lista para la pregunta del primer grado
            question2 = new ArrayList<String>(); // Crear nueva lista para la pregunta del segundo grado
            question3 = new ArrayList<String>(); // Crear nueva lista para la pregunta del tercer grado
            question4 = new ArrayList<String>(); // Crear nueva lista para la pregunta del cuarto grado

            question1.add((String) topicNames.get(i)); // Agregar el nombre de la categoría a la pregunta del primer grado
            question2.add((String) topicNames.get(i)); // Agregar el nombre de la categoría a la pregunta del segundo grado
            question3.add((String) topicNames.get(i)); // Agregar el nombre de la categoría a la pregunta del tercer grado
            question4.add((String) topicNames.get(i)); // Agregar el nombre de la categoría a la pregunta del cuarto grado

            int maxNumber = Integer.parseInt((String) topicCounts.get(i)); // Obtener el número máximo de palabras para esta categoría
            question1.add(String.valueOf(maxNumber)); // Agregar el número máximo a la pregunta del primer grado
            question2.add(String.valueOf(maxNumber)); // Agregar el número máximo a la pregunta del segundo grado
            question3.add(String.valueOf(maxNumber)); // Agregar el número máximo a la pregunta del tercer grado
            question4.add(String.valueOf(maxNumber)); // Agregar el número máximo a la pregunta del cuarto grado

            ArrayList<Integer> availableNumbers = new ArrayList(); // Lista para rastrear números ya utilizados
            Random random = new Random(); // Generador de números aleatorios
            // nextInt(maxNumber) returns 0 to maxNumber - 1, so word numbers run from 1 to
            // maxNumber. maxNumber must be positive.
            int number = random.nextInt(maxNumber) + 1; // Generar número aleatorio entre 1 y maxNumber
            question1.add(String.valueOf(number)); // Agregar el número a la pregunta del primer grado
            availableNumbers.add(number); // Agregar el número a la lista de números utilizados

            while (availableNumbers.contains(number)) // Bucle para asegurar que el número no se repita
            {
                number = random.nextInt(maxNumber) + 1; // Generar nuevo número aleatorio hasta que sea único
            }

            question2.add(String.valueOf(number)); // Agregar el número a la pregunta del segundo grado
            availableNumbers.add(number); // Agregar el número a la lista de números utilizados

            while (availableNumbers.contains(number)) // Bucle para asegurar que el número no se repita
            {
                number = random.nextInt(maxNumber) + 1; // Generar nuevo número aleatorio hasta que sea único
            }

            question3.add(String.valueOf(number)); // Agregar el número a la pregunta del tercer grado
            availableNumbers.add(number); // Agregar el número a la lista de números utilizados

            while (availableNumbers.contains(number)) // Bucle para asegurar que el número no se repita
            {
                number = random.nextInt(maxNumber) + 1; // Generar nuevo número aleatorio hasta que sea único
            }

            question4.add(String.valueOf(number)); // Agregar el número a la pregunta del cuarto grado

            questions1.add(question1); // Agregar la pregunta completa a la lista del primer grado
            questions2.add(question2); // Agregar la pregunta completa a la lista del segundo grado
            questions3.add(question3); // Agregar la pregunta completa a la lista del tercer grado
            questions4.add(question4); // Agregar la pregunta completa a la lista del cuarto grado
        }

        // Each pass is shuffled on its own and appended in order. Every category's first word
        // therefore comes before any category's second word, which spreads categories across the
        // exam.
        Collections.shuffle(questions1); // Mezclar aleatoriamente la lista del primer grado
        Collections.shuffle(questions2); // Mezclar aleatoriamente la lista del segundo grado
        Collections.shuffle(questions3); // Mezclar aleatoriamente la lista del tercer grado
        Collections.shuffle(questions4); // Mezclar aleatoriamente la lista del cuarto grado

        questionList = new ArrayList(); // Inicializar la lista de preguntas para el examen
        questionList.addAll(questions1); // Agregar todas las preguntas del primer grado a la lista de examen
        questionList.addAll(questions2); // Agregar todas las preguntas del segundo grado a la lista de examen
        questionList.addAll(questions3); // Agregar todas las preguntas del tercer grado a la lista de examen
        questionList.addAll(questions4); // Agregar todas las preguntas del cuarto grado a la lista de examen

        int i = 0;
        while (i < questionList.size()) // Bucle para verificar cada pregunta de la lista de examen
        {
            // Resource names are the category followed directly by the word number. getString
            // throws if no string resource has that name.
            String key = ((ArrayList<String>) questionList.get(i)).get(0) + ((ArrayList<String>) questionList.get(i)).get(2); // Generar clave para el string usando categoría y número
            int resId = getResources().getIdentifier("@string/" + key, "string", getApplicationContext().getPackageName());
            String text = getResources().getString(resId);

            // True for zero spaces, where both indices are -1, and for exactly one space, where
            // they are equal.
            boolean hasSingleWord = text.lastIndexOf(" ") == text.indexOf(" ");

            // Keeps texts of at most 10 characters with at most one space. "ice cream" (9
            // characters, one space) stays; "a red car" (two spaces) is removed.
            if (text.length() <= 10 && hasSingleWord) i++;
            else questionList.remove(i);    // Si cumple, solo avanzamos; si NO cumple, se elimina y no avanzamos
        }

        // #endregion

        // #region Generar orden de tipos de preguntas
        typeOrder = new ArrayList(); // Inicializar la lista del orden de tipos de preguntas
        ArrayList<Integer> list1 = new ArrayList(); // Lista temporal para el primer grupo
        ArrayList<Integer> list2 = new ArrayList(); // Lista temporal para el segundo grupo
        ArrayList<Integer> list3 = new ArrayList(); // Lista temporal para el tercer grupo
        ArrayList<Integer> list4 = new ArrayList(); // Lista temporal para el cuarto grupo

        // Each run holds types 1 to 9 once, so every block of nine questions uses each type
        // exactly once.
        for (int j = 1; j < 10; j++) // Bucle para crear el primer grupo de números (1-9)
        {
            list1.add(Integer.valueOf(j)); // Agregar número al primer grupo
        }

        for (int j = 1; j < 10; j++) // Bucle para crear el segundo grupo de números (1-9)
        {
            list2.add(Integer.valueOf(j)); // Agregar número al segundo grupo
        }

        for (int j = 1; j < 10; j++) // Bucle para crear el tercer grupo de números (1-9)
        {
            list3.add(Integer.valueOf(j)); // Agregar número al tercer grupo
        }

        for (int j = 1; j < 10; j++) // Bucle para crear el cuarto grupo de números (1-9)
        {
            list4.add(Integer.valueOf(j)); // Agregar número al cuarto grupo
        }

        Collections.shuffle(list1); // Mezclar aleatoriamente el primer grupo
        Collections.shuffle(list2); // Mezclar aleatoriamente el segundo grupo
        Collections.shuffle(list3); // Mezclar aleatoriamente el tercer grupo
        Collections.shuffle(list4); // Mezclar aleatoriamente el cuarto grupo

        // 36 entries in total; advanceType wraps back to the start after the last.
        typeOrder.addAll(list1); // Agregar todos los elementos del primer grupo
        typeOrder.addAll(list2); // Agregar todos los elementos del segundo grupo
        typeOrder.addAll(list3); // Agregar todos los elementos del tercer grupo
        typeOrder.addAll(list4); // Agregar todos los elementos del cuarto grupo

        questionIndex = 0; // Inicializar índice de pregunta en 0
        typeIndex = 0; // Inicializar índice de tipo en 0

        // #endregion

        // #region Inicializar recursos y configurar interfaz
        progressBar = (ProgressBar) findViewById(R.id.progress_bar); // Obtener referencia a la barra de progreso
        progressText = (TextView) findViewById(R.id.progress_text); // Obtener referencia al texto de progreso
        titleText = (TextView) findViewById(R.id.title_text); // Obtener referencia al texto del título
        headerLayout = (LinearLayout) findViewById(R.id.header_layout); // Obtener referencia al layout del header
        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout); // Obtener referencia al layout de fondo
        footerLayout = (LinearLayout) findViewById(R.id.footer_layout); // Obtener referencia al layout del footer

        quicksandFont = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf"); // Cargar fuente Quicksand desde assets
        fredokaFont = Typeface.createFromAsset(getAssets(), "fonts/fredoka_medium.ttf"); // Cargar fuente Fredoka desde assets

        // #endregion

        // #region Configurar tamaño de texto según escala de pantalla
        screenScale = DisplayUtil.getDiagonalPixels(this);

        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.021)); // Establecer tamaño de texto del progreso
        progressText.setTypeface(quicksandFont); // Establecer fuente Quicksand para el texto del progreso

        questionText = (TextView) findViewById(R.id.question_text); // Obtener referencia al texto de la pregunta
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023)); // Establecer tamaño de texto de la pregunta
        questionText.setTypeface(quicksandFont); // Establecer fuente Quicksand para el texto de la pregunta

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1)); // Establecer tamaño de texto del título (un poco más grande)
        titleText.setTypeface(fredokaFont); // Establecer fuente Fredoka para el texto del título

        // Names are built from trophyType, so each type needs its own string, shape_head_ and
        // shape_background_ resources.
        int resid = getResources().getIdentifier("@string/" + trophyType, "string", getApplicationContext().getPackageName()); // Obtener ID del recurso string del trofeo
        titleText.setText(resid); // Establecer el texto del título con el nombre del trofeo

        resid = getResources().getIdentifier("@drawable/shape_head_" + trophyType, "drawable", getApplicationContext().getPackageName()); // Obtener ID del drawable del header según el tipo de trofeo
        headerLayout.setBackgroundResource(resid); // Establecer el drawable como fondo del header

        resid = getResources().getIdentifier("@drawable/shape_background_" + trophyType, "drawable", getApplicationContext().getPackageName()); // Obtener ID del drawable del fondo según el tipo de trofeo
        backgroundLayout.setBackgroundResource(resid); // Establecer el drawable como fondo del layout principal

        hintImage = (ImageView) findViewById(R.id.hint_icon); // Obtener referencia al icono de pista
        hintImage.setVisibility(View.GONE); // Ocultar el icono de pista

        coinsText = (TextView) findViewById(R.id.text_coins); // Obtener referencia al texto de monedas
        coinsIcon = (ImageView) findViewById(R.id.coin_icon); // Obtener referencia al icono de monedas

        // #endregion

        // #region Configuración específica para modo diamante
        diamond = getIntent().getBooleanExtra("diamond", false); // Obtener si el modo diamante está activado

        bubbleImage = (ImageView) findViewById(R.id.timer_image_bubble); // Obtener referencia a la imagen de burbuja
        extraLifeImage = (ImageView) findViewById(R.id.extra_life_image); // Obtener referencia a la imagen de vida extra

        // The bubble drawable is set only in diamond mode, the only mode whose timer can show the
        // bubble.
        if (diamond) // Si el modo diamante está activado
        {
            resid = getResources().getIdentifier("@drawable/icon_bubble_time_" + trophyType, "drawable", getApplicationContext().getPackageName());
            bubbleImage.setImageResource(resid); // Establecer el drawable de la burbuja según el tipo de trofeo
        }

        resid = getResources().getIdentifier("@drawable/icon_extra_life_" + trophyType, "drawable", getApplicationContext().getPackageName());
        extraLifeImage.setImageResource(resid); // Establecer el drawable de la vida extra según el tipo de trofeo

        bubbleImage.setVisibility(View.GONE); // Ocultar la burbuja inicialmente
        bubbleImage.setEnabled(false); // Deshabilitar la burbuja
        extraLifeImage.setVisibility(View.GONE); // Ocultar la imagen de vida extra
        extraLifeImage.setEnabled(false); // Deshabilitar la imagen de vida extra

        // Offered only when the previous attempt ended on a wrong answer. Taking it raises lives
        // from 1 to 2, allowing one more miss.
        if (failedAnswer)
        {
            extraLifeImage.setEnabled(true);
            extraLifeImage.setVisibility(View.VISIBLE);
            extraLifeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_extra_life); // Cargar animación para la vida extra
            // Starts the pulse after 200 ms; it is skipped if the activity is hidden by then.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (activityVisible)
                    {
                        extraLifeImage.startAnimation(extraLifeAnimation); // Iniciar animación de la vida extra
                    }
                }
            }, 200);

            extraLifeImage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) // Método onClick para manejar el clic en la vida extra
                {
                    // trophyImage is assigned further down in onCreate. This handler runs only on
                    // a later tap, so it is set by then.
                    if (diamond)
                    {
                        int resid_temp = getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_extralife", "drawable", getApplicationContext().getPackageName());
                        trophyImage.setImageResource(resid_temp); // Cambiar la imagen del trofeo a diamante con vida extra

                        // #region Firebase
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_diamond_" + trophyType);
                        analytics.logEvent("ayuda_extra", bundle);
                        // #endregion
                    }
                    else
                    {
                        int resid_temp = getResources().getIdentifier("@drawable/trophy_" + trophyType + "_extralife", "drawable", getApplicationContext().getPackageName());
                        trophyImage.setImageResource(resid_temp); // Cambiar la imagen del trofeo a trofeo con vida extra

                        Bundle bundle = new Bundle();
                        bundle.putString("name", "EXTRA_LIFE_trophy_" + trophyType);
                        analytics.logEvent("ayuda_extra", bundle);
                    }

                    // With 2 lives, the first miss no longer ends the run; lifeProgress must reach
                    // 2.
                    lives = 2; // Establecer vidas a 2

                    playClickSound(); // Reproducir sonido de clic
                    extraLifeImage.setVisibility(View.GONE); // Ocultar la imagen de vida extra
                    extraLifeImage.setEnabled(false); // Deshabilitar la imagen de vida extra
                    extraLifeImage.clearAnimation(); // Limpiar la animación
                }
            });

        }

        // #endregion

        // #region Configurar monedas y ayuda
        coinsText.setText(String.valueOf(coins)); // Establecer el texto de monedas

        coinsText.setTypeface(fredokaFont); // Establecer fuente Fredoka para el texto de monedas
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014 * 1.1)); // Establecer tamaño de texto de monedas
        coinsText.setTextColor(Color.WHITE); // Establecer color del texto de monedas

        coinsIcon.setImageResource(R.drawable.icon_custom_coin_000); // Establecer el drawable del icono de monedas

        coinSpinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_custom_coin_spin); // Cargar animación de monedas giratorias
        coinSpinAnimation.setAnimationListener(new Animation.AnimationListener() // Establecer listener para la animación del icono de monedas
        {
            public void onAnimationEnd(Animation animation)
            {
                coinsIcon.setImageResource(R.drawable.icon_custom_coin_000); // Establecer el icono de monedas al finalizar la animación
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
                coinsIcon.setImageResource(R.drawable.icon_custom_coin_180); // Cambiar el icono de monedas al iniciar la animación
            }
        });
        coinBounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_custom_coin_bounce); // Cargar animación de monedas saltarinas

        // #endregion

        // #region Botón para salir del examen
        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) // Método onClick para manejar el clic en el botón de salir
            {
                exitToTopics(); // Llamar al método para salir a las tematicas
            }
        });
        // #endregion

        // #region Configurar y cargar la primera pregunta
        currentQuestion = new String[3]; // Crear array para los datos de la pregunta actual

        // This bundle becomes the first fragment's arguments.
        Bundle bundle = new Bundle(); // Crear bundle para pasar argumentos a los fragmentos

        // Both must run before createFragment. They fill nextFragmentType and currentQuestion,
        // and advanceQuestion moves questionIndex past the question now shown.
        advanceType(); // Avanzar al siguiente tipo de pregunta
        advanceQuestion(); // Avanzar a la siguiente pregunta

        Fragment fragment = createFragment(bundle, nextFragmentType, currentQuestion); // Crear el fragmento correspondiente al tipo de pregunta

        questionShown = true; // Marcar que se está mostrando una pregunta
        FragmentManager fragmentManager = getSupportFragmentManager(); // Obtener el gestor de fragmentos
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // Iniciar transacción de fragmentos
        // add rather than replace, because the container starts empty. Later questions go through
        // replace in loadFragmentDelayed.
        fragmentTransaction.add(R.id.main_question_container, fragment); // Agregar el fragmento al contenedor principal
        fragmentTransaction.commit(); // Confirmar la transacción

        // #endregion

        // #region Inicializar progreso y temporizador
        answeredCount = 0; // Inicializar el contador de respuestas en 0
        lifeProgress = 0; // Inicializar el número de fallos en 0
        // Assigned after the extra-life listener is registered. That is harmless, because the
        // listener only runs on a later tap.
        lives = 1; // Inicializar el número de vidas en 1

        progressBar.setMax(totalQuestions); // Establecer el máximo de la barra de progreso
        // The bar's maximum and the text both use totalQuestions; a full bronze exam starts at
        // "0/15".
        updateProgress(); // Actualizar el progreso inicial

        // timerLayout, timerBar and timerText are looked up only here, so every later use of them
        // sits behind a diamond check.
        if (diamond) // Si el modo diamante está activado
        {
            timerLayout = (FrameLayout) findViewById(R.id.frame_layout_timer); // Obtener referencia al layout del temporizador
            timerLayout.setVisibility(View.VISIBLE); // Mostrar el layout del temporizador

            timerBar = (ProgressBar) findViewById(R.id.progress_bar_timer); // Obtener referencia a la barra de progreso del temporizador
            timerText = (TextView) findViewById(R.id.number_countdown); // Obtener referencia al texto del temporizador
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016)); // Establecer tamaño de texto del temporizador
            timerText.setTypeface(quicksandFont); // Establecer fuente Quicksand para el texto del temporizador

            if (trophyType.equals("bronze")) // Configurar temporizador según el tipo de trofeo
            {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_bronze)); // Establecer el drawable de la barra de progreso para bronce
                // Limits in milliseconds: 60, 100 and 200 seconds.
                timeLimit = 60000; // Establecer tiempo límite para bronce
            }
            else if (trophyType.equals("silver")) // Configurar temporizador según el tipo de trofeo
            {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_silver)); // Establecer el drawable de la barra de progreso para plata
                timeLimit = 100000; // Establecer tiempo límite para plata
            }
            else if (trophyType.equals("gold")) // Configurar temporizador según el tipo de trofeo
            {
                timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_gold)); // Establecer el drawable de la barra de progreso para oro
                timeLimit = 200000; // Establecer tiempo límite para oro
            }

            examEnded = false; // Inicializar que el examen no ha terminado

            // Must run after timeLimit is set, because it uses timeLimit as the bar maximum.
            resetProgressBar(); // Resetear la barra de progreso

            timerStarted = true; // Marcar que el temporizador ha comenzado

            // Starts one second after the screen opens. If the activity is hidden by then, the
            // start is skipped and onResume starts the timer instead.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (activityVisible)
                    {
                        createCountDownTimer(); // Crear el temporizador de cuenta regresiva
                        countDownTimer.start(); // Iniciar el temporizador
                    }
                }
            }, 1000);
        }

        // #endregion

        // #region Configurar imagen del trofeo
        trophyImage = (ImageView) findViewById(R.id.trophy_image); // Obtener referencia a la imagen del trofeo

        // These colours must match the ones the time bubble restores in createCountDownTimer.
        if (trophyType.equals("bronze")) // Configurar imagen y colores según el tipo de trofeo
        {
            if (diamond) // Si el modo diamante está activado
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo diamante de bronce
                // timerText exists only in diamond mode, which is why its colour is set only in
                // these branches.
                timerText.setTextColor(Color.rgb(229, 94, 33)); // Establecer color del texto del temporizador para bronce
            }
            else
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo de bronce
            }

            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_progress_bronze)); // Establecer el drawable de la barra de progreso para bronce
            progressText.setTextColor(Color.rgb(229, 94, 33)); // Establecer color del texto del progreso para bronce
        }
        else if (trophyType.equals("silver")) // Configurar imagen y colores según el tipo de trofeo
        {
            if (diamond) // Si el modo diamante está activado
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_diamond", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo diamante de plata
                timerText.setTextColor(Color.rgb(98, 109, 127)); // Establecer color del texto del temporizador para plata
            }
            else
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_silver", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo de plata
            }

            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_progress_silver)); // Establecer el drawable de la barra de progreso para plata
            progressText.setTextColor(Color.rgb(98, 109, 127)); // Establecer color del texto del progreso para plata
        }
        else // Configurar imagen y colores según el tipo de trofeo (gold)
        {
            if (diamond) // Si el modo diamante está activado
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_diamond", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo diamante de oro
                timerText.setTextColor(Color.rgb(255, 152, 1)); // Establecer color del texto del temporizador para oro
            }
            else
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_gold", "drawable", getApplicationContext().getPackageName())); // Establecer drawable del trofeo de oro
            }

            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_progress_gold)); // Establecer el drawable de la barra de progreso para oro
            progressText.setTextColor(Color.rgb(255, 152, 1)); // Establecer color del texto del progreso para oro
        }

        trophyImage.setVisibility(View.VISIBLE);

        // #endregion

        // #region Configurar anuncios y cargar anuncio intersticial
        boolean premium = prefs.getBoolean("isPremium", false);
        premium = true; // El valor leído se ignora: el banner nunca se carga
        if (!premium)
        {
            adContainer = (FrameLayout) this.findViewById(R.id.ad_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            // The width fills the container; the height comes from the adaptive size.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }

        // Loaded whatever the premium flag says; finishExam decides whether the ad is shown.
        loadInterstitial();
        // Kept last in onCreate. Nothing above plays a sound synchronously; listeners and delayed
        // tasks play only after onCreate returns.
        initSounds();
        // #endregion
    }

    // #endregion

    @Override
    protected void onDestroy()
    {
        // The navigation paths released the sounds already; releasing again is harmless.
        soundPool.release();
        super.onDestroy();
    }

    // #region onPause - Pausar la actividad
    // ===================================================================================================
    @Override
    protected void onPause() // Método onPause es llamado cuando la actividad se pausa
    {
        super.onPause();

        // Both branches store exit_app equal to exitApp. It is true right after onResume, and
        // false once exitToTopics or a question load has cleared it.
        if (!exitApp == true)
        {
            SharedPreferences.Editor editor = prefs.edit(); // Editar preferencias compartidas
            editor.putBoolean("exit_app", false);
            editor.commit(); // Confirmar cambios en las preferencias
        }
        else
        {
            SharedPreferences.Editor editor = prefs.edit(); // Editar preferencias compartidas
            editor.putBoolean("exit_app", true);
            editor.commit(); // Confirmar cambios en las preferencias
        }

        // The timer is only cancelled. elapsedTime keeps the time used, and onResume builds a new
        // timer for the rest.
        if (diamond == true) // Si el modo diamante está activado
        {
            if (countDownTimer != null) // Si hay un temporizador activo
                countDownTimer.cancel(); // Cancelar el temporizador
        }

        // Delayed tasks posted before the pause check this flag and do nothing while hidden.
        activityVisible = false; // Marcar que la actividad no es visible
    }

    // #endregion

    // #region onResume - Reanudar la actividad
    // ===================================================================================================

    @Override
    public void onResume() // Método onResume es llamado cuando la actividad se reanuda
    {
        super.onResume();

        // A delayed load skipped while hidden left this false. The question comes back 1.5 s after
        // resuming.
        if (questionShown == false) // Si la pregunta pendiente no llegó a mostrarse
        {
            loadFragmentDelayed(nextFragmentType, currentQuestion, 1500); // Retrasar la carga del siguiente fragmento
        }

        // An end popup skipped while hidden is shown now. endState was set before the popup was
        // scheduled.
        if (popupShown == false) // Si no se está mostrando un popup
        {
            if (endState == 1) // Si el estado del final del juego es de fracaso
            {
                showResultPopup(false); // Mostrar popup de resultado negativo
            }
            else if (endState == 2) // Si el estado del final del juego es de éxito
            {
                showResultPopup(true); // Mostrar popup de resultado positivo
            }
        }

        // activityVisible is still false here only after a real pause, because it is set true at
        // the end of this method. This keeps the first onResume, where onCreate already schedules
        // the timer, from starting a second one.
        if (diamond == true)
            if (activityVisible == false)
                if (examEnded == false)
                    if (timerStarted)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if (activityVisible)
                                {
                                    if (countDownTimer != null)
                                        countDownTimer.cancel();

                                    // The new timer counts from timeLimit minus elapsedTime, so
                                    // the run resumes where it stopped.
                                    createCountDownTimer(); // Retomar el temporizador con el tiempo restante
                                    countDownTimer.start();
                                }
                            }
                        }, 1000);
                    }

        exitApp = true; // Al pausar se guardará exit_app = true
        SharedPreferences.Editor editor = prefs.edit(); // Editar preferencias compartidas
        editor.putBoolean("exit_app", false);
        editor.commit(); // Confirmar cambios en las preferencias

        // Must stay last, because the timer check above relies on the value left by onPause.
        activityVisible = true; // Marcar que la actividad es visible
    }

    // #endregion

    // #region onBackPressed - Manejar botón de retroceso
    // ===================================================================================================

    @Override
    public void onBackPressed() // Método onBackPressed es llamado cuando se presiona el botón de retroceso
    {
        exitToTopics(); // Salir a las tematicas
    }
    // #endregion

    // #endregion

    // ===================================================================================================

    // #region MÉTODOS PRIVADOS - Lógica del juego
    // ===================================================================================================

    // #region showBonusLayout - Mostrar el layout que acompaña al intersticial
    // ===================================================================================================

    private void showBonusLayout()
    {
        bonusLayout.setVisibility(View.VISIBLE);
    }

    // #endregion

    // #region exitToTopics - Salir a pantalla de tematicas y actualizar preferencias si corresponde
    // ===================================================================================================

    private void exitToTopics() // Método para salir a la pantalla de tematicas
    {
        // Reached from the exit button, the back key and the end popup, and may run more than
        // once. navigated guards startActivity, while finish runs every time.
        bubbleImage.clearAnimation(); // Limpiar animación de la burbuja
        extraLifeImage.clearAnimation(); // Limpiar animación de la vida extra
        // Released before leaving; no sound may be played after this.
        soundPool.release();

        exitApp = false;
        Intent intent;

        // tematicas_locked 2 selects the other topics screen. The same value also removes the
        // diamond offer from the end popup.
        if (prefs.getInt("tematicas_locked", 0) == 2) intent = new Intent(this, Topics_new_2025.class); // Crear intent para la versión 2025 de tematicas
        else intent = new Intent(this, Topics_new.class); // Crear intent para la versión normal de tematicas

        intent.putExtra("envio", "exam_trophy");
        // Only a finished run with no life spent counts: 3 is added to my_num_estrellas_valoracion
        // and the next screen gets usuario_contento.
        if (answeredCount == totalQuestions && lifeProgress == 0) // Si se completó el examen sin fallos
        {
            SharedPreferences.Editor editor_temp = prefs.edit(); // Editar preferencias temporales
            int num = prefs.getInt("my_num_estrellas_valoracion", 0); // Obtener número de estrellas de valoración
            num += 3; // Agregar 3 estrellas

            editor_temp.putInt("my_num_estrellas_valoracion", num); // Guardar nuevo número de estrellas
            editor_temp.commit(); // Confirmar cambios

            intent.putExtra("usuario_contento", true); // Pasar indicador de usuario contento al intent
        }
        if (navigated == false)
        {
            startActivity(intent); // Iniciar actividad de tematicas
            navigated = true; // Marcar que se navegó
        }
        finish(); // Finalizar actividad actual
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out); // Aplicar animación de transición
    }

    // #endregion

    // #region createCountDownTimer - Crear el temporizador del modo diamante
    // ===================================================================================================

    private void createCountDownTimer()
    {
        // Each call builds a new timer for the time left, ticking every 10 ms; callers cancel the
        // old one first. With 52000 of 60000 ms used, it starts at 8000 ms. timeLow is reset, so a
        // timer rebuilt under 10 s shows the red warning again.
        timeLow = false;
        countDownTimer = new CountDownTimer(timeLimit - elapsedTime, 10)
        {
            @Override
            public void onFinish() // Se acabó el tiempo: el examen falla
            {
                FrameLayout layout = (FrameLayout) findViewById(R.id.main_question_container);
                // Disables the whole question view tree, so no answer can arrive after time runs
                // out.
                setChildrenEnabled(false, layout); // Bloquear la pregunta actual
                timedOut = true;
                timerBar.setProgress(timeLimit);
                examEnded = true;
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                timerText.setText(String.valueOf(0));
                bubbleImage.setVisibility(View.GONE);
                bubbleImage.setEnabled(false);
                bubbleImage.clearAnimation();
                extraLifeImage.setVisibility(View.GONE);
                extraLifeImage.setEnabled(false);
                extraLifeImage.clearAnimation();
                // Passed on by restartExam, so the retry offers the time bubble.
                failedByTime = true;
                soundPool.play(timeoutSoundId, 1, 1, 1, 0, 1);

                // #region Firebase
                Bundle bundle = new Bundle();
                bundle.putString("name", trophyType + "_fallo_tiempo");
                analytics.logEvent("exam_trophy", bundle);
                // #endregion

                endState = 1;
                // If the activity is hidden after 2 s, the popup is skipped; onResume shows it
                // from endState.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            showResultPopup(false); // Mostrar popup de resultado negativo
                    }
                }, 2000);
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Progress is the time left out of the bar maximum.
                int remaining = (int) millisUntilFinished;
                timerBar.setProgress(remaining);
                // Rounds up to whole seconds: 9500 ms shows 10 and 500 ms shows 1. 0 is written
                // only in onFinish.
                timerText.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                // Keeps the time used current, so any rebuilt timer resumes from this point.
                elapsedTime = timeLimit - remaining;

                // Applied once per timer object, when less than 10000 ms remain.
                if (millisUntilFinished < 10000 && !timeLow) // Quedan menos de 10 segundos
                {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_red));
                    timeLow = true;

                    // Si el intento anterior falló por tiempo, se ofrece una sola vez la burbuja de tiempo extra
                    if (failedByTime && !bubbleShown)
                    {
                        bubbleShown = Boolean.TRUE;
                        bubbleImage.setEnabled(true);
                        bubbleImage.setVisibility(View.VISIBLE);
                        bubbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_bubble_time);
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if (activityVisible)
                                    bubbleImage.startAnimation(bubbleAnimation);
                            }
                        }, 200);

                        bubbleImage.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v) // Añadir 20 segundos al temporizador
                            {
                                // countDownTimer is about to be replaced, so the running one is
                                // stopped first.
                                if (countDownTimer != null)
                                    countDownTimer.cancel();

                                // Adds 20 s to the time left. With 8000 ms left of 60000, the new
                                // limit is 80000 and the rebuilt timer starts at 28000 ms.
                                timeLimit = timeLimit + 20000;
                                createCountDownTimer();
                                countDownTimer.start();

                                if (trophyType.equals("bronze"))
                                {
                                    timerText.setTextColor(Color.rgb(229, 94, 33));
                                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_bronze));
                                }
                                else if (trophyType.equals("silver"))
                                {
                                    timerText.setTextColor(Color.rgb(98, 109, 127));
                                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_silver));
                                }
                                else
                                {
                                    timerText.setTextColor(Color.rgb(255, 152, 1));
                                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.bar_timer_gold));
                                }

                                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
                                // Cleared so the red warning returns if time drops under 10 s
                                // again.
                                timeLow = false;
                                playClickSound();
                                bubbleImage.setVisibility(View.GONE);
                                bubbleImage.setEnabled(false);
                                bubbleImage.clearAnimation();

                                // #region Firebase
                                Bundle bundle = new Bundle();
                                bundle.putString("name", "TIEMPO_EXTRA_diamond_" + trophyType);
                                analytics.logEvent("ayuda_extra", bundle);
                                // #endregion
                            }
                        });
                    }
                }
            }
        };
    }

    // #endregion

    // #region setChildrenEnabled - Habilitar o deshabilitar todas las vistas hijas
    // ===================================================================================================

    private void setChildrenEnabled(boolean enabled, ViewGroup group)
    {
        // Recurses into nested groups, so every descendant of the group is changed, not only its
        // direct children.
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup)
            {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    // #endregion

    // #region logCoinSpend - Registrar gasto de monedas
    // ===================================================================================================

    private void logCoinSpend()
    {
        Bundle bundle = new Bundle();
        // "-5" must match the 5 coins deducted in onHelpRequested.
        bundle.putString("name", "-5");
        analytics.logEvent("monedas_in_out", bundle);
    }

    // #endregion

    // #region getAdSize - Tamaño del banner adaptativo
    // ===================================================================================================

    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the screen width to dp for the adaptive banner: 1080 px at density 3.0 gives
        // 360.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    // #endregion

    // #region showResultPopup - Mostrar el popup con el resultado del examen
    // ===================================================================================================

    private void showResultPopup(boolean success)
    {
        // Shown at most once per activity; popupShown blocks the repeat calls from onResume and
        // the delayed tasks. Every way of closing it runs finishExam, which leaves or restarts.
        if (!popupShown)
        {
            popupShown = true;
            View popupView = getLayoutInflater().inflate(R.layout.popup_trophy, null);
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Alpha 159 of 255 gives about 62% black behind the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(159, 0, 0, 0)));
            popupWindow.setFocusable(true);
            // With a background drawable set, a tap outside or the back key dismisses the popup,
            // which takes the same exit path as the close button.
            popupWindow.setOutsideTouchable(true);

            LinearLayout buttonsLayout = (LinearLayout) popupView.findViewById(R.id.popup_buttons_layout);
            TextView starsText = (TextView) popupView.findViewById(R.id.popup_stars_text);
            TextView starsShadowText = (TextView) popupView.findViewById(R.id.popup_stars_text_shadow);
            TextView diamondsText = (TextView) popupView.findViewById(R.id.popup_diamonds_text);
            TextView diamondsShadowText = (TextView) popupView.findViewById(R.id.popup_diamonds_text_shadow);
            ImageView statsIconLeft = (ImageView) popupView.findViewById(R.id.popup_icon_left);
            ImageView statsIconRight = (ImageView) popupView.findViewById(R.id.popup_icon_right);
            TextView coinsPopupText = (TextView) popupView.findViewById(R.id.popup_coins_text);
            TextView coinsPopupShadowText = (TextView) popupView.findViewById(R.id.popup_coins_text_shadow);

            starsText.setTypeface(fredokaFont);
            starsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));
            starsShadowText.setTypeface(fredokaFont);
            starsShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));
            diamondsText.setTypeface(fredokaFont);
            diamondsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));
            diamondsShadowText.setTypeface(fredokaFont);
            diamondsShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));
            coinsPopupText.setTypeface(fredokaFont);
            coinsPopupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));
            coinsPopupShadowText.setTypeface(fredokaFont);
            coinsPopupShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023 * 1.1));

            // #region Contar estrellas en la base de datos
            StatsDbHelper dbHelper = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor star1Cursor = db.rawQuery("SELECT * FROM Statistics WHERE star1=1 ", null);
            Cursor star2Cursor = db.rawQuery("SELECT * FROM Statistics WHERE star2=1 ", null);
            Cursor star3Cursor = db.rawQuery("SELECT * FROM Statistics WHERE star3=1 ", null);
            Cursor star3DiamondCursor = db.rawQuery("SELECT * FROM Statistics WHERE star3=2 ", null);
            int totalStars;
            int diamondStars;
            // An empty cursor has a count of 0, so both branches give the same totals.
            if (!star1Cursor.moveToFirst() && !star2Cursor.moveToFirst() && !star3Cursor.moveToFirst() && !star3DiamondCursor.moveToFirst())
            {
                totalStars = 0;
                diamondStars = 0;
            }
            else
            {
                totalStars = star1Cursor.getCount() + star2Cursor.getCount() + star3Cursor.getCount() + star3DiamondCursor.getCount();
                diamondStars = star3DiamondCursor.getCount();
            }
            star1Cursor.close();
            star2Cursor.close();
            star3Cursor.close();
            star3DiamondCursor.close();
            db.close();
            dbHelper.close();
            // #endregion

            starsText.setText(String.valueOf(totalStars));
            diamondsText.setText(String.valueOf(diamondStars));
            coinsPopupText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
            starsShadowText.setText(String.valueOf(totalStars));
            diamondsShadowText.setText(String.valueOf(diamondStars));
            coinsPopupShadowText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

            ImageView closeButton = (ImageView) popupView.findViewById(R.id.popup_close);
            ImageView reloadButton = (ImageView) popupView.findViewById(R.id.popup_reload);
            ImageView diamondButton = (ImageView) popupView.findViewById(R.id.popup_diamond_button);
            ImageView popupTrophyImage = (ImageView) popupView.findViewById(R.id.popup_trophy);
            ImageView popupHeaderImage = (ImageView) popupView.findViewById(R.id.popup_header);
            ImageView popupDiamondImage = (ImageView) popupView.findViewById(R.id.popup_trophy_diamond);
            LinearLayout successLayout = (LinearLayout) popupView.findViewById(R.id.popup_success_layout);
            ImageView successImageLeft = (ImageView) popupView.findViewById(R.id.popup_success_left);
            ImageView successImageRight = (ImageView) popupView.findViewById(R.id.popup_success_right);

            // The popup starts with grey images. The animations below swap in the coloured ones
            // when they start.
            popupTrophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            reloadButton.setImageResource(getResources().getIdentifier("@drawable/popup_button_reload_" + trophyType, "drawable", getApplicationContext().getPackageName()));
            popupDiamondImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));

            if (diamond)
            {
                if (success)
                {
                    popupTrophyImage.setVisibility(View.INVISIBLE);
                    reloadButton.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    successLayout.setVisibility(View.VISIBLE);
                    successImageLeft.setVisibility(View.VISIBLE);
                    successImageRight.setVisibility(View.VISIBLE);
                }
                else if (timedOut)
                {
                    popupTrophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
                else
                {
                    popupTrophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
            }

            if (!diamond && success)
            {
                // With tematicas_locked 2 there is no retry and no diamond offer, only the success
                // images.
                if (prefs.getInt("tematicas_locked", 0) == 2)
                {
                    popupTrophyImage.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    successLayout.setVisibility(View.VISIBLE);
                    popupDiamondImage.setVisibility(View.INVISIBLE);
                    successImageLeft.setVisibility(View.VISIBLE);
                    successImageRight.setVisibility(View.VISIBLE);
                }
                else
                {
                    diamondButton.setVisibility(View.VISIBLE);
                    diamondButton.setImageResource(getResources().getIdentifier("@drawable/popup_button_diamond_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                    reloadButton.setVisibility(View.VISIBLE);
                    // Sets diamond before finishExam runs, so restartExam passes diamond true to
                    // the next attempt.
                    diamondButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) // Reintentar el examen en modo diamante
                        {
                            retryRequested = true;
                            diamond = Boolean.TRUE;
                            popupWindow.dismiss();
                        }
                    });
                }
            }

            Animation trophyAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_trophy_popup);
            trophyAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                    popupTrophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                    playAnimSound();
                }

                public void onAnimationEnd(Animation animation)
                {
                }

                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            if (!diamond && success)
            {
                popupHeaderImage.setImageResource(R.drawable.popup_header_win);
                // Starts 500 ms after the popup opens; skipped while hidden.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            popupTrophyImage.startAnimation(trophyAnimation);
                    }
                }, 500);
            }

            Animation diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_trophy_popup);
            diamondAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                    popupDiamondImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                    playAnimSound();
                }

                public void onAnimationEnd(Animation animation)
                {
                }

                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            if (diamond && success)
            {
                popupHeaderImage.setImageResource(R.drawable.popup_header_win);
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            popupDiamondImage.startAnimation(diamondAnimation);
                    }
                }, 500);
            }

            reloadButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) // Reintentar el examen
                {
                    retryRequested = true;
                    popupWindow.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                }
            });

            // Runs for every dismissal: close, retry, diamond button or outside tap.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    // finishExam navigates at once unless it shows the interstitial. In that case
                    // it returns early, and the callback below navigates after the ad is closed.
                    finishExam();
                    if (interstitialAd != null)
                    {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                // retryRequested chooses between leaving and a fresh attempt, the
                                // same choice finishExam makes.
                                if (!retryRequested) exitToTopics();
                                else restartExam();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                            }

                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Cleared once shown, so the same ad is not shown twice.
                                interstitialAd = null;
                            }
                        });
                    }
                }
            });

            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    // #endregion

    // #region resetProgressBar - Reiniciar la barra del temporizador
    // ===================================================================================================

    private void resetProgressBar()
    {
        // Called once in onCreate. After that elapsedTime only grows, so time carries across
        // questions.
        elapsedTime = 0;
        timerBar.setMax(timeLimit);
        timerBar.setProgress(elapsedTime);
    }

    // #endregion

    // #region initSounds - Cargar los sonidos
    // ===================================================================================================

    private void initSounds()
    {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
        // At most five sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();

        // Sound i belongs to questionList entry i. After filtering, questionList must still hold
        // at least totalQuestions entries, for example 50 for gold.
        for (int i = 0; i < totalQuestions; i++) // Cargar la pronunciación de cada pregunta
        {
            String type = (String) ((ArrayList) questionList.get(i)).get(0);
            String wordNumber = (String) ((ArrayList) questionList.get(i)).get(2);
            // Raw resource names follow the string names: the category followed by the word
            // number.
            soundIds.add(Integer.valueOf(soundPool.load(this, getResources().getIdentifier("@raw/" + type + wordNumber, "raw", getApplicationContext().getPackageName()), 0)));
        }

        successSoundId = soundPool.load(this, R.raw.sound_correct, 0);
        tapSoundId = soundPool.load(this, R.raw.sound_tap, 0);
        wrongSoundId = soundPool.load(this, R.raw.sound_wrong, 0);
        clickSoundId = soundPool.load(this, R.raw.sound_click, 0);
        timeoutSoundId = soundPool.load(this, R.raw.sound_fail, 0);
        endSoundId = soundPool.load(this, R.raw.sound_win, 0);
        animSoundId = soundPool.load(this, R.raw.sound_trophy, 0);
        buttonSoundId = soundPool.load(this, R.raw.sound_button, 0);
    }

    // #endregion

    // #region advanceType / advanceQuestion - Avanzar tipo y pregunta
    // ===================================================================================================

    private void advanceType()
    {
        // Returns the next type and wraps to the start after the 36th.
        int type = (Integer) typeOrder.get(typeIndex);
        typeIndex++;
        if (typeIndex == typeOrder.size())
        {
            typeIndex = 0;
        }
        nextFragmentType = type;
    }

    private void advanceQuestion()
    {
        // Copies the next entry into currentQuestion and leaves questionIndex on the entry after
        // it, wrapping at the end of the list.
        currentQuestion[0] = (String) ((ArrayList) questionList.get(questionIndex)).get(0);
        currentQuestion[1] = (String) ((ArrayList) questionList.get(questionIndex)).get(1);
        currentQuestion[2] = (String) ((ArrayList) questionList.get(questionIndex)).get(2);
        questionIndex++;
        if (questionIndex == questionList.size())
        {
            questionIndex = 0;
        }
    }

    // #endregion

    // #region updateProgress - Actualizar barra y texto de progreso
    // ===================================================================================================

    private void updateProgress() // Método para actualizar el progreso de respuestas
    {
        progressBar.setProgress(answeredCount); // Establecer progreso en la barra
        progressText.setText(answeredCount + "/" + totalQuestions); // Actualizar texto de progreso
    }

    // #endregion

    // #region createFragment - Crear el fragmento según el tipo de pregunta
    // ===================================================================================================

    private Fragment createFragment(Bundle bundle, int fragmentType, String[] questionData)
    {
        Fragment fragment;
        // Types 1 to 3 give Minigame1Fragment at difficulty 1 to 3; 4 and 5 MinigameFragment;
        // 6 and 7 QuestionFragment; 8 and 9 WordGameFragment at difficulty 1, the only kind
        // without "level".
        switch (fragmentType)
        {
            case 1:
                fragment = new Minigame1Fragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 1);
                break;
            case 2:
                fragment = new Minigame1Fragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 2);
                break;
            case 3:
                fragment = new Minigame1Fragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                bundle.putInt("difficult", 3);
                break;
            case 4:
                fragment = new MinigameFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                break;
            case 5:
                fragment = new MinigameFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                break;
            case 6:
                fragment = new QuestionFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                break;
            case 7:
                fragment = new QuestionFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                break;
            case 8:
                fragment = new WordGameFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("difficult", 1);
                break;
            case 9:
                fragment = new WordGameFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("difficult", 1);
                break;
            case 10:
                fragment = new WordGameFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("difficult", 1);
                break;
            default:
                fragment = new QuestionFragment();
                bundle.putInt("num_word", Integer.valueOf(questionData[2]));
                bundle.putInt("level", 2);
                break;
        }
        bundle.putString("type_trophy", trophyType);
        bundle.putString("type", questionData[0]);
        // "num" is the category's word count, from index 1 of the entry.
        bundle.putInt("num", Integer.valueOf(questionData[1]));
        bundle.putBoolean("exam", true);
        bundle.putBoolean("trofeo", true);
        // advanceQuestion has already moved questionIndex past the current entry, so this is the
        // entry's 1-based position. The first question sends 1, which playWordSound turns into
        // soundIds index 0.
        bundle.putInt("posicion_array", questionIndex);
        bundle.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
        fragment.setArguments(bundle);
        return fragment;
    }

    // #endregion

    // #region restartExam - Reiniciar el examen
    // ===================================================================================================

    private void restartExam()
    {
        // Starts a new attempt at the same trophy and mode. failedAnswer and failedByTime carry
        // over, so the new attempt offers the extra life or the time bubble.
        soundPool.release();
        Intent intent = new Intent(this, Exam_trophy.class);
        intent.putExtra("type", trophyType);
        intent.putExtra("diamond", diamond);
        intent.putExtra("fallo_respuesta_incorrecta", failedAnswer);
        intent.putExtra("fallo_por_tiempo", failedByTime);
        if (navigated == false)
        {
            startActivity(intent);
            navigated = true;
        }
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    // #endregion

    // #region loadFragmentDelayed - Cargar la siguiente pregunta tras un retraso
    // ===================================================================================================

    private void loadFragmentDelayed(int fragmentType, String[] questionData, int delay)
    {
        // Cleared at once, so onResume can reload the question if the delayed task is skipped
        // while hidden.
        questionShown = false;
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if (activityVisible)
                {
                    // Builds a fresh timer for the time left. Any timer still running is stopped
                    // first, so only one counts down.
                    if (diamond)
                    {
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        createCountDownTimer();
                        countDownTimer.start();
                    }
                    questionShown = true;
                    // Cleared so the next onPause writes exit_app false.
                    exitApp = false;
                    Bundle bundle = new Bundle();
                    Fragment fragment = createFragment(bundle, fragmentType, questionData);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // replace, so only one question fragment is ever in the container.
                    fragmentTransaction.replace(R.id.main_question_container, fragment);
                    fragmentTransaction.commit();
                }
            }
        }, delay);
    }

    // #endregion

    // #region saveResult - Guardar el trofeo conseguido
    // ===================================================================================================

    private void saveResult()
    {
        // Records the trophy as won and logs the result; a diamond win is stored as 2 and a normal
        // win as 1.
        StatsDbHelper dbHelper = new StatsDbHelper(this, "db_LearnUSEnglish", null, 2);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (diamond)
        {
            // Diamond always writes 2, which also upgrades a trophy stored as 1.
            db.execSQL("UPDATE Trophy SET complete=2 where trophy=?", new Object[]{trophyType});
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType + "_diamond");
            analytics.logEvent("exam_trophy", bundle);
        }
        else
        {
            if (!alreadyCompleted) // No rebajar un trofeo ya conseguido en modo diamante
            {
                db.execSQL("UPDATE Trophy SET complete=1 where trophy=?", new Object[]{trophyType});
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType);
            analytics.logEvent("exam_trophy", bundle);
        }
        db.close();
        dbHelper.close();
    }

    // #endregion

    // #region updateTrophyImage - Actualizar la imagen del trofeo tras un fallo
    // ===================================================================================================

    private void updateTrophyImage()
    {
        // After a miss with the extra life taken and one life spent, the trophy returns to its
        // normal picture, or the diamond picture in diamond mode. Every other case is grey.
        if (diamond)
        {
            if (lives == 2)
            {
                if (lifeProgress == 1)
                {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                }
                else
                {
                    trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
            }
            else
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
            }
        }
        else if (lives == 2)
        {
            if (lifeProgress == 1)
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
            }
            else
            {
                trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            }
        }
        else
        {
            trophyImage.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
        }
    }

    // #endregion

    // #endregion

    // ====================================================================================================
    // #region Métodos públicos
    // ====================================================================================================

    // #region loadInterstitial - Cargar anuncio intersticial
    // ===================================================================================================

    public void loadInterstitial()
    {
        // The unit id is read from id_interstitial_frecuencia, with the literal as fallback.
        InterstitialAd.load(this, prefs.getString("id_interstitial_frecuencia", "ca-app-pub-0000000000000000/0000000000"), new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                // null makes finishExam navigate without an ad.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                interstitialAd = ad;
            }
        });
    }

    // #endregion

    // #region finishExam - Salir o reintentar al cerrar el popup
    // ===================================================================================================

    public void finishExam() // Método para finalizar el examen
    {
        // Showing the ad returns early; navigation then happens in the dismiss callback set in
        // showResultPopup.
        if (interstitialAd != null) // Si el anuncio intersticial está cargado
        {
            boolean premium = prefs.getBoolean("isPremium", false);
            premium = true; // El valor leído se ignora: el intersticial nunca se muestra
            if (!premium)
            {
                interstitialAd.show(this); // Mostrar anuncio
                showBonusLayout();
                return;
            }
        }

        if (retryRequested == false) exitToTopics(); // Salir a las tematicas si no se solicita reintento
        else restartExam(); // Reiniciar el examen si se solicita reintento
    }

    // #endregion

    // #region Sonidos
    // ===================================================================================================

    public void playCorrectSound()
    {
        soundPool.play(successSoundId, 1, 1, 1, 0, 1);
    }

    public void playWordSound(int wordPosition) // Reproducir la pronunciación de la pregunta indicada (desde 1)
    {
        // Played after shortDelay, 200 ms, and only while the activity is visible.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if (activityVisible)
                {
                    if (soundIds != null)
                    {
                        // wordPosition 1 maps to soundIds index 0.
                        soundPool.play((Integer) soundIds.get(wordPosition - 1), 1, 1, 1, 0, 1);
                    }
                }
            }
        }, shortDelay);
    }

    public void playWrongSound()
    {
        soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
    }

    public void playButtonSound()
    {
        soundPool.play(buttonSoundId, 1, 1, 1, 0, 1);
    }

    public void playAnimSound()
    {
        soundPool.play(animSoundId, 1, 1, 1, 0, 1);
    }

    public void playClickSound()
    {
        soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
    }

    // #endregion

    // #region isActive - Verificar si la actividad es visible para los fragmentos
    // ===================================================================================================

    @Override
    public boolean isActive() // Método para verificar si la actividad es visible
    {
        return activityVisible; // Retornar si la actividad es visible
    }

    // #endregion

    // #region onAnswered - Respuesta fallida: cuenta como pregunta y resta una vida
    // ===================================================================================================

    @Override
    public void onAnswered(boolean wrong)
    {
        // Only true does anything: the question counts toward progress and one life is spent. A
        // false call changes nothing.
        if (wrong == true)
        {
            lifeProgress++; // Incrementar el número de fallos
            answeredCount++; // Incrementar contador de preguntas respondidas
            updateTrophyImage(); // Actualizar imagen del trofeo
            updateProgress(); // Actualizar progreso

            // Checked before the completion test, so a call that spends the last life fails the
            // run even if answeredCount reaches totalQuestions. With lives 1, the first call ends
            // the run.
            if (lifeProgress == lives) // Si se agotaron las vidas
            {
                bubbleImage.setVisibility(View.GONE); // Ocultar la burbuja
                bubbleImage.setEnabled(false); // Deshabilitar la burbuja
                bubbleImage.clearAnimation(); // Limpiar animación de la burbuja
                extraLifeImage.setVisibility(View.GONE); // Ocultar la imagen de vida extra
                extraLifeImage.setEnabled(false); // Deshabilitar la imagen de vida extra
                extraLifeImage.clearAnimation(); // Limpiar animación de la vida extra

                if (diamond == true) // Si el modo diamante está activado
                {
                    // Also stops onResume from rebuilding the timer.
                    examEnded = true; // Marcar que el examen terminó
                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // Passed on by restartExam, so the retry offers the extra life.
                    failedAnswer = true; // Marcar que falló por respuesta

                    // #region Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_diamond_fallo");
                    analytics.logEvent("exam_trophy", bundle);
                    // #endregion
                }
                else // Si no es modo diamante
                {
                    failedAnswer = true; // Marcar que falló por respuesta

                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_fallo");
                    analytics.logEvent("exam_trophy", bundle);

                }

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        soundPool.play(timeoutSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);
                // Set before the popup is scheduled, so onResume can show the popup if the 3.5 s
                // task is skipped while hidden.
                endState = 1; // Establecer estado de fin a fracaso
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            showResultPopup(false); // Mostrar popup de resultado negativo
                    }
                }, 3500);
            }
            else if (answeredCount == totalQuestions) // Si se respondieron todas las preguntas
            {
                // Writes the trophy at once, before the delayed sound and popup.
                saveResult();
                if (diamond == true) // Si el modo diamante está activado
                {
                    examEnded = true; // Marcar que el examen terminó
                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // Both flags are cleared, so a retry from the success popup starts without the
                    // extra life or the time bubble.
                    failedByTime = false; // Marcar que no falló por tiempo
                    failedAnswer = false; // Marcar que no falló por respuesta

                }
                else // Si no es modo diamante
                {
                    failedAnswer = false; // Marcar que no falló por respuesta
                }

                bubbleImage.setVisibility(View.GONE); // Ocultar la burbuja
                bubbleImage.setEnabled(false); // Deshabilitar la burbuja
                bubbleImage.clearAnimation(); // Limpiar animación de la burbuja
                extraLifeImage.setVisibility(View.GONE); // Ocultar la imagen de vida extra
                extraLifeImage.setEnabled(false); // Deshabilitar la imagen de vida extra
                extraLifeImage.clearAnimation(); // Limpiar animación de la vida extra

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            soundPool.play(endSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);
                endState = 2; // Establecer estado de fin a éxito

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            showResultPopup(true); // Mostrar popup de resultado positivo
                    }
                }, 3000);
            }
            else // Si no se han completado todas las preguntas
            {
                // Cancelled so the 2.5 s gap before the next question uses no time.
                // loadFragmentDelayed rebuilds the timer with the time left.
                if (diamond == true) // Si el modo diamante está activado
                {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
                advanceType(); // Avanzar al siguiente tipo
                advanceQuestion(); // Avanzar a la siguiente pregunta

                loadFragmentDelayed(nextFragmentType, currentQuestion, 2500); // Cargar siguiente fragmento con retraso
            }
        }
    }

    // #endregion

    // #region onNextQuestion - Respuesta acertada: cuenta como pregunta sin restar vidas
    // ===================================================================================================

    @Override
    public void onNextQuestion(boolean correct)
    {
        // Counts the question without spending a life. Only true does anything.
        if (correct == true)
        {
            answeredCount++; // Incrementar contador de preguntas respondidas
            updateProgress(); // Actualizar progreso
            if (answeredCount == totalQuestions) // Si se respondieron todas las preguntas
            {
                // Also stops onResume from rebuilding the timer.
                if (diamond == true) // Si el modo diamante está activado
                {
                    examEnded = true; // Marcar que el examen terminó
                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    failedByTime = false; // Marcar que no falló por tiempo
                    failedAnswer = false; // Marcar que no falló por respuesta

                }
                else // Si no es modo diamante
                {
                    failedAnswer = false; // Marcar que no falló por respuesta
                }

                bubbleImage.setVisibility(View.GONE); // Ocultar la burbuja
                bubbleImage.setEnabled(false); // Deshabilitar la burbuja
                bubbleImage.clearAnimation(); // Limpiar animación de la burbuja
                extraLifeImage.setVisibility(View.GONE); // Ocultar la imagen de vida extra
                extraLifeImage.setEnabled(false); // Deshabilitar la imagen de vida extra
                extraLifeImage.clearAnimation(); // Limpiar animación de la vida extra

                // Writes the trophy at once, before the delayed sound and popup.
                saveResult();
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {

                        soundPool.play(endSoundId, 1, 1, 1, 0, 1);
                    }
                }, 1000);
                endState = 2; // Establecer estado de fin a éxito

                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (activityVisible)
                            showResultPopup(true); // Mostrar popup de resultado positivo
                    }
                }, 3000);
            }
            else // Si no se han completado todas las preguntas
            {

                // Cancelled for the gap before the next question, so that time is not counted.
                if (diamond == true) // Si el modo diamante está activado
                {
                    if (countDownTimer != null)
                        countDownTimer.cancel();

                }
                advanceType(); // Avanzar al siguiente tipo
                advanceQuestion(); // Avanzar a la siguiente pregunta

                // A 2 s gap, half a second shorter than after onAnswered.
                loadFragmentDelayed(nextFragmentType, currentQuestion, 2000); // Cargar siguiente fragmento con retraso
            }
        }
    }

    // #endregion

    // #region onProgress - Manejar cambio de progreso
    // ===================================================================================================

    @Override
    public void onProgress(boolean correct, int progress)
    {
    }

    // #endregion

    // #region onDone - Implementación vacía
    // ===================================================================================================

    @Override
    public void onDone()
    {
    }

    // #endregion

    // #region onHelpRequested - Manejar solicitud de ayuda con monedas
    // ===================================================================================================

    @Override
    public void onHelpRequested(String helpType) // Método para cobrar una ayuda con monedas
    {

        // Charges 5 coins for a help. The event name records the help type, the mode and the
        // trophy.
        if (diamond == true) // Si el modo diamante está activado
        {
            // #region Firebase
            Bundle bundle = new Bundle();
            bundle.putString("name", helpType + "_diamond_" + trophyType);
            analytics.logEvent("monedas_ayuda", bundle);
            // #endregion
        }
        else
        {
            // #region Firebase
            Bundle bundle = new Bundle();
            bundle.putString("name", helpType + "_trophy_" + trophyType);
            analytics.logEvent("monedas_ayuda", bundle);
            // #endregion
        }

        logCoinSpend();
        // A 750 ms countdown ticking every 10 ms that lowers the shown total by one coin per 150
        // ms. At 750 ms left it shows coins, at 600 coins - 1, and under 150 coins - 5.
        CountDownTimer coinCountdownTimer = new CountDownTimer(750, 10) // Temporizador que descuenta las monedas en pantalla
        {
            public void onFinish() // Método llamado cuando termina el temporizador
            {
                // This 5 must match the 5 in onTick and the "-5" logged by logCoinSpend. The
                // stored total changes only here.
                coins = coins - 5; // Descontar monedas
                SharedPreferences.Editor editor = prefs.edit(); // Editar preferencias
                editor.putInt("num_monedas", coins); // Guardar nuevo número de monedas
                editor.commit(); // Confirmar cambios
            }

            public void onTick(long millisUntilFinished) // Método llamado en cada tick del temporizador
            {
                // millisUntilFinished / 150 is integer division, so the shown value steps in whole
                // coins.
                coinsText.setText(String.valueOf(coins - (5L - millisUntilFinished / 150L))); // Actualizar texto de monedas
            }
        };

        coinsIcon.startAnimation(coinBounceAnimation); // Iniciar animación de monedas saltarinas
        // Runs after 150 ms. If the activity is hidden at that moment, the countdown and the saved
        // deduction do not happen, while the analytics events above are already logged.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if (activityVisible)
                {
                    coinCountdownTimer.start(); // Iniciar temporizador
                    playCorrectSound(); // Reproducir sonido de correcto
                }
            }
        }, 150);
    }

    // #endregion

    // #endregion
}

// #endregion
