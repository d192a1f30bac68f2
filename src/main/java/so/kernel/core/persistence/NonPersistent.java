package so.kernel.core.persistence;

/**
 * Marks a window the desktop does not keep between sessions.
 */
public interface NonPersistent {
}
