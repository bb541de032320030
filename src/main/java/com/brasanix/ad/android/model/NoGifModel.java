/*
 * Holds the URL, id and position of an ad that is not a GIF, with equality based on id and po
 * only.
 */
package com.brasanix.ad.android.model;

/**
 * 非gif格式广告模型
 *
 */
public class NoGifModel extends BaseModel {

	private static final long serialVersionUID = -8372687330016909279L;
	//广告链接
	private String url;
	
	//广告id
	private int id;
	
	//位置，第几个广告
	private int po;
	
	public int getId() {
		return id;
	}
	
	public int getPo() {
		return po;
	}
	
	
	
	public String getUrl() {
		return url;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPo(int po) {
		this.po = po;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * The URL does not count, so two models with the same id and po but different links are equal.
	 * The argument is cast unchecked, so it must be a NoGifModel.
	 */
	public boolean equals(Object o) {
		return this.po == ((NoGifModel) o).getPo() && this.id == ((NoGifModel) o).getId();
	}
	
}
