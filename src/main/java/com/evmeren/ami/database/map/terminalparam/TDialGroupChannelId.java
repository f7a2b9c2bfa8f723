/*
 * Serializable key of tsIp and tsPort that compares by value.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Objects;

public class TDialGroupChannelId implements Serializable {

	private String tsIp;
	private Integer tsPort;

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

	/**
	 * Equal only to another TDialGroupChannelId with both fields equal, nulls matching only nulls.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TDialGroupChannelId))
			return false;
		TDialGroupChannelId other = (TDialGroupChannelId) obj;
		return Objects.equals(tsIp, other.tsIp) && Objects.equals(tsPort, other.tsPort);
	}

	/**
	 * Hashes the same two fields, so equal keys hash alike.
	 */
	public int hashCode() {
		return Objects.hash(tsIp, tsPort);
	}
}
