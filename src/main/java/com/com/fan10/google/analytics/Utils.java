/*
 * Static helpers that hand a map to the data layer of the Tag Manager singleton for a given
 * context: getEvent sends it as a named event, and getLabel pushes the map exactly as given.
 */
package com.com.fan10.google.analytics;

import android.content.Context;

import com.zalvonor.fan10.utils.Log;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

public class Utils {

    private  Utils() {
    }

    public static void getEvent(Context c, String event, Map<String, Object> map) {
        Log.e("Utils Analytics", event + "fin");
        TagManager tagManager = TagManager.getInstance(c);
        DataLayer dataLayer = tagManager.getDataLayer();
        // pushEvent attaches the event name to the map's values in one data layer update.
        dataLayer.pushEvent(event, map);
        Log.e("Utils Analytics", event);
    }

    public static void getLabel(Context c, Map<String, Object> map) {
        Log.e("Utils Analytics", " getLabel map");
        TagManager tagManager = TagManager.getInstance(c);
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.push(map);
    }

}
