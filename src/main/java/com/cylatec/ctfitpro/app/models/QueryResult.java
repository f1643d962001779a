/*
 * Returns a query's output with the receipt copied from its QueryParam, so receivers can match
 * result to query.
 */
package com.cylatec.ctfitpro.app.models;

/**
 * 查询结果 Model， 用来返回查询结果和回执，用来验证一致性。
 */
public class QueryResult {
    private String receipt;
    private Object result;

   public  QueryResult (String receipt, Object result){
        this.receipt = receipt;
        this.result = result;
    }

    public String getReceipt() {
        return receipt;
    }

    public Object getResult() {
        return result;
    }
}
