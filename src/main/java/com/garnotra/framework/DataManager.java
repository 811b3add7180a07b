/*
 * Declares the persistence operations the framework's services call: single and batched writes for
 * TableEntity subclasses, thin pass-throughs to the JPA query factories, and native SQL reads that
 * yield entities, mapped objects or row maps. createQuery(Class) hands back a DataQuery builder,
 * which runs its generated SQL through nativeQuery and getCountBySql of this same interface.
 */
package com.garnotra.framework;

import com.garnotra.framework.entity.TableEntity;
import com.garnotra.framework.query.DataQuery;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.metamodel.Metamodel;

@SuppressWarnings("rawtypes")
public interface DataManager {
	
	<T extends TableEntity> void detachEntity(T t);
	/**
	 * Exposes the JPA criteria builder, so callers can compose a CriteriaQuery and pass it to
	 * createQuery(CriteriaQuery).
	 */
	CriteriaBuilder getCriteriaBuilder();
	Metamodel getMetamodel();
	
	<T extends TableEntity> T add(T t);
	<T extends TableEntity> void addBatch(List<T> list);
	<T extends TableEntity> T update(T t);
	<T extends TableEntity> void updateBatch(List<T> list);
	<T extends TableEntity> void deleteById(Class<T> t, Object id);
	<T extends TableEntity> void deleteByIdBatch(Class<T> t, Object[] ids);
	<T extends TableEntity> T findById(Class<T> t,Object id);
	<T extends TableEntity> List<T> findAll(Class<T> t);
	
	/*jpa  创建查询语句方法*/
	public 	DataQuery createQuery(Class<?> T);
	/**
	 * The query factories below only build JPA Query objects; the caller binds parameters and
	 * executes them.
	 */
	public Query createQuery(String qlString);
	public <T> TypedQuery<T> createQuery(String qlString, Class<T> resultClass);
	public <T extends TableEntity> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery);
	public <T> TypedQuery<T> createNamedQuery(String name, Class<T> resultClass);
	public Query createNamedQuery(String name);
	public Query createNativeQuery(String sqlString);
	public <T> Query createNativeQuery(String sqlString, Class<T> resultClass);
	public Query createNativeQuery(String sqlString, String resultSetMapping);
	
	
	/**
	 * 执行原生sql语句返回List&lt;T&gt; T所对应的实体集合，要求查询原生表字段与
	 * T字段一致。
	 * <br>或者List&lt;Map&lt;String, Object&gt;[别名, 值]&gt;
	 * <br><b>注意：在数据量较大，或是数据库特殊的情况下，请使用nativeQuery(String sql, Class<?> T, int first, int max)</b>
		 * @param sql   输入的sql语句
		 * @param T  需要返回的类型
		 */
	@SuppressWarnings("unchecked")
	public List<?> nativeQuery(String sql, Class<?> T);
	/**
	 * @param sql   输入的sql语句
	 * @param T  需要返回的类型
	 * @param first  起始下标
	 * @param max   最大条数
	 * @return  多条数据
	 */
	@SuppressWarnings("rawtypes")
	public List<?> nativeQuery(String sql, Class<?> T, int first, int max);
	/**
	 * @param sql   输入的sql语句
	 * @return  多条数据
	 */
	@SuppressWarnings("rawtypes")
	public List<?> nativeQuery(String sql);
	
	
	/**
	 * Pushes pending changes of the persistence context to the database without ending the
	 * transaction.
	 */
	void flush();
	/**
	 * Counts the rows a select would return; the implementation yields -1 when the text contains
	 * an insert, update or delete keyword.
	 */
	int getCountBySql(String queryStr);
}
