/*
 * Serializable row of seven nullable fields with plain getters and setters;
 * CoherenceStatement.executeQuery finds it by its simple name among the map packages and reads
 * where-clause fields through these getters.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;
import java.util.Date;

public class ATmnlRealTime implements Serializable {

	private String tmnlAssetNo;
	/**
	 * A where clause compares a Boolean as 1 or 0, so isOnline = 1 matches true, and a null value
	 * matches neither = nor <>.
	 */
	private Boolean isOnline;
	private String commMode;
	private String gateIp;
	private Short gatePort;
	private String tmnlIp;
	private Date onoffTime;

	public ATmnlRealTime() {
	}

	/**
	 * Sets only tmnlAssetNo; every other field stays null until set.
	 */
	public ATmnlRealTime(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getCommMode() {
		return commMode;
	}

	public void setCommMode(String commMode) {
		this.commMode = commMode;
	}

	public String getGateIp() {
		return gateIp;
	}

	public void setGateIp(String gateIp) {
		this.gateIp = gateIp;
	}

	public Short getGatePort() {
		return gatePort;
	}

	public void setGatePort(Short gatePort) {
		this.gatePort = gatePort;
	}

	public String getTmnlIp() {
		return tmnlIp;
	}

	public void setTmnlIp(String tmnlIp) {
		this.tmnlIp = tmnlIp;
	}

	public Date getOnoffTime() {
		return onoffTime;
	}

	public void setOnoffTime(Date onoffTime) {
		this.onoffTime = onoffTime;
	}
}
