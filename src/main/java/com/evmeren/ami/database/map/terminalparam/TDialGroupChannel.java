/*
 * Serializable row with its key fields in a TDialGroupChannelId and its own dialGroupNo, isUsed
 * and usedTime.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Date;

public class TDialGroupChannel implements Serializable {

	/**
	 * A where clause on tsIp or tsPort is read from this id, since the row has no such getters.
	 */
	private TDialGroupChannelId id;
	private Short dialGroupNo;
	private Boolean isUsed;
	private Date usedTime;

	public TDialGroupChannelId getId() {
		return id;
	}

	public void setId(TDialGroupChannelId id) {
		this.id = id;
	}

	public Short getDialGroupNo() {
		return dialGroupNo;
	}

	public void setDialGroupNo(Short dialGroupNo) {
		this.dialGroupNo = dialGroupNo;
	}

	public Boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}

	public Date getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(Date usedTime) {
		this.usedTime = usedTime;
	}
}
