// Stand-in for the platform's type registry: a class by its name.
package kd.bos.dataentity;

public class TypesContainer {
    public static Class<?> getOrRegister(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no type " + className, e);
        }
    }
}
