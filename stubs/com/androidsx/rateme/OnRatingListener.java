/* Part of the stand-in for the rating prompt library: what the rating dialog reports. */
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {

    enum RatingAction {
        DISMISSED_WITH_CROSS,
        RATED_IN_STORE
    }

    void onRating(RatingAction action, float rating);
}
