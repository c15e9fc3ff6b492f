/*
 * Ends a request that reached protected code unauthenticated with status 401 and a fixed JSON
 * body.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.entrypoint;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Answers a request that is not authenticated with 401 and a JSON body.
 */
public class RestAuthenticationEntryPoint implements AuthenticationEntryPoint {

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException authException) throws IOException {
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setContentType(MediaType.APPLICATION_JSON_VALUE);
		// The body is the same for every cause; authException is not read, so its message never
		// reaches the client.
		response.getWriter().write("{\"code\":401,\"message\":\"401. Unauthorized\"}");
	}
}
