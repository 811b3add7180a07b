/*
 * Runs DataManager against the example Spring context and its in-memory H2 database, with one
 * context shared by all tests of the class. Before each test the demo_item table is emptied and
 * refilled with apple 5, pear 12 and plum 20, so every test sees those three rows whatever order
 * the tests run in. The tests cover entity CRUD, JPA queries run inside a caller's transaction,
 * native SQL mapped to maps, entities and query entities, counting, DataQuery paging, JSON, and
 * the refusal of writes.
 */
package com.garnotra.framework;

import static org.junit.Assert.*;

import com.garnotra.framework.entity.Entity;
import com.garnotra.framework.entity.QueryEntity;
import com.garnotra.framework.example.DemoItem;
import com.garnotra.framework.example.DemoItemRow;
import com.garnotra.framework.utils.Tools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** 通过示例的 Spring 配置（内存 H2）测试 DataManager 的各项功能 */
@SuppressWarnings({"unchecked","rawtypes"})
public class DataManagerTest {
	private static AnnotationConfigApplicationContext ctx;
	private static DataManager dm;

	/** 第二个查询实体，SQL 与 DemoItemRow 不同 */
	public static class CheapRow extends QueryEntity {
		/**
		 * Fixed SQL handed to QueryEntity; of the three seeded rows, only apple has a price below
		 * 10.
		 */
		public CheapRow() { super("select name from demo_item where price < 10"); }
	}

	@BeforeClass
	public static void start() {
		ctx = new AnnotationConfigApplicationContext(com.garnotra.framework.example.Example.class);
		dm = ctx.getBean("dataManager", DataManager.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Before
	public void rows() {
		// Clearing first keeps ids 1 to 3 free, since DemoItem ids are set by hand and addBatch
		// would otherwise insert them a second time.
		for (DemoItem d : dm.findAll(DemoItem.class))
			dm.deleteById(DemoItem.class, d.getId());
		dm.addBatch(Arrays.asList(new DemoItem(1L, "apple", 5), new DemoItem(2L, "pear", 12), new DemoItem(3L, "plum", 20)));
	}

	@Test
	public void crud() {
		dm.add(new DemoItem(4L, "fig", 1));
		DemoItem fig = dm.findById(DemoItem.class, 4L);
		fig.setPrice(7);
		dm.update(fig);
		assertEquals(Integer.valueOf(7), dm.findById(DemoItem.class, 4L).getPrice());
		// update runs inside a transaction and its return value is changed afterwards; the assert
		// expects 22, not 21, so the returned object must still be tracked when the transaction
		// commits.
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> dm.update(new DemoItem(3L, "plum", 21)).setPrice(22));
		assertEquals(Integer.valueOf(22), dm.findById(DemoItem.class, 3L).getPrice());
		// Removes apple and fig, which leaves pear and plum and gives the size 2 below.
		dm.deleteByIdBatch(DemoItem.class, new Object[]{1L, 4L});
		assertNull(dm.findById(DemoItem.class, 4L));
		assertEquals(2, dm.findAll(DemoItem.class).size());
	}

	@Test
	public void jpaQueriesInCallersTransaction() {
		// The JPA query factories return queries that run in the caller's transaction, so they are
		// executed inside a TransactionTemplate.
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
			assertEquals(3, dm.createQuery("select d from DemoItem d").getResultList().size());
			assertEquals("plum", dm.createQuery("select d from DemoItem d where d.id = 3", DemoItem.class).getSingleResult().getName());
			// Only apple costs under 10, so getSingleResult finds exactly one row.
			assertEquals("apple", dm.createNamedQuery("DemoItem.cheaperThan", DemoItem.class).setParameter("price", 10).getSingleResult().getName());
			CriteriaBuilder cb = dm.getCriteriaBuilder();
			CriteriaQuery<DemoItem> cq = cb.createQuery(DemoItem.class);
			// Price above 10 matches pear 12 and plum 20.
			cq.where(cb.gt(cq.from(DemoItem.class).<Integer>get("price"), 10));
			assertEquals(2, dm.createQuery(cq).getResultList().size());
			// The count comes back as whatever numeric type the driver chooses, so it is read
			// through Number.
			assertEquals(3, ((Number) dm.createNativeQuery("select count(*) from demo_item").getSingleResult()).intValue());
			return null;
		});
	}

	@Test
	public void nativeQueryToMapsEntitiesAndQueryEntities() {
		List<Map> maps = (List<Map>) dm.nativeQuery("select name from demo_item order by id");
		// Map keys are the column labels as H2 reports them, which is upper case for an unquoted
		// name.
		assertEquals("apple", maps.get(0).get("NAME"));
		// First row 1 and max 1, applied to apple, pear, plum, skip apple and return only pear.
		List<DemoItem> page = (List<DemoItem>) dm.nativeQuery("select * from demo_item order by id", DemoItem.class, 1, 1);
		assertEquals(1, page.size());
		assertEquals("pear", page.get(0).getName());
		// The columns id, item_name and price fill DemoItemRow through setters with matching
		// names; index 2 is plum.
		List<DemoItemRow> rows = (List<DemoItemRow>) dm.nativeQuery(DemoItemRow.SQL + " order by i.id", DemoItemRow.class);
		assertEquals("plum", rows.get(2).getItemName());
		assertEquals(Integer.valueOf(20), rows.get(2).getPrice());
	}

	@Test
	public void countBySql() {
		assertEquals(2, dm.getCountBySql("select * from demo_item where price > 10"));
		// The alias update_name contains a write keyword, yet the count is still 2, unlike the
		// update statement that is refused below.
		assertEquals(2, dm.getCountBySql("select id, name update_name from demo_item where price > 10"));
	}

	@Test
	public void dataQueryOnEntityAndQueryEntity() {
		// Price above 4 sorted descending gives plum, pear, apple. These arguments return pear and
		// apple, so one row is skipped and two are taken. The second list element holds the total
		// of 3 matching rows.
		List page = dm.createQuery(DemoItem.class).queryWhere("t.price > 4").desc("t.price").pageList(2, 1);
		List<DemoItem> items = (List<DemoItem>) page.get(0);
		assertEquals(Arrays.asList("pear", "apple"), Arrays.asList(items.get(0).getName(), items.get(1).getName()));
		assertEquals(3, page.get(1));
		// single returns the first row when several match, here apple, the cheapest.
		assertEquals("apple", ((DemoItem) dm.createQuery(DemoItem.class).asc("t.price").single()).getName());
		// Conditions on a query entity use the alias from its own SQL, i, while DemoItem uses t.
		// Price below 18 keeps apple and pear, sorted by item_name descending.
		List rowPage = dm.createQuery(DemoItemRow.class).queryWhere("i.price < 18").desc("item_name").pageList(5, 0);
		List<DemoItemRow> rows = (List<DemoItemRow>) rowPage.get(0);
		assertEquals(Arrays.asList("pear", "apple"), Arrays.asList(rows.get(0).getItemName(), rows.get(1).getItemName()));
		assertEquals(2, rowPage.get(1));
		assertEquals("pear", ((DemoItemRow) dm.createQuery(DemoItemRow.class).queryWhere("i.id = 2").single()).getItemName());
		assertEquals(1, dm.createQuery(CheapRow.class).count());
		// No match gives null rather than an exception.
		assertNull(dm.createQuery(DemoItem.class).queryWhere("t.price > 99").single());
	}

	@Test
	public void jsonRoundTrip() {
		DemoItem pear = dm.findById(DemoItem.class, 2L);
		// Keys appear in field order: id, name, price.
		assertEquals("{\"id\":2,\"name\":\"pear\",\"price\":12}", pear.toJson());
		assertEquals("[" + pear.toJson() + "]", Tools.getArrayJson(Arrays.<Entity>asList(pear)));
		DemoItem back = (DemoItem) new Tools().fromJson(pear.toJson(), DemoItem.class);
		assertEquals(pear.toJson(), back.toJson());
	}

	@Test
	public void refusesWritesAndShortSql() {
		// A delete and a too-short select are both answered with null; the findAll at the end
		// shows the delete did not run.
		assertNull(dm.nativeQuery("delete from demo_item"));
		assertNull(dm.nativeQuery("select 1"));
		// getCountBySql answers a write statement with -1 instead of a count.
		assertEquals(-1, dm.getCountBySql("update demo_item set price = 1"));
		assertEquals(3, dm.findAll(DemoItem.class).size());
	}
}
