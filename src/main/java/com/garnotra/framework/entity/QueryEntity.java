package com.garnotra.framework.entity;

import com.garnotra.framework.utils.Tools;

public class QueryEntity implements Entity {
	protected static String baseSql;
	public QueryEntity(){}
	public QueryEntity(String sql) {
		if(baseSql == null)
			baseSql = sql;
	}
	public final static String QuerySql(){
		return baseSql;
	}
	@Override
	public String toJson() {
		return Tools.getGson().toJson(this);
	}

}
