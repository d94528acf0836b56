package com.valrivel.common.async;

import android.os.AsyncTask;

/**
 * 项目中统一使用的异步任务：在后台线程执行doInBackground，在主线程回调onPreExecute/onPostExecute
 */
public abstract class FixedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
