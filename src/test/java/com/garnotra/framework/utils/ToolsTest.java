/*
 * Checks that parseMapToQueryEntity fills a bean from a column map by setter name. Upper-case keys
 * with underscores, such as TOTAL_SUM, reach setters such as setTotalSum, and each value is
 * converted to the setter's parameter type.
 */
package com.garnotra.framework.utils;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** parseMapToQueryEntity 按 setter 的参数类型转换列值 */
public class ToolsTest {
	public static class Row {
		private Boolean one, yes, other;
		private Date day;
		private Long totalSum;
		/**
		 * The non-null starting value shows whether a null column gets applied.
		 */
		private String name = "unset";
		private int qty;
		private boolean flag;
		private BigDecimal amount;
		public void setQty(int qty) { this.qty = qty; }
		public void setFlag(boolean flag) { this.flag = flag; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public void setOne(Boolean one) { this.one = one; }
		public void setYes(Boolean yes) { this.yes = yes; }
		public void setOther(Boolean other) { this.other = other; }
		public void setDay(Date day) { this.day = day; }
		public void setTotalSum(Long totalSum) { this.totalSum = totalSum; }
		public void setName(String name) { this.name = name; }
	}

	@Test
	public void parseMapToQueryEntityConvertsBySetterType() throws Exception {
		Date day = new Date(0);
		Map<String, Object> map = new HashMap<>();
		// For Boolean setters, 1 and the string true give TRUE, while the string yes gives FALSE.
		map.put("ONE", 1);
		map.put("YES", "true");
		map.put("OTHER", "yes");
		// A Date that already has the right type is passed on as the same instance, which
		// assertSame checks.
		map.put("DAY", day);
		map.put("TOTAL_SUM", 42);
		map.put("NAME", null);
		map.put("QTY", 3);
		map.put("FLAG", 1);
		// BigDecimal equality takes scale into account, so the converted value must keep both
		// decimals of 2.50.
		map.put("AMOUNT", "2.50");
		Row row = (Row) Tools.parseMapToQueryEntity(map, Row.class);
		assertEquals(Boolean.TRUE, row.one);
		assertEquals(Boolean.TRUE, row.yes);
		assertEquals(Boolean.FALSE, row.other);
		assertSame(day, row.day);
		assertEquals(Long.valueOf(42), row.totalSum);
		assertEquals("unset", row.name);
		assertEquals(3, row.qty);
		assertTrue(row.flag);
		assertEquals(new BigDecimal("2.50"), row.amount);
		// An empty map yields null rather than an empty bean.
		assertNull(Tools.parseMapToQueryEntity(new HashMap<>(), Row.class));
	}
}
