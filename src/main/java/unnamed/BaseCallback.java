package unnamed;

/**
 * An empty callback.
 */
public abstract class BaseCallback {
}
