package com.cylatec.ctfitpro.app.models;

/**
 * Hooks a QueryTaskBase calls; onPostExecute is required, and the rest do nothing by default.
 */
public abstract class QueryTaskCallback {

    public void onPreExecute() {

    }

    public void onCanceled() {

    }

    public abstract void onPostExecute(QueryResult queryResult);
}
