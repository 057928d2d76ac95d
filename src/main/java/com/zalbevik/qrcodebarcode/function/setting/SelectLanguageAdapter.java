/*
 * Binds a list of languages to rows that show a name and a selection mark, and reports row taps.
 * Each bound row shows the item's name and marks both the name and the check view by the item's
 * isSelected flag. It also gets a click listener that passes the bound position and item to the
 * one registered listener, which is BottomDialog here. The list is held by reference, so changes
 * to it appear only once rows are bound again.
 */
package com.zalbevik.qrcodebarcode.function.setting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevik.qrcodebarcode.R;
import com.zalbevik.qrcodebarcode.bean.QrCodeLanguage;

import java.util.List;

public class SelectLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<QrCodeLanguage> languages;
    private OnLanguageSelectedListener listener;

    public void setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    public SelectLanguageAdapter(Context context, List<QrCodeLanguage> languages) {
        this.context = context;
        this.languages = languages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.item_select_language, null);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final QrCodeLanguage language = languages.get(position);
        if (viewHolder instanceof LanguageViewHolder) {
            LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            holder.nameView.setText(language.getName());
            holder.nameView.setSelected(language.isSelected());
            // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a
            // row is selected.
            holder.selectedView.setVisibility(language.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // The lambda captures the position and item from this bind; a tap while no listener is
            // set does nothing.
            viewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLanguageSelected(position, language);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return languages == null ? 0 : languages.size();
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View selectedView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int position, QrCodeLanguage language);
    }
}
