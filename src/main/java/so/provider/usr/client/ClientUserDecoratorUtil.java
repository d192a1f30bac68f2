package so.provider.usr.client;

import java.util.ServiceLoader;

/**
 * Asks the registered ClientUserDecorator, if any, about customization: with none, nothing is
 * customized and makeVisualControl returns null.
 */
public class ClientUserDecoratorUtil {

	/**
	 * Loaded once, when the class initializes. Only the first registered decorator is used, and
	 * one registered later is never seen.
	 */
	private static final ClientUserDecoratorUtil INSTANCE = new ClientUserDecoratorUtil(
			ServiceLoader.load(ClientUserDecorator.class).findFirst().orElse(null));

	private final ClientUserDecorator decorator;

	private ClientUserDecoratorUtil(ClientUserDecorator decorator) {
		this.decorator = decorator;
	}

	public static ClientUserDecoratorUtil getInstance() {
		return INSTANCE;
	}

	public boolean customize(ClientUserDecorator.Form form, ClientUserDecorator.Page page) {
		return decorator != null && decorator.customize(form, page);
	}

	public boolean customizeFieldInstance(ClientUserDecorator.Form form, ClientUserDecorator.Page page) {
		return decorator != null && decorator.customizeFieldInstance(form, page);
	}

	/** The decorator's control of that type and class, or null. */
	public <C> C makeVisualControl(Enum<?> type, Class<C> cls, Object... args) {
		// The arguments are passed through unchanged.
		return decorator == null ? null : decorator.makeVisualControl(type, cls, args);
	}
}
