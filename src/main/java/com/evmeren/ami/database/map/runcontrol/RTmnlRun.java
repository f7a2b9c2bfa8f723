/*
 * Serializable row of seven nullable fields with plain getters and setters, found by executeQuery
 * among the map packages through its simple name.
 */
package com.evmeren.ami.database.map.runcontrol;

import java.io.Serializable;
import java.util.Date;

public class RTmnlRun implements Serializable {

	private String tmnlAssetNo;
	/**
	 * terminalId and terminalAddr are Strings, so a query compares them as text first and as
	 * numbers only when both sides parse, as '0012' = 12.
	 */
	private String terminalId;
	private String terminalAddr;
	private String collMode;
	private String protocolCode;
	/**
	 * sendUpMode is a Boolean and reads as 1 or 0 in a query.
	 */
	private Boolean sendUpMode;
	private Date runDate;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getTerminalAddr() {
		return terminalAddr;
	}

	public void setTerminalAddr(String terminalAddr) {
		this.terminalAddr = terminalAddr;
	}

	public String getCollMode() {
		return collMode;
	}

	public void setCollMode(String collMode) {
		this.collMode = collMode;
	}

	public String getProtocolCode() {
		return protocolCode;
	}

	public void setProtocolCode(String protocolCode) {
		this.protocolCode = protocolCode;
	}

	public Boolean getSendUpMode() {
		return sendUpMode;
	}

	public void setSendUpMode(Boolean sendUpMode) {
		this.sendUpMode = sendUpMode;
	}

	public Date getRunDate() {
		return runDate;
	}

	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}
}
