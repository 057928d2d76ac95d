/*
 * A LinearLayout that fills itself with starCount CheckBox views used as rating stars, configured
 * from XML attributes read once in the constructor. rebuildStars throws away and recreates every
 * star whenever the count or the selection is set, applying size, margins, drawables and checked
 * state from the fields. Each star holds a StarClickListener with its own index. A tap sets
 * countSelected, rechecks the stars up to that index, gives every star the background for one of
 * three levels, and tells the OnRatingChangeListener the new count and whether the level moved.
 * lastLevel is shared across taps and survives rebuilds.
 */
package com.zalbevik.rate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.renrazo.global.util.AppUtil;

public class CustomRatingBar extends LinearLayout {
    // count of stars
    private int starCount;
    // default count selected
    private int countSelected;
    private OnRatingChangeListener ratingChangeListener;
    /**
     * Level set by the most recent tap: 0 before any tap, then 1 low, 2 normal, 3 high. Taps
     * compare against it to report whether a level boundary was crossed.
     */
    private int lastLevel;
    // can change the selected star or not
    private boolean canEdit;
    /**
     * Takes effect only with an odd starCount and a nonzero starSize; stars then shrink toward
     * both ends of the row.
     */
    private boolean differentSize;
    private float starSize; // width and height
    /**
     * Pixel margin put on each inner side of a star, so two neighbours end up twice this far
     * apart.
     */
    private float dividerWidth;
    /**
     * The three level backgrounds use -1 for unset; rebuildStars swaps in a default drawable the
     * first time it creates a star.
     */
    private int lowStateResId;
    private int normalStateResId;
    private int highStateResId;

    /**
     * When attrs is null every field keeps its Java default, so starCount is 0 and no stars appear
     * until setCountNum is called.
     */
    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
            starCount = ta.getInt(R.styleable.CustomRatingBar_starCount, 5);
            countSelected = ta.getInt(R.styleable.CustomRatingBar_countSelected, 0);
            canEdit = ta.getBoolean(R.styleable.CustomRatingBar_canEdit, false);
            differentSize = ta.getBoolean(R.styleable.CustomRatingBar_differentSize, false);
            starSize = ta.getDimension(R.styleable.CustomRatingBar_widthAndHeight, AppUtil.dpToPx(0f));
            dividerWidth = ta.getDimension(R.styleable.CustomRatingBar_dividerWidth, AppUtil.dpToPx(0f));
            lowStateResId = ta.getResourceId(R.styleable.CustomRatingBar_stateLowResId, -1);
            normalStateResId = ta.getResourceId(R.styleable.CustomRatingBar_stateNormalResId, -1);
            highStateResId = ta.getResourceId(R.styleable.CustomRatingBar_stateHighResId, -1);
            ta.recycle();
        }
        rebuildStars();
    }

    public int getCountNum() {
        return starCount;
    }

    public void setCountNum(int countNum) {
        starCount = countNum;
        rebuildStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    public void setCountSelected(int countSelected) {
        // Values above starCount are ignored and the old selection stays. The check uses the
        // current starCount, so set the count first.
        if (countSelected > starCount) return;
        this.countSelected = countSelected;
        rebuildStars();
    }

    private void rebuildStars() {
        removeAllViews();
        for (int idx = 0; idx < starCount; idx++) {
            CheckBox star = new CheckBox(getContext());

            LayoutParams params;
            // A starSize of 0 means no size was given, and each star wraps its content.
            if (starSize == 0f) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                params = new LayoutParams((int) (starSize), (int) (starSize));
            }

            if (differentSize && starCount % 2 != 0 && starSize != 0f) {
                // whichTimes is the distance from the nearer end, and the scale is (distance + 1)
                // / (half + 1). For 5 stars at 40px, half is 2 and the scales are 1/3, 2/3, 1,
                // 2/3, 1/3, which gives 13, 26, 40, 26 and 13 px.
                int whichTimes = idx > starCount / 2 ? starCount - 1 - idx : idx;
                final float currSize = (float) (whichTimes + 1) / (starCount / 2 + 1);
                params.width = params.height = (int) (params.width * currSize);
            }

            params.gravity = Gravity.CENTER_VERTICAL;
            // The outer stars get a margin only on their inner side, so the row has no margin at
            // either edge. A single star takes the idx == 0 branch.
            if (idx == 0 || idx == starCount - 1) {
                if (idx == 0) {
                    params.rightMargin = (int) dividerWidth;
                } else if (idx == starCount - 1) {
                    params.leftMargin = (int) dividerWidth;
                }
            } else {
                params.leftMargin = (int) dividerWidth;
                params.rightMargin = (int) dividerWidth;
            }

            addView(star, params);

            // Replaces the CheckBox's own box with a transparent drawable, so only the background
            // resource draws the star.
            star.setButtonDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            if (lowStateResId == -1) lowStateResId = R.drawable.ic_selector_ratingbar_high;
            if (normalStateResId == -1) normalStateResId = R.drawable.ic_selector_ratingbar_high;
            if (highStateResId == -1) highStateResId = R.drawable.ic_selector_ratingbar_high;
            // Every rebuilt star starts with the low-level background whatever countSelected is.
            // Only the checked state reflects the selection.
            star.setBackgroundResource(lowStateResId);
            if (idx + 1 <= countSelected) {
                star.setChecked(true);
            }
            // With canEdit false the stars are disabled, so taps neither toggle them nor reach
            // StarClickListener.
            star.setEnabled(canEdit);
            final StarClickListener listener = new StarClickListener(idx);
            star.setOnClickListener(listener);
        }
    }

    public OnRatingChangeListener getOnRatingChangeListener() {
        return ratingChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked
     * when star is clicked or selected level changed.
     */
    public interface OnRatingChangeListener {
        /**
         * Called when a star is clicked
         *
         * @param levelChanged true if selected level is changed
         * @param selectedNum  num of selected count
         */
        void onRatingChanged(boolean levelChanged, int selectedNum);
    }

    private class StarClickListener implements OnClickListener {
        int index;

        private StarClickListener(int idx) {
            this.index = idx;
        }

        /**
         * CompoundButton toggles its own checked state before this listener runs. The loop
         * rewrites every star so the row matches the tapped index, and tapping a checked star
         * leaves it checked.
         */
        public void onClick(View v) {
            final int previousLevel = lastLevel;

            countSelected = index + 1;

            for (int idx = 0; idx < starCount; idx++) {
                // The cast relies on the layout holding only the stars that rebuildStars added.
                CheckBox star = (CheckBox) getChildAt(idx);

                // With 5 stars, (5 + 1) / 2 is 3. So 1 to 3 selected is low, 4 is normal and 5 is
                // high. Each iteration gives the same answer, since countSelected is fixed for the
                // loop.
                if (countSelected <= (starCount + 1) / 2) {
                    star.setBackgroundResource(lowStateResId);
                    if (lastLevel != 1) {
                        lastLevel = 1;
                    }
                } else if (countSelected >= starCount) {
                    star.setBackgroundResource(highStateResId);
                    if (lastLevel != 3) {
                        lastLevel = 3;
                    }
                } else {
                    star.setBackgroundResource(normalStateResId);
                    if (lastLevel != 2) {
                        lastLevel = 2;
                    }
                }

                if (idx <= index) {
                    star.setChecked(true);
                } else if (idx > index) {
                    star.setChecked(false);
                }
            }
            // previousLevel starts at 0, so the first tap after creation always reports
            // levelChanged as true.
            if (ratingChangeListener != null) {
                ratingChangeListener.onRatingChanged(previousLevel != lastLevel, countSelected);
            }
        }
    }
}
