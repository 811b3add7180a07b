/*
 * Builds SQL text for a class and runs it through DataManager's native query methods. For a JPA
 * @Entity class the base is a select of every column from its table; otherwise the base is the SQL
 * a QueryEntity subclass registered and returns from its static QuerySql. queryWhere, asc and desc
 * only store state; every fetch rebuilds the text from that state and passes the class along so
 * results are mapped to it.
 */
package com.garnotra.framework.query;

import com.garnotra.framework.DataManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;

@SuppressWarnings({ "rawtypes"})
public class DataQueryImpl implements DataQuery{
	private DataManager data;
	private Class entity;
	private String where;
	// Only meaningful when orderName is set; true omits the desc keyword.
	private boolean isOrderUp = true;
	private String orderName;
	// Remembers a positive @Entity check so later builds skip the annotation lookup.
	private boolean isTable = false;
	
	public DataQueryImpl(Class entity,DataManager data){
		this.data = data;
		this.entity = entity;
	}

	@Override
	public List list() {
		return data.nativeQuery(getExeSql(), entity);
	}

	@Override
	public List pageList(int pageSize, int first) {
		List list = new ArrayList();
		// Argument order differs from this method's own: first is the row offset and pageSize is
		// the limit; the list holds the rows, then the total from a second count query.
		list.add(data.nativeQuery(getExeSql(), entity, first, pageSize));
		list.add(count());
		return list;
	}

	@Override
	public Object single() {
		// Offset 0 and limit 1 fetch at most one row; a null or empty result gives null.
		List list = data.nativeQuery(getExeSql(), entity,0,1);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int count() {
		return data.getCountBySql(getExeSql());
	}

	
	@Override
	public DataQuery queryWhere(String where) {
		this.where = where;
		return this;
	}

	@Override
	public DataQuery asc(String names) {
		orderName = names;
		isOrderUp = true;
		return this;
	}

	@Override
	public DataQuery desc(String names) {
		orderName = names;
		isOrderUp = false;
		return this;
	}

	private String getExeSql(){
		if(entity == null)
			return null;
		StringBuilder sb = new StringBuilder();
		if(isTable || entity.getAnnotation(Entity.class) != null){
			isTable = true;
			// 没有@Table或未指定表名时使用类名
			Table table = (Table)entity.getAnnotation(Table.class);
			// Without @Table or with an empty name, a class named Order yields "select t.* from
			// Order t ".
			String tableName = table != null && !table.name().isEmpty() ? table.name() : entity.getSimpleName();
			sb.append("select t.* from ").append(tableName).append(" t ");
		}else{
			try {
				// QuerySql is static, so the receiver passed to invoke is ignored and the class
				// argument selects the registered SQL.
				Object sql = entity.getMethod("QuerySql", Class.class).invoke(entity, entity);
				if(sql == null){
					// If nothing is registered yet, one instance is built with the no-arg
					// constructor so a constructor that registers SQL can run, then the lookup is
					// repeated.
					entity.newInstance();
					sql = entity.getMethod("QuerySql", Class.class).invoke(entity, entity);
				}
				sb.append(sql.toString());
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}catch (InstantiationException e) {
				throw new RuntimeException(e);
			}
		}
		// Appended verbatim, e.g. queryWhere("t.id > 5") adds " where t.id > 5".
		if(where != null)	
			sb.append(" where ").append(where);
		// asc("t.id") adds " order by t.id ", desc("t.id") adds " order by t.id desc ".
		if(orderName != null)
			sb.append(" order by ").append(orderName).append(isOrderUp?" ":" desc ");
		return sb.toString();
	}
}
