/*
 * Serializable layout of what a task collects: a two-level map of items, a start time, a count, a
 * freezing type and an interval. The handle stores one of these per referred task and gives it
 * back by task id through getTaskInfo.
 */
package com.evmeren.fe.commdefine.task;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskInfo implements Serializable {

	/**
	 * Keyed by Short at both levels and ending in item lists. TaskHandleTest expects entry 0 of an
	 * SMS activation task to contain key 38.
	 */
	private Map<Short, Map<Short, List<Item>>> pnFuncs;
	private Date startTime;
	private Short pointNum;
	private Short freezingType;
	private Short inteval;

	public Map<Short, Map<Short, List<Item>>> getPnFuncs() {
		return pnFuncs;
	}

	public void setPnFuncs(Map<Short, Map<Short, List<Item>>> pnFuncs) {
		this.pnFuncs = pnFuncs;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Short getPointNum() {
		return pointNum;
	}

	public void setPointNum(Short pointNum) {
		this.pointNum = pointNum;
	}

	public Short getFreezingType() {
		return freezingType;
	}

	public void setFreezingType(Short freezingType) {
		this.freezingType = freezingType;
	}

	public Short getInteval() {
		return inteval;
	}

	public void setInteval(Short inteval) {
		this.inteval = inteval;
	}

	/**
	 * Nested maps print through their own toString, so the output grows with the size of the
	 * layout.
	 */
	public String toString() {
		return "TaskInfo[pnFuncs=" + pnFuncs + ", startTime=" + startTime + ", pointNum=" + pointNum + ", freezingType=" + freezingType + ", inteval=" + inteval + "]";
	}
}
