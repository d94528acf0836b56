/*
 * Shows a full-screen popup that lists TemplateContent items. showActionWindow builds the content
 * through getFsView, which fills the list with ActionAdapter (showing each item's toString) and
 * attaches the listener stored by setOnItemClickListener. The popup is then shown centred over the
 * given view. Touches outside the list's bounds, or the edit button, close it. The listener is
 * read when the view is built, so setOnItemClickListener must be called before showActionWindow.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

public class PerformTemplatePop{

	private AdapterView.OnItemClickListener itemclickListener;
	
	private ListView mContentListView;
	private PopupWindow popupWindow;
    private BaseAdapter actionAdapter;

	@SuppressLint("ResourceAsColor")
	private View getFsView(Context context, List<TemplateContent> arr) {
		LayoutInflater layoutIn = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fsView = layoutIn.inflate(R.layout.pop_perform_template, null);

		mContentListView = (ListView) fsView
				.findViewById(R.id.lv_template);
		//编辑自己
		Button bt_edit_self = (Button) fsView.findViewById(R.id.btn_edit_self);
		// Pressing this button only closes the popup.
		bt_edit_self.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mContentListView = (ListView) fsView.findViewById(R.id.lv_template);
		actionAdapter = new ActionAdapter<>(context, arr);
		mContentListView.setAdapter(actionAdapter);
		// The current listener is attached here; calling setOnItemClickListener later does not
		// change a list that is already showing.
		mContentListView.setOnItemClickListener(itemclickListener);
		mContentListView.requestFocus();

		return fsView;

	}

	private class ActionAdapter<T> extends BaseListAdapter<T> {

		public ActionAdapter(Context context, List<T> arr) {
			super(context, arr);
		}

		@Override
		protected View bindView(int index, View v, ViewGroup arg2) {
			if (v == null) {
				v = mInflater.inflate(R.layout.popup_listview_item, null);
			}
			TextView tv = (TextView) ViewHolder.get(v,
					android.R.id.text1);
			tv.setText(getItem(index).toString());
			return v;
		}
	}

	/**
	 * Hit test in screen coordinates using the raw touch position, with edges counted as inside.
	 * For example, a view at x=100 with width 200 accepts raw x from 100 to 300.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
				|| ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
	PerformTemplatePop templatePop;
	/**
	 * Does nothing if the popup was never shown or is already closed.
	 */
	public void dismiss(){
         if(popupWindow != null && popupWindow.isShowing()){
        	 popupWindow.dismiss();
         }
	}
	
	public BaseAdapter getAdapter(){
		return actionAdapter;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listene){
		this.itemclickListener = listene;
	}

	View.OnClickListener confirmListener;
	public void showActionWindow(View view, final Context context, List<TemplateContent> arr) {
		//设置全屏popupWindow
		final View viewFs = getFsView(context, arr);
		
		// Each call makes a new PopupWindow and replaces the stored reference, so dismiss acts
		// only on the latest one.
		popupWindow = new PopupWindow(viewFs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(context.getResources()
						.getColor(R.color.transparent_background)));
		viewFs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				View menuView = viewFs.findViewById(R.id.lv_template);

				// Any touch on the full-screen root outside the list's bounds closes the popup.
				// Returning true consumes every touch that reaches the root.
				if (!inRangeOfView(menuView, arg1)) {
					popupWindow.dismiss();
				}
				return true;
			}

		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
