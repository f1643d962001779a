/*
 * Runs one asynchronous query at a time. Each query call cancels a still-running task, takes a
 * fresh task from the subclass's onCreateTask, and executes it with the receipt and parameter.
 * Results reach the current QueryCallback through mTaskCallback; onStop cancels and drops that
 * callback, and onStart restores it.
 */
package com.cylatec.ctfitpro.app.models;

import android.content.Context;
import android.os.AsyncTask;

import com.zaltator.protocol.Logger;

/**
 * 这是查询操作的处理者基类，通过onCreateTask()来得到请求的任务。
 */
public abstract class QueryHandlerBase<QParam> {
    protected QueryTaskBase mAsyncTask;
    /**
     * QueryTaskBase holds its callback only weakly, so this final field keeps the forwarder
     * reachable while the handler lives.
     */
    protected final QueryTaskCallback mTaskCallback = new QueryTaskCallback() {
        @Override
        public void onPostExecute(QueryResult queryResult) {
            // 在系统数据发送回调的时候，将得到的数据回传
            if (mCallback != null) {
                Logger.d(" #### 进入4444");
                mCallback.onQueryResult(queryResult);
            }
        }
    };
    protected Context mContext;
    protected QueryCallback mCallback;
    private final QueryCallback mGivenCallback;

    public QueryHandlerBase(Context context, QueryCallback queryCallback) {
        mContext = context;
        mCallback = queryCallback;
        mGivenCallback = queryCallback;
    }

    /**
     * 子类继承时，请根据需要重载实现
     */
    public void onStart() {
        // Gives back the callback that onStop cleared, for a page resumed without being rebuilt.
        mCallback = mGivenCallback;
    }

    /**
     * 子类继承时，请根据需要重载实现
     */
    public void onStop() {
        if (needsCancel()){
            mAsyncTask.cancel(false);
            mAsyncTask = null;
        }
        mCallback = null;
    }

    /**
     * 发起一次查询
     * @param  receipt 查询回执，用于区分每一次查询
     * @param  param 查询的参数
     */
    public synchronized void query(String receipt, QParam param) {

        // A superseded running task is cancelled with interruption, and AsyncTask then skips its
        // onPostExecute, so only the newest query reports back.
        if (needsCancel()) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        // A new task is needed on each call because an AsyncTask instance can execute only once; a
        // null return means no query runs.
        mAsyncTask = onCreateTask();
        if (mAsyncTask != null) {
            QueryParam queryParam = new QueryParam(receipt, param);
            mAsyncTask.execute(queryParam);
        }
    }

    /**
     * 返回一个新的QueryTaskBase实例
     */
    protected abstract QueryTaskBase onCreateTask();

    private boolean needsCancel(){
        return mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }
}
