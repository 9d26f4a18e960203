package com.mg.entity;

import java.io.Serializable;
import java.util.Map;

/** A map carried through a Bundle as one Serializable. */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
