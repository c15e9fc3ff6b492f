package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Stand-in for the CoreException of the architecture's core module, which is not available
 * here: only the constructor that this project calls.
 */
public class CoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the exception that caused this one
	 * @param message the message
	 */
	public CoreException(Exception cause, String message) {
		super(message, cause);
	}
}
