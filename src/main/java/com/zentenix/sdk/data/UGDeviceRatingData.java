package com.zentenix.sdk.data;

/**
 * The rating settings of the /user/init config.
 */
public class UGDeviceRatingData {
    private int rating;
    private int score;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
