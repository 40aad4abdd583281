package com.telnovex.utilt;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入 Intent 的 Map
 */
public class SerializableMap implements Serializable {
	private Map<String, Object> map;
	public Map<String, Object> getMap() {
		return map;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
