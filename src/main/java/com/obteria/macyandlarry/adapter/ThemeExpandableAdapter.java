/*
 * Presents message themes as expandable groups whose children are the comments in each theme's own
 * commentList. A group row shows the sender's avatar and name resolved through FriendDao, the
 * theme text, attachments split into an image grid and an audio list, the creation time, a read
 * count, an accept button and a reply button. The current User is read once at construction and,
 * together with the theme's sender id, decides whether the accept button offers remind, mark-read
 * or nothing. Button, comment and attachment taps are forwarded to the OnThemeActionListener set
 * through setOnThemeActionListener, and are dropped while none is set.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.adapter.callback.OnThemeActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.FixedListView;
import com.obteria.macyandlarry.widget.NineGridlayout;
import com.obteria.macyandlarry.widget.comment.BaseCommentExpandableAdapter;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter.OnInternalClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThemeExpandableAdapter extends BaseCommentExpandableAdapter{
	private final Context context;
	private final List<MessageTheme> themes;
    /**
     * Holds the comment list of whichever group getChildrenCount last ran for; child views read
     * comments through getComment, not through this field.
     */
    private List<ThemeComment> commentList;
    private final FriendDao friendDao;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions headerImgOptions;
    private final DisplayImageOptions thumbImgOptions;
    private final User user;
    private OnThemeActionListener listener;
    private boolean isTeacher=false;
    private LayoutInflater inflater;
	public ThemeExpandableAdapter(Context context, CommentExpandableListView expandableListView, List<MessageTheme> themes) {
		super(expandableListView);
		this.context=context;
		this.themes = themes;
		imageLoader = ImageLoader.getInstance();
		headerImgOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        inflater=LayoutInflater.from(context);
		friendDao = new FriendDao();
        // The user and the teacher flag are captured once here, so the role checks in
        // bindAcceptButton use the user as it was when the adapter was built.
        user = ProcessUtil.getUser(this.context);
		isTeacher = user.isTeacher();
	}
	/**
	 * Builds "已阅:" + the read count (total minus the unread no_read_num) + "/" + total. For
	 * example, no_read_num 3 and total 40 give "已阅:37/40".
	 */
	private String buildReadStatus(MessageTheme theme){
	    String $read_status_format = "已阅:";
	    String $read_num_head = StringUtil.getNotNullStr(theme.getTotal_num() - theme.no_read_num);
	    int length = $read_status_format.length();
	    int nread_start_index = length + $read_num_head.length();
	    String $read_status = $read_status_format + $read_num_head + "/" + StringUtil.getNotNullStr(theme.getTotal_num());
	    return $read_status;
	}
	/**M 绑定回复按钮*/
	private void bindReplyButton(final View item_view , final int index, final MessageTheme theme) {
		TextView btn_reply = (TextView)ViewHolder.get(item_view, R.id.btn_reply);
		// A new listener is set on each bind so the callback carries this row's current index and
		// theme, not those from an earlier use of the recycled view.
		btn_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReplyClick(item_view, index,theme);
				}
			}
		});
	}
	/**M 隐藏发布详情**/
	private void hideReleaseDetail(View item_view,MessageTheme theme) {
		TextView tv_realse_detail = (TextView)ViewHolder.get(item_view, R.id.tv_realse_detail);
		tv_realse_detail.setVisibility(View.GONE);
	}
	/**M 绑定头像和名字**/
	private void bindSenderHeader(View item_view, String senderid) {
		try{
			ImageView $iv_header = (ImageView)ViewHolder.get(item_view, R.id.iv_header);
			TextView tv_name = (TextView)ViewHolder.get(item_view, R.id.tv_name);
			// Cleared first so a recycled row shows no stale name when neither a stored friend nor
			// the current user supplies one.
			tv_name.setText("");
			Friend $friend = friendDao.queryFriend(context, senderid);
			if ($friend != null) {
				if (!TextUtils.isEmpty($friend.getRealName())) {
					tv_name.setText($friend.getRealName());
				}
				// A friend's header path is joined to the download base URL; a friend without one
				// gets an empty URI.
				String $header_url = TextUtils.isEmpty($friend.getHeader_image_url()) 
				        ? "" 
				                : UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(),$friend.getHeader_image_url());
				imageLoader.displayImage($header_url, $iv_header, headerImgOptions);
			}else {
				// An unknown sender still gets an empty URI passed to the loader for this
				// ImageView. The name falls back to the user's own real name only when the sender
				// is the current user.
				imageLoader.displayImage("", $iv_header, headerImgOptions);
				boolean $isMe = isSelf(senderid);
				if ($isMe && !TextUtils.isEmpty(user.getRealName())) {
					tv_name.setText(user.getRealName());
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置执行按钮样式
	 * @param btn_action
	 * @param icon_resid 图标资源id
	 * @param is_clickable 是否可以点击
	 */
	private void setActionButtonStyle(TextView btn_action, int icon_resid,boolean is_clickable){
		Context $context = UxinApplication.getContext();
		Drawable $iconResId =  $context.getResources().getDrawable(icon_resid);
		// setCompoundDrawables draws a drawable within its bounds, so the bounds are set to the
		// icon's minimum size first; the icon always goes on the left.
		$iconResId.setBounds(0, 0, $iconResId.getMinimumWidth(), $iconResId.getMinimumHeight());
		btn_action.setCompoundDrawables($iconResId, null, null, null);
		
		// is_clickable only selects the text color; enabling or disabling the button is left to
		// the caller.
		if(is_clickable){
			btn_action.setTextColor($context.getResources().getColor(R.color.hw_action_normal));
		}else{
			btn_action.setTextColor($context.getResources().getColor(R.color.hw_action_disable));
		}
	}
	private boolean isSelf(String sender_id){
      String $user_id = user.getUserId();
      // A null or empty sender id never matches, even when the user id is empty too.
      boolean $is_mine = (TextUtils.isEmpty(sender_id) ? false : sender_id.equals($user_id));
      return $is_mine;
  }
	/**M 格式化创建时间**/
	private String formatCreateTime(MessageTheme theme) {
		String $time = "";
		try {
			// Parses and reformats with the same pattern; an exception is printed and leaves the
			// empty string.
			Date $date = StringUtil.getDateFromStr(theme.create_at, "yyyy-MM-dd HH:mm");
			$time = StringUtil.getDateStrFromDate($date, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return $time;
	}
	/**M 绑定提醒,点赞按钮**/
	private void bindAcceptButton(View item_view ,final MessageTheme theme) {
		TextView btn_accept = (TextView)ViewHolder.get(item_view, R.id.btn_accept);
		boolean isMine = isSelf(theme.sender_id);
		// The teacher who sent the theme gets a remind button, which is shown disabled as all_read
		// once is_all_post_read is 1. A parent, or a teacher who is not the sender, gets a
		// has-read button, disabled once is_post_read is 1. Any other user has the button hidden.
		if(isTeacher && isMine ){//教师自己
			if(theme.is_all_post_read==1){
                btn_accept.setText(R.string.all_read);
                btn_accept.setEnabled(false);
                setActionButtonStyle(btn_accept,R.drawable.selector_btn_notice_read,false);
            }else{
                btn_accept.setEnabled(true);
                btn_accept.setText(R.string.btn_remind);
                btn_accept.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onRemindClick(theme);
                        }
                    }
                });
                setActionButtonStyle(btn_accept,R.drawable.selector_btn_remind,true);
            }
		}else if(user.isParent()||isTeacher){
		    btn_accept.setText(R.string.btn_has_read);
			if(theme.is_post_read==1){//已读,不能点
				btn_accept.setEnabled(false);
				setActionButtonStyle(btn_accept,R.drawable.selector_btn_notice_read,false);
			}else{
                btn_accept.setEnabled(true);
			    setActionButtonStyle(btn_accept,R.drawable.selector_btn_notice_read,true);
				btn_accept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onMarkReadClick(theme);
						}
					}
				});
			}
		}else {
			btn_accept.setVisibility(View.GONE);
		}
	 }
	/**M 设置状态**/
	private void bindStatus(View item_view ,MessageTheme theme) {
		boolean isMine = isSelf(theme.sender_id);
		TextView tv_status = (TextView) ViewHolder.get(item_view, R.id.tv_statu);
		tv_status.setVisibility(View.VISIBLE);
			// The read count is shown for every theme, whether or not the current user sent it.
			String status = buildReadStatus(theme);
			tv_status.setText(status);
	}
	/**M 绑定附件**/
	private void bindAttachments(View item_view,MessageTheme theme) {
		NineGridlayout mImageGridLayout = (NineGridlayout) ViewHolder.get(item_view, R.id.gv_catlist);
		FixedListView mListView = (FixedListView) ViewHolder.get(item_view, R.id.lv_voice_list);
		List<AttachDescription> $attach_list = theme.getAttach_list();
		// Type "1001" entries go to the image grid and "1002" entries to the audio list; other
		// types are not shown. For example, types 1001, 1002 and 1001 give two images and one
		// audio item.
		if ($attach_list != null && $attach_list.size() > 0) {
			List<AttachDescription> audioList = new ArrayList<AttachDescription>();
			List<AttachDescription> imageList = new ArrayList<AttachDescription>();
			for(AttachDescription desc:$attach_list){
				if("1001".equals(desc.type)){
					imageList.add(desc);
				}else if("1002".equals(desc.type)){
					audioList.add(desc);
				}
			}
			if (imageList.size() > 0) {
				mImageGridLayout.setVisibility(View.VISIBLE);
				// Image taps are forwarded with the parent view, tapped view, position and value
				// unchanged.
				mImageGridLayout
						.setInternalClickLisener(new OnInternalClickListener() {
							@Override
							public void OnInternalClick(View parentV, View v,
									Integer position, Object values) {
								if (listener != null) {
									listener.onAttachClick(parentV, v, position,values);
								}
							}

						});
				mImageGridLayout.setImagesData(imageList);
			} else {
				mImageGridLayout.setVisibility(View.GONE);
			}

			if(audioList.size() > 0){
				mListView.setVisibility(View.VISIBLE);
				// A new AudioAdapter is built on each bind; only taps on ll_voice_layout inside an
				// audio item are forwarded.
				AudioAdapter $adapter = new AudioAdapter(context, audioList);
				
				$adapter
						.setOnInViewClickListener(
								R.id.ll_voice_layout,
								new OnInternalClickListener() {
									@Override
									public void OnInternalClick(
											View parentV,
											View v,
											Integer position,
											Object values) {
										if (listener != null) {
											listener.onAttachClick(parentV, v, position,values);
										}
									}
								});
				mListView.setAdapter($adapter);
			} else {
				mListView.setVisibility(View.GONE);
			}
		} else {
			// Both views are hidden because a recycled row may still hold the previous theme's
			// media.
			mImageGridLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}

	}
	
	public MessageTheme getTheme(int position){
	    // Returns null only when themes is null or empty; an out-of-range position on a non-empty
	    // list throws.
	    return themes!=null&&themes.size()>0?themes.get(position):null;
	}
	
	/** 
	 * Gets the comment at the given child position of the given group
	 */
	    public ThemeComment getComment(int groupPosition,int childPosition) {
	        // Null when themes is null or empty, or when the group's commentList is null or empty;
	        // otherwise neither index is range-checked.
	        return themes!=null&&themes.size()>0?(themes.get(groupPosition).commentList!=null&&themes.get(groupPosition).commentList.size()>0?themes.get(groupPosition).commentList.get(childPosition):null):null;
	    }
	 /**
     * 设置按钮监听
     * @param listener
     */
    public void setOnThemeActionListener(OnThemeActionListener listener){
        this.listener = listener;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getComment(groupPosition,childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewgroup) {
        // A null comment hides the child row instead of binding it.
        final ThemeComment comment = getComment(groupPosition, childPosition);
        if (view == null) {
            view = inflater.inflate(R.layout.item_notice_comment, null);
        }
        if(comment==null){
            view.setVisibility(View.GONE);
        }else{
            View viewLine = com.valrivel.common.adapter.ViewHolder.get(view, R.id.view_line);
            // Only the first comment of a group shows the separator line above it.
            if(childPosition==0){
                viewLine.setVisibility(View.VISIBLE);
            }else{
                viewLine.setVisibility(View.GONE);
            }
            TextView handleComment=(TextView)com.valrivel.common.adapter.ViewHolder.get(view, R.id.tv_comment);
            // The final copy lets the click callback hand this row view back to the listener
            // together with its group and child positions.
            final   View  childView=view;
            handleComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onCommentClick(childView,groupPosition,childPosition);
                    }
                }
            });
            // ThemeComment renders its own content into tv_comment.
            comment.buildComment(context, handleComment);
        }
        return view;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Also stores this group's comment list in the commentList field. Requires themes to be
        // non-null.
        commentList=themes.get(groupPosition).commentList;
        return commentList!=null?commentList.size():0;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return getTheme(groupPosition);
    }
    @Override
    public int getGroupCount() {
        // A null themes list counts as zero groups.
        return themes!=null?themes.size():0;
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewgroup) {
        final MessageTheme theme = getTheme(groupPosition);
        if (view == null) {
        	view = inflater.inflate(R.layout.item_notice_history_group, null);
        }
        if(theme == null){
        	view.setVisibility(View.GONE);
        }else{
        	// A group row is bound in this order: header, text, divider, attachments, time, read
        	// status, accept button, reply button, and last the release detail line, which is
        	// always hidden.
        	bindSenderHeader(view, theme.sender_id);
	        TextView tv_content = (TextView)ViewHolder.get(view, R.id.tv_content);
	        if(!TextUtils.isEmpty(theme.text)){
	        	tv_content.setVisibility(View.VISIBLE);
		        tv_content.setText(theme.text);
	        }else{
	        	tv_content.setVisibility(View.GONE);
	        }
	        View view_line = ViewHolder.get(view, R.id.view);
	        // The divider depends on this theme's own commentList.
	        if(theme.commentList == null || theme.commentList.size() == 0){
	        	view_line.setVisibility(View.GONE);
	        }else{
	        	view_line.setVisibility(View.VISIBLE);
	        }
	        bindAttachments(view,theme); 
	        TextView tv_time = (TextView)ViewHolder.get(view, R.id.tv_time);
	        tv_time.setText(formatCreateTime(theme));//M 创建时间
	        bindStatus(view, theme);
	        bindAcceptButton(view, theme);
	        bindReplyButton(view,groupPosition,theme);
	        hideReleaseDetail(view,theme);
        }
        return view;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }
	

}
