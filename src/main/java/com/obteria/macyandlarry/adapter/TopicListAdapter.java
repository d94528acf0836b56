/*
 * Renders a feed of topics in an ExpandableListView, with each topic as a group row and its
 * comments as child rows. For each group, attachments are sorted into audio plus documents, other
 * files, video and web links. Each class is bound to its own grid or panel, and taps open
 * documents, play audio, preview media, or open pages in UXinPublicWebActivity. Like, comment and
 * delete taps go to the listeners passed in. Every data change re-expands all groups and consumes
 * group clicks, so comments stay shown.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.messages.VideoPreviewActivity;
import com.obteria.macyandlarry.adapter2.TopicActionListener;
import com.obteria.macyandlarry.adapter2.TopicDeleteListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.ClickUtil;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.FuJianUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.widget.ContentClickSpan;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.ViewHolder;
import com.valrivel.register.manager.DomainManager;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseExpandableListAdapter {

    /**
     * Each Topic is one group, and its getTotalComment list supplies that group's children.
     */
    private List<Topic> topics;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;
    private ExpandableListView listView;
    private String photoUrl;
    private String baseUrl;
    private String registerName;
    private TopicActionListener actionListener;
    private TopicDeleteListener deleteListener;
    /**
     * 头像id 和url的缓存管理
     */
    private final FriendDao avatarCache;
    /**
     * One player is shared by every audio cell in every row, and stopAudio stops it.
     */
    private AudioPlayUtil audioPlayer;
    
    /**
     * Read from the bjq_href_function_enable string; Boolean.valueOf is true only for "true" in
     * any letter case, so any other text keeps topic content as plain full-width text.
     */
    boolean hrefEnabled = false;

    public TopicListAdapter(Context context, ExpandableListView listView, List<Topic> topics,
            TopicActionListener actionListener, TopicDeleteListener deleteListener) {
        this.context = context;
        this.topics = topics;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.lxr_head);

        // Requires a logged-in user with a domain; both URLs come from that domain's hdxx URL, and
        // baseUrl prefixes the audio sources played from the grids.
        User user = ProcessUtil.getUser(context);
        photoUrl = user.getDomain().getHdxx_url() + "/comments.photo?img=";
        baseUrl = ProcessUtil.getUser(context).getDomain().getHdxx_url() + "/";
        this.actionListener = actionListener;
        this.registerName = user.getRegisterName();
        this.deleteListener = deleteListener;
        this.listView = listView;
        this.avatarCache = new FriendDao();
        audioPlayer = new AudioPlayUtil(context);
        
        hrefEnabled = Boolean.valueOf(this.context.getString(R.string.bjq_href_function_enable));
    }

    private void showAttachPreview(AttachGridAdapter adapter, int pos) {
        // Passes the whole grid list and the tapped index, so the previewer gets every item of
        // that grid.
        ActivityDelayHelper.previewAttachments(context, 0, adapter.getList(), pos);
    }

    /**
     * Turns topic HTML into text whose links open inside the app: each URLSpan is swapped for a
     * ClickableSpan with the same start, end and flags.
     */
    private void setHtmlText(String str, TextView likeView) {

        // 如果有<a></a>标签，系统默认是可以点击显示为蓝色，但是如果需要点击后效果，
        // 那么就需要自己去实现
        CharSequence fromHtml = Html.fromHtml(str);
        SpannableStringBuilder spannable = new SpannableStringBuilder(fromHtml);
        // 先去得到URLSpan，URLSpan是继承自ClickableSpan的,因为系统也是用的URLSpan标签，就是对系统URLSpan进行重写；
        URLSpan[] spans = spannable.getSpans(0, fromHtml.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int spanStart = spannable.getSpanStart(urlSpan);
            int spanEnd = spannable.getSpanEnd(urlSpan);
            int spanFlags = spannable.getSpanFlags(urlSpan);
            final String url = urlSpan.getURL();

            if (url != null) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View arg0) {
                        // User and domain are read again at click time; if either is missing the
                        // tap does nothing.
                        User user = ProcessUtil.getUser(context);
                        if (user != null) {
                            Domain doamain = DomainManager.getInstance().getDomain(context);
                            if (doamain != null) {
                                // The register name is URI-encoded because it goes into a query
                                // string.
                                String regName = Uri.encode(user.getRegisterName());
                                // The type code defaults to 3; parent is tested first, then
                                // teacher, then student, so a user matching several roles gets the
                                // first: 0, 2 or 4.
                                String usertype = "3";
                                if (user.isParent()) {
                                    usertype = "0";
                                } else if (user.isTeacher()) {
                                    usertype = "2";
                                } else if (user.isStudent()) {
                                    usertype = "4";
                                }
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                StringBuilder sbUrl = new StringBuilder();
                                // Joins with "&" when the link already has a query, else starts
                                // one with "?"; e.g. a link ending "?id=7" opened by a teacher
                                // becomes
                                // "...?id=7&username=<name>&usertype=2&localAreaCode=<code>".
                                if (url.contains("?")) {
                                    sbUrl.append(url).append("&username=").append(regName).append("&usertype=").append(usertype).append("&localAreaCode=")
                                            .append(doamain.getAreaCode());
                                } else {
                                    sbUrl.append(url).append("?").append("username=").append(regName).append("&usertype=").append(usertype).append("&localAreaCode=")
                                            .append(doamain.getAreaCode());
                                }
                                intent.setClass(context, UXinPublicWebActivity.class);
                                bundle.putString("url", sbUrl.toString());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                };
                spannable.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
                // The original URLSpan is removed so only the new click handler is left on that
                // text.
                spannable.removeSpan(urlSpan);
            }
        }
        likeView.setText(spannable);
        likeView.setLinksClickable(true);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links are drawn
        // but do not respond.
        likeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 处理小视频
     */
    private void bindVideoAttach(List<TopicAttach> aList, RelativeLayout rlSmallVideo, ImageView ivVideoFirstFrame) {
        // Hidden first so a recycled row from a topic with video does not keep showing it; only
        // the first video attachment is used, and only when it has a thumbnail.
        rlSmallVideo.setVisibility(View.GONE);
        if (aList != null && aList.size() > 0) {
            TopicAttach ta = aList.get(0);
            if (!TextUtils.isEmpty(ta.thumb)) {
                rlSmallVideo.setVisibility(View.VISIBLE);
                // Thumbnail and file paths are both relative to the download base URL.
                final String thumbUrl = Init.getInstance().getDownLoadBaseUrl() + ta.thumb;
                final String fileUrl = Init.getInstance().getDownLoadBaseUrl() + ta.fileurl;
                imageLoader.displayImage(thumbUrl, ivVideoFirstFrame, headerOptions);
                // 小视频点击播放
                rlSmallVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview starts only when ClickUtil.isRepeatClick returns true for
                        // this view.
                        if (ClickUtil.isRepeatClick(v)) {
                            VideoPreviewActivity.startPreview(context, thumbUrl, fileUrl, v);
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理网页链接附件
     */
    private void bindFileAttach(List<TopicAttach> aList, RelativeLayout rlWebPageContainer, ImageView ivWebPageImg, TextView tvWebPageTitle) {
        // The same reset applies for recycled rows; only the first link attachment counts, and it
        // needs a non-empty filename, which becomes the shown title.
        rlWebPageContainer.setVisibility(View.GONE);
        if (aList != null && aList.size() > 0) {
            final TopicAttach ta = aList.get(0);
            if (!TextUtils.isEmpty(ta.filename)) {
                rlWebPageContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(ta.thumb)) {
                    // The link thumbnail is loaded as given, without the download base URL.
                    imageLoader.displayImage(ta.thumb, ivWebPageImg, headerOptions);
                } else {
                    // Cancelling the pending load stops an earlier request on this recycled
                    // ImageView from replacing the link icon when it finishes.
                    imageLoader.cancelDisplayTask(ivWebPageImg);
                    ivWebPageImg.setImageResource(R.drawable.link_ico);
                }
                tvWebPageTitle.setText(ta.filename);

                rlWebPageContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, UXinPublicWebActivity.class);
                        // The link's fileurl is opened as stored, with webTitle set to true.
                        i.putExtra("url", ta.fileurl);
                        i.putExtra("webTitle", true);
                        context.startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * 渲染附件
     */

    private void bindAttachGrid(List<TopicAttach> aList, FixedGridView gvAttachGrid) {

        if (aList != null && aList.size() > 0) {
            gvAttachGrid.setVisibility(View.VISIBLE);
            // 点击附件列表项，不让变成其他颜色
            gvAttachGrid.setSelector(new ColorDrawable(0));
            // A new adapter is built on each bind; the click listener captures it so previews see
            // this grid's list.
            final AttachGridAdapter attachGridAdapter = new AttachGridAdapter(context, aList);
            gvAttachGrid.setAdapter(attachGridAdapter);
            gvAttachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                    TopicAttach ta = (TopicAttach) adapterView.getItemAtPosition(pos);
                    // Tests run in order: document, then audio, and anything else is previewed as
                    // media.
                    if (FuJianUtil.isDoc(ta)) {
                        String fileName = ta.filename;
                        if (fileName == null) {
                            // Builds the local file name. With no filename it is id, ".",
                            // filetype. Otherwise the last four characters of the id go before the
                            // extension: id "10023456" with "plan.doc" gives "plan3456.doc", and
                            // "notes" with no dot gives "3456notes".
                            fileName = ta.id + "." + ta.filetype;
                        } else {
                            String tmp = ta.id;
                            if (tmp.length() > 4) {
                                tmp = tmp.substring(tmp.length() - 4);
                            }
                            if (fileName.contains(".")) {
                                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + tmp + fileName.substring(fileName.lastIndexOf("."));
                            } else {
                                fileName = tmp + fileName;
                            }
                        }
                        ActivityDelayHelper.openDocument(context, fileName, ta.fileurl);
                    } else if (FuJianUtil.isAudio(ta)) {
                        // The speaker button inside the tapped cell is handed to the player, which
                        // animates it with the two drawables configured just before.
                        ImageButton video_voice_anim = (ImageButton) view.findViewById(R.id.ib_voice_anim);
                        audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                        // Audio sources are relative to the domain's hdxx base URL.
                        audioPlayer.playMusic(baseUrl + ta.getSource(), video_voice_anim);
                    } else {
                        showAttachPreview(attachGridAdapter, pos);
                    }
                }
            });
        } else {
            gvAttachGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 将附件分门别类
     */
    private List<List<TopicAttach>> splitAttachments(List<TopicAttach> attlist) {
        List<List<TopicAttach>> returnList = new ArrayList<List<TopicAttach>>();
        try {

            List<TopicAttach> gv_catlist_voice = new ArrayList<TopicAttach>();
            List<TopicAttach> video_docs = new ArrayList<TopicAttach>();
            List<TopicAttach> others = new ArrayList<TopicAttach>();
            List<TopicAttach> video = new ArrayList<TopicAttach>();
            List<TopicAttach> ta_href = new ArrayList<TopicAttach>();

            for (TopicAttach ta : attlist) {
                // Order matters: an attachment passing several tests lands only in the first
                // matching list.
                if (FuJianUtil.isAudio(ta)) {
                    gv_catlist_voice.add(ta);
                } else if (FuJianUtil.isDoc(ta)) {
                    video_docs.add(ta);
                } else if (FuJianUtil.isVideo(ta)) {
                    video.add(ta);
                } else if (".href".equals(ta.filetype)) {
                    ta_href.add(ta);
                } else {
                    others.add(ta);
                }
            }
            // Documents go after audio so both render in the same grid.
            gv_catlist_voice.addAll(video_docs);

            returnList.add(gv_catlist_voice);
            returnList.add(others);
            returnList.add(video);
            returnList.add(ta_href);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * 半角字符(包括空格)用全角字符代替
     * 
     * @param input
     *            包含半角字符的string
     * @return 替换成全角字符的string
     */
    public String toFullWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000'; // 全角空格
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248); // 半角char -> 全角char
            }
        }
        return new String(c);
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setDeleteListener(TopicDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        // This calls the overridden notifyDataSetChanged, so the new topics are all expanded.
        notifyDataSetChanged();
    }

    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stopMusic();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        // A position past the comment list yields an empty TopicComment instead of throwing.
        if (childPosition >= topic.getTotalComment().size()) {
            return new TopicComment();
        }
        return topic.getTotalComment().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, null);
        }
        View v = (View) ViewHolder.get(convertView, R.id.view_line);
        // The divider shows only above the first comment of a topic.
        if (childPosition == 0) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

        final TopicComment tc = (TopicComment) getChild(groupPosition, childPosition);
        TextView tvComment = (TextView) ViewHolder.get(convertView, R.id.tv_comment);
        // A comment with no content stays as a child but is hidden, so child positions still match
        // getChildrenCount.
        if (!TextUtils.isEmpty(tc.content)) {
            tc.buildComment(context, tvComment);
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvComment.setVisibility(View.GONE);
        }
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Topic topic = (Topic) getGroup(groupPosition);
        // The count comes from getTotalComment, the same list getChild reads.
        return topic.getTotalComment().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return topics.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null topic list counts as empty here, but getGroup itself does not check for null.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bjq, null);
        }
        // The topic is captured as final, so the click listeners below act on the topic bound at
        // this time.
        final Topic topic = (Topic) getGroup(groupPosition);
        TextView tvContent = (TextView) ViewHolder.get(convertView, R.id.tv_content);
        ImageButton imgBtn = (ImageButton) ViewHolder.get(convertView, R.id.btn_float);
        ImageView ivSenderIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_header);
        TextView tvSender = (TextView) ViewHolder.get(convertView, R.id.tv_sender);
        final FixedGridView gv_catlist_voice = (FixedGridView) ViewHolder.get(convertView, R.id.gv_catlist_voice);
        final FixedGridView gv_catlist = (FixedGridView) ViewHolder.get(convertView, R.id.gv_catlist);
        final RelativeLayout rlSmallVideo = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_small_video);
        final ImageView ivVideoFirstFrame = (ImageView) ViewHolder.get(convertView, R.id.iv_video_first_frame);
        final RelativeLayout rlWebPageContainer = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_webPage_container);
        final ImageView ivWebPageImg = (ImageView) ViewHolder.get(convertView, R.id.iv_webPage_img);
        final TextView tvWebPageTitle = (TextView) ViewHolder.get(convertView, R.id.tv_webPage_title);
        TextView tv_createtime = (TextView) ViewHolder.get(convertView, R.id.tv_createtime);

        TextView likeView = (TextView) ViewHolder.get(convertView, R.id.tv_like);
        TextView deleteView = (TextView) ViewHolder.get(convertView, R.id.tv_del);

        View vLine = (View) ViewHolder.get(convertView, R.id.view_line);

        ImageButton dianzanpic = (ImageButton) ViewHolder.get(convertView, R.id.dianzanpic);
        ImageButton pinglunpic = (ImageButton) ViewHolder.get(convertView, R.id.pinglunpic);

        TextView dianzantip = (TextView) ViewHolder.get(convertView, R.id.dianzantip);
        TextView pingluntip = (TextView) ViewHolder.get(convertView, R.id.pingluntip);

        // 头像
        String avatar_id = avatarCache.getAvatarId(topic.truename);
        String imgPath = null;
        if (!TextUtils.isEmpty(avatar_id)) {
            imgPath = UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), avatar_id);
        }
        imageLoader.displayImage(imgPath, ivSenderIcon, headerOptions);
        // 姓名
        tvSender.setText(topic.truename);
        // 内容
        if (!TextUtils.isEmpty(topic.content)) {
        	
        	if(hrefEnabled){
        		// With links enabled, anchors become in-app links through setHtmlText.
        		setHtmlText(topic.content, tvContent);
        	}else{
        		// Otherwise tabs are stripped, the HTML is parsed, and the resulting plain text is
        		// converted to full-width by toFullWidth before display.
        		String content = topic.content.replaceAll("\t", "");
        		tvContent.setVisibility(View.VISIBLE);
        		Spanned msp = Html.fromHtml(content);
        		tvContent.setClickable(false);
    		    SpannableString mSpannableString = new SpannableString(msp);
    		    //设置点击事件
    		    ContentClickSpan mClickableSpan = new ContentClickSpan(topic.content);
    		    mSpannableString.setSpan(mClickableSpan, 0, mSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    		    tvContent.setText(toFullWidth(mSpannableString.toString()));
        	}
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // 切割附件
        final List<List<TopicAttach>> splitList = splitAttachments(topic.cattList);
        // Audio and documents share the first grid and other files use the second; the index order
        // comes from splitAttachments.
        bindAttachGrid(splitList.get(0), gv_catlist_voice);
        bindAttachGrid(splitList.get(1), gv_catlist);
        bindVideoAttach(splitList.get(2), rlSmallVideo, ivVideoFirstFrame);
        bindFileAttach(splitList.get(3), rlWebPageContainer, ivWebPageImg, tvWebPageTitle);
        // 时间
        tv_createtime.setText(DateUtil.dateConvert(topic.createtime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        // Only the topic's author, matched by register name, sees delete; registerName must be
        // non-null because equals is called on it.
        if (registerName.equals(topic.username)) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set later through
                    // setDeleteListener is used.
                    if (deleteListener != null) {
                        deleteListener.onDelete(topic, groupPosition);
                    }
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // The like and comment handlers get the whole row, along with the topic, so they can work
        // on the row's views.
        final View itemView = convertView;
        dianzanpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onLike(itemView, topic, true);
            }
        });

        // The like and reply counts go through getNotNullStr before being shown.
        dianzantip.setText(StringUtil.getNotNullStr(topic.likenum));
        pinglunpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onComment(itemView, v, topic, groupPosition);
            }
        });

        pingluntip.setText(StringUtil.getNotNullStr(topic.replynum));

        // The liker line shows only when plList has entries, and Topic.setLikeUsers fills it.
        if (topic.plList != null && topic.plList.size() > 0) {
            likeView.setVisibility(View.VISIBLE);
            topic.setLikeUsers(context, likeView);
        } else {
            likeView.setVisibility(View.GONE);
        }

        // The top divider is hidden only for the first topic.
        if (groupPosition == 0) {
            vLine.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // After the refresh every group is expanded again; this runs on every data change, so new
        // topics also open.
        super.notifyDataSetChanged();
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        // Returning true consumes each group click, so tapping a topic never collapses its
        // comments.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

}
