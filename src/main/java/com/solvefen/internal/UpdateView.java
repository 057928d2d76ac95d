/*
 * Builds the update dialog entirely in code: a dimmed full-screen RelativeLayout holding a centred
 * white rounded card. The card contains a logo area, a title, a scrollable message and two
 * weighted buttons. The constructors end in initViews, which creates every child and keeps the
 * ones the setters need in fields. UpdateActivity then fills in the texts, logo, button color and
 * click handlers through the setters.
 */
package com.solvefen.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvefen.util.UpdateUtils;

/**
 * Colors and sizes are fixed in code; only the texts, logo, update-button color and click handlers
 * can be changed afterwards.
 */
public class UpdateView extends RelativeLayout {
    private LinearLayout buttonLayout;
    private TextView cancelButton;
    private TextView sureButton;
    /**
     * Kept for the dp conversions, screen size lookups and inflation done after construction.
     */
    private Context context;
    private RelativeLayout logoContainer;
    private TextView titleView;
    private TextView messageView;

    public UpdateView(Context context) {
        this(context, null);
    }

    public UpdateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpdateView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Alpha 7f on black dims whatever lies behind the translucent activity to about half.
        setBackgroundColor(Color.parseColor("#7f000000"));
        // Each side gets a tenth of the screen width as padding. On a 1080 px wide screen that is
        // 108 px per side, which leaves the card 864 px wide.
        setPadding((int) (UpdateUtils.getScreenWidth(context) / 10.0f), 0, (int) (UpdateUtils.getScreenWidth(this.context) / 10.0f), 0);
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = UpdateUtils.dp2px(this.context, 13.0f);
        contentLayout.setPadding(padding, padding, padding, padding);
        contentLayout.setBackgroundDrawable(UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor("#ffffff")));
        RelativeLayout.LayoutParams rlpContent = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The card is centred both ways over the dimmed background.
        rlpContent.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, rlpContent);
        this.logoContainer = new RelativeLayout(this.context);
        // The logo row has a fixed 48dp height whatever logo is placed in it.
        LinearLayout.LayoutParams llpLogoContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UpdateUtils.dp2px(this.context, 48.0f));
        llpLogoContainer.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(this.logoContainer, llpLogoContainer);
        ImageView logoImg = new ImageView(this.context);
        // If no logo drawable is found, the image stays empty but the row keeps its 48dp height.
        Drawable logo = UpdateUtils.getLogoDrawable(this.context);
        if (logo != null) {
            logoImg.setImageDrawable(logo);
        }
        RelativeLayout.LayoutParams rlpLogoImg = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        rlpLogoImg.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.logoContainer.addView(logoImg, rlpLogoImg);
        this.titleView = new TextView(this.context);
        this.titleView.setTextColor(Color.parseColor("#000000"));
        this.titleView.setTextSize(20.0f);
        LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llpTitle.gravity = Gravity.CENTER_HORIZONTAL;
        llpTitle.topMargin = UpdateUtils.dp2px(this.context, 15.0f);
        contentLayout.addView(this.titleView, llpTitle);
        // Only the message sits in the height-capped scroll view, so the title and buttons stay
        // visible however long the text is.
        MaxHeightScrollView sv = new MaxHeightScrollView(this.context);
        sv.setVerticalScrollBarEnabled(false);
        sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentLayout.addView(sv, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout messageContainer = new LinearLayout(this.context);
        messageContainer.setOrientation(LinearLayout.VERTICAL);
        sv.addView(messageContainer, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.messageView = new TextView(this.context);
        this.messageView.setTextSize(14.0f);
        this.messageView.setTextColor(Color.parseColor("#4C4C4C"));
        // Adds 3dp of extra space between lines and keeps the normal multiplier of 1.
        this.messageView.setLineSpacing(UpdateUtils.dp2px(this.context, 3.0f), 1.0f);
        LinearLayout.LayoutParams llpMessage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llpMessage.topMargin = UpdateUtils.dp2px(this.context, 7.0f);
        messageContainer.addView(this.messageView, llpMessage);
        this.buttonLayout = new LinearLayout(this.context);
        this.buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llpButtons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llpButtons.topMargin = UpdateUtils.dp2px(this.context, 15.0f);
        contentLayout.addView(this.buttonLayout, llpButtons);
        this.cancelButton = new TextView(this.context);
        // Each button background is a state drawable of two 8dp rounded rectangles: the same color
        // at full alpha and at alpha b3.
        this.cancelButton.setBackgroundDrawable(UpdateUtils.createStateDrawable(UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor("#FFDFDFDF")),UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor("#b3DFDFDF"))));
        this.cancelButton.setTextColor(Color.parseColor("#FFFFFF"));
        this.cancelButton.setText("Later");
        // setAllCaps exists only from API 14, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.cancelButton.setAllCaps(false);
        }
        this.cancelButton.setTextSize(20.0f);
        this.cancelButton.setGravity(Gravity.CENTER);
        // Both buttons have zero width and weight 1, so they split the row equally after the
        // update button's 7dp left margin.
        LinearLayout.LayoutParams llpCancel = new LinearLayout.LayoutParams(0, UpdateUtils.dp2px(this.context, 40.0f));
        llpCancel.weight = 1.0f;
        this.buttonLayout.addView(this.cancelButton, llpCancel);
        this.sureButton = new TextView(this.context);
        this.sureButton.setBackgroundDrawable(UpdateUtils.createStateDrawable(UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor("#FF85a5ff")),UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor("#b385a5ff"))));
        this.sureButton.setTextColor(Color.parseColor("#FFFFFF"));
        this.sureButton.setText("Update");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.sureButton.setAllCaps(false);
        }
        this.sureButton.setTextSize(20.0f);
        this.sureButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llpUpdate = new LinearLayout.LayoutParams(0, UpdateUtils.dp2px(this.context, 40.0f));
        llpUpdate.weight = 1.0f;
        llpUpdate.leftMargin = UpdateUtils.dp2px(this.context, 7.0f);
        this.buttonLayout.addView(this.sureButton, llpUpdate);
    }

    /**
     * The value -1 keeps the default logo. Any other id is inflated as a layout and replaces the
     * logo row's children, centred. An id that fails to inflate is ignored, and the default logo
     * stays.
     */
    public void setLogoResId(int id) {
        if (id != -1) {
            try {
                // With a null root the inflated view's own layout params are dropped; the centred
                // wrap-content params below replace them.
                View v = LayoutInflater.from(this.context).inflate(id, null, false);
                if (v != null) {
                    this.logoContainer.removeAllViews();
                    RelativeLayout.LayoutParams rlpLogoImg = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rlpLogoImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                    this.logoContainer.addView(v, rlpLogoImg);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setTitle(String title) {
        // The title is set as plain text, unlike the message, which is parsed as HTML.
        this.titleView.setText(title);
    }

    public void setUpdateMsg(String msg) {
        // Tabs are removed before HTML parsing. msg must not be null, since replace is called on
        // it.
        this.messageView.setText(Html.fromHtml(msg.replace("\t", "")));
    }

    public void setCancelText(String text) {
        // Null or blank text is ignored, so the cancel button keeps Later.
        if (text != null && text.trim().length() > 0) {
            this.cancelButton.setText(text);
        }
    }

    public void setBtnBgColor(String bgColor) {
        // Colors rejected by isValidColor leave the default background in place.
        if (UpdateUtils.isValidColor(bgColor)) {
            // The second rectangle's color is bgColor with its alpha forced to b3, mirroring the
            // default button pair.
            this.sureButton.setBackgroundDrawable(UpdateUtils.createStateDrawable(UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor(bgColor)),UpdateUtils.createRoundDrawable(UpdateUtils.dp2px(this.context, 8.0f), Color.parseColor(toTranslucentColor(bgColor)))));
        }
    }

    /**
     * eg:#FF6163F3 -> #b36163F3
     */
    private String toTranslucentColor(String color) {
        // A 7-character #RRGGBB gets b3 as its alpha, so #85a5ff becomes #b385a5ff. A 9-character
        // #AARRGGBB has its alpha replaced, so #80112233 becomes #b3112233. Any other length is
        // returned unchanged.
        if (color.length() == 7) {
            color = "#b3" + color.replace("#", "");
        } else if (color.length() == 9) {
            String tempColor = color.replace("#", "");
            color = "#b3" + tempColor.substring(2, tempColor.length());
        }
        return color;
    }

    /**
     * 点击取消
     */
    public void setCancleListener(View.OnClickListener listener) {
        // A null listener is ignored and leaves any earlier one in place.
        if (listener != null) {
            this.cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * 点击更新
     */
    public void setSureListener(View.OnClickListener listener) {
        // Null is ignored here too, as it is for the cancel button.
        if (listener != null) {
            this.sureButton.setOnClickListener(listener);
        }
    }
}
