// Replacement for the HR base module's service factory: interface pkg.IXxx -> implementation pkg.impl.XxxImpl.
package kd.hdtc.hrdbs.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, t -> {
            String simple = t.getSimpleName();
            String impl = t.getPackage().getName() + ".impl." + (simple.startsWith("I") ? simple.substring(1) : simple) + "Impl";
            try {
                return Class.forName(impl).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + impl, e);
            }
        });
    }
}
