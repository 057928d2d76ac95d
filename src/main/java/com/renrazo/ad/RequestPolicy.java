package com.renrazo.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad request policy from the remote config's service_119. Until a config switching ads on
 * ("func_switch" "1") is applied, no ad is requested.
 */
public class RequestPolicy {
    /** The ad units the app itself requests. */
    private static final Set<String> NEEDED_UNITS = new HashSet<>(Arrays.asList(
            "17053_88028", "YOUR_AD_PLACEMENT_ID", "AD_PLACEMENT_ID"));

    private static String funcSwitch;

    public static void applyConfig(JSONObject jsonObject) throws JSONException {
        JSONObject service = jsonObject.optJSONObject("service_119");
        if (service != null) {
            JSONArray configs = service.optJSONArray("configs");
            if (configs == null || configs.length() == 0) {
                return;
            }
            // Only the first entry of configs is used.
            JSONObject config = configs.getJSONObject(0);
            funcSwitch = config.optString("func_switch");
        }
    }

    public static boolean isRequestAllowed(String unitId) {
        return "1".equals(funcSwitch);
    }

    public static boolean isNeededUnit(String unitId) {
        return NEEDED_UNITS.contains(unitId);
    }
}
