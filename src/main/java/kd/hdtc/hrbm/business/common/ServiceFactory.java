/*
 * Resolves a service interface to its implementation by a naming convention, creates it
 * reflectively, and caches one instance per interface in a static concurrent map shared by all
 * callers.
 */
package kd.hdtc.hrbm.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrbm.common.exception.HRBMBizException;

/**
 * 服务工厂：按接口找到同包 impl 子包下的实现类（IXxx -> impl.XxxImpl）
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(16);

    private ServiceFactory() {
    }

    /**
     * 获取服务单例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        // 服务创建时可能再取其他服务，故不在 computeIfAbsent 内创建
        Object service = SERVICES.get(serviceClass);
        // Two threads may both create an instance here; putIfAbsent keeps whichever was stored
        // first and drops the other, so every caller receives the same object.
        if (service == null) {
            service = createInstance(serviceClass);
            Object existing = SERVICES.putIfAbsent(serviceClass, service);
            service = existing == null ? service : existing;
        }
        return (T) service;
    }

    /**
     * 创建服务新实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> serviceClass) {
        // Example: IBaseConfigDomainService in kd.hdtc.hrbm.business.domain.baseconfig becomes
        // kd.hdtc.hrbm.business.domain.baseconfig.impl.BaseConfigDomainServiceImpl, while
        // SharedTaskPoolDomainService, with no leading I, just gets Impl appended.
        String simpleName = serviceClass.getSimpleName();
        String implName = serviceClass.getPackage().getName() + ".impl."
                + (simpleName.startsWith("I") ? simpleName.substring(1) : simpleName) + "Impl";
        try {
            // The implementation needs a no-argument constructor; any reflective failure surfaces
            // as HRBMBizException naming the class it looked for.
            return (T) Class.forName(implName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new HRBMBizException("service not found: " + implName);
        }
    }
}
