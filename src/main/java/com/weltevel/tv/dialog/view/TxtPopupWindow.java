/*
 * A fixed-width popup that takes no focus and shows one line of tip text set through setTips. A
 * static helper places any PopupWindow up and to the left of an anchor view.
 */
package com.weltevel.tv.dialog.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;

public class TxtPopupWindow extends PopupWindow {
	
	private TextView tv_name;
		
	public TxtPopupWindow(Context context) {
		super(context);
		
		// Because the popup is not focusable, key focus stays with the window beneath it, and the
		// transparent ColorDrawable lets the inflated layout draw its own background.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_200));
		setOutsideTouchable(false);
		setFocusable(false);
		setBackgroundDrawable(new ColorDrawable(0));
		
		View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_txt, null,false);
		tv_name = view.findViewById(R.id.tv_name);
		setContentView(view);
	}
	
	public void setTips(String tips) {
		if(tv_name!=null) {
			tv_name.setText(tips);
		}
	}

	public static void showUBAsDropDown(PopupWindow popupWindow,View anchor) {
		// Shifts the window dp_60 left and dp_50 up from the anchor's bottom edge. Gravity.RIGHT
		// aligns it to the anchor's right side.
		int y= AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_50);
		// Both offsets end up negative: x is negated here and y is negated in the call.
		int x = -AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_60);
		PopupWindowCompat.showAsDropDown(popupWindow, anchor, x, -y, Gravity.RIGHT);
	}
}
