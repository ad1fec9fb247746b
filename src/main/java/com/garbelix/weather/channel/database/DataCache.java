/*
 * Holds objects in memory for the life of the process so one part of the app can hand them to
 * another, using three separate maps keyed by class, by int and by string. Each map has push to
 * store a value, get to read it while keeping it, and pop to read and remove it. Nothing is
 * persisted.
 */
package com.garbelix.weather.channel.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private static DataCache instance = null;

    // double lock
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are runtime classes, so a value pushed as a subclass is found only under that subclass.
     */
    private Map<Class<?>, Object> dataMap = new HashMap<>();

    private Map<Integer, Object> intKeyDataMap = new HashMap<>();

    private Map<String, Object> stringKeyDataMap = new HashMap<>();


    /**
     * Returns the live map, so changes made through it change the cache.
     */
    public Map<String, Object> getStringKeyDataMap() {
        return stringKeyDataMap;
    }


    /**
     * 添加数据到HashMap中
     *
     * @param value
     */

    @SuppressWarnings("unchecked")
    public <T> void push(T value) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        // A null value throws here because getClass is called on it. Pushing another object of the
        // same class replaces the first one.
        dataMap.put(value.getClass(), value);
    }

    /**
     * 根据Class删除数据
     */
    @SuppressWarnings("unchecked")
    public <T> T pop(Class key) {
        // A missing key yields null. Because the cast is unchecked, a wrong T fails only where the
        // caller uses the result.
        Object tData = dataMap.get(key);
        dataMap.remove(key);
        return (T) tData;
    }

    /**
     * 获取数据
     *
     * @return 返回提交的数据对象
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class key) {
        return (T) dataMap.get(key);
    }


    public <T> void push(int key, T value) {
        if (intKeyDataMap == null) {
            intKeyDataMap = new HashMap<Integer, Object>();
        }
        intKeyDataMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int key) {
        Object tData = intKeyDataMap.get(key);
        intKeyDataMap.remove(key);
        return (T) tData;
    }

    /**
     * 获取数据
     *
     * @param key
     * @return &lt;T&gt;
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        return (T) intKeyDataMap.get(key);

    }

    /**
     * 传递数据
     *  自定义key
     */
    public <T> void push(String key, T value) {
        if (stringKeyDataMap == null) {
            stringKeyDataMap = new HashMap<String, Object>();
        }
        stringKeyDataMap.put(key, value);
    }

    /**
     * 自定义 key
     * 删除数据
     *
     */
    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        Object tData = stringKeyDataMap.get(key);
        stringKeyDataMap.remove(key);
        return (T) tData;
    }

    /**
     * 获取数据
     * @return &lt;T&gt;
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) stringKeyDataMap.get(key);
    }
}
