package com.jalvodex.chapp.entity;

/**
 * One video category; id 0 stands for all categories.
 */
public class CategoryData {
	private int id;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
