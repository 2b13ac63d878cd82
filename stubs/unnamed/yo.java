// Stand-in for the AdMob SDK's ad sizes (obfuscated name yo).
package unnamed;

public class yo {
	/** The banner size. */
	public static final yo a = new yo();
}
