package cat.gencat.ctti.canigo.arch.security.rest.authentication.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * Thrown when a request carries no JWT token.
 */
public class JwtTokenMissingException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public JwtTokenMissingException(String message) {
		super(message);
	}
}
