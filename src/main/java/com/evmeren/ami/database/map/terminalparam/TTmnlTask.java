/*
 * Serializable record of one terminal task. It holds a composite key (terminal asset number plus
 * task number, in TTmnlTaskId), the template it uses, a protocol code, a measuring-point serial, a
 * reference time kept as text, and two flags.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;

public class TTmnlTask implements Serializable {

	private TTmnlTaskId id;
	private Long templateId;
	private String protocolCode;
	private String mpSn;
	private String referenceTime;
	/**
	 * Boxed Boolean, so an unset flag reads back as null rather than false, and callers testing it
	 * must handle null.
	 */
	private Boolean isValid;
	private Boolean isEnable;

	public TTmnlTaskId getId() {
		return id;
	}

	public void setId(TTmnlTaskId id) {
		this.id = id;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getProtocolCode() {
		return protocolCode;
	}

	public void setProtocolCode(String protocolCode) {
		this.protocolCode = protocolCode;
	}

	public String getMpSn() {
		return mpSn;
	}

	public void setMpSn(String mpSn) {
		this.mpSn = mpSn;
	}

	public String getReferenceTime() {
		return referenceTime;
	}

	public void setReferenceTime(String referenceTime) {
		this.referenceTime = referenceTime;
	}

	public Boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(Boolean isValid) {
		this.isValid = isValid;
	}

	public Boolean getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(Boolean isEnable) {
		this.isEnable = isEnable;
	}
}
