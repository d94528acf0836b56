/*
 * Plays one audio track at a time from a background service and shows its state in a custom
 * notification that has play, pause, previous, next and resume buttons. Each start command stops
 * the current track. It then either plays the track named by the intent's "url", preferring a
 * locally cached file, or stops when the "stop" extra is true. The notification buttons send
 * "FLAG_UPDATE_CURRENT" broadcasts back to the inner ActionReceiver. The previous and next buttons
 * only stop playback and broadcast a code with the current track, so the receiver of that
 * broadcast picks the track. While the screen is off, each success callback moves on through a
 * play list loaded by a "FLAG_UPDATE_LIST" broadcast.
 */
package com.obteria.macyandlarry.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.entity.PlayAudio;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NotifiyHelper;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayService extends Service {
    private AudioPlayUtil audioPlayUtil;
    private String TAG = "playvoice";
    /**
     * Set afresh from each start intent; when true, that command stops playback instead of
     * starting a track.
     */
    private boolean stopRequested = false;
    private Activity activity;
    private Notification notification;
    private NotificationManagerCompat notificationManager;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    ActionReceiver receiver;

    //通知栏操作后广播的状态码
    private final int CODE_LAST = 101;
    private final int CODE_NEXT = 102;
    private final int CODE_PAUSE = 103;
    private final int CODE_PLAY = 104;

    /**
     * Replaced as a whole by loadPlayList and searched by track id to find the neighbouring track.
     */
    private List<PlayAudio> playList = new ArrayList<>();
    /**
     * Starts as an empty object, so the notification can be built in onCreate before any track
     * exists; later it is sent as JSON in every play-state broadcast.
     */
    private PlayAudio currentAudio = new PlayAudio();
    /**
     * Runs the delayed start of the next track on the main thread; onDestroy removes its pending
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate() {
        super.onCreate();
        // activity is the top activity at creation time. The player and the in-app broadcasts use
        // it, so if it is null nothing plays; the receiver is registered on the service itself.
        activity = (Activity) ActivityStackManager.getInstance().getCurrentActivity();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());

        receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones put into the notification's PendingIntents in
        // buildNotification.
        intentFilter.addAction("FLAG_UPDATE_CURRENT");
        intentFilter.addAction("FLAG_CLOSE_NOTIFY");
        intentFilter.addAction("FLAG_UPDATE_LIST");
        BroadCastUtil.registerBroadCast(this, receiver, intentFilter);

        // Built once here and then edited in place through contentView; each startForeground call
        // posts the edited view again.
        notification = buildNotification();

    }


    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"收到广播");
            if (intent.getAction().equals("FLAG_UPDATE_CURRENT")) {
                String status = intent.getStringExtra("status");
                Log.d("playvoice2", status);
                // Each notification button carries one of these status values, and any other value
                // is ignored.
                if (status.equals("pause")) {
                    handlePause();
                } else if (status.equals("play")) {
                    handlePlay();
                } else if (status.equals("last")) {
                    handleLast();
                } else if (status.equals("next")) {
                    handleNext();
                } else if (status.equals("resume")) {
                    resumeActivity();
                }
            } else if (intent.getAction().equals("FLAG_CLOSE_NOTIFY")) {
                // This only removes the notification and leaves the foreground state; the track
                // and the service keep running.
                stopForeground(true);
            } else if (intent.getAction().equals("FLAG_UPDATE_LIST")) {
                String jsonStr = intent.getStringExtra("musicArrJson");
                // A missing or empty list string leaves the current play list in place.
                if (!TextUtils.isEmpty(jsonStr)) {
                    loadPlayList(jsonStr);
                }
            }
        }
    }


    /**
     * Flattens a JSON array of groups, each with a "texts" array, into one list of tracks in
     * order. For example, [{"texts":[a,b]},{"texts":[c]}] gives [a,b,c]. If the array is empty, or
     * every group's texts array is empty, playList is not reassigned. A JSONException, for example
     * from a missing "texts" or "url" key, ends parsing and is only logged.
     */
    public void loadPlayList(String json) {
        try {
            List<PlayAudio> list = new ArrayList<>();
            JSONArray musicArray = new JSONArray(json);
            LogUtil.d( "playvoice:musicArray:" + musicArray.toString());
            if (musicArray.length() > 0) {
                for (int i = 0; i < musicArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) musicArray.get(i);
                    JSONArray musicItems = jsonObject.getJSONArray("texts");
                    LogUtil.d( "playvoice:musicItems:" + musicItems.toString());
                    if (musicItems != null && musicItems.length() > 0) {
                        for (int k = 0; k < musicItems.length(); k++) {
                            JSONObject obj = (JSONObject) musicItems.get(k);
                            PlayAudio playAudio = new PlayAudio();
                            playAudio.setId(obj.getString("id"));
                            playAudio.setContent(obj.getString("encontent"));
                            playAudio.setUrl(obj.getString("url"));
                            playAudio.setChapterid(obj.getString("chapterid"));
                            list.add(playAudio);
                        }
                        playList = list;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing "stop" extra means play.
            stopRequested = intent.getBooleanExtra("stop", false);

            // The player is built from the activity captured in onCreate; without one, this and
            // every later command leaves playback alone.
            if (audioPlayUtil == null) {
                if (activity != null)
                    audioPlayUtil = new AudioPlayUtil(activity);
            }
            if (audioPlayUtil != null) {
                // Any track still playing is stopped first, so a new start replaces it instead of
                // overlapping it.
                if (audioPlayUtil.isPlaying()) {
                    stopPlayback();
                }
                if (!stopRequested) {
                    currentAudio = new PlayAudio();
                    String id = intent.getStringExtra("id");
                    currentAudio.setId(id);
                    String fileName = intent.getStringExtra("url");
                    currentAudio.setUrl(fileName);
                    String content = intent.getStringExtra("encontent");
                    Log.d(TAG, "encontent" + content);
                    currentAudio.setContent(content);
                    String chapterid = intent.getStringExtra("chapterid");
                    currentAudio.setChapterid(chapterid);
                    String audioPath = "";
                    // A full URL is looked up in the web-audio cache by URL, and anything else by
                    // name. If neither the cache path nor the audio-file path exists, the original
                    // url or name is passed to the player unchanged.
                    if (StringUtil.isCommonUrl(fileName)) {
                        audioPath = FileUtil.getWebAudioByUrl(fileName);
                    } else {
                        audioPath = FileUtil.getWebAudioByName(fileName);
                    }
                    String audioFile = FileUtil.getAudioFilePathByName(fileName);
                    if (FileUtil.checkFilePathExists(audioPath)) {
                        fileName = audioPath;
                    } else if (FileUtil.checkFilePathExists(audioFile)) {
                        fileName = audioFile;
                    }
                    audioPlayUtil.playMusic(fileName, null);
                    showPlayingState();
                } else {
                    audioPlayUtil.stopMusic();
                    showPausedState();
                }

                // The listener is set again on every command, so only the latest one receives
                // callbacks; both callbacks send their broadcasts through the captured activity.
                audioPlayUtil.setStatusListener(new BaseStatusListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("playvoice:isScreenOn:" + NotifiyHelper.isScreenOn(getApplicationContext()) + ",isPlaying:" + audioPlayUtil.isPlaying());
                        // With the screen on, success is reported to the app as code 0 together
                        // with the current track. With the screen off, the service moves on to the
                        // next list entry by itself.
                        if (NotifiyHelper.isScreenOn(getApplicationContext())) {
                            Intent intent = new Intent();
                            intent.setAction("com.obteria.macyandlarry.notify_audio_play_state");
                            intent.putExtra("code", 0);
                            intent.putExtra("currentJson", new Gson().toJson(currentAudio));
                            BroadCastUtil.sendBroadInApp(activity, intent);
                        } else {
                            // 熄屏时自动播放列表中的下一条
                            int nextIndex = findNextIndex();
                            // -1 means the list is empty or has no entry with the current id;
                            // nothing is scheduled then.
                            if(nextIndex!=-1){
                                final String nextMusic = playList.get(nextIndex).getUrl();
                                currentAudio = playList.get(nextIndex);
                                showPlayingState();
                                // The notification shows the next title at once, and the player
                                // starts it 1.5 seconds later on the main thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        audioPlayUtil.playMusic(nextMusic, null);
                                    }
                                }, 1500);
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {
                        if (NotifiyHelper.isScreenOn(getApplicationContext())) {
                            Intent intent = new Intent();
                            intent.setAction("com.obteria.macyandlarry.notify_audio_play_state");
                            intent.putExtra("code", code);
                            BroadCastUtil.sendBroadInApp(activity, intent);
                        }
                    }
                });

                Log.d(TAG, "content:" + currentAudio.getContent());
                // The title is refreshed after a stop command as well, showing the last track set.
                notification.contentView.setTextViewText(R.id.tvMusicTitle, currentAudio.getContent());
                startForegroundIfContent();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundIfContent() {
        // Foreground is entered only for a track with non-empty content, so an intent without
        // "encontent" plays without the foreground notification.
        if (currentAudio != null && !TextUtils.isEmpty(currentAudio.getContent())) {
            // Every call uses id 110, so each call replaces the same notification rather than
            // adding one.
            startForeground(110, notification);
        }
    }


    /**
     * Finds the current track by id and returns the index after it, wrapping from the last entry
     * to 0. With ids [a,b,c], current b gives 2 and current c gives 0. The loop keeps scanning
     * after a match, so with duplicate ids the later match wins.
     */
    private int findNextIndex() {
        LogUtil.d("playvoice:playAudioList size:" + playList.size());
        int index = -1;
        if (playList != null && playList.size() > 0) {
            for (int i = 0; i < playList.size(); i++) {
                PlayAudio playAudio = playList.get(i);
                if (playAudio.getId().equals(currentAudio.getId())) {
                    index = playList.indexOf(playAudio);
                    if (index < playList.size() - 1) {
                        index++;
                    } else {
                        index = 0;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Same search stepping back, but the first entry maps to itself instead of wrapping. With
     * [a,b,c], current c gives 1 and current a gives 0; an id that is not in the list gives -1.
     */
    private int findPreviousIndex() {
        LogUtil.d("playvoice:playAudioList size:" + playList.size());
        int index = -1;
        for (int i = 0; i < playList.size(); i++) {
            PlayAudio playAudio = playList.get(i);
            if (playAudio.getId().equals(currentAudio.getId())) {
                index = playList.indexOf(playAudio);
                if (index > 0) {
                    index--;
                } else {
                    index = 0;
                }
            }
        }
        LogUtil.d("playvoice:lastPath:" + index);
        return index;
    }


    private void stopPlayback() {
        if (audioPlayUtil != null) {
            audioPlayUtil.stopMusic();
        }
    }




    /**
     * Each button gets its own request code (0 to 4) because the intents differ only in extras,
     * which PendingIntent matching ignores. If two buttons shared a code, FLAG_UPDATE_CURRENT
     * would give both the status of whichever was built last.
     */
    private Notification buildNotification() {
        String channelId = createChannel(this);
        final RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.notify_view);

        // currentAudio has no content yet in onCreate; the title is filled in by the state methods
        // later.
        views.setTextViewText(R.id.tvMusicTitle, currentAudio.getContent());
        Intent intent = new Intent(this, UXinPublicWebActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        Intent resumeMainIntent = new Intent("FLAG_UPDATE_CURRENT");
        resumeMainIntent.putExtra("status", "resume");
        PendingIntent resumeMainPendingIntent = PendingIntent.getBroadcast(this, 0, resumeMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.llContent, resumeMainPendingIntent);


        Intent playIntent = new Intent("FLAG_UPDATE_CURRENT");
        playIntent.putExtra("status", "play");
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.play, playPendingIntent);


        Intent pauseIntent = new Intent("FLAG_UPDATE_CURRENT");
        pauseIntent.putExtra("status", "pause");
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.pause, pausePendingIntent);

        Intent lastIntent = new Intent("FLAG_UPDATE_CURRENT");
        lastIntent.putExtra("status", "last");
        PendingIntent lastPendingIntent = PendingIntent.getBroadcast(this, 3, lastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.last, lastPendingIntent);


        Intent nextIntent = new Intent("FLAG_UPDATE_CURRENT");
        nextIntent.putExtra("status", "next");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 4, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.next, nextPendingIntent);

        // Sound and vibration are turned off here, and on Android O and later the channel also
        // turns them off.
        notification =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(null)
                        .setCustomContentView(views)
                        .setSound(null)
                        .setVibrate(new long[]{0l})
                        .setPriority(8)
                        .build();
        return notification;
    }


    public String createChannel(Context context) {
        // A new, time-based channel id is made on each call, so each service creation registers
        // another channel. Before Android O there are no channels and null is returned.
        String channelId = "channel_email_" + "1" + System.currentTimeMillis();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    (channelId, "Sample Email", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Pending next-track callbacks are removed first so that a delayed playMusic cannot
            // run after the player stops. The try block lets super.onDestroy run even if a step
            // throws.
            handler.removeCallbacksAndMessages(null);
            stopPlayback();
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This only leaves the foreground state; playback continues.
        stopForeground(true);
    }

    /**
     * Brings the captured activity's task to the front and collapses the notification shade so it
     * becomes visible; without an activity it does nothing.
     */
    private void resumeActivity() {
        if (activity != null) {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            collapseStatusBar();
        }
    }


    private void showPausedState() {
        notification.contentView.setTextViewText(R.id.tvMusicTitle, currentAudio.getContent());
        notification.contentView.setViewVisibility(R.id.play, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.pause, View.GONE);

        startForegroundIfContent();
    }

    private void showPlayingState() {
        notification.contentView.setTextViewText(R.id.tvMusicTitle, currentAudio.getContent());
        notification.contentView.setViewVisibility(R.id.play, View.GONE);
        notification.contentView.setViewVisibility(R.id.pause, View.VISIBLE);
        startForegroundIfContent();
    }

    /**
     * The play button only switches the notification to its playing look and broadcasts CODE_PLAY;
     * the player is not called here.
     */
    private void handlePlay() {
        notification.contentView.setTextViewText(R.id.tvMusicTitle, currentAudio.getContent());
        showPlayingState();
        broadcastPlayState(CODE_PLAY);
    }

    private void handlePause() {
        if (audioPlayUtil != null) {
            audioPlayUtil.stopMusic();
        }
        showPausedState();
        broadcastPlayState(CODE_PAUSE);
    }

    /**
     * Stops the track and broadcasts CODE_LAST with the current track so the receiver can choose
     * the previous one; handleNext does the same with CODE_NEXT.
     */
    private void handleLast() {
        audioPlayUtil.stopMusic();
        broadcastPlayState(CODE_LAST);
    }

    private void handleNext() {
        audioPlayUtil.stopMusic();
        broadcastPlayState(CODE_NEXT);
    }

    /**
     * All play-state news uses this one action. Codes 101 to 104 come from the notification
     * buttons, 0 from a success callback, and other values from the player's error callback.
     */
    private void broadcastPlayState(int code) {
        Intent intent = new Intent();
        intent.setAction("com.obteria.macyandlarry.notify_audio_play_state");
        intent.putExtra("code", code);
        intent.putExtra("currentJson", new Gson().toJson(currentAudio));
        BroadCastUtil.sendBroadInApp(activity, intent);
    }


    /**
     * Collapses the notification shade through reflection. Up to API 16 the method is "collapse"
     * and from 17 on it is "collapsePanels"; any failure is only logged.
     */
    public void collapseStatusBar() {
        Object statusBarManager = getSystemService("statusbar");
        if (statusBarManager == null) {
            return;
        }
        try {
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Method collapse = null;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManagerClass.getMethod("collapse");
            } else {
                collapse = statusBarManagerClass.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
