// Replacement for the HR base module's service factory: interface pkg.IXxx -> implementation pkg.impl.XxxImpl.
package kd.hdtc.hrdbs.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** A service made while another is being made is fine: the map is not locked while a service is made. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            String simple = type.getSimpleName();
            String impl = type.getPackage().getName() + ".impl." + (simple.startsWith("I") ? simple.substring(1) : simple) + "Impl";
            try {
                service = Class.forName(impl).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + impl, e);
            }
            Object existing = SERVICES.putIfAbsent(type, service);
            service = existing == null ? service : existing;
        }
        return (T) service;
    }
}
