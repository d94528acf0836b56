/*
 * Lists the saved favorites, read once from FavoritesDao when the screen is created. Each row
 * shows the title, the save time and an icon loaded through the shared ImageLoader. Tapping a row
 * rebuilds the Message stored with that favorite from its JSON and opens RecommendDetail with it
 * under "forward_msg".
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
import com.obteria.macyandlarry.database.FavoritesDao;
import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

/**
 * 我的收藏：推荐内容页(RecommendDetail)收藏的内容，新的在前：图标、标题、收藏时间；点击按收藏时的消息再打开内容页。
 */
public class FavoritesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recommend_list);
        initTitleBar();
        setTitleText(R.string.title_favorites);
        ListView listView = (ListView) findViewById(R.id.list_view);
        // The list is read only here, so favorites added or removed elsewhere appear only after
        // this screen is created again.
        listView.setAdapter(new BaseListAdapter<Favorites>(this, new FavoritesDao(this).queryAll()) {
            @Override
            protected View bindView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a convertView handed back by the list is reused, and only its
                // texts and image are bound again.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_recommend, parent, false);
                }
                Favorites favorite = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(favorite.getTitle());
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(favorite.getCreateTime());
                ImageLoader.getInstance().displayImage(favorite.getIcon(),
                        (ImageView) convertView.findViewById(R.id.iv_icon), ImgOptionBuilder.getThumbImgOptions());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Favorites favorite = (Favorites) parent.getItemAtPosition(position);
                try {
                    Bundle bundle = new Bundle();
                    // The stored JSON is parsed back into a Message, so RecommendDetail gets the
                    // same kind of extra that RecommendListActivity sends.
                    bundle.putSerializable("forward_msg", GsonUtil.fromJson(favorite.message_json, Message.class));
                    openActivity(RecommendDetail.class, bundle);
                } catch (DataParseError e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
