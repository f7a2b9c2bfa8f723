/*
 * Serializable row of eight nullable fields with plain getters and setters, found by executeQuery
 * through its simple name.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;

public class BComputerGroup implements Serializable {

	/**
	 * A query compares Integer values numerically through BigDecimal, so computerId = '01' also
	 * matches 1.
	 */
	private Integer computerId;
	private String computerName;
	/**
	 * The Short status and type fields compare the same way, and a null field makes both = and <>
	 * false.
	 */
	private Short computerStatus;
	private Short groupType;
	private Short gateType;
	private Integer pri;
	private String ipAddr;
	/**
	 * The getter is getListernNo, so a where clause must spell the field listernNo.
	 */
	private Integer listernNo;

	public Integer getComputerId() {
		return computerId;
	}

	public void setComputerId(Integer computerId) {
		this.computerId = computerId;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public Short getComputerStatus() {
		return computerStatus;
	}

	public void setComputerStatus(Short computerStatus) {
		this.computerStatus = computerStatus;
	}

	public Short getGroupType() {
		return groupType;
	}

	public void setGroupType(Short groupType) {
		this.groupType = groupType;
	}

	public Short getGateType() {
		return gateType;
	}

	public void setGateType(Short gateType) {
		this.gateType = gateType;
	}

	public Integer getPri() {
		return pri;
	}

	public void setPri(Integer pri) {
		this.pri = pri;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public Integer getListernNo() {
		return listernNo;
	}

	public void setListernNo(Integer listernNo) {
		this.listernNo = listernNo;
	}
}
