package com.evmeren.ami.cache;

import com.evmeren.ami.cache.event.AbstractCacheMapListener;
import com.evmeren.ami.cache.event.EventType;

import java.util.Collection;

/**
 * 缓存操作接口：每个数据类的记录保存在以其类全名命名的缓存中。
 */
public interface IStatement {

	/**
	 * Runs "select * from ClassSimpleName [where condition] ;" over the cache of that class.
	 */
	public Collection executeQuery(String query) throws Exception;

	public Object getValueByKey(Class cls, Object key) throws Exception;

	public void removeValueByKey(Class cls, Object key) throws Exception;

	public void executeUpdate(Class cls, Object key, Object value) throws Exception;

	/**
	 * Writes into the cache named COMMON.
	 */
	public void executeUpdate(String key, Object value) throws Exception;

	public void addCacheMapListerener(Class cls, AbstractCacheMapListener listener, EventType type) throws Exception;

	public Object subscriberMessage(String topic) throws Exception;
}
