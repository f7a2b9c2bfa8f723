/*
 * Chooses which collection computer gets a task and claims communication channels, working only on
 * shared cache data. Candidates come from computers marked online with group type 2 or 6; load is
 * the count of their tasks in status 1 or 2, and ordinary tasks go to the lowest load per unit of
 * weight while background tasks go to the first computer with gate type 99. The channel methods
 * are synchronized on the class, so within one JVM only one channel lookup or claim runs at a
 * time.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.cache.CoherenceStatement;
import com.evmeren.ami.cache.IStatement;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.terminalparam.TDdnChannel;
import com.evmeren.ami.database.map.terminalparam.TDialChannel;
import com.evmeren.ami.database.map.terminalparam.TDialGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TMoxaTmnlChannel;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.filter.AllFilter;
import com.tangosol.util.filter.AndFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.filter.OrFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDispatch {
	private static final Logger log = LoggerFactory.getLogger(TaskDispatch.class);

	/**
	 * Both handles are obtained once when the class loads and are shared by all the static
	 * methods.
	 */
	private static IStatement cacheStatem = CoherenceStatement
			.getSharedInstance();
	private static NamedCache termTaskCache = CacheFactory
			.getCache(TermTaskInfo.class.getName());

	public static BComputerGroup TaskDispatchSample() {
		BComputerGroup dispatchComputer = null;
		List<BComputerGroup> computers = getAliveComputer();
		// getAliveComputer returns null on a query failure. An empty list falls through and
		// yields null.
		if (computers == null) {
			log.warn("没有采集机在线");
			return null;
		} else if (computers.size() > 0) {
			dispatchComputer = computers.get(0);
			for (int m = 0; m < computers.size(); m++) {
				BComputerGroup computer = computers.get(m);
				// Only computers with a positive weight start a scan of the ones after them; the
				// computer at index 0 is the starting pick whatever its weight.
				if (computer.getPri().intValue() > 0) {
					for (int i = m + 1; i < computers.size(); i++) {
						BComputerGroup computer_temp = computers.get(i);
						// Each candidate is compared against the current pick, so the pick ends
						// as the computer with the least load for its weight.
						if ((TaskDispatch.getAliveTaskNum(dispatchComputer) * computer_temp.getPri().intValue()) > TaskDispatch
								.getAliveTaskNum(computer_temp).intValue()
								* dispatchComputer.getPri().intValue()) // 前一个采集机的任务数*权值>当前轮询到的当前采集机的任务书*权值，则将当前轮询到的当前采集机分配为任务最轻
							dispatchComputer = computer_temp;
					}
				}
			}
			return dispatchComputer;
		}
		return dispatchComputer;
	}

	/**
	 * Picks the first computer with gate type 99 in query order; null if none matches or the query
	 * failed.
	 */
	public static BComputerGroup DispatchBackGroundTask() {
		List<BComputerGroup> computers = getAliveComputer();
		if (computers == null) {
			log.warn("没有采集机在线");
			return null;
		} else {
			for (BComputerGroup computer : computers) {
				if (computer.getGateType().shortValue() == 99) {
					return computer;
				}
			}
			return null;
		}
	}

	/**
	 * 获取在线的采集机列表
	 * 
	 * @return
	 */
	private static List<BComputerGroup> getAliveComputer() {
		List<BComputerGroup> computerList = new ArrayList<BComputerGroup>();
		try {
			// Result order decides which computer sits at index 0 for TaskDispatchSample and which
			// gate-99 computer DispatchBackGroundTask finds first.
			Collection computers = cacheStatem
					.executeQuery(" select * from BComputerGroup where computerStatus=1 and (groupType=2 or groupType=6) ;");
			Iterator i = computers.iterator();
			while (i.hasNext()) {
				computerList.add((BComputerGroup) i.next());
			}
			return computerList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 获取采集机上存活的任务
	 * 
	 * @param computer
	 * @return
	 */
	private static Integer getAliveTaskNum(BComputerGroup computer) {
		try {
			// The computer id is matched as its decimal string, so it counts only if
			// TermTaskInfo.getComputerId returns an equal String.
			Filter computerFilter = new EqualsFilter("getComputerId", Integer
					.toString(computer.getComputerId().intValue()));
			// The casts make the values Short; an Integer 1 would never equal a Short status under
			// the filter's equals test.
			Filter unExecuteStatusFilter = new EqualsFilter("getTaskStatus",
					(short) 1);
			Filter excuteStatusFilter = new EqualsFilter("getTaskStatus",
					(short) 2);
			Filter statusFilter = new OrFilter(unExecuteStatusFilter,
					excuteStatusFilter);
			// Only the matching keys are fetched, and their count is the load.
			Set tasks = termTaskCache.keySet(new AndFilter(computerFilter,
					statusFilter));
			return tasks.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers multiply this -1 into the weight comparison as if it were a real load.
		return -1;
	}

	/**
	 * 调度前验证任务是否在运行
	 * 
	 * @param tmnlAssetNO
	 * @return
	 */
	public static boolean isExecuting(String tmnlAssetNO) {
		Filter unExecuteStatusFilter = new EqualsFilter("getTaskStatus",
				(short) 1);
		Filter excuteStatusFilter = new EqualsFilter("getTaskStatus",
				(short) 2);
		Filter assetNoFilter = new EqualsFilter("getTmnlAssetNo", tmnlAssetNO);
		Filter statusFilter = new OrFilter(unExecuteStatusFilter,
				excuteStatusFilter);
		try {
			Set executeTasks = termTaskCache.keySet(new AndFilter(statusFilter,
					assetNoFilter));
			// Any task in status 1 or 2 for the terminal counts as executing. A cache failure
			// reports true, which holds scheduling back.
			if (executeTasks.size() <= 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 获取空闲拨号通道，只获取一条
	 * 
	 * @param tmnlAssetNO
	 *            终端资产号
	 * 
	 */
	@Deprecated
	public static synchronized TDialGroupChannel getFreeDialChannel(
			String tmnlAssetNO) {
		NamedCache tdialChannelCache = CacheFactory
				.getCache(TDialChannel.class.getName());
		NamedCache tdialGroupCahce = CacheFactory
				.getCache(TDialGroupChannel.class.getName());
		Filter tdialChannelFilter = new EqualsFilter("getTmnlAssetNo",
				tmnlAssetNO);
		Set dialchannelset = tdialChannelCache.keySet(tdialChannelFilter);
		TDialChannel dialChannel = null;
		Iterator i = dialchannelset.iterator();
		// If the terminal has several dial channels, only the first key returned is used.
		if (i.hasNext()) {
			dialChannel = ((TDialChannel) tdialChannelCache.get(i.next()));
		}
		if (dialChannel == null) {
			log.error("终端资产号 :" + tmnlAssetNO + " 未配置拨号通道！");
			return null;
		}
		Filter freeFilter = new EqualsFilter("getIsUsed", Boolean.valueOf(false));
		Filter groupFilter = new EqualsFilter("getDialGroupNo", dialChannel
				.getDialGroupNo());
		Filter dialFreeFilter = new AndFilter(freeFilter, groupFilter);
		Set tailSet = tdialGroupCahce.keySet(dialFreeFilter);
		// The loop returns on its first element, so any free channel of the group may come back;
		// none is marked as used here.
		if (tailSet.size() > 0)
			for (Iterator i1 = tailSet.iterator(); i1.hasNext();)
				return ((TDialGroupChannel) tdialGroupCahce.get(i1.next()));

		return null;
	}

	/**
	 * Same lookup as getFreeDialChannel for terminal-server channels, also requiring the group
	 * channel to be valid; the returned channel's IsUsed flag is left unchanged.
	 */
	public static synchronized TMoxaGroupChannel getFreeMoxaGroupChannel(
			String tmnlAssetNO) {
		NamedCache tdialChannelCache = CacheFactory
				.getCache(TMoxaTmnlChannel.class.getName());
		NamedCache tdialGroupCahce = CacheFactory
				.getCache(TMoxaGroupChannel.class.getName());
		Filter tdialChannelFilter = new EqualsFilter("getTmnlAssetNo",
				tmnlAssetNO);
		Set dialchannelset = tdialChannelCache.keySet(tdialChannelFilter);
		TMoxaTmnlChannel dialChannel = null;
		Iterator i = dialchannelset.iterator();
		if (i.hasNext()) {
			dialChannel = ((TMoxaTmnlChannel) tdialChannelCache.get(i.next()));
		}
		if (dialChannel == null) {
			log.error("终端资产号 :" + tmnlAssetNO + " 未配置拨号通道！");
			return null;
		}
		Filter[] filter = new Filter[3];
		filter[0] = new EqualsFilter("getIsUsed", Boolean.valueOf(false));
		filter[1] = new EqualsFilter("getIsValid", Boolean.valueOf(true));
		filter[2] = new EqualsFilter("getGroupNo", dialChannel.getGroupNo());
		Set tailSet = tdialGroupCahce.keySet(new AllFilter(filter));
		if (tailSet.size() > 0)
			for (Iterator i1 = tailSet.iterator(); i1.hasNext();)
				return ((TMoxaGroupChannel) tdialGroupCahce.get(i1.next()));

		return null;
	}

	@Deprecated
	public static synchronized boolean isFreeDDNChannel(String tmnlAssetNO) {
		NamedCache tddnChannelCache = CacheFactory.getCache(TDdnChannel.class
				.getName());
		Filter tddnChannelFilter = new EqualsFilter("getTmnlAssetNo",
				tmnlAssetNO);
		Set ddnchannelset = tddnChannelCache.keySet(tddnChannelFilter);
		TDdnChannel ddnChannel = null;
		Iterator i = ddnchannelset.iterator();
		if (i.hasNext()) {
			ddnChannel = ((TDdnChannel) tddnChannelCache.get(i.next()));
		}
		if (ddnChannel == null) {
			log.error("终端资产号 :" + tmnlAssetNO + " 未配置230通道！");
			return false;
		}
		Filter[] filters = new Filter[3];
		// Matches any channel record in use on the same terminal-server IP and port, this
		// terminal's own record included: if another terminal on that address holds it, this
		// returns false until that record is freed.
		filters[0] = new EqualsFilter("getIsUsed", Boolean.valueOf(true));
		filters[1] = new EqualsFilter("getTsIp", ddnChannel.getTsIp());
		filters[2] = new EqualsFilter("getTsPort", ddnChannel.getTsPort());
		AllFilter ddnFreeFilter = new AllFilter(filters);
		Set ddnSet = tddnChannelCache.keySet(ddnFreeFilter);
		if (ddnSet.size() > 0)
			return false;
		// Claiming the channel is a read-then-write under the class lock. If the cache update
		// fails, the error is logged and false is returned.
		ddnChannel.setIsUsed(Boolean.valueOf(true));
		ddnChannel.setUsedTime(Calendar.getInstance().getTime());
		try {
			cacheStatem.executeUpdate(TDdnChannel.class, ddnChannel
					.getDdnChannelId(), ddnChannel);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
