package com.alibaba.cloudgame.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host SDK's service registry, which is not available here: the host and the
 * plugin register their services by interface and look them up by it.
 */
public class CloudGameService {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    public static synchronized <T> void registerService(Class<T> type, T service) {
        sServices.put(type, service);
    }

    public static synchronized <T> T getService(Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
