/*
 * Sorts each request onto one of four paths and leaves the response to JwtTokenHandler. Requests
 * the service does not claim pass on untouched, and those without a header starting with
 * startToken are authenticated by the service. The rest have their token checked and go down the
 * valid or invalid path. The handler receives this filter and reads the service and response
 * header name back through its getters, so all five fields must be set before the first request.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter that authenticates a request by its JWT token, or through the jwtAuthenticationService
 * when it carries none. The {@link JwtTokenHandler} handles each case.
 */
public class JwtAuthenticationFilter extends OncePerRequestFilter {

	private String headerAuthName;

	private String startToken;

	private String tokenResponseHeaderName;

	private AuthenticationService jwtAuthenticationService;

	private JwtTokenHandler jwtTokenHandler;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		// isAuthRequest is asked first, so a request it rejects skips token checks even when it
		// carries a token.
		if (!jwtAuthenticationService.isAuthRequest(request)) {
			chain.doFilter(request, response);
			return;
		}
		String header = request.getHeader(headerAuthName);
		// The prefix match is case-sensitive: "bearer x", like a missing header, goes to the
		// service.
		if (header == null || !header.startsWith(startToken)) {
			jwtTokenHandler.handleNoAuthentication(request, response, chain, this);
			return;
		}
		// For "Bearer abc.def.ghi" the substring is " abc.def.ghi", and trim removes the leading
		// space.
		String token = header.substring(startToken.length()).trim();
		if (jwtTokenHandler.validateToken(token)) {
			jwtTokenHandler.handleTokenValid(request, response, chain, jwtTokenHandler.getUserFromToken(token), token, this);
		} else {
			jwtTokenHandler.handleTokenInvalid(request, response, chain, token, this);
		}
	}

	public String getHeaderAuthName() {
		return headerAuthName;
	}

	public void setHeaderAuthName(String headerAuthName) {
		this.headerAuthName = headerAuthName;
	}

	public String getStartToken() {
		return startToken;
	}

	public void setStartToken(String startToken) {
		this.startToken = startToken;
	}

	public String getTokenResponseHeaderName() {
		return tokenResponseHeaderName;
	}

	public void setTokenResponseHeaderName(String tokenResponseHeaderName) {
		this.tokenResponseHeaderName = tokenResponseHeaderName;
	}

	public AuthenticationService getJwtAuthenticationService() {
		return jwtAuthenticationService;
	}

	public void setJwtAuthenticationService(AuthenticationService jwtAuthenticationService) {
		this.jwtAuthenticationService = jwtAuthenticationService;
	}

	public JwtTokenHandler getJwtTokenHandler() {
		return jwtTokenHandler;
	}

	public void setJwtTokenHandler(JwtTokenHandler jwtTokenHandler) {
		this.jwtTokenHandler = jwtTokenHandler;
	}
}
