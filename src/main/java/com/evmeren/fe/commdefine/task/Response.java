/*
 * Reply for one task, found by its task id, carrying an error code and the time it was sent.
 * TaskHandleTest shows the handle filling in OK and a send time when a response is returned
 * through returnTaskResponse.
 */
package com.evmeren.fe.commdefine.task;

import com.evmeren.fe.commdefine.param.ErrorCode;
import java.io.Serializable;
import java.util.Date;

public class Response implements Serializable {

	private Long taskId;
	private ErrorCode errorCode;
	private Date sendTime;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
}
