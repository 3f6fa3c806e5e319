// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManager
// (com.google.android.play:review). With no Play Store to show the review card, both flows complete
// at once as real play-services Tasks; as with the real flow, a finished launch does not tell
// whether the user rated.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("Review", "review flow launched from " + activity.getLocalClassName());
        return Tasks.forResult(null);
    }
}
