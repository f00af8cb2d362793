/*
 * Fills annotated fields by reflection: each @InjectView field's name is looked up as a constant
 * in R.id, and the view with that id under root is assigned to the field.
 */
package org.pribenor.yueyi.auto;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import org.pribenor.yueyi.R;

/**
 * 给@InjectView字段注入R.id中同名的控件，没有同名id的字段保持null
 */
public class ViewUntil {

	public static void autoInjectAllField(Activity activity) {
		// Searches the whole window, so the activity's content view must already be set.
		autoInjectAllField(activity, activity.getWindow().getDecorView());
	}

	public static void autoInjectAllField(Object target, View root) {
		// Only fields declared on the concrete class are visited; annotated fields of superclasses
		// are skipped.
		for (Field field : target.getClass().getDeclaredFields()) {
			if (!field.isAnnotationPresent(InjectView.class)) {
				continue;
			}
			try {
				int id = R.id.class.getField(field.getName()).getInt(null);
				field.setAccessible(true);
				// The assigned value is null when the id exists but no such view is under root.
				field.set(target, root.findViewById(id));
			} catch (NoSuchFieldException e) {
				// 没有同名id
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
