/*
 * Records whether exposure of one ad at one list position succeeded, and can check that record
 * against an AdModel.
 */
package com.brasanix.ad.android.model;

public class AdExhibitionStatusModel extends BaseModel {
	
	private static final long serialVersionUID = 6448654988611179652L;
	private int adId;
	private int position; //广告所在列表中的位置
	private boolean status; //表示曝光是否成功 true：成功
	
	public int getAdId() {
		return adId;
	}
	public int getPosition() {
		return position;
	}
	public boolean isStatus() {
		return status;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	/**
	 * Overloads equals rather than overriding it, so it runs only for an AdModel-typed argument.
	 * It needs a matching id and po plus a true status: adId 7 at position 2 with status false
	 * never matches.
	 */
	public boolean equals(AdModel adModel) {
		return this.adId == adModel.getId() && this.position == adModel.getPo() && status;
	}
}
