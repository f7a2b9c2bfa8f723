/*
 * Keeps the front server's collection tasks and terminal data in shared Coherence named caches.
 * The task-creation methods (referTask, referBackGroundTask, genHangupTask, genSmsActiveTask) read
 * a terminal's RTmnlRun and cached online status, then pick a gateway and, for client modes, a
 * source channel. Each stores a TermTaskInfo in the task cache under a fresh sequence id, with its
 * TaskInfo content in a second cache under the same id. Pollers on a front computer then pull
 * pending tasks through getTasks, matching on the computerId this instance resolved from its
 * hostname at construction. updateTaskStatus moves task status and frees or claims serial-server
 * channels, and the remaining methods read or write terminal status, measurement points, meters,
 * responses, heartbeat and monitor entries through the caches, CoherenceStatement or Hibernate.
 */
package com.evmeren.ami.front.taskschedule;

import com.evmeren.ami.cache.CoherenceStatement;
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
import com.evmeren.ami.database.map.terminalparam.TDdnChannel;
import com.evmeren.ami.database.map.terminalparam.TDialChannel;
import com.evmeren.ami.database.map.terminalparam.TDialGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TMoxaGroupChannelId;
import com.evmeren.ami.database.map.terminalparam.TMoxaTmnlChannel;
import com.evmeren.ami.database.map.terminalparam.TNetChannel;
import com.evmeren.ami.front.util.SequenceUtils;
import com.evmeren.fe.commdefine.param.ErrorCode;
import com.evmeren.fe.commdefine.task.Item;
import com.evmeren.fe.commdefine.task.MonitorInfoBean;
import com.evmeren.fe.commdefine.task.Response;
import com.evmeren.fe.commdefine.task.TaskInfo;
import com.evmeren.fe.commdefine.task.TermTaskInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.Cluster;
import com.tangosol.net.Member;
import com.tangosol.net.NamedCache;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.AllFilter;
import com.tangosol.util.filter.AndFilter;
import com.tangosol.util.filter.EqualsFilter;
import com.tangosol.util.processor.UpdaterProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared instance per JVM, obtained through getSharedInstance, that implements both the
 * task-handling and terminal-task-building interfaces over one set of cache handles.
 */
public class TaskHandle implements ITaskHandle, ITmnlTaskBuild {
	/**
	 * Class-wide monitor that serializes the read-modify-write of a serial-server channel's in-use
	 * flag in updateTaskStatus, so two status changes for tasks on the same channel cannot
	 * interleave their get and executeUpdate.
	 */
	private static final Object lock = new Object();
	private static final Logger log = LoggerFactory.getLogger(TaskHandle.class);
	 /**
	  * Hostname given to the first getSharedInstance call; it is only used in the constructor to
	  * look up computerId.
	  */
	 private final String HOSTNAME;
	    /**
	     * BComputerGroup id of this host, or 0 when no row matches or the lookup throws; task
	     * filters compare it as a decimal string because getComputerId on the task is matched
	     * against Long.toString(computerId).
	     */
	    private long computerId;
	private static TaskHandle m_sharedInstance;
	/**
	 * Query, update, remove and subscribe helper over the caches; many lookups here go through its
	 * SQL-like executeQuery instead of the NamedCache handles.
	 */
	private CoherenceStatement statement;
	
    private NamedCache taskCache;            //任务缓存(TermTaskInfo)
    private NamedCache tmnlStatusCache;      //终端状态缓存(ATmnlRealTime)
    private NamedCache taskInfoCache;        //任务信息缓存(TaskInfo)
    private NamedCache computerInfoCache;    //计算机转态缓存
    private NamedCache responseCache;        //应答缓存
    private NamedCache edatampCache;         //测量点缓存
    private NamedCache processCache;         //进程信息缓存
    private NamedCache cmeterCache;
    private NamedCache totalCache;         //总加组缓存
	private NamedCache rtmnlRunCache;      //运行终端表缓存
	private NamedCache rotherDevCache;     //其他采集设备表缓存
	/**
	 * Collector-to-meter relation entries keyed by RTmnlCollMetRegId (terminal asset number, meter
	 * id, collector id), read by getRTmnlCollMetReg.
	 */
	private NamedCache rcollmetRegCache;      //1-N关系表缓存
    private NamedCache tMoxaGroupChannel;  //串口服务器组号通道缓存
    private NamedCache tMoxaTmnlChannel;  //终端通信方式缓存
    /**
     * BCommProtocolItem entries keyed by protocol name, read only by getProtocolItemName.
     */
    private NamedCache bCommProtocolItemCache;
	/**
	 * Each cache is looked up by its value class's fully qualified name, so every other class that
	 * uses the same naming reaches the same cache contents.
	 */
	private TaskHandle(String hostname) {
		HOSTNAME = hostname;
		taskCache = CacheFactory.getCache(TermTaskInfo.class.getName());          //终端任务缓存
		tmnlStatusCache = CacheFactory.getCache(ATmnlRealTime.class.getName());  //终端状态缓存
		taskInfoCache = CacheFactory.getCache(TaskInfo.class.getName());          //任务内容缓存
		computerInfoCache = CacheFactory.getCache(MonitorInfoBean.class.getName());//计算机信息缓存
		statement = CoherenceStatement.getSharedInstance();
		responseCache = CacheFactory.getCache(Response.class.getName());          //响应信息缓存
		edatampCache = CacheFactory.getCache(EDataMp.class.getName());           //测量点缓存
		computerId = getComputerIdByName(HOSTNAME);
		processCache = CacheFactory.getCache(BProcessInfo.class.getName());
		cmeterCache = CacheFactory.getCache(CMeter.class.getName());
		totalCache = CacheFactory.getCache(EDataTotal.class.getName());
		rtmnlRunCache =CacheFactory.getCache(RTmnlRun.class.getName());
		rotherDevCache=CacheFactory.getCache(RExecOtherDev.class.getName());
		rcollmetRegCache=CacheFactory.getCache(RTmnlCollMetReg.class.getName());
		  tMoxaGroupChannel = CacheFactory.getCache(TMoxaGroupChannel.class.getName());   
		  tMoxaTmnlChannel= CacheFactory.getCache(TMoxaTmnlChannel.class.getName()); 
		  bCommProtocolItemCache=CacheFactory.getCache(BCommProtocolItem.class.getName()); 
	}

	/**
	 * Lazily creates the instance on first call; the hostname argument of every later call is
	 * ignored, so the first caller decides which computer id this JVM serves.
	 */
	public static TaskHandle getSharedInstance(String hostname) {
		if(m_sharedInstance == null)
			m_sharedInstance = new TaskHandle(hostname);
		return m_sharedInstance;
	}

    /**
     * Returns the computerId of the first BComputerGroup row whose computerName equals the host
     * name, narrowed through intValue and widened back to long; no match or any exception gives 0.
     */
    private long getComputerIdByName(String hostname) {
        try {
            // The host name is spliced between single quotes into the query text, so a name
            // containing a quote changes the statement; with duplicate names only the first row
            // returned is used.
            Collection computers = statement.executeQuery("select * from BComputerGroup where computerName='"
                    + hostname + "' ;");

            Iterator i = computers.iterator();
            if (i.hasNext()) {
                BComputerGroup computer = (BComputerGroup) i.next();
                return computer.getComputerId().intValue();
            } else {
            	 return 0;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns without effect when the task id is not cached; otherwise sets the status on the
     * cached entry, and for serial-server modes 04 and 01 flips the in-use flag of the channel
     * named by the task's source address.
     */
    @Override
    public void updateTaskStatus(final long taskId, final short status)throws Exception
    {
        // The copy is read before the update so its collMode and source address can be used; its
        // own status field is not changed by the invoke below.
        TermTaskInfo info=((TermTaskInfo)taskCache.get(taskId));
        if(info==null)
            return ;
        // UpdaterProcessor calls setTaskStatus(status) on the entry inside the cache, so the
        // change does not depend on this method's local copy.
        final InvocableMap.EntryProcessor updaterProcessor =
               new UpdaterProcessor("setTaskStatus",
               status);
        taskCache.invoke(taskId,updaterProcessor);     
        // Only the serial-server modes hold a channel from a TMoxaGroupChannel row; tasks in other
        // modes stop after the status update.
        if(info.getCollMode().equalsIgnoreCase("04") ||
           info.getCollMode().equalsIgnoreCase("01") )
        {
        synchronized (lock) {
	        // Same named cache as the tMoxaGroupChannel field, fetched again by class name inside
	        // the lock.
	        NamedCache channelCache = CacheFactory.getCache(TMoxaGroupChannel.class.getName());	     
			// Channel key is the (tsIp, tsPort) pair that assClientTask copied into the task's
			// source address from the chosen group channel.
			TMoxaGroupChannelId  id = new TMoxaGroupChannelId();
			id.setTsIp(info.getSourceAddr());
			id.setTsPort(info.getSourcePort());
	        TMoxaGroupChannel channel = ((TMoxaGroupChannel)channelCache.get(id));
	        if(channel!=null)
	        {
	        	// Status 2 marks the channel busy; any other status, for example 3 or 0, frees it,
	        	// and only the freeing path is logged.
	        	if(status==2)
	        		channel.setIsUsed(Boolean.TRUE);
	        	else
	        	{
	        		channel.setIsUsed(Boolean.FALSE);
	        		log.info("*****refresh the moxa status:"+channel.getIsUsed()+".moxa IP:"+channel.getId().getTsIp()+",Moxa Port"+channel.getId().getTsPort());
	        	}
	        	// Writes the changed channel back through the statement helper under its own id so
	        	// the flag lasts beyond this local object.
	        	statement.executeUpdate(TMoxaGroupChannel.class,channel.getId(),channel);
	        }
	      }
        }   
    }
	/**
	 * Counts tasks assigned to this computer whose status is 1, the same set getTasks draws from;
	 * a null key set counts as 0.
	 */
	@Override
	public int getTaskCount() throws Exception
	{
		Set keyset = taskCache.keySet(new AndFilter(new EqualsFilter("getComputerId",Long.toString(computerId)),
				new EqualsFilter("getTaskStatus",(short) 1)));
		
		if(keyset == null)
		{
			return 0;
		}
		
		return keyset.size();
	}
	
	  /**
	   * Heartbeat: stamps the shared "FRONTSERVER" process entry with the current time and the
	   * running computer id, then puts it back; when no such entry exists nothing is created and
	   * the call does nothing.
	   */
	  @Override
	  public void setProcessInfo(Long computerId)  throws Exception{
		 
		  BProcessInfo pinfo=(BProcessInfo)processCache.get("FRONTSERVER");
		   if(pinfo==null)
			   return;
		   Calendar cal = Calendar.getInstance();	 
		   pinfo.setUpdateTime(cal.getTime());
		   pinfo.setRunComputerId(computerId);
		   processCache.put("FRONTSERVER", pinfo);
		   // Success message goes to standard output rather than the logger.
		   System.out.println("注册本采集服务器成功");
	  }

	  /**
	   * Only tests that the "FRONTSERVER" entry exists; its update time is not checked, so a front
	   * whose heartbeat stopped still counts as alive until the entry is removed.
	   */
	  @Override
	  public boolean isFrontAlive()  throws Exception{
		   BProcessInfo pinfo=(BProcessInfo)processCache.get("FRONTSERVER");
		   if(pinfo==null)
			   return false;
		   return true;
	  }

	  /**
	   * Returns the time last written by setProcessInfo, or null when the entry is missing, so a
	   * caller can judge staleness by comparing with the current time.
	   */
	  @Override
	  public Date getFrontServerTime()  throws Exception{
		   BProcessInfo pinfo=(BProcessInfo)processCache.get("FRONTSERVER");
		   if(pinfo==null)
			   return null;
		   return pinfo.getUpdateTime();
	  }
	
	
	/**
	 * Collects up to maxnum tasks assigned to this computer with status 1, filling in priority
	 * order: real-time type 1, then background type 4, then periodic type 0, starting each later
	 * group only if the quota is not yet met. Example: maxnum 5 with 3 real-time and 4 background
	 * tasks returns the 3 real-time plus the first 2 background. Because the count is checked
	 * after adding, maxnum 0 or below still returns one task when any exists.
	 */
	@Override
	public Collection getTasks(int maxnum) throws Exception
	{
		int count = 0;
		
		Collection taskList = new ArrayList();
		
		// Caps one poll at 1000 tasks whatever the caller asks.
		if(maxnum>1000) maxnum=1000;
		// One array reused for the three queries; every slot is reassigned before each query, so
		// the AllFilter built from it always sees the current three conditions.
		Filter[] filters = new Filter[3];
		
		//实时召测
		filters[0] = new EqualsFilter("getComputerId",Long.toString(computerId));
		filters[1] = new EqualsFilter("getTaskType",(short) 1);
		filters[2] = new EqualsFilter("getTaskStatus",(short) 1);
		
		// AllFilter requires all three conditions; entrySet fetches keys and values together, so
		// no second lookup per task is needed.
		Set eset = taskCache.entrySet(new AllFilter(filters));
		
		Iterator iter = eset.iterator();
		
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			TermTaskInfo task = (TermTaskInfo)entry.getValue();
			taskList.add(task);
			count ++;
			
			if(count >= maxnum)
			{
				break;
			}
		}
		
		// Quota already met by real-time tasks, so background and periodic tasks are not queried
		// at all.
		if(count >= maxnum)
		{
			return taskList;
		}
		
		
		//后台任务
		filters[0] = new EqualsFilter("getComputerId",Long.toString(computerId));
		filters[1] = new EqualsFilter("getTaskType",(short) 4);
		filters[2] = new EqualsFilter("getTaskStatus",(short) 1);
		
		Set gset = taskCache.entrySet(new AllFilter(filters));
		
		Iterator iter1 = gset.iterator();
		
		while(iter1.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter1.next();
			TermTaskInfo task = (TermTaskInfo)entry.getValue();
			taskList.add(task);
			count ++;
			
			if(count >= maxnum)
			{
				break;
			}
		}
		
		// Quota met after background tasks; periodic tasks are skipped.
		if(count >= maxnum)
		{
			return taskList;
		}

		//周期任务
		filters[0] = new EqualsFilter("getComputerId",Long.toString(computerId));
		filters[1] = new EqualsFilter("getTaskType",(short) 0);
		filters[2] = new EqualsFilter("getTaskStatus",(short) 1);
		
		Set periodSet = taskCache.entrySet(new AllFilter(filters));
		
		Iterator iter2 = periodSet.iterator();
		
		while(iter2.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter2.next();
			TermTaskInfo task = (TermTaskInfo)entry.getValue();
			taskList.add(task);
			count ++;
			
			if(count >= maxnum)
			{
				break;
			}
		}
		
		// Order within each group follows the iteration order of the set returned by the cache,
		// not the task id or start time.
		return taskList;

				
	}

	/**
	 * Bulk insert into the task cache; tasks whose ids are already present are replaced.
	 */
	@Override
	public void putAllTasks(Map tasks) throws Exception
	{
		taskCache.putAll(tasks);
	}


	/**
	 * Returns up to maxnum real-time tasks of every computer and status, walked through ResultSets
	 * so each task value is fetched by key only as it is reached; a task removed between the key
	 * query and its fetch is added as a null element.
	 */
	@Override
	public Collection getManualTasks(int maxnum) throws Exception
	{
		int count = 0;
		
		//实时召测
		Collection taskList = new ArrayList();
		Set keyset = taskCache.keySet(new EqualsFilter("getTaskType",(short) 1));
		
		if(keyset == null)
		{
			return taskList;
		}
		// Wrapping the keys lets the iterator below turn each key into its cached task lazily.
		Collection task_c = new ResultSets(keyset);
		Iterator iter = task_c.iterator();
		while(iter.hasNext())
		{
			taskList.add(iter.next());
			count ++;
			
			if(count >= maxnum)
			{
				break;
			}
		}
		
		return taskList;
	}
	
	/**
	 * Same as getManualTasks but for periodic tasks (type 0), again across every computer and
	 * status and with up to maxnum elements, possibly null.
	 */
	@Override
	public Collection getPeriodTasks(int maxnum) throws Exception
	{
		int count = 0;
		
		Collection taskList = new ArrayList();
		Set keyset = taskCache.keySet(new EqualsFilter("getTaskType",(short) 0));
		
		if(keyset == null)
		{
			return taskList;
		}
		
		Collection task_c = new ResultSets(keyset);
		Iterator iter = task_c.iterator();
		
		while(iter.hasNext())
		{
			taskList.add(iter.next());
			count ++;
			
			if(count >= maxnum)
			{
				break;
			}
		}
		
		return taskList;
	}

	/**
	 * Same filter as getTaskCount; true only when at least one task assigned to this computer has
	 * status 1.
	 */
	@Override
	public boolean isExistTasks() throws Exception
	{
		Set keyset = taskCache.keySet(new AndFilter(new EqualsFilter("getComputerId",Long.toString(computerId)),
				new EqualsFilter("getTaskStatus",(short) 1)));
		
		if(keyset == null)
		{
			return false;
		}
		else
		{
			if(keyset.size() == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
	}

	/**
	 * Collection view over a set of task-cache keys: size, isEmpty, contains and remove work on
	 * keys, while the iterator yields the task values looked up in taskCache. add, addAll,
	 * containsAll and retainAll return false without changing anything, and both toArray forms
	 * return null, so callers must iterate rather than copy it into an array.
	 */
	private class ResultSets implements Collection
	{
		private Set keySet;
		
		public ResultSets(Set keySet)
		{
			this.keySet = keySet;
		}
		
		@Override
		public boolean add(Object e)
		{
			return false;
		}

		@Override
		public boolean addAll(Collection c)
		{
			return false;
		}

		@Override
		public void clear()
		{
			// Delegates to the wrapped key set.
			keySet.clear();
		}

		@Override
		public boolean contains(Object o)
		{
			// A null element gives false without consulting the key set.
			if(o != null)
			{
				return keySet.contains(o);
			}
			
			return false;
		}

		@Override
		public boolean containsAll(Collection c)
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return keySet.isEmpty();
		}

		@Override
		public Iterator iterator()
		{
			return new ResultIterator(keySet.iterator());
		}

		@Override
		public boolean remove(Object o)
		{
			if(o != null)
			{
				return keySet.remove(o);
			}
			
			return false;
		}

		/**
		 * Removes keys of c one at a time and returns false at the first one that cannot be
		 * removed; keys already removed stay removed, and an empty c returns true.
		 */
		@Override
		public boolean removeAll(Collection c)
		{
			Iterator i = c.iterator();
			
			while(i.hasNext())
			{
				if(!remove(i.next()))
				{
					return false;
				}
			}
			
			return true;
		}

		@Override
		public boolean retainAll(Collection c)
		{
			return false;
		}

		/**
		 * Counts keys, so it can exceed the number of non-null values the iterator produces if
		 * tasks leave the cache meanwhile.
		 */
		@Override
		public int size()
		{
			return keySet.size();
		}

		@Override
		public Object[] toArray()
		{
			return null;
		}

		@Override
		public Object[] toArray(Object[] a)
		{
			return null;
		}
		
		
	}
	
	/**
	 * Turns a key iterator into a value iterator by looking each key up in taskCache at the moment
	 * next() is called.
	 */
	private class ResultIterator implements Iterator
	{
		private Iterator entryIterator;
		
		public ResultIterator(Iterator entryIterator)
		{
			this.entryIterator = entryIterator;
		}
		
		@Override
		public boolean hasNext()
		{
			return entryIterator.hasNext();
		}

		@Override
		public Object next()
		{
			Object key = entryIterator.next();
			
			// Null when the task has left the cache since the key set was taken.
			return taskCache.get(key);
		}

		@Override
		public void remove()
		{
			// Removes the key from the wrapped key set only; the task cache is not touched here.
			entryIterator.remove();
		}
	}

	/**
	 * Records a terminal's online or offline report from a gateway and returns true when the
	 * caller should treat it as a change: a first sighting, a changed online flag, or a changed
	 * gateway IP. An offline report from a gateway other than the cached one is ignored but also
	 * returns true.
	 */
	@Override
	public boolean updateTmnlStatus(String tmnl_asset_no, String gateIp,Short gatePort,
			Boolean status, String tmnlIp, String collMode) throws Exception {
		
		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnl_asset_no);
		
		if(tstatus == null)
		{
			// First report for this asset number: a full record is built from the report, stamped
			// with now and stored.
			tstatus = new ATmnlRealTime();
			tstatus.setIsOnline(status);
			tstatus.setGateIp(gateIp);
			tstatus.setTmnlAssetNo(tmnl_asset_no);
			tstatus.setTmnlIp(tmnlIp);
			tstatus.setGatePort(gatePort);
			tstatus.setCommMode(collMode);
			tstatus.setOnoffTime(new Date());
			
			log.info("第一次上线："+tmnl_asset_no +"在网关"+gateIp+(status?"上线":"离线"));
			
			tmnlStatusCache.put(tmnl_asset_no,tstatus);
			return true;
		}
		
		// Guards against a terminal that moved: if it is cached online on gateway A and gateway B
		// reports it offline, the cached record is left alone.
		if(status == false && !gateIp.equals(tstatus.getGateIp()))
		{
			log.info(tmnl_asset_no +"上报离线但IP与缓存中不同的不更新,上报地址="+gateIp+"/"+"缓存地址="+tstatus.getGateIp());
			return true;
		}
		
		// Old values are captured before the record is overwritten so the change test at the end
		// can compare them.
		Boolean oldStatus = tstatus.getIsOnline();
		String oldGateIp = tstatus.getGateIp();
		// A null terminal IP keeps the previously cached one; gate port, mode, time, online flag
		// and gate IP are always overwritten.
		if(tmnlIp != null)
		{
			tstatus.setTmnlIp(tmnlIp);
		}
		tstatus.setGatePort(gatePort);
		tstatus.setCommMode(collMode);
		tstatus.setOnoffTime(new Date());
		tstatus.setIsOnline(status);
		tstatus.setGateIp(gateIp);
		
		tmnlStatusCache.put(tmnl_asset_no,tstatus);
		
	    log.info(tmnl_asset_no+"在网关"+gateIp+(status?"上线":"离线"));
	    
	    // Example: cached online on gateway A, report online on A gives false; report offline from
	    // A, or online from another gateway, gives true.
	    if(!status.equals(oldStatus) || !gateIp.equals(oldGateIp))
	    {
	    	return true;
	    }
	    
		return false;
	}

	/**
	 * Resolves a terminal communication address to its RTmnlRun through the run cache, takes the
	 * first match, then queries the total-group row by total number and that terminal's asset
	 * number; null when either step finds nothing.
	 */
	@Override
	public EDataTotal getEDataTotal(String tmnlAddress, short totalNo)
			throws Exception {
		// findTmnlRunByAddr returns an empty list rather than null for an unknown address, so that
		// case ends at the tmnlrun null check below.
		Collection tmnlList = findTmnlRunByAddr(tmnlAddress);
		  
	    if(tmnlList == null)
	    {
	        log.error("没有找到地址："+tmnlAddress+" 的终端！");
	        return null;
	    }
	    RTmnlRun tmnlrun = null;
		  Iterator i = tmnlList.iterator();
		  
          if (i.hasNext()) {
        	  tmnlrun = (RTmnlRun) i.next();
          }
          
          if(tmnlrun == null)
          {
        	  log.error("没有找到地址："+tmnlAddress+" 的终端！");
        	  return null;
          }
	
		// Numeric total number is spliced in bare, the asset number in quotes; only the first row
		// returned is used.
		Collection totalList = statement.executeQuery("select * from EDataTotal where totalNo="+ 
				totalNo+" and tmnlAssetNo='"+tmnlrun.getTmnlAssetNo()+"' ;");
		if(totalList == null)
		{
			log.error("终端地址："+tmnlAddress +" 总加组号："+
					totalNo+" 没有找到！");
			return null;
		}
		
        i = totalList.iterator();
		
        if(i.hasNext())
        {
        	return (EDataTotal)i.next();
        }
        
        // A missing total group after a valid terminal is logged only at debug level, unlike the
        // error logged when the terminal itself is missing.
        log.debug("终端地址："+tmnlAddress +" 总加组号："+
				totalNo+" 没有找到！");
		return null;
	}
	/**
	 * Finds a measurement point by terminal address and point number, excluding data source 4; if
	 * several sources match, the first row returned wins, with no priority order, unlike
	 * getMpByAssetNo.
	 */
	@Override
	public EDataMp getMp(String tmnlAddress, short mpSn)
			throws Exception {
	    Collection tmnlList = findTmnlRunByAddr(tmnlAddress);
          
        if(tmnlList == null)
        {
            log.error("没有找到地址："+tmnlAddress+" 的终端！");
            return null;
        }
        RTmnlRun tmnlrun = null;
          Iterator i = tmnlList.iterator();
          
          if (i.hasNext()) {
              tmnlrun = (RTmnlRun) i.next();
          }
          
          if(tmnlrun == null)
          {
              log.error("没有找到地址："+tmnlAddress+" 的终端！");
              return null;
          }
  
	    Collection mpList = statement.executeQuery("select * from EDataMp where mpSn="+
	            mpSn+" and tmnlAssetNo='"+tmnlrun.getTmnlAssetNo()+"'"+
	            " and dataSrc <> 4 ;");
      if(mpList == null)
      {
          log.error("终端地址："+tmnlAddress +" 测量点号："+
                  mpSn+" 没有找到！");
          return null;
      }
      
      i = mpList.iterator();
      
      if(i.hasNext())
      {
    	  return (EDataMp)i.next();
      }
      
      log.debug("终端地址："+tmnlAddress +" 测量点号："+
              mpSn+" 没有找到！");
        return null;
	}
	/**
	 * Counterpart of getMp that accepts only data source 4 rows for the point, the same source
	 * getDcMpByAssetNo reads by key.
	 */
	@Override
	public EDataMp getDcMp(String tmnlAddress, short mpSn) throws Exception {
        Collection tmnlList = findTmnlRunByAddr(tmnlAddress);
          
        if(tmnlList == null)
        {
            log.error("没有找到地址："+tmnlAddress+" 的终端！");
            return null;
        }
        RTmnlRun tmnlrun = null;
          Iterator i = tmnlList.iterator();
          
          if (i.hasNext()) {
              tmnlrun = (RTmnlRun) i.next();
          }
          
          if(tmnlrun == null)
          {
              log.error("没有找到地址："+tmnlAddress+" 的终端！");
              return null;
          }
  
        Collection mpList = statement.executeQuery("select * from EDataMp where mpSn="+
                mpSn+" and tmnlAssetNo='"+tmnlrun.getTmnlAssetNo()+"'"+
                " and dataSrc = 4 ;");
      if(mpList == null)
      {
          log.error("终端地址："+tmnlAddress +" 测量点号："+
                  mpSn+" 没有找到！");
          return null;
      }
      
      i = mpList.iterator();
      
      if(i.hasNext())
      {
          return (EDataMp)i.next();
      }
      
      log.debug("终端地址："+tmnlAddress +" 测量点号："+
              mpSn+" 没有找到！");
        return null;
    }

	/**
	 * Direct key lookup by asset number; null when the terminal is not in the run cache.
	 */
	@Override
	public RTmnlRun getRTmnlRun(String tmnlAssetNo) throws Exception
	{
		return (RTmnlRun)rtmnlRunCache.get(tmnlAssetNo);
	}

	/**
	 * Gathers every run entry whose terminal address matches, in the cache's set order; callers
	 * use only the first, so terminals sharing an address resolve to an arbitrary one of them.
	 */
	private Collection findTmnlRunByAddr(String tmnlAddress) throws Exception
	{
		Set eset = rtmnlRunCache.entrySet(new EqualsFilter("getTerminalAddr", tmnlAddress));
		Collection list = new ArrayList();
		if(eset == null)
			return list;
		for(Object o : eset)
		{
			list.add(((Map.Entry)o).getValue());
		}
		return list;
	}

	/**
	 * Fills gateway and source routing for client-mode tasks. Mode 07 takes the terminal's network
	 * channel IP and port as source and the type-7 gateway computer. Modes 04 and 01 take the
	 * terminal's serial-server group, the type-4 or type-1 gateway, and the first free valid
	 * channel of that group, also writing the gateway into the terminal status cache. Any missing
	 * piece returns -1; every other mode returns 1 with no routing set.
	 */
	private int assClientTask(String tmnlAssetNo, TermTaskInfo info,String collMode,ATmnlRealTime tstatus) throws Exception
	{
		//判断采集方式 联网不判断离线。
   	 if(collMode.equalsIgnoreCase("07"))
   	 {
   	 TNetChannel tNetChannel= getNetChannel(tmnlAssetNo);
   	  if(tNetChannel==null)
   		 return -1;
   	  // Both IP and port of the network channel are required; either null rejects the task.
   	  if(tNetChannel.getIp()==null || tNetChannel.getPort()==null)
   		  return -1;
   	  // getGateComputer parses the mode text as an integer, so "07" selects gateway type 7.
   	  BComputerGroup  bComputerGroup =getGateComputer("07");
   	  if(bComputerGroup==null)
   		  return -1;
   	   info.setGateIp(bComputerGroup.getIpAddr());
   	   // Listen number is narrowed to short; values above 32767 wrap to negative ports.
   	   info.setGatePort((short)bComputerGroup.getListernNo().intValue());
   	   info.setSourceAddr(tNetChannel.getIp());
   	   info.setSourcePort(tNetChannel.getPort());
   	 }
   	 else  if(collMode.equalsIgnoreCase("04") ||collMode.equalsIgnoreCase("01"))
       {
   		 TMoxaTmnlChannel tDialChannel=getMoxaTmnlChannel(tmnlAssetNo);
   	  if(tDialChannel==null)
   		  return -1;
   		 BComputerGroup  bComputerGroup =getGateComputer(collMode);
       	  if(bComputerGroup==null)
       		  return -1;
      	   info.setGateIp(bComputerGroup.getIpAddr());
      	   info.setGatePort((short)bComputerGroup.getListernNo().intValue());
          // The channel is only chosen here, not reserved; updatePstnPort or updateTaskStatus
          // later marks it in use, so two tasks built in between can pick the same free channel.
          TMoxaGroupChannel groupChannel=getMoxaGroupChannel(tDialChannel.getGroupNo()); 
          if(groupChannel==null)
        	  return -1;
      	   info.setSourceAddr(groupChannel.getId().getTsIp());
      	   info.setSourcePort(groupChannel.getId().getTsPort());
      	   // Mode 04 sends the phone code and the channel's command port joined by "@", for
      	   // example phone code P and port 4001 give "P@4001"; mode 01 sends only the port number
      	   // as text.
      	   if(collMode.equalsIgnoreCase("04"))
      	   info.setAtCommand(tDialChannel.getPhoneCode()+"@"+groupChannel.getCmdPort());
      	   if(collMode.equalsIgnoreCase("01"))
      	   info.setAtCommand(Integer.toString(groupChannel.getCmdPort()));
      	   // When the caller passed a placeholder status created for a terminal with no cached
      	   // record, this put is what first stores it in the status cache.
      	   tstatus.setGateIp(bComputerGroup.getIpAddr());
      	   tstatus.setGatePort((short)bComputerGroup.getListernNo().intValue());
      	   tmnlStatusCache.put(tstatus.getTmnlAssetNo(),tstatus);
        }
		return 1;
	}
	/**
	 * Builds a real-time task (type 1, status 0, no computer assigned) for a terminal and stores
	 * it; returns the new task id, or -1 on any rejected check or exception. Modes 02 and 03 are
	 * server mode: they require a cached status with gateway IP and positive port, a positive
	 * funcCode, and a run date that is set and not in the future. Other modes get a placeholder
	 * status if none is cached and their routing from assClientTask.
	 */
	@Override
	public long referTask(String tmnlAssetNo, short funcCode, TaskInfo taskInfo) throws Exception
	{
		try{
		boolean serverMode=false;
		RTmnlRun  tmnlRun =getRTmnlRun(tmnlAssetNo);
		if(tmnlRun==null)
     	 return -1;
		if(taskInfo==null)
       	 return -1;
		String collMode=tmnlRun.getCollMode();
		if(collMode==null)
		{
       	 log.error("召唤任务通讯类型为空");
       	 return -1;
		}  	
       	 // Server mode means the gateway address comes from the terminal's cached online record
       	 // rather than from channel configuration.
       	 if(collMode.equals("02") || collMode.equals("03"))
       		 serverMode=true;
		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
		
		//主动模式	
       if((tstatus==null)&&!serverMode)
       {
    	tstatus = new ATmnlRealTime();
 		tstatus.setIsOnline(true);
 		tstatus.setTmnlAssetNo(tmnlAssetNo);
 		tstatus.setGatePort((short)0);
       }
       else //serverMode
       {
       if(tstatus==null)
    	   return -1;
       }
      
		log.debug("tmnlAssetNo:" + tmnlAssetNo);

		Calendar cal = Calendar.getInstance();
		
		 TermTaskInfo info = new TermTaskInfo();
		 // Ids come from the "SEQUENCE_WEB_TASK" sequence, shared with the other referTask
		 // overload, genHangupTask and genSmsActiveTask.
		 long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_WEB_TASK");
         info.setTaskId(taskId);
         info.setTaskType((short)1);
         info.setCpNo(tmnlAssetNo);
         info.setTmnlAssetNo(tmnlAssetNo);
         info.setTerminalAddr(tmnlRun.getTerminalAddr());
         info.setProtocol(tmnlRun.getProtocolCode());
         info.setCollMode(tmnlRun.getCollMode()); 
         // getTasks only returns status-1 tasks, so a task stored with status 0 here is not picked
         // up by that poll until its status changes.
         info.setTaskStatus((short)0);
         info.setTaskStartTimeForApp(cal.getTime());
         info.setCollMode(tmnlRun.getCollMode());        
         if(serverMode)
         {
        	  if(tstatus.getGateIp()==null)
        	  {
            	   log.error("召唤任务ip为空");
            	   return -1;
        	  }
        	  if((tstatus.getGatePort()==null) || tstatus.getGatePort()<=0)
        	  {
           	   log.error("召唤任务port<=0");
           	   return -1;
        	  }
        	  if(funcCode<=0)
        	  {
               	   log.error("召唤任务funcCode<=0");
               	   return -1;
            }
        	  if(tmnlRun.getRunDate()==null)
        	  {
            	  log.error("召唤任务，运行终端表的运行时间未填");
            	   return -1;
        	  }
        	  // A run date later than now rejects the task.
        	  if(tmnlRun.getRunDate().getTime()>System.currentTimeMillis())
        	  {
            	  log.error("召唤任务，运行终端表的运行时间大于当前时间");
            	   return -1;
        	  }        	  
        	  info.setGateIp(tstatus.getGateIp());
           	  info.setGatePort(tstatus.getGatePort());         	 
         }
         if(!serverMode)
         {
        	 int ret=assClientTask(tmnlAssetNo, info,collMode,tstatus);
        	 if(ret<=0)
        		 return -1;
         }
        
         
         info.setFuncCode(funcCode);
         boolean isPort = true;
         // A serial-server channel is marked in use only when TaskDispatch reports no task
         // executing for this terminal.
         if(!TaskDispatch.isExecuting(info.getTmnlAssetNo())){       	 
        	 if(info.getCollMode().equalsIgnoreCase("04") || info.getCollMode().equalsIgnoreCase("01"))
        	 {
        		 isPort = updatePstnPort(info, info.getCollMode());
        	 }
         }
        
        // The TaskInfo content is put before the task record, so once the task appears in
        // taskCache its content is already under the same id.
        taskInfoCache.put(taskId, taskInfo);
        taskCache.put(taskId, info);
 		return taskId;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 设置端口为使用中。
	 * @param info
	 */
	@Deprecated
	private boolean setPstnPort(TermTaskInfo info,String collMode)
	{
		if(collMode.equalsIgnoreCase("04"))
	   {
		    TDialGroupChannel dialchannel = TaskDispatch.getFreeDialChannel(info.getTmnlAssetNo());
			if(dialchannel!=null)
			{
			    Calendar cal = Calendar.getInstance();			
				info.setSourceAddr(dialchannel.getId().getTsIp());
			    info.setSourcePort(dialchannel.getId().getTsPort());
			    dialchannel.setIsUsed(Boolean.TRUE);
			    dialchannel.setUsedTime(cal.getTime());
				try
				{				
					statement.executeUpdate(TDialGroupChannel.class,dialchannel.getId(),dialchannel);
				}catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
			else
				return false;
	   }
		else
			return TaskDispatch.isFreeDDNChannel(info.getTmnlAssetNo());
		return true;
	}
	
	/**
	 * 更新端口为使用中。
	 * @param info
	 */
	private boolean updatePstnPort(TermTaskInfo info,String collMode)
	{
		if(collMode.equalsIgnoreCase("04") || collMode.equalsIgnoreCase("01"))
	   {
		   Calendar cal = Calendar.getInstance();			

		   TMoxaGroupChannelId id = new TMoxaGroupChannelId();
		   id.setTsIp(info.getSourceAddr());
		   id.setTsPort(info.getSourcePort());
			    TMoxaGroupChannel dialchannel = (TMoxaGroupChannel)tMoxaGroupChannel.get(id);
			    dialchannel.setIsUsed(Boolean.TRUE);
			    dialchannel.setUsedTime(cal.getTime());
				try
				{				
					statement.executeUpdate(TMoxaGroupChannel.class,dialchannel.getId(),dialchannel);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
		}
		else
			return false;
		return true;
	}

	/**
	 * Returns the content stored under the task id by one of the creation methods, or null.
	 */
	@Override
	public TaskInfo getTaskInfo(long taskId) throws Exception
	{
		return (TaskInfo)taskInfoCache.get(taskId);
	}

	/**
	 * Stores a computer's monitor snapshot keyed by its Integer id; a null id is ignored.
	 */
	@Override
	public void setMonitorInfo(Integer computerId, MonitorInfoBean monitorInfoBean) {
		if(computerId==null)
			return;
		log.debug("设置计算机结点信息："+monitorInfoBean.toString());
		computerInfoCache.put(computerId,monitorInfoBean);
	}

	/**
	 * Returns null, not an empty list, when the monitor cache is empty; entries removed between
	 * reading the key set and fetching them are skipped.
	 */
	@Override
	public List<MonitorInfoBean> getMonitorInfo() {
		if(computerInfoCache.size()<=0)
			return null;
		List<MonitorInfoBean> monitorInfoBeans = new ArrayList<MonitorInfoBean>();
		Set computerSet = computerInfoCache.keySet();
		Iterator iter = computerSet.iterator();
		while(iter.hasNext()){
			MonitorInfoBean monitorInfoBean = (MonitorInfoBean)computerInfoCache.get(iter.next());
			if(monitorInfoBean==null)
				continue;
			monitorInfoBeans.add(monitorInfoBean);
		}
		return monitorInfoBeans;
	}

	/**
	 * Replaces the cached status record for the asset number with the given one.
	 */
	@Override
	public void setTmnlStatus(String tmnlAssetNo, ATmnlRealTime tstatus) {
		log.debug("设置网关机终端上线信息："+tstatus.getGateIp()+tstatus.getGatePort());
		tmnlStatusCache.put(tmnlAssetNo,tstatus);
	}

	/**
	 * For serial-server modes 04 and 01 returns a newly built record holding only the asset number
	 * and online true, without reading the status cache; other modes return the cached record. An
	 * unknown terminal or missing mode throws inside the try and yields null.
	 */
	@Override
	public ATmnlRealTime getTmnlStatus(String tmnlAssetNo) {
		try{
			RTmnlRun tmnl = getRTmnlRun(tmnlAssetNo);
			if(tmnl.getCollMode().equals("04") || tmnl.getCollMode().equals("01")){
				ATmnlRealTime atmnl = new ATmnlRealTime();
				atmnl.setTmnlAssetNo(tmnlAssetNo);
				atmnl.setIsOnline(true);
				return atmnl;
			}
			return (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Snapshot of every cached terminal status, skipping keys whose value vanished before it was
	 * fetched.
	 */
	@Override
	public List<ATmnlRealTime> getAllTmnlStatus() {
		List<ATmnlRealTime> tmnlStatuses = new ArrayList<ATmnlRealTime>();
		Set tmnlkeyset = tmnlStatusCache.keySet();
		Iterator iter = tmnlkeyset.iterator();
		while(iter.hasNext()){
			ATmnlRealTime tmnlStatus = (ATmnlRealTime)tmnlStatusCache.get(iter.next());
			if(tmnlStatus==null)
				continue;
			tmnlStatuses.add(tmnlStatus);
		}
		return tmnlStatuses;
	}

	/**
	 * Stores each response under its task id, first defaulting a missing error code to OK and a
	 * missing send time to now; a later response for the same task replaces the earlier one.
	 */
	@Override
	public  void returnTaskResponse(List<Response> responses) throws Exception
	{
		// Same cache as the responseCache field, fetched by the Response class name.
		NamedCache reponse = CacheFactory.getCache(Response.class.getName());
		for(Response response:responses)
		{
			if(response.getErrorCode() == null) response.setErrorCode(ErrorCode.OK);
			if(response.getSendTime() == null) response.setSendTime(Calendar.getInstance().getTime());
			
			reponse.put(response.getTaskId(),response);
			// Logs the cache object's text rather than the individual response.
			log.debug("应用服务收到应答："+reponse.toString());
		}
	}

	/**
	 * Returns the first dedicated-line channel row for the asset number, or null.
	 */
	@Deprecated
	private TDdnChannel getDdnChannel(String tmnlAssetNo) throws Exception{
		Collection mpList = statement.executeQuery("select * from "+
	            "TDdnChannel where tmnlAssetNo='"+tmnlAssetNo+"';");
	      
	      if(mpList == null)
	      {
	          log.error("终端资产号："+tmnlAssetNo+" 未配置专线通道！");
	          return null;
	      }
	      
	      Iterator i = mpList.iterator();
	      
	      if(i.hasNext())
	      {
	    	  return (TDdnChannel)i.next();
	      }
	      return null;
	}

	/**
	 * Returns the first dial channel row for the asset number, or null.
	 */
	@Deprecated
	private TDialChannel getDialChannel(String tmnlAssetNo) throws Exception {
        Collection list = statement.executeQuery("select * from "+
                "TDialChannel where tmnlAssetNo='"+tmnlAssetNo+"';");
      
	      if(list == null)
	      {
	          log.error("终端资产号："+tmnlAssetNo+" 未配置拨号通道！");
	          return null;
	      }
	      
	      Iterator i = list.iterator();
	      
	      if(i.hasNext())
	      {
	    	  return (TDialChannel)i.next();
	      }
	      return null;
    }
	/**
	 * Returns the first unused (isUsed 0) dial-group channel in the group, or null; the group
	 * number is compared as quoted text.
	 */
	@Deprecated
	private TDialGroupChannel getGroupDialChannel(short groupNo) throws Exception{
        Collection list = statement.executeQuery("select * from "+
                "TDialGroupChannel where dialGroupNo='"+groupNo+"' and  isUsed =0;");
      
	      if(list == null)
	      {
	          log.error("未找到拨号组："+groupNo);
	          return null;
	      }
	      
	      Iterator i = list.iterator();
	      
	      if(i.hasNext())
	      {
	    	  return (TDialGroupChannel)i.next();
	      }
	      return null;
    }
    
	
	/**
	 * Looks up the terminal's serial-server channel entry by asset number; with several entries
	 * the first key in set order is used, and none gives null.
	 */
	private TMoxaTmnlChannel getMoxaTmnlChannel(String tmnlAssetNo) throws Exception {
        Set  keyset =tMoxaTmnlChannel.keySet(new EqualsFilter("getTmnlAssetNo"
       		 ,tmnlAssetNo));
         if(keyset==null)
        	 return null;
         TMoxaTmnlChannel tmnlChannel=null;
         Iterator ite=keyset.iterator();
         if(ite.hasNext())
         {
        	 Object key=ite.next();
        	 tmnlChannel = (TMoxaTmnlChannel)tMoxaTmnlChannel.get(key);
         }
		return tmnlChannel;
     }

	
	/**
	 * Picks the first channel in the group that is both unused and valid; it is not marked here,
	 * so the caller must reserve it.
	 */
	private TMoxaGroupChannel getMoxaGroupChannel(short groupNo) throws Exception{
        Filter[] filters = new Filter[3];
		filters[0] = new EqualsFilter("getGroupNo",Short.valueOf(groupNo));
		filters[1] = new EqualsFilter("getIsUsed",Boolean.FALSE);
		filters[2] = new EqualsFilter("getIsValid",Boolean.TRUE);
		Set  eset =tMoxaGroupChannel.keySet(new AllFilter(filters));
		Iterator iter = eset.iterator();
		if(iter.hasNext())
		    return (TMoxaGroupChannel) tMoxaGroupChannel.get(iter.next());
		return null;
    }

	/**
	 * Returns the first network channel row for the asset number, or null.
	 */
	private TNetChannel getNetChannel(String tmnlAssetNo) throws Exception{
        Collection list = statement.executeQuery("select * from "+
                "TNetChannel where tmnlAssetNo='"+tmnlAssetNo+"';");
      
	      if(list == null)
	      {
	          log.error("终端资产号："+tmnlAssetNo+" 未配置网络通道！");
	          return null;
	      }
	      
	      Iterator i = list.iterator();
	      
	      if(i.hasNext())
	      {
	    	  return (TNetChannel)i.next();
	      }
	      return null;
    }
    
	/**
	 * Finds the gateway computer whose group type is '1' and whose gate type equals the mode code
	 * as a number, for example "04" becomes 4; a non-numeric code throws NumberFormatException to
	 * the caller. Only the first row is considered: if it lacks an IP or listen number, null is
	 * returned even when a later row is complete.
	 */
	private BComputerGroup getGateComputer(String collComm) throws Exception{
        Collection list = statement.executeQuery("select * from BComputerGroup where groupType='1' and gateType =" +
        		Integer.parseInt(collComm.trim())+";");
      
	      if(list == null)
	      {
	          log.error("通讯类型为"+collComm+" 的网关机未配置！");
	          return null;
	      }
	      Iterator i = list.iterator();
	      
	      if(i.hasNext())
	      {
	    	 BComputerGroup bComputerGroup = (BComputerGroup)i.next();
	    	 if(bComputerGroup.getIpAddr()!=null && bComputerGroup.getListernNo()!= null)
	             return bComputerGroup;
	         else
	             return null;
	      } else {
	          return null;
	      }
    }
	
	/**
	 * Same flow as referTask but the task is created with status 1 and assigned to the computer
	 * named by computerName, so that computer's getTasks can pick it up. The serial-server channel
	 * is marked in use without checking whether the terminal is already executing, and a future
	 * run date is logged only at debug level. An unknown computer name gives computerId "0".
	 */
	@Override
	public long referTask(String tmnlAssetNo, short funcCode,
			TaskInfo taskInfo, String computerName) throws Exception {
		try
		{
	     boolean serverMode=false;
		 RTmnlRun  tmnlRun =getRTmnlRun(tmnlAssetNo);
		if(tmnlRun==null)
     	 return -1;
		
		if(taskInfo==null)
       	 return -1;
		String collMode=tmnlRun.getCollMode();
		if(collMode==null)
		{
       	 log.error("召唤任务通讯类型为空");
       	 return -1;
		}  	
       	 if(collMode.equals("02") || collMode.equals("03"))
       		 serverMode=true;

		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
		
       if((tstatus==null)&&!serverMode)
       {
    	tstatus = new ATmnlRealTime();
 		tstatus.setIsOnline(true);
 		tstatus.setTmnlAssetNo(tmnlAssetNo);
 		tstatus.setGatePort((short)0);
       }
       else  
       {
       if(tstatus==null)
    	   return -1;
       } 
       
		log.debug("tmnlAssetNo:" + tmnlAssetNo);


		Calendar cal = Calendar.getInstance();
		 
		 TermTaskInfo info = new TermTaskInfo();
		 long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_WEB_TASK");
         info.setTaskId(taskId);
         info.setTaskType((short)1);
         info.setCpNo(tmnlAssetNo);
         info.setTmnlAssetNo(tmnlAssetNo);
         info.setTerminalAddr(tmnlRun.getTerminalAddr());
         info.setProtocol(tmnlRun.getProtocolCode());
         info.setTaskStatus((short)1);
         info.setTaskStartTimeForApp(cal.getTime());
         info.setCollMode(tmnlRun.getCollMode());
         
         if(serverMode)
         {
        	 if(tstatus.getGateIp()==null)
       	  {
           	   log.error("召唤任务ip为空");
           	   return -1;
       	  }
       	  if((tstatus.getGatePort()==null) || tstatus.getGatePort()<=0)
       	  {
          	   log.error("召唤任务port<=0");
          	   return -1;
       	  }
       	  if(funcCode<=0)
       	  {
              	   log.error("召唤任务funcCode<=0");
              	   return -1;
           }
       	  if(tmnlRun.getRunDate()==null)
       	  {
            	  log.error("召唤任务，运行终端表的运行时间未填");
            	   return -1;
        	  }
        	  if(tmnlRun.getRunDate().getTime()>System.currentTimeMillis())
        	  {
            	  // Unlike the other overload, this rejection is logged at debug level, so it will
            	  // not show at error level.
            	  log.debug("召唤任务，运行终端表的运行时间大于当前时间");
            	   return -1;
        	  }
        	  info.setGateIp(tstatus.getGateIp());
           	  info.setGatePort(tstatus.getGatePort());
         }
         if(!serverMode)
         {
        	 int ret=assClientTask(tmnlAssetNo, info,collMode,tstatus);
        	 if(ret<=0)
        		 return -1;
         }
         
         // Reserves the channel chosen by assClientTask; the boolean result is not checked.
         if(info.getCollMode().equalsIgnoreCase("04") || info.getCollMode().equalsIgnoreCase("01"))
         {
             updatePstnPort(info, info.getCollMode());	 
         }
         
		 info.setFuncCode(funcCode);
		 // Resolved per call through a query, independent of this instance's own computerId.
		 info.setComputerId(Long.toString(getComputerIdByName(computerName)));
		 // collMode was already set from the same run entry before routing; this repeats it.
		 try{
			 info.setCollMode(tmnlRun.getCollMode());
		 }catch(Exception e){
			 
		 }
		 
         taskInfoCache.put(taskId, taskInfo);
         taskCache.put(taskId, info);
 		return taskId;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Removes every task record and, under the same key, its TaskInfo content, going through the
	 * statement helper rather than the cache's own remove; responses are left in place.
	 */
	@Override
	public void clearAllTasks() throws Exception {
		Set keyset = taskCache.keySet();
		
		Iterator i = keyset.iterator();
		
		while(i.hasNext())
		{
			Object key = i.next();
			statement.removeValueByKey(TermTaskInfo.class, key);
			statement.removeValueByKey(TaskInfo.class, key);
		}
		
	}

	/**
	 * Removes real-time (type 1) tasks of every computer together with their content.
	 */
	@Override
	public void clearManualTasks() throws Exception {
		Set keyset = taskCache.keySet(new EqualsFilter("getTaskType",(short) 1));
		
		Iterator i = keyset.iterator();
		
		while(i.hasNext())
		{
			Object key = i.next();
			statement.removeValueByKey(TermTaskInfo.class, key);
			statement.removeValueByKey(TaskInfo.class, key);
		}
		
	}

	/**
	 * Removes periodic (type 0) tasks of every computer together with their content.
	 */
	@Override
	public void clearPeriodTasks() throws Exception {
		Set keyset = taskCache.keySet(new EqualsFilter("getTaskType",(short) 0));
		
		Iterator i = keyset.iterator();
		
		while(i.hasNext())
		{
			Object key = i.next();
			statement.removeValueByKey(TermTaskInfo.class, key);
			statement.removeValueByKey(TaskInfo.class, key);
		}
		
	}

	/**
	 * Stores each response under its task id; a null or empty list does nothing, and a later
	 * response for the same id in the list overwrites an earlier one.
	 */
	@Override
	public void setResponse(List<Response> responses) throws Exception
	{
		if(responses==null)
			return;
		if(responses.size()<=0)
			return;
		Response response =null;
		long taskId = -1;
		for(int i=0;i<responses.size();i++){
			response = responses.get(i);
			taskId = response.getTaskId();
			responseCache.put(taskId, response);
		}

	}

	@Override
	public Response getResponse(long taskId) throws Exception
	{
		return (Response)responseCache.get(taskId);
	}

	/**
	 * Looks up each id and skips missing ones, so the result can be shorter than taskIds and its
	 * positions need not line up with the ids.
	 */
	@Override
	public List<Response> getResponse(List<Long> taskIds) throws Exception
	{
		List<Response> responses = new ArrayList<Response>();
		Iterator iter = taskIds.iterator();
		while(iter.hasNext()){
			Response response = (Response)responseCache.get(iter.next());
			if(response==null)
				continue;
			responses.add(response);
		}
		return responses;
	}

	/**
	 * Removes every stored response through the statement helper.
	 */
	@Override
	public void clearResponse() throws Exception
	{
		Set keyset = responseCache.keySet();
		
		Iterator i = keyset.iterator();
		
		while(i.hasNext())
		{
			Object key = i.next();
			statement.removeValueByKey(Response.class, key);
		}
	}

	/**
	 * Delegates to the statement helper's subscription for the "MY_REMOVE_TOPIC" topic.
	 */
	@Override
	public Object getDelMessage() throws Exception
	{
		return statement.subscriberMessage("MY_REMOVE_TOPIC");
	}

	/**
	 * Delegates to the statement helper's subscription for the "MY_UPDATE_TOPIC" topic.
	 */
	@Override
	public Object getUpdateMessage() throws Exception
	{
		return statement.subscriberMessage("MY_UPDATE_TOPIC");
	}

	/**
	 * Direct key lookup of the data-source "4" entry for the point; logs and returns null when
	 * absent.
	 */
	@Override
	public EDataMp getDcMpByAssetNo(String tmnlAssetNo, short mpSn)
			throws Exception {
        EDataMpId id=new EDataMpId();    
        id.setMpSn(mpSn);
        id.setDataSrc("4");
        id.setTmnlAssetNo(tmnlAssetNo);           
        EDataMp mp = (EDataMp)edatampCache.get(id);
        if (mp == null) {
            log.error("终端资产号：" + tmnlAssetNo + " 测量点号：" + mpSn
                    + " 没有找到！");
            return null;
        }
        return mp;
	}
	/**
	 * Point 0 reads only the data-source "0" entry. Other points try sources "1", "2", "3" and "5"
	 * in that order and return the first found, skipping source 4, which getDcMpByAssetNo serves.
	 * Example: with entries only for sources 3 and 5, the source-3 point is returned; with none,
	 * an error is logged and null returned.
	 */
	@Override
	public EDataMp getMpByAssetNo(String tmnlAssetNo, short mpSn)
			throws Exception {
        EDataMpId id=new EDataMpId();
        if(mpSn==0)
        {
        	id.setDataSrc(Integer.toString(0));
        	id.setMpSn(mpSn);
        	id.setTmnlAssetNo(tmnlAssetNo);
    		return (EDataMp)edatampCache.get(id);            
        }
		//取得高优先的.
		id.setDataSrc(Integer.toString(1));
		id.setMpSn(mpSn);
		id.setTmnlAssetNo(tmnlAssetNo);
		EDataMp mp = (EDataMp)edatampCache.get(id);
		if(mp==null)
		{
			id.setDataSrc(Integer.toString(2));
			mp = (EDataMp)edatampCache.get(id);
			if(mp==null)
			{
				id.setDataSrc(Integer.toString(3));
				mp = (EDataMp)edatampCache.get(id);
				if(mp==null)
				{
	                id.setDataSrc(Integer.toString(5));
	                mp = (EDataMp)edatampCache.get(id);   
					if(mp ==null)
					{
						log.error("终端资产号："+tmnlAssetNo+" 测量点号："+
								mpSn+" 没有找到！");
					}
					return mp;
					
				}
				return mp;
			}
			return mp;
		}
		return mp;
	}

	/**
	 * True when the cluster service reports it is running; any exception while obtaining the
	 * cluster is printed and treated as false.
	 */
	@Override
	public boolean isCacheRunning() {
		try
		{
		Cluster cluster = CacheFactory.getCluster();
		return cluster.isRunning();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins the cluster if needed, then returns this JVM's member id, or -1 when the cluster is
	 * not running.
	 */
	@Override
	public int getCacheMemNo() throws Exception{
		CacheFactory.ensureCluster();
		Cluster cluster1 = CacheFactory.getCluster(); 
		if (cluster1.isRunning()){
			Member localMember = cluster1.getLocalMember();
			return localMember.getId(); 
		}
		return -1;
	}

	/**
	 * Marks offline every cached terminal status whose gateway IP and port match the "ip:port"
	 * text; text with no colon is ignored, parts after the second are ignored, and a non-numeric
	 * port throws NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setTmnlOffLine(String gate) throws Exception {
		NamedCache tmnlCache = CacheFactory.getCache(ATmnlRealTime.class.getName());
		String[] gatestr = gate.split(":");
		if(gatestr.length < 2)
			return;
		String gateIp = gatestr[0];
		String gatePort = gatestr[1];
		Filter ipFilter = new EqualsFilter("getGateIp", gateIp);
		// The port is compared as a Short, so it must match the type returned by getGatePort for
		// the filter to hit.
		Filter portFilter = new EqualsFilter("getGatePort", Short.valueOf(gatePort));
		final InvocableMap.EntryProcessor updaterProcessor =
               new UpdaterProcessor("setIsOnline",
               Boolean.valueOf(false));
		Filter andfilter =new AndFilter(ipFilter,portFilter);

		// invokeAll runs the setter inside the cache on every matching entry at once, without
		// fetching the records here.
		tmnlCache.invokeAll(andfilter, updaterProcessor);
	}
	
	/**
	 * Reads the "COMMON" cache under the key asset number + ":" + communication address; any value
	 * other than an EDataMp, including a missing one, gives null.
	 */
	@Override
	public EDataMp getMpByAddr(String tmnlAssetNo, String commAddr) throws Exception
	{
		NamedCache cache = CacheFactory.getCache("COMMON");
		Object vo = cache.get(tmnlAssetNo+":"+commAddr);
		if(vo instanceof EDataMp)
			return (EDataMp)vo;
		else 
		    return null;		
	}

	/**
	 * Returns the first data-source "1" point whose communication address matches, in key-set
	 * order; matches from other sources are skipped, and none gives null.
	 */
	@Override
	public EDataMp getMpByAddr(String commAddr) throws Exception {
		Filter addrFilter = new EqualsFilter("getCommAddr",commAddr);
		Set keySet = edatampCache.keySet(addrFilter);
		Iterator iter = keySet.iterator();
		while(iter.hasNext())
		{
			EDataMpId mpid =(EDataMpId)iter.next();
			if(mpid.getDataSrc().equalsIgnoreCase("1"))
				return (EDataMp)edatampCache.get(mpid);
		}		
		return null;
	}

	/**
	 * Reads only the data-source "1" entry for the point, with none of the fallback order used by
	 * getMpByAssetNo.
	 */
	@Override
	public EDataMp getCMeterBySn(String tmnlAssetNo, short mpSn)
			throws Exception {	         
    	 EDataMpId id=new EDataMpId();
		 id.setDataSrc(Integer.toString(1));
		 id.setMpSn(mpSn);
		 id.setTmnlAssetNo(tmnlAssetNo);
		 return (EDataMp)edatampCache.get(id);
	}

	/**
	 * Sets the registration status of the meter keyed by asset number and first communication
	 * address and puts it back; an unknown meter is ignored.
	 */
	@Override
	public void updateCMeterStatus(String tmnlAssetNo, String commAddr,
			boolean status) throws Exception {
		CMeterId  id = new CMeterId();
		id.setTmnlAssetNo(tmnlAssetNo);
		id.setCommAddr1(commAddr);
		CMeter meter = (CMeter)cmeterCache.get(id);
		if(meter == null)
			return;
		meter.setRegStatus(status);
		cmeterCache.put(id, meter);

	}

	/**
	 * KeyExtractor applies getTmnlAssetNo to the key, not the value. The result is the matching
	 * point count minus one, for example 5 entries give 4 and none gives 0; the key query runs
	 * twice.
	 */
	@Override
	public long getMeterNumByTmnlAssetNo(String tmnlAssetNo) throws Exception {
		KeyExtractor ve = new KeyExtractor("getTmnlAssetNo");
		Filter filter = new EqualsFilter(ve,tmnlAssetNo);
		return edatampCache.keySet(filter).size()>0?(edatampCache.keySet(filter).size()-1):0;
	}

	/**
	 * Loads every CMeter of the terminal through Hibernate with a bound parameter and closes the
	 * session before returning the list.
	 */
	@Override
	public List getAllMeterByTmnlAssetNo(String tmnlAssetNo) throws Exception {
		List<CMeter> meterList = new ArrayList<CMeter>();
		Session session = HibernateUtil.getSession();
		String sqlStr = " from CMeter where id.tmnlAssetNo=:tmnlAssetNo";
		Query query = session.createQuery(sqlStr);
		query.setParameter("tmnlAssetNo", tmnlAssetNo);
		meterList = query.list();
		HibernateUtil.closeSession();
		return meterList;
	}

	/**
	 * Returns a lazy ResultSets view over tasks of every computer whose terminal address matches;
	 * iterating it fetches each task from the cache, and null is returned only when the key query
	 * returns null.
	 */
	@Override
	public Collection getTasksByAddress(String address) throws Exception {
		 Set keyset = taskCache.keySet(
				 new EqualsFilter("getTerminalAddr",address));
		 if(keyset!=null)
			 return new ResultSets(keyset);
		 else
			 return null;
	}

	/**
	 * Direct key lookup of the total group by asset number and total number.
	 */
	@Override
	public EDataTotal getEDataTotalByTmnlAssetNo(String tmnlAssetNo,
			short totalNo) throws Exception {
		EDataTotalId totalId=new EDataTotalId();
		totalId.setTmnlAssetNo(tmnlAssetNo);
		totalId.setTotalNo(totalNo);
		return (EDataTotal)totalCache.get(totalId);
	}

	/**
	 * Builds a task whose type is the afn argument, with protocol "0" and status 0, routed to the
	 * gateway in the terminal's cached status; there is no server/client split, channel lookup or
	 * computer assignment, and a missing status or gateway IP gives -1.
	 */
	@Override
	public long genHangupTask(String tmnlAssetNo,short afn,
			TaskInfo taskInfo) throws Exception {
		try
		{
			RTmnlRun  tmnlRun =getRTmnlRun(tmnlAssetNo);
			if(tmnlRun==null)
		     	 return -1;
			if(taskInfo==null)
		       	 return -1;
			String collMode=tmnlRun.getCollMode();
			if(collMode==null)
			{
		   	 log.error("召唤任务通讯类型为空");
		   	 return -1;
			}  	
				ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
				if((tstatus == null) || (tstatus.getGateIp() == null))
				{
					log.error("终端不在线，或终端未关联网关机。。。");
					return -1;
				}				
				log.debug("tmnlAssetNo:" + tmnlAssetNo);
				Calendar cal = Calendar.getInstance();				 
				 TermTaskInfo info = new TermTaskInfo();
				 long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_WEB_TASK");
		         info.setTaskId(taskId);
		         info.setTaskType(afn);
		         info.setCpNo(tmnlAssetNo);
		         info.setTmnlAssetNo(tmnlAssetNo);
		         info.setTerminalAddr(tmnlRun.getTerminalAddr());
		         info.setProtocol("0");
		         info.setCollMode(tmnlRun.getCollMode());
		         info.setTaskStatus((short)0);
		         info.setTaskStartTimeForApp(cal.getTime());
		         info.setCollMode(tmnlRun.getCollMode());
		         info.setGateIp(tstatus.getGateIp());
		         info.setGatePort(tstatus.getGatePort());
		         taskInfoCache.put(taskId, taskInfo);
		         taskCache.put(taskId, info);
		 		return taskId;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Writes a status record for a terminal address not found in the run data through the
	 * statement helper under that address; the record carries gateway, online flag and time but no
	 * asset number.
	 */
	@Override
	public void updateNoRecTmnlStatus(String addr, String gateIp,
			Short gatePort, Boolean status) throws Exception {
		 ATmnlRealTime tstatus = new ATmnlRealTime();
		 tstatus.setGateIp(gateIp);
		 tstatus.setGatePort(gatePort);
		 tstatus.setIsOnline(status);
		 tstatus.setOnoffTime(new Date());
			log.info("缓存中无此终端："+addr+" 在网关"+gateIp
                    +(status?" 上线":" 离线"));
		 statement.executeUpdate(addr, tstatus);
	}
	
	/**
	 * Loads the meter with the given meter id through Hibernate; the query is listed twice, and no
	 * match closes the session and throws an exception.
	 */
	@Override
	public CMeter getCMeterByMeterID(long meterid) throws Exception {
		Session session = HibernateUtil.getSession();
		String sqlStr = " from CMeter where meterId ='"+meterid+"'";
		Query query = session.createQuery(sqlStr);
		if (query.list().size() == 0) {
			HibernateUtil.closeSession();
			throw new Exception("未找到对应表计！");
		}
		CMeter meter = (CMeter)query.list().get(0);
		HibernateUtil.closeSession();
		return meter;
	}
	/**
	 * Resolves the point with getMpByAssetNo's source priority, then loads the meter by that
	 * point's meter id; Pn is narrowed to short, so 70000 becomes 4464.
	 */
	@Override
	public CMeter getCMeterByTmnlAndPn(String tmnlAsstNo, int Pn) throws Exception{
		EDataMp edataMp=getMpByAssetNo(tmnlAsstNo,(short)Pn);
		return getCMeterByMeterID(edataMp.getMeterId());
	}

	/**
	 * Returns every key in the "COMMON" cache as a string; that cache also holds the asset:address
	 * keys read by getMpByAddr, and those appear here too.
	 */
	@Override
	public List getAllNoRecTmnl() throws Exception {
		NamedCache cache = CacheFactory.getCache("COMMON");
		List addrList = new ArrayList();
	    Set tmnlSet = cache.keySet();
	    Iterator iter = tmnlSet.iterator();
	    while (iter.hasNext()) {
	      String tmnlAddr = (String)iter.next();
	      addrList.add(tmnlAddr);
	    }
	    return addrList;
	}

	/**
	 * Reads the status record stored under the address in the "COMMON" cache.
	 */
	@Override
	public ATmnlRealTime getNoRecTmnlStatus(String addr) throws Exception {
		NamedCache cache = CacheFactory.getCache("COMMON");
	    return (ATmnlRealTime)cache.get(addr);
	}

	/**
	 * Direct key lookup by collector id; a miss is logged and null returned.
	 */
	@Override
	public RExecOtherDev getRExecOtherDev(long collID)
			throws Exception {
		RExecOtherDev otherDev = (RExecOtherDev)rotherDevCache.get(collID);
		if(otherDev==null)
		{
			log.error("采集器编号：" + collID
                    + " 未找对对应采集器！");
		}
		return otherDev;
	}
		
	//根据RTmnlRun的TerminalId，
	//从RExecOtherDev的PreId找到对应的采集设备集合。
	@Override
	public RExecOtherDev[]  getRExecOtherDev(String tmnlAssetNo) throws Exception {
		RTmnlRun tmnl = getRTmnlRun(tmnlAssetNo);
		Filter addrFilter = new EqualsFilter("getPreId",Long.parseLong(tmnl.getTerminalId()));
		Set keySet = rotherDevCache.keySet(addrFilter);
		RExecOtherDev[]data=new RExecOtherDev[keySet.size()];
		int index = 0;
		for(Object key:keySet)
		{
			data[index++]=(RExecOtherDev)rotherDevCache.get(key);
		}
		return data;
	}

	//根据TmnlAssetNo和meterId求对应的1-N那项。
	@Override
	public RTmnlCollMetReg getRTmnlCollMetReg(String tmnlAssetNo, long meterID)
			throws Exception {
		RExecOtherDev[]otherDevs = getRExecOtherDev(tmnlAssetNo);
		for(RExecOtherDev dev:otherDevs)
		{
			RTmnlCollMetRegId id = new RTmnlCollMetRegId();
			id.setMeterId(meterID);
			id.setTmnlAssetNo(tmnlAssetNo);
			id.setCollectorId(dev.getCollectorId());
			//1-N关系表的主键：终端资产号、meterid(EDataMp)、采集器编号(RExecOtherDev)。
			RTmnlCollMetReg reg = (RTmnlCollMetReg)rcollmetRegCache.get(id);
			if(reg!=null)
				return reg;
		}		
		return null;
	}

	/**
	 * Chains point → relation → collector → terminal run entry and copies the meter address,
	 * collector address and the relation's data unit, consumer index and data block numbers
	 * (narrowed to short) into one TmnlCollMeter.
	 */
	@Override
	public TmnlCollMeter getTmnlCollMeter(String tmnlAssetNo, int Pn)
			throws Exception {
		EDataMp mp = getMpByAssetNo(tmnlAssetNo,(short)Pn);
		RTmnlCollMetReg metReg =  getRTmnlCollMetReg(tmnlAssetNo,mp.getMeterId());
		RExecOtherDev otherDev =  getRExecOtherDev(metReg.getId().getCollectorId().longValue());
		RTmnlRun tmnl = getRTmnlRun(tmnlAssetNo);
		TmnlCollMeter meter = new TmnlCollMeter();
		meter.setMeterSn(Pn);
		meter.setMeterAddr(mp.getCommAddr());
		meter.setTmnlAssetNo(tmnlAssetNo);
		meter.setTmnlAddr(tmnl.getTerminalAddr());
		meter.setCollAddr(otherDev.getCommAddr());
		meter.setDataUnitIdx(metReg.getDataUnitNo().shortValue());
		meter.setConsIdx(metReg.getConsIdx().shortValue());
		meter.setDataBlockNo(metReg.getDataBlockNo().shortValue());
		return meter;
	}

	/**
	 * Never returns null: a missing channel yields a new empty TMoxaGroupChannel, so callers
	 * cannot tell absence from a blank entry except by its fields.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TMoxaGroupChannel getMoxaGroupChannel(String moxaIp, int moxaPort) {
        NamedCache channelCache = CacheFactory.getCache(TMoxaGroupChannel.class.getName());	     
		TMoxaGroupChannelId  id = new TMoxaGroupChannelId();
		id.setTsIp(moxaIp);
		id.setTsPort(moxaPort);
        TMoxaGroupChannel channel = ((TMoxaGroupChannel)channelCache.get(id));
        if(channel==null)
        	channel = new TMoxaGroupChannel();
		return channel;
	}

	//短信激活维护类型为8的
	@Override
	public long genSmsActiveTask(String tmnlAssetNo) throws Exception {
		try{	
			RTmnlRun tmnlRun =getRTmnlRun(tmnlAssetNo);
			if(tmnlRun==null)
				return -1;
			TaskInfo taskInfo = new TaskInfo();
			Map<Short, List<Item>> itemMap = new HashMap<Short, List<Item>>();
			itemMap.put((short)38,null);   //维护类型为8的编号为38.
			Map<Short, Map<Short, List<Item>>> pnFuncs=new HashMap<Short, Map<Short, List<Item>>>();
			pnFuncs.put((short)0, itemMap);
			Calendar cal = Calendar.getInstance();	
            taskInfo.setPnFuncs(pnFuncs);
            taskInfo.setStartTime(cal.getTime()); 
            taskInfo.setPointNum((short)1);
            taskInfo.setFreezingType((short)1);
			log.debug("tmnlAssetNo:" + tmnlAssetNo);
			TermTaskInfo info = new TermTaskInfo();
			long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_WEB_TASK");
	        info.setTaskId(taskId);
	        info.setTaskType((short)1);
	        info.setCpNo(tmnlAssetNo);
	        info.setTmnlAssetNo(tmnlAssetNo);
	        info.setTerminalAddr(tmnlRun.getTerminalAddr());
	        info.setProtocol(tmnlRun.getProtocolCode());
	        info.setCollMode("08");
	        info.setTaskStatus((short)0);
	        info.setTaskStartTimeForApp(cal.getTime());
	        info.setFuncCode(5);
	        BComputerGroup bComputerGroup = getGateComputer("08");
	        if(bComputerGroup==null)
	            return -1; 
	        info.setGateIp(bComputerGroup.getIpAddr());
	        info.setGatePort((short)bComputerGroup.getListernNo().intValue());
	        BComputerGroup computer = TaskDispatch.TaskDispatchSample();
	    	if(computer!=null)
	    	{
	    		info.setComputerId(Integer.toString(computer.getComputerId().intValue()));
	    		info.setTaskStatus((short)1);
	    	}
	        taskInfoCache.put(taskId, taskInfo);
	        taskCache.put(taskId, info);
			return taskId;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Builds a background task (type 4, ids from "SEQUENCE_BACKGROUND_TASK") with the same checks
	 * as referTask, except that mode 09 also counts as server mode. When TaskDispatch reports
	 * nothing executing for the terminal, the older setPstnPort reserves a channel for 04/01, and
	 * if that succeeds DispatchBackGroundTask assigns a computer and status 1. Only the task
	 * record is stored; no TaskInfo content is put.
	 */
	@Override
	public long referBackGroundTask(String tmnlAssetNo, short funcCode)
			throws Exception {
		try
		{
	     boolean serverMode=false;
		 RTmnlRun  tmnlRun =getRTmnlRun(tmnlAssetNo);
		if(tmnlRun==null)
     	 return -1;
		
		String collMode=tmnlRun.getCollMode();
		if(collMode==null)
		{
       	 log.error("召唤任务通讯类型为空");
       	 return -1;
		}  	
       	 if(collMode.equals("02") || collMode.equals("03") || collMode.equals("09"))
       		 serverMode=true;
		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
		
       if((tstatus==null)&&!serverMode)
       {
    	tstatus = new ATmnlRealTime();
 		tstatus.setIsOnline(true);
 		tstatus.setTmnlAssetNo(tmnlAssetNo);
 		tstatus.setGatePort((short)0);
       }
       else
       {
       if(tstatus==null)
    	   return -1;
       } 
       
		log.debug("tmnlAssetNo:" + tmnlAssetNo);


		Calendar cal = Calendar.getInstance();
		 
		 TermTaskInfo info = new TermTaskInfo();
		 long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_BACKGROUND_TASK");
         info.setTaskId(taskId);
         info.setTaskType((short)4);
         info.setCpNo(tmnlAssetNo);
         info.setTmnlAssetNo(tmnlAssetNo);
         info.setTerminalAddr(tmnlRun.getTerminalAddr());
         info.setProtocol(tmnlRun.getProtocolCode());
         info.setCollMode(tmnlRun.getCollMode()); 
         info.setTaskStatus((short)0);
         info.setTaskStartTimeForApp(cal.getTime());
         info.setCollMode(tmnlRun.getCollMode());        
         if(serverMode)
         {
        	  if(tstatus.getGateIp()==null)
        	  {
            	   log.error("召唤任务ip为空");
            	   return -1;
        	  }
        	  if((tstatus.getGatePort()==null) || tstatus.getGatePort()<=0)
        	  {
           	   log.error("召唤任务port<=0");
           	   return -1;
        	  }
        	  if(funcCode<=0)
        	  {
               	   log.error("召唤任务funcCode<=0");
               	   return -1;
            }
        	  if(tmnlRun.getRunDate()==null)
        	  {
            	  log.error("召唤任务，运行终端表的运行时间未填");
            	   return -1;
        	  }
        	  if(tmnlRun.getRunDate().getTime()>System.currentTimeMillis())
        	  {
            	  log.error("召唤任务，运行终端表的运行时间大于当前时间");
            	   return -1;
        	  }        	  
        	  info.setGateIp(tstatus.getGateIp());
           	  info.setGatePort(tstatus.getGatePort());         	 
         }
         if(!serverMode)
         {
        	 int ret=assClientTask(tmnlAssetNo, info,collMode,tstatus);
        	 if(ret<=0)
        		 return -1;
         }
         
         
         info.setFuncCode(funcCode);
         
         boolean isPort = true;
         //判断任务是否已经执行
         if(!TaskDispatch.isExecuting(info.getTmnlAssetNo())){
        	 //判断任务的通讯类型是否是拨号，是拨号则判断有无空闲通道。
        	 if(info.getCollMode().equalsIgnoreCase("04") || info.getCollMode().equalsIgnoreCase("01"))
        		 isPort=setPstnPort(info,info.getCollMode());
        	 // A failed channel reservation leaves the task stored with status 0 and no computer.
        	 if(isPort)
        	 {
        	BComputerGroup computer = TaskDispatch.DispatchBackGroundTask();
        	if(computer!=null){
				log.info("分配后台任务前置机："+computer.getComputerName());
				info.setComputerId(Integer.toString(computer.getComputerId().intValue()));
				info.setTaskStatus((short)1);
        	}
        	 }
         }
        // Stored even when no computer was assigned.
        taskCache.put(taskId, info);
 		return taskId;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
		
	}
	/**
	 * Background-task variant assigned directly to the computer named by computerName with status
	 * 1, without TaskDispatch; channels for 04/01 are reserved with setPstnPort without checking
	 * whether the terminal is executing, and an unknown name gives computerId "0".
	 */
	@Override
	public long referBackGroundTask(String tmnlAssetNo, short funcCode,String computerName)
			throws Exception {
		try
		{
	     boolean serverMode=false;
		 RTmnlRun  tmnlRun =getRTmnlRun(tmnlAssetNo);
		if(tmnlRun==null)
     	 return -1;
		String collMode=tmnlRun.getCollMode();
		if(collMode==null)
		{
       	 log.error("召唤任务通讯类型为空");
       	 return -1;
		}  	
       	 if(collMode.equals("02") || collMode.equals("03") || collMode.equals("09"))
       		 serverMode=true;
		ATmnlRealTime tstatus = (ATmnlRealTime)tmnlStatusCache.get(tmnlAssetNo);
       if((tstatus==null)&&!serverMode)
       {
    	tstatus = new ATmnlRealTime();
 		tstatus.setIsOnline(true);
 		tstatus.setTmnlAssetNo(tmnlAssetNo);
 		tstatus.setGatePort((short)0);
       }
       else  
       {
       if(tstatus==null)
    	   return -1;
       } 
       
		log.debug("tmnlAssetNo:" + tmnlAssetNo);

		Calendar cal = Calendar.getInstance();
		 
		 TermTaskInfo info = new TermTaskInfo();
		 long taskId=SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_BACKGROUND_TASK");
		 log.debug("background  taskId:" + taskId);
         info.setTaskId(taskId);
         info.setTaskType((short)4);
         info.setCpNo(tmnlAssetNo);
         info.setTmnlAssetNo(tmnlAssetNo);
         info.setTerminalAddr(tmnlRun.getTerminalAddr());
         info.setProtocol(tmnlRun.getProtocolCode());
         info.setTaskStatus((short)1);
         info.setTaskStartTimeForApp(cal.getTime());
         info.setCollMode(tmnlRun.getCollMode());
         if(serverMode)
         {
        	  if(tstatus.getGateIp()==null)
        	  {
            	   log.error("召唤任务ip为空");
            	   return -1;
        	  }
        	  if((tstatus.getGatePort()==null) || tstatus.getGatePort()<=0)
        	  {
           	   log.error("召唤任务port<=0");
           	   return -1;
        	  }
        	  if(funcCode<=0)
        	  {
               	   log.error("召唤任务funcCode<=0");
               	   return -1;
            }
        	  if(tmnlRun.getRunDate()==null)
        	  {
            	  log.error("召唤任务，运行终端表的运行时间未填");
            	   return -1;
        	  }
        	  if(tmnlRun.getRunDate().getTime()>System.currentTimeMillis())
        	  {
            	  log.debug("召唤任务，运行终端表的运行时间大于当前时间");
            	   return -1;
        	  }        	  
        	  info.setGateIp(tstatus.getGateIp());
           	  info.setGatePort(tstatus.getGatePort());
         }
         if(!serverMode)
         {
        	 int ret=assClientTask(tmnlAssetNo, info,collMode,tstatus);
        	 if(ret<=0)
        		 return -1;
         }
         
         if(info.getCollMode().equalsIgnoreCase("04") || info.getCollMode().equalsIgnoreCase("01"))
         {
             // Reserves the channel through setPstnPort; its boolean result is not checked.
             setPstnPort(info, info.getCollMode());	 
         }
         
		 info.setFuncCode(funcCode);
		 info.setComputerId(Long.toString(getComputerIdByName(computerName)));
		 try{
			 info.setCollMode(tmnlRun.getCollMode());
		 }catch(Exception e){
			 
		 }
		 
         taskCache.put(taskId, info);

 		return taskId;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Direct key lookup of the protocol item by protocol name; null when absent.
	 */
	@Override
	public BCommProtocolItem getProtocolItemName(String protocolName) throws Exception{
		return (BCommProtocolItem)bCommProtocolItemCache.get(protocolName);
	}
	
	
}
