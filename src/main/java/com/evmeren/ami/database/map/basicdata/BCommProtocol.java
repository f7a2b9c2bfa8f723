/*
 * Serializable row of four nullable fields with plain getters and setters.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;

public class BCommProtocol implements Serializable {

	private String protocolNo;
	private String clearProtNo;
	/**
	 * A where clause may write pProtocolNo or PProtocolNo, since only the first letter is
	 * upper-cased and both become getPProtocolNo.
	 */
	private String PProtocolNo;
	private Byte frozenType;

	public String getProtocolNo() {
		return protocolNo;
	}

	public void setProtocolNo(String protocolNo) {
		this.protocolNo = protocolNo;
	}

	public String getClearProtNo() {
		return clearProtNo;
	}

	public void setClearProtNo(String clearProtNo) {
		this.clearProtNo = clearProtNo;
	}

	public String getPProtocolNo() {
		return PProtocolNo;
	}

	public void setPProtocolNo(String PProtocolNo) {
		this.PProtocolNo = PProtocolNo;
	}

	public Byte getFrozenType() {
		return frozenType;
	}

	public void setFrozenType(Byte frozenType) {
		this.frozenType = frozenType;
	}
}
