/*
 * Shows a group's name, read from the "group_name" extra, and opens RenameGroupActivity when the
 * name row is tapped. When the rename screen sends back a non-empty "new_name", the shown name is
 * updated. That name is also set as this screen's OK result, so the screen that opened this one
 * can update its own copy.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 群资料：群名称，点击修改(RenameGroupActivity)。改名后把新名称(new_name)交回群聊页。
 */
public class GroupProfileChatInfoActivity extends BaseActivity {

    /** 修改群名称的请求码 */
    private static final int REQUEST_RENAME = 1;

    /**
     * Kept from the launching intent, so every rename request carries the same group id.
     */
    private String groupId;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_profile);
        initTitleBar();
        setTitleText(R.string.title_group_profile);
        groupId = getIntent().getStringExtra("group_id");
        nameText = (TextView) findViewById(R.id.tv_group_name);
        nameText.setText(getIntent().getStringExtra("group_name"));
        findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rename = new Intent(GroupProfileChatInfoActivity.this, RenameGroupActivity.class);
                rename.putExtra("group_id", groupId);
                // Passes the name shown now rather than the original extra, so a second rename
                // starts from the name set by the first.
                rename.putExtra("group_name", nameText.getText().toString());
                startActivityForResult(rename, REQUEST_RENAME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RenameGroupActivity answers result code 0 with new_name once the server has renamed the
        // group; going back from it gives no data.
        if (requestCode == REQUEST_RENAME && data != null && !TextUtils.isEmpty(data.getStringExtra("new_name"))) {
            String newName = data.getStringExtra("new_name");
            nameText.setText(newName);
            // Each successful rename replaces the result, so only the latest one is reported.
            // Backing out of a later rename keeps the earlier result.
            setResult(RESULT_OK, new Intent().putExtra("new_name", newName));
        }
    }
}
