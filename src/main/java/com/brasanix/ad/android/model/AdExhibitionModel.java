/*
 * Bundles what is needed to show a list of ads at one ad position: the ad list, a LayoutInflater,
 * an MCAdHelper, an int listViewItem, and paging data made up of page, pageSize and a map of page
 * content sizes. Unlike the other models it implements Serializable directly instead of extending
 * BaseModel, so it has none of the response fields. The setters keep the list, map, inflater and
 * helper references as passed, without copying them, so later changes the caller makes to the list
 * or map show through here.
 */
package com.brasanix.ad.android.model;

import android.view.LayoutInflater;

import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AdExhibitionModel implements Serializable{

	private static final long serialVersionUID = 102449894094670771L;
	
	private int adPosition;
	private LayoutInflater inflater;
	private List<AdModel> adList;
	private String exhibitioinName;
	private MCAdHelper mcAdHelper;
	private int listViewItem;
	/**
	 * Stays null until setPageContentSizes is called. The map handed in is stored as is, so the
	 * caller and this model share it.
	 */
	private HashMap<Integer, Integer> pageContentSizes;
	/**
	 * page and pageSize start at 0. Nothing here checks them against each other or against
	 * pageContentSizes.
	 */
	private int page;
	private int pageSize;
	
	public List<AdModel> getAdList() {
		return adList;
	}
	public int getAdPosition() {
		return adPosition;
	}
	public String getExhibitioinName() {
		return exhibitioinName;
	}
	public LayoutInflater getInflater() {
		return inflater;
	}
	public int getListViewItem() {
		return listViewItem;
	}
	public MCAdHelper getMcAdHelper() {
		return mcAdHelper;
	}
	public int getPage() {
		return page;
	}
	public HashMap<Integer, Integer> getPageContentSizes() {
		return pageContentSizes;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}
	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}
	public void setExhibitioinName(String exhibitioinName) {
		this.exhibitioinName = exhibitioinName;
	}
	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	public void setListViewItem(int listViewItem) {
		this.listViewItem = listViewItem;
	}
	public void setMcAdHelper(MCAdHelper mcAdHelper) {
		this.mcAdHelper = mcAdHelper;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageContentSizes(HashMap<Integer, Integer> pageContentSizes) {
		this.pageContentSizes = pageContentSizes;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Concatenates every field, so it calls toString on the whole adList, the inflater and the
	 * helper. The output therefore grows with the number of ads.
	 */
	@Override
	public String toString() {
		return "AdExhibitionModel [adPosition=" + adPosition + ", inflater="
				+ inflater + ", adList=" + adList + ", exhibitioinName="
				+ exhibitioinName + ", mcAdHelper=" + mcAdHelper
				+ ", listViewItem=" + listViewItem + ", pageContentSizes="
				+ pageContentSizes + ", page=" + page + ", pageSize="
				+ pageSize + "]";
	}
	
	
}
