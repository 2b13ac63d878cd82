/*
 * Supplies random ints from one shared Random: a non-negative value, a value bounded by n, and a
 * random permutation of an integer range.
 */
package unnamed;

import java.util.List;
import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	public static int nextNonNegative() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static int nextBounded(int n) {
		return (n > 0) ? nextNonNegative() % n : 0;
	}

	public static int[] shuffledIndices(int size) {
		return shuffledRange(0, size);
	}

	public static int[] shuffledRange(int from, int to) {
		if (to <= from)
			return new int[0];
		final List<Integer> list = ListFactory.newArrayList();
		for (int i = from; i < to; i++) {
			list.add(i);
		}
		final int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			// Draws and removes a random remaining value at each step, so the range 2 to 5 yields
			// 2, 3 and 4 in some order with no repeats.
			int j = nextBounded(list.size());
			array[i] = list.get(j);
			list.remove(j);
		}
		return array;
	}
}
