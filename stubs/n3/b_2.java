// Stand-in for Play in-app review's ReviewManager, under its R8 name (n3.b_2): b = requestReviewFlow,
// a = launchReviewFlow. Without Play services each request fails.
package n3;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import q3.e_2;

public class b_2 {
    public e_2<ReviewInfo> b() {
        return new e_2<>(null, new Exception("no Play services"));
    }

    /**
     * Ignores both arguments, whereas the real launchReviewFlow can show the review dialog.
     */
    public e_2<Void> a(Activity activity, ReviewInfo reviewInfo) {
        return new e_2<>(null, new Exception("no Play services"));
    }
}
