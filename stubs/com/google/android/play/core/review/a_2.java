// Stand-in for Play in-app review's ReviewManagerFactory, under its R8 name
// (com.google.android.play.core.review.a_2): a = create.
package com.google.android.play.core.review;

import android.content.Context;

public class a_2 {
    public static n3.b_2 a(Context context) {
        return new n3.b_2();
    }
}
