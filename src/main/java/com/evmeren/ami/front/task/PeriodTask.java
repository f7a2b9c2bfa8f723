/*
 * Gives period tasks value identity keyed on collect object id plus data type, ignoring every
 * other task field.
 */
package com.evmeren.ami.front.task;

import java.util.Objects;

public class PeriodTask extends AbstractTask {

	private static final long serialVersionUID = -6843486553295986449L;
	
	public boolean equals(Object obj) {
		if(obj == this)
			return true;
		if(obj == null)
			return false;
		if(!(obj instanceof PeriodTask)) {
			return false;
		}
		PeriodTask task = (PeriodTask)obj;
		if(Objects.equals(this.getCollectObjectId(), task.getCollectObjectId()) && Objects.equals(this.getDataType(), task.getDataType())) {
			return true;
		}
		return false;
	}
	
	public int hashCode() { 
		// Summing both field hashes keeps equal tasks on equal hashes; an unset field hashes to 0.
		return Objects.hashCode(getCollectObjectId()) + Objects.hashCode(getDataType());
	}
}
