package pelmelix.commonWifi.creator;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块管理器的创建器：每个管理器类只创建一个实例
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
