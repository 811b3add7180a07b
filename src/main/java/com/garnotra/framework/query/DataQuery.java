/*
 * Fluent builder contract: set filter and order, then fetch all rows, a page, one row, or a count.
 */
package com.garnotra.framework.query;

import java.util.List;

public interface DataQuery {
	/**
	 * 获取全部数据
	 */
	public List list();
	@SuppressWarnings("rawtypes")
	/**
	 * 分页查询数据
	 * @param pageSize
	 * @param first
	 * @return list.get(0)是数据,list.get(1)是总个数
	 */
	public List pageList(int pageSize,int first);
	/**
	 * 获取单条数据
	 */
	public Object single();
	/**
	 * Number of rows the built query would return.
	 */
	public int count();
	public DataQuery queryWhere(String where);
	public DataQuery asc(String names);
	public DataQuery desc(String names);
}
