/*
 * A holder built once from its three values, with no setters. RingFragment lists entries by name
 * and matches the stored ringtone against them by id.
 */
package com.evsavo.project.bean;

/**
 * 铃音信息：媒体库中的 _id、标题和文件路径（_data）
 */
public class RingInfo {
	private String id;
	private String name;
	private String data;

	public RingInfo(String id, String name, String data) {
		this.id = id;
		this.name = name;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
