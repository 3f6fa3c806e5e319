package com.zentenix.sdk.data;

/**
 * The rating settings of the /user/init config.
 */
public class UGDeviceRatingData {
    private int rating;
    private int score;

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
