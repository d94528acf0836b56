/*
 * Shows a recommended message's content page in a web view, with a title bar and a pop-up menu for
 * forwarding, copying the link, sharing and adding to favorites. onCreate reads the forwarded
 * Message from the intent extras and appends an areacode query parameter to its content URL. Only
 * after that does it call initTitleBar, which loads that URL. The menu handlers reuse the same
 * contentUrl, detail and forwardMessage fields. addFavorite stores entries through FavoritesDao
 * and skips any detail whose JSON the DAO already reports as favorited.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.api.share.ShareHelper;
import com.obteria.macyandlarry.database.FavoritesDao;
import com.obteria.macyandlarry.entity.BaseItem;
import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.PopupWindowUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.register.manager.DomainManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendDetail extends BaseWebActivity {

	/**
	 * Holds the content URL after onCreate has appended the areacode parameter; the copy and share
	 * actions use this value, not the raw URL from the detail.
	 */
	private String contentUrl = "";

	private Message.Detail detail;
	private Message forwardMessage;
	private PopupWindowUtil<BaseItem> popupWindow;// 菜单弹出框
	/**
	 * 菜单 数据
	 */
	private List<BaseItem> menuItems;
	private ImageLoader imageLoader;
	private WebView webView;

	/**
	 * 收藏数据库操作类
	 */
	private FavoritesDao favoritesDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (getIntent().getExtras() != null) {
			forwardMessage = (Message) getIntent().getExtras().getSerializable(
					"forward_msg");
			detail = forwardMessage.getDetail();
			contentUrl = detail.getContent_url();
			// For example, "page?id=5" becomes "page?id=5&areacode=" plus the domain's area code,
			// while "page" becomes "page?areacode=" plus that code.
			if (contentUrl.contains("?")) {// 附加地区码参数
				contentUrl += "&areacode="
						+ DomainManager.getInstance().getDomain(RecommendDetail.this)
								.getAreaCode();
			} else {
				contentUrl += "?areacode="
						+ DomainManager.getInstance().getDomain(RecommendDetail.this)
								.getAreaCode();
			}

			// Must run after contentUrl is complete, because it loads that URL; when no extras
			// arrive, the page is never loaded and the title bar is not set up.
			initTitleBar();
		}
		Button btnright2 = (Button) findViewById(R.id.btn_right2);
		btnright2.setText("");
		btnright2.setVisibility(View.VISIBLE);
		btnright2.setBackgroundResource(R.drawable.ico_more);
		// Builds popupWindow and menuItems before the click listener below can use them.
		initPopupMenu(btnright2);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		findViewById(R.id.btn_right2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.showActionWindow(
								findViewById(R.id.header_layout), getContext(),
								menuItems);
					}
				});
		imageLoader = ImageLoader.getInstance();

		favoritesDao = new FavoritesDao(this);

	}

	/**
	 * 初始化菜单按钮 弹窗
	 * 
	 * @param moreBtn
	 */
	private void initPopupMenu(Button moreBtn) {
		popupWindow = new PopupWindowUtil<BaseItem>();

		// The item click handler switches on tag values 0 to 4, which line up with the first
		// argument of each item here, so a new item needs a matching case.
		menuItems = new ArrayList<BaseItem>();
		menuItems.add(new BaseItem(0, "转发", R.drawable.icon_pp_forward));
		menuItems.add(new BaseItem(1, "复制链接", R.drawable.icon_pp_copy));
		menuItems.add(new BaseItem(2, "分享到微信", R.drawable.icon_pp_wexin));
		menuItems.add(new BaseItem(3, "分享到朋友圈", R.drawable.icon_pp_class));
		menuItems.add(new BaseItem(4, "添加到收藏", R.drawable.icon_pp_favorite));
		popupWindow.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareUrl = "";
				String shareTitle = "";
				Message.Detail detail = RecommendDetail.this.detail;
				// The share image is the local file path of the cached title image. Any exception
				// here is printed and leaves shareTitle or shareUrl empty, and the chosen action
				// still runs with those values.
				try {
					shareTitle = detail.getTitle();
					String iconUrl = detail.getImage_url();
					shareUrl = imageLoader.getDiskCache().get(iconUrl)
							.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch ((Integer) v.getTag()) {
				// Forwarding passes the original Message to GroupTreeActivity together with
				// message_type 9.
				case 0:
					Bundle bundle = new Bundle();
					bundle.putSerializable("forward_msg", forwardMessage);
					bundle.putInt("message_type", 9);
					openActivity(GroupTreeActivity.class, bundle);
					break;
				case 1:
					showToast("复制成功");
					// 得到剪贴板管理器
					ClipboardManager cmb = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(contentUrl);
					break;
				case 2:
					ShareHelper.getInstance(RecommendDetail.this).share(shareTitle,
							contentUrl, shareUrl, false);
					break;
				// Items 2 and 3 differ only in the final boolean passed to ShareHelper.share.
				case 3:
					ShareHelper.getInstance(RecommendDetail.this).share(shareTitle,
							contentUrl, shareUrl, true);
					break;
				case 4:
					addFavorite(detail);
					break;
				default:
					break;
				}
				// Runs for every tag, including unknown ones, so the menu always closes after a
				// click.
				popupWindow.dismiss();
			}
		});
	}

	/** 加入收藏 */
	protected void addFavorite(Message.Detail detailObj) {
		// Both the detail and the forwarded message are needed, because the favorite stores JSON
		// of each.
		if (detailObj == null || forwardMessage == null) {
			showToast("收藏失败");
			return;
		}
		// The serialized detail is both the duplicate check key and the stored data, so two
		// details that serialize identically count as the same favorite.
		String data = GsonUtil.toJson(detailObj);
		if (favoritesDao.isFavorited(data)) {
			showToast("已收藏");
		} else {
			Favorites ff = new Favorites();
			try {
				ff.setAppType(1);// 应用类型
				ff.setTitle(detailObj.getTitle());// 标题
				ff.setIcon(new String(detailObj.getImage_url().getBytes(
						("utf-8"))));// 图标地址
				ff.setData(data);// 详细信息
				ff.message_json = GsonUtil.toJson(forwardMessage);
				// The creation time is the current time formatted as "yyyy-MM-dd HH:mm:ss"; the
				// original time is copied from the message.
				ff.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.CHINA).format(System.currentTimeMillis()));
				ff.setOriginalTime(forwardMessage.getCreated_at());
				favoritesDao.insert(ff);
				showToast("收藏成功");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("收藏失败");
			}
		}

	}

	protected void initTitleBar() {
		ImageButton ib = (ImageButton) findViewById(R.id.image_btn_left);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.title)).setText("推荐内容");

		ImageButton ibRight = (ImageButton) findViewById(R.id.image_btn_right);
		ibRight.setVisibility(View.GONE);
		ibRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// Loads contentUrl into the web view held by the base class.
		webView = super.webView;
		webView.loadUrl(contentUrl);
	}

	@Override
	protected PBWebView createWebView() {
		// The base class obtains its web view from the PBWebView with id webview_layout in the
		// layout returned by getLayoutId.
		return (PBWebView) findViewById(R.id.webview_layout);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_recomand_detail;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// popupWindow is created unconditionally in onCreate, so the pop-up can be dismissed here
		// even when the page was never loaded.
		popupWindow.dismiss();

	}

}
