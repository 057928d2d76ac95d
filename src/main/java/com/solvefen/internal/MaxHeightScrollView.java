/*
 * ScrollView whose height is capped at three sevenths of the display height, so long text scrolls
 * inside the dialog instead of growing it.
 */
package com.solvefen.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
	private Context context;

	public MaxHeightScrollView(Context context) {
		super(context);
		setContext(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	private void setContext(Context c) {
		context = c;
	}

	// 最大高度限制为屏幕高度的 3/7
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// The context must be an Activity. Otherwise the cast fails, the error is printed, and
			// the parent's height spec is used unchanged.
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// For example, a display 1920 pixels high gives (int)(1920*3/7) = 822, which is passed
			// as an AT_MOST limit.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (metrics.heightPixels * 3.0F / 7.0F),
					MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
