/*
 * Calls the handle and checks the resulting cache contents, using rows placed through helpers
 * shared with TaskManagerTest and through local ones. createHandle clears every cache the class
 * touches and registers two computers before the handle is created, and that single handle is kept
 * for every test. Nothing resets state between tests, so each test uses its own asset numbers and
 * task ids. computerQueueAndClears clears the job cache itself. The tests cover the job queue,
 * referring tasks in several collection modes, terminal status, measuring points, collectors,
 * responses, process information, topic messages and database-backed meter lookups.
 */
package com.evmeren.ami.front.taskschedule;

import static com.evmeren.ami.front.taskschedule.TaskManagerTest.cache;
import static com.evmeren.ami.front.taskschedule.TaskManagerTest.computer;
import static com.evmeren.ami.front.taskschedule.TaskManagerTest.job;
import static com.evmeren.ami.front.taskschedule.TaskManagerTest.newJob;
import static com.evmeren.ami.front.taskschedule.TaskManagerTest.status;
import static com.evmeren.ami.front.taskschedule.TaskManagerTest.terminal;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evmeren.ami.database.HibernateUtil;
import com.evmeren.ami.database.map.basicdata.ATmnlRealTime;
import com.evmeren.ami.database.map.basicdata.BCommProtocolItem;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.basicdata.BProcessInfo;
import com.evmeren.ami.database.map.basicdata.CMeter;
import com.evmeren.ami.database.map.basicdata.CMeterId;
import com.evmeren.ami.database.map.measurepoint.EDataMp;
import com.evmeren.ami.database.map.measurepoint.EDataMpId;
import com.evmeren.ami.database.map.measurepoint.EDataTotal;
import com.evmeren.ami.database.map.measurepoint.EDataTotalId;
import com.evmeren.ami.database.map.measurepoint.RExecOtherDev;
import com.evmeren.ami.database.map.measurepoint.RTmnlCollMetReg;
import com.evmeren.ami.database.map.measurepoint.RTmnlCollMetRegId;
import com.evmeren.ami.database.map.runcontrol.RTmnlRun;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannelId;
import com.evmeren.ami.database.map.terminalparam.TMoxaTmnlChannel;
import com.evmeren.ami.database.map.terminalparam.TNetChannel;
import com.evmeren.fe.commdefine.param.ErrorCode;
import com.evmeren.fe.commdefine.task.MonitorInfoBean;
import com.evmeren.fe.commdefine.task.Response;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of ITaskHandle through TaskHandle, as computer pc1, on rows the test puts.
 */
public class TaskHandleTest {

	/**
	 * Created once for the class and shared by every test, acting as computer pc1 throughout.
	 */
	private static TaskHandle handle;

	@BeforeClass
	public static void createHandle() {
		// Every class cache the handle reads or writes in these tests. Clearing them keeps rows
		// left by other test classes out of the results.
		Class[] used = { RTmnlRun.class, ATmnlRealTime.class, BComputerGroup.class, TNetChannel.class, TMoxaTmnlChannel.class,
				TMoxaGroupChannel.class, TermTaskInfo.class, TaskInfo.class, BProcessInfo.class, EDataMp.class, Response.class,
				MonitorInfoBean.class };
		for (Class cls : used) {
			cache(cls).clear();
		}
		// COMMON is a plain named cache, not a per-class one. The two-argument getMpByAddr reads
		// it under terminal:address keys, as measuringPointsTotalsAndMeterStatus shows.
		CacheFactory.getCache("COMMON").clear();
		// Computer 1 is pc1 itself, live in group 2. Computer 2 is also live in group 2, with gate
		// type 99, and referBackGroundTask without a name lands on it in
		// backgroundHangupAndSmsActivationTasks.
		computer(1, 1, 2, 0);
		computer(2, 1, 2, 99);
		// Created after the computers exist; tasks later referred to pc1 carry computer id 1.
		handle = TaskHandle.getSharedInstance("pc1");
	}

	/**
	 * Keeps the order the handle returns, so tests compare with lists where order matters and
	 * convert to sets where it does not.
	 */
	private static List<Long> ids(Collection jobs) {
		List<Long> ids = new ArrayList<Long>();
		for (Object job : jobs) {
			ids.add(((TermTaskInfo) job).getTaskId());
		}
		return ids;
	}

	private static TermTaskInfo jobById(long taskId) {
		return (TermTaskInfo) cache(TermTaskInfo.class).get(taskId);
	}

	/**
	 * cmdPort is set to the group number plus 2, so group 5 gives 7 and group 6 gives 8. Those are
	 * the numbers that end up in the AT commands asserted in referTaskInServerAndClientModes.
	 */
	static TMoxaGroupChannel moxaChannel(String tsIp, int tsPort, int groupNo, boolean used) {
		TMoxaGroupChannel channel = new TMoxaGroupChannel();
		channel.setId(new TMoxaGroupChannelId());
		channel.getId().setTsIp(tsIp);
		channel.getId().setTsPort(tsPort);
		channel.setGroupNo((short) groupNo);
		channel.setCmdPort(groupNo + 2);
		channel.setIsUsed(used);
		channel.setIsValid(Boolean.TRUE);
		cache(TMoxaGroupChannel.class).put(channel.getId(), channel);
		return channel;
	}

	/**
	 * Registers a terminal in the given mode and binds it to a Moxa group with a fixed phone code.
	 * A free channel in that group has to be added separately through moxaChannel.
	 */
	static void moxaTerminal(String assetNo, String collMode, int groupNo) {
		terminal(assetNo, collMode);
		TMoxaTmnlChannel channel = new TMoxaTmnlChannel();
		channel.setTmnlAssetNo(assetNo);
		channel.setGroupNo((short) groupNo);
		channel.setPhoneCode("13800000000");
		cache(TMoxaTmnlChannel.class).put(assetNo, channel);
	}

	/** A mode-07 terminal with its net channel, and the 07 gateway computer 17. */
	private static void netTerminal(String assetNo, String ip) {
		terminal(assetNo, "07");
		TNetChannel net = new TNetChannel();
		net.setTmnlAssetNo(assetNo);
		net.setIp(ip);
		net.setPort(7007);
		cache(TNetChannel.class).put(assetNo, net);
		computer(17, 1, 1, 7);
	}

	/**
	 * Keys the point by terminal, point number and data source, so one point number can have
	 * several rows that differ only in source.
	 */
	private static EDataMp mp(String assetNo, int mpSn, String dataSrc, String commAddr, long meterId) {
		EDataMp mp = new EDataMp();
		mp.setId(new EDataMpId());
		mp.getId().setTmnlAssetNo(assetNo);
		mp.getId().setMpSn((short) mpSn);
		mp.getId().setDataSrc(dataSrc);
		mp.setCommAddr(commAddr);
		mp.setMeterId(meterId);
		cache(EDataMp.class).put(mp.getId(), mp);
		return mp;
	}

	/**
	 * Only the task id is set, with errorCode and sendTime left null, so tests can see what the
	 * handle adds.
	 */
	private static Response response(long taskId) {
		Response response = new Response();
		response.setTaskId(taskId);
		return response;
	}

	@Test
	public void computerQueueAndClears() throws Exception {
		// Cleared here because other tests leave jobs in the shared cache.
		cache(TermTaskInfo.class).clear();
		// Judged by the assertions, the arguments are task id, asset number, task type (0 period,
		// 1 manual, 4 background), status, computer id text and start time. job also stores the
		// row in the cache.
		job(11L, "Q1", 0, 1, "1", new Date());
		job(12L, "Q1", 4, 1, "1", new Date());
		job(13L, "Q1", 1, 1, "1", new Date());
		// newJob builds a job without storing it, so jobs 14, 15 and 16 reach the cache only
		// through putAllTasks.
		TermTaskInfo addressed = newJob(14L, "Q2", 1, 1, "2", new Date());
		addressed.setTerminalAddr("ADDR14");
		handle.putAllTasks(Map.of(14L, addressed, 15L, newJob(15L, "Q3", 0, 0, null, new Date()), 16L,
				newJob(16L, "Q4", 1, 2, "1", new Date())));

		// Only jobs on computer 1 at status 1 count as pc1's queue. Job 14 is on computer 2, job
		// 15 has no computer and status 0, and job 16 has status 2. The limit trims the tail, so a
		// limit of 2 keeps 13 and 12.
		assertEquals(List.of(13L, 12L, 11L), ids(handle.getTasks(10)));
		assertEquals(List.of(13L, 12L), ids(handle.getTasks(2)));
		// Manual and period lists go by task type alone and ignore computer and status. Their
		// order is not fixed, hence the sets. Job 12, with type 4, is in neither list, and a limit
		// of 1 cuts the manual list to one job.
		assertEquals(Set.of(13L, 14L, 16L), new HashSet<Long>(ids(handle.getManualTasks(10))));
		assertEquals(1, handle.getManualTasks(1).size());
		assertEquals(Set.of(11L, 15L), new HashSet<Long>(ids(handle.getPeriodTasks(10))));
		assertEquals(List.of(14L), ids(handle.getTasksByAddress("ADDR14")));
		// The count matches the three-job queue above, not the six rows in the cache.
		assertEquals(3, handle.getTaskCount());
		assertTrue(handle.isExistTasks());
		assertNotNull(handle.getTaskInfo(11L));

		// Clearing removes the type 1 jobs 13, 14 and 16 from the cache together with their
		// layouts, so getTaskInfo for 13 returns null afterwards.
		handle.clearManualTasks();
		assertEquals(Set.of(11L, 12L, 15L), cache(TermTaskInfo.class).keySet());
		assertNull(handle.getTaskInfo(13L));
		// Removes the type 0 jobs 11 and 15, leaving only job 12, which clearAllTasks then
		// removes.
		handle.clearPeriodTasks();
		assertEquals(Set.of(12L), cache(TermTaskInfo.class).keySet());
		handle.clearAllTasks();
		assertTrue(cache(TermTaskInfo.class).isEmpty());
		assertFalse(handle.isExistTasks());
	}

	@Test
	public void updateTaskStatusFreesTheMoxaChannel() throws Exception {
		// A mode-04 job whose source endpoint names the Moxa channel it holds. The row is put
		// again after the edits so that the cache holds them.
		TermTaskInfo dial = job(21L, "U1", 1, 2, "1", new Date());
		dial.setCollMode("04");
		dial.setSourceAddr("127.0.2.1");
		dial.setSourcePort(4001);
		cache(TermTaskInfo.class).put(21L, dial);
		TMoxaGroupChannel channel = moxaChannel("127.0.2.1", 4001, 3, true);
		// Setting status 3 must store the new status and mark the channel matching the job's
		// source address and port as no longer used.
		handle.updateTaskStatus(21L, (short) 3);
		assertEquals(Short.valueOf((short) 3), jobById(21L).getTaskStatus());
		assertFalse(((TMoxaGroupChannel) cache(TMoxaGroupChannel.class).get(channel.getId())).getIsUsed());
	}

	@Test
	public void referTaskInServerAndClientModes() throws Exception {
		// Mode 02: the job's gateway comes from the terminal's reported status, not from a
		// computer row.
		terminal("R02", "02");
		status("R02", "127.0.1.2", 9002);
		TaskInfo layout = new TaskInfo();
		// Without a computer name the job comes out as type 1 at status 0, with the status gateway
		// and the given function code copied in, and a layout stored under its id.
		long taskId = handle.referTask("R02", (short) 12, layout);
		TermTaskInfo job = jobById(taskId);
		assertEquals(Short.valueOf((short) 1), job.getTaskType());
		assertEquals(Short.valueOf((short) 0), job.getTaskStatus());
		assertEquals("127.0.1.2", job.getGateIp());
		assertEquals(Short.valueOf((short) 9002), job.getGatePort());
		assertEquals(12, job.getFuncCode());
		assertNotNull(handle.getTaskInfo(taskId));

		// Mode 07 takes the gateway from the gate-type-7 computer and puts the terminal's net
		// address in sourceAddr.
		netTerminal("R07", "127.0.1.7");
		job = jobById(handle.referTask("R07", (short) 12, layout));
		assertEquals("127.0.0.17", job.getGateIp());
		assertEquals(Short.valueOf((short) 9017), job.getGatePort());
		assertEquals("127.0.1.7", job.getSourceAddr());

		// Mode 04 reserves a free channel of the terminal's group 5: the channel turns used, and
		// its address and port become the job's source. The AT command joins the phone code with
		// cmdPort 7. The terminal's real-time gateway becomes the gate-type-4 computer 14.
		moxaTerminal("R04", "04", 5);
		TMoxaGroupChannel channel = moxaChannel("127.0.2.2", 4002, 5, false);
		computer(14, 1, 1, 4);
		job = jobById(handle.referTask("R04", (short) 12, layout));
		assertEquals("13800000000@7", job.getAtCommand());
		assertEquals("127.0.2.2", job.getSourceAddr());
		assertEquals(Integer.valueOf(4002), job.getSourcePort());
		assertTrue(((TMoxaGroupChannel) cache(TMoxaGroupChannel.class).get(channel.getId())).getIsUsed());
		assertEquals("127.0.0.14", ((ATmnlRealTime) cache(ATmnlRealTime.class).get("R04")).getGateIp());

		// Mode 01 on group 6 gives an AT command of just the cmdPort, 8, without the phone code.
		moxaTerminal("R01", "01", 6);
		moxaChannel("127.0.2.3", 4003, 6, false);
		computer(21, 1, 1, 1);
		assertEquals("8", jobById(handle.referTask("R01", (short) 12, layout)).getAtCommand());

		// to a named computer: assigned at once
		job = jobById(handle.referTask("R02", (short) 12, layout, "pc1"));
		// pc1 resolves to computer id 1, and the job starts at status 1 instead of 0.
		assertEquals("1", job.getComputerId());
		assertEquals(Short.valueOf((short) 1), job.getTaskStatus());

		// A terminal with no collection mode and an unknown asset number both give -1 instead of a
		// task id.
		terminal("R00", null);
		assertEquals(-1, handle.referTask("R00", (short) 12, layout));
		assertEquals(-1, handle.referTask("NONE", (short) 12, layout));
	}

	@Test
	public void backgroundHangupAndSmsActivationTasks() throws Exception {
		terminal("B02", "02");
		status("B02", "127.0.1.4", 9004);
		// Background tasks are type 4 and assigned at once at status 1. Without a name the
		// dispatcher picks computer 2 here; with a name, the named computer is used.
		TermTaskInfo job = jobById(handle.referBackGroundTask("B02", (short) 12));
		assertEquals(Short.valueOf((short) 4), job.getTaskType());
		assertEquals("2", job.getComputerId());
		assertEquals(Short.valueOf((short) 1), job.getTaskStatus());
		assertEquals("1", jobById(handle.referBackGroundTask("B02", (short) 12, "pc1")).getComputerId());

		// The hangup task keeps the given type 9 and, for mode 02, takes the gateway from the
		// status reported earlier.
		job = jobById(handle.genHangupTask("B02", (short) 9, new TaskInfo()));
		assertEquals(Short.valueOf((short) 9), job.getTaskType());
		assertEquals("127.0.1.4", job.getGateIp());
		terminal("B07", "07");
		assertEquals(-1, handle.genHangupTask("B07", (short) 9, new TaskInfo()));
		netTerminal("B07", "127.0.1.8");
		job = jobById(handle.referBackGroundTask("B07", (short) 12));
		assertEquals("127.0.0.17", job.getGateIp());
		assertEquals(Short.valueOf((short) 9017), job.getGatePort());

		// SMS activation uses the gate-type-8 computer 18 as gateway, sets mode 08 and function
		// code 5, assigns a computer, and stores a layout whose entry 0 contains key 38.
		computer(18, 1, 1, 8);
		long taskId = handle.genSmsActiveTask("B02");
		job = jobById(taskId);
		assertEquals("127.0.0.18", job.getGateIp());
		assertEquals("08", job.getCollMode());
		assertEquals(5, job.getFuncCode());
		assertNotNull(job.getComputerId());
		assertTrue(handle.getTaskInfo(taskId).getPnFuncs().get((short) 0).containsKey((short) 38));
	}

	@Test
	public void terminalStatusAndUnregisteredTerminals() throws Exception {
		// The first report for S1 counts as a change and returns true. It records the online
		// state, the gateway and the terminal IP.
		assertTrue(handle.updateTmnlStatus("S1", "127.0.3.1", (short) 9001, true, "127.0.3.9", "02"));
		// an offline report from another gateway leaves the status alone
		handle.updateTmnlStatus("S1", "127.0.3.2", (short) 9001, false, null, "02");
		// S1 is registered only after its reports, yet its cached status still reads online with
		// the IP from the first report.
		terminal("S1", "02");
		ATmnlRealTime s1 = handle.getTmnlStatus("S1");
		assertTrue(s1.getIsOnline());
		assertEquals("127.0.3.9", s1.getTmnlIp());
		// a report is a change only when the online state or the gateway differs from the cached one
		assertFalse(handle.updateTmnlStatus("S1", "127.0.3.1", (short) 9001, true, null, "02"));
		// Going offline from the same gateway is a change. The next line sets S1 online again so
		// that setTmnlOffLine has something to act on.
		assertTrue(handle.updateTmnlStatus("S1", "127.0.3.1", (short) 9001, false, null, "02"));
		handle.updateTmnlStatus("S1", "127.0.3.1", (short) 9001, true, null, "02");

		terminal("S2", "02");
		ATmnlRealTime s2 = new ATmnlRealTime("S2");
		s2.setGateIp("127.0.3.2");
		// Stores a whole status object for S2, which reads back with its gateway.
		handle.setTmnlStatus("S2", s2);
		assertEquals("127.0.3.2", handle.getTmnlStatus("S2").getGateIp());
		terminal("S4", "04");
		// S4 in mode 04 reads as online even though no report was made for it.
		assertTrue(handle.getTmnlStatus("S4").getIsOnline());
		Set<String> all = new HashSet<String>();
		for (ATmnlRealTime status : handle.getAllTmnlStatus()) {
			all.add(status.getTmnlAssetNo());
		}
		assertTrue(all.containsAll(Set.of("S1", "S2")));
		// Takes the gateway as ip:port text; S1, last reported online there, goes offline.
		handle.setTmnlOffLine("127.0.3.1:9001");
		assertFalse(handle.getTmnlStatus("S1").getIsOnline());

		// Terminals known only by address keep a separate status list, keyed and returned by that
		// address.
		handle.updateNoRecTmnlStatus("ADDR-X", "127.0.3.3", (short) 9003, true);
		assertEquals(List.of("ADDR-X"), handle.getAllNoRecTmnl());
		assertEquals("127.0.3.3", handle.getNoRecTmnlStatus("ADDR-X").getGateIp());
	}

	@Test
	public void measuringPointsTotalsAndMeterStatus() throws Exception {
		terminal("P1", "02");
		// P1 has point 1 with sources 1 and 4, point 2 with sources 3 and 2, and point 0 with
		// source 0. The lookups below reach P1 through the address AP1.
		EDataMp src1 = mp("P1", 1, "1", "C11", 101L);
		mp("P1", 1, "4", "C14", 104L);
		mp("P1", 2, "3", "C23", 203L);
		mp("P1", 2, "2", "C22", 202L);
		mp("P1", 0, "0", "C00", 100L);
		// For the same point, reached by terminal address, getMp yields source 1 and getDcMp
		// source 4. An unknown address gives null.
		assertEquals("1", handle.getMp("AP1", (short) 1).getId().getDataSrc());
		assertEquals("4", handle.getDcMp("AP1", (short) 1).getId().getDataSrc());
		assertNull(handle.getMp("NOADDR", (short) 1));
		// By asset number, point 2 yields source 2 rather than 3, point 0 its only row, and an
		// absent point gives null.
		assertEquals("2", handle.getMpByAssetNo("P1", (short) 2).getId().getDataSrc());
		assertEquals("0", handle.getMpByAssetNo("P1", (short) 0).getId().getDataSrc());
		assertNull(handle.getMpByAssetNo("P1", (short) 7));
		assertEquals("4", handle.getDcMpByAssetNo("P1", (short) 1).getId().getDataSrc());
		assertEquals("C11", handle.getMpByAddr("C11").getCommAddr());
		assertNull(handle.getMpByAddr("C22"));
		// The two-argument form reads the COMMON cache under a terminal:address key. The entry is
		// removed straight afterwards so that later lookups do not see it.
		CacheFactory.getCache("COMMON").put("P1:C11", src1);
		assertEquals(Long.valueOf(101L), handle.getMpByAddr("P1", "C11").getMeterId());
		CacheFactory.getCache("COMMON").remove("P1:C11");
		assertEquals(Long.valueOf(101L), handle.getCMeterBySn("P1", (short) 1).getMeterId());
		assertEquals(4, handle.getMeterNumByTmnlAssetNo("P1"));

		// Totals are keyed by terminal and total number and can be found by address or by asset
		// number; total number 4 is absent.
		EDataTotal total = new EDataTotal();
		total.setId(new EDataTotalId());
		total.getId().setTmnlAssetNo("P1");
		total.getId().setTotalNo((short) 3);
		cache(EDataTotal.class).put(total.getId(), total);
		assertEquals(total.getId(), handle.getEDataTotal("AP1", (short) 3).getId());
		assertNull(handle.getEDataTotal("AP1", (short) 4));
		assertEquals(total.getId(), handle.getEDataTotalByTmnlAssetNo("P1", (short) 3).getId());

		CMeter meter = new CMeter();
		meter.setId(new CMeterId());
		meter.getId().setTmnlAssetNo("P1");
		meter.getId().setCommAddr1("C11");
		meter.setRegStatus(Boolean.TRUE);
		cache(CMeter.class).put(meter.getId(), meter);
		// Sets the registration flag of the meter matched by terminal and first communication
		// address.
		handle.updateCMeterStatus("P1", "C11", false);
		assertFalse(((CMeter) cache(CMeter.class).get(meter.getId())).getRegStatus());
	}

	@Test
	public void collectorsOfATerminal() throws Exception {
		// terminalId 77 ties K1 to collector 501, whose preId is 77. Collector 502 has preId 78
		// and is left out of K1's list.
		RTmnlRun run = terminal("K1", "02");
		run.setTerminalId("77");
		cache(RTmnlRun.class).put("K1", run);
		mp("K1", 1, "1", "KM1", 301L);
		for (long collectorId = 501L; collectorId <= 502L; collectorId++) {
			RExecOtherDev dev = new RExecOtherDev();
			dev.setCollectorId(collectorId);
			dev.setPreId(collectorId == 501L ? 77L : 78L);
			dev.setCommAddr("COL" + collectorId);
			cache(RExecOtherDev.class).put(collectorId, dev);
		}
		// The registration links K1, meter 301 and collector 501, and carries the unit, consumer
		// and block numbers that the combined view reports.
		RTmnlCollMetReg reg = new RTmnlCollMetReg();
		reg.setId(new RTmnlCollMetRegId());
		reg.getId().setTmnlAssetNo("K1");
		reg.getId().setMeterId(301L);
		reg.getId().setCollectorId(501L);
		reg.setDataUnitNo((short) 2);
		reg.setConsIdx((short) 3);
		reg.setDataBlockNo((short) 4);
		cache(RTmnlCollMetReg.class).put(reg.getId(), reg);

		assertEquals("COL501", handle.getRExecOtherDev(501L).getCommAddr());
		assertNull(handle.getRExecOtherDev(999L));
		RExecOtherDev[] devs = handle.getRExecOtherDev("K1");
		assertEquals(1, devs.length);
		assertEquals(Long.valueOf(501L), devs[0].getCollectorId());
		assertEquals(reg.getId(), handle.getRTmnlCollMetReg("K1", 301L).getId());
		assertNull(handle.getRTmnlCollMetReg("K1", 999L));
		// Builds a combined view for point 1. It takes the meter address from the point row, the
		// collector address from collector 501 and the terminal address AK1. It reports point
		// number 1 followed by the registration's 2, 3 and 4.
		TmnlCollMeter meter = handle.getTmnlCollMeter("K1", 1);
		assertEquals("KM1", meter.getMeterAddr());
		assertEquals("COL501", meter.getCollAddr());
		assertEquals("AK1", meter.getTmnlAddr());
		assertArrayEquals(new int[] { 1, 2, 3, 4 },
				new int[] { meter.getMeterSn(), meter.getDataUnitIdx(), meter.getConsIdx(), meter.getDataBlockNo() });
	}

	@Test
	public void responsesAndMonitorInfo() throws Exception {
		// returnTaskResponse stamps OK and a send time on the response. setResponse stores the
		// other two as given.
		handle.returnTaskResponse(List.of(response(5L)));
		Response five = handle.getResponse(5L);
		assertEquals(ErrorCode.OK, five.getErrorCode());
		assertNotNull(five.getSendTime());
		handle.setResponse(List.of(response(6L), response(7L)));
		Set<Long> got = new HashSet<Long>();
		// Unknown id 99 is left out of the result, and 7 is not asked for, so only 5 and 6 come
		// back.
		for (Response response : handle.getResponse(List.of(5L, 6L, 99L))) {
			got.add(response.getTaskId());
		}
		assertEquals(Set.of(5L, 6L), got);
		handle.clearResponse();
		assertNull(handle.getResponse(5L));

		// Monitor info is absent until set. A call with a null key leaves it absent, and one entry
		// under key 1 gives a size of 1.
		assertNull(handle.getMonitorInfo());
		MonitorInfoBean bean = new MonitorInfoBean();
		handle.setMonitorInfo(null, bean);
		assertNull(handle.getMonitorInfo());
		handle.setMonitorInfo(1, bean);
		assertEquals(1, handle.getMonitorInfo().size());
	}

	@Test
	public void frontServerProcessAndCluster() throws Exception {
		// With no FRONTSERVER process row, the front is neither alive nor timed. setProcessInfo
		// writes the given computer id onto that row and makes the front read alive.
		assertFalse(handle.isFrontAlive());
		assertNull(handle.getFrontServerTime());
		BProcessInfo process = new BProcessInfo();
		cache(BProcessInfo.class).put("FRONTSERVER", process);
		handle.setProcessInfo(5L);
		assertTrue(handle.isFrontAlive());
		assertNotNull(handle.getFrontServerTime());
		assertEquals(Long.valueOf(5L), ((BProcessInfo) cache(BProcessInfo.class).get("FRONTSERVER")).getRunComputerId());

		assertTrue(handle.isCacheRunning());
		// The member number comes from the local Coherence cluster member.
		assertEquals(CacheFactory.getCluster().getLocalMember().getId(), handle.getCacheMemNo());
	}

	@Test
	public void updateMessagesArriveOnceFromTheirTopic() throws Exception {
		// Both message sources start empty.
		assertNull(handle.getUpdateMessage());
		assertNull(handle.getDelMessage());
		// Publishing to MY_UPDATE_TOPIC and waiting on the returned future makes the message
		// available. It is delivered once, so a second read gives null.
		CacheFactory.getConfigurableCacheFactory().ensureTopic("MY_UPDATE_TOPIC").createPublisher().publish("T0002").get();
		assertEquals("T0002", handle.getUpdateMessage());
		assertNull(handle.getUpdateMessage());
	}

	@Test
	public void channelsProtocolItemsAndRunRecords() throws Exception {
		TMoxaGroupChannel channel = moxaChannel("127.0.2.9", 4009, 9, false);
		assertEquals(Short.valueOf((short) 9), handle.getMoxaGroupChannel("127.0.2.9", 4009).getGroupNo());
		// A channel lookup with no match returns an object with a null id, not null.
		assertNull(handle.getMoxaGroupChannel("127.0.2.9", 4010).getId());
		BCommProtocolItem item = new BCommProtocolItem();
		cache(BCommProtocolItem.class).put("F25", item);
		// Looks up a protocol item by key; a missing key gives null.
		assertNotNull(handle.getProtocolItemName("F25"));
		assertNull(handle.getProtocolItemName("F26"));
		RTmnlRun run = terminal("G1", "07");
		assertEquals(run.getTerminalAddr(), handle.getRTmnlRun("G1").getTerminalAddr());
	}

	@Test
	public void metersComeFromTheDatabase() throws Exception {
		// Meters here come from the database rather than a cache. Rows go in through one Hibernate
		// transaction after all CMeter rows are deleted.
		Session session = HibernateUtil.getSession();
		session.beginTransaction();
		session.createQuery("delete from CMeter").executeUpdate();
		String[][] rows = { { "H1", "A1", "1001" }, { "H1", "A2", "1002" }, { "H2", "B1", "2001" } };
		for (String[] row : rows) {
			CMeter meter = new CMeter();
			meter.setId(new CMeterId());
			meter.getId().setTmnlAssetNo(row[0]);
			meter.getId().setCommAddr1(row[1]);
			meter.setMeterId(Long.valueOf(row[2]));
			session.save(meter);
		}
		session.getTransaction().commit();
		// Closed so that the handle's lookups open their own session.
		HibernateUtil.closeSession();
		// getCMeterByTmnlAndPn goes through the point row: point 1 of H2 names meter 2001.
		mp("H2", 1, "1", "B1", 2001L);

		Set<Long> meterIds = new HashSet<Long>();
		for (Object meter : handle.getAllMeterByTmnlAssetNo("H1")) {
			meterIds.add(((CMeter) meter).getMeterId());
		}
		assertEquals(Set.of(1001L, 1002L), meterIds);
		assertEquals("A2", handle.getCMeterByMeterID(1002L).getId().getCommAddr1());
		assertEquals(Long.valueOf(2001L), handle.getCMeterByTmnlAndPn("H2", 1).getMeterId());
		// Taken before the failing call; the final assertion checks that this session is closed
		// after the lookup raises.
		Session lookup = HibernateUtil.getSession();
		try {
			handle.getCMeterByMeterID(9999L);
			fail("an unknown meter id must raise");
		} catch (Exception e) {
			// The exact message text is part of what callers see, so the test pins it.
			assertEquals("未找到对应表计！", e.getMessage());
		}
		assertFalse(lookup.isOpen());
	}
}
