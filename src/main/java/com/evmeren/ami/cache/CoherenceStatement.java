package com.evmeren.ami.cache;

import com.evmeren.ami.cache.event.AbstractCacheMapListener;
import com.evmeren.ami.cache.event.EventType;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.topic.Subscriber;
import com.tangosol.util.filter.MapEventFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one shared statement over the Coherence caches. Each row class is kept in the cache named
 * by its full class name; executeQuery finds the class among the map packages by its simple name
 * and compares loosely as SQL does: 1 matches '1', and a Boolean reads as 1 or 0.
 */
public class CoherenceStatement implements IStatement {

	private static final String COMMON_CACHE = "COMMON";
	private static final String[] MAP_PACKAGES = { "com.evmeren.ami.database.map.basicdata.",
			"com.evmeren.ami.database.map.measurepoint.", "com.evmeren.ami.database.map.runcontrol.",
			"com.evmeren.ami.database.map.terminalparam." };
	private static final Pattern QUERY = Pattern.compile("\\s*select\\s+\\*\\s+from\\s+(\\w+)\\s*(?:where\\s+(.*?))?\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern TOKEN = Pattern.compile("'[^']*'|<>|[=()]|[^\\s=<>()']+");
	// 订阅消息的等待时间（秒）
	private static final long MESSAGE_WAIT_SECONDS = 1;
	private static CoherenceStatement m_sharedInstance;

	private Map<String, Subscriber> subscribers = new HashMap<String, Subscriber>();
	private Map<String, CompletableFuture> pendingMessages = new HashMap<String, CompletableFuture>();

	private CoherenceStatement() {
	}

	public static synchronized CoherenceStatement getSharedInstance() {
		if (m_sharedInstance == null)
			m_sharedInstance = new CoherenceStatement();
		return m_sharedInstance;
	}

	public Collection executeQuery(String query) throws Exception {
		Matcher matcher = QUERY.matcher(query);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("无法解析的查询语句：" + query);
		}
		List<String> tokens = new ArrayList<String>();
		if (matcher.group(2) != null) {
			Matcher token = TOKEN.matcher(matcher.group(2));
			while (token.find()) {
				tokens.add(token.group());
			}
		}
		Collection result = new ArrayList();
		Iterator i = CacheFactory.getCache(findMapClass(matcher.group(1)).getName()).values().iterator();
		while (i.hasNext()) {
			Object row = i.next();
			if (tokens.isEmpty() || new Condition(tokens, row).matchesOr()) {
				result.add(row);
			}
		}
		return result;
	}

	public Object getValueByKey(Class cls, Object key) throws Exception {
		return CacheFactory.getCache(cls.getName()).get(key);
	}

	public void removeValueByKey(Class cls, Object key) throws Exception {
		CacheFactory.getCache(cls.getName()).remove(key);
	}

	public void executeUpdate(Class cls, Object key, Object value) throws Exception {
		CacheFactory.getCache(cls.getName()).put(key, value);
	}

	public void executeUpdate(String key, Object value) throws Exception {
		CacheFactory.getCache(COMMON_CACHE).put(key, value);
	}

	public void addCacheMapListerener(Class cls, AbstractCacheMapListener listener, EventType type) throws Exception {
		CacheFactory.getCache(cls.getName()).addMapListener(listener, new MapEventFilter(type.getMask()), false);
	}

	/**
	 * Subscribes to the topic on the first call for it; afterwards each call returns the next
	 * message published there, or null when none arrives within a short wait. A receive still
	 * waiting then is kept for the next call, so no message is lost.
	 */
	public synchronized Object subscriberMessage(String topic) throws Exception {
		Subscriber subscriber = subscribers.get(topic);
		if (subscriber == null) {
			subscriber = CacheFactory.getConfigurableCacheFactory().ensureTopic(topic).createSubscriber();
			subscribers.put(topic, subscriber);
		}
		CompletableFuture future = pendingMessages.remove(topic);
		if (future == null) {
			future = subscriber.receive();
		}
		Subscriber.Element element;
		try {
			element = (Subscriber.Element) future.get(MESSAGE_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			// 未收到的消息留给下一次调用
			pendingMessages.put(topic, future);
			return null;
		}
		element.commit();
		return element.getValue();
	}

	private static Class findMapClass(String simpleName) throws ClassNotFoundException {
		for (String pkg : MAP_PACKAGES) {
			try {
				return Class.forName(pkg + simpleName);
			} catch (ClassNotFoundException e) {
				// 继续在下一个包中查找
			}
		}
		throw new ClassNotFoundException(simpleName);
	}

	/**
	 * Reads the property from the row, or from the row's id when the row has no such property.
	 */
	private static Object readProperty(Object row, String name) throws Exception {
		String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			return row.getClass().getMethod(getter).invoke(row);
		} catch (NoSuchMethodException e) {
			Object id = row.getClass().getMethod("getId").invoke(row);
			return id.getClass().getMethod(getter).invoke(id);
		}
	}

	private static boolean looseEquals(Object value, String literal) {
		String text = value instanceof Boolean ? (((Boolean) value).booleanValue() ? "1" : "0") : value.toString();
		if (text.equals(literal)) {
			return true;
		}
		try {
			return new BigDecimal(text).compareTo(new BigDecimal(literal)) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Evaluates the where condition on one row: or over and over comparisons and parentheses.
	 */
	private static class Condition {
		private final List<String> tokens;
		private final Object row;
		private int pos = 0;

		Condition(List<String> tokens, Object row) {
			this.tokens = tokens;
			this.row = row;
		}

		boolean matchesOr() throws Exception {
			boolean result = matchesAnd();
			while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("or")) {
				pos++;
				result = matchesAnd() | result;
			}
			return result;
		}

		private boolean matchesAnd() throws Exception {
			boolean result = matchesComparison();
			while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("and")) {
				pos++;
				result = matchesComparison() & result;
			}
			return result;
		}

		private boolean matchesComparison() throws Exception {
			String name = tokens.get(pos++);
			if (name.equals("(")) {
				boolean result = matchesOr();
				pos++;
				return result;
			}
			String operator = tokens.get(pos++);
			String literal = tokens.get(pos++);
			if (literal.startsWith("'")) {
				literal = literal.substring(1, literal.length() - 1);
			}
			Object value = readProperty(row, name);
			// 与SQL相同，空值既不等于也不不等于任何值
			if (value == null) {
				return false;
			}
			return looseEquals(value, literal) == operator.equals("=");
		}
	}
}
