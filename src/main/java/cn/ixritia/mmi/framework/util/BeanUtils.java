/*
 * Sets a field by reflection, searching the runtime class and then each superclass; the first
 * class declaring the name wins, and an access or type failure ends the search silently.
 */
package cn.ixritia.mmi.framework.util;

import java.lang.reflect.Field;

public class BeanUtils {

	/**
	 * 通过反射给对象的字段赋值,字段可以在父类中声明;找不到或不能访问时忽略
	 */
	public static void setFieldValue(Object target, String fieldName, Object value) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
			} catch (Exception e) {
				return;
			}
		}
	}
}
