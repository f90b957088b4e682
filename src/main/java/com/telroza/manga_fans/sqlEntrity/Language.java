/*
 * Maps the manga_language table, one row per language with a caller-assigned id, a daima string
 * and a name. The three-argument constructor fills a row in one step, and the empty one lets
 * xUtils build instances when reading.
 */
package com.telroza.manga_fans.sqlEntrity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "manga_language" ,onCreated = "")
public class Language implements Serializable {
	
	@Column(isId = true, autoGen = false, property = "NOT NULL", name = "id") private int id;
	@Column(name = "daima") private String daima;
	@Column(name = "name") private String name;

	public Language() {
	}
	
	public Language(int id, String daima, String name) {
		this.id = id;
		this.daima = daima;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return "Language{" +
				"id=" + id +
				", daima='" + daima + '\'' +
				", name='" + name + '\'' +
				'}';
	}
	
	public String getDaima() {
		return daima;
	}
	
	public void setDaima(String daima) {
		this.daima = daima;
	}
}
