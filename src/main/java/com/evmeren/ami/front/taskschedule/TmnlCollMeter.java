/*
 * Mutable holder of ten terminal, collector and meter fields, each with one getter and one setter;
 * it does no checking and derives no values.
 */
package com.evmeren.ami.front.taskschedule;

public class TmnlCollMeter {

	/**
	 * Nothing is set on construction: strings start null and numbers 0, so an unset id looks the
	 * same as an id of 0.
	 */
	private String tmnlAssetNo;
	private String tmnlAddr;
	private long collId;
	private String collAddr;
	private long meterId;
	private int meterSn;
	private String meterAddr;
	private int consIdx;
	private int dataBlockNo;
	private int dataUnitIdx;
	

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getTmnlAddr() {
		return tmnlAddr;
	}

	public void setTmnlAddr(String tmnlAddr) {
		this.tmnlAddr = tmnlAddr;
	}

	public String getCollAddr() {
		return collAddr;
	}

	public void setCollAddr(String collAddr) {
		this.collAddr = collAddr;
	}

	public int getMeterSn() {
		return meterSn;
	}

	public void setMeterSn(int meterSn) {
		this.meterSn = meterSn;
	}

	public String getMeterAddr() {
		return meterAddr;
	}

	public void setMeterAddr(String meterAddr) {
		this.meterAddr = meterAddr;
	}

	public int getConsIdx() {
		return consIdx;
	}

	public void setConsIdx(int consIdx) {
		this.consIdx = consIdx;
	}

	public int getDataBlockNo() {
		return dataBlockNo;
	}

	public void setDataBlockNo(int dataBlockNo) {
		this.dataBlockNo = dataBlockNo;
	}

	public int getDataUnitIdx() {
		return dataUnitIdx;
	}

	public void setDataUnitIdx(int dataUnitIdx) {
		this.dataUnitIdx = dataUnitIdx;
	}

	public void setCollId(long collId) {
		this.collId = collId;
	}

	public long getCollId() {
		return collId;
	}

	public void setMeterId(long meterId) {
		this.meterId = meterId;
	}

	public long getMeterId() {
		return meterId;
	}
	
	
}
