/*
 * Confirmation dialog with a message and a negative and a positive button. It is built from the
 * dialog layout in the constructor, so the setters can be called before show. Both buttons route
 * to onClick, which dismisses the dialog when dismissOnClick is true and then calls the matching
 * listener method. show applies the window width after the window is shown.
 */
package com.zalbevik.qrcodebarcode.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.R;

public class NormalDialog extends Dialog implements View.OnClickListener {

    TextView messageText;
    TextView negativeButton;
    TextView positiveButton;
    private OnDialogClickListener listener;
    /**
     * When true, a button click dismisses the dialog before the listener runs; it starts as true.
     */
    private boolean dismissOnClick = true;
    /**
     * A value of 0 makes show fall back to dimen_290dp for the window width.
     */
    private int width;

    public NormalDialog(@NonNull Context context) {
        this(context, R.style.LeDialog);
    }

    public NormalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // Inflated without attaching to a parent; setContentView supplies the layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null, false);
        setContentView(view);

        messageText = view.findViewById(R.id.dialog_normal_text);
        negativeButton = view.findViewById(R.id.dialog_normal_negative);
        negativeButton.setOnClickListener(this);
        positiveButton = view.findViewById(R.id.dialog_normal_positive);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Resolves the string through the dialog context's resources and delegates to the String
     * overload; the other int setters work the same way.
     */
    public void setMessage(@StringRes int strId) {
        setMessage(getContext().getResources().getString(strId));
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setNegativeText(@StringRes int strId) {
        setNegativeText(getContext().getResources().getString(strId));
    }

    public void setNegativeText(String negative) {
        negativeButton.setText(negative);
    }

    public void setPositiveText(@StringRes int strId) {
        setPositiveText(getContext().getResources().getString(strId));
    }

    public void setPositiveText(String positive) {
        positiveButton.setText(positive);
    }

    public void setOnDialogListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two buttons match no case and do nothing.
        switch (v.getId()) {
            case R.id.dialog_normal_negative: {
                if (dismissOnClick) {
                    dismiss();
                }
                // With a null listener the click only dismisses.
                if (listener != null) {
                    listener.onNegativeClick();
                }
                break;
            }
            case R.id.dialog_normal_positive: {
                if (dismissOnClick) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // The size is set after super.show, so it replaces the window size set while showing; the
        // height wraps the content.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width == 0 ? getContext().getResources().getDimensionPixelSize(R.dimen.dimen_290dp) :
                            width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnDialogClickListener {
        void onNegativeClick();

        void onPositiveClick();
    }
}
