/*
 * A custom title bar view. It inflates its own layout into this FrameLayout and exposes the
 * Toolbar, title text, back image and setting image as public fields. The setters below change
 * those children directly. A primary-colour background is applied only when the XML gave none.
 */
package com.renrazo.global.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrazo.global.R;

/**
 * The screens' title bar: a Toolbar holding the back image (iv_back), the title text and the
 * setting image. Without a background of its own it takes the primary colour.
 */
public class LeTitlebar extends FrameLayout {

    public Toolbar toolbar;
    public TextView mTextView;
    public ImageView mBackView;
    public ImageView mSettingView;

    public LeTitlebar(Context context) {
        this(context, null);
    }

    public LeTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's views become children of this frame, so the
        // lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_le_titlebar, this, true);
        toolbar = findViewById(R.id.toolbar);
        mTextView = findViewById(R.id.tv_title);
        mBackView = findViewById(R.id.iv_back);
        mSettingView = findViewById(R.id.iv_setting);
        // super has already applied any XML background, so the primary colour is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    public void setTitle(@StringRes int titleId) {
        mTextView.setText(titleId);
    }

    public void setTitle(CharSequence title) {
        mTextView.setText(title);
    }

    /**
     * Replaces the back image's drawable resource.
     */
    public void setBackDrawble(@DrawableRes int drawable) {
        mBackView.setImageResource(drawable);
    }

    /**
     * GONE, not INVISIBLE, so a hidden icon takes up no space.
     */
    public void showBack(boolean show) {
        mBackView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSetting(boolean show) {
        mSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the setting image's drawable resource.
     */
    public void setSettingDrawble(@DrawableRes int drawable) {
        mSettingView.setImageResource(drawable);
    }
}
