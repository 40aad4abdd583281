package com.telnovex.utilt;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存：列表页按缓存键保存已读取的数据
 */
public class CacheUtil {
	/** 新闻缓存有效时间（分钟） */
	public static final long DurableTime = 30;
	/** 发现、小嘟缓存有效时间（分钟） */
	public static final long FoundDurableTime = 30;
	private static CacheUtil instance;
	private Map<String, Object> caches = new HashMap<String, Object>();
	public static synchronized CacheUtil getInstance() {
		if (instance == null) {
			instance = new CacheUtil();
		}
		return instance;
	}
	public Object getCache(String key) {
		return caches.get(key);
	}
	public void addCache(String key, Object value) {
		caches.put(key, value);
	}
	public void removeCache(String key) {
		caches.remove(key);
	}
}
