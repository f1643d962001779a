/*
 * Pairs a query's receipt string with its untyped parameter; query builds one for every task it
 * starts.
 */
package com.cylatec.ctfitpro.app.models;

/**
 * 查询需要的参数 Model, 包含回执和参数对象
 */
public class QueryParam {
    private String mReceipt;
    private Object mParam;

    public QueryParam(String receipt, Object param){
        mReceipt = receipt;
        mParam = param;
    }

    public String getReceipt(){
        return mReceipt;
    }

    public Object getParam(){
        return mParam;
    }
}
