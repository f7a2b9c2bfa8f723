/*
 * Serializable row of seven nullable fields with plain getters and setters; nothing here checks
 * their ranges or units.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TTaskTemplate implements Serializable {

	private Long templateId;
	/**
	 * dataType is a Byte and freezedDensity a Short; a query matches both numerically, so dataType
	 * = '5' matches 5.
	 */
	private Byte dataType;
	private Short freezedDensity;
	private Integer reportCycle;
	/**
	 * reportCycleUnit is text compared literally, unless both it and the literal parse as numbers.
	 */
	private String reportCycleUnit;
	/**
	 * The getter is getMasterR, so a where clause names the field masterR or MasterR.
	 */
	private Short masterR;
	private Short samplingPoints;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Byte getDataType() {
		return dataType;
	}

	public void setDataType(Byte dataType) {
		this.dataType = dataType;
	}

	public Short getFreezedDensity() {
		return freezedDensity;
	}

	public void setFreezedDensity(Short freezedDensity) {
		this.freezedDensity = freezedDensity;
	}

	public Integer getReportCycle() {
		return reportCycle;
	}

	public void setReportCycle(Integer reportCycle) {
		this.reportCycle = reportCycle;
	}

	public String getReportCycleUnit() {
		return reportCycleUnit;
	}

	public void setReportCycleUnit(String reportCycleUnit) {
		this.reportCycleUnit = reportCycleUnit;
	}

	public Short getMasterR() {
		return masterR;
	}

	public void setMasterR(Short masterR) {
		this.masterR = masterR;
	}

	public Short getSamplingPoints() {
		return samplingPoints;
	}

	public void setSamplingPoints(Short samplingPoints) {
		this.samplingPoints = samplingPoints;
	}
}
