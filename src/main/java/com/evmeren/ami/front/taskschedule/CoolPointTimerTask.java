/*
 * Turns one terminal task into a dispatched collection job each time the timer fires. run reads
 * the terminal's run record and online status from shared caches and skips disabled, unreachable
 * or busy cases. newTermTaskInfo then draws a sequence id, fills in the gateway and source address
 * for the collection mode, and stores the per-point function layout in the TaskInfo cache under
 * that id. Back in run, dial or leased-line modes claim a channel under a class-wide lock, a
 * computer is picked, and the finished TermTaskInfo is written to its own cache under the same id.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.cache.CoherenceStatement;
import com.evmeren.ami.cache.IStatement;
import com.evmeren.ami.cache.TaskEntryProcessor;
import com.evmeren.ami.database.map.basicdata.ATmnlRealTime;
import com.evmeren.ami.database.map.basicdata.BCommProtocol;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.runcontrol.RTmnlRun;
import com.evmeren.ami.database.map.terminalparam.TDdnChannel;
import com.evmeren.ami.database.map.terminalparam.TDialChannel;
import com.evmeren.ami.database.map.terminalparam.TDialGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TNetChannel;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplate;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplateData;
import com.evmeren.ami.database.map.terminalparam.TTmnlTask;
import com.evmeren.ami.database.map.terminalparam.TTmnlTaskId;
import com.evmeren.ami.front.util.MathUtil;
import com.evmeren.ami.front.util.SequenceUtils;
import com.evmeren.fe.commdefine.task.Item;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoolPointTimerTask extends TimerTask {
	private static final Logger log = LoggerFactory.getLogger(CoolPointTimerTask.class);
	/**
	 * Static, so one lock serializes channel claims across every instance in this JVM, not just
	 * within one timer task.
	 */
	private static final Object lock = new Object();
	private final TTmnlTask task;
	/**
	 * Stays null with the one-argument constructor, yet run and newTermTaskInfo read its data
	 * type, so it must be set before the task fires.
	 */
	private TTaskTemplate taskTemplate;
	private NamedCache termTaskCache;
	private NamedCache tmnlStatusCache;
	private NamedCache taskInfoCache;
	private NamedCache rtmnlRunCache;
	/**
	 * Static field assigned by every constructor; all channel lookups and updates below go through
	 * it.
	 */
	private static IStatement statement;
	
	public CoolPointTimerTask(TTmnlTask task) {
		this.task = task;
		termTaskCache = CacheFactory.getCache(TermTaskInfo.class.getName());
		tmnlStatusCache = CacheFactory.getCache(ATmnlRealTime.class.getName());
		taskInfoCache = CacheFactory.getCache(TaskInfo.class.getName());
		rtmnlRunCache = CacheFactory.getCache(RTmnlRun.class.getName());
		statement = CoherenceStatement.getSharedInstance();
	}
	
	public CoolPointTimerTask(TTmnlTask task, TTaskTemplate taskTemplate) {
		this(task);
		this.taskTemplate = taskTemplate;
		
	}
	
	/**
	 * Returns the key of the wrapped task, letting callers tell timers apart.
	 */
	public TTmnlTaskId getCpTaskId() {
		return task.getId();
	}
	
	public void run() {
		long time1 = System.currentTimeMillis();
		// A terminal missing from the run cache aborts the run with nothing queued.
		RTmnlRun tmnl = getRTmnlRun(task.getId().getTmnlAssetNo());
		if (tmnl == null) {
			log.error(task.getId().getTmnlAssetNo() + " not find!");
			return;
		}
		// Being offline alone does not stop the run; only modes 02 and 03 require the terminal to
		// be online, and other modes carry on.
		boolean isOnline = isTmnlOnLine();

		//不为可采集，并且是非轮训的直接返回
		if (!isOnline && ("02".equalsIgnoreCase(tmnl.getCollMode()) || "03".equalsIgnoreCase(tmnl.getCollMode()))) {
			log.warn(task.getId().getTmnlAssetNo() + " not online!");
			return;
		}
		//任务未使能
		if (!task.getIsEnable()) {
			log.warn(task.getId().getTmnlAssetNo() + " not Enable!");
			return;
		}
		//终端正在执行任务时，实时任务先不生成
		boolean isExec = TaskDispatch.isExecuting(task.getId().getTmnlAssetNo());
		// Only data type 1 templates are held back while the terminal is busy; other types still
		// produce a job, which then skips channel claiming below.
		if(isExec && taskTemplate.getDataType().byteValue() == 1) {
			log.debug(task.getId().getTmnlAssetNo() + " is execute! 实时任务先不生成！");
			return;
		}
		
		long time2 = System.currentTimeMillis();
		log.debug("TmnlAssetNo:" + task.getId().getTmnlAssetNo() + " use time 1: " + (time2 - time1));
		
		// Null means a missing mode, status, channel, gateway, function list or point list, or a
		// failure while building the job; nothing is written to the job cache then.
		TermTaskInfo info = newTermTaskInfo(tmnl);
		long time3 = System.currentTimeMillis();
		log.debug("TmnlAssetNo:" + task.getId().getTmnlAssetNo() + " use time 2: " + (time3 - time2));
		if (info == null) {
			log.debug(task.getId().getTmnlAssetNo() + " Error!");
			return;
		} 
		boolean isPort = true;//默认采集通道占用状态
		// When the terminal is busy the job is still stored, but with status 0 and no computer id.
		if (!isExec) {
			// Only modes 04 and 01 need a channel check; for any other mode isPort stays true and
			// a computer is picked directly.
			if (tmnl.getCollMode().equalsIgnoreCase("04") || tmnl.getCollMode().equalsIgnoreCase("01")) {
				synchronized(lock) {
					isPort = setPstnPort(info, tmnl.getCollMode());
				}
			}
			if (isPort) {
				BComputerGroup computer = TaskDispatch.TaskDispatchSample();
				// If no computer is returned, or the channel is not free, the job keeps the status
				// 0 set in newTermTaskInfo.
				if (computer != null) {
					info.setComputerId(Integer.toString(computer.getComputerId().intValue()));
					info.setTaskStatus((short)1);
				}
			}
		} else {
			log.debug(info.getTmnlAssetNo() + " is executting!");
		}
		long time4 = System.currentTimeMillis();
		// The job is written under the same task id that newTermTaskInfo used for the TaskInfo
		// entry, linking the two caches.
		termTaskCache.invoke(info.getTaskId(), new TaskEntryProcessor(info));
		log.debug("TmnlAssetNo:" + task.getId().getTmnlAssetNo() + " use time 3: " + (time4 - time3));	
	}


	/**
	 * Mode 04 takes a free dial group channel, points the job at its terminal server and marks the
	 * channel used at the current time before returning true; mode 01 only reports whether the
	 * leased line is free. A failed persist is printed and the claim returns false.
	 */
	private synchronized boolean setPstnPort(TermTaskInfo info,String collMode) {
		 if (collMode.equalsIgnoreCase("04")) {
			 TDialGroupChannel dialchannel=TaskDispatch.getFreeDialChannel(info.getTmnlAssetNo());
			 if (dialchannel!=null) {
				 Calendar cal=Calendar.getInstance();
				 info.setSourceAddr(dialchannel.getId().getTsIp()); 
				 info.setSourcePort(dialchannel.getId().getTsPort());
				 // The command port is the terminal server port plus 16, appended after @ to the
				 // phone code set in assClientTask: port 4001 gives an AT command ending in @4017.
				 int cmdPort=dialchannel.getId().getTsPort().intValue()+16;
				 info.setAtCommand(info.getAtCommand() + "@" + cmdPort); 
				 log.debug("-----> the AT Command:"+info.getAtCommand()); 
				 dialchannel.setIsUsed(Boolean.TRUE);
				 dialchannel.setUsedTime(cal.getTime());
				 try {
					statement.executeUpdate(TDialGroupChannel.class, dialchannel.getId(), dialchannel);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				 return true;
			 } else {
				 log.debug("-----> Cannot find the free DialGroupChannel!");
				 return false;
			 }
		 }
		 else
		 {
			 return TaskDispatch.isFreeDDNChannel(info.getTmnlAssetNo());
		 }
	}
	
	//获取供采集点的在线状态
	private boolean isTmnlOnLine(){
		String tmnl_asset_no = task.getId().getTmnlAssetNo();
		// A terminal with no cached status is treated as offline.
		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnl_asset_no);
		if (tstatus == null)
			return false;
		return tstatus.getIsOnline();
	}
	
	private TDdnChannel getDdnChannel(String tmnlAssetNo) throws Exception {
		 // Returns the first matching row; a null result and an empty collection both give null.
		 Collection mpList =statement.executeQuery("select * from TDdnChannel where tmnlAssetNo='"+tmnlAssetNo+"';");
         if(mpList==null){
        	log.debug("终端资产号："+tmnlAssetNo+" 未配置专线通道！");
        	return null;
         }else{
        	 Iterator i=mpList.iterator();
             if(i.hasNext()){
                 return (TDdnChannel)i.next();
             }
         }
		return null;
	}
	
	private TDialChannel getDialChannel(String tmnlAssetNo) throws Exception {
		// Same first-row rule as getDdnChannel.
		Collection list =statement.executeQuery("select * from TDialChannel where tmnlAssetNo='"+tmnlAssetNo+"';");    
        if(list==null){
        	log.debug("终端资产号："+tmnlAssetNo+" 未配置拨号通道！");
            return null;
        }else{
       	 Iterator i=list.iterator();
            if(i.hasNext()){
                return (TDialChannel)i.next();
            }
        }
		return null;
	}
	
	private TNetChannel getNetChannel(String tmnlAssetNo) throws Exception {
		 // Same first-row rule as getDdnChannel.
		 Collection list =statement.executeQuery("select * from TNetChannel where tmnlAssetNo='"+tmnlAssetNo+"';");
        if(list==null){
        	log.debug("终端资产号："+tmnlAssetNo+" 未配置网络通道！");
            return null;
        }else{
       	 Iterator i=list.iterator();
            if(i.hasNext()){
                return (TNetChannel)i.next();
            }
        }
		return null;
	}
	
	private BComputerGroup getGateComputer(String collComm) throws Exception {
		 // The mode string is trimmed and parsed as a decimal gate type, so "07" matches 7; a
		 // non-numeric mode throws NumberFormatException to the caller.
		 Collection list =statement.executeQuery("select * from BComputerGroup where gateType =" + Integer.parseInt(collComm.trim())+";");
        if(list==null){
        	log.debug("通讯类型为"+collComm+" 的网关机未配置！");
            return null;
        }else{
       	 Iterator i=list.iterator();
            if(i.hasNext()){
            	BComputerGroup bComputerGroup = (BComputerGroup)i.next();
            	// A gateway without an IP or listening port counts as unconfigured, so callers
            	// never read a null listen number from it.
            	if (bComputerGroup.getIpAddr() == null || bComputerGroup.getListernNo() == null) {
            		return null;
            	}
                return bComputerGroup;
            }
        }
		return null;
	}
	
	/**
	 * Fills the gateway and source address for modes 07, 01 and 04, returning -1 as soon as
	 * channel or gateway config is missing. Mode 04 sets only the phone code as the AT command;
	 * its source address comes later from setPstnPort. Any other mode returns 1 without touching
	 * info.
	 */
	private int assClientTask(String tmnlAssetNo, TermTaskInfo info, String collMode) throws Exception {
		if(collMode.equalsIgnoreCase("07")) {		
			TNetChannel tNetChannel = getNetChannel(tmnlAssetNo);
			if (tNetChannel == null) return -1;
			
			if(tNetChannel.getIp() == null || tNetChannel.getPort() == null) return -1;
			
			BComputerGroup bComputerGroup = getGateComputer("07");
			if (bComputerGroup == null) return -1;
			info.setGateIp(bComputerGroup.getIpAddr());
			// The listen number is narrowed to short, keeping only its low 16 bits.
			info.setGatePort((short)bComputerGroup.getListernNo().intValue());
			info.setSourceAddr(tNetChannel.getIp());
			info.setSourcePort(tNetChannel.getPort());
		} else if(collMode.equalsIgnoreCase("01")) {
			TDdnChannel tDdnChannel = getDdnChannel(tmnlAssetNo);
			if (tDdnChannel == null) return -1;
			
			if(tDdnChannel.getTsPort() == null) return -1;
			
			BComputerGroup bComputerGroup = getGateComputer("01");
			if (bComputerGroup == null) return -1;
			info.setGateIp(bComputerGroup.getIpAddr());
			info.setGatePort((short)bComputerGroup.getListernNo().intValue());
			info.setSourceAddr(tDdnChannel.getTsIp());
			info.setSourcePort(tDdnChannel.getTsPort());
		} else if(collMode.equalsIgnoreCase("04")) {
			TDialChannel tDialChannel = getDialChannel(tmnlAssetNo);
			if (tDialChannel == null) return -1;
			
			BComputerGroup bComputerGroup = getGateComputer("04");
			if (bComputerGroup == null) return -1;
			info.setAtCommand(tDialChannel.getPhoneCode());
			info.setGateIp(bComputerGroup.getIpAddr());
			info.setGatePort((short)bComputerGroup.getListernNo().intValue());
		} 
				
		return 1;
	}
	
	private TermTaskInfo newTermTaskInfo(RTmnlRun tmnl){
		Calendar cal= Calendar.getInstance();
		TermTaskInfo info =new TermTaskInfo();
		try{
			long time11 = System.currentTimeMillis();
			// The id is drawn before validation, so a terminal rejected below still uses up a
			// sequence value.
			long taskId = SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_TASK");
			String collMode = tmnl.getCollMode();
			if (collMode == null) {
				log.error("召唤任务通讯类型为空");
				return null;
			}
			ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(task.getId().getTmnlAssetNo());
			if (tstatus == null) {
				log.error(task.getId().getTmnlAssetNo() + " tmnlstatus not exit!");
				return null;
			}
			long time12 = System.currentTimeMillis();
			log.debug("终端资产号:" + task.getId().getTmnlAssetNo() + " use time 11: " + (time12 - time11));
			info.setTaskId(taskId);
			info.setTmnlAssetNo(task.getId().getTmnlAssetNo());
			info.setTaskType((short)0);
			info.setCpNo(task.getId().getTmnlAssetNo());
			info.setProtocol(task.getProtocolCode());
			info.setTaskStatus((short)0);
			info.setTaskStartTimeForApp(cal.getTime());
			
			// Modes 02, 03 and 09 reuse the gateway recorded in the terminal's real-time status;
			// every other mode resolves it from channel tables via assClientTask.
			if (collMode.equalsIgnoreCase("02") || collMode.equalsIgnoreCase("03") || collMode.equalsIgnoreCase("09")) {
				info.setGateIp(tstatus.getGateIp());
				info.setGatePort(tstatus.getGatePort());
			} else {
				int ret = assClientTask(task.getId().getTmnlAssetNo(), info, collMode);
				if (ret <= 0) return null;
			}
			info.setTerminalAddr(tmnl.getTerminalAddr());
			info.setCollMode(collMode);
			
			// Data type 1 maps to function code 12, while 2 and anything else map to 13, the same
			// split as the code suffix in getFNList.
			if (taskTemplate.getDataType().byteValue() == 1) {
				 info.setFuncCode(12);
			} else if (taskTemplate.getDataType().byteValue() == 2) {
				info.setFuncCode(13);
			} else {
				 info.setFuncCode(13);
			}
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.setFreezingType(getFreezingType());
			log.debug("任务准备分配，终端资产号:" + task.getId().getTmnlAssetNo() + "模板id:" + task.getTemplateId() + "数据类型：" + taskTemplate.getDataType());
			List<Short> fnList = getFNList(task.getTemplateId(), taskTemplate.getDataType());
			if (fnList == null || fnList.size() == 0) {
				log.error(task.getId().getTmnlAssetNo() + " fn is null");
				return null;
			}
			Map<Short, List<Item>> itemMap = new HashMap<Short, List<Item>>();
			// Every function starts with a null item list.
			for (Short fn : fnList) {
				itemMap.put(fn, null);
			}
			List<Short> points = MathUtil.getMpList(task.getMpSn());
			if (points == null) {
				log.warn(task.getId().getTmnlAssetNo() + " mpno is null");
				return null;
			}
			Map<Short, Map<Short, List<Item>>> pnFuncs = new HashMap<Short, Map<Short, List<Item>>>();
			// All points share one itemMap instance, so a change to one point's functions shows up
			// under every point.
			for(Short point : points){
				pnFuncs.put(point, itemMap);
			}
			taskInfo.setPnFuncs(pnFuncs);
			// The start time is midnight of the current day.
			taskInfo.setStartTime(this.truncateSampleTime(cal.getTime()));  
			taskInfo.setPointNum(taskTemplate.getMasterR());
			taskInfo.setFreezingType((short)1);
			// The interval is seconds per day divided by sampling points: unset or zero falls back
			// to 96, giving 900, and 48 points give 1800.
			if (taskTemplate.getSamplingPoints() == null || taskTemplate.getSamplingPoints().shortValue() == 0) {
				taskInfo.setInteval((short)(24*60*60/96)); //设置采存间隔
			} else {
				taskInfo.setInteval((short)(24*60*60/taskTemplate.getSamplingPoints().shortValue())); //设置采存间隔
			}
			
			long puttime = System.currentTimeMillis();
			// The layout is stored here, before run writes the job under the same taskId.
			taskInfoCache.invoke(taskId, new TaskEntryProcessor(taskInfo));
			long puttime1 = System.currentTimeMillis();
			log.debug("终端资产号:" + task.getId().getTmnlAssetNo() + "put time: " + (puttime1 - puttime));
			long time13 = System.currentTimeMillis();
			log.debug("终端资产号:" + task.getId().getTmnlAssetNo() + " use time 12: " + (time13 - time12));
			log.debug("终端资产号: " + task.getId().getTmnlAssetNo() + " 任务ID:" + taskId + " 任务成功生成!!" + "taskinfo:" + taskInfo.toString());
			return info;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Looks up the template data, then its protocol's frozen type; a missing template or protocol
	 * gives -1, and a protocol with no frozen type gives 1.
	 */
	private short getFreezingType() {
		TTaskTemplateData templateData=(TTaskTemplateData)CacheFactory.getCache(TTaskTemplateData.class.getName()).get(task.getTemplateId());
		if (templateData==null) 
			return -1;
		String protocolNo=templateData.getId().getProtocolNo();
		BCommProtocol protocol = (BCommProtocol)CacheFactory.getCache(BCommProtocol.class.getName()).get(protocolNo);
		if (protocol == null) {
			return -1;
		}
		if (protocol.getFrozenType() == null) {
			log.error("BCommProtocol FrozenType is null");
			return (short)1;
		}
		return protocol.getFrozenType().byteValue();
	}
	
	/**
	 * 获取协议已配置的所有功能号
	 */
	private List<Short> getFNList(long templateId,Byte dataType){
		List<Short> allFnList = new ArrayList<Short>();
		String code="";
		if(dataType.byteValue()==1){
			code="0C";
		}else if(dataType.byteValue()==2){
			code="0D";
		}else{
			code="0D";
		}
		// Scans all template data rows and keeps those belonging to templateId; each row's
		// protocol number, joined with this task's protocol code plus the suffix, is looked up in
		// TaskManager.
		Iterator iter = TaskManager.getTemplateData().iterator();
		while (iter.hasNext()) {
			TTaskTemplateData data = (TTaskTemplateData) iter.next();
			if (data.getId().getTemplateId().longValue() != templateId) {
				continue;
			}
			//查询协议信息，从协议中获取功能码信息
			String ProtocolNo = TaskManager.getProtocolCode(data.getId().getProtocolNo()+":"+task.getProtocolCode().concat(code));
			if (ProtocolNo != null) {
				// Characters 3 and 4 of a hit are parsed as hex, so "1F" there becomes 31; rows
				// with no mapping are skipped, so the list may end up empty.
				allFnList.add(Short.valueOf(ProtocolNo.substring(3, 5), 16));
			}

		}
		return allFnList;
	}
	
	private RTmnlRun getRTmnlRun(String tmnlAssetNo) {
		return (RTmnlRun)rtmnlRunCache.get(tmnlAssetNo);		
	}
	
	/**
	 * Keeps the date and zeroes the time of day in the default time zone: 14:37:05.123 becomes
	 * 00:00:00.000 of the same day.
	 */
	private Date truncateSampleTime(Date sampleTime) {
		Calendar cal =Calendar.getInstance();
		cal.setTime(sampleTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return  cal.getTime();
	}

}
