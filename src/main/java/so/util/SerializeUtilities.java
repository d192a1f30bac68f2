package so.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from bytes, and deep copies through it.
 */
public class SerializeUtilities {

	public static byte[] save(Object obj) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing before toByteArray flushes the stream's buffered data into out.
		try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(obj);
		}
		return out.toByteArray();
	}

	public static Object load(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return ois.readObject();
		}
	}

	/** A deep copy, as an object crossing a wire would arrive. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T obj) {
		try {
			// Everything reachable from obj must be Serializable. Otherwise the IOException is
			// rethrown as IllegalStateException.
			return (T) load(save(obj));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
