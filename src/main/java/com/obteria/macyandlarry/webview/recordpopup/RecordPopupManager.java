package com.obteria.macyandlarry.webview.recordpopup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.pojo.ResFileEntity;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MediaRecorderUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.audiorecord.RecordFileUtil;
import com.obteria.macyandlarry.util.cache.AudioCacheUtil;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;
import com.obteria.macyandlarry.webview.entity.WidgetEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 录音管理者
 */
public class RecordPopupManager implements BaseStatusListener{
    /**
     * Cast to Activity in setWindowAlpha, showScore and dismissAllPopups, and to BaseActivity in
     * uploadRecording, so those paths need an Activity that extends BaseActivity.
     */
    private Context context;
    /**
     * Receives every WidgetEvent sent through notifyListener; when null, events are dropped.
     */
    private WidgetEventListener listener;
    /**
     * A tap on the record button less than this many milliseconds after the last accepted tap is
     * ignored.
     */
    private static final int CLICK_INTERVAL_MS = 2000; // 连点间隔时间
    /**
     * Holds the type 0 or type 2 panel; showRecordPopup dismisses and nulls it, so the next
     * showRecordView builds it again.
     */
    private PopupWindow mainPopup;
    /**
     * Holds the type 11 recording panel or the type 13 confirm panel.
     */
    private PopupWindow recordPopup;
    /**
     * Holds the type 14 mode chooser.
     */
    private PopupWindow typeSelectPopup;
    /**
     * Bound to the looper of the thread that builds this object; timerRunnable, progressRunnable
     * and playNextRunnable are all posted here.
     */
    Handler handler = new Handler();
    /**
     * Set true by refreshState for type 0 and false for type 2. When true, finished segments are
     * merged into one file; when false, each finished recording is uploaded at once.
     */
    private boolean appendRecording = true;//是否是追加模式
    /**
     * Kept in a field so dismissAllPopups can close it and the cancel button can dismiss it.
     */
    private AlertDialog dialog;
    // 播放录音时需要显示的控件
    private TextView statusText;//显示状态，"按下录制"，"松开完成"
    private RelativeLayout scoreLayout;
    private TextView scoreText;
    private View triangleView;
    private ImageButton playButton;//主界面，播放按钮
    private ImageButton readWordButton;
    private ImageButton recordActionButton;
    private ImageButton confirmButton;
    private ImageButton listenButton;
    private ImageButton myRecordButton;
    private ImageButton recordPlayButton;//播放、暂停-播放

    private TextView timeText;
    private TextView listNumberText;
    private SeekBar progressBar;
    private LinearLayout progressLayout;

    /**
     * Replaced by a new instance on every setupRecorder call, so it belongs to the most recently
     * built recording or score panel.
     */
    private MediaRecorderUtil recorder;
    private AudioPlayUtil audioPlayer;
    /**
     * Description of the latest finished recording; getRecordUrl reads its source_url, and
     * clearRecordData, resetRecordState and the close confirmation set it to null.
     */
    private AttachDescription currentDescription;
    /**
     * Segment paths in append mode; after a successful merge it holds only the merged file, so the
     * next segment is merged onto it. Null until the first setupRecorder, hence the null checks
     * elsewhere.
     */
    private List<String> recordedPaths;

    // 录音已进行的秒数
    private int elapsedSeconds = 0;
    /**
     * Play state of the main play button; togglePlay flips it and playNextRunnable only continues
     * playback while it is true.
     */
    private boolean isPlaying = false;
    /**
     * Last positive playback time in milliseconds from updatePlayProgress; a value above 0 makes
     * togglePlay resume rather than restart.
     */
    private int playPosition = 0;
    /**
     * Audio list parsed from the caller's URL in applyParams; currentIndex points into it.
     */
    private List<ResFileEntity> resFiles = new ArrayList<>();
    private String currentUrl;
    //录音设置录音时间
    private int maxRecordSeconds = 180;

    /**
     * Stores the parameters passed to showRecordView. A non-empty URL is parsed by AudioCacheUtil
     * into resFiles and the index returns to 0; an empty one clears the list. Example: a URL that
     * parses into three entries gives singleFile false, so the main bar shows "1/3" instead of a
     * time.
     */
    private void applyParams(int popupType, int showProgress,
                             String fileUrl, int listCount) {
        this.popupType = popupType;
        // Any non-zero flag turns the progress area on.
        this.showProgress = (showProgress != 0);

        if (!TextUtils.isEmpty(fileUrl)) {
            this.currentUrl = fileUrl;
            List<ResFileEntity> files = new AudioCacheUtil().audioUrlParser(fileUrl);
            resFiles = files;
            currentIndex = 0;
        } else {
            this.currentUrl = null;
            resFiles.clear();
        }
        // Decides whether timeText shows "mm:ss/mm:ss" (zero or one file) or an index such as
        // "2/3".
        singleFile = (resFiles.size() <= 1);
        this.listCount = listCount;
    }
    /**
     * Started by onRecorderStart and removed on stop, finish, close and reset. Each tick shows the
     * current count, then increments it and posts itself again one second later. With a limit of
     * 180, the last value shown is 180; the count then reaches 181 and posting stops.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (elapsedSeconds > maxRecordSeconds) {
                return;
            }

            String time = StringUtil.getHMSTime(elapsedSeconds);
            setStatusText(time);

            elapsedSeconds++;
            handler.postDelayed(timerRunnable, 1000);
        }
    };
    /**
     * Set from the caller's flag in applyParams; refreshState hides the progress layout when it is
     * false.
     */
    private boolean showProgress = false;
    /**
     * 0 or 1, chosen in the mode chooser; only mode 0 sends WDGE_BEISONG from the record, close
     * and confirm buttons.
     */
    private int recordMode = 0;

    /**
     * Only writes while the main bar (type 0) is active and its time view exists; onSuccess uses
     * it for the "index/count" label.
     */
    private void setProgressText(int popupType, String content) {
        if (popupType == 0) {
            if (timeText == null) {
                LogUtil.e("ui components is null.");
                return;
            }

            timeText.setText(content);
        }
    }

    /** 当前播放的文件索引 */
    private int currentIndex = 0;
    /**
     * True when resFiles has at most one entry.
     */
    private boolean singleFile = true;
    /** 上一次点击播放的资源种类,参考{YUANSHENG,BAOFANG} */
    private int lastPlayedKind = 0;
    /**
     * Current panel type, always one of the MODE constants; set by applyParams, showRecordPopup
     * and dismissRecordPopup.
     */
    private int popupType = 0;
    /**
     * Only stores its arguments; nothing is shown until showRecordView is called.
     */
    public RecordPopupManager(Context context, WidgetEventListener listener) {
        this.context = context;
        this.listener = listener;
    }



    /**
     * OK runs the callback and Cancel only closes the dialog; the dialog is kept in a field for
     * dismissAllPopups.
     */
    private void showConfirmDialog(Context context, final ConfirmCallback callback) {
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("关闭后录音文件将被删除，请确认是否关闭？")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onConfirm();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Waits for the next pre-draw, because the measured height is 0 until layout has run. The
     * listener removes itself, so the height is reported once per call as WDGE_GET_DIALOGSIZE.
     */
    private void reportDialogSize(final View view) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = view.getMeasuredHeight();
                LogUtil.v("Dialog height: " + height);
                notifyListener(WidgetEvent.WDGE_GET_DIALOGSIZE, height);
                // Returning true lets the pending draw continue.
                return true;
            }
        });
    }

    /**
     * Returns null when the anchor view is null; otherwise it builds the content for the type and
     * shows it at once. Types 0, 2, 11 and 13 are full width (-1) and wrap height (-2) at the
     * bottom, non-focusable so the host keeps input. Type 14 wraps its content and is focusable
     * and outside-touchable, so a tap outside closes it. Any other type gets content but is never
     * shown.
     */
    private PopupWindow createPopup(Context context, final View view, int type) {
        PopupWindow popupWindow = null;
        View popupView;

        if (view != null) {
            popupWindow = new PopupWindow();
            popupView = createPopupView(context, view, type);
            popupWindow.setContentView(popupView);
            popupWindow.setTouchable(true);
            // ColorDrawable(0) gives a fully transparent background.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            switch(type) {
                case 0: // 进入播放控制界面
                case 2: // 记分界面
                case 11: // 录音界面
                case 13: // 播放录音界面
                    popupWindow.setWidth(-1);
                    popupWindow.setHeight(-2);
                    popupWindow.setFocusable(false);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case 14:
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // Restores the window alpha. Unless a chooser option or dismissAllPopups set
                    // skipDismissCallback first, the dismissal counts as a cancel and the main bar
                    // is shown again with the stored parameters; the flag is then cleared for the
                    // next chooser.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            setWindowAlpha(1.0f);
                            if (!skipDismissCallback) {
                                showRecordView(view, 0, (showProgress) ? 1 : 0, currentUrl, listCount);
                            }
                            skipDismissCallback = false;
                        }
                    });
                    // Dims the host window while the chooser is open; onDismiss sets it back to
                    // 1.0.
                    setWindowAlpha(0.5f);
                    // Placed 20 px from the left edge and 300 px above the bottom.
                    popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 20, 300);
                    break;
                default:
                    break;
            }
        }
        return popupWindow;
    }

    /**
     * Closes any earlier chooser first, so at most one chooser exists.
     */
    private void showPopup(View view, int type) {
        if (typeSelectPopup != null) {
            typeSelectPopup.dismiss();
            typeSelectPopup = null;
        }

        typeSelectPopup = createPopup(context, view, type);
    }

    private boolean skipDismissCallback = false;
    /**
     * Runs while the recording panel (no widget view) or the score panel (read-word button as
     * widget view) is built. It reads appendRecording as it stands at that moment, so the value
     * left by the previous refreshState decides the time limit and the segment-list setup.
     */
    private void setupRecorder(final View view, View wgtView) {
        recorder = new MediaRecorderUtil(context, wgtView);
        recorder.setRecordType(0);
        recorder.setListener(new MediaRecorderUtil.OnMediaRecorderUtilListener() {
            @Override
            public void onRecorderStop() {
                // Outside append mode the counter starts from zero again for the next recording.
                if (!appendRecording) {
                    elapsedSeconds = 0;
                }
                handler.removeCallbacks(timerRunnable);

                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void onRecorderStart() {
                // Stops any playback so the recording does not overlap it, and resets the listen
                // button icon to match.
                if (audioPlayer != null) {
                    audioPlayer.stopMusic();
                }

                if (listenButton != null) {
                    listenButton.setImageResource(R.drawable.selecter_listen_action);
                }

                // Posted without delay, so the current count appears immediately.
                handler.post(timerRunnable);
            }

            @Override
            public void onRecorderOver(AttachDescription description) {
                handler.removeCallbacks(timerRunnable);
                if (!appendRecording) {
                    elapsedSeconds = 0;
                }

                if (description != null) {
                    currentDescription = description;
                    Log.e("RecordPopupWindowUtil",description.getDuration());
                    if (appendRecording) {
                        recordedPaths.add(currentDescription.source_url);
                        File file = RecordFileUtil.mergeARMFiles(context, recordedPaths);
                        if (file != null && file.exists()) {
                            currentDescription.source_url = file.getAbsolutePath();
                            currentDescription.duration = Long.toString(elapsedSeconds);
                            recordedPaths.clear();
                            recordedPaths.add(file.getAbsolutePath());
                        }
                    } else {
                        uploadRecording(view, currentDescription.source_url);
                    }

                    if (myRecordButton != null) {
                        myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                        myRecordButton.setEnabled(true);
                    }

                    if (confirmButton != null) {
                        confirmButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onRecorderError(int errorCode) {
                // Only the recording panel (type 11) reacts: its icon goes back to the idle state
                // and confirm is enabled again.
                if (11 == popupType) {
                    if (recordActionButton != null && confirmButton != null) {
                        recordActionButton.setImageResource(R.drawable.selecter_record_big_action);
                        confirmButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onVoiceChanged() {
            }
        });
        // All three button callbacks are empty.
        recorder.setRecordBtnLitener(new MediaRecorderUtil.OnRecordBtnListener() {
            @Override
            public void onActionUp() {

            }

            @Override
            public void onActionMove() {

            }

            @Override
            public void onActionNormal() {

            }
        });

        // Append mode passes the 1800-second limit to the recorder and starts with an empty
        // segment list; otherwise the previous recording data is discarded.
        if (appendRecording) {
            maxRecordSeconds = 1800;   //追加录音
            recorder.setRecordMaxTime(maxRecordSeconds);
            if (recordedPaths == null) {
                recordedPaths = new ArrayList<>();
            } else {
                recordedPaths.clear();
            }
        } else {
            clearRecordData();
        }
    }

    /**
     * Shows a progress dialog and sends the file as the single multipart part "filename". A
     * response counts as success only when it parses and issuc is 1; then the server's filename
     * goes out as WDGE_UPLOAD_OK and the main bar returns. Every outcome, including an exception
     * thrown while building the request, closes the progress dialog.
     */
    private void uploadRecording(final View view, String audioUrl) {
        ((BaseActivity)context).showProgressDialog("正在上传...");
        try {
            File filePart = new File(audioUrl);
            Map<String, File> files = new ArrayMap<>();
            files.put("filename", filePart);

            MultipartUploader.upload(null,
                    null, files, new Response.Listener<String>() {
                        // Helper inside the anonymous listener, called by onResponse.
                        public void handleResponse(String response) {
                            ((BaseActivity)context).dismissProgressDialog();
                            UploadResultParser parser = new UploadResultParser();
                            UploadResultEntity result = parser.parse(response);
                            if (result != null && result.issuc == 1) {
                                notifyListener(WidgetEvent.WDGE_UPLOAD_OK, result.filename);
                                // Has no effect unless recordPopup is set, as it is for an upload
                                // started from the confirm panel.
                                dismissRecordPopup(view, 0);
                            } else {
                                String msg = (result != null) ? result.getMsg() : "上传失败";
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((BaseActivity)context).dismissProgressDialog();
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ((BaseActivity)context).dismissProgressDialog();
            // Wrapping in VolleyError only supplies the toast text, taken from the caught
            // exception.
            Toast.makeText(context, new VolleyError(e).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void notifyListener(WidgetEvent event, Object value) {
        if (listener != null) {
            listener.onWidgetEvent(event, value);
        }
    }

    private void setStatusText(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Does nothing while audioPlayer is null; resetPlayback creates it. It registers this class
     * for completion and error callbacks and starts the once-a-second progress poll.
     */
    private void playAudio(String url, ImageButton button) {
        if (audioPlayer != null) {
            audioPlayer.playMusic(url, button);
            audioPlayer.setStatusListener(RecordPopupManager.this);
            if (handler != null) {
                handler.post(progressRunnable);
            }
        }
    }

    /**
     * Stops playback, or creates the player on first use, then clears the play state and index and
     * cancels pending progress and next-file callbacks. all=true resets the label fully; false
     * keeps the known duration, as traced in updateTimeText. View errors are caught and logged.
     */
    private void resetPlayback(boolean all) {
        if (audioPlayer != null) {
            audioPlayer.stopMusic();
        } else {
            audioPlayer = new AudioPlayUtil(context);
            audioPlayer.setStatusListener(this);
        }

        isPlaying = false;
        playPosition = 0;
        currentIndex = 0;

        try {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.selecter_play_action);
            }

            cancelCallbacks();

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setMax(0);
            }

            updateTimeText(all);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Inflates the layout for the type and wires its buttons, keeping widget references in fields
     * read by other methods; those fields refer to the most recently built panel of each kind. A
     * type with no branch returns null.
     */
    private View createPopupView(final Context context, final View view, final int type) {
        View popupView = null;
        if (type == MODE_NORMAL) {
            popupView = LayoutInflater.from(context).inflate(R.layout.widget_record_play_layout, null);
            popupView.findViewById(R.id.ib_record_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The main bar's record button opens the mode chooser.
                    showPopup(view, MODE_TYPE);
                }
            });
            popupView.findViewById(R.id.ib_list_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops playback but keeps the duration text, then asks the host for the list
                    // through WDGE_PAIHANGBANG.
                    resetPlayback(false);
                    notifyListener(WidgetEvent.WDGE_PAIHANGBANG, null);
                }
            });

            listNumberText = popupView.findViewById(R.id.tv_list_number);

            playButton = popupView.findViewById(R.id.ib_play_action);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlay(isPlaying);
                }
            });

            progressLayout = popupView.findViewById(R.id.rl_progress_style2);
            timeText = popupView.findViewById(R.id.tv_progress_text);
            progressBar = popupView.findViewById(R.id.pb_progress_time);
        } else if (MODE_RECORD == type) {
            popupView = LayoutInflater.from(context).inflate(R.layout.widget_recording_layout, null);
            popupView.findViewById(R.id.ll_record_ok).setVisibility(View.GONE);
            popupView.findViewById(R.id.rl_progress_style1).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.ll_record_action).setVisibility(View.VISIBLE);
            recordActionButton = popupView.findViewById(R.id.ib_record_action);
            recordActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a tap accepted at 1000 ms followed by one at 2500 ms is ignored
                    // (1500 < 2000); only accepted taps move lastClickTime.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if (recorder != null) {
                        // Confirm is disabled while recording runs and enabled once it stops, so
                        // an unfinished recording cannot be confirmed.
                        if (recorder.isRecordering()) {
                            recordActionButton.setImageResource(R.drawable.selecter_record_big_action);
                            recorder.stopRecorderAction();
                            if (recordMode == 0)
                                notifyListener(WidgetEvent.WDGE_BEISONG, Integer.valueOf(2));
                            confirmButton.setEnabled(true);
                        } else {
                            recordActionButton.setImageResource(R.drawable.selecter_pause_action);
                            recorder.startRecordAction();
                            if (recordMode == 0)
                                notifyListener(WidgetEvent.WDGE_BEISONG, Integer.valueOf(1));
                            confirmButton.setEnabled(false);
                        }
                    } else {
                        LogUtil.e("record isn't prepared!");
                    }
                }
            });

            popupView.findViewById(R.id.ib_close_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only after OK is the recorder stopped, the timer cancelled, the recording
                    // dropped and the main bar shown again.
                    showConfirmDialog(context, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if (recorder != null) {
                                recorder.stopRecorderAction();
                            }
                            handler.removeCallbacks(timerRunnable);
                            elapsedSeconds = 0;
                            currentDescription = null;
                            dismissRecordPopup(view, 0);
                            if (recordMode == 0)
                                notifyListener(WidgetEvent.WDGE_BEISONG, Integer.valueOf(2));
                        }
                    });
                }
            });

            confirmButton = popupView.findViewById(R.id.ib_record_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Needs a finished recording; otherwise a toast is shown and nothing else
                    // happens. On success it opens the type 13 panel, and showRecordPopup closes
                    // this one.
                    if (TextUtils.isEmpty(getRecordUrl())) {
                        Toast.makeText(context, "缺少录音文件", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (recordMode == 0)
                        notifyListener(WidgetEvent.WDGE_BEISONG, Integer.valueOf(2));
                    showRecordPopup(view, MODE_SURE);
                }
            });
            // Stays disabled until a recording stops or finishes.
            confirmButton.setEnabled(false);


            // timerRunnable writes the running time into this view.
            statusText = popupView.findViewById(R.id.tv_progress_text);
            setupRecorder(view, null);
        } else if (MODE_SCORE == type) {
            popupView = LayoutInflater.from(context).inflate(R.layout.widget_score_layout, null);
            readWordButton = popupView.findViewById(R.id.ib_read_word);

            statusText = popupView.findViewById(R.id.tv_progress_style1);
            View wgtView = popupView.findViewById(R.id.ib_read_word);
            listenButton = popupView.findViewById(R.id.ib_listen_record);
            listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getUrlByType(type);
                    if (!TextUtils.isEmpty(url)) {
                        // Example: the resource is playing and my-record is tapped; the URLs
                        // differ, so playback stops and the icon resets, then isPlaying is false
                        // and the recording starts. A second tap on the same button hits the stop
                        // branch instead.
                        if (!url.equals(audioPlayer.getPlayUrl())) {
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                            }
                        }

                        if (audioPlayer.isPlaying()) {
                            audioPlayer.stopMusic();
                            listenButton.setImageResource(R.drawable.selecter_listen_action);
                        } else {
                            playAudio(getUrlByType(type), null);
                            listenButton.setImageResource(R.drawable.selecter_pause_small_action);
                            lastPlayedKind = YUANSHENG;
                        }
                    } else {
                        Toast.makeText(context, "未找到音频文件", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            myRecordButton = popupView.findViewById(R.id.ib_my_record);
            myRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getRecordUrl();
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.equals(audioPlayer.getPlayUrl())) {
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.stopMusic();
                                listenButton.setImageResource(R.drawable.selecter_listen_action);
                            }
                        }

                        if (audioPlayer.isPlaying()) {
                            audioPlayer.stopMusic();
                            myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                        } else {
                            playAudio(getRecordUrl(), null);
                            myRecordButton.setImageResource(R.drawable.selecter_pause_small_action);
                            lastPlayedKind = BAOFANG;
                        }
                    } else {
                        Toast.makeText(context, "未找到录音文件", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Uses the read-word button as the widget view given to MediaRecorderUtil.
            setupRecorder(view, wgtView);

            // 评分界面的UI
            scoreLayout = popupView.findViewById(R.id.rl_score_layout);
            triangleView = popupView.findViewById(R.id.v_bg_triangle);

            scoreText = popupView.findViewById(R.id.tv_score_content);
        } else if (MODE_SURE == type) {
            popupView = LayoutInflater.from(context).inflate(R.layout.widget_recording_layout, null);
            popupView.findViewById(R.id.ll_record_ok).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.rl_progress_style1).setVisibility(View.GONE);
            popupView.findViewById(R.id.ll_record_action).setVisibility(View.GONE);

            popupView.findViewById(R.id.btn_upload_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getRecordUrl();
                    uploadRecording(view, url);
                }
            });

            recordPlayButton = popupView.findViewById(R.id.ib_record_play_action);
            recordPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stopMusic();
                        recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                    } else {
                        playAudio(getRecordUrl(), null);
                        recordPlayButton.setImageResource(R.drawable.selecter_pause_action);
                    }
                }
            });

            popupView.findViewById(R.id.tv_close_widget).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without uploading; the recording is discarded when showRecordView
                    // runs resetRecordState.
                    dismissRecordPopup(view, 0);
                }
            });

        } else if (MODE_TYPE == type) {
            popupView = LayoutInflater.from(context).inflate(R.layout.widget_recordtype_layout, null);
            // Cleared each time the chooser is built, so dismissing it any other way counts as a
            // cancel.
            skipDismissCallback = false;
            popupView.findViewById(R.id.tv_beisong_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipDismissCallback = true;
                    typeSelectPopup.dismiss();
                    recordMode = 0;
                    clearRecordData();
                    notifyListener(WidgetEvent.WDGE_BEISONG, Integer.valueOf(2));
                    showRecordPopup(view, MODE_RECORD);
                }
            });
            popupView.findViewById(R.id.tv_langdu_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipDismissCallback = true;
                    typeSelectPopup.dismiss();
                    recordMode = 1;
                    clearRecordData();
                    notifyListener(WidgetEvent.WDGE_LANGDU, Integer.valueOf(2));
                    showRecordPopup(view, MODE_RECORD);
                }
            });
        }
        return popupView;
    }

    /**
     * Returns the first resource URL for the score type only; every other type, or an empty list,
     * gives null.
     */
    private String getUrlByType(int type) {
        if (MODE_SCORE == type) {
            if (resFiles != null && resFiles.size() > 0) {
                return resFiles.get(0).url;
            }
        }
        return null;
    }

    /**
     * Changes the alpha of the host activity's whole window.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity)context).getWindow().setAttributes(params);
    }
    /**
     * The MODE values are also the type numbers used by createPopup. Values below 10 are
     * main-panel types, which showRecordView relies on.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_RECORD = 11;
    private static final int MODE_SCORE = 2;
    private static final int MODE_TYPE = 14;
    private static final int MODE_SURE = 13;
    private static final int YUANSHENG = 0;
    private static final int BAOFANG = 1;

    /**
     * popupType is set first, so player and recorder callbacks already see the new panel. The main
     * popup is dismissed and nulled too, so returning through showRecordView rebuilds it; playback
     * is reset before the new panel appears.
     */
    private void showRecordPopup(View view,final int type) {
        popupType = type;
        if(recordPopup != null) {
            recordPopup.dismiss();
            recordPopup = null;
        }

        if(mainPopup != null) {
            mainPopup.dismiss();
            mainPopup = null;
        }

        resetPlayback(true);
        recordPopup = createPopup(context, view, type);
    }

    private void setSeekEnabled(boolean enabled) {
        if (progressBar != null){
            progressBar.setEnabled(enabled);
        }
    }

    // 将毫秒格式化为 mm:ss
    private String formatTime(int time) {
        String timeString = "";
        try {
            Date dateTime = new Date(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeString = simpleDateFormat.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            timeString = String.valueOf(time / 1000);
        }

        return timeString;
    }

    /**
     * Acts only while recordPopup exists: it closes it, stores the target type and shows the main
     * panel again with the saved parameters.
     */
    private void dismissRecordPopup(View view, int targetType) {
        if (recordPopup != null) {
            recordPopup.dismiss();
            recordPopup = null;
            popupType = targetType;
            showRecordView(view, popupType, (showProgress) ? 1 : 0, currentUrl, listCount);
        }
    }

    // 播发点击事件的处理方法
    private void togglePlay(boolean playing) {
        cancelCallbacks();
        setSeekEnabled(!playing);
        if (playButton != null && playButton.isShown()) {
            int resid = (playing) ? R.drawable.selecter_play_action : R.drawable.selecter_pause_action;
            playButton.setImageResource(resid);
        }

        if (playing) {
            if (audioPlayer != null) {
                audioPlayer.pauseMusic();
            }
        } else {
            // 如果当前是恢复播放
            if (audioPlayer != null && audioPlayer.isPrepared() && playPosition > 0) {
                audioPlayer.resumeMusic();
                handler.post(progressRunnable);
            } else {
                // refreshState enables playButton only when resFiles is non-empty, so there is an
                // entry at currentIndex when this is reached.
                playAudio(resFiles.get(currentIndex).url, null);
            }
        }

        isPlaying = !playing;
    }

    // 重置播放进度的显示
    private void updateTimeText(boolean all) {
        if (progressBar == null || timeText == null) {
            return;
        }

        playPosition = 0;
        progressBar.setProgress(0);

        if (all) {
            if (singleFile) {
                timeText.setText("00:00/00:00");
            } else {
                if (resFiles != null) {
                    String status = "1/" + resFiles.size();
                    timeText.setText(status);
                }
            }
        } else {
            if (singleFile) {
                String text = timeText.getText().toString();
                timeText.setText("00:00/" + text.substring(text.indexOf("/") + 1));
            } else {
                if (resFiles != null) {
                    String status = "1/" + resFiles.size();
                    timeText.setText(status);
                }
            }
        }
    }

    // 切换播放录音和播发原声时重置界面显示
    private void refreshState() {
        switch(popupType) {
            case MODE_NORMAL:
                appendRecording = true;

                // INVISIBLE keeps the badge's space in the layout.
                if (listCount > 0) {
                    listNumberText.setText(String.valueOf(listCount));
                    listNumberText.setVisibility(View.VISIBLE);
                } else {
                    listNumberText.setVisibility(View.INVISIBLE);
                }

                playButton.setEnabled((resFiles != null && resFiles.size() > 0));
                if (!showProgress) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    if (!singleFile) {
                        timeText.setText("1/" + resFiles.size());
                    }

                    // Seeking stays disabled until togglePlay starts playback.
                    setSeekEnabled(false);
                    progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // While isSeeking is true, updatePlayProgress leaves the bar alone so
                            // it does not fight the drag.
                            isSeeking = true;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The bar's max comes from getDuration, so progress is a position in
                            // the player's time units.
                            audioPlayer.seekTo(seekBar.getProgress());
                            isSeeking = false;
                        }
                    });
                }
                break;
            case MODE_SCORE:
                if (myRecordButton != null) {
                    myRecordButton.setEnabled(!TextUtils.isEmpty(getRecordUrl()));
                }


                appendRecording = false;
                listenButton.setImageResource(R.drawable.selecter_listen_action);
                statusText.setText(R.string.wgt_press_record);
                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                myRecordButton.setEnabled(false);
                resetRecordState();
                break;
            default:
                break;
        }
    }

    /**
     * Stops any recording in progress, drops the result, zeroes the counter, stops the timer and
     * clears the segments.
     */
    private void resetRecordState() {
        if (recorder != null && recorder.isRecordering()) {
            recorder.stopRecorderAction();
        }

        currentDescription = null;
        elapsedSeconds = 0;
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }

        if (recordedPaths != null) {
            recordedPaths.clear();
        }
    }

    private boolean isSeeking = false;
    /**
     * Runs once a second until cancelCallbacks removes it; started by playAudio and by resume in
     * togglePlay.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayProgress();
            handler.postDelayed(progressRunnable, 1000);
        }
    };

    /**
     * Reads the position in milliseconds; a non-positive value, as before playback starts, is
     * skipped and the last position kept. Example: 75000 of 200000 sets the bar to 75000 of 200000
     * and, for a single file, shows "01:15/03:20". Errors are caught and logged.
     */
    private void updatePlayProgress() {
        try {
            if (audioPlayer == null) {
                return;
            }

            int currentTime = audioPlayer.getCurrentTime();
            LogUtil.v("curentTime: " + currentTime);
            if (currentTime > 0) {
                playPosition = currentTime;
            } else {
                return;
            }

            if (progressBar != null && !isSeeking) {
                if (audioPlayer.getDuration() > 0) {
                    progressBar.setMax(audioPlayer.getDuration());
                    progressBar.setProgress(currentTime);
                }
            }

            if (timeText != null && singleFile) {
                String currentPlayTime = formatTime(audioPlayer.getCurrentTime()) + "/" + formatTime(audioPlayer.getDuration());
                timeText.setText(currentPlayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int listCount = 0;
    /**
     * Gap in milliseconds before the next file in a list plays; 0 plays it immediately.
     */
    private long playDelay = 0;
    /**
     * Removes both playback runnables; the recording timer is not touched.
     */
    private void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler.removeCallbacks(playNextRunnable);
        }
    }

    /**
     * A positive delay goes through playNextRunnable, which checks isPlaying again when it fires.
     */
    private void scheduleNextPlay() {
        if (playDelay > 0) {
            handler.postDelayed(playNextRunnable, playDelay);
        } else {
            String url = resFiles.get(currentIndex).url;
            playAudio(url, null);
        }
    }

    /**
     * Null when no recording has finished since the last reset.
     */
    public String getRecordUrl() {
        return (currentDescription != null) ? currentDescription.source_url : null;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It only acts when the score
     * panel's views exist. Bands: at least 90 is green, 80 to 90 blue, 70 to 80 shallow yellow, 60
     * to 70 yellow, anything lower red. The number shown is truncated: 89.6 gives blue and "89".
     */
    public void showScore(final float score) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scoreLayout != null && scoreText != null) {
                    try {
                        scoreLayout.setVisibility(View.VISIBLE);
                        int resId = R.drawable.triangle_shape_red;
                        if (score >= 90) {
                            resId = R.drawable.triangle_shape_green;
                        } else if (score >= 80 && score < 90) {
                            resId = R.drawable.triangle_shape_blue;
                        } else if (score >= 70 && score < 80) {
                            resId = R.drawable.triangle_shape_shallow_yellow;
                        } else if (score >= 60 && score < 70) {
                            resId = R.drawable.triangle_shape_yellow;
                        }

                        triangleView.setBackgroundResource(resId);
                        scoreText.setText(Integer.toString((int)score));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * The event value is ignored; every event closes everything.
     */
    public void dismissOnEvent(int event) {
        dismissAllPopups();
    }

    public void setPlayDelay(long delay) {
        playDelay = delay;
    }

    /**
     * Time of the last accepted record-button tap, in milliseconds.
     */
    private long lastClickTime = 0l;
    Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying) {
                String url = resFiles.get(currentIndex).url;
                playAudio(url, null);
            }
        }
    };

    /**
     * Closes a showing secondary panel, then creates mainPopup if there is none. It replaces
     * mainPopup only when the type changes while the previous type is a main-panel type (below
     * 10). applyParams must come before refreshState, which reads popupType, resFiles, singleFile,
     * listCount and showProgress.
     */
    public void showRecordView(final View view, int type, int showProgress,
                               String fileUrl, int listCount) {
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
            recordPopup = null;
        }

        if (mainPopup == null) {
            mainPopup = createPopup(context, view, type);
        } else {
            if (type != popupType) {
                if (popupType < 10) {
                    mainPopup.dismiss();
                    mainPopup = createPopup(context, view, type);
                }
            }
        }

        resetPlayback(true);
        resetRecordState();
        applyParams(type, showProgress, fileUrl, listCount);
        refreshState();
        reportDialogSize(mainPopup.getContentView());
    }

    /**
     * Posts to the UI thread. Only popups that are showing are dismissed. The chooser is closed
     * with skipDismissCallback set, so it does not reopen the main bar. Playback, recording and
     * the confirm dialog are reset as well.
     */
    public void dismissAllPopups() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mainPopup != null) {
                    if (mainPopup.isShowing()) {
                        mainPopup.dismiss();
                        mainPopup = null;
                    }
                }

                if (recordPopup != null) {
                    if (recordPopup.isShowing()) {
                        recordPopup.dismiss();
                        mainPopup = null;
                    }
                }

                if (typeSelectPopup != null) {
                    if (typeSelectPopup.isShowing()) {
                        skipDismissCallback = true;
                        typeSelectPopup.dismiss();
                        typeSelectPopup = null;
                    }
                }

                resetPlayback(true);
                resetRecordState();

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });
    }

    /**
     * skipDismissCallback is left unchanged, so unless it was already set, the chooser's onDismiss
     * reopens the main bar with the stored parameters.
     */
    public void dismissTypePopup() {
        if (typeSelectPopup != null) {
            if (typeSelectPopup.isShowing()) {
                typeSelectPopup.dismiss();
                typeSelectPopup = null;
            }
        }
    }

    /**
     * Type 0 pauses through togglePlay, which also clears isPlaying. Types 2 and 13 stop playback
     * and reset their icons. Other types, including the recording panel, are left alone.
     */
    public void pausePlayback() {
        switch (popupType) {
            case MODE_NORMAL:
                togglePlay(true);
                break;
            case MODE_SCORE:
                if (audioPlayer != null) {
                    audioPlayer.stopMusic();
                }

                if (listenButton != null) {
                    listenButton.setImageResource(R.drawable.selecter_listen_action);
                }

                if (myRecordButton != null) {
                    myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
                }
                break;
            case MODE_SURE:
                if (audioPlayer != null) {
                    audioPlayer.stopMusic();
                }

                if (recordPlayButton != null) {
                    recordPlayButton.setImageResource(R.drawable.selecter_play_action);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike resetRecordState, it neither stops the recorder nor cancels the timer.
     */
    public void clearRecordData() {
        elapsedSeconds = 0;
        currentDescription = null;
        if (recordedPaths != null) {
            recordedPaths.clear();
        }
    }

    @Override
    public void onError(int error) {
        // Shows the error code reported by the player.
        Toast.makeText(context, "播放失败: " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Treated as the end of the current file. On the main bar with more files left, the index
     * advances and the next file is scheduled. Example: with three files, finishing index 0 moves
     * to index 1, shows "2/3" and calls scheduleNextPlay. After the last file, playback resets to
     * index 0, keeping the duration text. On the score and confirm panels it only resets the
     * matching play icon.
     */
    @Override
    public void onSuccess() {
        if (popupType == MODE_NORMAL) {
            if (resFiles.size() > 1 && currentIndex < resFiles.size() - 1) {
                updateTimeText(true);
                currentIndex++;
                setProgressText(popupType, (currentIndex + 1) + "/" + resFiles.size());
                scheduleNextPlay();
            } else {
                resetPlayback(false);
            }

            if (recordPlayButton != null) {
                recordPlayButton.setImageResource(R.drawable.selecter_play_action);
            }
        } else if (MODE_SCORE == popupType) {
            if (lastPlayedKind == YUANSHENG) {
                listenButton.setImageResource(R.drawable.selecter_listen_action);
            } else if (BAOFANG == lastPlayedKind) {
                myRecordButton.setImageResource(R.drawable.selecter_play_small_action);
            }
        } else if (MODE_SURE == popupType) {
            if (recordPlayButton != null) {
                recordPlayButton.setImageResource(R.drawable.selecter_play_action);
            }
        }
    }
}
