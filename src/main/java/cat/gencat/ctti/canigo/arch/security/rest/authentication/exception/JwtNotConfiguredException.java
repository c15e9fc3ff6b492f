package cat.gencat.ctti.canigo.arch.security.rest.authentication.exception;

/**
 * Thrown when a bean that JWT authentication needs is not defined.
 */
public class JwtNotConfiguredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JwtNotConfiguredException(String message) {
		super(message);
	}
}
