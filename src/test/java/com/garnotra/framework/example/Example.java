/*
 * Spring configuration plus a runnable walk-through of DataManager. The configuration builds a
 * Hibernate JPA entity manager factory on an in-memory H2 database and a JPA transaction manager.
 * It also scans com.garnotra.framework for components, where main and the tests look up the
 * dataManager bean. The tests load this same class. main fills demo_item, then runs CRUD, JPA
 * queries inside a transaction, native SQL, counting, DataQuery and JSON, printing each result.
 */
package com.garnotra.framework.example;

import com.garnotra.framework.DataManager;
import com.garnotra.framework.entity.Entity;
import com.garnotra.framework.query.DataQuery;
import com.garnotra.framework.utils.Tools;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.support.TransactionTemplate;

/** 调用方的示例：Spring 配置与 DataManager 的用法，内存 H2 数据库代替调用方的数据库 */
@Configuration
@EnableTransactionManagement
@ComponentScan("com.garnotra.framework")
@SuppressWarnings({"unchecked","rawtypes"})
public class Example {

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
		LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even when no
		// connection is open, so data survives between separate connections.
		emf.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", ""));
		emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// Entities are found by scanning the example package, which picks up DemoItem.
		emf.setPackagesToScan("com.garnotra.framework.example");
		// create drops and builds the schema from the entities at startup, so each new context
		// starts with an empty demo_item table.
		emf.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create");
		return emf;
	}

	@Bean
	public JpaTransactionManager transactionManager(EntityManagerFactory emf) {
		return new JpaTransactionManager(emf);
	}

	public static void main(String[] args) {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(Example.class);
		DataManager dm = ctx.getBean("dataManager", DataManager.class);

		// 1. 增删改查
		dm.addBatch(Arrays.asList(new DemoItem(1L, "apple", 5), new DemoItem(2L, "pear", 12), new DemoItem(3L, "plum", 20)));
		// Ids 1 to 5 are set by hand; fig and kiwi are removed again below, leaving apple, pear at
		// 15, and plum.
		dm.add(new DemoItem(4L, "fig", 1));
		dm.add(new DemoItem(5L, "kiwi", 2));
		DemoItem pear = dm.findById(DemoItem.class, 2L);
		pear.setPrice(15);
		dm.update(pear);
		dm.deleteById(DemoItem.class, 4L);
		dm.deleteByIdBatch(DemoItem.class, new Object[]{5L});
		System.out.println("1. findAll: " + Tools.getArrayJson((List) dm.findAll(DemoItem.class)));
		System.out.println("   findById(2) after update: " + dm.findById(DemoItem.class, 2L).toJson());

		// 2. JPA 查询：返回的 Query 在调用方的事务里执行
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
			// Queries from these factories run in the surrounding transaction, which is why this
			// block is wrapped in a TransactionTemplate.
			System.out.println("2. JPQL: " + dm.createQuery("select d.name from DemoItem d order by d.id").getResultList());
			System.out.println("   typed JPQL: " + dm.createQuery("select d from DemoItem d where d.id = 3", DemoItem.class).getSingleResult().toJson());
			System.out.println("   named: " + Tools.getArrayJson((List) dm.createNamedQuery("DemoItem.cheaperThan", DemoItem.class).setParameter("price", 10).getResultList()));
			CriteriaBuilder cb = dm.getCriteriaBuilder();
			CriteriaQuery<DemoItem> cq = cb.createQuery(DemoItem.class);
			cq.where(cb.gt(cq.from(DemoItem.class).<Integer>get("price"), 10));
			System.out.println("   criteria price > 10: " + Tools.getArrayJson((List) dm.createQuery(cq).getResultList()));
			System.out.println("   native count: " + dm.createNativeQuery("select count(*) from demo_item").getSingleResult());
			return null;
		});

		// 3. 原生 sql
		System.out.println("3. nativeQuery maps: " + dm.nativeQuery("select id, name from demo_item order by id"));
		// First row 1 and max 1 skip apple and print only pear.
		System.out.println("   entities, first 1, max 1: " + Tools.getArrayJson((List) dm.nativeQuery("select * from demo_item order by id", DemoItem.class, 1, 1)));
		System.out.println("   QueryEntity rows: " + Tools.getArrayJson((List) dm.nativeQuery(DemoItemRow.SQL + " order by i.id", DemoItemRow.class)));
		// Write statements are refused, so this prints null.
		System.out.println("   refused delete: " + dm.nativeQuery("delete from demo_item"));

		// 4. 计数
		System.out.println("4. getCountBySql price > 10: " + dm.getCountBySql("select * from demo_item where price > 10"));

		// 5. DataQuery
		DataQuery items = dm.createQuery(DemoItem.class).queryWhere("t.price > 4").desc("t.price");
		// Price above 4 descending is plum 20, pear 15, apple 5; pageList(2, 0) gives plum and
		// pear with a total of 3.
		List page = items.pageList(2, 0);
		System.out.println("5. DataQuery pageList(2, 0): " + Tools.getArrayJson((List) page.get(0)) + ", total " + page.get(1));
		// The same DataQuery is used again for the full list and its count.
		System.out.println("   list: " + Tools.getArrayJson(items.list()) + ", count " + items.count());
		// Fig was deleted, so the cheapest remaining item is apple at 5.
		System.out.println("   single cheapest: " + ((Entity) dm.createQuery(DemoItem.class).asc("t.price").single()).toJson());
		// Price below 18 keeps apple and pear, ordered by the alias item_name.
		DataQuery rows = dm.createQuery(DemoItemRow.class).queryWhere("i.price < 18").asc("item_name");
		System.out.println("   QueryEntity list: " + Tools.getArrayJson(rows.list()) + ", count " + rows.count());

		// 6. JSON
		String json = pear.toJson();
		// pear still holds the price 15 set above, so the round trip prints pear and 15.
		DemoItem back = (DemoItem) new Tools().fromJson(json, DemoItem.class);
		System.out.println("6. toJson: " + json + ", fromJson name " + back.getName() + " price " + back.getPrice());
		// Closing the context shuts down the entity manager factory.
		ctx.close();
	}
}
