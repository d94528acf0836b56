/*
 * Runs push-to-talk voice recording from a button's touch events. The touch listener checks
 * permissions and starts or stops recording only by posting messages to imgHandle, so start, level
 * polling, timeout and stop all run in order on the handler's thread. recordType picks
 * MediaRecordFunc (0 AMR, 2 MP3) or AudioRecordFunc (1 WAV). audioFile_ carries the current file
 * from doRecord to stopRecord. stopRecord reports to the listener: an AttachDescription on
 * success, or error codes -1 (no storage), -2 (no permission or zero duration), -3 (too short or
 * no file), -4 (after a timed-out result) and -99 (exception).
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.audiorecord.AudioRecordFunc;
import com.obteria.macyandlarry.util.audiorecord.MediaRecordFunc;
import com.valrivel.common.permission.RxPermissions;

import java.io.File;

import rx.functions.Action1;

public class MediaRecorderUtil {
	/**
	 * Message codes for imgHandle; MAX_ATTACH_NUM (9) is also a message code, and it shows the
	 * attachment-limit toast when its obj is true.
	 */
	private final int RECORD_START = 0;
	private final int VOICEVALUE_CHANGED = 1;
	private final int RECORD_END = 2;
	private final int RECORD_TIME_OUT = 3;
	private final int MAX_ATTACH_NUM = 9;
	private static final int ATTACH_TOTAL_NUM = 3;
	/**
	 * A release within this delay removes the pending RECORD_START before doRecord runs, so no
	 * file exists and stopRecord reports -3.
	 */
	private static final long RECORD_DELAY_TIME = 500;
	private static final long VIBRATE_TIME = 300;
	private final int RECORD_PMERSSION = 5;

	private Context mCtx;
	private View btnVoice;
	private File audioFile_;
	private boolean isHasRecorder;
	private OnMediaRecorderUtilListener mListener;
	private OnRecordBtnListener mOnRecordBtnListener;
	/**
	 * In milliseconds: the default 1000*60*3 is 180000, which is three minutes.
	 */
	public long RECORD_MAX_TIME = 1000 * 60 * 3;// 最大录音时长
	private static final long VOICE_IMG_REFRESH_TIME = 100;
	private static final long RECORD_MIN_TIME = 1000;
	/**
	 * Set by a timeout stop and cleared only on ACTION_DOWN. While set, it blocks both the
	 * null-file error and the normal success report.
	 */
	private boolean hasTimeout = false;// 已经超时
	private int recordType = 0; // 默认编码 AMR，1-PCM编码,2-MP3 编码
	private int mSampleRate = 0; // 默认采样率

	protected void showToast(int resId) {
		Toast.makeText(mCtx, mCtx.getString(resId), Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
	}

	public interface OnMediaRecorderUtilListener {
		public void onRecorderStart();

		public void onRecorderStop();

		public void onRecorderError(int type);

		public void onRecorderOver(AttachDescription attachInfo);

		public void onVoiceChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler imgHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECORD_START:
				doRecord();
				break;
			case VOICEVALUE_CHANGED:
				changeVoiceImage();
				break;
			case RECORD_END:
				// obj is the Boolean cancel flag posted by the touch listener or by
				// stopRecorderAction.
				stopRecord((Boolean) msg.obj, false);
				break;
			case RECORD_TIME_OUT:
				showToast("最大录音时间到");
				stopRecord(false, true);
				break;
			case MAX_ATTACH_NUM:
				imgHandle.removeMessages(MAX_ATTACH_NUM);
				if ((Boolean) msg.obj) {
					LogUtil.d("最大附件数量");
					showToast("最多" + ATTACH_TOTAL_NUM + "个附件");
				}
				break;
			default:
				break;
			}

		};

		private void changeVoiceImage() {
			mListener.onVoiceChanged();
			// Reposts itself every 100 ms, so onVoiceChanged keeps firing until stopRecord removes
			// VOICEVALUE_CHANGED.
			imgHandle.sendEmptyMessageDelayed(VOICEVALUE_CHANGED, VOICE_IMG_REFRESH_TIME);
		}

		private void stopRecord(boolean isCanceled, boolean isTimeout) {
			try {
				// Pending messages are removed first so that a delayed start, level poll or
				// timeout cannot fire after this stop.
				imgHandle.removeMessages(RECORD_START);
				imgHandle.removeMessages(VOICEVALUE_CHANGED);
				imgHandle.removeMessages(RECORD_END);
				imgHandle.removeMessages(RECORD_TIME_OUT);
				// Called without a null check, so a listener must be set before any recording
				// stops.
				mListener.onRecorderStop();

				switch (recordType) {
				case 0:
				case 2:
					MediaRecordFunc.getInstance().stopRecordAndFile();
					break;
				case 1:
					AudioRecordFunc.getInstance().stopRecordAndFile();
					break;

				default:
					break;
				}

				// A cancelled recording is stopped but not reported, and the finally block still
				// clears audioFile_.
				if (isCanceled) {
					return;
				}

				// 　文件为空，录音失败
				if (audioFile_ == null) {
					if (!hasTimeout && mListener != null) {
						mListener.onRecorderError(-3);
					}
					LogUtil.i("audioFile_ == null");
					return;
				}

				int duration = MediaUtil.getVoiceDuration(mCtx, audioFile_.getAbsolutePath());

				Log.e("MediaRecorderUtil","duration:"+duration);

				// 录音太短
				boolean isLess = duration < RECORD_MIN_TIME;

				// 无录音权限
				if (duration == 0) {
					try {
						DialogUtil.showDialog(mCtx, mCtx.getString(R.string.record_no_permission_title),
								mCtx.getString(R.string.record_no_permission));
					} catch (Exception e) {
						LogUtil.e(e.getMessage());
					}

					if (mListener != null)
						mListener.onRecorderError(-2);
				} else if (isLess) {
					showToast(R.string.record_time_too_short);
					if (mListener != null) {
						mListener.onRecorderError(-3);
					}
				} else if (isTimeout) {
					// After a timeout, the finally block nulls audioFile_. The later finger lift
					// then reaches the null-file branch, where hasTimeout stops a second -3.
					hasTimeout = true;
					AttachDescription attachInfo = new AttachDescription();
					attachInfo.type = "1002";
					attachInfo.source_url = audioFile_.getAbsolutePath();
					attachInfo.duration = MediaUtil.calculateDuration(duration);
					mListener.onRecorderOver(attachInfo);
					mListener.onRecorderError(-4);
				} else if (!isCanceled && !hasTimeout) {
					hasTimeout = false;
					// Normal release: delivers the file path and formatted duration as an
					// attachment of type "1002".
					AttachDescription attachInfo = new AttachDescription();
					attachInfo.type = "1002";
					attachInfo.source_url = audioFile_.getAbsolutePath();
					attachInfo.duration = MediaUtil.calculateDuration(duration);
					mListener.onRecorderOver(attachInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.record_failure);
				if (mListener != null)
					mListener.onRecorderError(-99);
			} finally {
				// Runs on every path, so a stop without a new doRecord always sees a null file.
				audioFile_ = null;
			}
		};
	};

	/**
	 * 开始录音逻辑
	 */
	private void doRecord() {
		try {
			// Without mounted external storage, nothing is created or scheduled and -1 is
			// reported.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				showToast(R.string.no_sdcard);
				mListener.onRecorderError(-1);
			} else {
				// Casts mCtx to Activity, so the context passed to the constructor must be an
				// Activity.
				ActivityDelayHelper.delay((Activity) mCtx, VIBRATE_TIME);

				// 根据编码类型，创建对应的录音文件
				switch (recordType) {
				case 1:
					// Files are named by the current time in milliseconds under /unxin/audio/,
					// with an extension chosen by recordType.
					audioFile_ = FileUtil.createFile("/unxin/audio/", System.currentTimeMillis() + ".wav");
					// A sample rate is applied only when positive; 0 leaves the recorder's own
					// setting.
					if (mSampleRate > 0) {
						AudioRecordFunc.getInstance().setSampleRate(mSampleRate);
					}

					AudioRecordFunc.getInstance().startRecordAndFile(audioFile_.getAbsolutePath());
					break;
				case 0: // 录制 AMR 文件格式
					audioFile_ = FileUtil.createFile("/unxin/audio/", System.currentTimeMillis() + ".amr");
					if (mSampleRate > 0) {
						// 设置采样率
						MediaRecordFunc.getInstance().setSampleRate(mSampleRate);
					}
					// 设置录音编码格式
					MediaRecordFunc.getInstance().setRecordType(recordType);
					MediaRecordFunc.getInstance().startRecordAndFile(audioFile_.getAbsolutePath());
					break;
				case 2: // MP3
					audioFile_ = FileUtil.createFile("/unxin/audio/", System.currentTimeMillis() + ".mp3");
					if (mSampleRate > 0) {
						// 设置采样率
						MediaRecordFunc.getInstance().setSampleRate(mSampleRate);
					}
					// 设置录音编码格式
					MediaRecordFunc.getInstance().setRecordType(recordType);
					MediaRecordFunc.getInstance().startRecordAndFile(audioFile_.getAbsolutePath());
					break;
				// Any other recordType creates no file, but the toast and timers below still run,
				// and the later stop reports -3.
				default:
					break;
				}

				showToast(R.string.record_begin);
				// The timeout and the first level poll are scheduled only after recording starts;
				// an exception above skips both.
				imgHandle.sendEmptyMessageDelayed(RECORD_TIME_OUT, RECORD_MAX_TIME);
				imgHandle.sendEmptyMessageDelayed(VOICEVALUE_CHANGED, VOICE_IMG_REFRESH_TIME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long lastClickTime; // 上次按下录音按钮的时间

	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// True only when the last recorded press was between 1 and 799 ms ago.
		return 0 < timeD && timeD < 800;
	}

	/**
	 * 录音器状态
	 */
	public boolean isRecordering() {
		boolean status = false;
		// A recordType outside 0 to 2 reports false.
		switch (recordType) {
		case 1:
			status = AudioRecordFunc.getInstance().isRecording();
			break;
		case 0:
		case 2:
			status = MediaRecordFunc.getInstance().isRecording();
			break;

		default:
			break;
		}
		return status;
	}

	private class VoiceTouchListener implements View.OnTouchListener {
		private float startY;
		/**
		 * Toggled by ACTION_MOVE and sent as the cancel flag at ACTION_UP.
		 */
		private boolean isCancell;// 上移是否取消

		/**
		 * 录音按钮的触摸事件处理，始终返回 false
		 */
		private boolean handleRecordEvent(MotionEvent event){
			// mOnRecordBtnListener is called without a null check, so setRecordBtnLitener must be
			// called before touches arrive.
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: //按下
					isCancell = false;
					hasTimeout = false;
					startY = event.getY();
					startRecordAction();
					break;

				case MotionEvent.ACTION_UP: //抬起：停止录音
					imgHandle.obtainMessage(RECORD_END, isCancell).sendToTarget();
					mOnRecordBtnListener.onActionUp();
					break;

				case MotionEvent.ACTION_CANCEL: //取消
					imgHandle.obtainMessage(RECORD_END, true).sendToTarget();
					mOnRecordBtnListener.onActionUp();
					break;

				case MotionEvent.ACTION_MOVE:

					// 上移超过 60 像素则标记为取消录音
					if ((event.getY() - startY) <= -60) {
						mOnRecordBtnListener.onActionMove();
						isCancell = true;
					} else {
						mOnRecordBtnListener.onActionNormal();
						isCancell = false;
					}
					break;
				default:
					break;
			}
			return false;
		}

		// 没有全部录音权限时，按下则申请权限，否则交给录音事件处理
		private boolean processVioce(MotionEvent event) {
			// Reset on every event, and set only by the permission callback. Its value becomes the
			// onTouch result.
			isHasRecorder = false;
			boolean isCanAccess = true;
			RxPermissions rxPermission = RxPermissions.getInstance(mCtx);
			// Every permission in PermissionConfig.PERMISSIONS must be granted; if any one is
			// missing, a press requests permissions instead of recording.
			for (String permission : PermissionConfig.PERMISSIONS) {
				if (!rxPermission.isGranted(permission)) {
					isCanAccess = false;
				}
			}

			// Without permissions, only ACTION_DOWN goes to the request; other events still reach
			// handleRecordEvent.
			if (!isCanAccess && event.getAction() == MotionEvent.ACTION_DOWN) {
				lastClickTime = System.currentTimeMillis();
				if (isFastDoubleClick()) {
					return isHasRecorder;
				}
				requestRecord();
			} else {
				handleRecordEvent(event);
			}

			return isHasRecorder;
		}


		/** 申请录音权限 */
		private void requestRecord() {
			RxPermissions.getInstance(mCtx).request(PermissionConfig.PERMISSIONS).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean aBoolean) {
					if (aBoolean) {
						com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
					} else {
						com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
						// A refusal shows a toast and reports -2.
						showToast(R.string.permission_record_refuse_for_send);
						if (mListener != null)
							mListener.onRecorderError(-2);
					}
					isHasRecorder = aBoolean;
				}
			});
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return processVioce(event);
		}
	};

	/**
	 * This constructor leaves mListener unset, so setListener must be called before recording.
	 */
	public MediaRecorderUtil(Context ctx, View buttonVoice) {
		mCtx = ctx;
		btnVoice = buttonVoice;
		if (btnVoice != null)
			btnVoice.setOnTouchListener(new VoiceTouchListener());
	}

	public MediaRecorderUtil(Context ctx, View buttonVoice, OnMediaRecorderUtilListener listener) {
		mCtx = ctx;
		btnVoice = buttonVoice;
		mListener = listener;
		if (btnVoice != null)
			btnVoice.setOnTouchListener(new VoiceTouchListener());
	}

	public void setListener(OnMediaRecorderUtilListener listener) {
		mListener = listener;
	}

	public interface OnRecordBtnListener {
		void onActionUp();

		void onActionMove();

		void onActionNormal();

	}

	public void setRecordBtnLitener(OnRecordBtnListener mOnRecordBtnListener) {
		this.mOnRecordBtnListener = mOnRecordBtnListener;
	}

	/***
	 * 设置录音最大时长，单位秒
	 * 
	 * @param second
	 */
	public void setRecordMaxTime(long second) {
		// Converts seconds to milliseconds, for example 60 to 60000. It applies only to recordings
		// started afterwards, because the timeout is scheduled in doRecord.
		RECORD_MAX_TIME = second * 1000;
	}

	/**
	 * 设置录音编码
	 * 
	 * @param mType
	 *            0：默认为AMR格式，可以设置为1-PCM格式,2-MP3格式
	 */
	public void setRecordType(int mType) {
		// Start and stop both choose the recorder from this value, so changing it during a
		// recording makes stopRecord stop the other recorder.
		recordType = mType;
	}

	/**
	 * 开始录音动作
	 */
	public void startRecordAction() {
		if (mListener != null) {
			// Fires right away, before the 500 ms delayed start.
			mListener.onRecorderStart();
		}
		if (imgHandle != null) {
			imgHandle.sendEmptyMessageDelayed(RECORD_START, RECORD_DELAY_TIME);
		}
	}

	/**
	 * 停止录音动作
	 */
	public void stopRecorderAction() {
		if (imgHandle != null) {
			// Posts a stop that is not cancelled, the same as a finger lift without sliding up.
			imgHandle.obtainMessage(RECORD_END, false).sendToTarget();
		}
	}

	/**
	 * 设置PCM录音音频编码采样率
	 */
	public void setSampleRate(int sampleRate) {
		// Used at the next doRecord, and only if greater than zero.
		mSampleRate = sampleRate;
	}
}
