/*
 * Shows a teacher's homework assignment above one student's submission of it, both read as
 * serializable intent extras. onCreate reads the user, builds the helpers, reads the extras and
 * only then binds the views, so every show method sees the objects already loaded. For each side,
 * attachments are sorted by type into audio, picture and other grids, and a grid with nothing to
 * show is hidden. The student side also shows the excellent mark, the names of those who liked it
 * and the comment list. One AudioPlayUtil is shared by every audio click, and it is stopped in
 * onStop.
 */
package com.obteria.macyandlarry.activity.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.AudioAdapter;
import com.obteria.macyandlarry.adapter.OtherAttachAdapter;
import com.obteria.macyandlarry.adapter.PicAttachAdapter;
import com.obteria.macyandlarry.adapter.comment.ThemeCommentAdapter;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.user.helper.UserNameHelper;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.obteria.macyandlarry.widget.FixedListView;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * des: 作业指点详情
 */
public class HWCorrectDetailActivity extends BaseActivity {

    //上下文
    Context context;

    //当前用户信息
    User user;

    //title
    String title;

    //标题
    TextView titleView;

    /**
     * Back button in the title bar; it is made visible and wired to close the screen in
     * initTitleBar.
     */
    ImageButton leftButton;

    //语音播放utl工具
    private AudioPlayUtil audioPlayer;

    //sender name util
    private UserNameHelper userNameHelper;

    //教师发送作业
    HWContent teacherContent;

    //学生提交作业
    MessageTheme studentTheme;

    /**
     * The order matters: helpers and extras must exist before bindContent, because the show
     * methods use userNameHelper and the teacher and student objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_correct_detail);
        this.context = this;
        user = ProcessUtil.getUser(context);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initHelpers();
        readIntentExtras();
        bindContent();
    }

    /**
     * initTitleBar must run first, because showStudentContent writes the student's name into
     * titleView and would fail if the view were not yet looked up.
     */
    private void bindContent() {
        initTitleBar();
        showTeacherContent(teacherContent);
        showStudentContent(studentTheme);
    }

    //Title BAr
    protected void initTitleBar() {
        leftButton = (ImageButton) findViewById(R.id.image_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        // Any click on the left button just finishes the activity.
        leftButton.setOnClickListener(this::onBackClick);
        titleView = (TextView) findViewById(R.id.title);
    }

    private void onBackClick(View view) {
        finish();
    }

    //得到传递过来的数据
    private void readIntentExtras() {
        // With no extras bundle, the three fields stay null, and each show method then only logs
        // an error and leaves its part of the layout as inflated.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            title = data.getString("title");
            teacherContent = (HWContent) data.getSerializable("teacher_data");
            studentTheme = (MessageTheme) data.getSerializable("student_data");
        }
    }

    //教师发送作业内容
    private void showTeacherContent(HWContent content) {
        // A null assignment only logs an error, and the teacher's views are left untouched.
        if (content != null) {
            TextView dateSubjectView = (TextView) findViewById(R.id.tv_date_subject);
            TextView publisherView = (TextView) findViewById(R.id.tv_who_publish);
            TextView contentView = (TextView) findViewById(R.id.tv_teacher_hw_content);
            FixedGridView audioGrid = (FixedGridView) findViewById(R.id.fgv_teacher_hw_audio);
            FixedGridView picGrid = (FixedGridView) findViewById(R.id.fgv_teacher_hw_pics);
            FixedGridView otherGrid = (FixedGridView) findViewById(R.id.fgv_teacher_hw_other);
            dateSubjectView.setText(buildDateSubjectText(content));
            publisherView.setText(buildPublisherText(content));
            // Empty or null text hides the body view; otherwise the text is set and the view's
            // visibility is left as the layout defines it.
            if (TextUtils.isEmpty(content.getText())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(content.getText());
            }

            List<AttachDescription> attach_list = content.getAttach_list();
            if (attach_list != null && attach_list.size() > 0) {
                List<AttachDescription> audioList = new ArrayList<>();
                List<AttachDescription> picList = new ArrayList<>();
                List<AttachDescription> otherList = new ArrayList<>();
                // Each attachment lands in at most one list, with audio checked before picture and
                // picture before other, so an item matching none of the three is not shown at all.
                for (AttachDescription aList : attach_list) {
                    if (aList.isAudio()) {
                        audioList.add(aList);
                    } else if (aList.isPic()) {
                        picList.add(aList);
                    } else if (aList.isOther()) {
                        otherList.add(aList);
                    }
                }
                // Each grid is bound only when its list has items and hidden otherwise, so a
                // teacher post with only pictures shows just the picture grid.
                if (audioList.size() > 0) {
                    bindAudioList(audioGrid, audioList);
                } else {
                    audioGrid.setVisibility(View.GONE);
                }
                if (picList.size() > 0) {
                    bindPicList(picGrid, picList);

                } else {
                    picGrid.setVisibility(View.GONE);
                }
                if (otherList.size() > 0) {
                    bindOtherList(otherGrid, otherList);
                } else {
                    otherGrid.setVisibility(View.GONE);
                }
            } else {
                // A null or empty attachment list hides all three grids at once.
                audioGrid.setVisibility(View.GONE);
                picGrid.setVisibility(View.GONE);
                otherGrid.setVisibility(View.GONE);
            }

        } else {
            LogUtil.e("教师发送作业为空");
        }
    }

    //学生提交作业
    private void showStudentContent(MessageTheme theme) {
        if (theme != null) {
            TextView senderView = (TextView) findViewById(R.id.tv_hw_sender);
            TextView contentView = (TextView) findViewById(R.id.tv_hw_content);
            FixedGridView audioGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_audio);
            FixedGridView picGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_pics);
            FixedGridView otherGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_other);
            TextView excellentView = (TextView) findViewById(R.id.tv_perfect_hw);
            TextView likeListView = (TextView) findViewById(R.id.tv_like_list);
            FixedListView commentListView = (FixedListView) findViewById(R.id.flv_hw_comment);
            // The screen title becomes the sender's title name followed by the suffix, set here
            // rather than in initTitleBar because it depends on the submission.
            titleView.setText(userNameHelper.getTitleName(theme.sender_id) + "的作业");
            senderView.setText(buildSenderText(theme));
            if (TextUtils.isEmpty(theme.text)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(theme.text);
            }

            // Same sorting as for the teacher's attachments, but into the student's own three
            // grids.
            List<AttachDescription> attach_list = theme.getAttach_list();
            if (attach_list != null && attach_list.size() > 0) {
                List<AttachDescription> audioList = new ArrayList<>();
                List<AttachDescription> picList = new ArrayList<>();
                List<AttachDescription> otherList = new ArrayList<>();
                for (AttachDescription aList : attach_list) {
                    if (aList.isAudio()) {
                        audioList.add(aList);
                    } else if (aList.isPic()) {
                        picList.add(aList);
                    } else if (aList.isOther()) {
                        otherList.add(aList);
                    }
                }
                if (audioList.size() > 0) {
                    bindAudioList(audioGrid, audioList);
                } else {
                    audioGrid.setVisibility(View.GONE);
                }
                if (picList.size() > 0) {
                    bindPicList(picGrid, picList);

                } else {
                    picGrid.setVisibility(View.GONE);
                }
                if (otherList.size() > 0) {
                    bindOtherList(otherGrid, otherList);
                } else {
                    otherGrid.setVisibility(View.GONE);
                }
            } else {
                audioGrid.setVisibility(View.GONE);
                picGrid.setVisibility(View.GONE);
                otherGrid.setVisibility(View.GONE);
            }

            //评定优秀作业
            if (theme.is_excellent == 0) { //不是优秀
                excellentView.setVisibility(View.GONE);
            } else {
                excellentView.setText(buildExcellentText(teacherContent));
            }

            //点赞列表
            if (theme.likeList != null && theme.likeList.size() > 0) { //有点赞
                likeListView.setText(buildLikeListText(theme));
            } else {
                likeListView.setVisibility(View.GONE);
            }

            //评论列表
            if (theme.commentList != null && theme.commentList.size() > 0) { //有评论
                bindCommentList(commentListView, theme.commentList);
            } else {
                commentListView.setVisibility(View.GONE);
            }

        } else {
            LogUtil.e("学生提交作业为空");
        }
    }

    /**
     * Both helpers are created before readIntentExtras and bindContent, since the name lookups and
     * audio clicks depend on them.
     */
    private void initHelpers() {
        audioPlayer = new AudioPlayUtil(this); //播放声音的工具类
        userNameHelper = new UserNameHelper();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped only if something is playing, so leaving the screen does not keep
        // audio running in the background.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopMusic();
        }
    }

    private String buildDateSubjectText(HWContent content) {
        StringBuilder builder = new StringBuilder();
        try {
            // create_at is expected as yyyy-MM-dd HH:mm and is reformatted to month and day with
            // the 月 and 日 suffixes; if parsing throws, the date part is skipped and only the
            // subject name is returned.
            Date date = StringUtil.getDateFromStr(content.create_at, "yyyy-MM-dd HH:mm");
            builder.append(StringUtil.getDateStrFromDate(date, "MM月dd日"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The subject name is appended directly after the date with no separator.
        builder.append(SubjectHelper.getSubjectNameBySubjectType(content.getSubject()));
        return builder.toString();
    }

    private SpannableString buildPublisherText(HWContent content) {
        // Head and tail are passed separately so StringUtil can colour the teacher's name and the
        // assigned time differently.
        String stringHead = userNameHelper.getName(content.getSender_id()) + "老师 ";
        String stringTail = "布置于" + formatCreateTime(content.getCreate_at());
        return StringUtil.getMuiltColorTextHW(context, stringHead, stringTail);
    }

    private String formatCreateTime(String str) {
        try {
            // Turns yyyy-MM-dd HH:mm into MM-dd HH:mm, dropping the year; if parsing throws, the
            // original string is returned unchanged.
            Date date = StringUtil.getDateFromStr(str, "yyyy-MM-dd HH:mm");
            str = StringUtil.getDateStrFromDate(date, "MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private SpannableString buildSenderText(MessageTheme theme) {
        // Same two-part coloured layout as the publisher line, with the student's name as the head
        // and the submit time as the tail.
        String stringHead = userNameHelper.getName(theme.sender_id) + " ";
        String stringTail = "提交于" + formatCreateTime(theme.create_at);
        return StringUtil.getMuiltColorTextHW(context, stringHead, stringTail);
    }

    private SpannableString buildExcellentText(HWContent content) {
        String stringHead = userNameHelper.getName(content.sender_id) + "老师";
        String stringTail = "评定本次作业为优秀作业";
        return StringUtil.getMuiltColorTextHW(context, stringHead, stringTail);
    }

    private SpannableString buildLikeListText(MessageTheme theme) {
        String stringHead = "";
        // Each liker's true_name is followed by the 、 separator, so the names A and B build A、B、
        // before trimming.
        for (ThemeLike likeList : theme.likeList) {
            stringHead += likeList.true_name + "、";
        }
        // Cuts the one trailing separator, turning A、B、 into A、B; this needs at least one like,
        // which the caller checks.
        stringHead = stringHead.substring(0, stringHead.length() - 1);
        String stringTail = "给本次作业点赞";
        return StringUtil.getMuiltColorTextHW(context, stringHead, stringTail);
    }

    //音频附件
    private void bindAudioList(final FixedGridView gridView, final List<AttachDescription> attachments) {
        AudioAdapter adapter = new AudioAdapter(getActivityContext(), attachments);
        // Only taps on the voice layout inside a grid item reach this listener, and values carries
        // that item's attachment.
        adapter.setOnInViewClickListener(R.id.ll_voice_layout, new BaseListAdapter.OnInternalClickListener() {
            @Override
            public void OnInternalClick(View parentV, View v, Integer position, Object values) {
                final AttachDescription item = (AttachDescription) values;
                switch (v.getId()) {
                    case R.id.ll_voice_layout:
                        ImageButton imgButton = (ImageButton) v.findViewById(R.id.ib_voice_anim);
                        // The drawables are set again before each play, so the same player can
                        // switch between grid items and comments.
                        audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                        // Plays the attachment's source_url and passes the item's image button so
                        // the player can animate it while sounding.
                        audioPlayer.playMusic(item.source_url, imgButton);
                        break;
                }
            }
        });
        gridView.setAdapter(adapter);
    }

    //图片附件
    private void bindPicList(FixedGridView gridView, final List<AttachDescription> attachments) {
        PicAttachAdapter adapter = new PicAttachAdapter(getActivityContext(), attachments);
        // Only taps on the image view inside a grid item are passed on.
        adapter.setOnInViewClickListener(R.id.iv_send_notice_img, new BaseListAdapter.OnInternalClickListener() {
            @Override
            public void OnInternalClick(View parentV, View v, Integer position, Object values) {
                final AttachDescription item = (AttachDescription) values;
                switch (v.getId()) {
                    case R.id.iv_send_notice_img:
                        // The whole picture list and the tapped position are handed over, so the
                        // preview opens on the tapped image and can page through the rest.
                        ActivityDelayHelper.previewImages(HWCorrectDetailActivity.this.getActivityContext(), 0, attachments, position);
                        break;
                }
            }
        });
        gridView.setAdapter(adapter);
    }

    //其他附件
    private void bindOtherList(FixedGridView gridView, List<AttachDescription> attachments) {
        OtherAttachAdapter attachAdapter = new OtherAttachAdapter(getActivityContext(), attachments);
        // Taps on the layout of a non-audio, non-picture attachment open its source_url through
        // ActivityDelayHelper.
        attachAdapter.setOnInViewClickListener(R.id.ll_other_attach_layout, new BaseListAdapter.OnInternalClickListener() {
            @Override
            public void OnInternalClick(View parentV, View v, Integer position, Object values) {
                final AttachDescription item = (AttachDescription) values;
                switch (v.getId()) {
                    case R.id.ll_other_attach_layout:
                        ActivityDelayHelper.openUrl(HWCorrectDetailActivity.this.getActivityContext(), item.getSource_url());
                        break;
                }
            }
        });
        gridView.setAdapter(attachAdapter);
    }

    //学生评论列表
    private void bindCommentList(FixedListView listView, final List<ThemeComment> comments) {
        // One listener handles both voice and picture taps from every comment row, told apart by
        // the clicked view's id.
        ThemeCommentAdapter adapter = new ThemeCommentAdapter(context, comments);
        adapter.setOnInternalClickListener(new BaseListAdapter.OnInternalClickListener() {
            @Override
            public void OnInternalClick(View parentV, View v, Integer position, Object values) {
                final AttachDescription item = (AttachDescription) values;
                switch (v.getId()) {
                    // Plays a comment's voice attachment through the shared player, so it stops
                    // any other audio and is halted in onStop.
                    case R.id.ll_voice_layout:
                        ImageButton imgButton = (ImageButton) v.findViewById(R.id.ib_voice_anim);
                        audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                        audioPlayer.playMusic(item.source_url, imgButton);
                        break;
                    case R.id.iv_send_notice_img:
                        // The view's tag holds the index of the comment it belongs to, and
                        // position then selects the image within that comment's own attachment
                        // list.
                        int currentIndex = (int) v.getTag();
                        ThemeComment curreComment = comments.get(currentIndex);
                        ActivityDelayHelper.previewImages(HWCorrectDetailActivity.this.getActivityContext(), 0, curreComment.getAttach_list(), position);
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
    }

}
