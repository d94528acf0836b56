/*
 * Lists assigned homework in a pull-to-refresh list whose rows are wapper.items, the same list
 * object the adapter was built on, so changes appear after notifyDataSetChanged. Loads go through
 * HomeworkContentPresenter, which gets this screen as its HomeworkView: pull-down clears the rows
 * and loads again from the start, and pull-up asks for older entries. The view callbacks close the
 * spinner and the progress dialog and redraw. Tapping a row opens the correction screen or the
 * detail screen, and a returned correction is merged into the matching rows without a reload.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.HWHistoryAdapter;
import com.obteria.macyandlarry.adapter2.HWItemClickListener;
import com.obteria.macyandlarry.business.homework.content.loader.HomeworkContentPresenter;
import com.obteria.macyandlarry.business.homework.content.loader.HomeworkDataSource;
import com.obteria.macyandlarry.business.homework.content.loader.HomeworkView;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.util.AudioPlayUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 已布置的作业(extras "message_type"：作业类型，"title"：标题)，新的在前：下拉刷新，拉到底加载往期。
 * 一行的附件可预览、播放；去批改一份学生的提交，或查看批改过的。
 */
public class HWHistoryActivity extends BaseActivity implements HomeworkView, HWItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Request code for the correction screen; onActivityResult checks it to pick out that screen's
     * result.
     */
    private static final int REQUEST_CORRECT = 1;

    private HomeworkContentPresenter presenter;
    /**
     * The same wapper is passed to every presenter load, and its items list is the adapter's data.
     */
    private CircleListWapper<HWContent> wapper = new CircleListWapper<HWContent>();
    private HWHistoryAdapter adapter;
    private PullToRefreshListView listView;
    private AudioPlayUtil audioPlayer;
    /**
     * Holds only the latest load request, and only that one is cancelled in onDestroy.
     */
    private Subscription subscription;
    /**
     * Holds the message_type extra (0 when absent) and is passed to every presenter call.
     */
    private int page;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_history);
        initTitleBar();
        title = getIntent().getStringExtra("title");
        setHeaderTitle(title);
        page = getIntent().getIntExtra("message_type", 0);
        audioPlayer = new AudioPlayUtil(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_hw_history);
        // BOTH enables pull-down and pull-up, which arrive as onPullDownToRefresh and
        // onPullUpToRefresh below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new HWHistoryAdapter(this, wapper.items, this);
        listView.getRefreshableView().setAdapter(adapter);
        presenter = new HomeworkContentPresenter(new HomeworkDataSource(this), this);
        // First load when the screen opens; the subscription is kept so onDestroy can cancel it.
        subscription = presenter.loadContent(true, wapper, page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.cancelPending(page);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops voice playback when the screen is no longer visible, but only if something is
        // playing.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stopMusic();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing the latest load keeps its result from reaching a destroyed screen.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // the first page again replaces what is shown
        wapper.items.clear();
        // Redraws at once so the emptied list shows while the new load runs.
        adapter.notifyDataSetChanged();
        subscription = presenter.loadContent(true, wapper, page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Older entries are requested with false, while both first-page loads pass true.
        subscription = presenter.loadOldData(false, wapper, page);
    }

    /****************************** HomeworkView ==============================*/

    @Override
    public void a() {
        showProgressDialog(R.string.loadingtip);
    }

    @Override
    public void b() {
        dismissProgressDialog();
        // Also ends the pull spinner, which keeps turning until onRefreshComplete is called.
        listView.onRefreshComplete();
    }

    @Override
    public void b(boolean noMoreData) {
        listView.onRefreshComplete();
        // Ends the spinner and redraws with whatever rows wapper.items now holds.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void a(VolleyError error) {
        listView.onRefreshComplete();
        showToast(error.getMessage());
    }

    @Override
    public void f_() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void g_() {
        // this list shows no new-homework mark
    }

    /****************************** HWItemClickListener ==============================*/

    @Override
    public void onAttachClick(View parentView, View v, Integer position, Object item) {
        // A picture tap previews the row's picture list, starting at position. A voice tap plays
        // the attachment's source_url with the row's animated voice button. Other view ids do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_send_notice_img:
                // the adapter put the row's pictures on the parent view
                ActivityDelayHelper.previewImages(this, 0, (List<AttachDescription>) parentView.getTag(), position);
                break;
            case R.id.ll_voice_layout:
                audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                audioPlayer.playMusic(((AttachDescription) item).source_url,
                        (ImageButton) v.findViewById(R.id.ib_voice_anim));
                break;
        }
    }

    @Override
    public void onAcceptClick(HWContent content) {
    }

    @Override
    public void onItemClick(HWContent content) {
        // nobody has submitted it: there is nothing to correct or see
        if (content.messageTheme == null) {
            return;
        }
        // A marked submission opens the detail screen with both the homework and the student's
        // submission. An unmarked one opens the correction screen and waits for its result.
        if (content.isMarked()) {
            startActivity(new Intent(this, HWCorrectDetailActivity.class).putExtra("title", title)
                    .putExtra("teacher_data", content).putExtra("student_data", content.messageTheme));
        } else {
            startActivityForResult(new Intent(this, HWCorrectActivity.class).putExtra("title", title)
                    .putExtra("data", content.messageTheme), REQUEST_CORRECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257: the submission hw_id was corrected, result is the kept correction
        if (requestCode == REQUEST_CORRECT && resultCode == 257 && data != null) {
            // Example: hwId "42" updates every row whose messageTheme.id is "42". Each such row is
            // set to is_correct 1 and gets the returned comment, and its comment list is created
            // first if it is null.
            String hwId = data.getStringExtra("hw_id");
            for (HWContent item : wapper.items) {
                MessageTheme theme = item.messageTheme;
                if (theme != null && theme.id != null && theme.id.equals(hwId)) {
                    item.is_correct = 1;
                    if (theme.commentList == null) {
                        theme.commentList = new ArrayList<ThemeComment>();
                    }
                    theme.commentList.add((ThemeComment) data.getSerializableExtra("result"));
                }
            }
            // The list is redrawn once, after all matching rows are updated.
            adapter.notifyDataSetChanged();
        }
    }
}
