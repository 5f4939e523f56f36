/*
 * Handles an alarm broadcast by deciding whether to post a reminder notification and logging each
 * decision to Firebase Analytics. onReceive reads the notification settings from shared
 * preferences, stops when notifications are off or when night hours are blocked, and requires the
 * alarm intent to carry scheduledTime and day. It then logs how late the alarm fired and at what
 * hour, and, only when the app is not in the foreground, creates the channel and posts one
 * notification that opens CMP_new_consent. Any exception is logged rather than rethrown.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.List;

import app.quiz.NotificationChannelHelper;
import app.quiz.NotificationChannelSupport;

public class Notifications_AlarmReceiver extends BroadcastReceiver {
    /**
     * Both fields are filled at the start of each onReceive; the logging helpers read analytics
     * and assume it has been set.
     */
    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;


    /**
     * Crea un canal de notificación (Android 8+).
     */
    private void createNotificationChannel(Context context) {
        // Channels exist only from Android 8, so older versions skip this; creating a channel
        // whose id already exists does not add a second one, which lets this run on every alarm.
        // The id must match the one given to the notification builder.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelSupport.prepare();
                NotificationChannel channel = NotificationChannelHelper.createChannel("default_channel_id", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Channel for default notifications");
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            // Errors here are logged but not rethrown, so onReceive still goes on to post the
            // notification.
            if (analytics != null) {
                logAnalyticsError("onReceive() " + e.getMessage());
            }
            Log.e("AlarmReceiver", "Error al crear el canal de notificación", e);
        }
    }

    /**
     * Registra un evento en Analytics cuando ocurre una excepción.
     */
    private void logAnalyticsError(String errorMessage) {
        // analytics is dereferenced without a check, so callers test it first.
        Bundle bundle = new Bundle();
        bundle.putString("name", errorMessage);
        analytics.logEvent("notification_CatchException", bundle);
    }

    /**
     * Registra en Analytics cuándo se muestra una notificación.
     */
    private void logNotificationShown(int day, long hoursElapsed) {
        Bundle bundle = new Bundle();
        // The name joins the day and hours late with an underscore: day 3 fired 2 hours late gives
        // 3_2.
        bundle.putString("name", day + "_" + hoursElapsed);
        analytics.logEvent("notification_show", bundle);
    }

    private void logShowHour(int hour) {
        Bundle bundle = new Bundle();
        bundle.putString("name", String.valueOf(hour));
        analytics.logEvent("notification_show_hour", bundle);
    }

    private void logShowNight(int hour) {
        Bundle bundle = new Bundle();
        bundle.putString("name", String.valueOf(hour));
        analytics.logEvent("notification_show_night", bundle);
    }

    /**
     * Verifica si la app está activa (en primer plano).
     */
    private boolean isAppInForeground(Context context) {
        // A process named like this package with foreground importance means a screen of the app
        // is showing, and onReceive then skips the notification.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            preferences = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            analytics = FirebaseAnalytics.getInstance(context);

            // A stored value of 2 means notifications are off; the default 0 when nothing is
            // stored keeps them on.
            int value = preferences.getInt("notificaciones", 0);

            if (value == 2) {
                return; // Si las notificaciones están desactivadas, salimos
            }

            Calendar calendar = Calendar.getInstance();
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // With notificaciones_extra at 0 (the default), 1 or 3, an alarm firing from midnight
            // to 7:59 only logs a night event and stops; with any other value it goes on at any
            // hour.
            int notificaciones_extra = preferences.getInt("notificaciones_extra", 0);

            // Validamos si estamos en la ventana horaria para enviar notificaciones
            if ((notificaciones_extra == 0 || notificaciones_extra == 1 || notificaciones_extra == 3) && hourOfDay < 8) {
                if (analytics != null) {
                    logShowNight(hourOfDay); // Evento específico de nocturnidad
                }
                return; // No enviamos notificación fuera del horario permitido
            }
            // Both extras are needed to compute lateness and the request code; a broadcast without
            // them posts nothing.
            if (!intent.hasExtra("scheduledTime") || !intent.hasExtra("day")) {
                Log.w("AlarmReceiver", "Faltan extras en el intent. Cancelando ejecución.");
                return;
            }
            // Obtenemos información adicional del intent
            long scheduledTime = intent.getLongExtra("scheduledTime", 0);
            long currentTime = System.currentTimeMillis();
            int day = intent.getIntExtra("day", 0);

            // Integer division gives whole hours: firing 90 minutes late gives 5,400,000 /
            // 3,600,000 = 1. If currentTime falls before scheduledTime the result is zero or
            // negative.
            long hoursElapsed = (currentTime - scheduledTime) / (1000 * 60 * 60);

            if (analytics != null) {
                logNotificationShown(day, hoursElapsed); // Evento de notificación
            }
            if (analytics != null) {
                logShowHour(hourOfDay); // Evento por hora
            }

            // Nothing is posted while the app is in the foreground, though both show events above
            // are still logged.
            if (!isAppInForeground(context)) {
                // Crear el canal de notificación si es necesario
                createNotificationChannel(context);
                String contentTitle = context.getString(R.string.app_name_theme);
                String contentText = context.getString(R.string.learn_menu_grammar);

                Intent mainIntent = new Intent(context, CMP_new_consent.class);
                // NEW_TASK is required to start an activity from a receiver's context, and
                // CLEAR_TASK makes a tap open CMP_new_consent as a fresh task.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.putExtra("fromNotification", true); // indica que se abre desde la notificación
                mainIntent.putExtra("day", day); // pasar el día
                mainIntent.putExtra("scheduledTime", scheduledTime); // pasar el tiempo programado
                PendingIntent mainPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The day is the request code, so alarms for different days get separate
                    // PendingIntents while a repeat for the same day replaces its extras through
                    // FLAG_UPDATE_CURRENT. From Android 12 a mutability flag is mandatory, hence
                    // FLAG_IMMUTABLE there.
                    mainPendingIntent = PendingIntent.getActivity(context, day, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    mainPendingIntent = PendingIntent.getActivity(context, day, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }


                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sharable);

                // Crear la notificación
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id")
                        .setSmallIcon(R.drawable.notification_icon) // Pequeño ícono en la barra de estado
                        .setLargeIcon(largeIcon)// Posicionamos la imagen aquí
                        .setContentTitle(contentTitle)                   // Título de la notificación
                        .setContentText(contentText)// Texto corto en el centro
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT) // Prioridad predeterminada
                        .setAutoCancel(true)               // Desaparece al tocarla
                        .setContentIntent(mainPendingIntent); // Acción al tocar la notificación

                // Verificar si las notificaciones están habilitadas
                // Obtener el NotificationManagerCompat
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // If the user has turned off notifications for the app, the receiver stops without
                // posting.
                boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                if (!isEnabled) {
                    return;
                }

                // Verificar si tiene permiso para enviar notificaciones (Android 13+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 posting needs the runtime POST_NOTIFICATIONS permission;
                    // without it nothing is posted.
                    int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
                    if (permissionState == PackageManager.PERMISSION_GRANTED) {
                        // The fixed id 100 means each new reminder replaces one still showing
                        // rather than stacking.
                        notificationManagerCompat.notify(100, builder.build());
                    }
                } else {
                    // Para versiones anteriores a Android 13
                    notificationManagerCompat.notify(100, builder.build());
                }
            }

        } catch (Exception e) {
            // This catch covers every step above, so a failure in any of them is only logged under
            // the CanalNotificacion prefix and the broadcast ends quietly.
            if (analytics != null) {
                logAnalyticsError("CanalNotificacion " + e.getMessage());
            }
            Log.e("AlarmReceiver", "Error al recibir la alarma", e);
        }
    }

}
