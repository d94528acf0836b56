/*
 * Data for one teacher homework type. fetch makes a blocking server request for the newest page,
 * kept reads the locally stored copy, and save writes to it, all on the calling thread. fetch and
 * kept take the type as an argument, while save uses the type given to the constructor.
 */
package com.obteria.macyandlarry.business.hwlist.core.teacher;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.business.homework.content.loader.HomeworkDataSource;
import com.obteria.macyandlarry.entity.HWContent;

import java.util.List;

/**
 * 老师一类作业(hwType，如 9 离线作业)的数据：服务器上最新的一页，保存在本机(同作业列表 HomeworkDataSource 的)。
 */
public class HWListProvider {

    private final Context context;
    private final int hwType;
    private final HomeworkDataSource store;

    public HWListProvider(Context context, int hwType) {
        // The application context is kept, so the provider does not hold on to the page that
        // created it.
        this.context = context.getApplicationContext();
        this.hwType = hwType;
        this.store = new HomeworkDataSource(context);
    }

    /** 服务器上这一类作业最新的一页；在调用的线程上等应答 */
    List<HWContent> fetch(int type) throws VolleyError {
        // Offset 0 asks for the first page, and the page size is a string resource parsed as an
        // integer; a non-numeric value throws NumberFormatException.
        return HWApi.fetchHomeworks(context, type,
                0, Integer.valueOf(context.getString(R.string.homework_page_data_num)));
    }

    /** 本机保存的这一类作业 */
    List<HWContent> kept(int type) {
        // toBlocking().first() waits on the calling thread for the first value and throws if the
        // sequence ends without one.
        return store.a(0, type).toBlocking().first();
    }

    /** 作业保存到本机(本 provider 的类型)，新的放在前面 */
    void save(List<HWContent> homeworks) {
        store.keep(hwType, homeworks);
    }
}
