/*
 * Runs the example application in a full Spring context with MockMvc and checks the token cycle
 * end to end. It issues a token from a JSON body and from request parameters, rejects a wrong
 * password with the entry point's body, and uses a token on /hello, where a tampered copy is
 * refused. The autowired JwtTokenHandler is the application's own bean, so it checks tokens with
 * the same secret.
 */
package cat.gencat.ctti.canigo.arch.security.example;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The jobs of the library, through the example application: user and password authentication.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class ExampleApplicationTest {

	/**
	 * Must equal the text RestAuthenticationEntryPoint writes, character for character, since
	 * content().string compares exactly.
	 */
	private static final String UNAUTHORIZED = "{\"code\":401,\"message\":\"401. Unauthorized\"}";

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private JwtTokenHandler jwtTokenHandler;

	@Test
	public void testAuthWithCredentialsInBody() throws Exception {
		String token = auth("admin", "admin");

		Assert.assertTrue(jwtTokenHandler.validateToken(token));
		Assert.assertEquals("admin", jwtTokenHandler.getUserFromToken(token).getUsername());
	}

	@Test
	public void testAuthWithWrongPassword() throws Exception {
		mockMvc.perform(post("/auth").contentType(MediaType.APPLICATION_JSON)
				.content("{\"username\":\"admin\",\"password\":\"wrong\"}"))
				.andExpect(status().isUnauthorized()).andExpect(content().string(UNAUTHORIZED));
	}

	@Test
	public void testLogin() throws Exception {
		// Credentials go as parameters rather than JSON, and the token is read from the jwtToken
		// response header rather than the body.
		String token = mockMvc.perform(post("/login").param("username", "user").param("password", "user"))
				.andExpect(status().isOk()).andReturn().getResponse().getHeader("jwtToken");

		Assert.assertEquals("user", jwtTokenHandler.getUserFromToken(token).getUsername());
	}

	@Test
	public void testHelloWithToken() throws Exception {
		String token = auth("admin", "admin");

		// handleTokenValid always sets jwtToken on the response, refreshed while the token is
		// still valid.
		mockMvc.perform(get("/hello").header("Authorization", "Bearer " + token))
				.andExpect(status().isOk()).andExpect(content().string(containsString("admin")))
				.andExpect(header().exists("jwtToken"));

		// another character in the payload breaks the signature
		int i = token.indexOf('.') + 5;
		// i is the fifth character after the first dot, inside the payload; for a dot at index 20,
		// i is 25. Writing A, or B when it already is A, always changes it, so handleTokenInvalid
		// clears the context and /hello falls to the entry point.
		String tampered = token.substring(0, i) + (token.charAt(i) == 'A' ? 'B' : 'A') + token.substring(i + 1);
		mockMvc.perform(get("/hello").header("Authorization", "Bearer " + tampered))
				.andExpect(status().isUnauthorized()).andExpect(content().string(UNAUTHORIZED));
	}

	private String auth(String username, String password) throws Exception {
		String body = mockMvc.perform(post("/auth").contentType(MediaType.APPLICATION_JSON)
				.content("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// The token is the token field of the JSON response body.
		return new ObjectMapper().readTree(body).get("token").asText();
	}
}
