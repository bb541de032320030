/*
 * Pairs an ad id and list position with the GifView that plays it. Two models count as equal when
 * both id and po match.
 */
package com.brasanix.ad.android.model;

import com.brasanix.ad.android.util.gif.GifView;

/**
 * gif图
 *
 */
public class GifModel extends BaseModel{
	
	private static final long serialVersionUID = -8406122863069778844L;
	//gif类型广告id
	private int id;
	//位置，第几个广告
	private int po;
	private GifView gifView;	
	
	
	public GifView getGifView() {
		return gifView;
	}
	public int getId() {
		return id;
	}
	public int getPo() {
		return po;
	}
	
	public void setGifView(GifView gifView) {
		this.gifView = gifView;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPo(int po) {
		this.po = po;
	}
	
	
	/**
	 * Delegates to Object's identity hash, because BaseModel does not override hashCode. The value
	 * therefore does not follow id or po.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	/**
	 * Casts the argument without checking, so it must be a GifModel. The GifView is ignored: id 3
	 * at po 1 equals another id 3 at po 1 that holds a different view.
	 */
	@Override
	public boolean equals(Object o) {
		return this.po == ((GifModel) o).getPo() && this.id == ((GifModel) o).getId();
	}
	
}
