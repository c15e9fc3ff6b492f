package cat.gencat.ctti.canigo.arch.security.rest.authentication.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Service that authenticates a REST request.
 */
public interface AuthenticationService {

	/**
	 * Authenticates the request.
	 *
	 * @param request HTTP request
	 * @param response HTTP response
	 * @return the authentication of the request's user
	 * @throws org.springframework.security.core.AuthenticationException if the request can't be
	 *             authenticated
	 */
	Authentication authenticate(HttpServletRequest request, HttpServletResponse response);

	/**
	 * @param request HTTP request
	 * @return true if the request carries what this service authenticates
	 */
	boolean isAuthRequest(HttpServletRequest request);
}
