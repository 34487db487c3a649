package com.ralverex.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionHelper {
	/**
	 * The name of the static final int field of cls that holds value, or "" when there is none.
	 */
	public static String GetClassIntStaticFinalFieldNameByValue(Class<?> cls, int value) {
		// getDeclaredFields has no fixed order, so with two matching fields either name may come
		// back. Inherited fields are not searched.
		for (Field field : cls.getDeclaredFields()) {
			final int modifiers = field.getModifiers();
			if (field.getType() != int.class || !Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
				continue;

			try {
				field.setAccessible(true);
				if (field.getInt(null) == value)
					return field.getName();
			}
			catch (IllegalAccessException e) {
			}
		}

		return "";
	}
}
