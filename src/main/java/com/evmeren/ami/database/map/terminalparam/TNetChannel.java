/*
 * Serializable row of tmnlAssetNo, ip and port with plain getters and setters.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TNetChannel implements Serializable {

	private String tmnlAssetNo;
	private String ip;
	private Integer port;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
