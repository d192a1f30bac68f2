package so.kernel.core.events;

import java.io.Serializable;

/**
 * What the server reports about an operation.
 */
public class ServerEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One error the server found. */
	public static class ErrorItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The message as given; the constructor does not check it for null.
		 */
		private final String errorMsg;

		public ErrorItem(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public String getErrorMsg() {
			return errorMsg;
		}
	}
}
