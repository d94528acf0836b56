/*
 * Binds each Message of a notice history list into a recycled row and forwards taps on the row's
 * parts to an OnNoticeActionListener. bindView fills the row through NoticeViewBinder. It then
 * shows either a fixed sender label for message type 12 or the sender's name with a reformatted
 * send time, and fills an attachment grid through NoticeAttachAdapter. The sender name comes from
 * the local FriendDao first; when no friend row exists, a SenderNameTask fetches it over HttpApi,
 * stores it, and writes it into the row only if the row's tag still names the same sender.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.callback.OnNoticeActionListener;
import com.obteria.macyandlarry.business.notice.NoticeViewBinder;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.http.HttpApi;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.CustomMovementMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;

import java.util.List;

import org.json.JSONObject;

/**
 * 历史纪录通知的适配器
 */
@SuppressLint("NewApi") public class NoticeHistoryAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener,BaseListAdapter.OnInternalLongClickListener{
    // 列表项显示图片的配置
    private DisplayImageOptions         thumbImgOptions;
    private DisplayImageOptions            headerImgOptions;
    private FriendDao        friendDao;
    private ImageLoader        imageLoader;
    /**
     * Receives the content, detail and long-click actions; every shown call site checks it for
     * null, so a null listener turns those actions into no-ops.
     */
    private OnNoticeActionListener listener;
    public NoticeHistoryAdapter(Context context, List<Message> list,OnNoticeActionListener listener) {
        super(context, list);
        this.listener=listener;
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        headerImgOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        friendDao = new FriendDao();
    }

    @SuppressWarnings("unused")
    private SpannableString buildHighlightText(String $strContent) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString($strContent);
            ForegroundColorSpan $colorSpan = new ForegroundColorSpan(Color.BLUE);
            spannableString.setSpan($colorSpan, 0, $strContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spannableString;
    }

    private String parseContent(Message $msg) {
        String $content = "";
        try {
            $content = $msg.getContent();
            JSONObject $json = new JSONObject($content);
            if ($json.has("content")) {
                $content = $json.getString("content");
            }
        } catch (Exception e) {
        }
        return $content;
    }

    @SuppressWarnings("deprecation") private void setViewBackground(TextView $textView, Drawable $drawable) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            $textView.setBackground($drawable);
        } else {
            $textView.setBackgroundDrawable($drawable);
        }
    }

    /**
     * Shows the sender's real name prefixed by the message_sender_name string. When the local
     * database has no such friend, the field is cleared and the name is resolved in the
     * background. Exceptions are printed and leave the text as already set.
     */
    private void loadSenderName(TextView $tv_sender_name, String $senderid) {
        try {
            // The tag records which sender this possibly recycled TextView now belongs to;
            // SenderNameTask compares against it before writing, so a late reply meant for an
            // earlier row is dropped.
            $tv_sender_name.setTag(R.id.tv_sender_name, $senderid);
            Friend $friend = friendDao.queryFriend(mContext, $senderid);
            if ($friend == null) {
                // Cleared first so a recycled row does not show the previous sender's name while
                // the fetch is pending.
                $tv_sender_name.setText("");
                new SenderNameTask(mContext, $tv_sender_name, $senderid).execute(new Void[0]);

            } else {
                if (($friend != null && !TextUtils.isEmpty($friend.getRealName()))) {
                    $tv_sender_name.setText(mContext.getString(R.string.message_sender_name) + $friend.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Made visible first because a recycled row may have been hidden by an earlier message without
     * attachments; it is hidden again below when this message has none.
     */
    @SuppressLint("ResourceAsColor")private void bindAttachments(Message $msg, GridView $gv_attach) {
        List<AttachDescription> $attach_list = $msg.getAttach_list();
		$gv_attach.setVisibility(View.VISIBLE);
        if ($attach_list != null && $attach_list.size() > 0) {
        	 // A message whose only attachment has type "1003" gets one column; any other
        	 // non-empty list, for example two images, uses three columns.
        	 if($attach_list.size() == 1 && "1003".equals($attach_list.get(0).type)){//只有一个类型为1003的附件时显示一列
        		 $gv_attach.setNumColumns(1);
        	 }else{
        		 $gv_attach.setNumColumns(3);
        	 }
            // A new NoticeAttachAdapter is built on each bind. Clicks and long clicks on the audio
            // button and image inside each cell come back to this adapter's OnInternalClick and
            // onInternalLongClick.
            NoticeAttachAdapter $adapter = new NoticeAttachAdapter(mContext, $msg, $attach_list);
            $adapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            $adapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            
            $adapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            $adapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            $gv_attach.setAdapter($adapter);
        } else {
            $gv_attach.setVisibility(View.GONE);
        }
    }
    @Override public void OnInternalClick(View parentV, View v, Integer position, Object values) {
        // Stores the cell's payload on the clicked view under the view's own id, so the listener
        // can read it back from the view alone.
        v.setTag(v.getId(), values);
        switch (v.getId()) {
        case R.id.ib_send_notice_audio://播放语音
            if(listener!=null){
                listener.onContentClick(v);
            }
            break;
        case R.id.iv_send_notice_img:
            if(listener!=null){
                listener.onDetailClick(v);
            }
            break;
        default:
            break;
        }
    }
    /**
     * All row widgets are looked up through ViewHolder on the reused row view; when getItem
     * returns null, binding is skipped.
     */
    @Override
        @SuppressLint({ "InflateParams", "ResourceAsColor"}) public View bindView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_notices_history, null);
        }
        final Message item = (Message)getItem(position);
        TextView tv_sendtime = (TextView)ViewHolder.get(view,R.id.tv_sendtime);
        TextView tv_sender_name = (TextView)ViewHolder.get(view,R.id.tv_sender_name);
        TextView tv_text = (TextView)ViewHolder.get(view,R.id.tv_text);
        ImageView leftpic=(ImageView)ViewHolder.get(view,R.id.leftpic);
        TextView subject=(TextView)ViewHolder.get(view,R.id.subject);
        TextView jinru=(TextView)ViewHolder.get(view,R.id.jinru);
		if(item != null){
		    new NoticeViewBinder().bind(item, leftpic, tv_text, subject, jinru);
		    // Type 12 gets a fixed sender label and no send time. Resetting the tag to null means
		    // any SenderNameTask still running for this recycled view fails its tag check and
		    // cannot overwrite the label.
		    if(StringUtil.parseInt(Integer.valueOf(12)) == item.getMessage_type().intValue()){
		        tv_sender_name.setTag(R.id.tv_sender_name, null);
		        tv_sender_name.setText(mContext.getString(R.string.message_sender_name)+"平安通");
		        tv_sendtime.setVisibility(View.GONE);
		    }else{
		        loadSenderName(tv_sender_name, item.getSender_id());
		        tv_sendtime.setVisibility(View.VISIBLE);
		        // created_at is parsed with the pattern "yyyy-MM-dd HH:mm" and shown again in the
		        // year/month/day form with the Chinese unit characters.
		        tv_sendtime.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(item.getCreated_at(), "yyyy-MM-dd HH:mm"),"yyyy年MM月dd日 HH:mm"));
		    }
		    
		    GridView gv_attach= (GridView)ViewHolder.get(view, R.id.gv_media);
		    // The message is stored under the gv_media id on both the grid and the text view, so
		    // the long-click listener can tell which message was pressed from the view it
		    // receives.
		    gv_attach.setTag(R.id.gv_media, item);
		    gv_attach.setOnLongClickListener(contentLongClickListener);
		    tv_text.setTag(R.id.gv_media, item);
		    tv_text.setOnLongClickListener(contentLongClickListener);
		    bindAttachments(item,gv_attach);
		}
        return view;
    }
    /**
     *附件内部长按（图片、语音）
     **/
    @Override
    public void onInternalLongClick(View parentV, View v, Integer position, Object values) {
        // Every long press on an attachment's audio button or image becomes onContentLongClick
        // with the pressed view; position and values are not passed on.
        if(listener!=null){
            listener.onContentLongClick(v);
        }
    }
    //内容长按 
    private OnLongClickListener contentLongClickListener=new OnLongClickListener() {
        
        // Long press on the message text or the attachment grid. When a listener is set, a text
        // view first gets CustomMovementMethod. Returning true consumes the long press, so no
        // click follows it.
        @Override
        public boolean onLongClick(View v) {
            if(listener!=null){
                if(v instanceof TextView){
                    ((TextView)v).setMovementMethod(CustomMovementMethod.getInstance());
                }
                listener.onContentLongClick(v);
            }
            return true;
        }
    };
    /**
           * 内容点击
     **/
    private OnClickListener contentClickListener=new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onContentClick(v);
            }
            
        }
    };
    private OnClickListener  detailClickListener  =new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onDetailClick(v);
            }
            
        }
    };
    /**
     * 查询发送者姓名
     */
    class SenderNameTask extends FixedAsyncTask {

        /**
         * Row view the name is written into; because rows are recycled, it may show another
         * message by the time the fetch finishes.
         */
        private TextView textView;

        private String   senderId;

        private Context mContext;

        SenderNameTask(Context context,TextView tv, String senderid) {
            textView = tv;
            senderId = senderid;
            mContext = context;
        }

      
        /**
         * Runs on the background thread. It requests the friend's info with the current user's
         * register name, password and device id, then saves a non-null result so later binds find
         * it locally. Any exception is printed and yields null.
         */
        protected Friend fetchFriend(Void... params) {
            Friend $friend = null;
            try {
                $friend = HttpApi.getInstance(mContext)
                .getFriendInfo(ProcessUtil.getUser(mContext).getRegisterName(), ProcessUtil.getUser(mContext).getPassword(), DeviceUtil.getId(mContext), senderId);
                if ($friend != null) {
                    new FriendDao().saveFriend(mContext, $friend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return $friend;
        }

        /**
         * Runs after the fetch and writes the prefixed real name only when a friend came back, its
         * real name is non-empty, and the view's tag still equals this task's sender id.
         */
        protected void showSenderName(Friend result) {
            if (result != null && senderId != null && senderId.equals(textView.getTag(R.id.tv_sender_name))) {
                if (!TextUtils.isEmpty(result.getRealName())) {
                    textView.setText(NoticeHistoryAdapter.this.mContext.getString(R.string.message_sender_name) + result.getRealName());
                }
            }
        }
		/**
		 * Bridges the untyped FixedAsyncTask callback to fetchFriend.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchFriend((Void[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			showSenderName((Friend)result);
		}
    }
}
