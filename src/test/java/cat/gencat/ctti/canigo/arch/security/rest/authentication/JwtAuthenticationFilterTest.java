package cat.gencat.ctti.canigo.arch.security.rest.authentication;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.doCallRealMethod;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtAuthenticationFilter;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.JwtGicarAuthenticationService;
import cat.gencat.ctti.canigo.arch.test.BaseTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * Tests per la classe JwtAuthenticationFilter
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class JwtAuthenticationFilterTest extends BaseTest {

	// String a la capçalera de la response on s'afegirà un token JWS resultant del refresc de l'token actual
	private static final String JWT_TOKEN = "jwtToken";
	// Prefix per la tipologia d'autenticació
	private static final String BEARER = "Bearer";
	// Nom de la capçalera d'autenticació
	private static final String HEADER_AUTH_NAME = "Authentication";

	/**
	 * string token de prova
	 */
	private static final String MOCKED_TOKEN = "eyJhbGciOiJIUzUxMiJ9.eyJleHAiOjE0Nzg4NjczNTEsImF1dG"
			+ "hvcml0aWVzIjoiUk9MRV9BRE1JTixST0xFX1VTRVIiLCJ1c2VyTmFtZSI6ImFkbWluIn0."
			+ "5GLNvFKBNLw90bQ_E9M7O3JdAz0jBmf_2l0vbA6QMpqur3bA1VAIqIpVecdu2jOKlSwFOnUgkgOpTOdIPzvBuQ";

	private MockFilterChain filterChain;

	private MockHttpServletResponse response;

	private MockHttpServletRequest request;

	@Mock
	private JwtTokenHandler jwtTokenHandler;

	@Mock
	private AuthenticationService gicarAuthenticationService;

	@Mock
	private AuthenticationService defaultAuthenticationService;

	@InjectMocks
	private JwtAuthenticationFilter jwtAuthenticationFilter = new JwtAuthenticationFilter();

	/**
	 * The runner replaces this instance with a mock, so the setters in setUp only record calls and
	 * store nothing.
	 */
	@Mock
	private JwtGicarAuthenticationService jwtAuthenticationService = new JwtGicarAuthenticationService();

	/**
	 * inicialitza els mocks
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	@Before
	public void setUp() throws IOException, ServletException {
		// The request, response and chain are rebuilt before each test so headers and chain state
		// do not carry over.
		filterChain = new MockFilterChain();
		request = new MockHttpServletRequest();
		response = new MockHttpServletResponse();

		// inicialització dels valors que tindrà el filtre JwtAuthenticationFilter
		jwtAuthenticationFilter.setHeaderAuthName(HEADER_AUTH_NAME);
		// The start token has no trailing space; the request header adds it.
		jwtAuthenticationFilter.setStartToken(BEARER);
		jwtAuthenticationFilter.setTokenResponseHeaderName(JWT_TOKEN);

		// simulacio del tipus de servei necessari pel quàl s'ha d'implementar l'objecte JwtGicarAuthenticationService
		jwtAuthenticationService.setHeaderAuthName(HEADER_AUTH_NAME);
		jwtAuthenticationService.setDefaultAuthenticationService(defaultAuthenticationService);
		jwtAuthenticationService.setJwtTokenHandler(jwtTokenHandler);

		//inicialització del filter que intercepta a jwtAuthenticationService
		jwtAuthenticationFilter.setJwtAuthenticationService(jwtAuthenticationService);

		//simulació de la petició amb la capçalera necessària per a l'intercepció
		request.setPathInfo("/modules");
		// The header value is the start token, one space, then the token; the handler stubs match
		// MOCKED_TOKEN exactly, so they only take effect if the filter strips that prefix.
		request.addHeader(HEADER_AUTH_NAME, BEARER + " " + MOCKED_TOKEN);

		// The security context is held per thread and outlives a single test, so it is cleared
		// here to keep an authentication set by an earlier test from changing which branch the
		// filter takes.
		SecurityContextHolder.getContext().setAuthentication(null);

		//es crida al "do real methods" per als següents mocks d'aquests mètodes
		doCallRealMethodWhenHandle();
	}

	/**
	 * Test per l'autentitació amb token
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testDoFilterAuthJwtToken() throws ServletException, IOException {
		Mockito.when(jwtAuthenticationService.isAuthRequest(any(MockHttpServletRequest.class))).thenReturn(true);
		Mockito.when(jwtAuthenticationService.authenticate(any(MockHttpServletRequest.class),
				any(MockHttpServletResponse.class))).thenReturn(null);
		// A valid token that cannot be refreshed should leave the token unchanged, so the response
		// header is expected to equal MOCKED_TOKEN.
		Mockito.when(jwtTokenHandler.validateToken(MOCKED_TOKEN)).thenReturn(true);
		Mockito.when(jwtTokenHandler.canTokenBeRefreshed(MOCKED_TOKEN)).thenReturn(false);

		//simulació del user
		User user = new User("admin", "secret", getMockedAuthorities());
		// The user carries the two authorities from getMockedAuthorities, so the valid-token path
		// has a user to pass on.
		Mockito.when(jwtTokenHandler.getUserFromToken(MOCKED_TOKEN)).thenReturn(user);

		//Comprovem el Filter
		jwtAuthenticationFilter.doFilter(request, response, filterChain);
		// JWT_TOKEN is the name given to setTokenResponseHeaderName, so the filter writes the
		// resulting token under it.
		String jwtHeaderToken = response.getHeader(JWT_TOKEN);

		//assertacions
		Assert.assertEquals(MOCKED_TOKEN, jwtHeaderToken);

		//es verifiquen les crides realitzades
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).isAuthRequest(any(MockHttpServletRequest.class));
		// The setters called in setUp are recorded on the mock, so they must be verified here or
		// verifyNoMoreInteractions fails.
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setHeaderAuthName(HEADER_AUTH_NAME);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1))
				.setDefaultAuthenticationService(defaultAuthenticationService);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setJwtTokenHandler(jwtTokenHandler);

		Mockito.verify(jwtTokenHandler, Mockito.times(1)).validateToken(MOCKED_TOKEN);
		Mockito.verify(jwtTokenHandler, Mockito.times(1)).canTokenBeRefreshed(MOCKED_TOKEN);
		Mockito.verify(jwtTokenHandler, Mockito.times(1)).getUserFromToken(MOCKED_TOKEN);

		// cada handler s'ha de cridar com a molt una vegada
		verifyAtMost1Handle();

		//amb aquesta funció s'assegura de que només s'executin les accions assignades
		//cap altre hagi pogut ser executat
		Mockito.verifyNoMoreInteractions(jwtAuthenticationService, gicarAuthenticationService,
				defaultAuthenticationService, jwtTokenHandler);
	}

	/**
	 * Test per l'autenticació per defecte
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testDoFilterAuthDefault() throws ServletException, IOException {
		Mockito.when(jwtAuthenticationService.isAuthRequest(any(MockHttpServletRequest.class))).thenReturn(true);
		Mockito.when(jwtAuthenticationService.authenticate(any(MockHttpServletRequest.class),
				any(MockHttpServletResponse.class))).thenReturn(null);

		//Comprobem el Filter
		jwtAuthenticationFilter.doFilter(request, response, filterChain);

		//es verifiquen les crides realitzades
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setHeaderAuthName(HEADER_AUTH_NAME);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).isAuthRequest(any(MockHttpServletRequest.class));
		Mockito.verify(jwtAuthenticationService, Mockito.times(1))
				.setDefaultAuthenticationService(defaultAuthenticationService);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setJwtTokenHandler(jwtTokenHandler);

		// validateToken is not stubbed in this test, so the mock returns false and the filter
		// takes the invalid-token path.
		Mockito.verify(jwtTokenHandler, Mockito.times(1)).validateToken(MOCKED_TOKEN);
		Mockito.verify(jwtTokenHandler, Mockito.times(1)).handleTokenInvalid(any(MockHttpServletRequest.class),
				any(MockHttpServletResponse.class), any(MockFilterChain.class), any(String.class),
				any(JwtAuthenticationFilter.class));

		//cada handler s'ha de poder cridar com a molt una vegada
		verifyAtMost1Handle(false);

		// Any call not verified above, on any of the four mocks, fails the test.
		Mockito.verifyNoMoreInteractions(jwtAuthenticationService, gicarAuthenticationService,
				defaultAuthenticationService, jwtTokenHandler);
	}

	/**
	 * Test per al filter sense tipologia d'autenticació
	 * 
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testDoFilterNotRequiredAuth() throws ServletException, IOException {
		// With isAuthRequest false, only this call and the setUp setters are expected, and the
		// token handler must not be touched.
		Mockito.when(jwtAuthenticationService.isAuthRequest(any(MockHttpServletRequest.class))).thenReturn(false);

		//filter i verificacions
		jwtAuthenticationFilter.doFilter(request, response, filterChain);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).isAuthRequest(any(MockHttpServletRequest.class));
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setHeaderAuthName(HEADER_AUTH_NAME);

		Mockito.verify(jwtAuthenticationService, Mockito.times(1))
				.setDefaultAuthenticationService(defaultAuthenticationService);
		Mockito.verify(jwtAuthenticationService, Mockito.times(1)).setJwtTokenHandler(jwtTokenHandler);

		verifyAtMost1Handle();

		Mockito.verifyNoMoreInteractions(jwtAuthenticationService, gicarAuthenticationService,
				defaultAuthenticationService, jwtTokenHandler);
	}

	/**
	 * genera una llista d'authorities de prova
	 * 
	 * @return llista d'authorities
	 */
	private List<SimpleGrantedAuthority> getMockedAuthorities() {
		List<SimpleGrantedAuthority> authoritiesMockResultList = new ArrayList<SimpleGrantedAuthority>();
		authoritiesMockResultList.add(new SimpleGrantedAuthority("USER"));
		authoritiesMockResultList.add(new SimpleGrantedAuthority("ADMIN"));
		return authoritiesMockResultList;
	}

	/**
	 * Mocks de jwtTokenHandles execucions reals
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	private void doCallRealMethodWhenHandle() throws IOException, ServletException {
		// jwtTokenHandler is a mock, so without these stubs the three handlers would do nothing;
		// calling their real code lets the filter's chosen branch actually run against the mocked
		// collaborators.
		doCallRealMethod()
				.when(jwtTokenHandler)
				.handleTokenValid(any(HttpServletRequest.class), any(HttpServletResponse.class),
						any(FilterChain.class), any(User.class), any(String.class), any(JwtAuthenticationFilter.class));
		doCallRealMethod()
				.when(jwtTokenHandler)
				.handleTokenInvalid(any(HttpServletRequest.class), any(HttpServletResponse.class),
						any(FilterChain.class), any(User.class), any(String.class), any(JwtAuthenticationFilter.class));
		doCallRealMethod()
				.when(jwtTokenHandler)
				.handleNoAuthentication(any(HttpServletRequest.class), any(HttpServletResponse.class),
						any(FilterChain.class), any(JwtAuthenticationFilter.class));
	}

	// comprova que cada un dels tres handlers s'executi com a molt una vegada

	private void verifyAtMost1Handle() throws IOException, ServletException {
		verifyAtMost1Handle(true);
	}

	/**
	 * In Mockito 2 and later, any(User.class) does not match null, so withUser false switches to
	 * isNull() for the path where no user was read from the token.
	 */
	private void verifyAtMost1Handle(boolean withUser) throws IOException, ServletException {
		// atMost(1) also passes when a handler is never called, so this only rules out repeated
		// handling.
		Mockito.verify(jwtTokenHandler, Mockito.atMost(1)).handleTokenValid(any(HttpServletRequest.class),
				any(HttpServletResponse.class), any(FilterChain.class), withUser ? any(User.class) : isNull(),
				any(String.class), any(JwtAuthenticationFilter.class));
		Mockito.verify(jwtTokenHandler, Mockito.atMost(1)).handleTokenInvalid(any(HttpServletRequest.class),
				any(HttpServletResponse.class), any(FilterChain.class), withUser ? any(User.class) : isNull(),
				any(String.class), any(JwtAuthenticationFilter.class));
		// handleNoAuthentication takes no user, so it needs no switch on withUser.
		Mockito.verify(jwtTokenHandler, Mockito.atMost(1)).handleNoAuthentication(any(HttpServletRequest.class),
				any(HttpServletResponse.class), any(FilterChain.class), any(JwtAuthenticationFilter.class));

	}

}
