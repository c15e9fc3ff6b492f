package cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.util.StringUtils;

/**
 * Issues and checks the HS512-signed JWT tokens, and handles the requests that
 * {@link JwtAuthenticationFilter} has classified.
 */
public class JwtTokenHandler {

	private final static Logger logger = LoggerFactory.getLogger(JwtTokenHandler.class);

	private static final String CLAIM_USER_NAME = "userName";

	private static final String CLAIM_AUTHORITIES = "authorities";

	/** HS512 key: at least 64 bytes. */
	private String secret;

	/** Lifetime of a token, in seconds. */
	private Long expiration;

	/**
	 * @param user the authenticated user
	 * @return a token with the user's name and authorities
	 */
	public String generateToken(User user) {
		Claims claims = Jwts.claims();
		claims.put(CLAIM_USER_NAME, user.getUsername());
		claims.put(CLAIM_AUTHORITIES, StringUtils.collectionToCommaDelimitedString(AuthorityUtils.authorityListToSet(user.getAuthorities())));
		return buildToken(claims);
	}

	/**
	 * @param token the token
	 * @return true if the token is signed with this secret and not expired
	 */
	public boolean validateToken(String token) {
		try {
			getClaims(token);
			return true;
		} catch (JwtException | IllegalArgumentException e) {
			logger.debug("invalid token: {}", e.getMessage());
			return false;
		}
	}

	/**
	 * @param token a valid token
	 * @return the user named in the token, with its authorities
	 */
	public User getUserFromToken(String token) {
		Claims claims = getClaims(token);
		return new User(claims.get(CLAIM_USER_NAME, String.class), "",
				AuthorityUtils.commaSeparatedStringToAuthorityList(claims.get(CLAIM_AUTHORITIES, String.class)));
	}

	/**
	 * @param token the token
	 * @return true while the token is valid
	 */
	public boolean canTokenBeRefreshed(String token) {
		return validateToken(token);
	}

	/**
	 * @param token a valid token
	 * @return a token for the same user and authorities with a new expiry
	 */
	public String refreshToken(String token) {
		return buildToken(getClaims(token));
	}

	/**
	 * The token is valid: authenticates its user in the security context, writes the refreshed
	 * token (or the same one) to the response and goes on with the chain.
	 */
	public void handleTokenValid(HttpServletRequest request, HttpServletResponse response, FilterChain chain, User user,
			String token, JwtAuthenticationFilter filter) throws IOException, ServletException {
		UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(user, null,
				user.getAuthorities());
		authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
		SecurityContextHolder.getContext().setAuthentication(authentication);
		response.setHeader(filter.getTokenResponseHeaderName(), canTokenBeRefreshed(token) ? refreshToken(token) : token);
		chain.doFilter(request, response);
	}

	/**
	 * The token is not valid and no user was read from it.
	 */
	public void handleTokenInvalid(HttpServletRequest request, HttpServletResponse response, FilterChain chain,
			String token, JwtAuthenticationFilter filter) throws IOException, ServletException {
		handleTokenInvalid(request, response, chain, null, token, filter);
	}

	/**
	 * The token is not valid: the request goes on with no authentication, so that a protected
	 * resource answers through the entry point.
	 */
	public void handleTokenInvalid(HttpServletRequest request, HttpServletResponse response, FilterChain chain, User user,
			String token, JwtAuthenticationFilter filter) throws IOException, ServletException {
		SecurityContextHolder.clearContext();
		chain.doFilter(request, response);
	}

	/**
	 * The request asks to be authenticated and carries no token: authenticates it through the
	 * filter's service, which issues the token, or answers 401.
	 */
	public void handleNoAuthentication(HttpServletRequest request, HttpServletResponse response, FilterChain chain,
			JwtAuthenticationFilter filter) throws IOException, ServletException {
		try {
			filter.getJwtAuthenticationService().authenticate(request, response);
		} catch (AuthenticationException e) {
			logger.debug("authentication failed: {}", e.getMessage());
			SecurityContextHolder.clearContext();
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			return;
		}
		chain.doFilter(request, response);
	}

	private String buildToken(Claims claims) {
		claims.setExpiration(new Date(System.currentTimeMillis() + expiration * 1000));
		return Jwts.builder().setClaims(claims).signWith(getKey(), SignatureAlgorithm.HS512).compact();
	}

	private Claims getClaims(String token) {
		return Jwts.parserBuilder().setSigningKey(getKey()).build().parseClaimsJws(token).getBody();
	}

	private Key getKey() {
		return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setExpiration(Long expiration) {
		this.expiration = expiration;
	}
}
