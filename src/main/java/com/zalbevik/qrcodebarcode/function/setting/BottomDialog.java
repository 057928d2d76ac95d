/*
 * Shows a bottom-anchored, full-width dialog that lists languages and reports the one the user
 * taps. The caller passes the list and a listener first. onCreate runs on the first show and
 * builds the RecyclerView and an adapter from that list, registering this dialog as the adapter's
 * listener. A tap goes from the adapter to onLanguageSelected, which forwards it to the caller's
 * listener and then closes the dialog. show and dismiss skip the call when the context is null or
 * is a finishing or destroyed Activity, and they log any exception instead of throwing it.
 */
package com.zalbevik.qrcodebarcode.function.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zalbevik.qrcodebarcode.R;
import com.zalbevik.qrcodebarcode.bean.QrCodeLanguage;
import com.renrazo.global.util.Logger;

import java.util.List;

public class BottomDialog extends Dialog implements SelectLanguageAdapter.OnLanguageSelectedListener {
    private Context context;
    private RecyclerView languageList;
    private ImageView closeButton;
    private List<QrCodeLanguage> languages;
    private OnLanguageSelectListener listener;

    public BottomDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
    }

    public void setListener(OnLanguageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the first show, because onCreate reads the list only once; the list is
     * kept by reference, not copied.
     */
    public void setLanguages(List<QrCodeLanguage> languages) {
        this.languages = languages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(vv -> dismiss());
        languageList = view.findViewById(R.id.rv_language);
        // With a null or empty list no layout manager or adapter is set, so the list area stays
        // empty.
        if (languages != null && languages.size() > 0) {
            languageList.setLayoutManager(new LinearLayoutManager(context));
            languageList.addItemDecoration(
                    new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            SelectLanguageAdapter adapter = new SelectLanguageAdapter(context, languages);
            adapter.setListener(this);
            languageList.setAdapter(adapter);
        }
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The cast relies on the layout params that setContentView gives the view, so this must
        // stay after that call.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        // Stretches the content to the full display width in pixels, for example 1080 on a screen
        // 1080 pixels wide.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);
        setCanceledOnTouchOutside(true);//外部点击取消
        //设置弹窗位置
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context)
                .isDestroyed())) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException("BottomDialog", e);
        }
    }

    @Override
    public void dismiss() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context)
                .isDestroyed())) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException("BottomDialog", e);
        }
    }

    @Override
    public void onLanguageSelected(int position, QrCodeLanguage language) {
        if (listener != null) {
            listener.onLanguageSelected(position, language);
        }
        dismiss();
    }

    /**
     * Callback the caller registers through setListener; it receives the adapter position and the
     * item of the tapped row.
     */
    public interface OnLanguageSelectListener {
        void onLanguageSelected(int position, QrCodeLanguage language);
    }
}
