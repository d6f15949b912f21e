// Replacement for the HR base module's service factory: interface pkg.IXxx -> implementation pkg.impl.XxxImpl.
package kd.hdtc.hrdbs.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        return (T) SERVICES.computeIfAbsent(serviceClass, type -> {
            String name = type.getSimpleName().startsWith("I") ? type.getSimpleName().substring(1) : type.getSimpleName();
            try {
                return Class.forName(type.getPackage().getName() + ".impl." + name + "Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + type.getName(), e);
            }
        });
    }
}
