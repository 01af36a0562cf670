/*
 * Stand-in for the rating prompt library (com.androidsx.rateme), which no registry here serves: a
 * dialog that asks for a star rating and sends the user to the app's store page.
 */
package com.androidsx.rateme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {
    private static final String PACKAGE = "package", NAME = "name", HEADER_COLOR = "header", BODY_COLOR = "body",
            TEXT_COLOR = "text", RATE_COLOR = "rate", RATE_PRESSED_COLOR = "rate_pressed", EMAIL = "email",
            ICON = "icon", SHARE = "share", LISTENER = "listener";

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String appPackageName, String appName) {
            args.putString(PACKAGE, appPackageName);
            args.putString(NAME, appName);
        }

        public Builder setHeaderBackgroundColor(int color) {
            args.putInt(HEADER_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            args.putInt(BODY_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            args.putInt(TEXT_COLOR, color);
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            args.putString(EMAIL, email);
            return this;
        }

        public Builder showAppIcon(int iconResource) {
            args.putInt(ICON, iconResource);
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            args.putBoolean(SHARE, show);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            args.putInt(RATE_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            args.putInt(RATE_PRESSED_COLOR, color);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            args.putParcelable(LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Activity activity = getActivity();
        final String storeLink = "market://details?id=" + args.getString(PACKAGE);
        final OnRatingListener listener = args.getParcelable(LISTENER);

        LinearLayout header = new LinearLayout(activity);
        header.setBackgroundColor(args.getInt(HEADER_COLOR, Color.DKGRAY));
        if (args.getInt(ICON) != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(args.getInt(ICON));
            header.addView(icon);
        }
        TextView title = new TextView(activity);
        title.setText(args.getString(NAME));
        title.setTextColor(Color.WHITE);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button cross = new Button(activity);
        cross.setText("X");
        header.addView(cross);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(args.getInt(BODY_COLOR, Color.WHITE));
        body.addView(header);
        TextView question = new TextView(activity);
        question.setText("How would you rate " + args.getString(NAME) + "?");
        question.setTextColor(args.getInt(TEXT_COLOR, Color.BLACK));
        body.addView(question);
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        body.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setTextColor(Color.WHITE);
        StateListDrawable rateBackground = new StateListDrawable();
        rateBackground.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(args.getInt(RATE_PRESSED_COLOR, Color.GRAY)));
        rateBackground.addState(new int[]{}, new ColorDrawable(args.getInt(RATE_COLOR, Color.DKGRAY)));
        rate.setBackground(rateBackground);
        body.addView(rate);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRating(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, stars.getRating());
                dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                listener.onRating(OnRatingListener.RatingAction.RATED_IN_STORE, stars.getRating());
                dismiss();
            }
        });
        if (args.getString(EMAIL) != null) {
            Button feedback = new Button(activity);
            feedback.setText("Feedback");
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString(EMAIL))));
                }
            });
            body.addView(feedback);
        }
        if (args.getBoolean(SHARE)) {
            Button share = new Button(activity);
            share.setText("Share");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, args.getString(NAME) + ": " + storeLink);
                    activity.startActivity(Intent.createChooser(send, "Share"));
                }
            });
            body.addView(share);
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(body);
        return dialog;
    }
}
