/*
 * Authenticates an HTTP request through a delegate chosen by a subclass, then stores the result in
 * Spring Security's context and returns a JWT for the user in a response header. Subclasses supply
 * getAuthentication, and authenticate wraps it: it attaches web request details, stores the token
 * in SecurityContextHolder, and asks the lazily injected JwtTokenHandler for a token. The mode
 * flag and the two header names are set through setters and checked once after construction.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import io.jsonwebtoken.lang.Assert;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

/**
 * Base class that implement a {@link AuthenticationService} to perfom 
 * JWT gicar authentication
 *
 */
public abstract class JwtGicarAuthenticationBaseService implements AuthenticationService{

	private final static Logger logger = LoggerFactory.getLogger(JwtGicarAuthenticationBaseService.class);
	/**
	 * Chooses the delegate that subclasses call: true selects their siteminder-backed service,
	 * false selects defaultAuthenticationService.
	 */
	protected boolean siteminderAuthentication;
	/**
	 * Request header whose non-empty value makes subclasses treat a request as an authentication
	 * request in either mode; checkProperties requires a non-empty name.
	 */
	protected String headerAuthName;
	/**
	 * Name of the response header that receives the generated JWT; checkProperties requires it to
	 * be non-empty.
	 */
	protected String tokenResponseHeaderName;
	
	@Autowired
	@Lazy
	protected JwtTokenHandler jwtTokenHandler;
	
	/**
	 * Fallback delegate that subclasses use when siteminderAuthentication is false, looked up by
	 * the bean name defaultAuthenticationService.
	 */
	@Autowired
	@Qualifier("defaultAuthenticationService")
	@Lazy
	protected AuthenticationService defaultAuthenticationService;
	
	@Override
	public Authentication authenticate(HttpServletRequest request, HttpServletResponse response) {
		logger.info("try Authenticate whith credentials.");
        
		// The delegate's result must be an AbstractAuthenticationToken whose principal is a User,
		// otherwise the casts below throw ClassCastException.
		Authentication authentication = getAuthentication(request, response);
		((AbstractAuthenticationToken) authentication).setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
		// Details are attached before the token is stored, so the context holds it together with
		// the client's remote address and session id.
		SecurityContextHolder.getContext().setAuthentication(authentication);
				
	    // The token is issued only after the context is set, and the handler builds the header
	    // value from the User principal.
	    response.setHeader(this.tokenResponseHeaderName, jwtTokenHandler.generateToken((User) authentication.getPrincipal()));
	    logger.info("setting JWT token to response header. Authenticate user in Spring context.");
	    
        return authentication;
	}
	
	/**
	 * Method that returns the Spring user the logged in
	 * 
	 * @param request
	 * @param response
	 * @return authentication
	 */
	protected abstract Authentication getAuthentication(HttpServletRequest request, HttpServletResponse response);

	public boolean isSiteminderAuthentication() {
		return siteminderAuthentication;
	}

	public void setSiteminderAuthentication(boolean siteminderAuthentication) {
		this.siteminderAuthentication = siteminderAuthentication;
	}

	public String getHeaderAuthName() {
		return headerAuthName;
	}

	public void setHeaderAuthName(String headerAuthName) {
		this.headerAuthName = headerAuthName;
	}

	public String getTokenResponseHeaderName() {
		return tokenResponseHeaderName;
	}
	
	public void setTokenResponseHeaderName(String tokenResponseHeaderName) {
		this.tokenResponseHeaderName = tokenResponseHeaderName;
	}

	public JwtTokenHandler getJwtTokenHandler() {
		return jwtTokenHandler;
	}

	public void setJwtTokenHandler(JwtTokenHandler jwtTokenHandler) {
		this.jwtTokenHandler = jwtTokenHandler;
	}

	public AuthenticationService getDefaultAuthenticationService() {
		return defaultAuthenticationService;
	}

	public void setDefaultAuthenticationService(AuthenticationService defaultAuthenticationService) {
		this.defaultAuthenticationService = defaultAuthenticationService;
	}

	/**
	 * The container runs this once after injection, so an empty header name fails bean creation
	 * with IllegalArgumentException instead of failing on the first request.
	 */
	@PostConstruct
	public void checkProperties() {
		Assert.notNull(siteminderAuthentication, "siteminderAuthentication can't be null!");
		Assert.hasLength(headerAuthName, "headerAuthName can't be null or empty!");
		Assert.hasLength(tokenResponseHeaderName, "tokenResponseHeaderName can't be null or empty!");
	}
	
	
}
