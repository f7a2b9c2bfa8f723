/*
 * Lazily creates one shared generator that keeps a KeyInfo per sequence name and returns that
 * sequence's next key. On first use of a name it reads the record from the Coherence cache named
 * after BSequenceInfo. For four known names with no record, it stores a default with its own
 * range, a block size of 50 and cycling on.
 */
package com.evmeren.ami.front.util;

import com.evmeren.ami.database.map.basicdata.BSequenceInfo;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.HashMap;
import java.util.Map;

public class SequenceUtils {
	
	private static SequenceUtils _instance =null;
	
	private Map<String, KeyInfo> keyMap = new HashMap<String, KeyInfo>(20);
	
	private static NamedCache seqCache;
	
	private SequenceUtils()
    {
		seqCache = CacheFactory.getCache(BSequenceInfo.class.getName());
    }
	public static synchronized SequenceUtils getInstance() {
		if(_instance==null) {
			_instance = new SequenceUtils();
		}
		return _instance;
	}
	
	public synchronized long getNextKeyValue(String seq_name) throws Exception {
		KeyInfo keyInfo = null;
		// Each name gets one KeyInfo, which is reused, so keys come from its reserved block until
		// that block runs out.
		if(keyMap.containsKey(seq_name)) {
			keyInfo = keyMap.get(seq_name);
		}else {
			/*
			 * 内存缓存中不存在key
			 */
			BSequenceInfo info  = (BSequenceInfo)seqCache.get(seq_name);
			// Names other than the four below get a record with only the name set.
			if(info==null) {
				info  = new BSequenceInfo();
				info.setSequenceName(seq_name);

				if(seq_name.equals("SEQUENCE_BACKGROUND_TASK")){
					info.setSequenceName("SEQUENCE_BACKGROUND_TASK");
					info.setInitailVal(4000000L);
					info.setMaxVal(4999999L);
					info.setCacheSize(50L);
					// The current value starts at the initial value plus one, so KeyInfo's first
					// block here is 4000002..4000051.
					info.setCurrentVal(4000001L);
					info.setIsCycle(true);
	                seqCache.put("SEQUENCE_BACKGROUND_TASK", info);
				}else if(seq_name.equals("SEQUENCE_TASK")){
					info.setSequenceName("SEQUENCE_TASK");
					info.setInitailVal(1000000L);
					info.setMaxVal(1999999L);
					info.setCacheSize(50L);
					info.setCurrentVal(1000001L);
					info.setIsCycle(true);
	                seqCache.put("SEQUENCE_TASK", info);
				}else if(seq_name.equals("SEQUENCE_WEB_TASK")){
					info.setSequenceName("SEQUENCE_WEB_TASK");
					info.setInitailVal(2000000L);
					info.setMaxVal(2999999L);
					info.setCacheSize(50L);
					info.setCurrentVal(2000001L);
					info.setIsCycle(true);
	                seqCache.put("SEQUENCE_WEB_TASK", info);
				}else if(seq_name.equals("RECALL_TASK")){
					info.setSequenceName("RECALL_TASK");
					info.setInitailVal(3000000L);
					info.setMaxVal(3999999L);
					info.setCacheSize(50L);
					info.setCurrentVal(3000001L);
					info.setIsCycle(true);
	                seqCache.put("RECALL_TASK", info);
				}
			}

			keyInfo = new KeyInfo(info);
			keyMap.put(seq_name, keyInfo);
		}

		return keyInfo.getNextSequence();
	}
	
	public static void main(String[] args) {
		// Makes this process a storage-disabled Coherence member before any cache is used, then
		// prints ten background-task keys.
		System.setProperty("tangosol.coherence.distributed.localstorage", "false");
		for(int i=0; i<10; i++) {
			long x=0;
			try {
				x = SequenceUtils.getInstance().getNextKeyValue("SEQUENCE_BACKGROUND_TASK");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(x);
		}
	}
}
