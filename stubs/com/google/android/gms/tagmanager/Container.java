/* Stand-in for Play services' Tag Manager Container: keeps the callbacks registered on it. */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

    private final String containerId;
    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<String, FunctionCallMacroCallback>();
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<String, FunctionCallTagCallback>();

    Container(String containerId) {
        this.containerId = containerId;
    }

    /**
     * Registered callbacks are only stored; this stub never evaluates tags or macros, so none of
     * them is ever called.
     */
    public void registerFunctionCallMacroCallback(String customMacroName, FunctionCallMacroCallback customMacroCallback) {
        macroCallbacks.put(customMacroName, customMacroCallback);
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback customTagCallback) {
        tagCallbacks.put(customTagName, customTagCallback);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
