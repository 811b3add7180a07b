/*
 * Implements DataManager as a transactional Spring bean over an injected JPA EntityManager,
 * dropping to the Hibernate Session for native SQL that should come back as row maps. Writes
 * delegate to persist, merge and remove, with batch variants flushing every hundred items. Native
 * reads first reject text matching DML_PATTERN, then choose a mapping: JPA entity mapping for
 * @Entity classes, column-to-field conversion for other classes, or raw maps when no class is
 * given. The bean also receives itself by name and passes that reference to each DataQueryImpl, so
 * the builder calls back through the container's bean rather than through this.
 */
package com.garnotra.framework;

import com.garnotra.framework.entity.TableEntity;
import com.garnotra.framework.query.DataQuery;
import com.garnotra.framework.query.DataQueryImpl;
import com.garnotra.framework.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.metamodel.Metamodel;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("dataManager")
@Transactional
@SuppressWarnings({"unchecked","rawtypes","unused","deprecation"})
public class DataManagerImpl implements DataManager {

	// Filled with the container's own dataManager bean; createQuery hands it to DataQueryImpl.
	@Resource(name = "dataManager")
	private DataManager dataManager;
	// Shared by every method here to log a failure before rethrowing it unchanged.
	private final static Logger log = Logger.getLogger(DataManagerImpl.class);
	//insert、update、delete 语句，nativeQuery 与 getCountBySql 不执行
	private final static Pattern DML_PATTERN = Pattern.compile("(^|\\s+)(insert|update|delete)\\s+");

	// Injected by the container; every operation in this class goes through it or the Session it
	// wraps.
	@PersistenceContext
	private EntityManager entityManager;
	
	public EntityManager getEntityManager() {
		return entityManager;
	}
	
	// Unwraps the Hibernate Session behind the EntityManager, needed for createSQLQuery and result
	// transformers in getPagingData and getCountBySql.
	public Session getSession(){
		return entityManager.unwrap(Session.class);
	}
	
	public Logger getLogger(){
		return log;
	}
	
	public <T extends TableEntity> void detachEntity(T t) {
		entityManager.detach(t);
	}

	public CriteriaBuilder getCriteriaBuilder() {
		return entityManager.getCriteriaBuilder();
	}

	public Metamodel getMetamodel() {
		return entityManager.getMetamodel();
	}

	@Transactional
	public <T extends TableEntity> T add(T t) {
		try {
			entityManager.persist(t);
			return t;
		} catch (RuntimeException re) {
			log.error("add failed", re);
			throw re;
		}
	}

	@Transactional
	public <T extends TableEntity> void addBatch(List<T> list) {
		// Counts inserted items so the context is flushed every 100; with 250 items it flushes
		// after the 100th and 200th, and the last 50 are written at a later flush or commit.
		int i = 0;
		for (T t : list) {
			add(t);
			if(++i%100 == 0){
				entityManager.flush();
			}
		}
	}

	@Transactional
	public <T extends TableEntity> T update(T t) {
		try {
			return entityManager.merge(t);
		} catch (RuntimeException re) {
			log.error("update failed", re);
			throw re;
		}
	}

	@Transactional
	public <T extends TableEntity> void updateBatch(List<T> list) {
		// Same 100-item flushing as addBatch, applied to merges.
		int i = 0;
		for (T t : list) {
			update(t);
			if(++i%100 == 0){
				entityManager.flush();
			}
		}
	}

	@Transactional
	public <T extends TableEntity> void deleteById(Class<T> t, Object id) {
		try {
			// The entity is loaded first because remove needs a managed instance, not just an id.
			T instance = findById(t, id);
			entityManager.remove(instance);
		} catch (RuntimeException re) {
			log.error("Delete failed", re);
			throw re;
		}
	}

	@Transactional
	public <T extends TableEntity> void deleteByIdBatch(Class<T> t, Object[] ids) {
		for (Object id : ids) {
			deleteById(t, id);
		}
	}

	public <T extends TableEntity> T findById(Class<T> t, Object id) {
		try {
			return entityManager.find(t, id);

		} catch (RuntimeException re) {
			log.error("find failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends TableEntity> List<T> findAll(Class<T> t) {
		try {
			// Builds JPQL from the class's fully qualified name, e.g. "select t from com.x.User t
			// ".
			return  entityManager.createQuery("select t from " + t.getName() + " t ")
					.getResultList();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}
	
	@Override
	public DataQuery createQuery(Class<?> T) {
		// Passes the injected bean rather than this, so queries issued by the builder go through
		// the container-managed instance.
		return new DataQueryImpl(T,getDataManager());
	}

	@Override
	public Query createQuery(String qlString) {
		return entityManager.createQuery(qlString);
	}

	@Override
	public <T> TypedQuery<T> createQuery(String qlString, Class<T> resultClass) {
		return entityManager.createQuery(qlString, resultClass);
	}

	@Override
	public <T extends TableEntity> TypedQuery<T> createQuery(
			CriteriaQuery<T> criteriaQuery) {
		return entityManager.createQuery(criteriaQuery);
	}

	@Override
	public <T> TypedQuery<T> createNamedQuery(String name, Class<T> resultClass) {
		return entityManager.createNamedQuery(name, resultClass);
	}

	@Override
	public Query createNamedQuery(String name) {
		return entityManager.createNamedQuery(name);
	}

	@Override
	public Query createNativeQuery(String sqlString) {
		return entityManager.createNativeQuery(sqlString);
	}

	@Override
	public <T> Query createNativeQuery(String sqlString, Class<T> resultClass) {
		return entityManager.createNativeQuery(sqlString, resultClass);
	}

	@Override
	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		return entityManager.createNativeQuery(sqlString, resultSetMapping);
	}

	@Override
	public List<?> nativeQuery(String sql, Class<?> T) {
		// -1 for both paging values makes the paging checks in getEntityData and getPagingData
		// fail, so all rows are returned.
		return nativeQuery(sql, T, -1, -1);
	}
	
	public void flush(){
		entityManager.flush();
	}

	@Override
	public List<?> nativeQuery(String sql) {
		// With no target class the request falls through to getPagingData, and the rows come back
		// as column-alias maps.
		return nativeQuery(sql, null);
	}

	@Override
	public List<?> nativeQuery(String sql, Class<?> T, int first, int max) {
		// Text shorter than 10 characters is treated as no query and yields null instead of a
		// list.
		if(sql.length()<10)
			return null;
		// Lower-casing serves only the keyword match; the original text is what gets executed.
		String temp = sql.toLowerCase();
		//校验合法性
		Matcher matcher = DML_PATTERN.matcher(temp);
		// Matches insert, update or delete at the start or after whitespace when followed by
		// whitespace, so "update t set ..." returns null while "select updated_at from t" still
		// runs.
		if(matcher.find())
			return null;
		List<?> list = null;
		if(T != null){
			// The check uses the JPA @Entity annotation, not the framework's Entity interface:
			// annotated classes are mapped by JPA, others are filled from row maps.
			if(T.getAnnotation(Entity.class) != null)
				list = getEntityData(sql, T,first, max);
			else
				list = getPagingData(sql, T, first, max);
		}else{
			list = getPagingData(sql, T, first, max);
		}
		log.debug("execute sql:" + sql);
		return list;
	}
	
	private List<?> getEntityData(String sql, Class<?> T, int first, int max){
		// JPA maps each result row onto an instance of the annotated class, so the selected
		// columns must match its mapping.
		Query query = entityManager.createNativeQuery(sql, T);
		// Paging is applied only for a non-negative offset and a positive limit; first=20, max=10
		// returns rows 21 to 30.
		if (first >= 0 && max > 0) {
            query.setFirstResult(first).setMaxResults(max);
        }
		return query.getResultList();
	}
    private List getPagingData(final String queryStr, Class<?> T, final int firstResult, final int maxResult) {
        Session session = getSession();
        // A Hibernate native query is used because the alias-to-map transformer below is a
        // Hibernate API.
        SQLQuery  query = session.createSQLQuery(queryStr);
        
        if (firstResult >= 0 && maxResult > 0) {
            query.setFirstResult(firstResult).setMaxResults(maxResult);
        }
        // Each row becomes a Map from column alias to value.
        List tmp_list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
        
        // With a target class every map is converted by Tools.parseMapToQueryEntity; reflection
        // failures are rethrown as unchecked exceptions, aborting the whole list.
        if(T != null){
        	List list = new ArrayList();
        	for (Object o : tmp_list) {
				try {
					list.add(Tools.parseMapToQueryEntity((Map)o, T));
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
        	return list;
        }
        return tmp_list;
        
    }
    
    @Override
    public int getCountBySql(String queryStr){
        // Unlike nativeQuery there is no minimum length check, and a DML match yields -1 rather
        // than null.
        String temp = queryStr.toLowerCase();
        if(DML_PATTERN.matcher(temp).find())
        	return -1;
    	try {
            // Wraps the statement as a subselect, e.g. "select * from a" becomes "select count(*)
            // count from (select * from a)".
            queryStr = "select count(*) count from (" + queryStr + ")";//结果为COUNT
            Session session = getSession();
            SQLQuery query = session.createSQLQuery(queryStr);
            query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
            List<Map> maps = query.list();
            // Reads the "COUNT" entry of the first row map; any failure in building, running or
            // parsing is rethrown as a RuntimeException.
            return new Integer(maps.get(0).get("COUNT").toString());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
	@Resource(name = "dataManager")
	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public DataManager getDataManager() {
		return dataManager;
	}
}
