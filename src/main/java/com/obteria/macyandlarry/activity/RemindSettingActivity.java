/*
 * Reminder settings screen with a master sound switch and ring and vibration switches that depend
 * on it. Each switch is stored in preferences under "push_audio_swith", "push_ring_swith" or
 * "push_vibration_swith", each defaulting to true. Changes are also announced by a "kaiguanstate"
 * broadcast. initViews loads the stored values before it sets isInit, so the setChecked calls made
 * during setup are ignored by onCheckedChanged.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.util.PreferencesUtils;

public class RemindSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Mirrors the master switch; ring and vibration changes are saved and broadcast only while it
	 * is true.
	 */
	private boolean audio = true;
	private CheckBox btn_ring_switch, btn_vibration_switch;
	/** 避免最开始初始化CheckBox时候走onCheckedChanged事件 */
	private boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remind_setting);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.remind_set);
		ImageButton ib = (ImageButton) findViewById(R.id.image_btn_left);
		if (ib != null) {
			ib.setVisibility(View.VISIBLE);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		CheckBox voice_switch = (CheckBox) findViewById(R.id.btn_switch);
		btn_ring_switch = (CheckBox) findViewById(R.id.btn_ring_switch);
		btn_vibration_switch = (CheckBox) findViewById(R.id.btn_vibration_switch);
		voice_switch.setOnCheckedChangeListener(this);
		// 默认声音开启
		audio = PreferencesUtils.getBoolean(this, "push_audio_swith",
				true);
		voice_switch.setChecked(audio);

		btn_ring_switch.setOnCheckedChangeListener(this);
		// This local variable shadows the field, so this.audio below still refers to the master
		// switch value.
		boolean audio = PreferencesUtils.getBoolean(this,
				"push_ring_swith", true);
		if (this.audio) {
			btn_ring_switch.setChecked(audio);
		} else {
			// With the master switch off, the stored ring and vibration values are not applied,
			// and both boxes are made non-clickable.
			btn_ring_switch.setClickable(false);
		}

		btn_vibration_switch.setOnCheckedChangeListener(this);
		boolean vibration = PreferencesUtils.getBoolean(this,
				"push_vibration_swith", true);
		if (this.audio) {
			btn_vibration_switch.setChecked(vibration);
		} else {
			btn_vibration_switch.setClickable(false);
		}
		isInit = true;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Skips the callbacks fired by the programmatic setChecked calls in initViews.
		if (!isInit) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.btn_switch:// 提醒开关
			// audio is updated first, so the nested callbacks caused by the setChecked calls below
			// see the new master state.
			audio = isChecked;
			// 1，保存提醒声音开关
			PreferencesUtils.putBoolean(this, "push_audio_swith",
					isChecked);
			// 2，控制铃声、震动的可点击性
			if (isChecked) {
				// Turning the master on restores the stored values, then overwrites both
				// preferences with true and checks both boxes, so ring and vibration always end up
				// on. Each state change re-enters this method for that box, which saves and
				// broadcasts again because audio is already true.
				btn_vibration_switch.setChecked(PreferencesUtils.getBoolean(
						this, "push_vibration_swith", true));
				btn_ring_switch.setChecked(PreferencesUtils.getBoolean(this,
						"push_ring_swith", true));
				btn_vibration_switch.setClickable(true);
				btn_ring_switch.setClickable(true);
				PreferencesUtils.putBoolean(this, "push_ring_swith",
						isChecked);
				btn_ring_switch.setChecked(isChecked);
				PreferencesUtils.putBoolean(this,
						"push_vibration_swith", isChecked);
				btn_vibration_switch.setChecked(isChecked);
				sendSwitchBroadcast("shengyin", true);
				sendSwitchBroadcast("zhendong", true);
			} else {
				// Turning the master off unchecks both boxes, stores false for both and broadcasts
				// false. The nested callbacks do nothing because audio is already false.
				btn_ring_switch.setChecked(isChecked);
				btn_vibration_switch.setChecked(isChecked);
				btn_vibration_switch.setClickable(false);
				btn_ring_switch.setClickable(false);

				PreferencesUtils.putBoolean(this, "push_ring_swith",
						isChecked);
				btn_ring_switch.setChecked(isChecked);
				PreferencesUtils.putBoolean(this,
						"push_vibration_swith", isChecked);
				btn_vibration_switch.setChecked(isChecked);
				sendSwitchBroadcast("shengyin", false);
				sendSwitchBroadcast("zhendong", false);
			}
			break;
		case R.id.btn_ring_switch:// 铃声开关
			// Changes to a sub-switch are ignored while the master switch is off.
			if (audio) {
				PreferencesUtils.putBoolean(this, "push_ring_swith",
						isChecked);
				sendSwitchBroadcast("shengyin", isChecked);
			}
			break;
		case R.id.btn_vibration_switch:// 震动开关
			if (audio) {
				PreferencesUtils.putBoolean(this,
						"push_vibration_swith", isChecked);
				sendSwitchBroadcast("zhendong", isChecked);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 广播 */
	private void sendSwitchBroadcast(String action, boolean value) {
		try {
			// For example, sendSwitchBroadcast("zhendong", false) sends action "kaiguanstate" with
			// oper="zhendong" and a boolean extra "zhendong"=false. A receiver reads oper to learn
			// which key to look up.
			Intent intent = new Intent("kaiguanstate");
			intent.putExtra("oper", action);
			intent.putExtra(action, value);
			this.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
