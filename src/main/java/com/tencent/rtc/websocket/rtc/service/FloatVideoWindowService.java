/*
 * Shows a floating call window over other apps while a client is bound, and removes it on unbind.
 * onBind reads the starting seconds, adds a small text view through WindowManager and starts a
 * one-second clock on the main-thread handler. The clock shows mm:ss and counts up from that
 * value. The text view, the handler and the seconds counter are shared by onBind, the clock and
 * onUnbind. Tapping the window brings the call screen back to the front.
 */
package com.tencent.rtc.websocket.rtc.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.rtc.websocket.rtc.activity.CalledRTCActivity;

import java.util.Locale;

/**
 * 通话悬浮窗：通话页面退到后台时显示在其他应用之上，接着计时（从绑定时传入的 seconds 开始），点击回到通话页面。
 * 解绑时移除。
 */
public class FloatVideoWindowService extends Service {
    private WindowManager windowManager;
    private TextView floatView;
    private final Handler handler = new Handler();
    /**
     * Elapsed call seconds; a negative value means the clock is not counting yet.
     */
    private int seconds;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            // While seconds is negative, the view keeps its placeholder text but the task still
            // reschedules. A later non-negative value would start the display.
            if (seconds >= 0) {
                // For example, 125 seconds shows "02:05". Past 99 minutes the minutes grow to
                // three digits, so 6000 seconds shows "100:00".
                floatView.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
                seconds++;
            }
            // Rescheduled on every tick, so only removeCallbacks in onUnbind stops the clock.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // -1: no remote stream has started the call clock yet
        seconds = intent.getIntExtra("seconds", -1);
        showFloatingWindow();
        return new MyBinder();
    }

    private void showFloatingWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = new TextView(this);
        floatView.setText("通话中");
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(0xCC2E7D32);
        floatView.setGravity(Gravity.CENTER);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到之前已经打开的通话页面
                Intent intent = new Intent(getApplicationContext(), CalledRTCActivity.class);
                // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                // reuses the call screen if it is already on top instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        float density = getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (96 * density), (int) (128 * density),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchored to the top end corner, at 96 × 128 dp.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(floatView, params);
        handler.post(clock);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The clock is stopped before the view is removed, so no tick writes to a detached view.
        handler.removeCallbacks(clock);
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Lets a client in the same process get this service instance directly.
     */
    public class MyBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }
}
