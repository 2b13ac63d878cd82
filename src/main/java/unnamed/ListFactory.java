/*
 * Creates an empty ArrayList whose element type is inferred, so callers need not repeat it.
 */
package unnamed;

import java.util.ArrayList;

public class ListFactory {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
