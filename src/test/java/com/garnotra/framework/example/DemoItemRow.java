/*
 * Query entity built on a fixed select over demo_item; each column alias matches a setter, so
 * item_name fills setItemName.
 */
package com.garnotra.framework.example;

import com.garnotra.framework.entity.QueryEntity;

/** 示例查询实体：setter 与 SQL 的列别名同名 */
public class DemoItemRow extends QueryEntity {
	/**
	 * The SQL has no where or order clause, so callers can append one, and DataQuery conditions
	 * refer to the alias i.
	 */
	public static final String SQL = "select i.id, i.name item_name, i.price from demo_item i";
	private Long id;
	private String itemName;
	private Integer price;

	public DemoItemRow() {
		super(SQL);
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
	}
}
