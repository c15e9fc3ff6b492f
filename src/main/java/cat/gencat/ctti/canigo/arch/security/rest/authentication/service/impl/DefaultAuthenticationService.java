package cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * 
 * This service authenticates a user by user name and password, given as the request parameters
 * username and password, or in the body of the authentication request.
 *  
 */
public class DefaultAuthenticationService implements AuthenticationService {

	private final static Logger logger = LoggerFactory.getLogger(DefaultAuthenticationService.class);

	private static final String USERNAME = "username";

	private static final String PASSWORD = "password";

	protected AuthenticationManager authenticationManager;

	/**
	 * When the request attribute credentialsInBody is true, the credentials are the attributes
	 * that the controller took from the body; else they are the request parameters.
	 */
	@Override
	public Authentication authenticate(HttpServletRequest request, HttpServletResponse response) {
		boolean credentialsInBody = Boolean.TRUE.equals(request.getAttribute("credentialsInBody"));
		String username = credentialsInBody ? (String) request.getAttribute(USERNAME) : request.getParameter(USERNAME);
		String password = credentialsInBody ? (String) request.getAttribute(PASSWORD) : request.getParameter(PASSWORD);
		logger.info("authenticate user {}", username);

		return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
	}

	@Override
	public boolean isAuthRequest(HttpServletRequest request) {
		return request.getParameter(USERNAME) != null && request.getParameter(PASSWORD) != null;
	}

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}
}
