/*
 * Declares the operations the front-end scheduling side calls on its task store: fetching pending
 * tasks in batches capped by maxnum, creating manual, background, hang-up and SMS activation tasks
 * that each return a long task id, updating task and terminal status, storing and reading
 * responses by task id, and looking up measurement points, meters, totals and channels by terminal
 * asset number or address. Ordering, caching and failure handling all rest with the implementing
 * class, and every method except isCacheRunning and getMoxaGroupChannel passes failures out as a
 * checked Exception.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.database.map.basicdata.ATmnlRealTime;
import com.evmeren.ami.database.map.basicdata.BCommProtocolItem;
import com.evmeren.ami.database.map.basicdata.CMeter;
import com.evmeren.ami.database.map.measurepoint.EDataMp;
import com.evmeren.ami.database.map.measurepoint.EDataTotal;
import com.evmeren.ami.database.map.measurepoint.RExecOtherDev;
import com.evmeren.ami.database.map.measurepoint.RTmnlCollMetReg;
import com.evmeren.ami.database.map.runcontrol.RTmnlRun;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.fe.commdefine.task.MonitorInfoBean;
import com.evmeren.fe.commdefine.task.Response;
import com.evmeren.fe.commdefine.task.TaskInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 采集任务接口，负责任务管理的切面
 */
public interface ITaskHandle {

	/**
	 * 
	 * 判断任务是否存在
	 * 
	 */
	public boolean isExistTasks() throws Exception;

	/**
	 * 
	 * 获取遍历
	 * @param type
	 * @throws Exception
	 */
	public Collection getPeriodTasks(int maxnum) throws Exception;
	
	/**
	 * Takes the same maxnum cap as getPeriodTasks; the raw Collection return leaves the element
	 * type to the caller's casts.
	 */
	public Collection getManualTasks(int maxnum) throws Exception;
	
	/**
	 * Returns at most maxnum of this computer's assigned tasks: real-time first, then background,
	 * then periodic.
	 */
	public Collection getTasks(int maxnum) throws Exception;
	/**
	 * 
	 * 
	 * 获取任务
	 *             
	 */
	public TaskInfo getTaskInfo(long taskId) throws Exception;
	
	/**
	 * 
	 * 
	 * 获取任务
	 * @param address
	 */
	public Collection getTasksByAddress(String address) throws Exception;

	public int getTaskCount()throws Exception;

	/**
	 * Takes a raw Map, so the key and value types are not fixed by this signature and callers must
	 * agree with the implementation on them.
	 */
	public void putAllTasks(Map tasks)throws Exception;

	/**
	 * The status is a short keyed by the long task id, the same id type that the refer and gen
	 * methods return.
	 */
	public void updateTaskStatus(long task_id,short status)throws Exception;
	
	
	/**
	 * Unlike updateNoRecTmnlStatus, this takes the terminal asset number plus terminal IP and
	 * collection mode and reports a boolean; the boxed Short and Boolean arguments can be passed
	 * as null.
	 */
	public boolean updateTmnlStatus(String assetno,String gateIp,Short gatePort, Boolean status, String tmnlIp,
			String collMode)throws Exception;

	/**
	 * Both lookups take a terminal address and a short point number; getDcMp is a separate lookup
	 * with the same result type, and the ByAssetNo pair below mirrors the two keyed by asset
	 * number.
	 */
	public EDataMp getDcMp(String address, short mpSn) throws Exception;

	public EDataMp getMp(String address, short mpSn) throws Exception;

	public EDataMp getDcMpByAssetNo(String tmnlAssetNo, short mpSn)throws Exception;

	public EDataMp getMpByAssetNo(String tmnlAssetNo, short mpSn)throws Exception;
	
	public RTmnlRun getRTmnlRun(String tmnlAssetNo)throws Exception;

	public EDataTotal getEDataTotal(String tmnlAddress, short totalNo)throws Exception;
	
	/**
	 * Builds a manual task with the given function code for the terminal, carrying the given task.
	 * Returns the new task id.
	 */
	public long referTask(String tmnlAssetNo,short funcCode
			,TaskInfo taskinfo)throws Exception;
	
	/**
	 * Overloads that take a computer name give the task to that computer; the others dispatch it.
	 */
	public long referBackGroundTask(String tmnlAssetNo,short funcCode)throws Exception;
	
	public long referBackGroundTask(String tmnlAssetNo,short funcCode
			,String computerName)throws Exception;

	public long referTask(String tmnlAssetNo, short funcCode, TaskInfo taskinfo,
			String computerName)throws Exception;
	
	//保存界面刷新参数
	public void setMonitorInfo(Integer computerId, MonitorInfoBean bean)throws Exception;
	
	//获取界面刷新参数
	public List<MonitorInfoBean> getMonitorInfo()throws Exception;
	
	//set termial staus
	public void setTmnlStatus(String assetNo,ATmnlRealTime tmnlstatus)throws Exception;
	
	public ATmnlRealTime getTmnlStatus(String assetNo)throws Exception;
	
	public List<ATmnlRealTime> getAllTmnlStatus()throws Exception;

	public void returnTaskResponse(List<Response> response_list)throws Exception;

	/**
	 * 
	 * 清空周期任务
	 */
	public void clearPeriodTasks()throws Exception;
	
	/**
	 * 
	 * 清空manual任务
	 */
	public void clearManualTasks()throws Exception;
	
	/**
	 * 
	 * 清空所有任务
	 */
	public void clearAllTasks()throws Exception;

	public void setResponse(List<Response> responses)throws Exception;

	public Response getResponse(long taskId)throws Exception;
	
	/**
	 * List form of the lookup above, answering several task ids in one call.
	 */
	public List<Response> getResponse(List<Long> task_ids)throws Exception;

	public void clearResponse()throws Exception;

	/**
	 * Both message getters return plain Object, so callers must cast to whatever type the
	 * implementation hands back.
	 */
	public Object getUpdateMessage()throws Exception;

	public Object getDelMessage()throws Exception;

	/**
	 * 判断缓存是否正常
	 * @return 
	 */
	public boolean isCacheRunning();

	/**
	 * 
	 *取得缓存数量/用于缓存监控显示
	 *@return
	 * @throws Exception 
	 */
	public int getCacheMemNo()throws Exception;
	
	public void setProcessInfo(Long computerId)throws Exception;

	public void setTmnlOffLine(String gate) throws Exception;

	public boolean isFrontAlive()throws Exception;

	public Date getFrontServerTime() throws Exception;
	
	/**
	 * 根据ip地址的获取测量点对象
	 * @param tmnlAssetNo
	 * @param commAddr
	 * @return
	 */
	public EDataMp getMpByAddr(String tmnlAssetNo, String commAddr) throws Exception;

	/**
	 * Overload without the asset number: the meter is found by communication address alone.
	 */
	public EDataMp getMpByAddr(String commAddr) throws Exception;

	/**
	 * Returns EDataMp, not CMeter, and takes the short point number like the other EDataMp
	 * lookups.
	 */
	public EDataMp getCMeterBySn(String tmnlAssetNo, short mpSn) throws Exception;
	
	public void updateCMeterStatus(String tmnlAssetNo, String commAddr, boolean status) throws Exception;

	public long getMeterNumByTmnlAssetNo(String tmnlAssetNo) throws Exception;

	public List getAllMeterByTmnlAssetNo(String tmnlAssetNo) throws Exception;

	public EDataTotal getEDataTotalByTmnlAssetNo(String tmnlAssetNo, short totalNo) throws Exception;
	
	/**
	 * Creates a hang-up task of type afn for the terminal. Returns its id.
	 */
	public long genHangupTask(String assetNO,short afn,TaskInfo taskinfo) throws Exception;

	public void updateNoRecTmnlStatus(String addr, String gateIp, Short gatePort, Boolean status) throws Exception;

	/**
	 * The point number is an int here and in getTmnlCollMeter, against the short mpSn used by the
	 * EDataMp lookups.
	 */
	public CMeter getCMeterByTmnlAndPn(String assetNo, int mpno) throws Exception;

	public CMeter getCMeterByMeterID(long meterID) throws Exception;
	public TmnlCollMeter getTmnlCollMeter(String tmnlAsset,int mpno) throws Exception;
	
	public RExecOtherDev getRExecOtherDev(long collID) throws Exception;
	
	/**
	 * This overload keys on asset number and returns an array, while the one above keys on a long
	 * collection id and returns one record.
	 */
	public RExecOtherDev[] getRExecOtherDev(String assetNo) throws Exception;

	public RTmnlCollMetReg getRTmnlCollMetReg(String tmnlAssetNo, long meterID) throws Exception;

	public List getAllNoRecTmnl()throws Exception;

	public ATmnlRealTime getNoRecTmnlStatus(String addr) throws Exception;
	
	/**
	 * The channel at this terminal-server address, or an empty one.
	 */
	public TMoxaGroupChannel getMoxaGroupChannel(String moxaIp,int moxaPort);

	/**
	 * 手机APP激活终端或唤醒唤醒表计任务
	 * @param tmnlAssetNo 终端资产号
	 * @return
	 */
	public long genSmsActiveTask(String tmnlAssetNo)throws Exception;
	
	public BCommProtocolItem getProtocolItemName(String proId) throws Exception;
}
