/*
 * Lets the user rename a group. The screen takes group_id and group_name from the intent extras
 * and shows the name pre-selected in an input capped at 20 characters. On save it sends the
 * trimmed name through GroupApi.renameGroup. When a response arrives, it updates the group name in
 * the local FriendGroupDao, sets a result carrying groupId and new_name, and finishes. Errors go
 * to the listener from getErrorListener.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.group.GroupApi;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.entity.CodeMessage;

/**
 * 群资料--群名称修改
 */
public class RenameGroupActivity extends BaseActivity {

	private String groupId;// 群Id
	private String groupName;// 群名称
	private EditText nameEdit;// 输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rename_group);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Without extras, initViews is never called, so the back and save buttons get no handlers.
		if (getIntent().getExtras() != null) {
			groupId = getIntent().getExtras().getString("group_id");
			groupName = getIntent().getExtras().getString("group_name");
			initViews();
		}
	}

	private void initViews() {
		ImageButton ib = (ImageButton) findViewById(R.id.image_btn_left);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.title)).setText("修改组名称");

		nameEdit = (EditText) findViewById(R.id.name_edit_text);
		// The LengthFilter caps the input at 20 characters, both when typed and when text is set.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		nameEdit.setText(groupName);
		try {
			// Selects the whole current name so that typing replaces it; an empty name is left
			// unselected.
			if (groupName.length() > 0) {
				nameEdit.setSelection(0, groupName.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A field that is empty after trimming is rejected. Other text is sent
						// trimmed.
						if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
							nameEdit.setError("名字不能为空");
							return;
						}
						renameGroup(nameEdit.getText().toString().trim());
					}
				});

	}

	/** 保存修改的群名字 */
	private void renameGroup(final String newName) {
		// The loading indicator stays up until the response listener hides it; errors are handled
		// by the base class's listener.
		showLoading(R.string.waiting);
		Response.ErrorListener errorListener = getErrorListener();
		Response.Listener<CodeMessage> codeListener = new Response.Listener<CodeMessage>() {
			@Override
			public void onResponse(CodeMessage response) {
				try {
					hideLoading();
					showToast(response.getMessage());
					Intent intent = new Intent(RenameGroupActivity.this,
							GroupProfileChatInfoActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("new_name", newName);

					// The local group name is updated before the result is set, so the caller can
					// read the stored name as well as the new_name extra.
					FriendGroupDao fgd = new FriendGroupDao();
					fgd.updateGroupName(getContext(), groupId, newName);
					// The intent serves only as result data, with groupId and new_name extras; it
					// is not started.
					setResult(0, intent);
					RenameGroupActivity.this.finish();
				} catch (Exception e) {
					hideLoading();
				}
			}
		};
		GroupApi.renameGroup(getContext(), groupId, newName, codeListener, errorListener);
	}
}
