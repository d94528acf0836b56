package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.audiorecord.RecordFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice-recording popup at the bottom of the screen: tap the button to start, tap again to stop, then "send" hands
 * the recording to the listener and closes the popup. With pause enabled a stopped recording can be continued: each
 * new segment is joined to the earlier ones (AMR). The listener also hears the recorder's state: 1 recording,
 * 0 stopped, a negative MediaRecorderUtil error code on failure.
 */
public class RecordPopupWindowUtil {
    private static final int STATUS_STOPPED = 0;
    private static final int STATUS_RECORDING = 1;

    public interface OnItemListener {
        void saveRecord(AttachDescription attach);

        void onRecordStatus(int status);
    }

    private final Context context;
    private final OnItemListener listener;
    private final Handler handler = new Handler();
    private PopupWindow popup;
    private ImageButton recordButton;
    private TextView timeText;
    private MediaRecorderUtil recorder;

    private int recordType = 0;
    private int sampleRate = 0;
    private boolean pauseEnable = false;

    /** True from a start tap to the next stop. */
    private boolean started = false;
    /** The finished recording, or null. */
    private AttachDescription current;
    private final List<String> segments = new ArrayList<>();
    private int seconds = 0;
    /** Set when the popup is closed or reset while recording: the segment being finished is dropped. */
    private boolean discardNext = false;
    /** Set when "send" is pressed while recording: the recording is sent once it is finished. */
    private boolean sendWhenOver = false;

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            setTimeText(seconds);
            seconds++;
            handler.postDelayed(this, 1000);
        }
    };

    public RecordPopupWindowUtil(Context context, OnItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** 0 AMR (the default), 1 WAV, 2 compressed; see MediaRecorderUtil.setRecordType. */
    public void setAudioRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setAudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setPauseEnable(boolean pauseEnable) {
        this.pauseEnable = pauseEnable;
    }

    /** Opens the popup with nothing recorded. */
    public void showActionWindow() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        reset();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_record_voice, null);
        timeText = view.findViewById(R.id.tv_voice_time);
        recordButton = view.findViewById(R.id.ib_voice_record);
        recordButton.setImageResource(R.drawable.selecter_record_big_action);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        view.findViewById(R.id.tv_voice_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (started) {
                    sendWhenOver = true;
                    stopRecord();
                } else if (current != null) {
                    send();
                } else {
                    Toast.makeText(context, R.string.record_voice_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.tv_voice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                popup.dismiss();
            }
        });
        setTimeText(0);

        recorder = new MediaRecorderUtil(context, null);
        recorder.setRecordType(recordType);
        recorder.setSampleRate(sampleRate);
        recorder.setListener(recorderListener);

        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** Stops a running recording; the finished recording is kept. */
    public void stopRecord() {
        if (started && recorder != null) {
            started = false;
            recorder.stopRecorderAction();
        }
    }

    /** Drops what was recorded (stopping a running recording) and starts again from 00:00. */
    public void reset() {
        if (started) {
            discardNext = true;
            stopRecord();
        }
        clear();
        setTimeText(0);
    }

    /** The finished recording's file, or null. */
    public String getRecordPath() {
        return (current != null) ? current.source_url : null;
    }

    private void startRecord() {
        if (recorder == null) {
            return;
        }
        if (!pauseEnable) {
            // Without pause a new recording replaces the last one.
            current = null;
            segments.clear();
            seconds = 0;
        }
        started = true;
        discardNext = false;
        recorder.startRecordAction();
    }

    private void send() {
        AttachDescription attach = current;
        clear();
        if (popup != null) {
            popup.dismiss();
        }
        if (listener != null) {
            listener.saveRecord(attach);
        }
    }

    private void clear() {
        handler.removeCallbacks(timerRunnable);
        current = null;
        segments.clear();
        seconds = 0;
        sendWhenOver = false;
    }

    private void setTimeText(int time) {
        if (timeText != null) {
            timeText.setText(StringUtil.getHMSTime(time));
        }
    }

    private void notifyStatus(int status) {
        if (listener != null) {
            listener.onRecordStatus(status);
        }
    }

    private final MediaRecorderUtil.OnMediaRecorderUtilListener recorderListener =
            new MediaRecorderUtil.OnMediaRecorderUtilListener() {
        @Override
        public void onRecorderStart() {
            if (recordButton != null) {
                recordButton.setImageResource(R.drawable.selecter_pause_action);
            }
            handler.removeCallbacks(timerRunnable);
            handler.post(timerRunnable);
            notifyStatus(STATUS_RECORDING);
        }

        @Override
        public void onRecorderStop() {
            started = false;
            handler.removeCallbacks(timerRunnable);
            if (recordButton != null) {
                recordButton.setImageResource(R.drawable.selecter_record_big_action);
            }
            notifyStatus(STATUS_STOPPED);
        }

        @Override
        public void onRecorderError(int type) {
            started = false;
            handler.removeCallbacks(timerRunnable);
            if (recordButton != null) {
                recordButton.setImageResource(R.drawable.selecter_record_big_action);
            }
            // A timeout (-4) still delivered its file, which a pending send may use.
            if (sendWhenOver && type != -4) {
                sendWhenOver = false;
            }
            notifyStatus(type);
        }

        @Override
        public void onRecorderOver(AttachDescription attachInfo) {
            if (discardNext) {
                discardNext = false;
                return;
            }
            if (pauseEnable && recordType == 0) {
                segments.add(attachInfo.source_url);
                File merged = segments.size() > 1 ? RecordFileUtil.mergeARMFiles(context, segments) : null;
                if (merged != null) {
                    attachInfo.source_url = merged.getAbsolutePath();
                    segments.clear();
                    segments.add(merged.getAbsolutePath());
                }
                // The timer runs on across segments, so it holds the whole length.
                attachInfo.duration = String.valueOf(seconds);
            }
            current = attachInfo;
            if (sendWhenOver) {
                send();
            }
        }

        @Override
        public void onVoiceChanged() {
        }
    };
}
