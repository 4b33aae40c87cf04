/*
 * Lazily builds one shared map from a request class name to the service agent that handles it,
 * with entries for EiInfo, JSONObject and String. The method is synchronized so the map is built
 * once, and every caller gets the same mutable map.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class AgentMap {
    private static HashMap<String, AbstractEiServiceAgent> clazzMap;

    public static synchronized HashMap<String, AbstractEiServiceAgent> getClazz() {

        if (clazzMap == null) {
            clazzMap = new HashMap<>();
            // Keys are fully qualified names from getName, so lookups must use the request class's
            // getName.
            clazzMap.put(EiInfo.class.getName(), new EiInfoEiServiceAgent());
            clazzMap.put(JSONObject.class.getName(), new JSONWebServiceAgent());
            clazzMap.put(String.class.getName(), new StringWebServiceAgent());
        }

        return clazzMap;
    }
}
