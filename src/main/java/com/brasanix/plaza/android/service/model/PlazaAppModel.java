package com.brasanix.plaza.android.service.model;

/**
 * One item of the plaza grid: a module whose page linkModule.do serves.
 */
public class PlazaAppModel {
	private long moduleId;
	private String moduleName;

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
