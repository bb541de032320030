package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * Base of the forum's models: the server's result and the paging of a list, which the helpers
 * put on a list's first model.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 4317062349853206115L;

    /**
     * The server's error code, or a client one ("connection_fail", "-1"); null on success.
     */
    private String errorCode;

    /**
     * 1 when the request succeeded.
     */
    private int rs = 1;

    /**
     * 1 when the server has a next page.
     */
    private int hasNext;

    private int totalNum;

    private int page;

    /**
     * Prefixes of the relative image and icon paths the server sends.
     */
    private String baseUrl;

    private String iconUrl;

    /**
     * When the list was last fetched, in milliseconds.
     */
    private long lastUpdate;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getHasNext() {
        return hasNext;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getPage() {
        return page;
    }

    public int getRs() {
        return rs;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
