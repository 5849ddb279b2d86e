/* Stand-in for Play services' Tag Manager DataLayer: keeps the values pushed to it. */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    private final Map<String, Object> model = new HashMap<String, Object>();

    DataLayer() {
    }

    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected even number of key-value pairs");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    public void push(Map<String, Object> update) {
        // A shallow putAll: nested maps replace stored ones rather than merging as in Tag Manager,
        // and events fire no tags.
        model.putAll(update);
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<String, Object>(update);
        map.put("event", eventName);
        push(map);
    }
}
