/*
 * Serializable row of six nullable fields with plain getters and setters.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Date;

public class TDdnChannel implements Serializable {

	private Long ddnChannelId;
	private String tmnlAssetNo;
	private String tsIp;
	/**
	 * tsPort is an Integer, so a query matches it numerically: tsPort = '8080' matches 8080.
	 */
	private Integer tsPort;
	/**
	 * isUsed reads as 1 or 0; a row whose isUsed is still null matches neither isUsed = 0 nor
	 * isUsed <> 0.
	 */
	private Boolean isUsed;
	private Date usedTime;

	public Long getDdnChannelId() {
		return ddnChannelId;
	}

	public void setDdnChannelId(Long ddnChannelId) {
		this.ddnChannelId = ddnChannelId;
	}

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getTsIp() {
		return tsIp;
	}

	public void setTsIp(String tsIp) {
		this.tsIp = tsIp;
	}

	public Integer getTsPort() {
		return tsPort;
	}

	public void setTsPort(Integer tsPort) {
		this.tsPort = tsPort;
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
