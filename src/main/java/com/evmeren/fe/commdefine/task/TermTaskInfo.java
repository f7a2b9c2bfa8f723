/*
 * Serializable description of one task sent to a terminal. It holds ids, type and status, the
 * target terminal and its address, the protocol and collection mode, and a function code. It also
 * holds the computer the task is assigned to, the gateway and source endpoints, and an AT command
 * string. TaskHandle fills these in when it refers a task, as TaskHandleTest shows, and the job
 * cache keys each one by its task id.
 */
package com.evmeren.fe.commdefine.task;

import java.io.Serializable;
import java.util.Date;

public class TermTaskInfo implements Serializable {

	private Long taskId;
	private Short taskType;
	/**
	 * In the tests, 0 marks a referred job with no computer yet and 1 a job assigned at once.
	 * TaskDispatchTest counts jobs at status 1 and 2 as load on their computer.
	 */
	private Short taskStatus;
	private String tmnlAssetNo;
	private String cpNo;
	private String terminalAddr;
	private String protocol;
	private String collMode;
	/**
	 * Primitive int, so when unset it is 0 rather than null, unlike the boxed fields around it.
	 */
	private int funcCode;
	/**
	 * Held as text: the tests store the numeric computer id as a string, such as "1" for pc1.
	 */
	private String computerId;
	private String gateIp;
	/**
	 * A Short, so values run up to 32767; the tests use ports such as 9002 and 9017.
	 */
	private Short gatePort;
	private String sourceAddr;
	/**
	 * Boxed Integer, unlike gatePort. For a mode-04 job the test expects the reserved Moxa
	 * channel's port here, such as 4002.
	 */
	private Integer sourcePort;
	/**
	 * For mode 04 the test expects the phone code, an at sign and the channel's cmdPort, as in
	 * 13800000000@7. For mode 01 it expects the cmdPort alone.
	 */
	private String atCommand;
	private Date taskStartTimeForApp;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Short getTaskType() {
		return taskType;
	}

	public void setTaskType(Short taskType) {
		this.taskType = taskType;
	}

	public Short getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(Short taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getTmnlAssetNo() {
		return tmnlAssetNo;
	}

	public void setTmnlAssetNo(String tmnlAssetNo) {
		this.tmnlAssetNo = tmnlAssetNo;
	}

	public String getCpNo() {
		return cpNo;
	}

	public void setCpNo(String cpNo) {
		this.cpNo = cpNo;
	}

	public String getTerminalAddr() {
		return terminalAddr;
	}

	public void setTerminalAddr(String terminalAddr) {
		this.terminalAddr = terminalAddr;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getCollMode() {
		return collMode;
	}

	public void setCollMode(String collMode) {
		this.collMode = collMode;
	}

	public int getFuncCode() {
		return funcCode;
	}

	public void setFuncCode(int funcCode) {
		this.funcCode = funcCode;
	}

	public String getComputerId() {
		return computerId;
	}

	public void setComputerId(String computerId) {
		this.computerId = computerId;
	}

	public String getGateIp() {
		return gateIp;
	}

	public void setGateIp(String gateIp) {
		this.gateIp = gateIp;
	}

	public Short getGatePort() {
		return gatePort;
	}

	public void setGatePort(Short gatePort) {
		this.gatePort = gatePort;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public Integer getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(Integer sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getAtCommand() {
		return atCommand;
	}

	public void setAtCommand(String atCommand) {
		this.atCommand = atCommand;
	}

	public Date getTaskStartTimeForApp() {
		return taskStartTimeForApp;
	}

	public void setTaskStartTimeForApp(Date taskStartTimeForApp) {
		this.taskStartTimeForApp = taskStartTimeForApp;
	}
}
