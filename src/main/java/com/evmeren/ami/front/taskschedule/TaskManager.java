/*
 * Runs a task scheduler over shared Coherence caches: stored terminal tasks are fed into a
 * ScheduleTaskThreadPool, while terminal task records move through status 0 (not yet dispatched),
 * 1, 2, 3 and 4. The constructor opens the caches, registers two listeners that keep the pool and
 * terminal status in step with cache changes, and loads the static protocol and template lookups.
 * run() seeds terminal status, starts three threads (a one-off load of stored tasks, dispatch of
 * status-0 tasks to computers, cleanup of old and ended tasks), then loops every five seconds
 * writing a heartbeat and recycling tasks from offline computers.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.cache.CoherenceStatement;
import com.evmeren.ami.cache.IStatement;
import com.evmeren.ami.cache.event.AbstractCacheMapListener;
import com.evmeren.ami.cache.event.EventType;
import com.evmeren.ami.database.map.basicdata.ATmnlRealTime;
import com.evmeren.ami.database.map.basicdata.BCommProtocol;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.basicdata.BProcessInfo;
import com.evmeren.ami.database.map.runcontrol.RTmnlRun;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplateData;
import com.evmeren.ami.database.map.terminalparam.TTmnlTask;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.filter.AndFilter;
import com.tangosol.util.filter.BetweenFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.LessFilter;
import com.tangosol.util.filter.LimitFilter;
import com.tangosol.util.filter.NotEqualsFilter;
import com.tangosol.util.processor.UpdaterProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(TaskManager.class);
	// 任务分配时更新拨号通道使用的锁
	private static final Object SYN = new Object();
	private ScheduleTaskThreadPool excutor = null;
	private static int DEFAULT_EXECUTOR_NUM = 50;
	/**
	 * Static, so every instance and the static loaders share the statement most recently set by a
	 * constructor.
	 */
	private static IStatement cacheStatem;
	private NamedCache termTaskCache;
	private NamedCache ttaskCache;
	private NamedCache taskInfoCache;
	private NamedCache tmnlStatusCache;
	private NamedCache processCache;
	private NamedCache rtmnlrunCache;
	/**
	 * Volatile because shutdown() sets it from another thread while run() and the two looping
	 * workers poll it.
	 */
	private volatile boolean shutdown = false;

	/**
	 * Keys are getClearProtNo and getPProtocolNo joined by a colon, e.g. "1" and "2" give "1:2";
	 * values are getProtocolNo.
	 */
	private static Map<String, String> protocolMap = new HashMap<String, String>();
	/**
	 * Starts empty and is replaced whole by initTemplateData; a failed query leaves the previous
	 * collection in place.
	 */
	private static Collection<TTaskTemplateData> templateList = new ArrayList<TTaskTemplateData>();

	/**
	 * Key of this process's heartbeat record in the process cache.
	 */
	private static final String PROCESSNAME = "TASKMANAGER";

	public TaskManager() {
		this(new ScheduleTaskThreadPool(DEFAULT_EXECUTOR_NUM));
	}

	/**
	 * A listener registration failure is only printed, so construction completes without live
	 * syncing. initProtocolMap and initTemplateData read cacheStatem, which is set only here, so
	 * they depend on a constructor having run first.
	 */
	public TaskManager(ScheduleTaskThreadPool excutor) {
		if (excutor == null) {
			throw new NullPointerException("excutor");
		}
		this.excutor = excutor;
		this.cacheStatem = CoherenceStatement.getSharedInstance();
		termTaskCache = CacheFactory.getCache(TermTaskInfo.class.getName());
		taskInfoCache = CacheFactory.getCache(TaskInfo.class.getName());
		tmnlStatusCache = CacheFactory.getCache(ATmnlRealTime.class.getName());
		processCache = CacheFactory.getCache(BProcessInfo.class.getName());
		rtmnlrunCache = CacheFactory.getCache(RTmnlRun.class.getName());
		ttaskCache = CacheFactory.getCache(TTmnlTask.class.getName());
		try {
			cacheStatem.addCacheMapListerener(TTmnlTask.class, new TmnlTaskCacheMapListener(), EventType.ALL);
			cacheStatem.addCacheMapListerener(RTmnlRun.class, new TmnlRunCacheMapListener(), EventType.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initProtocolMap();
		initTemplateData();
	}

	/**
	 * Pages through all stored terminal task keys 1000 at a time until a page comes back empty. A
	 * task that throws is printed and not counted, so the cumulative debug count for pages of
	 * 1000, 1000 and 500 reads 1000, 2000, 2500 when none fail.
	 */
	private void init() {
		int pageSize = 1000;
		int count = 0;
		LimitFilter filter = new LimitFilter(AlwaysFilter.INSTANCE, pageSize);
		Set tasks = this.ttaskCache.keySet(filter);
		while (tasks.size() > 0) {
			Iterator i = tasks.iterator();
			while (i.hasNext()) {
				Object key = i.next();
				TTmnlTask task = (TTmnlTask) this.ttaskCache.get(key);
				try {
					addCollPointTask(task);
					count++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			filter.nextPage();
			tasks = this.ttaskCache.keySet(filter);
			log.debug("task sum:" + count);
		}
	}

	/**
	 * Existing status records are never overwritten and run records with a null asset number are
	 * skipped. An exception ends the scan at that record, so later terminals get no status record.
	 */
	private void initTmnlStatus() {
		Filter collmodeFilter1 = new NotEqualsFilter("getCollMode", "02");
		Filter collmodeFilter2 = new NotEqualsFilter("getCollMode", "03");
		Filter andfilter = new AndFilter(collmodeFilter1, collmodeFilter2);
		NamedCache tmnlrunCache = CacheFactory.getCache(RTmnlRun.class.getName());
		Set tmnls = tmnlrunCache.keySet(andfilter);
		try {
			Iterator i = tmnls.iterator();
			while (i.hasNext()) {
				RTmnlRun tmnl = (RTmnlRun) tmnlrunCache.get(i.next());
				if (tmnl.getTmnlAssetNo() != null) {
					ATmnlRealTime tmnlstatus = (ATmnlRealTime) this.tmnlStatusCache.get(tmnl.getTmnlAssetNo());
					if (tmnlstatus == null) {
						ATmnlRealTime tstatus = new ATmnlRealTime(tmnl.getTmnlAssetNo());
						tstatus.setTmnlAssetNo(tmnl.getTmnlAssetNo());
						tstatus.setIsOnline(Boolean.TRUE);
						tstatus.setCommMode(tmnl.getCollMode());
						this.tmnlStatusCache.put(tmnl.getTmnlAssetNo(), tstatus);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isUpMode also returns true when the terminal has no run record, so such tasks are never
	 * queued.
	 */
	private void addCollPointTask(TTmnlTask task) {
		// 如果终端为上报状态则不添加任务
		if (isUpMode(task.getId().getTmnlAssetNo()) || !task.getIsValid()) {
			return;
		}
		excutor.addCollPointTask(task);
	}

	private Collection<Runnable> getTasks() {
		return excutor.getTaskList();
	}

	private void remove(TTmnlTask task) {
		excutor.removeTask(task);
	}

	/**
	 * Clearing a set flag lets a stopped instance be started again; each call starts a fresh set
	 * of the three workers. A failed pass is followed by ensureCluster, which may wait 30 seconds
	 * or more.
	 */
	public void run() {
		if (shutdown) {
			this.shutdown = false;
		}
		initTmnlStatus();

		// With no process record yet, a new one is written by the loop.
		BProcessInfo pinfo = (BProcessInfo) processCache.get(PROCESSNAME);
		if (pinfo == null) {
			pinfo = new BProcessInfo();
		}

		// 开启被动任务生成处理线程
		InitTaskWorker taskWorker = new InitTaskWorker();
		// This worker never checks the shutdown flag, so a long initial load keeps going after
		// shutdown.
		taskWorker.start();
		// 开启任务分配线程
		DispatchTaskWorker dtaskWorker = new DispatchTaskWorker();
		dtaskWorker.start();
		// 开启任务清理线程
		DeleteTaskWorker deltaskWorker = new DeleteTaskWorker();
		deltaskWorker.start();

		while (true) {
			if (shutdown) {
				// The dispatch and cleanup threads are not stopped here; each exits at its own
				// next check of the flag.
				excutor.shutdownNow();
				log.debug("终止服务");
				return;
			}
			try {
				// 更新进程状态时间
				Calendar cal = Calendar.getInstance();
				pinfo.setUpdateTime(cal.getTime());
				// Rewriting the record every pass keeps its update time roughly five seconds old
				// at most while this loop runs.
				processCache.put(PROCESSNAME, pinfo);
				controlTaskMap();
				printTermTaskInfo();
				Thread.sleep(5 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
				ensureCluster();
			}
		}

	}

	@SuppressWarnings("rawtypes")
	private void controlTaskMap() {
		try {
			// 回收分配给故障机的任务
			recycleTasks();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private void recycleTasks() {
		// Covers the assigned (1) and executing (2) statuses; finished (3) and timed-out (4) tasks
		// are left to DeleteTaskWorker. Resetting them to 0 brings them back to dispatch.
		Filter filter1 = new BetweenFilter("getTaskStatus", (short) 1, (short) 2);
		try {
			Collection computers = this.cacheStatem.executeQuery("select * from BComputerGroup where computerStatus=0 and (groupType=2 or groupType=6) ;");

			Iterator i = computers.iterator();
			while (i.hasNext()) {
				BComputerGroup computer = (BComputerGroup) i.next();
				Filter computerFilter = new EqualsFilter("getComputerId", Integer.toString(computer.getComputerId().intValue()));
				Filter andFilter = new AndFilter(filter1, computerFilter);
				InvocableMap.EntryProcessor updaterProcessor = new UpdaterProcessor("setTaskStatus", (short) 0);
				this.termTaskCache.invokeAll(andFilter, updaterProcessor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断终端是否上报模式
	private boolean isUpMode(String tmnlAssetNO) {
		RTmnlRun rtmnl = (RTmnlRun) rtmnlrunCache.get(tmnlAssetNO);
		if (rtmnl == null) {
			return true;
		}
		return rtmnl.getSendUpMode();
	}

	/**
	 * Only logs, changing nothing: the status-0 count, then per computer in group type 2 or 6
	 * either an offline note or its status-1 and status-2 counts.
	 */
	private void printTermTaskInfo() {
		EqualsFilter unExecuteStatusFilter = new EqualsFilter("getTaskStatus", (short) 1);
		EqualsFilter executeStatusFilter = new EqualsFilter("getTaskStatus", (short) 2);
		try {
			Collection tasks = this.termTaskCache.keySet(new EqualsFilter("getTaskStatus", (short) 0));
			log.debug("未分配任务个数 ：" + tasks.size());
			Collection computers = this.cacheStatem.executeQuery("select * from BComputerGroup where  (groupType=2 or groupType=6) ;");
			Iterator i = computers.iterator();
			while (i.hasNext()) {
				BComputerGroup computer = (BComputerGroup) i.next();
				if (computer.getComputerStatus() == 0) {
					log.debug("computer :" + computer.getComputerName() + " 不在线！");
					continue;
				}
				Filter computerFilter = new EqualsFilter("getComputerId", Integer.toString(computer.getComputerId().intValue()));
				Set unExecuteTasks = termTaskCache.keySet(new AndFilter(unExecuteStatusFilter, computerFilter));
				Set executeTasks = termTaskCache.keySet(new AndFilter(executeStatusFilter, computerFilter));
				log.debug("computer :" + computer.getComputerName() + " 没执行任务个数：" + unExecuteTasks.size() + " 正在执行任务个数：" + executeTasks.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the shutdown flag; the loop and its workers stop on their next pass.
	 */
	public void shutdown() {
		this.shutdown = true;
	}

	// 初始化任务
	private class InitTaskWorker extends Thread {
		// 根据终端任务表生成任务

		public void run() {

			// No loop: tasks added after this load reach the pool only through
			// TmnlTaskCacheMapListener.
			init();
			log.debug("init task finish!!!");

		}
	}

	/**
	 * Every five seconds gives each status-0 task a computer and status 1. A task stays at 0 for
	 * the next pass when its terminal is executing, no computer or background computer is found,
	 * or a dial task finds no free channel. An exception ends the pass without the sleep, so the
	 * next pass starts at once.
	 */
	private class DispatchTaskWorker extends Thread {

		public void run() {

			while (true) {
				try {
					if (shutdown) {
						log.debug("终止 DispatchTaskWorker 服务");
						return;
					}
					// 从缓存中查找未分配任务
					Filter statusFilter = new EqualsFilter("getTaskStatus", (short) 0);

					Set undispatchTaskSet = termTaskCache.keySet(statusFilter);

					if (undispatchTaskSet != null) {
						Iterator i = undispatchTaskSet.iterator();
						while (i.hasNext()) {

							Object taskKey = i.next();

							// A null result throws at the next line and ends the whole pass in the
							// outer catch.
							TermTaskInfo info = (TermTaskInfo) cacheStatem.getValueByKey(TermTaskInfo.class, taskKey);

							if (TaskDispatch.isExecuting(info.getTmnlAssetNo())) {
								log.debug(info.getTmnlAssetNo() + " is execute!");
								continue;
							}

							// Checked before the background case, so a background task is also
							// held back when this call finds no computer. Both are checked before a
							// dial channel is claimed, so a task held back claims none.
							BComputerGroup computer = TaskDispatch.TaskDispatchSample();
							if (computer == null) {
								continue;
							}
							// 如果是后台任务分给后台前置机
							if (info.getTaskType() == 4) {

								computer = TaskDispatch.DispatchBackGroundTask();
								if (computer == null) {
									// 无后台前置机则暂不分配
									continue;
								}
								log.info("分配后台任务前置机：" + computer.getComputerName());
							}

							// 拨号
							if (info.getCollMode().equalsIgnoreCase("04") || info.getCollMode().equalsIgnoreCase("01")) {
								// SYN is static, so channel claims from every TaskManager in this
								// JVM go one at a time; the three-second sleep below holds the
								// lock, blocking other claims that long.
								synchronized (SYN) {
									TMoxaGroupChannel dialchannel = TaskDispatch.getFreeMoxaGroupChannel(info.getTmnlAssetNo());
									if (dialchannel == null) {
										continue;
									}
									Calendar cal = Calendar.getInstance();
									info.setSourceAddr(dialchannel.getId().getTsIp());
									info.setSourcePort(dialchannel.getId().getTsPort());
									// Mode "04" appends "@" and the command port, e.g. "cmd" with
									// port 5 becomes "cmd@5"; mode "01" replaces the command with
									// the port alone, "5".
									if (info.getCollMode().equalsIgnoreCase("04")) {
										info.setAtCommand(info.getAtCommand() + "@" + dialchannel.getCmdPort());
									} else if (info.getCollMode().equalsIgnoreCase("01")) {
										info.setAtCommand(Integer.toString(dialchannel.getCmdPort().intValue()));
									}
									dialchannel.setIsUsed(Boolean.TRUE);
									dialchannel.setUsedTime(cal.getTime());
									// Writing the channel back inside the lock means the next
									// claim under SYN sees it as used.
									cacheStatem.executeUpdate(TMoxaGroupChannel.class, dialchannel.getId(), dialchannel);
									log.info("*****Found the free DialGroupChannel and refresh the Moxa status:" + Boolean.TRUE + ", no:" + dialchannel.getGroupNo()
											+ ",Port:" + dialchannel.getId().getTsPort() + ",......");
									Thread.sleep(3 * 1000);
								}
							}

							// Stored as a decimal string, the form recycleTasks and
							// printTermTaskInfo filter on.
							info.setComputerId(Integer.toString(computer.getComputerId().intValue()));
							info.setTaskStatus((short) 1);
							cacheStatem.executeUpdate(TermTaskInfo.class, taskKey, info);
						}
					}
					log.debug("DispatchTask finish ,sleep 5s!");
					Thread.sleep(5 * 1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every ten seconds removes old, finished (3) and timed-out (4) tasks, then caps the cache
	 * size. Each removal deletes both the TermTaskInfo and TaskInfo entries under the same key.
	 */
	private class DeleteTaskWorker extends Thread {
		public void run() {
			while (true) {
				try {
					if (shutdown) {
						log.debug("终止DeleteTaskWorker服务");
						return;
					}
					// 清除超时任务
					Calendar cal = Calendar.getInstance();
					// cal holds the cutoff, and the hour check below reads the cutoff, not now: at
					// 15:30 the cutoff is 14:30, hour 14 < 23, so a mode "04" task is refreshed;
					// at 00:10 the cutoff is 23:10, so it is deleted.
					long delTime = cal.getTimeInMillis() - (60 * 60 * 1000);
					cal.setTimeInMillis(delTime);
					Filter appTimeFilter = new LessFilter("getTaskStartTimeForApp", cal.getTime());
					Set overTimeTaskKey = termTaskCache.keySet(appTimeFilter);
					if (overTimeTaskKey != null) {
						Iterator i = overTimeTaskKey.iterator();
						while (i.hasNext()) {
							Object key = i.next();

							TermTaskInfo info = (TermTaskInfo) termTaskCache.get(key);

							if (info.getCollMode().equalsIgnoreCase("04") && cal.get(Calendar.HOUR_OF_DAY) < 23) {
								log.info("refresh the TermTaskInfo->TaskStartTimeForApp--- taskID:" + info.getTaskId() + ",TmnlAssetNo:" + info.getTmnlAssetNo());
								// Setting the start time to now keeps the task out of this filter
								// for another hour.
								info.setTaskStartTimeForApp(Calendar.getInstance().getTime());
								termTaskCache.put(key, info);
							} else {
								log.info("delete the ttmeout task;TmnlAssetNo:" + info.getTmnlAssetNo() + ",TermAddr:" + info.getTerminalAddr());
								cacheStatem.removeValueByKey(TermTaskInfo.class, key);
								cacheStatem.removeValueByKey(TaskInfo.class, key);
							}

						}
					}
					// 清除已完成任务

					Filter statusFilter = new EqualsFilter("getTaskStatus", (short) 3);
					Set finishTaskSet = termTaskCache.keySet(statusFilter);
					if (finishTaskSet != null) {
						Iterator i = finishTaskSet.iterator();
						while (i.hasNext()) {
							Object key = i.next();
							cacheStatem.removeValueByKey(TermTaskInfo.class, key);
							cacheStatem.removeValueByKey(TaskInfo.class, key);
						}
					}
					// 清除超时任务
					Filter timeouttaskFilter = new EqualsFilter("getTaskStatus", (short) 4);
					Set timeoutTasks = termTaskCache.keySet(timeouttaskFilter);
					if (timeoutTasks != null) {
						Iterator i = timeoutTasks.iterator();
						while (i.hasNext()) {
							Object key = i.next();
							cacheStatem.removeValueByKey(TermTaskInfo.class, key);
							cacheStatem.removeValueByKey(TaskInfo.class, key);
						}
					}
					// Past 5000 entries both caches are cleared whole, dropping waiting and
					// in-progress tasks too.
					if (termTaskCache.size() > 5000) {
						log.debug("task too much > 5000!exec clear!");
						termTaskCache.clear();
						taskInfoCache.clear();
					}
					Thread.sleep(10 * 1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 终端任务监听，同步增删采集任务
	private final class TmnlTaskCacheMapListener extends AbstractCacheMapListener<TTmnlTask> {

		@Override
		public void EntryDelete(Object key, TTmnlTask value) {
			log.debug("remove :" + value.getId().getTmnlAssetNo() + " no:" + value.getId().getTaskNo());
			remove(value);
		}

		@Override
		public void EntryInsert(Object key, TTmnlTask value) {
			log.debug("EntryInsert :" + value.getId().getTmnlAssetNo());
			addCollPointTask(value);
		}

		/**
		 * An update removes the old task and adds the new one, so a task that turns invalid or
		 * whose terminal is in up mode leaves the pool.
		 */
		@Override
		public void EntryUpdate(Object key, TTmnlTask oldValue, TTmnlTask newValue) {
			log.debug("update :" + newValue.getId().getTmnlAssetNo());
			remove(oldValue);
			addCollPointTask(newValue);
		}
	}

	// 终端运行信息监听，删除时同步清除终端状态
	private final class TmnlRunCacheMapListener extends AbstractCacheMapListener<RTmnlRun> {

		/**
		 * Removes the status record keyed by asset number that initTmnlStatus creates; inserts and
		 * updates leave status alone.
		 */
		@Override
		public void EntryDelete(Object key, RTmnlRun value) {
			log.debug("remove :" + value.getTmnlAssetNo());
			tmnlStatusCache.remove(value.getTmnlAssetNo());
		}

		@Override
		public void EntryInsert(Object key, RTmnlRun value) {
			log.debug("EntryInsert :" + value.getTmnlAssetNo());
		}

		@Override
		public void EntryUpdate(Object key, RTmnlRun oldValue, RTmnlRun newValue) {
		}
	}

	/**
	 * Entries are only added or overwritten, never removed, so a repeat call keeps keys whose rows
	 * are gone; a failed query leaves the map unchanged.
	 */
	public static void initProtocolMap() {
		Collection commProtocols = null;
		try {
			commProtocols = cacheStatem.executeQuery("select * from BCommProtocol ;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (commProtocols == null)
			return;
		Iterator iter = commProtocols.iterator();
		while (iter.hasNext()) {
			BCommProtocol protocol = (BCommProtocol) iter.next();
			protocolMap.put(protocol.getClearProtNo() + ":" + protocol.getPProtocolNo(), protocol.getProtocolNo());
		}
	}

	public static void initTemplateData() {
		try {
			templateList = cacheStatem.executeQuery("select * from TTaskTemplateData ;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Collection<TTaskTemplateData> getTemplateData() {
		return templateList;
	}

	/**
	 * The argument is the whole map key, so it matches only in the joined form, e.g. "1:2"; any
	 * other value returns null.
	 */
	public static String getProtocolCode(String clearProtNo) {

		return protocolMap.get(clearProtNo);
	}

	@SuppressWarnings("unchecked")
	public void ensureCluster() {
		try {
			Cluster cluster = CacheFactory.getCluster();
			if (cluster.isRunning()) {
				Set<Member> memberSet = cluster.getMemberSet();
				log.debug("TaskManager : cluster is running! member size:" + memberSet.size());
			} else {
				log.debug("TaskManager : cluster is stop!");
				Thread.sleep(30000);
				CacheFactory.ensureCluster();
				cluster = CacheFactory.getCluster();
				// 集群启动后添加监听器
				cacheStatem.addCacheMapListerener(TTmnlTask.class, new TmnlTaskCacheMapListener(), EventType.ALL);
				cacheStatem.addCacheMapListerener(RTmnlRun.class, new TmnlRunCacheMapListener(), EventType.ALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

	}

	public static void main(String[] args) {

		// With local storage off this JVM joins the cluster holding no cache data itself.
		System.setProperty("tangosol.coherence.distributed.localstorage", "false");
		Thread worker = Executors.defaultThreadFactory().newThread(new TaskManager());
		worker.start();
	}

}
