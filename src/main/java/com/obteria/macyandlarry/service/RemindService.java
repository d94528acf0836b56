/*
 * Runs a single countdown reminder. A start intent gives the length in seconds, a Timer posts a
 * tick every second to a Handler, and when the count reaches zero one in-app "RemindAction"
 * broadcast is sent. The length comes from the "timeLenth" extra or, when that is absent, from the
 * "time_remind_lenth" preference, where -100 cancels a running countdown. Each new length restarts
 * the count from the beginning.
 */
package com.obteria.macyandlarry.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RemindService extends Service {
    /**
     * -1 means no countdown is running, and the handler ignores ticks while the value is negative.
     */
    int remainingSeconds = -1;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created in resetTimer, which scheduleTick calls before the TimerTask first runs. It is made
     * on the thread that calls onStartCommand, so ticks posted from the Timer's own thread are
     * handled there.
     */
    CountdownHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 设置固定的倒计时时长
     */
    public void setRemainingTime(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        scheduleTick();
    }

    class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The first tick comes at once, so the count is checked before it is decremented.
                // A length of 5 fires about 5 s after the start, and a length of 0 fires at once.
                // The timer stops after firing and the count returns to -1.
                if (remainingSeconds == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.obteria.macyandlarry.RemindAction");
                    BroadCastUtil.sendBroadInApp(getBaseContext(), intent);
                    resetTimer();
                    remainingSeconds = -1;
                } else if (remainingSeconds > 0) {
                    remainingSeconds--;
                }
            }

        }
    }

    /**
     * Cancels the timer and its task but leaves remainingSeconds alone; callers reset the count
     * themselves.
     */
    void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (handler == null) {
            handler = new CountdownHandler();
        }
    }

    private void scheduleTick() {
        resetTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        // No initial delay and a 1000 ms period, so the first tick arrives at once.
        timer.schedule(timerTask, 0, 1000);

    }


    @Override
    public void onDestroy() {
        resetTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra or a value of -1 falls back to the stored preference.
            int timelength = intent.getIntExtra("timeLenth", -1);
            if (timelength != -1) {
                setRemainingTime(timelength);
            } else {
                int timeLength = PreferencesUtils.getInt(getApplicationContext(), "time_remind_lenth", -1);
                // A stored length restarts the countdown in full on every start without an extra;
                // -1 (unset) leaves any running countdown as it is.
                if (timeLength != -100 && timeLength != -1) {
                    this.remainingSeconds = timeLength;
                    setRemainingTime(this.remainingSeconds);
                }
                // -100 表示停止计时
                if (timeLength == -100) {
                    resetTimer();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
