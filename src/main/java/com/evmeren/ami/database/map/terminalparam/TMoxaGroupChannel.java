/*
 * Serializable row with its key fields in a TMoxaGroupChannelId plus groupNo, cmdPort and two
 * Boolean flags.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Date;

public class TMoxaGroupChannel implements Serializable {

	/**
	 * A where clause on tsIp or tsPort falls through to this id, as the row has no such getters.
	 */
	private TMoxaGroupChannelId id;
	private Short groupNo;
	private Integer cmdPort;
	private Boolean isUsed;
	/**
	 * Both flags read as 1 or 0 in a query, and a null flag matches no comparison.
	 */
	private Boolean isValid;
	private Date usedTime;

	public TMoxaGroupChannelId getId() {
		return id;
	}

	public void setId(TMoxaGroupChannelId id) {
		this.id = id;
	}

	public Short getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(Short groupNo) {
		this.groupNo = groupNo;
	}

	public Integer getCmdPort() {
		return cmdPort;
	}

	public void setCmdPort(Integer cmdPort) {
		this.cmdPort = cmdPort;
	}

	public Boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

	public Date getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(Date usedTime) {
		this.usedTime = usedTime;
	}
}
