// Stand-in for Play in-app review's ReviewInfo (com.google.android.play.core.review.ReviewInfo);
// never made here, since the review request fails.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
