/*
 * Base for list screens of received recommendation messages; a subclass supplies only the message
 * type and the title. onCreate reads all matching messages from MessageDao once and binds each
 * row's title and image from the message's detail. Tapping a row opens RecommendDetail with that
 * Message under "forward_msg".
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 收到的某一类推荐消息(教学推荐、老师推荐)，新的在前：每行为推荐内容的图片和标题，点击打开内容(RecommendDetail)。
 */
public abstract class RecommendListActivity extends BaseActivity {

    /** 列出的消息类型(message_type) */
    protected abstract int getMessageType();

    /** 页面标题 */
    protected abstract int getTitleRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_list);
        initTitleBar();
        setTitleText(getTitleRes());
        // Offset 0 with Integer.MAX_VALUE as the limit reads every received message of the type in
        // one query, with no paging. The list is not reloaded while the screen stays open.
        List<Message> messages = new MessageDao().queryReceivedByType(getMessageType(), 0, Integer.MAX_VALUE);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new BaseListAdapter<Message>(this, messages) {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_recommend, parent, false);
                }
                // A message without detail still gets a row, with a null title and image. Null
                // also clears whatever text a recycled row showed before.
                Message.Detail detail = getItem(position).getDetail();
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(detail == null ? null : detail.getTitle());
                ImageLoader.getInstance().displayImage(detail == null ? null : detail.getImage_url(),
                        (ImageView) convertView.findViewById(R.id.iv_icon), ImgOptionBuilder.getThumbImgOptions());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The whole Message is passed as a Serializable extra under the same key that
                // FavoritesActivity uses.
                bundle.putSerializable("forward_msg", (Message) parent.getItemAtPosition(position));
                openActivity(RecommendDetail.class, bundle);
            }
        });
    }
}
