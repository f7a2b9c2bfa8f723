/*
 * Serializable row of six nullable fields with plain getters and setters; nothing here checks how
 * the values relate.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;

public class BSequenceInfo implements Serializable {

	private String sequenceName;
	/**
	 * The getter is getInitailVal, so a where clause must spell the field initailVal.
	 */
	private Long initailVal;
	private Long maxVal;
	private Long cacheSize;
	private Long currentVal;
	/**
	 * A Boolean compares as 1 or 0, so isCycle = 1 or isCycle = '1' matches true, and isCycle =
	 * true never matches.
	 */
	private Boolean isCycle;

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public Long getInitailVal() {
		return initailVal;
	}

	public void setInitailVal(Long initailVal) {
		this.initailVal = initailVal;
	}

	public Long getMaxVal() {
		return maxVal;
	}

	public void setMaxVal(Long maxVal) {
		this.maxVal = maxVal;
	}

	public Long getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(Long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public Long getCurrentVal() {
		return currentVal;
	}

	public void setCurrentVal(Long currentVal) {
		this.currentVal = currentVal;
	}

	public Boolean getIsCycle() {
		return isCycle;
	}

	public void setIsCycle(Boolean isCycle) {
		this.isCycle = isCycle;
	}
}
