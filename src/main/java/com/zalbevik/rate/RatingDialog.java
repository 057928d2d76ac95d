/*
 * Wraps a bottom-anchored Dialog that asks for a star rating and then sends the user to a feedback
 * page or a store page. build inflates the layout and wires a CustomRatingBar whose changes update
 * an icon and label. build must run before show, which otherwise does nothing. The two pages sit
 * side by side in a HorizontalScrollView that cannot be dragged; submitting scrolls one screen
 * width to the page chosen by the star count. Results reach the caller through
 * OnRatingClickListener, dismissal is forwarded to an optional listener, and two preference flags
 * record the first-play animation and a submitted rating.
 */
package com.zalbevik.rate;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renrazo.global.util.AppUtil;
import com.happylife.base.prefs.Prefs;
import com.happylife.base.util.DisplayUtils;

public class RatingDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context context;

    private ImageView starStateImage;
    private TextView starStateName;
    private CustomRatingBar ratingBar;
    private LottieAnimationView starLottie;
    private LinearLayout starStateLayout;

    private HorizontalScrollView scrollView;


    private LinearLayout feedbackLayout;
    private LinearLayout fiveStarLayout;
    private TextView feedbackText;
    private EditText feedbackInput;

    private OnRatingClickListener ratingClickListener;
    /**
     * Read at dismiss time through the dialog's own listener, so it may be set before or after
     * build.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Built on the first level change and reused, so later plays restart the same animator.
     */
    private Animator starAnimator;

    private final int maxStars = 5;
    /**
     * Set to 1 when the feedback page is shown and to 2 when the five-star page is shown.
     */
    private int submitStep = 0;

    public RatingDialog(Context context) {
        this.context = context;
    }

    public RatingDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null, false);
        starStateLayout = view.findViewById(R.id.ll_star_state);
        starStateImage = view.findViewById(R.id.iv_star_state);
        starStateName = view.findViewById(R.id.tv_star_state_name);
        ratingBar = view.findViewById(R.id.ratingbar);
        // Overrides any star count given in the layout XML, so the bar always matches maxStars.
        ratingBar.setCountNum(maxStars);
        ratingBar.setOnRatingChangeListener((levelChanged, selectedNum) -> {
            // The icon and label stay hidden until the first star is chosen.
            if (starStateLayout.getVisibility() == View.INVISIBLE) {
                starStateLayout.setVisibility(View.VISIBLE);
            }

            // With maxStars at 5, 1 to 3 stars show the unlike state, 5 shows great and 4 shows
            // common.
            if (selectedNum <= 3) {
                starStateImage.setImageResource(R.drawable.icon_star_unlike_small);
                starStateName.setText(context.getResources().getString(R.string.unlike));
            } else if (selectedNum >= maxStars) {
                starStateImage.setImageResource(R.drawable.icon_star_like_small);
                starStateName.setText(context.getResources().getString(R.string.great));
            } else {
                starStateImage.setImageResource(R.drawable.icon_star_normal_small);
                starStateName.setText(context.getResources().getString(R.string.common));
            }

            // The icon pops in only when the bar's level changes, not on every tap within the same
            // level.
            if (levelChanged) {
                playScaleAnimation();
            }
        });

        starLottie = view.findViewById(R.id.lav_star);
        starLottie.setAnimation("rating_star.json");
        starLottie.setImageAssetsFolder("rating/");
        starLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The Lottie view stands in for the bar while it plays. On end the bar comes back
                // only if it was hidden here.
                ratingBar.setVisibility(View.INVISIBLE);
                starLottie.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                starLottie.setVisibility(View.GONE);
                if (ratingBar.getVisibility() == View.INVISIBLE) {
                    ratingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        view.findViewById(R.id.tv_next).setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_rateus).setOnClickListener(this);

        scrollView = view.findViewById(R.id.scrollview);
        // block manual scrolling; pages are switched only programmatically
        scrollView.setOnTouchListener((v, event) -> true);

        LinearLayout llRating = view.findViewById(R.id.ll_rating);
        ViewGroup.LayoutParams llRatingParam = llRating.getLayoutParams();
        // Each page is made exactly one screen wide, so a scroll of one screen width in onClick
        // lands precisely on the second page.
        llRatingParam.width = AppUtil.getScreenWidth();

        RelativeLayout rlRating = view.findViewById(R.id.rl_rating);
        ViewGroup.LayoutParams rlRatingParam = rlRating.getLayoutParams();
        rlRatingParam.width = AppUtil.getScreenWidth();

        feedbackLayout = view.findViewById(R.id.ll_feedback);
        fiveStarLayout = view.findViewById(R.id.ll_fivestar);
        feedbackText = view.findViewById(R.id.tv_feedback);
        feedbackInput = view.findViewById(R.id.et_feedback);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFeedbackButton(feedbackInput);
            }
        });
        // Runs once with the empty field so the feedback button starts out unclickable.
        updateFeedbackButton(feedbackInput);

        dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // The window sits at the bottom of the screen at full screen width.
            dialogWindow.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = AppUtil.getScreenWidth();
            dialogWindow.setAttributes(lp);
        }

        dialog.setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });

        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (context == null) {
            return;
        }

        // Skips showing over an Activity that is finishing or already destroyed.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();

            // The intro animation plays only on the first show: the flag defaults to true and is
            // stored as false right after.
            boolean needPlay = Prefs.getInstance(context).get("need_rating_first_star_anim", true);
            if (needPlay) {
                if (starLottie != null && !starLottie.isAnimating()) {
                    starLottie.playAnimation();
                }

                Prefs.getInstance(context).put("need_rating_first_star_anim", false);
            }
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Stops the intro animation before the dialog goes away.
            starLottie.cancelAnimation();
            dialog.dismiss();
        }
    }

    private void updateFeedbackButton(EditText input) {
        // A null field or empty text leaves the button unclickable. Clearing the text later
        // disables clicks again but keeps the listener set below.
        if (input == null || TextUtils.isEmpty(input.getText().toString())) {
            feedbackText.setClickable(false);
        } else {
            feedbackText.setClickable(true);
            feedbackText.setOnClickListener(this);
        }
    }

    private void playScaleAnimation() {
        if (starAnimator == null) {
            PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
            PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
            starAnimator = ObjectAnimator.ofPropertyValuesHolder(starStateImage, holderScaleX, holderScaleY);
        }
        starAnimator.start();
    }

    @Override
    public void onClick(View view) {
        if (context == null) {
            return;
        }

        if (view.getId() == R.id.iv_close) {
            dismiss();
            if (ratingClickListener != null) {
                ratingClickListener.onClose();
            }
        } else if (view.getId() == R.id.tv_next) {
            dismiss();
            if (ratingClickListener != null) {
                ratingClickListener.onNext();
            }
        } else if (view.getId() == R.id.tv_submit) {
            // Submitting with no star selected does nothing.
            if (ratingBar.getCountSelected() == 0) {
                return;
            }

            // Fewer than maxStars leads to the feedback page; exactly maxStars shows the five-star
            // page instead. Both branches then scroll one page right.
            if (ratingBar.getCountSelected() < maxStars) {
                submitStep = 1;
                feedbackLayout.setVisibility(View.VISIBLE);
                fiveStarLayout.setVisibility(View.INVISIBLE);
                scrollView.smoothScrollBy(AppUtil.getScreenWidth(), 0);
            } else {
                submitStep = 2;
                feedbackLayout.setVisibility(View.INVISIBLE);
                fiveStarLayout.setVisibility(View.VISIBLE);
                scrollView.smoothScrollBy(AppUtil.getScreenWidth(), 0);
            }
            // Stored whichever page is shown, as soon as a nonzero rating is submitted.
            Prefs.getInstance(context).put("has_rate", true);
        } else if (view.getId() == R.id.tv_feedback) {
            // Closes the keyboard left open by the feedback field before dismissing, then reports
            // the current star count.
            DisplayUtils.hideSoftInput(view);
            dismiss();
            if (ratingClickListener != null) {
                ratingClickListener.onRated(ratingBar.getCountSelected());
            }
        } else if (view.getId() == R.id.tv_rateus) {
            // Opens the store page at the base link from resources with this app's package name
            // appended, then dismisses and reports the rating.
            AppUtil.openMarket(context, context.getResources().getString(R.string.google_market_app_link) + context.getPackageName(), true);
            dismiss();
            if (ratingClickListener != null) {
                ratingClickListener.onRated(ratingBar.getCountSelected());
            }
        }
    }

    public void setOnRatingClickListener(OnRatingClickListener ratingClickListener) {
        this.ratingClickListener = ratingClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnRatingClickListener {
        void onClose();

        void onNext();

        void onRated(int rateCount);
    }

}
