/*
 * Shows an update prompt as a full-screen translucent activity built from UpdateView. The
 * UpdateInfo comes from the "info" extra, and without it the activity closes at once. Each button
 * reports to the listener stored in UpdateListenerHolder and then clears it, so the listener fires
 * once per prompt. The activity then closes without animation.
 */
package com.solvefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvefen.internal.UpdateListenerHolder;
import com.solvefen.internal.UpdateView;
import com.solvefen.util.SpHelper;
import com.solvefen.util.UpdateStatusHelper;

/**
 * 模拟弹出对话框
 */
public class UpdateActivity extends Activity {

	private UpdateView updateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that the window is created translucent.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		updateView = new UpdateView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setFinishOnTouchOutside(false);
		setContentView(updateView, params);

		bindUpdateInfo();
	}

	/**
	 * Back is swallowed, so the prompt can only be left through its two buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	private void bindUpdateInfo() {
		Bundle data = getIntent().getExtras();
		final UpdateInfo updateInfo = data == null ? null : data.getParcelable("info");
		if (updateInfo != null) {
			updateView.setBtnBgColor(updateInfo.getBtnBgColor());
			updateView.setUpdateMsg(updateInfo.getUpdateMsg());
			updateView.setTitle(updateInfo.getTitle());
			updateView.setLogoResId(updateInfo.getLogoResId());
			// In a forced update the cancel button reads Exit and reports onForceExit instead of
			// onCancel.
			if (updateInfo.isForceUpdate())
				updateView.setCancelText("Exit");
			updateView.setCancleListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (UpdateListenerHolder.listener != null) {
							if (updateInfo.isForceUpdate())
								UpdateListenerHolder.listener.onForceExit();
							else
								UpdateListenerHolder.listener.onCancel();
							UpdateListenerHolder.listener = null;
						}
						UpdateActivity.this.closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			updateView.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UpdateListenerHolder.listener != null) {
						UpdateListenerHolder.listener.onUpdate();
					}
					UpdateStatusHelper.startUpdate(UpdateActivity.this, updateInfo.getUpdateTarget(), true);
					UpdateListenerHolder.listener = null;
					UpdateActivity.this.closeActivity();
				}

			});

			// Records when the prompt was last shown, as epoch milliseconds in the shared update
			// preferences.
			SpHelper.putCommonValue(UpdateActivity.this, "sp_key_last_show_time", Long.valueOf(System.currentTimeMillis()));
			if (UpdateListenerHolder.listener != null) {
				UpdateListenerHolder.listener.onShow();
			}
		} else {
			closeActivity();
		}
	}

	private void closeActivity() {
		finish();
		// Zero animation ids remove the closing transition.
		overridePendingTransition(0, 0);
	}
}
