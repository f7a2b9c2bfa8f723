/*
 * Drives a running TaskManager over named caches that the test fills itself, and checks what the
 * manager writes back. It checks jobs built from terminal task rows, dispatch to a live computer,
 * timers that follow inserted and removed task rows, terminal status rows, deletion of finished or
 * stale jobs, refresh of the process record, and shutdown. The @BeforeClass step clears every
 * cache it uses and seeds computers, terminals, a channel, a template with its protocol chain and
 * two task rows. It then starts one manager on its own thread. All tests share that manager and
 * its caches, so they poll with waitFor instead of counting on any order of passes.
 */
package com.evmeren.ami.front.taskschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmeren.ami.database.map.basicdata.ATmnlRealTime;
import com.evmeren.ami.database.map.basicdata.BCommProtocol;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.basicdata.BProcessInfo;
import com.evmeren.ami.database.map.runcontrol.RTmnlRun;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TNetChannel;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplate;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplateData;
import com.evmeren.ami.database.map.terminalparam.TTaskTemplateDataId;
import com.evmeren.ami.database.map.terminalparam.TTmnlTask;
import com.evmeren.ami.database.map.terminalparam.TTmnlTaskId;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableScheduledFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs TaskManager in a thread of the test JVM over rows the test puts.
 */
public class TaskManagerTest {

	/**
	 * Two hours back (2*60*60*1000 = 7,200,000 ms before class load), used wherever a row must
	 * look old: run dates, the seeded process update time and the start of job 904.
	 */
	static final Date OLD = new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
	private static TaskManager manager;
	private static ScheduleTaskThreadPool pool;
	private static Thread runner;

	/**
	 * Each row class has its own cache named by the class's full name, so every helper and test
	 * reaches the same cache for a class.
	 */
	static NamedCache cache(Class cls) {
		return CacheFactory.getCache(cls.getName());
	}

	/**
	 * Stores a run record keyed by asset number, with address "A" plus the asset number; the
	 * collection mode is what the tests vary ("02", "07", "03", "09").
	 */
	static RTmnlRun terminal(String assetNo, String collMode) {
		RTmnlRun run = new RTmnlRun();
		run.setTmnlAssetNo(assetNo);
		run.setTerminalAddr("A" + assetNo);
		run.setCollMode(collMode);
		run.setProtocolCode("GW");
		run.setSendUpMode(Boolean.FALSE);
		run.setRunDate(OLD);
		cache(RTmnlRun.class).put(assetNo, run);
		return run;
	}

	static ATmnlRealTime status(String assetNo, String gateIp, int gatePort) {
		ATmnlRealTime status = new ATmnlRealTime(assetNo);
		status.setIsOnline(Boolean.TRUE);
		status.setGateIp(gateIp);
		status.setGatePort((short) gatePort);
		cache(ATmnlRealTime.class).put(assetNo, status);
		return status;
	}

	/**
	 * Builds a task row without storing it: task number 1, template 1, points "1,2". Callers
	 * either put it in the cache or, in the broken case, hand it straight to a timer task.
	 */
	private static TTmnlTask terminalTask(String assetNo) {
		TTmnlTask task = new TTmnlTask();
		task.setId(new TTmnlTaskId());
		task.getId().setTmnlAssetNo(assetNo);
		task.getId().setTaskNo((short) 1);
		task.setTemplateId(1L);
		task.setProtocolCode("GW");
		task.setMpSn("1,2");
		task.setIsValid(Boolean.TRUE);
		task.setIsEnable(Boolean.TRUE);
		return task;
	}

	public static BComputerGroup computer(int id, int status, int groupType, int gateType) {
		BComputerGroup computer = new BComputerGroup();
		computer.setComputerId(id);
		computer.setComputerName("pc" + id);
		computer.setComputerStatus((short) status);
		computer.setGroupType((short) groupType);
		computer.setGateType((short) gateType);
		computer.setPri(1);
		computer.setIpAddr("127.0.0." + id);
		computer.setListernNo(9000 + id);
		cache(BComputerGroup.class).put(id, computer);
		return computer;
	}

	/**
	 * Stores the job and an empty TaskInfo under the same task id, so the cleanup test can check
	 * that both go together.
	 */
	static TermTaskInfo job(long taskId, String assetNo, int type, int status, String computerId, Date start) {
		TermTaskInfo job = newJob(taskId, assetNo, type, status, computerId, start);
		cache(TermTaskInfo.class).put(taskId, job);
		cache(TaskInfo.class).put(taskId, new TaskInfo());
		return job;
	}

	/**
	 * Unlike job, stores nothing; the mode is fixed at "02", so a caller needing another mode sets
	 * it before putting the row.
	 */
	static TermTaskInfo newJob(long taskId, String assetNo, int type, int status, String computerId, Date start) {
		TermTaskInfo job = new TermTaskInfo();
		job.setTaskId(taskId);
		job.setTmnlAssetNo(assetNo);
		job.setCollMode("02");
		job.setTaskType((short) type);
		job.setTaskStatus((short) status);
		job.setComputerId(computerId);
		job.setTaskStartTimeForApp(start);
		return job;
	}

	/**
	 * Polls up to 300 times, 100 ms apart (about 30 s), then fails with the description; an
	 * exception from the condition ends the wait at once.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting: " + what);
	}

	/** The terminal's first job, the one with the lowest task id. */
	private static TermTaskInfo jobOf(String assetNo) {
		TermTaskInfo first = null;
		Iterator i = cache(TermTaskInfo.class).values().iterator();
		while (i.hasNext()) {
			TermTaskInfo job = (TermTaskInfo) i.next();
			// Jobs are keyed by task id, not asset number, so every cached job is scanned; keeping
			// the lowest id means a later job of the same terminal does not change which one is
			// checked.
			if (assetNo.equals(job.getTmnlAssetNo()) && (first == null || job.getTaskId() < first.getTaskId())) {
				first = job;
			}
		}
		return first;
	}

	/**
	 * Cancelled futures in the pool's list are skipped, so only timers still scheduled are
	 * counted; each entry is cast to RunnableScheduledFuture.
	 */
	private static int liveTimers() {
		int count = 0;
		for (Runnable timer : pool.getTaskList()) {
			if (!((RunnableScheduledFuture) timer).isCancelled()) {
				count++;
			}
		}
		return count;
	}

	@BeforeClass
	public static void startTaskManager() throws Exception {
		// Clearing first keeps rows already in these caches out of the run.
		Class[] used = { RTmnlRun.class, ATmnlRealTime.class, BComputerGroup.class, TNetChannel.class, TTaskTemplate.class,
				TTaskTemplateData.class, BCommProtocol.class, TTmnlTask.class, TermTaskInfo.class, TaskInfo.class, BProcessInfo.class };
		for (Class cls : used) {
			cache(cls).clear();
		}
		// Computer 1 has status 1 and group type 2, computer 3 status 0, computer 11 group type 1
		// with gate type 7; the tests expect jobs on "1", jobs of "3" set back, and M07's gate
		// from 11.
		computer(1, 1, 2, 0);
		computer(3, 0, 2, 0);
		computer(11, 1, 1, 7);
		// One terminal per mode; only M02 gets a status row, and only M02 and M07 get task rows,
		// while M03 and M09 serve the status test.
		terminal("M02", "02");
		terminal("M07", "07");
		terminal("M03", "03");
		terminal("M09", "09");
		status("M02", "127.0.1.2", 9002);
		TNetChannel net = new TNetChannel();
		net.setTmnlAssetNo("M07");
		net.setIp("127.0.1.7");
		net.setPort(7007);
		cache(TNetChannel.class).put("M07", net);
		TTaskTemplate template = new TTaskTemplate();
		template.setTemplateId(1L);
		template.setDataType((byte) 2);
		template.setReportCycle(60);
		template.setReportCycleUnit("0");
		cache(TTaskTemplate.class).put(1L, template);
		// Template 1 maps to protocol number P01, and P01 is the clear number of protocol 0DF19;
		// this chain fills each job's point-function layout.
		TTaskTemplateData data = new TTaskTemplateData();
		data.setId(new TTaskTemplateDataId());
		data.getId().setTemplateId(1L);
		data.getId().setProtocolNo("P01");
		cache(TTaskTemplateData.class).put(data.getId(), data);
		BCommProtocol protocol = new BCommProtocol();
		protocol.setProtocolNo("0DF19");
		protocol.setClearProtNo("P01");
		protocol.setPProtocolNo("GW0D");
		cache(BCommProtocol.class).put("0DF19", protocol);
		for (String assetNo : new String[] { "M02", "M07" }) {
			TTmnlTask task = terminalTask(assetNo);
			cache(TTmnlTask.class).put(task.getId(), task);
		}
		// The old update time lets processRecordIsRefreshed see the manager move it past OLD.
		BProcessInfo process = new BProcessInfo();
		process.setUpdateTime(OLD);
		cache(BProcessInfo.class).put("TASKMANAGER", process);

		// The manager runs on its own thread so that tests can poll while it works; the pool of
		// four threads carries the timers.
		pool = new ScheduleTaskThreadPool(4);
		manager = new TaskManager(pool);
		runner = new Thread(manager);
		runner.start();
	}

	@AfterClass
	public static void stopTaskManager() throws Exception {
		// join waits at most 15 s and does not fail if the loop is still running then.
		manager.shutdown();
		runner.join(15000);
	}

	@Test
	public void writesJobsFromTerminalTasksAndDispatchesThem() throws Exception {
		waitFor("jobs of M02 and M07", () -> jobOf("M02") != null && jobOf("M07") != null);
		TermTaskInfo m02 = jobOf("M02");
		assertEquals("127.0.1.2", m02.getGateIp());
		assertEquals(Short.valueOf((short) 9002), m02.getGatePort());
		TermTaskInfo m07 = jobOf("M07");
		assertEquals("127.0.0.11", m07.getGateIp());
		assertEquals(Short.valueOf((short) 9011), m07.getGatePort());
		assertEquals("127.0.1.7", m07.getSourceAddr());
		assertEquals(Integer.valueOf(7007), m07.getSourcePort());
		for (TermTaskInfo job : new TermTaskInfo[] { m02, m07 }) {
			// Computer 1 is the only seeded computer with status 1 and group type 2, so every job
			// is expected there with status 1 and function code 13.
			assertEquals("1", job.getComputerId());
			assertEquals(Short.valueOf((short) 1), job.getTaskStatus());
			assertEquals(13, job.getFuncCode());
			TaskInfo layout = (TaskInfo) cache(TaskInfo.class).get(job.getTaskId());
			// function 0x19 of protocol 0DF19 for each point of "1,2"
			assertEquals(Set.of((short) 1, (short) 2), layout.getPnFuncs().keySet());
			assertTrue(layout.getPnFuncs().get((short) 1).containsKey((short) 0x19));
		}
		// an unassigned job is dispatched by the dispatch worker
		job(900L, "D1", 0, 0, null, new Date());
		waitFor("job 900 dispatched", () -> "1".equals(((TermTaskInfo) cache(TermTaskInfo.class).get(900L)).getComputerId()));
		assertEquals(Short.valueOf((short) 1), ((TermTaskInfo) cache(TermTaskInfo.class).get(900L)).getTaskStatus());

		// a job that fails to build (no point list) is not written
		terminal("E02", "02");
		status("E02", "127.0.1.5", 9005);
		TTmnlTask broken = terminalTask("E02");
		broken.setMpSn(null);
		// The timer task runs on the test thread, so the check right after it needs no waiting;
		// with no point list, no job may be written.
		new CoolPointTimerTask(broken, (TTaskTemplate) cache(TTaskTemplate.class).get(1L)).run();
		assertNull(jobOf("E02"));
	}

	@Test
	public void heldBackDialJobClaimsNoChannel() throws Exception {
		// a background job of a dial terminal waits for a background computer and holds no channel
		TaskHandleTest.moxaTerminal("W04", "04", 31);
		// The channel starts unused, and it is read back from the cache afterwards, since the
		// local object would not show the manager's change.
		TMoxaGroupChannel channel = TaskHandleTest.moxaChannel("127.0.2.31", 4031, 31, false);
		TermTaskInfo held = newJob(910L, "W04", 4, 0, null, new Date());
		// The mode must be set before the put, as newJob fixes it at "02"; no TaskInfo is stored
		// for this job.
		held.setCollMode("04");
		cache(TermTaskInfo.class).put(910L, held);
		// each of these is dispatched in a later pass, so one whole pass has gone over job 910
		for (long taskId = 911L; taskId <= 912L; taskId++) {
			job(taskId, "W" + taskId, 0, 0, null, new Date());
			final long key = taskId;
			waitFor("job " + key + " dispatched", () -> ((TermTaskInfo) cache(TermTaskInfo.class).get(key)).getTaskStatus() == 1);
		}
		assertFalse(((TMoxaGroupChannel) cache(TMoxaGroupChannel.class).get(channel.getId())).getIsUsed());
	}

	@Test
	public void templateWithoutCycleUnitIsScheduled() throws Exception {
		TTaskTemplate template = new TTaskTemplate();
		template.setTemplateId(2L);
		template.setDataType((byte) 2);
		template.setReportCycle(60);
		// the first run waits for the next hour, so the timer stays queued
		template.setFreezedDensity((short) 3600);
		cache(TTaskTemplate.class).put(2L, template);
		TTmnlTask task = terminalTask("U0");
		task.setTemplateId(2L);
		// A separate one-thread pool keeps this timer out of the shared manager's count in
		// liveTimers; shutdownNow drops the queued timer at the end.
		ScheduleTaskThreadPool own = new ScheduleTaskThreadPool(1);
		own.addCollPointTask(task);
		assertEquals(1, own.getTaskList().size());
		own.shutdownNow();
	}

	@Test
	public void insertedTaskIsScheduledAndDeletedTaskCancelled() throws Exception {
		// Two live timers, one for each seeded task row (M02 and M07).
		waitFor("initial timers", () -> liveTimers() == 2);
		terminal("N02", "02");
		status("N02", "127.0.1.3", 9003);
		TTmnlTask task = terminalTask("N02");
		cache(TTmnlTask.class).put(task.getId(), task);
		waitFor("job of the inserted task", () -> jobOf("N02") != null);
		assertEquals(3, liveTimers());
		// Removing the row is expected to cancel its timer and bring the count back to 2.
		cache(TTmnlTask.class).remove(task.getId());
		waitFor("timer cancelled", () -> liveTimers() == 2);
	}

	@Test
	public void statusIsSetForTerminalsNotInModes02And03AndDroppedWithTheirRunRecord() throws Exception {
		// M07 and M09 get status rows from the manager; M03, in mode 03, must get none; M02's row
		// was put by setup.
		waitFor("status of M07 and M09", () -> cache(ATmnlRealTime.class).containsKey("M09") && cache(ATmnlRealTime.class).containsKey("M07"));
		ATmnlRealTime status = (ATmnlRealTime) cache(ATmnlRealTime.class).get("M09");
		assertTrue(status.getIsOnline());
		assertEquals("09", status.getCommMode());
		assertFalse(cache(ATmnlRealTime.class).containsKey("M03"));
		cache(RTmnlRun.class).remove("M09");
		waitFor("status of M09 dropped", () -> !cache(ATmnlRealTime.class).containsKey("M09"));
	}

	@Test
	public void jobsOfADeadComputerAreSetBackTo0() throws Exception {
		// a background job stays undispatched, as there is no background computer
		job(901L, "R1", 4, 1, "3", new Date());
		waitFor("job 901 set back", () -> ((TermTaskInfo) cache(TermTaskInfo.class).get(901L)).getTaskStatus() == 0);
	}

	@Test
	public void finishedTimedOutAndStaleJobsAreDeleted() throws Exception {
		// Jobs 902 and 903 (status 3 and 4) must go whatever their start time; of the two status-2
		// jobs, only 904, started at OLD, must go, and 905, started now, stays.
		job(902L, "F1", 0, 3, "1", new Date());
		job(903L, "F2", 0, 4, "1", new Date());
		job(904L, "F3", 0, 2, "1", OLD);
		job(905L, "F4", 0, 2, "1", new Date());
		waitFor("jobs deleted", () -> !cache(TermTaskInfo.class).containsKey(902L) && !cache(TermTaskInfo.class).containsKey(903L)
				&& !cache(TermTaskInfo.class).containsKey(904L));
		// The TaskInfo rows under the same ids must be gone too.
		for (long taskId = 902L; taskId <= 904L; taskId++) {
			assertNull(cache(TaskInfo.class).get(taskId));
		}
		assertNotNull(cache(TermTaskInfo.class).get(905L));
	}

	@Test
	public void processRecordIsRefreshed() throws Exception {
		waitFor("process time refreshed", () -> ((BProcessInfo) cache(BProcessInfo.class).get("TASKMANAGER")).getUpdateTime().after(OLD));
	}

	@Test
	public void shutdownEndsTheLoopAndItsWorkers() throws Exception {
		// A snapshot of threads taken before start lets the new manager's workers be told apart
		// from the shared manager's.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ScheduleTaskThreadPool otherPool = new ScheduleTaskThreadPool(1);
		TaskManager other = new TaskManager(otherPool);
		Thread otherRunner = new Thread(other);
		// with no process record the loop still sleeps between its passes
		cache(BProcessInfo.class).remove("TASKMANAGER");
		otherRunner.start();
		Thread.sleep(1000);
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		long cpu = threads.getThreadCpuTime(otherRunner.getId());
		Thread.sleep(2000);
		// After a 1 s start, the loop thread may use under 500,000,000 ns of CPU over the next 2
		// s, so it sleeps between passes instead of spinning.
		assertTrue(threads.getThreadCpuTime(otherRunner.getId()) - cpu < 500000000L);
		Set<Thread> workers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Workers are the new threads whose class is nested in TaskManager; exactly two are
			// expected.
			if (!before.contains(thread) && thread.getClass().getEnclosingClass() == TaskManager.class) {
				workers.add(thread);
			}
		}
		assertEquals(2, workers.size());
		// Shutdown must end the loop thread, both workers and the pool.
		other.shutdown();
		otherRunner.join(15000);
		for (Thread worker : workers) {
			worker.join(15000);
			assertFalse(worker.isAlive());
		}
		assertFalse(otherRunner.isAlive());
		assertTrue(otherPool.isShutdown());
	}
}
