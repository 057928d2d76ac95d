package com.renrazo.ad.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * State code per ad key: 0 unknown, 1 requesting, 2 failed, 3 loaded, 5 clicked, 7 closed,
 * 8 rewarded.
 */
public class AdStateManager {
    private static final AdStateManager INSTANCE = new AdStateManager();

    private final Map<String, Integer> states = new HashMap<>();

    public static AdStateManager getInstance() {
        return INSTANCE;
    }

    public int getState(String key) {
        Integer state = states.get(key);
        return state == null ? 0 : state;
    }

    public void setState(String key, int state) {
        states.put(key, state);
    }
}
