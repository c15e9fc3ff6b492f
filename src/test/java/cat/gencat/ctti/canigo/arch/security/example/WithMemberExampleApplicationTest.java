package cat.gencat.ctti.canigo.arch.security.example;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The example application in Siteminder mode with JwtGicarWithMemberAuthenticationService.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = { "siteminderAuthentication=true", "withMember=true" })
@AutoConfigureMockMvc
public class WithMemberExampleApplicationTest {

	@Autowired
	private MockMvc mockMvc;

	@Autowired
	private JwtTokenHandler jwtTokenHandler;

	@Test
	public void testAuthWithGicarHeader() throws Exception {
		String token = mockMvc.perform(post("/auth").header("GICAR", "admin")).andExpect(status().isOk())
				.andReturn().getResponse().getHeader("jwtToken");

		Assert.assertEquals("admin", jwtTokenHandler.getUserFromToken(token).getUsername());
	}
}
