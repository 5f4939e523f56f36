/*
 * Runs verify twice under Robolectric. The failure result arrives only after the main looper runs,
 * and even a failed request marks the check done in IntegrityPrefs.
 */
package app.quiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityCheckerTest {
    @Test
    public void failedRequestMarksCheckedAndIsNotAskedAgain() {
        Context context = RuntimeEnvironment.getApplication();

        PlayIntegrityChecker.verify(context);
        assertFalse(IntegrityPrefs.isChecked(context));
        // Runs the queued main-thread work; isChecked turns true only after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IntegrityPrefs.isChecked(context));

        PlayIntegrityChecker.verify(context);
        // An idle looper right after the second verify shows that nothing new was posted.
        assertTrue("no second request", shadowOf(Looper.getMainLooper()).isIdle());
    }
}
