/*
 * Makes one request through the D1 builder and records in IntegrityPrefs that the request was
 * made. verify returns at once when the flag is already set. Otherwise the success listener, the
 * failure listener and the catch for exceptions thrown while starting the request all set the
 * flag, and the outcome is only written to the log.
 */
package app.quiz;

import D1.b_2;
import D1.d_2;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public abstract class PlayIntegrityChecker {
    // Requests a Play Integrity token once; the result is only logged
    public static void verify(Context context) {
        try {
            if (IntegrityPrefs.isChecked(context)) {
                Log.d("PlayIntegrity", "Integridad ya verificada previamente.");
                return;
            }

            // Each call passes a new random UUID string to the builder's b step. The flag is
            // written only once a listener runs, so if neither listener fires, it stays unset and
            // the next verify sends the request again.
            b_2.a(context).a(
                    d_2.a()
                            .b(UUID.randomUUID().toString())
                            .a()
            )
                    .addOnSuccessListener(response -> onTokenReceived(context, (D1.e_2) response))
                    .addOnFailureListener(e -> onTokenError(context, e));

        } catch (Exception e) {
            Log.e("PlayIntegrity", "Excepción inesperada: " + e.getMessage());
            IntegrityPrefs.markChecked(context);
        }
    }

    private static void onTokenReceived(Context context, D1.e_2 response) {
        Log.d("PlayIntegrity", "Token recibido correctamente.");

        // Token obtenido, guardamos
        IntegrityPrefs.markChecked(context);
    }

    private static void onTokenError(Context context, Exception e) {
        Log.w("PlayIntegrity", "Error al obtener token: " + e.getMessage());

        // También se marca como verificado para no volver a intentarlo
        IntegrityPrefs.markChecked(context);
    }
}
