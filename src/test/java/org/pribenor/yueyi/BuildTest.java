/*
 * Checks what the build produced. Every packaged resource must carry the id R.java gives it, and
 * creating the application must start MapService by its action.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenor.yueyi.services.MapService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	/** Every resource aapt packaged carries the number R.java gives it. */
	@Test
	public void packagedResourcesHaveTheNumbersOfRJava() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds attribute arrays and indices rather than resource ids, so
			// getIdentifier does not apply to it.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				// Looks the name up using the R inner class name as the resource type, for example
				// drawable. A result of 0 means the resource was not packaged, and that field is
				// skipped.
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "org.pribenor.yueyi");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					defined++;
				}
			}
		}
		// Keeps the test from passing when the loop matched nothing.
		assertTrue(defined > 0);
	}

	/** MyApplication starts the location service by its action, within the app's own package. */
	@Test
	public void applicationStartsMapService() {
		Application application = RuntimeEnvironment.getApplication();
		// Takes the service the application started on creation. Resolving it through the package
		// manager shows which class the manifest binds that action to.
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals("org.pribenor.yueyi.service", started.getAction());
		assertEquals(MapService.class.getName(), application.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}
}
