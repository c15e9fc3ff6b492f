package cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * 
 * This service authenticates a user that siteminder has authenticated already, by the user name
 * in the header headerName. The authenticationManager, which holds a
 * SiteminderAuthenticationProvider, loads its roles and member from the caller's
 * UserDetailsService; no password is checked.
 *  
 */
public class GicarAuthenticationService implements AuthenticationService {

	private final static Logger logger = LoggerFactory.getLogger(GicarAuthenticationService.class);

	protected String headerName;

	protected AuthenticationManager authenticationManager;

	@Override
	public Authentication authenticate(HttpServletRequest request, HttpServletResponse response) {
		String username = request.getHeader(this.headerName);
		logger.info("authenticate siteminder user {}", username);

		return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, null));
	}

	@Override
	public boolean isAuthRequest(HttpServletRequest request) {
		return !Strings.isEmpty(request.getHeader(this.headerName));
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}
}
