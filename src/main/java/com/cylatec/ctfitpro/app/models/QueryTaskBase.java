/*
 * Base AsyncTask that runs the subclass's doQuery on a background thread with the first
 * QueryParam, and wraps a non-null answer in a QueryResult carrying the same receipt. The context
 * and the QueryTaskCallback are held only through weak references. The pre- and post-execute hooks
 * reach the callback only while isValid passes, which includes the task not being cancelled.
 */
package com.cylatec.ctfitpro.app.models;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltator.protocol.Logger;
import com.cylatec.ctfitpro.app.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 所有Query交互任务的抽象Task基类，提供错误检查、钩子回调等功能，子类需要继承实现查询的方法 doQuery(QueryParam queryParam)
 */
public abstract class QueryTaskBase extends AsyncTask<QueryParam, Integer, QueryResult> {

    private WeakReference<Context> mContextWeakReference;
    private WeakReference<QueryTaskCallback> mTaskCallBackWeakReference;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when no usable parameter
     * arrived.
     */
    private QueryParam mQueryParam;

    /**
     * 构造函数
     */
    public QueryTaskBase(Context context, QueryTaskCallback callback) {
        mContextWeakReference = new WeakReference<Context>(context);
        mTaskCallBackWeakReference = new WeakReference<QueryTaskCallback>(callback);
    }

    /**
     * 有效性判断
     */
    private boolean isValid() {
        return AppUtils.isWeakPreferenceValid(mContextWeakReference) && AppUtils.isWeakPreferenceValid(mTaskCallBackWeakReference) && !isCancelled();
    }

    /**
     * 获取Context
     */
    protected Context getContext() {
        return mContextWeakReference.get();
    }

    /**
     * AsyncTask钩子
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isValid()) {
            mTaskCallBackWeakReference.get().onPreExecute();
        }
    }

    /**
     * AsyncTask 任务
     */
    @Override
    protected QueryResult doInBackground(QueryParam... queryParams) {

        if (queryParams.length > 0 && (mQueryParam = queryParams[0]) != null) {
            Object queryResult = doQuery(mQueryParam);
            // A null answer makes this method return null, and onPostExecute still forwards that
            // null because mQueryParam is set.
            if (queryResult != null) {
                Logger.d(" #### 进入3333");
                return new QueryResult(mQueryParam.getReceipt(), queryResult);
            }
        }
        // 默认null
        return null;
    }

    /**
     * 查询方法，请根据需要编写自己的查询方法
     *
     * @param queryParam 查询参数
     */
    protected abstract Object doQuery(QueryParam queryParam);

    /**
     * AsyncTask钩子
     */
    @Override
    protected void onPostExecute(QueryResult queryResult) {
        // Without mQueryParam nothing was queried, so the callback is not told.
        if (isValid() && mQueryParam != null) {
            mTaskCallBackWeakReference.get().onPostExecute(queryResult);
        }
    }
}
