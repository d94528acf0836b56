/*
 * Uploads stored temperature records when one of four broadcast actions arrives; the receiver is
 * registered in onCreate and unregistered in onDestroy. Three actions start an upload at once,
 * each choosing a different set of records, and the fourth schedules an upload of all records
 * after a delay, replacing any pending one. Each upload reads records from TemDataRepository,
 * marks them as state 0 and hands them to TemDataUploader. It then writes state 1 on success or -1
 * on failure, so failed records are selected again by the state -1 queries of later uploads.
 */
package com.valrivel.lib_bt;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valrivel.lib_bt.db.TemDataRepository;
import com.valrivel.lib_bt.db.bean.TemData;
import com.valrivel.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 体温数据的处理器。目的为处理数据的上传问题
 */

public class TemDataUploadService extends Service {
    UploadReceiver receiver;
    List<TemData> temDataList;

    /**
     * Created while the service is instantiated on the main thread, so autoUploadTask runs there
     * and only starts a worker thread.
     */
    Handler handler = new Handler();

    Runnable autoUploadTask = new Runnable() {
        @Override
        public void run() {
            LogUtils2.debug("zsl-->:","定时执行上传");
            startUpload(true,false);
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each call runs on a new thread so database and upload work stay off the main thread.
     * Overlapping calls take turns in uploadPending.
     */
    private void startUpload(final boolean uploadAll, final boolean uploadFailed) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                uploadPending(uploadAll,uploadFailed);
            }
        }.start();
    }

    /**
     * Modes: uploadAll true with uploadFailed false reads all state -1 records, and both false
     * uses queryByState(-1) instead. uploadFailed true ignores uploadAll and reads the state 0
     * records left by an interrupted run.
     */
    private synchronized void uploadPending(boolean uploadAll, boolean uploadFailed) {
        List<TemData> pending;
        if (!uploadFailed) {
            if (uploadAll) {
                /**
                 * 上传所有的数据体温
                 */
                pending = TemDataRepository.queryAllByState(-1);
            } else {

                pending = TemDataRepository.queryByState(-1);
            }
        } else {
            //上传中断的数据
            pending = TemDataRepository.queryAllByState(0);
        }

        // Marking each record 0 before sending keeps the state -1 queries of later runs from
        // picking up the same records while this upload is in progress.
        if (pending != null && pending.size() > 0) {
            //上传前修改为上传中
            for (int i = 0; i < pending.size(); i++) {
                TemDataRepository.updateState(pending.get(i),0);
            }

            //保留一个正在上传的列表
            final List<TemData> finalPending = pending;
            // The callback writes the final state for exactly the records marked above; if neither
            // callback method is ever called, they stay at 0 and only the uploadAll.failed action
            // selects them again.
            TemDataUploader.upload(pending, new TemDataUploader.UploadCallback() {
                @Override
                public void onSuccess() {
                    updateUploadState(finalPending,1);
                }

                @Override
                public void onFailure(String message) {
                    //失败
                    updateUploadState(finalPending,-1);
                }
            });
        }
    }

    /**
     * Writes one state to every record in the list, with one repository update per record.
     */
    private void updateUploadState(List<TemData> finalPending,int state) {
        for (int i = 0; i < finalPending.size(); i++) {
            TemDataRepository.updateState(finalPending.get(i),state);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        temDataList = new ArrayList<>();
        LogUtils2.debug("zsl-->:","TemDataUploadService onCreate");
        receiver = new UploadReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth.upload");
        filter.addAction("bluetooth.uploadAll");
        filter.addAction("bluetooth.uploadAll.failed");
        filter.addAction("bluetooth.upload.auto");

        // Registered for the service's whole lifetime; onDestroy unregisters this same receiver
        // instance.
        registerReceiver(receiver,filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops a delayed upload from firing after the service is gone.
        handler.removeCallbacks(autoUploadTask);
        unregisterReceiver(receiver);
    }

    class UploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action that matches none of the four strings does nothing.
            if (action.equals("bluetooth.upload")) {
                //上传未上传的数据
                LogUtils2.debug("zsl-->:上传","触发一次上传");
                startUpload(false,false);
            } else if (action.equals("bluetooth.uploadAll")) {
                //全部上传没有上传的数据
                LogUtils2.debug("zsl-->:上传","触发上传所有未上传");
                startUpload(true,false);
            }else if (action.equals("bluetooth.uploadAll.failed")) {
                LogUtils2.debug("zsl-->:上传","触发上传所有中断数据");
                startUpload(true,true);
            }else if(action.equals("bluetooth.upload.auto")){
                //30秒后执行一次上传
                handler.removeCallbacks(autoUploadTask);
                // Removing any earlier task first means repeated auto broadcasts keep pushing the
                // upload back, so it runs once, 30000 ms after the last broadcast.
                handler.postDelayed(autoUploadTask,30000);
            }
        }
    }

}
