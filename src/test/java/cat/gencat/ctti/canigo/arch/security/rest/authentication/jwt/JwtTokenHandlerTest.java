/*
 * Tests JwtTokenHandler without Spring. Each test builds handlers through handler(), which sets
 * only the secret and the expiration. It then signs a token for one user with two roles and checks
 * it after expiry, under a different secret, and after a refresh.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

/**
 * The rules of the tokens.
 */
public class JwtTokenHandlerTest {

	/**
	 * Ends in "000" so the other-secret test can derive a key of the same length that differs only
	 * there.
	 */
	private static final String SECRET = "a-secret-of-at-least-sixty-four-bytes-for-the-hs512-signature-000";

	private final User user = new User("admin", "", AuthorityUtils.createAuthorityList("ROLE_ADMIN", "ROLE_USER"));

	@Test
	public void testExpiredTokenIsInvalid() {
		// A negative expiration means the freshly generated token is already past its expiry.
		JwtTokenHandler handler = handler(SECRET, -1L);

		Assert.assertFalse(handler.validateToken(handler.generateToken(user)));
	}

	@Test
	public void testTokenOfAnotherSecretIsInvalid() {
		// replace turns every '0' into '1', so only the trailing "000" becomes "111".
		String token = handler(SECRET.replace('0', '1'), 60L).generateToken(user);

		Assert.assertFalse(handler(SECRET, 60L).validateToken(token));
	}

	@Test
	public void testRefreshedTokenKeepsUserAndAuthorities() {
		JwtTokenHandler handler = handler(SECRET, 60L);
		String refreshed = handler.refreshToken(handler.generateToken(user));

		Assert.assertTrue(handler.validateToken(refreshed));
		User refreshedUser = handler.getUserFromToken(refreshed);
		Assert.assertEquals(user.getUsername(), refreshedUser.getUsername());
		// User keeps its authorities in a sorted set, so this comparison ignores the order they
		// were listed in.
		Assert.assertEquals(user.getAuthorities(), refreshedUser.getAuthorities());
	}

	/**
	 * Builds the handler by hand with just these two setters; any other property keeps its
	 * default.
	 */
	private JwtTokenHandler handler(String secret, Long expiration) {
		JwtTokenHandler handler = new JwtTokenHandler();
		handler.setSecret(secret);
		handler.setExpiration(expiration);
		return handler;
	}
}
