/*
 * Maps rows of the xUtils "isweb" table to objects, each holding an integer key in column "mid"
 * and a boolean "webset" flag.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "isweb", onCreated = "")
public class ISweb {
	/**
	 * autoGen is false, so the key must be set with setM_id before saving.
	 */
	@Column(isId = true, autoGen = false, property = "NOT NULL", name = "mid")
	private int m_id;
	@Column(name = "webset")
	private boolean webset = false;
	
	public int getM_id() {
		return m_id;
	}
	
	public void setM_id(int m_id) {
		this.m_id = m_id;
	}
	
	public boolean isWebset() {
		return webset;
	}
	
	public void setWebset(boolean webset) {
		this.webset = webset;
	}
	
	@Override
	public String toString() {
		return "ISweb{" +
				"m_id=" + m_id +
				", webset=" + webset +
				'}';
	}
}
