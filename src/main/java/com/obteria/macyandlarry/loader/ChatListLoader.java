/*
 * Loader that reads the conversation list on a worker thread and reloads whenever a local
 * broadcast reports that messages changed. onStartLoading registers the receiver once and always
 * forces a load. onReset cancels any running load and unregisters the receiver.
 */
package com.obteria.macyandlarry.loader;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;

import java.util.List;

/**
 * 收信页的会话列表(MessageDao.loadConversationList)，在后台读出。每次页面显示时重读；本地消息有改动
 * (ActivityDelayHelper.notifyMessagesChanged)时也重读。
 */
public class ChatListLoader extends AsyncTaskLoader<List<Message>> {

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the loader is started, onContentChanged forces a new load; otherwise it marks
            // the content as changed for the next start.
            onContentChanged();
        }
    };
    /**
     * Guards against registering the same receiver twice across repeated starts.
     */
    private boolean listening;

    public ChatListLoader(Context context) {
        super(context);
    }

    @Override
    public List<Message> loadInBackground() {
        return new MessageDao().loadConversationList();
    }

    @Override
    protected void onStartLoading() {
        if (!listening) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeReceiver,
                    new IntentFilter(ActivityDelayHelper.ACTION_MESSAGES_CHANGED));
            listening = true;
        }
        // Always reloads on start rather than reusing an earlier result, so the list is fresh each
        // time the page shows.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load but leaves the receiver registered; only onReset removes it.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Stops first, so no load is left running when the receiver is removed.
        onStopLoading();
        if (listening) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
            listening = false;
        }
    }
}
