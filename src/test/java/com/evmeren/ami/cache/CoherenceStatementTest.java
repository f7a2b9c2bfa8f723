/*
 * Tests CoherenceStatement, which runs SQL-like select text over Coherence named caches named
 * after each class and forwards cache changes to listeners. Each query test first clears the cache
 * of the class it uses, because caches are shared by every test in the JVM, then puts rows and
 * checks which ones come back. The queries show loose comparison: quoted and unquoted numbers
 * match, booleans compare with 0, and names missing from a row are read from its id. Listener
 * events arrive on their own schedule, so the last test polls before asserting.
 */
package com.evmeren.ami.cache;

import static com.evmeren.ami.front.taskschedule.TaskManagerTest.computer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmeren.ami.cache.event.AbstractCacheMapListener;
import com.evmeren.ami.cache.event.EventType;
import com.evmeren.ami.database.map.basicdata.BComputerGroup;
import com.evmeren.ami.database.map.measurepoint.EDataMp;
import com.evmeren.ami.database.map.measurepoint.EDataMpId;
import com.evmeren.ami.database.map.terminalparam.TDdnChannel;
import com.evmeren.ami.database.map.terminalparam.TDialGroupChannel;
import com.evmeren.ami.database.map.terminalparam.TDialGroupChannelId;
import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class CoherenceStatementTest {

	/**
	 * One shared instance serves every test, so cache contents carry over between tests unless
	 * they are cleared.
	 */
	private final CoherenceStatement statement = CoherenceStatement.getSharedInstance();

	/**
	 * Runs the query and collects the computer id of each row into a sorted set, so the assertions
	 * ignore the order rows come back in.
	 */
	private TreeSet<Integer> computerIds(String query) throws Exception {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Object row : statement.executeQuery(query)) {
			ids.add(((BComputerGroup) row).getComputerId());
		}
		return ids;
	}

	@Test
	public void queriesCompareLooselyWithAndOrAndParentheses() throws Exception {
		// Cleared first because computer() writes into the same shared cache that other test
		// classes use.
		CacheFactory.getCache(BComputerGroup.class.getName()).clear();
		// Judged by the queries below, the arguments are computer id, status, group type and gate
		// type. The name comes out as pc plus the id, so computer 5 is pc5.
		computer(1, 1, 2, 0);
		computer(2, 0, 6, 0);
		computer(3, 0, 2, 0);
		computer(4, 1, 1, 7);
		computer(5, 0, 5, 0);
		// Status 0 with group 2 or 6 picks computer 2 (group 6) and computer 3 (group 2). Computer
		// 5 has group 5, and computers 1 and 4 have status 1. The result is right only if the
		// parenthesised or is evaluated before the and.
		assertEquals(new TreeSet<Integer>(List.of(2, 3)),
				computerIds("select * from BComputerGroup where computerStatus=0 and (groupType=2 or groupType=6) ;"));
		// A leading space in the query must be accepted. Only computer 1 has status 1 together
		// with group 2.
		assertEquals(new TreeSet<Integer>(List.of(1)),
				computerIds(" select * from BComputerGroup where computerStatus=1 and (groupType=2 or groupType=6) ;"));
		// Quoted '1' matches the numeric group type, so comparison is by value, not by type.
		// Computer 4 is the only row with gate type 7.
		assertEquals(new TreeSet<Integer>(List.of(4)), computerIds("select * from BComputerGroup where groupType='1' and gateType =7;"));
		assertEquals(new TreeSet<Integer>(List.of(5)), computerIds("select * from BComputerGroup where computerName='pc5' ;"));
		// With no where clause, all five rows in the cache come back.
		assertEquals(5, statement.executeQuery("select * from BComputerGroup ;").size());

		NamedCache dialCache = CacheFactory.getCache(TDialGroupChannel.class.getName());
		dialCache.clear();
		// Ports 1 and 2 go in dial group 3 and port 3 in group 4; only port 1 is marked used.
		for (int port = 1; port <= 3; port++) {
			TDialGroupChannel channel = new TDialGroupChannel();
			channel.setId(new TDialGroupChannelId());
			channel.getId().setTsPort(port);
			channel.setDialGroupNo((short) (port == 3 ? 4 : 3));
			channel.setIsUsed(port == 1);
			dialCache.put(channel.getId(), channel);
		}
		// isUsed =0 compares a boolean with 0, so false must match 0. Together with
		// dialGroupNo='3' only port 2 qualifies. The doubled space checks that extra whitespace is
		// accepted.
		Collection free = statement.executeQuery("select * from TDialGroupChannel where dialGroupNo='3' and  isUsed =0;");
		assertEquals(1, free.size());
		assertEquals(Integer.valueOf(2), ((TDialGroupChannel) free.iterator().next()).getId().getTsPort());
	}

	@Test
	public void namesMissingFromTheRowAreReadFromItsId() throws Exception {
		NamedCache cache = CacheFactory.getCache(EDataMp.class.getName());
		cache.clear();
		// The two rows share terminal Q1 and point 3 and differ only in data source, which lives
		// on the id rather than the row.
		for (String dataSrc : new String[] { "1", "4" }) {
			EDataMp mp = new EDataMp();
			mp.setId(new EDataMpId());
			mp.getId().setTmnlAssetNo("Q1");
			mp.getId().setMpSn((short) 3);
			mp.getId().setDataSrc(dataSrc);
			cache.put(mp.getId(), mp);
		}
		// mpSn, tmnlAssetNo and dataSrc are all id fields. The <> 4 condition keeps the row with
		// source "1", which means the text source is compared loosely with the number 4.
		Collection mps = statement.executeQuery("select * from EDataMp where mpSn=3 and tmnlAssetNo='Q1' and dataSrc <> 4 ;");
		assertEquals(1, mps.size());
		assertEquals("1", ((EDataMp) mps.iterator().next()).getId().getDataSrc());
		// Equality on the same field picks the other row, source "4".
		mps = statement.executeQuery("select * from EDataMp where mpSn=3 and tmnlAssetNo='Q1' and dataSrc = 4 ;");
		assertEquals("4", ((EDataMp) mps.iterator().next()).getId().getDataSrc());
	}

	@Test
	public void classWithNoRowsGivesEmptyResult() throws Exception {
		// Clearing first means the class has no rows, and the query must return an empty
		// collection rather than null or an error.
		CacheFactory.getCache(TDdnChannel.class.getName()).clear();
		assertTrue(statement.executeQuery("select * from TDdnChannel where tmnlAssetNo='none';").isEmpty());
	}

	@Test
	public void listenerReceivesInsertUpdateWithOldValueAndDelete() throws Exception {
		// Synchronized because listener callbacks may run on a different thread from the test.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		// Registered for all event kinds; the update callback receives both the old and the new
		// value.
		statement.addCacheMapListerener(TDdnChannel.class, new AbstractCacheMapListener<TDdnChannel>() {
			public void EntryInsert(Object key, TDdnChannel value) {
				events.add("insert " + key + " " + value.getTsIp());
			}

			public void EntryUpdate(Object key, TDdnChannel oldValue, TDdnChannel newValue) {
				events.add("update " + key + " " + oldValue.getTsIp() + "->" + newValue.getTsIp());
			}

			public void EntryDelete(Object key, TDdnChannel value) {
				events.add("delete " + key + " " + value.getTsIp());
			}
		}, EventType.ALL);
		TDdnChannel channel = new TDdnChannel();
		channel.setTsIp("a");
		// The first write under key 9 should raise an insert. The second should raise an update
		// whose old value still reads a. The removal should raise a delete carrying b.
		statement.executeUpdate(TDdnChannel.class, 9L, channel);
		channel.setTsIp("b");
		statement.executeUpdate(TDdnChannel.class, 9L, channel);
		statement.removeValueByKey(TDdnChannel.class, 9L);
		// Events are delivered asynchronously, so the test waits up to 50 times 100 ms, five
		// seconds, for all three before checking their order.
		for (int i = 0; i < 50 && events.size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("insert 9 a", "update 9 a->b", "delete 9 b"), events);
	}
}
