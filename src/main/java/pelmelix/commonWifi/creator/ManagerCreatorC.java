/*
 * Lazily creates one instance per requested class through its public no-argument constructor and
 * caches it. Because the lock is class-wide, concurrent first calls get the same object. A class
 * that cannot be instantiated raises a RuntimeException and is not cached, so a later call tries
 * again.
 */
package pelmelix.commonWifi.creator;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per manager class.
 */
public class ManagerCreatorC {
	private static final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getManager(Class<T> clazz) {
		Object manager = managers.get(clazz);
		if (manager == null) {
			try {
				manager = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create manager " + clazz.getName(), e);
			}
			managers.put(clazz, manager);
		}
		return (T) manager;
	}
}
