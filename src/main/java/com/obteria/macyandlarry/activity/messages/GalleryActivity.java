/*
 * Shows a pageable set of images taken from the application-wide data map. onCreate sets the
 * layout, wires the back button and title, finds the pager, and then reads the "resourses" entry.
 * When that entry is missing or has no content, the pager gets no adapter and stays empty.
 * Whatever opens this screen must therefore store a ResDescription under that key first.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.ImagePagerAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.ResDescription;

/**
 * 资源图片查看
 */
public class GalleryActivity extends BaseActivity {
	private ViewPager viewPager;
	private ImagePagerAdapter imageAdapter;

	protected void initTitleBar() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.image_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("查看图片");
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.pic_pager);
	}

	private void loadResources() {
		// The key must match the writer's spelling exactly. Any other key returns nothing, and the
		// gallery then shows no images and no message.
		Object obj = ((UxinApplication) getApplicationContext()).getGlobData().get("resourses");
		if (obj != null) {
			ResDescription resDescription = (ResDescription) obj;
			if (resDescription != null && resDescription.hasContent()) {
				imageAdapter = new ImagePagerAdapter(getContext(), resDescription.res_list);
				viewPager.setAdapter(imageAdapter);
				// The gallery always opens on the first image of res_list.
				viewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery);
		initTitleBar();
		initViewPager();
		loadResources();
	}
}
