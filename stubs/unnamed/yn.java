// Stand-in for the AdMob SDK's ad request (obfuscated name yn) and its builder yn.a.
package unnamed;

public class yn {
	public static class a {
		/** Builds the request. */
		public yn a() {
			return new yn();
		}
	}
}
