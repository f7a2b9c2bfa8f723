/*
 * Composite key pairing a template id with a protocol number. Equality and hash code use both
 * fields together, so two keys match only when each field is equal or both are null, and equal
 * keys always hash alike.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Objects;

public class TTaskTemplateDataId implements Serializable {

	private Long templateId;
	private String protocolNo;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getProtocolNo() {
		return protocolNo;
	}

	public void setProtocolNo(String protocolNo) {
		this.protocolNo = protocolNo;
	}

	/**
	 * Returns false for null, because instanceof fails on null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TTaskTemplateDataId))
			return false;
		TTaskTemplateDataId other = (TTaskTemplateDataId) obj;
		return Objects.equals(templateId, other.templateId) && Objects.equals(protocolNo, other.protocolNo);
	}

	public int hashCode() {
		return Objects.hash(templateId, protocolNo);
	}
}
