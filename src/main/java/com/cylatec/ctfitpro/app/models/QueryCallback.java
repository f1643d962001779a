package com.cylatec.ctfitpro.app.models;

/**
 * 查询回调接口
 */
public interface QueryCallback {
    /**
     * 响应结果回调
     */
    void onQueryResult(QueryResult queryResult);
}
