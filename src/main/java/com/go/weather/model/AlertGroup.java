/*
 * Named group of untyped items keyed by an int id; the constructor sets id, name and description
 * through the setters, and the item list is made only when first asked for.
 */
package com.go.weather.model;

import java.util.ArrayList;

public class AlertGroup {
	private int groupId;
	private String groupName;
	private String description;
	private ArrayList items;

	public AlertGroup(int groupId, String groupName, String description) {
		super();
		setGroupId(groupId);
		setGroupName(groupName);
		setDescription(description);
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Never returns null: the raw list is created on the first call and the same instance is
	 * returned afterwards, so callers fill it in place.
	 */
	public ArrayList getItems() {
		if (items == null) {
			items = new ArrayList();
		}
		return items;
	}
	
	
}
