/*
 * Converts 3 by 3 lock patterns to and from strings and builds random ones. encode writes each
 * cell as one byte, and decode reverses it by dividing by 3 and taking the remainder. hash runs
 * encode's output through SHA-1 and returns lowercase hex. randomPattern grows a chain of distinct
 * cell indexes from a random start, each time searching outward in square rings around the last
 * cell.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import secret.applock.lockpattern.LockPatternView;

public class PatternUtils {

	private static final String TAG = PatternUtils.class.getName();

	private PatternUtils() {
	}

	public static String encode(List<LockPatternView.Cell> list) {
		if (list == null) {
			return "";
		}
		final int size = list.size();
		final byte[] array = new byte[size];
		for (int i = 0; i < size; ++i) {
			final LockPatternView.Cell cell = list.get(i);
			// each cell is stored as one byte: row * 3 + column
			array[i] = (byte) (cell.row * 3 + cell.column);
		}
		try {
			return new String(array, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	public static ArrayList<LockPatternView.Cell> randomPattern(int size) {
		if (size <= 0 || size > 9) {
			// Cells never repeat, and the grid has nine, so 1..9 is the only possible range.
			throw new IndexOutOfBoundsException("`size` must be in range [1, `LockPatternView.MATRIX_SIZE`]");
		}
		final List<Integer> list = ListFactory.newArrayList();
		// Indexes are row * 3 + column, as in encode.
		int current = RandomUtil.nextBounded(9);
		list.add(current);
		while (list.size() < size) {
			final int currentSegment = current / 3;
			final int currentOffset = current % 3;
			// Example: from cell 0 (row 0, column 0) this is max(0, 3, 0, 3) = 3; from the centre
			// cell 4 it is 2.
			final int maxDistance = Math.max(Math.max(currentSegment, 3 - currentSegment), Math.max(currentOffset, 3 - currentOffset));
			// -1 means no cell found yet; the search below sets it to the first unused cell it
			// meets.
			current = -1;
			int i = 1;
			while (i <= maxDistance) {
				final int previousSegment = currentSegment - i;
				final int previousOffset = currentOffset - i;
				final int nextSegment = currentSegment + i;
				final int nextOffset = currentOffset + i;
				// Each ring tries its four sides in a random order: the row above, the column to
				// the right, the row below and the column to the left.
				final int[] randIndices = RandomUtil.shuffledIndices(4);
				int k = 0;
				while (k < randIndices.length) {
					switch (randIndices[k]) {
						case 0:
							// Row i above the current cell, if it is on the grid; from cell 0 at
							// ring 1 this side and the left column are off the grid, so only
							// column 1 and row 1 are tried.
							if (previousSegment >= 0) {
								for (int t : RandomUtil.shuffledRange(Math.max(0, previousOffset), Math.min(3, nextOffset + 1))) {
									final int index = t + previousSegment * 3;
									if (!list.contains(index)) {
										current = index;
										// This break only leaves the for loop; the checks after
										// the switch and after the side loop carry the find
										// outward.
										break;
									} else {
										current = -1;
									}
								}
							}
							break;
						case 1:
							// Column i to the right; index = column + row * 3, with t as the row.
							if (nextOffset < 3) {
								for (int t : RandomUtil.shuffledRange(Math.max(0, previousSegment + 1), Math.min(3, nextSegment + 1))) {
									final int index = nextOffset + t * 3;
									if (!list.contains(index)) {
										current = index;
										break;
									} else {
										current = -1;
									}
								}
							}
							break;
						case 2:
							// Row i below the current cell.
							if (nextSegment < 3) {
								for (int t : RandomUtil.shuffledRange(Math.max(0, previousOffset), Math.min(3, nextOffset))) {
									final int index = t + nextSegment * 3;
									if (!list.contains(index)) {
										current = index;
										break;
									} else {
										current = -1;
									}
								}
							}
							break;
						case 3:
							// Column i to the left.
							if (previousOffset >= 0) {
								for (int t : RandomUtil.shuffledRange(Math.max(0, previousSegment + 1), Math.min(3, nextSegment))) {
									final int index = previousOffset + t * 3;
									if (!list.contains(index)) {
										current = index;
										break;
									} else {
										current = -1;
									}
								}
							}
							break;
						default:
							break;
					}
					// Stops at the first side that gave an unused cell, so nearer rings are always
					// used before farther ones.
					if (current >= 0) {
						break;
					}
					k++;
				}
				if (current >= 0) {
					break;
				} else {
					i++;
				}
			}
			// Appended as the new current cell for the next step.
			list.add(current);
		}
		final ArrayList<LockPatternView.Cell> result = ListFactory.newArrayList();
		for (int index : list) {
			result.add(LockPatternView.Cell.of(index));
		}
		return result;
	}

	public static List<LockPatternView.Cell> decode(String encoded) {
		final List<LockPatternView.Cell> result = ListFactory.newArrayList();
		try {
			final byte[] array = encoded.getBytes("UTF-8");
			for (byte b : array) {
				// Example: byte 7 becomes row 7 / 3 = 2, column 7 % 3 = 1.
				result.add(LockPatternView.Cell.of(b / 3, b % 3));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	public static String hash(List<LockPatternView.Cell> pattern) {
		String result = "";
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(encode(pattern).getBytes("UTF-8"));
			final byte[] sha1Hash = sha1.digest();
			BigInteger bi = new BigInteger(1, sha1Hash);
			// SHA-1 gives 20 bytes, so the format is "%040x": the leading zeros that BigInteger
			// drops are padded back. A null Locale keeps the digits unlocalized. If SHA-1 or UTF-8
			// is unavailable, the result stays "".
			result = String.format((Locale) null, "%0" + (sha1Hash.length << 1) + "x", bi).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

}
