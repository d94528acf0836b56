/*
 * Builds and shows a PopupWindow that lists items of type T, in one of two layouts chosen by
 * setFullscreenMode. Fullscreen mode inflates a layout with a ListView backed by ActionAdapter and
 * shows an optional title. Row clicks there go to the AdapterView listener, and touches outside
 * the list dismiss the window. Otherwise a vertical LinearLayout of TextViews, one per item with
 * separator images between them, is placed under the anchor view near the right edge. Taps in that
 * layout go to the View listener, with the item index as the tag. Listeners, title and mode are
 * read when showActionWindow builds the views, so they must be set before it is called.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.BaseItem;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

public class PopupWindowUtil<T>{

	/**
	 * Replaced on every showActionWindow call; dismiss acts on the most recent one.
	 */
	public PopupWindow popupWindow;
	boolean mbFullscreen = false;
	ListView mContentListView = null;

	String mTitle = "";
	int width = 0;

	private BaseAdapter actionAdapter;
	private OnClickListener listener;
	AdapterView.OnItemClickListener itemclickListener;

	OnClickListener clickListener;
	/**
	 * Arbitrary caller payload kept alongside the popup; the class itself only stores and returns
	 * it.
	 */
	Object mData;
	/**
	 * Builds a left-aligned, transparent, white-text button with 8dp horizontal and 12dp vertical
	 * padding. Its tag holds the given index, and clicks go to the View listener set by
	 * setItemClickListener.
	 */
	private Button getButton(Context context, String text, int tag) {
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextColor(context.getResources().getColor(R.color.white));
		btn.setTag(tag);
		Rect mPadding = new Rect();
		mPadding.left = DensityUtil.dip2px(context, 8);
		mPadding.top = DensityUtil.dip2px(context, 12);
		mPadding.right = DensityUtil.dip2px(context, 8);
		mPadding.bottom = DensityUtil.dip2px(context, 12);
		btn.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
		btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setOnClickListener(listener);
		return btn;
	}

	@SuppressLint("ResourceAsColor")
	private View getFsView(Context context, List<T> datas) {
		LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = l.inflate(R.layout.act_popwindow_fullscreen, null);
		mContentListView = (ListView)layout.findViewById(R.id.pop_content_list);
		actionAdapter = new ActionAdapter(context, datas);
		// The title section is made visible only when a non-empty title was set through setTilte.
		if(mTitle!=null && mTitle.length()>0){
			View title = layout.findViewById(R.id.title_section);
			title.setVisibility(View.VISIBLE);
			((TextView)title.findViewById(R.id.title)).setText(mTitle);
		}

		mContentListView.setAdapter(actionAdapter);
		// The listener is attached now, so a later setOnItemClickListener call does not change a
		// list that is already built.
		mContentListView.setOnItemClickListener(itemclickListener);
		mContentListView.requestFocus();
		return layout;
	}

	private static ImageView getImageView(Context context){
		ImageView popImg = new ImageView(context);
		// Separator image stretched to the full width between text rows.
		popImg.setBackgroundResource(R.drawable.dis_popup_side);
		popImg.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return popImg;
	}

	/**
	 * 判断事件是否在目标view内
	 * @param view
	 * @param ev
	 * @return
	 */
	private boolean inRangeOfView(View view, MotionEvent ev){
		// Compares raw screen coordinates with the view's on-screen bounds, edges included.
		// Example: a view at (100, 200) sized 50x40 contains raw (150, 240) but not (151, 240).
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())){
			return false;
		}
		return true;
	}

	public BaseAdapter getAdapter(){
		return actionAdapter;
	}
	public Object getItemData(){
		return mData;
	}

	public TextView getTextView(Context context, String text, int drawable, int tag) {
		TextView tView = new TextView(context);

		// -1 means no icon. Otherwise the drawable gets bounds from its minimum size, which
		// setCompoundDrawables requires, and sits left of the text with 5px spacing.
		if(drawable!=-1) {
			Drawable abc = context.getResources().getDrawable(drawable);
			abc.setBounds(0, 0, abc.getMinimumWidth(), abc.getMinimumHeight());
			tView.setCompoundDrawables(abc,null,null,null);
			tView.setCompoundDrawablePadding(5);
		}
		tView.setText(text);
		tView.setTag(tag);
		tView.setTextColor(context.getResources().getColor(
				R.color.white));
		// getDimension already returns pixels, so the size is applied in PX units to avoid scaling
		// it twice.
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.pop_title_fontsize));
		Rect mPadding = new Rect();
		mPadding.left = DensityUtil.dip2px(context, 8);
		mPadding.top = DensityUtil.dip2px(context, 12);
		mPadding.right = DensityUtil.dip2px(context, 8);
		mPadding.bottom = DensityUtil.dip2px(context, 12);
		tView.setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
		tView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tView.setBackgroundColor(context.getResources().getColor(
				R.color.grey));
		// listener is captured when the row is created; a later setItemClickListener call does not
		// affect existing rows.
		tView.setOnClickListener(listener);

		return tView;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(Context context, List<T> datas) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(context.getResources().getColor(R.color.black));
		// Separators go only between rows: 3 items give text, image, text, image, text, which is
		// five children. Each row's tag is its index i, which a click listener can read back with
		// getTag.
		for (int i=0;i<datas.size();i++) {
			String text = datas.get(i).toString();
			int drawable = -1;
			// BaseItem entries supply an icon resource; items of other types show only their
			// toString text.
			if(datas.get(i) instanceof BaseItem){
				drawable = ((BaseItem)datas.get(i)).getDrawable();
			}
			if(i!=datas.size()-1) {
				TextView tV = getTextView(context, text, drawable, i);
				ImageView imgV = getImageView(context);
				ll.addView(tV);
				ll.addView(imgV);
			}
			else {
				ll.addView(getTextView(context, text,drawable, i));
			}
		}
		return ll;
	}

	/**
	 * Renders each item's toString into android.R.id.text1 of popup_listview_item, and reuses
	 * convertView when the list recycles a row.
	 */
	private class ActionAdapter extends BaseListAdapter<T> {

		public ActionAdapter(Context ctx, List<T> datas) {
			super(ctx, datas);
		}

		@Override
		protected View bindView(final int position, View convertView,
								ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.popup_listview_item, null);
			}
			TextView title = ViewHolder.get(view, android.R.id.text1);
			title.setText(getItem(position).toString());
			return view;
		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemclickListener){
		this.itemclickListener = itemclickListener;
	}

	public void setFullscreenMode(boolean mbFullscreen){
		this.mbFullscreen = mbFullscreen;
	}

	public void setItemClickListener(OnClickListener listener){
		this.listener = listener;
	}

	public void setTilte(String title){
		this.mTitle = title;
	}

	public void dismiss(){
		// Does nothing before the first show, or when the window is already closed.
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	public void setItemData(Object data){
		this.mData = data;
	}

	public void showActionWindow(View btn, Context context, List<T> datas) {
		if (mbFullscreen){

			// A full-screen window shown centred over the anchor's window; being focusable and
			// outside-touchable lets the back key and outside taps close it.
			final View layout = getFsView(context, datas);
			popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// Color.alpha(128) takes the top byte of 128, which is 0, so this background is fully
			// transparent.
			Drawable dw = new ColorDrawable(Color.alpha(128));
			popupWindow.setBackgroundDrawable(dw);
			// Touches that reach the root layout outside the list's on-screen bounds dismiss the
			// window; the listener returns true, so it consumes every touch it receives.
			layout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View view = layout.findViewById(R.id.pop_content_list);
					if(!inRangeOfView(view, event)){
						popupWindow.dismiss();
					} //无效点击
					return true;
				}
			});
			popupWindow.showAtLocation(btn, Gravity.CENTER, 0,0);
		}
		else {
			int[] location = new int[2];
			// The popup width is the popupWindow_width dimension in pixels; this local value is
			// used here, not the field of the same name.
			int width = context.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
			btn.getLocationOnScreen(location);

			View pView = getView(context, datas);
			popupWindow = new PopupWindow(pView,
					width, LayoutParams.WRAP_CONTENT);

			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			Drawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = wm.getDefaultDisplay().getWidth();
			// x is the screen width minus popupWindow_margin (for example, 1080 - 300 = 780 px),
			// and y is the anchor's bottom edge on screen, so the list drops just under the
			// button.
			int offsetX = (int)(screenWidth - context.getResources().getDimension(R.dimen.popupWindow_margin));

			popupWindow.showAtLocation(btn, Gravity.NO_GRAVITY, offsetX, location[1] + btn.getHeight());
		}
	}
}
