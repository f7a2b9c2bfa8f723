/*
 * Composite key of a terminal task, made of the terminal asset number and a task number. equals
 * and hashCode both use the two fields, so equal keys hash alike and the key can serve in a map or
 * cache.
 */
package com.evmeren.ami.database.map.terminalparam;

import java.io.Serializable;
import java.util.Objects;

public class TTmnlTaskId implements Serializable {

	private String tmnlAssetNo;
	private Short taskNo;

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public Short getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(Short taskNo) {
		this.taskNo = taskNo;
	}

	/**
	 * Returns false for null, because instanceof fails on null.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TTmnlTaskId))
			return false;
		TTmnlTaskId other = (TTmnlTaskId) obj;
		return Objects.equals(tmnlAssetNo, other.tmnlAssetNo) && Objects.equals(taskNo, other.taskNo);
	}

	public int hashCode() {
		return Objects.hash(tmnlAssetNo, taskNo);
	}
}
