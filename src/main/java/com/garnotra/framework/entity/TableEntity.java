/*
 * Base for table-mapped entities passed to DataManager; serialises to JSON via Tools' Gson.
 */
package com.garnotra.framework.entity;

import com.garnotra.framework.utils.Tools;

import java.io.Serializable;

public abstract class TableEntity implements Entity,Serializable {

	@Override
	public String toJson() {
		return Tools.getGson().toJson(this);
	}

}
