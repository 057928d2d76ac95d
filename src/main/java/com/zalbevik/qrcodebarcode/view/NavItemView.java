/*
 * Navigation item made of an icon and a title, inflated from item_nav into this LinearLayout. The
 * constructor reads the title, the icon and a title color state list from XML attributes, then
 * initView inflates the layout and applies them. Selection set on this view is also set on the
 * icon and the title, so their state-based drawables and colors follow it.
 */
package com.zalbevik.qrcodebarcode.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.R;

public class NavItemView extends LinearLayout {
    private Context context;
    private Drawable icon;
    private ColorStateList textColor;
    private String title;

    private ImageView iconView;
    private TextView titleView;

    public NavItemView(Context context) {
        this(context, null);
    }

    public NavItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.NavItemView);
        textColor = typedArray.getColorStateList(R.styleable.NavItemView_navTitleColor);
        // Without navTitleColor a fallback list is built whose selected and unselected entries
        // hold the same color, so selection does not change the title color in that case.
        if (textColor == null) {
            textColor = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{-android.R.attr.state_selected},
            }, new int[]{Color.parseColor("#FF666666"),
                    Color.parseColor("#FF666666")});
        }
        title = typedArray.getString(R.styleable.NavItemView_navTitle);
        icon = typedArray.getDrawable(R.styleable.NavItemView_navIcon);
        // Recycled only after all three values have been read into fields.
        typedArray.recycle();

        initView();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        titleView.setSelected(selected);
    }

    private void initView() {
        // Inflates item_nav with this view as the root, so its views become children and the
        // findViewById calls below can find them.
        inflate(context, R.layout.item_nav, this);

        iconView = findViewById(R.id.iv_nav_item);
        // Without navIcon the image defined in the layout stays in place.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        titleView = findViewById(R.id.tv_nav_item);
        titleView.setTextColor(textColor);
        titleView.setText(title);
    }
}
