// Stand-in for the Baidu map SDK's SearchResult: the outcome code every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    protected SearchResult() {
    }
}
