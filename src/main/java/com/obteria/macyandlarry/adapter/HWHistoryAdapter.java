/*
 * Fills each row of a scrollable homework list from an `HWContent` item, with one layout for
 * teachers and another for students. The constructor reads the current user's role once, and every
 * later branch depends on that flag. `bindView` reuses or inflates a row and fills the title area,
 * dates, text and attachment grids, then the statistics and buttons, and finally calls
 * `bindStateIcons` for the progress badges. Private helpers build the strings and coloured spans
 * that `bindView` puts into its text views. All taps go to the shared `HWItemClickListener` given
 * at construction.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter2.HWItemClickListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 作业历史列表
 */
public class HWHistoryAdapter extends BaseListAdapter<HWContent> {

    private LayoutInflater inflater;

    /**
     * Receives accept, open and attachment taps; the accept-button, reply-button and row-content
     * handlers check it for null before calling.
     */
    private HWItemClickListener clickListener;

    /**
     * Set once in the constructor from the logged-in user, so a role change only takes effect in a
     * new adapter.
     */
    private boolean mIsTeacher = false;

    /**
     * Looks up the sender's display name that students see before the creation time.
     */
    private FriendDao contactCache;

    public HWHistoryAdapter(Context context, List<HWContent> lists, HWItemClickListener l) {
        super(context, lists);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = l;
        // Requires a logged-in user here; the role is not read again later.
        mIsTeacher = ProcessUtil.getUser(context).isTeacher();
        contactCache = new FriendDao();
    }

    /**
     * Splits seconds into minutes and seconds, e.g. 125 gives " 用时:2分5秒", 60 gives " 用时:1分", 45
     * gives " 用时:45秒" and 0 gives "".
     */
    private String formatCostTime(int hw_cost_time) {
        String costTime = " 用时:";
        try {
            int min = hw_cost_time / 60;
            int sec = hw_cost_time % 60;
            // The minute part replaces the bare prefix so that the seconds can be appended to it;
            // with no minutes the seconds follow " 用时:" directly.
            if (min > 0) {
                costTime = " 用时:" + min + "分";
            }
            if (sec > 0) {
                costTime += sec + "秒";
            }
            // With zero or negative input neither part is positive, so the whole label, prefix
            // included, is dropped.
            if (min <= 0 && sec <= 0) {
                costTime = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return costTime;
    }

    /**
     * Builds "已提交:submitted/total"; message types 18 and 16 divide by the in-class total, every
     * other type by the overall total.
     */
    private String formatSubmitCount(HWContent homeWorkHistory) {
        String str = "已提交:" + StringUtil.getNotNullStr(homeWorkHistory.getSubmit_num()) + "/"
                + (homeWorkHistory.getMessage_type() != 18 &&
                homeWorkHistory.getMessage_type() != 16 ? StringUtil.getNotNullStr(homeWorkHistory.getTotal_num())
                : StringUtil.getNotNullStr(homeWorkHistory.getTotal_numInClass()));
        return str;
    }

    /**
     * Returns "试题N道" only when the string parses to a number above zero, e.g. "5" gives "试题5道";
     * otherwise it returns "".
     */
    private String formatQuestionCount(String homeWorkContent) {
        String questionCount = "";
        try {
            if (StringUtil.parseInt(homeWorkContent) > 0) {
                questionCount = "试题" + StringUtil.getNotNullStr(homeWorkContent) + "道";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return questionCount;
    }

    /**
     * Sets the top-corner badge and the three-step progress row (do, submitted, corrected) from
     * the role and the item state; each step gets either the done drawable with colour #eb6a4d or
     * the not-done drawable with colour #cdcdcd.
     */
    private void bindStateIcons(View convertView, HWContent homeWorkHistory) {
        TextView tv_new_pop = ViewHolder.get(convertView, R.id.tv_new_pop);
        ImageView iv_do_hw = ViewHolder.get(convertView, R.id.iv_do_hw);
        ImageView iv_has_submit = ViewHolder.get(convertView, R.id.iv_has_submit);
        ImageView iv_has_correct = ViewHolder.get(convertView, R.id.iv_has_correct);
        TextView tv_do_hw = ViewHolder.get(convertView, R.id.tv_do_hw);
        TextView tv_has_submit = ViewHolder.get(convertView, R.id.tv_has_submit);
        TextView tv_has_correct = ViewHolder.get(convertView, R.id.tv_has_correct);

        // Teachers only see the marked/unmarked badge; the student progress row is hidden for them
        // in `bindView`.
        if (mIsTeacher) {
            if (homeWorkHistory.isMarked()) {
                tv_new_pop.setBackgroundResource(R.drawable.mark_yes);
            } else {
                tv_new_pop.setBackgroundResource(R.drawable.mark_no);
            }
            tv_new_pop.setVisibility(View.VISIBLE);
        } else {
            // For students the badge stays invisible, but its background is still set below.
            tv_new_pop.setVisibility(View.INVISIBLE);
            if (homeWorkHistory.isSubmit()) {
                // is_correct 2 is checked first, so a submitted item in that state only changes
                // the badge background and leaves the three step views as they were.
                if (homeWorkHistory.is_correct == 2) {
                    tv_new_pop.setBackgroundResource(R.drawable.zy_expired);
                } else if (homeWorkHistory.isMarked()) {
                    iv_has_correct.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_done_state_bg));
                    tv_has_correct.setTextColor(Color.parseColor("#eb6a4d"));
                    iv_do_hw.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                    tv_do_hw.setTextColor(Color.parseColor("#cdcdcd"));
                    iv_has_submit.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                    tv_has_submit.setTextColor(Color.parseColor("#cdcdcd"));
                } else {
                    // Submitted but not yet marked lights only the middle step.
                    tv_new_pop.setBackgroundResource(R.drawable.submit_yes);

                    iv_has_submit.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_done_state_bg));
                    tv_has_submit.setTextColor(Color.parseColor("#eb6a4d"));
                    iv_do_hw.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                    tv_do_hw.setTextColor(Color.parseColor("#cdcdcd"));
                    iv_has_correct.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                    tv_has_correct.setTextColor(Color.parseColor("#cdcdcd"));
                }
            } else {
                // Not submitted lights only the first step.
                tv_new_pop.setBackgroundResource(R.drawable.submit_no);
                iv_do_hw.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_done_state_bg));
                tv_do_hw.setTextColor(Color.parseColor("#eb6a4d"));
                iv_has_submit.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                tv_has_submit.setTextColor(Color.parseColor("#cdcdcd"));
                iv_has_correct.setBackground(mContext.getResources().getDrawable(R.drawable.layer_hw_no_done_state_bg));
                tv_has_correct.setTextColor(Color.parseColor("#cdcdcd"));
            }
        }
    }

    /**
     * Colours only the submitted count, e.g. submit 3 and total 10 give "已提交:3/10", with the
     * prefix at 0..4 in black, "3" at 4..5 in #48a0dc and "/10" at 5..end in black.
     */
    private SpannableString buildSubmitSpan(HWContent homeWorkHistory) {
        // The three spans rely on the prefix length, 4 chars, and the count length being measured
        // on the same strings that make up `str`.
        int prefixLen = "已提交:".length();
        String submited = StringUtil.getNotNullStr(homeWorkHistory.getSubmit_num());
        int submitedLen = submited.length();
        String str = "已提交:" + submited + "/" + StringUtil.getNotNullStr(homeWorkHistory.getTotal_num());
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, prefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#48a0dc")), prefixLen, prefixLen + submitedLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.BLACK), prefixLen + submitedLen, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Same text as `buildSubmitSpan`, but the whole string is #5b5b5b and only the submitted count
     * is bold.
     */
    private SpannableString buildSubmitBoldSpan(HWContent homeWorkHistory) {
        int prefixLen = "已提交:".length();
        String submited = StringUtil.getNotNullStr(homeWorkHistory.getSubmit_num());
        int submitedLen = submited.length();
        String str = "已提交:" + submited + "/" + StringUtil.getNotNullStr(homeWorkHistory.getTotal_num());
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#5b5b5b")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), prefixLen, prefixLen + submitedLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Builds "平均用时:X分钟" with X in blue, e.g. a cost time of 12 gives the blue range 5..7; it
     * returns null if building the span throws.
     */
    private SpannableString buildAverageTimeSpan(HWContent homeWorkHistory) {
        SpannableString sp = null;
        try {
            int prefixLen = "平均用时:".length();
            String avg_cost_time = "";
            // A cost time of 0 is shown as "60".
            if (homeWorkHistory.getCost_time() == 0) {
                avg_cost_time = "60";
            } else {
                avg_cost_time = Integer.toString(homeWorkHistory.getCost_time());
            }

            int submitedLen = avg_cost_time.length();
            String str = "平均用时:" + avg_cost_time + "分钟";
            sp = new SpannableString(str);
            sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, prefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.BLUE), prefixLen, prefixLen + submitedLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.BLACK), prefixLen + submitedLen, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

    /**
     * Parses and re-formats the creation time so it shows as "yyyy-MM-dd HH:mm"; any exception
     * yields "" and not a partial string.
     */
    private String formatCreateTime(HWContent homeWorkHistory) {
        String createTime = "";
        try {
            Date date = StringUtil.getDateFromStr(homeWorkHistory.create_at, "yyyy-MM-dd HH:mm");
            createTime = StringUtil.getDateStrFromDate(date, "yyyy-MM-dd HH:mm");
            // Students see the sender's name before the time, when the friend lookup finds one.
            if (!mIsTeacher) {
                String teacher = contactCache.getFriendName(mContext, homeWorkHistory.getSender_id());
                if (!StringUtil.isEmpty(teacher)) {
                    createTime = teacher + " " + createTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            createTime = "";
        }
        return createTime;
    }

    /**
     * For message type 9 with an excellence flag of 1, puts "已评优  " before the submission text;
     * concatenation turns the span into a plain String, so only its text is kept.
     */
    private String formatReviewStatus(HWContent homeWorkHistory) {
        String str = "";
        int is_excellent = 0;
        if (homeWorkHistory.getMessage_type() == 9 &&
                homeWorkHistory.messageTheme != null) {
            is_excellent = StringUtil.parseInt(homeWorkHistory.messageTheme.is_excellent);
            if (is_excellent == 1) {
                str += "已评优  ";
            }
        }
        str = str + buildSubmitBoldSpan(homeWorkHistory);
        return str;
    }

    /**
     * Builds "已收获1朵红花,N个赞" or either half of it; returns null when there is no red flower and no
     * likes.
     */
    private SpannableString buildPraiseSpan(HWContent homeWorkHistory) {
        int is_red_flower = 0;
        int likeCount = 0;
        SpannableString sp = null;
        if (homeWorkHistory.messageTheme != null) {
            is_red_flower = homeWorkHistory.messageTheme.is_red_flower;
            if (homeWorkHistory.messageTheme.likeList != null) {
                likeCount = homeWorkHistory.messageTheme.likeList.size();
            }
        }
        if (is_red_flower == 1 || likeCount > 0) {
            String str = "已收获";
            int colorEnd = 0, likeEnd = 0;
            // Worked example with a flower and 3 likes: colorStart 3, colorEnd 4, likeStart 8,
            // likeEnd 9, so "1" and "3" are red and the text between them is black.
            int colorStart = str.length();
            if (is_red_flower == 1) {
                str += "1";
                colorEnd = str.length();
                str += "朵红花,";
            }
            // Without a flower, likeStart equals colorStart, so the like count follows "已收获"
            // directly.
            int likeStart = str.length();
            if (likeCount > 0) {
                str += likeCount;
                likeEnd = str.length();
                str += "个赞";
            }

            sp = new SpannableString(str);
            sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colorStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (colorEnd > 0) {
                sp.setSpan(new ForegroundColorSpan(Color.RED), colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLACK), colorEnd, likeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // When likes are present, both the count and the trailing "个赞" are set red.
            if (likeEnd > 0) {
                sp.setSpan(new ForegroundColorSpan(Color.RED), likeStart, likeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.RED), likeEnd, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }

    /**
     * Recycles `convertView` when given and re-sets every view on each call, since the row may
     * still hold another item's state; the order matters because later blocks override visibility
     * set earlier.
     */
    @Override
    @SuppressLint("InflateParams")
    public View bindView(int position, View convertView, ViewGroup parent) {
        final HWContent homeWorkHistory = (HWContent) this.getItem(position);

        if (convertView == null) {
            // Inflated with a null parent, so any layout params set on the row's root in the XML
            // are not applied.
            convertView = inflater.inflate(R.layout.item_hw_history, null);
        }
        TextView tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView tv_header = ViewHolder.get(convertView, R.id.tv_header);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_contenttip = ViewHolder.get(convertView, R.id.tv_contenttip);
        FixedGridView gv_catlist = ViewHolder.get(convertView, R.id.gv_catlist);
        FixedGridView gv_catlist_voice = ViewHolder.get(convertView, R.id.gv_catlist_voice);
        TextView btn_accept = ViewHolder.get(convertView, R.id.btn_accept);
        TextView btn_reply = ViewHolder.get(convertView, R.id.btn_reply);
        TextView tv_teacher_statistics = ViewHolder.get(convertView, R.id.tv_teacher_statistics);
        TextView tv_student_statistics = ViewHolder.get(convertView, R.id.tv_student_statistics);
        TextView tv_average_time = ViewHolder.get(convertView, R.id.tv_average_time);
        RelativeLayout rl_content = ViewHolder.get(convertView, R.id.rl_content);
        TextView tv_endtime = ViewHolder.get(convertView, R.id.id_tv_hw_endTime);
        TextView tv_fromPC_tip = ViewHolder.get(convertView, R.id.id_tv_hw_fromPC_tips);

        LinearLayout ll_student_hw_state = ViewHolder.get(convertView, R.id.ll_student_hw_state);
        LinearLayout ll_student_hw_outdate = ViewHolder.get(convertView, R.id.ll_student_hw_outdate);
        // Both grids get blank-area listeners that return false, leaving the tap unhandled by
        // them.
        gv_catlist.setOnClickBlankListener(new FixedGridView.OnClickBlankListener() {

            @Override
            public boolean onClickBlank(int position) {
                return false;
            }
        });
        gv_catlist_voice.setOnClickBlankListener(new FixedGridView.OnClickBlankListener() {

            @Override
            public boolean onClickBlank(int position) {
                return false;
            }
        });

        // Types 18 and 16 show the question count and a due time; every other type hides both.
        if (homeWorkHistory.getMessage_type() != 18 &&
                homeWorkHistory.getMessage_type() != 16) {
            ViewHolder.get(convertView, R.id.tv_teacher_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.tv_student_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.tv_average_time).setVisibility(View.GONE);
            tv_contenttip.setVisibility(View.GONE);
            tv_endtime.setVisibility(ViewGroup.GONE);
        } else {
            ViewHolder.get(convertView, R.id.tv_teacher_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.tv_student_statistics).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.tv_average_time).setVisibility(View.GONE);
            // For these types the due time comes from `send_info_json` and is re-formatted to
            // "yyyy-MM-dd HH:mm".
            String endTime = homeWorkHistory.send_info_json;

            if (!TextUtils.isEmpty(endTime)) {
                Date d = StringUtil.getDateFromStr(endTime, "yyyy-MM-dd HH:mm");
                endTime = StringUtil.getDateStrFromDate(d, "yyyy-MM-dd HH:mm");
            }

            // `group_id` holds the question count for these types; an empty value or the literal
            // "null" hides the tip.
            String content = homeWorkHistory.getGroup_id();
            if (!TextUtils.isEmpty(homeWorkHistory.getGroup_id()) &&
                    !homeWorkHistory.getGroup_id().equals("null")) {
                content = formatQuestionCount(homeWorkHistory.getGroup_id());
                tv_contenttip.setVisibility(View.VISIBLE);
                tv_contenttip.setText(content);
            } else {
                tv_contenttip.setVisibility(View.GONE);
            }
            // 时限-结束时间
            if (!TextUtils.isEmpty(endTime)) {
                tv_endtime.setVisibility(ViewGroup.VISIBLE);
                tv_endtime.setText("作业有效期：" + endTime);
            } else {
                tv_endtime.setVisibility(ViewGroup.GONE);
            }
        }
        tv_time.setText(formatCreateTime(homeWorkHistory));
        // A resource id of 0 or less means the subject has no image, so the view is cleared rather
        // than showing a previous row's image.
        int id = SubjectHelper.getColor(homeWorkHistory.getSubject());
        if (id > 0) {
            tv_header.setImageResource(id);
        } else {
            tv_header.setImageDrawable(null);
        }

        String text = homeWorkHistory.getText();
        if (!StringUtil.isEmpty(text)) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(text);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        // 有效期
        try {
            // Runs after the type-specific block, so an "endTime" extension replaces the due-time
            // text set above; when the map is null, that earlier state is kept.
            Map<String, String> extensionList = homeWorkHistory.getExtensionList();
            if (extensionList != null) {
                String endTime = extensionList.get("endTime");
                if (!TextUtils.isEmpty(endTime)) {
                    // A value wrapped in quotes has its first and last characters removed before
                    // being parsed as a long and passed to `DateUtil`.
                    if (endTime.startsWith("\"")) {
                        endTime = endTime.substring(1, endTime.length() - 1);
                    }
                    tv_endtime.setText("作业有效期：" + DateUtil.getCurDateOther(Long.parseLong(endTime)));
                    tv_endtime.setVisibility(ViewGroup.VISIBLE);
                } else {
                    tv_endtime.setVisibility(ViewGroup.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(" HWHistoryAdapter--get endTime error!");
        }

        // Attachments are split into pictures and audio; anything else only sets the tip flag.
        List<AttachDescription> attachList = homeWorkHistory.getAttach_list();
        if (attachList == null || attachList.size() <= 0) {
            gv_catlist.setVisibility(ViewGroup.GONE);
            gv_catlist_voice.setVisibility(ViewGroup.GONE);
            tv_fromPC_tip.setVisibility(ViewGroup.GONE);

        } else {
            final List<AttachDescription> photos = new ArrayList<AttachDescription>();
            final List<AttachDescription> audios = new ArrayList<AttachDescription>();
            boolean hasStrangePic = false;
            // The flag is never reset inside the loop, so after it the tip is visible exactly when
            // at least one attachment is neither picture nor audio.
            for (AttachDescription attachDescription : attachList) {
                if (attachDescription.isPic()) {
                    photos.add(attachDescription);
                } else if (attachDescription.isAudio()) {
                    audios.add(attachDescription);
                } else {
                    hasStrangePic = true;
                }
                if (hasStrangePic) {
                    tv_fromPC_tip.setVisibility(ViewGroup.VISIBLE);
                } else if (!photos.isEmpty() && hasStrangePic) {
                    tv_fromPC_tip.setVisibility(ViewGroup.VISIBLE);
                } else if (!audios.isEmpty() && hasStrangePic) {
                    tv_fromPC_tip.setVisibility(ViewGroup.VISIBLE);
                } else if (!photos.isEmpty() && !audios.isEmpty() && hasStrangePic) {
                    tv_fromPC_tip.setVisibility(ViewGroup.VISIBLE);
                } else {
                    tv_fromPC_tip.setVisibility(ViewGroup.GONE);
                }
            }
            if (photos != null && photos.size() > 0) {
                gv_catlist.setVisibility(ViewGroup.VISIBLE);
                NoticeAttachAdapter adapter = new NoticeAttachAdapter(mContext, photos);
                // Before the callback runs, the parent view is tagged with the whole photo list,
                // so the listener can reach every picture and not just the tapped one.
                adapter.setOnInViewClickListener(R.id.iv_send_notice_img, new BaseListAdapter.OnInternalClickListener() {

                    @Override
                    public void OnInternalClick(View parentView, View v, Integer position, Object item) {
                        parentView.setTag(photos);
                        clickListener.onAttachClick(parentView, v, position, item);
                    }
                });
                gv_catlist.setAdapter(adapter);
            } else {
                gv_catlist.setVisibility(ViewGroup.GONE);
            }
            if (audios != null && audios.size() > 0) {
                gv_catlist_voice.setVisibility(ViewGroup.VISIBLE);
                // Audio taps go straight to the listener without tagging the list.
                AudioAdapter adapter = new AudioAdapter(mContext, audios);
                adapter.setOnInViewClickListener(R.id.ll_voice_layout, new BaseListAdapter.OnInternalClickListener() {
                    @Override
                    public void OnInternalClick(View parentView, View v, Integer position, Object item) {
                        clickListener.onAttachClick(parentView, v, position, item);
                    }
                });
                gv_catlist_voice.setAdapter(adapter);
            } else {
                gv_catlist_voice.setVisibility(ViewGroup.GONE);
            }
        }

        // Teachers see coloured submit counts; the reply text set here is set again by the button
        // block below.
        if (mIsTeacher) {
            ll_student_hw_state.setVisibility(View.GONE);
            tv_teacher_statistics.setVisibility(View.VISIBLE);
            tv_student_statistics.setVisibility(View.GONE);
            tv_teacher_statistics.setText(buildSubmitSpan(homeWorkHistory));
            btn_reply.setText(R.string.hw_goto_correct);
            // Once every student has submitted, the accept button is hidden and the average time
            // is shown instead.
            if (homeWorkHistory.submit_num >= homeWorkHistory.total_num) {
                btn_accept.setVisibility(View.GONE);
                tv_average_time.setVisibility(View.VISIBLE);
                tv_average_time.setText(buildAverageTimeSpan(homeWorkHistory));
            } else {
                tv_average_time.setVisibility(View.GONE);
                btn_accept.setVisibility(View.VISIBLE);
            }
        } else {
            // The overdue layout is reset to hidden first and shown only for the overdue cases
            // below.
            ll_student_hw_state.setVisibility(View.VISIBLE);
            ll_student_hw_outdate.setVisibility(View.GONE);
            tv_teacher_statistics.setVisibility(View.GONE);
            tv_student_statistics.setVisibility(View.VISIBLE);
            // For types 18 and 16 the statistics text depends on submit and correct state; it
            // stays "" for the overdue cases, which show the overdue layout instead.
            if (homeWorkHistory.getMessage_type() == 18 ||
                    homeWorkHistory.getMessage_type() == 16) {
                btn_accept.setVisibility(View.GONE);
                String hw_teacher = "";
                // is_submit 1 with is_correct 2 is treated as overdue; otherwise type 18 shows the
                // cost time and type 16 shows the submit count.
                if (homeWorkHistory.is_submit == 1) {
                    if (homeWorkHistory.is_correct == 2) {
                        ll_student_hw_outdate.setVisibility(View.VISIBLE);
                        ll_student_hw_state.setVisibility(ViewGroup.GONE);
                        //超时
                    } else {
                        if (homeWorkHistory.getMessage_type() == 18) {
                            hw_teacher += formatCostTime(homeWorkHistory.cost_time);
                        } else {
                            hw_teacher = formatSubmitCount(homeWorkHistory);
                        }
                    }
                } else {
                    // is_submit 2 counts as overdue only for type 18; type 16 falls through to the
                    // submit count.
                    if (homeWorkHistory.is_submit == 2 && homeWorkHistory.getMessage_type() == 18) {
                        //超时
                        ll_student_hw_outdate.setVisibility(View.VISIBLE);
                        ll_student_hw_state.setVisibility(ViewGroup.GONE);
                    } else {
                        hw_teacher = formatSubmitCount(homeWorkHistory);
                    }
                }
                tv_student_statistics.setText(hw_teacher);
            } else {
                btn_accept.setVisibility(View.GONE);
                tv_average_time.setVisibility(ViewGroup.GONE);
                // Other types show the bold submit count for students.
                tv_student_statistics.setText(buildSubmitBoldSpan(homeWorkHistory));
            }
        }
        // Teacher button state: reply reads "watch" once corrected, or "correct" otherwise and is
        // disabled while nobody has submitted; accept stays enabled while submissions are below
        // the total.
        if (mIsTeacher) {
            if (homeWorkHistory.getIs_correct() == 1) {
                btn_reply.setText(R.string.hw_goto_watch);
                btn_reply.setEnabled(true);
                // Equal submit and total counts disable accept.
                btn_accept.setEnabled(homeWorkHistory.getSubmit_num() != homeWorkHistory.getTotal_num());
            } else {
                btn_reply.setText(R.string.hw_goto_correct);
                if (homeWorkHistory.getSubmit_num() == 0) {
                    btn_reply.setEnabled(false);
                } else {
                    btn_reply.setEnabled(true);
                }
                if (homeWorkHistory.getSubmit_num() != homeWorkHistory.getTotal_num()) {
                    btn_accept.setEnabled(true);
                } else {
                    btn_accept.setEnabled(false);
                }
            }
        } else {
            // Students get "check" once submitted and "post" otherwise.
            if (homeWorkHistory.isSubmit()) {
                btn_reply.setText(R.string.hw_check);
            } else {
                btn_reply.setText(R.string.hw_post);
            }
        }

        // The row's current item is captured so the listeners set below act on it even after the
        // view is reused.
        final HWContent finealHisotry = homeWorkHistory;
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAcceptClick(finealHisotry);
                }
            }
        });

        // The reply button and the content area both open the item through `onItemClick`.
        btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(finealHisotry);
                }
            }
        });

        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(finealHisotry);
                }
            }
        });
        // Called last, so the badge and progress icons reflect the final state of this item.
        bindStateIcons(convertView, homeWorkHistory);

        return convertView;
    }
}
