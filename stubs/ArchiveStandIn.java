/*
 * STAND-IN for the archive database and the loader that fills the caches from it; neither is part
 * of this project. It starts a storage-enabled member, handing the serving to Coherence's own cache
 * server, loads the records of a plain data file (archive-sample.txt beside it by default) into the
 * caches named by their classes, writes the CMeter rows into the H2 meter table, and stays up.
 *
 * A record is one line: "package.Class [key] | property=value | ...", the class under
 * com.evmeren.ami.database.map. A key written after the class is a String (process names);
 * otherwise a row with an id is keyed by its id object, and any other row by its first property,
 * typed as its setter takes it. "id.name=value" sets a property of the row's id.
 */
import com.evmeren.ami.database.HibernateUtil;
import com.evmeren.ami.database.map.basicdata.CMeter;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.DefaultCacheServer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ArchiveStandIn {

	private static final String MAP_PACKAGE = "com.evmeren.ami.database.map.";

	public static void main(String[] args) throws Exception {
		System.setProperty("coherence.distributed.localstorage", "true");
		DefaultCacheServer.startServerDaemon().waitForServiceStart();
		String file = args.length > 0 ? args[0] : "stubs/archive-sample.txt";
		Session session = HibernateUtil.getSession();
		Transaction tx = session.beginTransaction();
		int count = 0;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\|");
			String[] head = fields[0].trim().split("\\s+");
			Object row = Class.forName(MAP_PACKAGE + head[0]).getDeclaredConstructor().newInstance();
			Object key = head.length > 1 ? head[1] : null;
			for (int i = 1; i < fields.length; i++) {
				String[] pair = fields[i].split("=", 2);
				Object value = setProperty(row, pair[0].trim(), pair[1].trim());
				if (key == null && i == 1) {
					key = value;
				}
			}
			if (head.length == 1 && hasMethod(row, "getId")) {
				key = row.getClass().getMethod("getId").invoke(row);
			}
			CacheFactory.getCache(row.getClass().getName()).put(key, row);
			if (row instanceof CMeter) {
				session.merge(row);
			}
			count++;
		}
		tx.commit();
		HibernateUtil.closeSession();
		System.out.println("档案替身已装入 " + count + " 条记录，保持运行（Ctrl+C 退出）");
		// 保持运行，由 Coherence 缓存服务提供数据
		Thread.currentThread().join();
	}

	private static Object setProperty(Object target, String name, String text) throws Exception {
		int dot = name.indexOf('.');
		if (dot > 0) {
			String outer = name.substring(0, dot);
			Method getter = target.getClass().getMethod("get" + Character.toUpperCase(outer.charAt(0)) + outer.substring(1));
			Object nested = getter.invoke(target);
			if (nested == null) {
				nested = getter.getReturnType().getDeclaredConstructor().newInstance();
				findSetter(target, outer).invoke(target, nested);
			}
			return setProperty(nested, name.substring(dot + 1), text);
		}
		Method setter = findSetter(target, name);
		Class type = setter.getParameterTypes()[0];
		Object value;
		if (type == String.class) {
			value = text;
		} else if (type == Date.class) {
			value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} else {
			value = type.getMethod("valueOf", String.class).invoke(null, text);
		}
		setter.invoke(target, value);
		return value;
	}

	private static Method findSetter(Object target, String name) throws NoSuchMethodException {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + setter);
	}

	private static boolean hasMethod(Object target, String name) {
		try {
			target.getClass().getMethod(name);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}
}
