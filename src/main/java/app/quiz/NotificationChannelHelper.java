package app.quiz;

import android.app.NotificationChannel;

public abstract class NotificationChannelHelper {

    /**
     * Crea un NotificationChannel con los parámetros proporcionados.
     */
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        // NotificationChannel exists from API level 26, so callers must check the SDK level first.
        return new NotificationChannel(channelId, name, importance);
    }
}
