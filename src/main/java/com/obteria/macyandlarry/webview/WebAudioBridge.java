/*
 * Lets JavaScript in a WebView record, play, cache, upload and share audio, and reports results
 * back by loading "javascript:" URLs through WebJsBridge. Most @JavascriptInterface methods move
 * onto the Activity's UI thread before touching the recorder or popups. A start method sets
 * recordMode, and sometimes customerServer or area. When the record popup later calls saveRecord,
 * that mode picks the upload path, and the resulting address reaches the page through
 * getVoicePath. The voice widget is built on the first showAudioView, and its events become
 * JavaScript calls. The context must be an Activity, and a BaseActivity wherever a progress dialog
 * is shown.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MediaUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RecordPopupWindowUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UxinSharePopWindow;
import com.obteria.macyandlarry.util.WriteLogToFile;
import com.obteria.macyandlarry.util.cache.AudioCacheUtil;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;
import com.obteria.macyandlarry.webview.entity.WidgetEvent;
import com.obteria.macyandlarry.webview.recordpopup.RecordPopupManager;
import com.obteria.macyandlarry.webview.recordpopup.WidgetEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the record popup's callback target, so saveRecord and onRecordStatus are called by
 * RecordPopupWindowUtil rather than by the page.
 */
public class WebAudioBridge implements RecordPopupWindowUtil.OnItemListener {

	private static final String APP_ID = "xfebook";
	private static final String APP_NAME = "xfebook";
	private static final String SERVER_HOST = "192.168.151.126";
	private static final int REQUEST_CODE = 0x15;
	
	/**
	 * saveRecord acts only on MODE_FIRST (uploadFile) and MODE_SECOND (uploadAndSend); any other
	 * recordMode value makes it do nothing.
	 */
	public static class AudioModeConstants {
		public static final int MODE_FIRST = 0;
		public static final int MODE_SECOND = 1;
		public static final int MODE_THIRD = 2;
		public static final int MODE_FOURTH = 3;
		public static final int MODE_FIFTH= 4;
	}

	
	/**
	 * area is appended as a query parameter by uploadAndSend, and customerServer is the base URL
	 * for uploadFile. Both are set from JavaScript and stay until the next call overwrites them.
	 */
	private String area, customerServer;
	private Context context;
	private View webView;
	private Handler handler;
	private RecordPopupWindowUtil recordPopup;
	private AudioCacheUtil audioCache;
	private AudioPlayUtil audioPlayer;
	private RecordPopupManager voiceWidget;	
	/**
	 * Holds "openAudioView_type" and "openAudioView_url", overwritten on every showAudioView and
	 * read by the widget listener when an event fires.
	 */
	private HashMap<String, Object> openAudioParams; // 传递给Widget使用
	/**
	 * Written on the UI thread by the start methods and read in saveRecord to choose the upload
	 * path for the next saved recording.
	 */
	private int recordMode = AudioModeConstants.MODE_FIRST;
	

	/**
	 * Sets the recorder to type 0 at 44100 Hz before any recording can start. The context passed
	 * here is later cast to Activity and BaseActivity.
	 */
	public WebAudioBridge(Context context, View webview, Handler handler) {
		this.context = context;
		this.webView = webview;
		this.handler = handler;
		recordPopup = new RecordPopupWindowUtil(context, this);
		recordPopup.setAudioRecordType(0);
		recordPopup.setAudioSampleRate(44100);
		audioCache = new AudioCacheUtil();
		audioPlayer = new AudioPlayUtil(this.context);
		openAudioParams = new HashMap<>();		
	}
	
	/**
	 * 操作Javascript接口调用
	 */
	private void runJavascript(String strMethod) {
		// Without a view the script is silently dropped, so callers need no null check of their
		// own.
		if(webView == null){
			// do nothing...
		} else {
			WebJsBridge.loadUrl(webView, "javascript:" + strMethod);
		}
	}	
	
	/**
	 * 显示语音组件
	 */
	private void showAudioView(final int actionid, final String testid, final int mode, final String topic, final int dialogwidth, final long grammar) {
		// Stored before the widget check because the single listener is created once and reads
		// these values at event time, so events always use the most recent open request.
		openAudioParams.put("openAudioView_type", actionid);
		openAudioParams.put("openAudioView_url", topic);		
		// Created once and reused; later calls only update openAudioParams and the play delay.
		if(voiceWidget == null){
			voiceWidget = new RecordPopupManager(context, new WidgetEventListener() {
				@Override
				public void onWidgetEvent(WidgetEvent evt, Object msg) {
					int actionid = evt.getCode();
					switch (WidgetEvent.fromCode(actionid)) {
						case WDGE_UPLOAD_OK:
							String strRecPath = (String)msg;
							// The type is the action id of the latest open call, so the page
							// learns which widget mode produced the upload.
							int type = (Integer)openAudioParams.get("openAudioView_type");
							notifyVoicePath(strRecPath, type);
							break;					
						case WDGE_LANGDU:
							// 组件播放跟读音频，通知javascript层...
							int index = (Integer)msg;
							// '2' marks follow-reading playback; the recitation case below sends
							// '1', each with the sentence index from the widget.
							runJavascript("blurToggle('2', '" + index + "')");
							break;
						case WDGE_BEISONG:
							// 组件播放背诵音频通知javascript层...
							int index_ = (Integer)msg;
							runJavascript("blurToggle('1', '" + index_ + "')");
							break;	
						case WDGE_GET_DIALOGSIZE:
							int widgetHeight = (Integer)msg;
							// The widget reports its height in pixels; the page receives the value
							// after DensityUtil.px2dip conversion.
							int heightDips = DensityUtil.px2dip(context, widgetHeight);							
							runJavascript("getWidgetHeight('" + heightDips + "')");
							break;
						case WDGE_PAIHANGBANG:
							// Opens the topic URL of the latest open call; an empty topic shows a
							// toast instead of a page.
							String paihangbangURL = (String)openAudioParams.get("openAudioView_url");
							if (!TextUtils.isEmpty(paihangbangURL)) {
								openWebActivity(paihangbangURL);
							} else {			
								Toast.makeText(context, "地址为空", Toast.LENGTH_LONG).show();
							}
							break;
						default:
							break;
					}				
				}			
			});
		}
		// The five-argument openAudioView passes 0 here, which resets the delay to 0; only a
		// negative value leaves the earlier delay in place.
		if (grammar >= 0) {
			voiceWidget.setPlayDelay(grammar);
		}
		// Showing a popup on a finishing Activity would fail, so the request is skipped but its
		// parameters stay stored.
		if (!((Activity) context).isFinishing()) {
			// Action id 1 shows view type 0 with the requested dialog width, and 2 shows view type
			// 2 with width 0. Any other id shows nothing.
			if (1 == actionid) {
				voiceWidget.showRecordView(webView, 0, mode, testid, dialogwidth);
			} else if (2 == actionid){
				voiceWidget.showRecordView(webView, 2, mode, testid, 0);
			}
		}
	}	
	
	/**
	 * 上传语音，回调javascsript，传递语音地址
	 */
	private void notifyVoicePath(String audioPath, int type) {
		// Example: path " a.amr " with type 1 becomes getVoicePath('a.amr', '1'); an empty path or
		// missing view is only logged.
		if(webView == null || TextUtils.isEmpty(audioPath)){
			LogUtil.e("notifyRecordPath error!");
			WriteLogToFile.saveLogToFile("notifyRecordPath error!");
		} else {
			runJavascript("getVoicePath('" + audioPath.trim() + "', '" + type +"')");
		}
	}	
	
	/**
	 * 关闭语音组件
	 */
	@JavascriptInterface
	public void hideVoiceView(int evaltype) {
		// Runs on the UI thread; evaltype is passed unchanged to the widget to decide how it
		// closes.
		if(context == null || webView == null){
			// do nothing
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(voiceWidget != null){
						voiceWidget.dismissOnEvent(evaltype);
					}
				}
			});
		}
	}
	
	/**
	 * 暂停组件播放语音
	 */
	@JavascriptInterface
	public void pauseAudio() {
		// The player is paused only while it is playing. The widget's playback is paused on the
		// calling thread.
		if(audioPlayer != null && audioPlayer.isPlaying()){
			audioPlayer.pauseMusic();
		}	
		if(voiceWidget != null){
			voiceWidget.pausePlayback();
		}
	}
	
	/**
	 * Shared by stopAudio, release and the play methods. The player stops directly, while the
	 * widget pause is posted to the UI thread.
	 */
	private void stopPlayback() {
		if(audioPlayer != null){
			audioPlayer.stopMusic();
		}
		if(voiceWidget != null){
			((Activity)context).runOnUiThread(new Runnable() {		
				@Override
				public void run() {	
					voiceWidget.pausePlayback();
				}
			});
		}
	}
	
	/**
	 * 回调javascript录音完成的路径
	 */
	private void sendVoicePath(String voicePath) {
		// Unlike notifyVoicePath this sends a single argument, for the plain recording flows
		// started from JavaScript.
		if(webView == null || TextUtils.isEmpty(voicePath)){
			LogUtil.e("notifyRecordPath error!");
			WriteLogToFile.saveLogToFile("notifyRecordPath error!");
		} else {
			WebJsBridge.loadUrl(webView, "javascript:getVoicePath('" + voicePath.trim() + "')");
		}
	}

	/**
	 * Used in MODE_SECOND. The final URL is the user's upload_url plus the server response, plus
	 * "?area=" when area is set.
	 */
	private void uploadAndSend(String audioPath) {
		((BaseActivity)context).showProgressDialog("正在上传...");
		HWApi.uploadVoice(audioPath, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				((BaseActivity)context).dismissProgressDialog();
				// Example: upload_url "/uxin/up/", response "a.amr", area "x" gives
				// "/uxin/up/a.amr?area=x", then "/up/a.amr?area=x". String.replace removes every
				// "/uxin", including any inside area.
				String recPath = ProcessUtil.getUser(context).getDomain().getUpload_url() + arg0;
				String strPath = recPath + (TextUtils.isEmpty(area) ? "" : "?area=" +area);						
				sendVoicePath(strPath.replace("/uxin", ""));
			}			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				((BaseActivity)context).dismissProgressDialog();
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Used in MODE_FIRST. It posts the file as multipart field "filename" to whatever
	 * customerServer last held.
	 */
	private void uploadFile(String audioPath) {
		((BaseActivity)context).showProgressDialog("正在上传...");
		try {
			File file = new File(audioPath);
			String baseUrl = customerServer;
			Map<String, File> fileParams = new ArrayMap<String, File>();
			fileParams.put("filename", file);
			MultipartUploader.upload(baseUrl, null, fileParams, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					((BaseActivity)context).dismissProgressDialog();
					UploadResultParser parser = new UploadResultParser();
					UploadResultEntity entity = parser.parse(result);
					// Only issuc == 1 counts as success, and entity.filename then goes to the page
					// unchanged. Otherwise the parsed message is shown, or "上传失败" when parsing
					// returned null.
					if (entity != null && entity.issuc == 1) {
						String recPath = entity.filename;
						sendVoicePath(recPath);
					} else {
						String msg = "上传失败";
						if(entity != null){
							msg = entity.getMsg();
						}
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					((BaseActivity)context).dismissProgressDialog();
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building the request are wrapped in a VolleyError only to
			// take its message for the toast, after the dialog is closed.
			e.printStackTrace();
			VolleyError error = new VolleyError(e);
			((BaseActivity)context).dismissProgressDialog();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 打开网页页面
	 */
	private void openWebActivity(final String url) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Starts the public web page with fixed extras; any failure to start is caught
					// and only printed, so the widget keeps working.
					Intent intent = new Intent(context, UXinPublicWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("mType", 4121);
					intent.putExtra("webTitle", false);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/***************************************************************************
	 * 往外提供的接口
	 */	
	
	// 录音保存后上传
	@Override
	public void saveRecord(AttachDescription attach) {
		// Recordings without a source_url are only logged. Otherwise the upload runs on the UI
		// thread, where the progress dialog is shown.
		if (attach == null || TextUtils.isEmpty(attach.source_url)) {
			LogUtil.e("saveRecord error!");
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (recordMode) {
					case AudioModeConstants.MODE_FIRST:
						uploadFile(attach.source_url);
						break;
					case AudioModeConstants.MODE_SECOND:
						uploadAndSend(attach.source_url);
						break;
					default:
						break;
					}				
				}
			});	
		}
	}

	/**
	 * Javascript接口 
	 * 打开语音组件
	 */
	@JavascriptInterface
	public void openAudioView(int audioMode, String audioDura, int audioName, String topic, int dialogWidth) {
		// audioMode is passed as the action id, audioDura as the test id and audioName as the
		// mode, with a delay of 0.
		if (context == null || webView == null) {
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAudioView(audioMode, audioDura, audioName, topic, dialogWidth, 0);
			}
		});
	}
	
	/**
	 * Javascript接口（增加时间参数-everyQueMark）
	 */
	@JavascriptInterface
	public void openAudioView(int audioMode, String audioDura, int audioName, String topic, int dialogWidth, long everyQueMark) {
		// everyQueMark becomes the widget's play delay; a negative value keeps the previous delay.
		if (context == null || webView == null) {
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAudioView(audioMode, audioDura, audioName, topic, dialogWidth, everyQueMark);
			}
		});
	}
		
	/**
	 * javascript接口，播放音频
	 */
	@JavascriptInterface
	public void playAudio(final String audioname) {
		if(TextUtils.isEmpty(audioname)){
			Toast.makeText(context, "播放内容为空", Toast.LENGTH_SHORT).show();
		} else {
			// 停止正在播放的音频，如：背诵音频...
			if(audioPlayer.isPlaying()){
				// Stops current playback, including the widget's, so two sounds never overlap.
				stopPlayback();
			}
			String strAudio;
			if(StringUtil.isCommonUrl(audioname)){
				strAudio = FileUtil.getWebAudioByUrl(audioname);
			} else {
				strAudio = FileUtil.getWebAudioByName(audioname);
			}
			
			String strPath = FileUtil.getAudioFilePathByName(audioname);
			String filePath = strAudio;
			// Fallback order: cached web audio, then the local recording path for that name, then
			// audioname itself, such as a remote URL.
			if(!FileUtil.checkFilePathExists(strAudio)){
				if(FileUtil.checkFilePathExists(strPath)){
					filePath = strPath;
				}else{
					filePath = audioname;
				}
			}	
			// The listener is replaced on every play, so only the latest playback reports status:
			// '0' on success, otherwise the error code.
			audioPlayer.setStatusListener(new BaseStatusListener() {
				@Override
				public void onSuccess() {
					runJavascript("onAudioPlayStatus('0')");
				}
				@Override
				public void onError(int firmStatus) {
					runJavascript("onAudioPlayStatus('"+ firmStatus + "')");
				}
			});	
			audioPlayer.playMusic(filePath, null);
		}
	}
	
	/**
	 * javascript接口，从指定时间点开始播放音频文件
	 * 如：@audioname:音频地址， @ms:开始播放时间点
	 */
	@JavascriptInterface
	public void playAudioAtTime(final String audioname, final String ms) {
		// ms is parsed as an integer and multiplied by 1000, so "5" starts at 5000; non-numeric
		// text throws NumberFormatException.
		if(TextUtils.isEmpty(audioname)){
			Toast.makeText(context, "播放内容为空", Toast.LENGTH_SHORT).show();
		} else {
			// 停止正在播放的音频，如：背诵音频...
			if(audioPlayer.isPlaying()){
				stopPlayback();
			}	
			// 播放状态回调
			audioPlayer.setStatusListener(new BaseStatusListener() {
				@Override
				public void onSuccess() {
					runJavascript("onAudioPlayStatus('0')");
				}
				@Override
				public void onError(int firmStatus) {
					runJavascript("onAudioPlayStatus('"+ firmStatus + "')");
				}
			});
			// Cached audio plays at once. Otherwise it is downloaded first behind a progress
			// dialog, then played the same way.
			if(FileUtil.checkWebAudioByUrl(audioname)){
				String audioPath = FileUtil.getWebAudioByUrl(audioname);
				if(webView != null){
					// Integer division truncates, so a duration of 65400 reports 65 to
					// AudioHavePlayAtTime.
					int duration = MediaUtil.getVoiceDuration(context, audioPath)/1000;
					// 从开始时间点播放（单位毫秒）
					audioPlayer.playMusic(audioPath, null, Integer.valueOf(ms)*1000);
					((Activity)context).runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							runJavascript("AudioHavePlayAtTime(" + duration + ")");
						}
					});
				}
			} else {
				((BaseActivity)context).showProgressDialog("正在加载...");
				// A failed download only shows a toast; the page gets no onAudioPlayStatus call
				// for it.
				audioCache.downloadSingleAudio(context, audioname, new BaseStatusListener() {
					
					@Override
					public void onSuccess() {
						((BaseActivity)context).dismissProgressDialog();
						String audioPath = FileUtil.getWebAudioByUrl(audioname);
						if(webView != null){
							int duration = MediaUtil.getVoiceDuration(context, audioPath)/1000;
							// 从开始时间点播放（单位毫秒）
							audioPlayer.playMusic(audioPath, null, Integer.valueOf(ms)*1000);
							((Activity)context).runOnUiThread(new Runnable() {						
								@Override
								public void run() {
									runJavascript("AudioHavePlayAtTime(" + duration + ")");
								}
							});
						}
					}
					
					@Override
					public void onError(int firmStatus) {
						((BaseActivity)context).dismissProgressDialog();
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	/**断点播放*/
	@JavascriptInterface
	public void resumeAudio(){
		// Resumes the player only; the widget's paused playback is not resumed here.
		if(audioPlayer != null){
			audioPlayer.resumeMusic();
		}		
	}	
	/**
	 * javascript接口，停止音频播放
	 */
	@JavascriptInterface
	public void stopAudio() {
		stopPlayback();
	}
	
	/**
	 * 录音动画控制（开始）
	 */
	@JavascriptInterface
	public void startRecordVoice(){
		// Sets MODE_FIRST, so the saved recording goes through uploadFile to customerServer.
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// javascript接口录音
					recordMode = AudioModeConstants.MODE_FIRST;
					recordPopup.showActionWindow();	
				}
			});
		}	
	}
	
	/**
	 * 录音动画控制（开始）-可暂停录音
	 */
	@JavascriptInterface
	public void audioRecordWithPause(){
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordMode = AudioModeConstants.MODE_FIRST;
					// The pause flag is not cleared by the other start methods, so it stays on for
					// later recordings.
					recordPopup.setPauseEnable(true);
					recordPopup.showActionWindow();	
				}
			});
		}	
	}
	
	/**
	 * 录音动画控制（开始-上传文件）
	 */
	@JavascriptInterface
	public void startRecordWithCustomerServer(String server){
		// Stored even when the popup cannot be shown, so a later MODE_FIRST upload still uses it.
		customerServer = server;
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordMode = AudioModeConstants.MODE_FIRST;
					recordPopup.showActionWindow();		
				}
			});
		}
	}
	
	
	/** 异步接收当前录音状态，如：开启、停止...*/
	@Override
	public void onRecordStatus(final int status) {
		// Forwards the popup's status code as a string, on whatever thread the popup calls from.
		runJavascript("onRecordStatus('" + status + "')");
	}


	/**
	 * 如果是UXinFileMan上传语音，使用的特殊参数area
	 */
	@JavascriptInterface
	public void startRecordVoiceWithUxinFileMan(String area){
		// Kept for uploadAndSend, which appends it to the uploaded file's URL.
		this.area = area;
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordMode = AudioModeConstants.MODE_SECOND;
					recordPopup.showActionWindow();					
				}
			});
		}
	}
	
	/**停止录音*/
	@JavascriptInterface
	public void pauseAudioRecord() {
		// Despite the pause wording, this calls stopRecord on the popup.
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordPopup.stopRecord();
				}
			});
		}
	}	
	
	/**
	 * 录音完成页 - 重置录音
	 */
	@JavascriptInterface
	public void recordReset() {
		if(recordPopup == null || webView == null){
			// do nothing...
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordPopup.reset();
				}
			});
		}
	}
	
	/**
	 * 上传录音文件
	 */
	@JavascriptInterface
	public void uploadAudioRecord(final String fileName) {
		// Names containing a path separator, or equal to "." or "..", are rejected before a path
		// is built.
		if(recordPopup == null || webView == null){
			// do nothing...
		} else if (!isBareFileName(fileName)) {
			LogUtil.e("uploadAudioRecord: invalid file name!");
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The name is resolved to the local recording path and sent to customerServer.
					String audioPath = FileUtil.getAudioFilePathByName(fileName);
					uploadFile(audioPath);
				}
			});
		}
	}
	
	/**
	 * Returns true for null. Example: "a.amr" gives true, "x/a.amr" gives false and ".." gives
	 * false.
	 */
	private static boolean isBareFileName(String name) {
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name));
	}

	/**
	 * 获取录音名称
	 */
	@JavascriptInterface
	public String getRecordName() {
		// Returns the name synchronously and also posts getRecordPath with the same name; an empty
		// string means no recording path yet.
		String recordName = "";
		if(recordPopup != null){
			String strPath = recordPopup.getRecordPath();
			if(strPath == null || TextUtils.isEmpty(strPath)){
				recordName = "";
			} else {
				final String recordFilename = FileUtil.getFileName(strPath);
				recordName = recordFilename;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runJavascript("getRecordPath('" + recordFilename + "')");
					}
				});
			}
		}
		return recordName;
	}

	/**
	 * javascript接口
	 * 缓存音频文件
	 */
	@JavascriptInterface
	public void cacheAudioFiles(final String asset) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 传过来的asset实际为字符串
				audioCache.downloadAudioFiles(context, asset, new BaseStatusListener() {
					@Override
					public void onSuccess() {
						runJavascript("onCacheAudioStatus('0')");
					}
					@Override
					public void onError(int errorcode) {
						runJavascript("onCacheAudioStatus('"+ errorcode + "')");
					}
				});
			}
		});	
	}
	
	/**
	 * javascript接口，下载音频文件
	 * @param audioname:自定义名称
	 * @param audiourl:音频链接
	 */
	@JavascriptInterface
	public void DownLoadAudioFile(final String audioname, final String audiourl) { 
		// Both arguments must be non-empty, or the call is only logged.
		if(StringUtil.isEmpty(audioname) || StringUtil.isEmpty(audiourl)){
			LogUtil.e("DownLoadAudioFile: param is missing!");
			return;
		} else {
			((BaseActivity)context).showProgressDialog("正在加载...");
			// After download the player is reset and plays the cached copy of audiourl; failures
			// only show a toast.
			audioCache.downloadSingleAudio(context, audiourl, new BaseStatusListener() {
				
				@Override
				public void onSuccess() {
					((BaseActivity)context).dismissProgressDialog();
					audioPlayer.reset();
					String strAudio = FileUtil.getWebAudioByUrl(audiourl);
					audioPlayer.playMusic(strAudio, null);
				}
				
				@Override
				public void onError(int firmStatus) {
					((BaseActivity)context).dismissProgressDialog();
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// Meant for the host's teardown: stops all playback and closes every widget popup.
		stopPlayback();
		if(voiceWidget != null) {
			voiceWidget.dismissAllPopups();
		}
	}

	/**
	 * javascript接口，传递评分结果
	 */
	@JavascriptInterface
	public void sendScoreResult(float score) {
		// The score is logged and shown on the widget if it exists; before the first open it is
		// dropped.
		LogUtil.v("sendScoreResult: " + score);
		if(voiceWidget != null) {
			voiceWidget.showScore(score);
		}
	}

	/**
	 * javascript接口，分享
	 * @param shareURL: 图片地址
	 */
	@JavascriptInterface
	public void shareWebPic(final String shareURL){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty image address shows the share error string instead of the share window.
				if(TextUtils.isEmpty(shareURL)){
					Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
				} else {
					UxinSharePopWindow shareWindow = new UxinSharePopWindow(context);
					shareWindow.setContent(shareURL);
					shareWindow.showActionWindow(webView, context);
				}
			}
		});
	}
	
	/**
	 * javascript接口，分享
	 * @param title: 标题
	 * @param share_txt: 文本标题
	 * @param share_url: 分享地址
	 */
	@JavascriptInterface
    public void webShare(final String title, final String share_txt, final String share_url) {
       ((Activity)context).runOnUiThread(new Runnable() {
          @Override
            public void run() {
              // Only the share URL is required; title and text may be empty.
              if (TextUtils.isEmpty(share_url)) {
                   Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
               } else {
                   UxinSharePopWindow shareWindow = new UxinSharePopWindow(context);
                   shareWindow.setContent(title, share_txt, share_url);
                   shareWindow.showActionWindow(webView, context);
              }
         }
       });
    }
	/**
	 * javascript接口，分享
	 * @param title: 标题
	 * @param share_txt: 文本标题
	 * @param share_url: 分享地址
	 */
	@JavascriptInterface
    public void webShare(final String title, final String share_txt, final String share_url,final String share_image) {
       ((Activity)context).runOnUiThread(new Runnable() {
          @Override
            public void run() {
              // Same as the three-argument share, also passing share_image to the share window.
              if (TextUtils.isEmpty(share_url)) {
                   Toast.makeText(context, R.string.js_errorinfo_share, Toast.LENGTH_SHORT).show();
               } else {
                   UxinSharePopWindow shareWindow = new UxinSharePopWindow(context);
                   shareWindow.setContent(title, share_txt, share_url,share_image);
                   shareWindow.showActionWindow(webView, context);
              }
         }
       });
    }
	


	
}
