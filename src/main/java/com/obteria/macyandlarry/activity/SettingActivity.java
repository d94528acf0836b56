/*
 * Builds the "mine"/settings screen. initViews wires each row to a native screen or a web page and
 * shows or hides rows by whether the user is a teacher. onResume fills the profile header, loads
 * school and class names through AboutHelper, and starts a contacts sync when a stored preference
 * flag asks for one. A sync shows a progress dialog and calls ContactsApi; its two listener fields
 * update local contacts, preference flags and SyncStateManager, then close the dialog. The
 * refreshPending flag is set by a ResetContactsEvent or a class or city selection result, and is
 * consumed by the next loadSsoInfo.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.contacts.ContactsApi;
import com.obteria.macyandlarry.business.ContactBusiness;
import com.obteria.macyandlarry.business.event.ResetContactsEvent;
import com.obteria.macyandlarry.business.event.SSOAuthEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.business.url.PageUrlBuilder;
import com.obteria.macyandlarry.business.SyncStateManager;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.register.activity.SelectCityActivity;
import com.valrivel.register.activity.SelectClassActivity;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * 我的（设置）
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends BaseActivity {

	private ImageView headerImage;
	private ImageLoader imageLoader;
	private TextView schoolNameText;
	private TextView classNameText;
	/**
	 * Latest auth info, set by the loadSsoInfo callback or by a successful SSOAuthEvent;
	 * navigateToSelection reads it for area, school and registration flag.
	 */
	private SSOAuthInfo ssoAuthInfo;
	/**
	 * Assigned to this in onCreate before initViews runs; several click listeners start pages
	 * through it.
	 */
	private Context context;
	private AboutHelper aboutHelper;
	/**
	 * Reloaded on every onResume; navigateToSelection calls isTeacher on this field, while
	 * initViews uses its own local copy.
	 */
	private User user;
	/**
	 * When true, the next loadSsoInfo refreshes SSO info and always requests login instead of
	 * using fetched data; loadSsoInfo resets it to false at the end.
	 */
	private boolean refreshPending = false;

	/**
	 * Runs when ContactsApi.updateContacts succeeds: it rebuilds local contacts, then records the
	 * outcome before closing the dialog opened by syncContacts.
	 */
	protected Response.Listener<Void> syncListener = new Response.Listener<Void>() {
		@Override
		public void onResponse(Void response) {
			ContactBusiness busi = new ContactBusiness();
			busi.resetContacts(getApplicationContext());

			// Raises the friends refresh flag and clears the contacts flag. onResume checks only
			// CONTACTS_REFRESH_KEY, so clearing it stops another sync on the next resume.
			PreferencesUtils.putBoolean(getPageContext(), FriendsActivity.FRIENDS_REFRESH_KEY, true);
			PreferencesUtils.putBoolean(getPageContext(), ContactBusiness.CONTACTS_REFRESH_KEY, false);
			SyncStateManager.getInstance().markSyncSuccess();
			DialogUtil.getInstance().dismissProgressDialog();

		}
	};

	/**
	 * On failure it clears the cached author info, marks the sync as failed and shows the failure
	 * tip followed by the parsed error. CONTACTS_REFRESH_KEY is left as it was, so if it was set,
	 * the next onResume syncs again.
	 */
	private Response.ErrorListener syncErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			CacheManager.clearAuthorInfo();
			SyncStateManager.getInstance().markSyncError();

			DialogUtil.getInstance().dismissProgressDialog();
			String msg = getString(R.string.update_contacts_failure_tip) + ":" + new ErrorMessageParser().getErrorMessage(SettingActivity.this, arg0);
			DialogUtil.showDialog(SettingActivity.this, msg);
		}
	};

	/**
	 * Reads domain and user once; the listeners capture these final locals, and the teacher-only
	 * or student-only rows are chosen at this point and not re-evaluated on resume.
	 */
	private void initViews() {

		final Domain domain = DomainManager.getInstance().getDomain(this);
		final User user = ProcessUtil.getUser(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.bottom_tab_4));
		ImageView imgRight = (ImageView) findViewById(R.id.image_btn_right);

		findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, UserInfoActivity.class);
				intent.putExtra("preview", getString(R.string.bottom_tab_4));
				startActivity(intent);
			}
		});

		findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AboutHelper(getPageContext()).openAbout(getPageContext());
			}
		});

		//老师只开放给郑州高新区用户
		if (user != null && user.isTeacher() && getString(R.string.area_code_zheng_zhou_gao_xin_qu).equals(domain.getAreaCode())) {
			findViewById(R.id.repair_line).setVisibility(View.VISIBLE);
			View view = findViewById(R.id.repair_layout);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至老师意见反馈的web页面
					if (domain != null && !TextUtils.isEmpty(domain.getVfs_url())) {
						// The page address is the domain's vfs_url followed by the
						// setting_repair_url string resource; the click does nothing when vfs_url
						// is empty.
						Bundle bundle = new Bundle();
						bundle.putString("url", domain.getVfs_url() + getString(R.string.setting_repair_url));
						bundle.putString("title", getString(R.string.repair_feedback));
						startPage(UXinPublicWebActivity.class, bundle);
					}
				}
			});
		}

		//在线客服
		findViewById(R.id.qianniukefu_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts through the context field, which onCreate sets before initViews; the
				// address comes from PageUrlBuilder.
				Intent intent = new Intent(context, UXinPublicWebActivity.class);
				String url = new PageUrlBuilder().getPageUrl(context, 4148);
				intent.putExtra("url", url);
				intent.putExtra("title", "在线客服");
				intent.putExtra("webTitle", true);
				context.startActivity(intent);
			}
		});

		schoolNameText = (TextView) findViewById(R.id.tv_content_myschool);
		classNameText = (TextView) findViewById(R.id.tv_content_myclass);

		findViewById(R.id.rl_my_school).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至web界面
				Intent intent = new Intent();
				intent.setClass(context, UXinPublicWebActivity.class);
				intent.putExtra("title", getString(R.string.my_school_content));
				// Teachers get the teacher edit-school path appended to tms_url, and everyone
				// else, including a null user, gets the student path; the class row below follows
				// the same rule.
				if (user != null && user.isTeacher()) {
					intent.putExtra("url", domain.getTms_url() + getString(R.string.teacher_edit_school_url));
				} else {
					intent.putExtra("url", domain.getTms_url() + getString(R.string.student_edit_school_url));
				}
				startActivity(intent);
			}
		});

		findViewById(R.id.rl_my_class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至web界面
				Intent intent = new Intent();
				intent.setClass(context, UXinPublicWebActivity.class);
				intent.putExtra("title", getString(R.string.my_class_content));
				if (user != null && user.isTeacher()) {
					intent.putExtra("url", domain.getTms_url() + getString(R.string.teacher_edit_class_url));
				} else {
					intent.putExtra("url", domain.getTms_url() + getString(R.string.student_edit_class_url));
				}
				startActivity(intent);
			}
		});

		// Class member row and its divider are made visible only for a teacher.
		if (user != null && user.isTeacher()) {
			findViewById(R.id.class_member_line).setVisibility(View.VISIBLE);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_class_member);
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至班级成员的web页面
					Intent intent = new Intent();
					intent.setClass(context, UXinPublicWebActivity.class);
					intent.putExtra("title", getString(R.string.my_class_member_content));
					intent.putExtra("url", domain.getTms_url() + getString(R.string.teacher_class_member));
					startActivity(intent);
				}
			});
		}

		findViewById(R.id.cache_manager_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, CacheManagerActivity.class));
			}
		});

		RelativeLayout myOrder = (RelativeLayout)findViewById(R.id.my_order_layout);
		// Order row is made visible and clickable only when a user exists and is not a teacher.
		if (user != null && !user.isTeacher()) {
			myOrder.setVisibility(View.VISIBLE);
			findViewById(R.id.my_order_line).setVisibility(View.VISIBLE);
			myOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", getString(R.string.my_order_str));
					bundle.putString("url", domain.getTms_url() + getString(R.string.my_order_pay_url));
					bundle.putInt("mType", 4150);
					startPage(UXinPublicWebActivity.class, bundle);
				}
			});
		}

		// Points row is made visible for every user. In its URL, Uri.encode turns a register name
		// such as "a b" into "a%20b" before it is appended.
		RelativeLayout yxjfRL = (RelativeLayout)findViewById(R.id.yxjfen_layout);
		yxjfRL.setVisibility(View.VISIBLE);
		findViewById(R.id.yxjfen_line).setVisibility(View.VISIBLE);
		yxjfRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				StringBuilder sb = new StringBuilder();
				// Produces ub_url + yxjfen path + "?username=" + register name + "&areacode=" +
				// area code, each encoded for the query.
				sb.append(domain.getUb_url())
						.append(getString(R.string.yxjfen_url))
						.append("?username=").append(Uri.encode(user.getRegisterName()))
						.append("&areacode=").append(Uri.encode(domain.getAreaCode()));
				bundle.putString("url", sb.toString());
				startPage(UXinPublicWebActivity.class, bundle);
			}
		});

		findViewById(R.id.collection_manager_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, FavoritesActivity.class));
			}
		});

		findViewById(R.id.stucard_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, com.obteria.macyandlarry.activity.ecard.ElectricStudentCardActivity.class).putExtra("fromHome", false));
			}
		});

		// The header view and the shared ImageLoader are kept in fields because onResume, which
		// runs after onCreate, draws the avatar with them.
		headerImage = (ImageView) this.findViewById(R.id.header);
		imageLoader = ImageLoader.getInstance();

		findViewById(R.id.settings_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SettingMoreActivity.class));
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void loadSsoInfo() {
		// Shows the school name and the class names joined with "、"; a null authInfo leaves the
		// views unchanged.
		Response.Listener<SSOAuthInfo> callback = new Response.Listener<SSOAuthInfo>() {
			@Override
			public void onResponse(SSOAuthInfo authInfo) {
				if (authInfo != null) {
					ssoAuthInfo = authInfo;
					schoolNameText.setText(authInfo.getSchoolName());
					if (authInfo.schoolClasses != null && authInfo.schoolClasses.size() > 0) {
						Iterator<SSOClassInfo> it = authInfo.schoolClasses.iterator();
						String classNames = "";
						while (it.hasNext()) {
							// Each class name is followed by "、", so classes "A" and "B" give
							// "A、B、".
							classNames = classNames + (it.next()).className + "、";
						}
						if (classNames.length() > 0) {
							// Drops the trailing separator, turning "A、B、" into "A、B"; the string
							// is non-empty here because at least one class was appended.
							classNames = classNames.substring(0, classNames.length() - 1);
						}
						classNameText.setText(classNames);
					} else {
						classNameText.setText("");
					}
				}
			}

		};
		// Failures are only logged, and the school and class texts keep their previous values.
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				final String msg = new ErrorMessageParser().getErrorMessage(context, arg0);
				LogUtil.e("sso login error: " + msg);

			}
		};
		// A pending refresh forces refreshSsoInfo and a login request; otherwise info is fetched,
		// and login is requested only when no student info is cached.
		if (refreshPending) {
			aboutHelper.refreshSsoInfo(callback, error);
			aboutHelper.requestLogin();

		} else {
			aboutHelper.fetchSsoInfo(callback, error);
			if (CacheManager.getStuInfo() == null) {
				aboutHelper.requestLogin();
			}
		}
		refreshPending = false;

	}

	/**
	 * Shows a blocking progress dialog. The shown code closes it in syncListener, in
	 * syncErrorListener and in the SSOAuthEvent branch of onEvent.
	 */
	private void syncContacts() {
		LogUtil.i("开始更新通讯录，开始时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		DialogUtil.getInstance().showProgressDialog(SettingActivity.this, "正在更新通讯录,请稍后...");
		// Both listeners are fields that close the progress dialog, so it ends on success and on
		// error.
		ContactsApi.updateContacts(SettingActivity.this, syncListener, syncErrorListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen and returns without calling super, so the default Back
		// handling does not close this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent();
			home.setAction(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		// context and aboutHelper must be set before initViews and before onResume calls
		// loadSsoInfo, because both use them.
		context = this;
		aboutHelper = new AboutHelper(this);
		initViews();
		// Registration lasts until onDestroy unregisters, so onEvent receives posts for the whole
		// life of the activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The header URL joins the download base URL with the user's relative path; an empty path
		// gives "", and lxr_head is passed in the header image options.
		user = ProcessUtil.getUser(this);
		if (user != null) {
			LogUtil.i("header url:" + user.getHeader_image_url());
			 String imageUrl= !TextUtils.isEmpty(user.getHeader_image_url()) ?UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), user.getHeader_image_url()) : "";
			imageLoader.displayImage(imageUrl, headerImage, ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head));
			((TextView) findViewById(R.id.name)).setText(user.getRealName());
			((TextView) findViewById(R.id.tel)).setText(getString(R.string.mobile) + "：" + StringUtil.phoneNumMidHide(user.getMobile()));

			// Teachers have the student card row hidden; SSO info is loaded only when a user is
			// present.
			if (user.isTeacher()) {
				findViewById(R.id.stucard_layout).setVisibility(View.GONE);
			}

			loadSsoInfo();
		}
		// The sync is decided by the stored flag alone, even when no user is found.
		boolean needRefresh = PreferencesUtils.getBoolean(getPageContext(), ContactBusiness.CONTACTS_REFRESH_KEY);
		if (needRefresh) {
			syncContacts();
		}

	}

	/**
	 * ResetContactsEvent sets refreshPending before syncing, so the next loadSsoInfo refreshes.
	 * SSOAuthEvent applies the same school and class display as loadSsoInfo when it succeeds, and
	 * closes the progress dialog whether or not it succeeded.
	 */
	public void onEvent(Object event) {

		if (event instanceof ResetContactsEvent) {
			refreshPending = true;
			syncContacts();
		} else if (event instanceof SSOAuthEvent) {
			SSOAuthEvent sm = (SSOAuthEvent) event;
			if (sm.success) {
				SSOAuthInfo authInfo = sm.authInfo;
				if (authInfo != null) {
					ssoAuthInfo = authInfo;
					schoolNameText.setText(authInfo.getSchoolName());
					if (authInfo.schoolClasses != null && authInfo.schoolClasses.size() > 0) {
						Iterator<SSOClassInfo> it = authInfo.schoolClasses.iterator();
						String classNames = "";
						while (it.hasNext()) {
							classNames = classNames + (it.next()).className + "、";
						}
						if (classNames.length() > 0) {
							classNames = classNames.substring(0, classNames.length() - 1);
						}
						classNameText.setText(classNames);
					} else {
						classNameText.setText("");
					}
				}
			}
			DialogUtil.getInstance().dismissProgressDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used by both selection screens started in navigateToSelection; a
		// "selected" extra of true marks a refresh as pending and resyncs contacts.
		if (requestCode == 0 && data != null) {
			if (data.getExtras().getBoolean("selected", false)) {
				refreshPending = true;
				syncContacts();
			}
		}
	}

	/**
	 * "确定" dismisses the dialog and passes the same flag on to navigateToSelection; "取消" only
	 * dismisses it.
	 */
	private void showClassChangeDialog(final int flag) {
		showConfirmDialog("转班/转校调整", CacheManager.getAppHintClassChange(), "确定",
				"取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
						navigateToSelection(flag);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				}, null);
	}

	/**
	 * Flag 1 opens city selection and needs area info; any other flag needs a school id. A teacher
	 * goes straight to ClassListModifyActivity without a result, while others go to
	 * SelectClassActivity for result 0. On both result paths, a registration flag of "2" shows a
	 * warning instead of navigating.
	 */
	private void navigateToSelection(int flag) {
		// 1 选择城市，其他选择班级
		if (flag == 1) {
			if (ssoAuthInfo != null && ssoAuthInfo.getAreaInfo() != null) {
				if (!TextUtils.isEmpty(ssoAuthInfo.getRegFlg()) && "2".equals(ssoAuthInfo.getRegFlg())) {
					showWarning(R.string.warning_sc_select);
					return;
				}

				Intent intentSelectCity = new Intent(this, SelectCityActivity.class);
				intentSelectCity.putExtra("areaId", ssoAuthInfo.getAreaInfo().areaId);
				intentSelectCity.putExtra("isFromSetting", true);
				startActivityForResult(intentSelectCity, 0);
			} else {
				showMessage("缺少区域信息，请重新登录！");
			}
		} else {
			if (ssoAuthInfo != null && !TextUtils.isEmpty(ssoAuthInfo.getSchoolId())) {
				if (user.isTeacher()) {
					Intent intentSelectClass = new Intent(this, ClassListModifyActivity.class);
					startActivity(intentSelectClass);
				} else {
					if (!TextUtils.isEmpty(ssoAuthInfo.getRegFlg()) && "2".equals(ssoAuthInfo.getRegFlg())) {
						showWarning(R.string.warning_sc_select);
						return;
					}

					Intent intentSelectClass = new Intent(this, SelectClassActivity.class);
					intentSelectClass.putExtra("school_id", ssoAuthInfo.getSchoolId());
					intentSelectClass.putExtra("isFromSetting", true);
					startActivityForResult(intentSelectClass, 0);
				}
			} else {
				showMessage("缺少学校信息，请重新登录！");
			}
		}
	}
}
