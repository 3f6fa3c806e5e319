// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewInfo
// (com.google.android.play:review): the handle of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
