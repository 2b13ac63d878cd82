/*
 * Unchecked exception with a fixed message, so callers need not declare it.
 */
package lockpattern.utils;

/**
 * The configured encrypter class cannot be made into a PatternCodec.
 */
public class InvalidEncrypterException extends RuntimeException {

	public InvalidEncrypterException() {
		super("Invalid encrypter class");
	}
}
