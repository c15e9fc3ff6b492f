package cat.gencat.ctti.canigo.arch.security.rest.authentication;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.entrypoint.RestAuthenticationEntryPoint;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.exception.JwtTokenMissingException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Test for error on server in case JWT authentication fail exception to be thrown.
 */
public class JwtAuthenticationEntryPointTest {

	/**
	 * Test for check that commence works fine.
	 * 
	 * @throws IOException
	 *             if any I/O errors
	 * @throws ServletException
	 *             if servlet exception occurs
	 */
    @Test
	public void testCommence() throws IOException, ServletException {

		// Compared as a whole string, so field order, spacing and message text must match exactly.
		final String expectedResponseContent = "{\"code\":401,\"message\":\"401. Unauthorized\"}";

		final MockHttpServletRequest request = new MockHttpServletRequest();
		final MockHttpServletResponse response = new MockHttpServletResponse();

		// The exception message does not appear in the expected body, so the response does not
		// echo it.
		final AuthenticationException authException = new JwtTokenMissingException(
				"misssing token!");

		final AuthenticationEntryPoint authenticationEntryPoint = new RestAuthenticationEntryPoint();
		authenticationEntryPoint.commence(request, response, authException);

		Assert.assertEquals(expectedResponseContent, response.getContentAsString());
		// The status must be 401 as well as the body code.
		Assert.assertEquals(HttpServletResponse.SC_UNAUTHORIZED, response.getStatus());
	}

}
