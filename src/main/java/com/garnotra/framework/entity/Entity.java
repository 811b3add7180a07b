/*
 * Common contract for framework entities: each renders itself as JSON.
 */
package com.garnotra.framework.entity;

abstract public interface Entity {
	public abstract String toJson();
}
