/*
 * Common base for the response-style models in this package, such as AdApkModel, GifModel and
 * ResUrlModel. It gives each of them an error code, a result value, paging fields, an icon URL, an
 * update time and a base URL. It holds state only and has no logic.
 */
package com.brasanix.ad.android.model;

import java.io.Serializable;

public class BaseModel implements Serializable{
	private static final long serialVersionUID = -2256394139338906000L;
	//错误码
	private String errorCode;
	//判断请求是否成功
		private int rs = 1;
		/**
		 * hasNext, page and totalNum start at false and 0. Nothing here keeps them consistent with
		 * each other.
		 */
		private boolean hasNext;
		private String iconUrl;
		/**
		 * A long whose unit this class does not fix. It stays 0 until setLastUpdateTime is called.
		 */
		private long lastUpdateTime;
		private int page;
		
		private int totalNum;
		//网络地址
		private String baseUrl;
		
		public String getBaseUrl() {
			return baseUrl;
		}
		public String getErrorCode() {
			return errorCode;
		}
		public String getIconUrl() {
			return iconUrl;
		}
		public long getLastUpdateTime() {
			return lastUpdateTime;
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
		public boolean isHasNext() {
			return hasNext;
		}
		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}
		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}
		public void setHasNext(boolean hasNext) {
			this.hasNext = hasNext;
		}
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
		public void setLastUpdateTime(long lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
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
