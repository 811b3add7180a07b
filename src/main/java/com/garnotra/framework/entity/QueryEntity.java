/*
 * Lets each QueryEntity subclass register its base SQL, which DataQueryImpl reads reflectively
 * through QuerySql to build queries.
 */
package com.garnotra.framework.entity;

import com.garnotra.framework.utils.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryEntity implements Entity {
	//每个子类各自的sql
	protected static Map<Class<?>, String> baseSql = new ConcurrentHashMap<Class<?>, String>();
	public QueryEntity(){}
	public QueryEntity(String sql) {
		// Keyed by runtime subclass; only the first registration per class is kept, and later SQL
		// passed in is ignored.
		baseSql.putIfAbsent(getClass(), sql);
	}
	public final static String QuerySql(Class<?> entity){
		// Returns null until an instance of that class has been built with SQL.
		return baseSql.get(entity);
	}
	@Override
	public String toJson() {
		return Tools.getGson().toJson(this);
	}

}
