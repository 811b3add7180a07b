/*
 * JPA entity for the demo_item table, with a named query that selects items cheaper than a price
 * parameter; the tests and the example both use it.
 */
package com.garnotra.framework.example;

import com.garnotra.framework.entity.TableEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/** 示例实体：调用方的一张表 */
@Entity
@Table(name = "demo_item")
@NamedQuery(name = "DemoItem.cheaperThan", query = "select d from DemoItem d where d.price < :price")
public class DemoItem extends TableEntity {
	/**
	 * The id has no generator, so the caller supplies it through the constructor.
	 */
	@Id
	private Long id;
	private String name;
	private Integer price;

	/**
	 * JPA needs a no-argument constructor to build entities from rows.
	 */
	public DemoItem() {}
	public DemoItem(Long id, String name, Integer price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}
	public Long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
}
