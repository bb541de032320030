/*
 * Serializable holder for one ad, with getters and setters and no logic. It does not extend
 * BaseModel, so it lacks that class's response fields, but it keeps an rs field of its own. Its id
 * and po form the pair that AdExhibitionStatusModel.equals compares against adId and position.
 */
package com.brasanix.ad.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 广告模型
 *
 */
public class AdModel implements Serializable {
	
	private static final long serialVersionUID = 5442527027107772396L;
	//应用id
	private String ak;
	private int at;
	
	private String atk;
	//广告动作类型
	private int dt;
	
	//广告下载地址
	private String du;
	private int gt;
	
	//广告id
	private int id;
	
	//位置，第几个广告
	private int po;
	
	private String pu;
	
	/**
	 * Each entry is a ResUrlModel carrying a URL, a type and a delay. The list is stored as passed
	 * and stays null until setResUrlList is called.
	 */
	private List<ResUrlModel> resUrlList;
	
	/**
	 * Separate from BaseModel's rs because this class does not extend BaseModel, so it starts at
	 * 0, not 1.
	 */
	private int rs;
	
	//联系电话
	private String tel;
	
	//广告文案
	private String tx;
	
	//广告拥有者id
	private long uid;
	//广告链接
	private String url;
	
	/**
	 * Read through isShow() and written through setShow(), so the accessor names differ from the
	 * field name.
	 */
	private boolean isShow; // 标识此广告，是否已经曝光
	
	public String getAk() {
		return ak;
	}
	public int getAt() {
		return at;
	}
	public String getAtk() {
		return atk;
	}
	public int getDt() {
		return dt;
	}
	public String getDu() {
		return du;
	}
	public int getGt() {
		return gt;
	}
	public int getId() {
		return id;
	}
	public int getPo() {
		return po;
	}
	public String getPu() {
		return pu;
	}
	
	public List<ResUrlModel> getResUrlList() {
		return resUrlList;
	}
	
	public int getRs() {
		return rs;
	}
	public String getTel() {
		return tel;
	}
	public String getTx() {
		return tx;
	}
	public long getUid() {
		return uid;
	}
	public String getUrl() {
		return url;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setAk(String ak) {
		this.ak = ak;
	}
	public void setAt(int at) {
		this.at = at;
	}
	public void setAtk(String atk) {
		this.atk = atk;
	}
	public void setDt(int dt) {
		this.dt = dt;
	}
	public void setDu(String du) {
		this.du = du;
	}
	public void setGt(int gt) {
		this.gt = gt;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPo(int po) {
		this.po = po;
	}
	public void setPu(String pu) {
		this.pu = pu;
	}
	
	public void setResUrlList(List<ResUrlModel> resUrlList) {
		this.resUrlList = resUrlList;
	}
	
	public void setRs(int rs) {
		this.rs = rs;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setTx(String tx) {
		this.tx = tx;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
