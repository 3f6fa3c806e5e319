// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManagerFactory
// (com.google.android.play:review). The real review flow completes only with the Play Store,
// which these machines lack.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
