package com.brasanix.plaza.android.ui.activity.model;

/**
 * A search channel: its type (1 = forum topics) and the name the channel selector shows.
 */
public class PlazaSearchChannelModel {
	private int baikeType;
	private String typeName;
	private boolean show;

	public int getBaikeType() {
		return baikeType;
	}

	public void setBaikeType(int baikeType) {
		this.baikeType = baikeType;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
