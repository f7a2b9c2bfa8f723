/*
 * Example of the TaskHandle library as a collection computer calls it, run against the archive
 * stand-in (stubs/ArchiveStandIn) and its sample data: refer a manual task, list the computer's
 * queue, set a status, return a response and read it back, and list a terminal's meters.
 */
import com.evmeren.ami.database.map.basicdata.CMeter;
import com.evmeren.ami.front.taskschedule.TaskHandle;
import com.evmeren.fe.commdefine.task.Response;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;

import java.util.Collections;
import java.util.Iterator;

public class TaskHandleExample {

	public static void main(String[] args) throws Exception {
		System.setProperty("coherence.distributed.localstorage", "false");
		TaskHandle handle = TaskHandle.getSharedInstance("fe1");

		long taskId = handle.referTask("T0002", (short) 12, new TaskInfo(), "fe1");
		System.out.println("手动任务已生成，任务ID：" + taskId);

		Iterator tasks = handle.getTasks(10).iterator();
		while (tasks.hasNext()) {
			TermTaskInfo task = (TermTaskInfo) tasks.next();
			System.out.println("采集机 fe1 的任务：" + task.getTaskId() + " 终端 " + task.getTmnlAssetNo() + " 类型 " + task.getTaskType()
					+ " 网关 " + task.getGateIp() + ":" + task.getGatePort());
		}

		handle.updateTaskStatus(taskId, (short) 2);
		System.out.println("设为执行中后待执行任务数：" + handle.getTaskCount());

		Response response = new Response();
		response.setTaskId(taskId);
		handle.returnTaskResponse(Collections.singletonList(response));
		Response back = handle.getResponse(taskId);
		System.out.println("应答：任务 " + back.getTaskId() + " " + back.getErrorCode() + " " + back.getSendTime());

		Iterator meters = handle.getAllMeterByTmnlAssetNo("T0002").iterator();
		while (meters.hasNext()) {
			CMeter meter = (CMeter) meters.next();
			System.out.println("终端 T0002 的表计：" + meter.getMeterId() + " 地址 " + meter.getId().getCommAddr1());
		}
		CacheFactory.shutdown();
	}
}
