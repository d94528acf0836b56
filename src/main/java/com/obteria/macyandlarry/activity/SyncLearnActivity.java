package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.event.SyncLearnEvent;
import com.obteria.macyandlarry.util.Init;

import de.greenrobot.event.EventBus;

/**
 * 同步学习页。打开时记录在Init.hasCreatedSyncLearn，收到SyncLearnEvent(新的同步学习页要打开)时关闭。
 * Stand-in screen: the page only shows its title.
 */
public class SyncLearnActivity extends Activity {

    private static int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.sync_learn_title);
        openCount++;
        Init.getInstance().hasCreatedSyncLearn = true;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(SyncLearnEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        openCount--;
        Init.getInstance().hasCreatedSyncLearn = openCount > 0;
        super.onDestroy();
    }
}
