/*
 * Resolves a theme attribute through TypedValue, following references so the result is the final
 * resource id. It returns 0 when the theme has no value for the attribute.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

public class ThemeAttributes {

	private ThemeAttributes() {
	}

	/**
	 * @return the resource id that the attribute has in the context's theme, or 0
	 */
	public static int resolveResourceId(Context context, int attr) {
		final TypedValue value = new TypedValue();
		// The true argument resolves references, so an attribute that points to another attribute
		// still yields a resource id.
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			return value.resourceId;
		}
		return 0;
	}
}
