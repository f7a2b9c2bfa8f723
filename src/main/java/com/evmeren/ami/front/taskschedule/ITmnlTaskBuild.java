package com.evmeren.ami.front.taskschedule;

import com.evmeren.fe.commdefine.task.TaskInfo;

/**
 * 用于单表或单终端手动采集时，任务生成的接口
 */
public interface ITmnlTaskBuild {

		/**
		 * 
		 * 参照任务，执行手动任务
		 * 
		 */
		public long referTask(String tmnlAssetNo,short funcCode
				,TaskInfo taskinfo)throws Exception;
		
	}
