package com.renrazo.ad.close;

import java.util.HashSet;
import java.util.Set;

/**
 * Ads the user closed in this process; they are not requested again until the app restarts.
 */
public class AdCloseManager {
    public static final Set<String> closedKeys = new HashSet<>();
}
