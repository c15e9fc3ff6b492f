/*
 * Wires the library into a runnable Spring Boot application with two in-memory users. Each request
 * passes JwtAuthenticationFilter, which either accepts a Bearer token through the JwtTokenHandler
 * or hands the request to the jwtAuthenticationService bean. /auth and /login stay open, and every
 * other path, /hello included, needs an authenticated context. The username/password and GICAR
 * services each wrap their own ProviderManager over the same UserDetailsService, so the same two
 * accounts answer both.
 */
package cat.gencat.ctti.canigo.arch.security.example;

import cat.gencat.ctti.canigo.arch.security.provider.siteminder.SiteminderAuthenticationProvider;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.controller.AuthController;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.entrypoint.RestAuthenticationEntryPoint;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtAuthenticationFilter;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.DefaultAuthenticationService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.GicarAuthenticationService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.JwtGicarAuthenticationBaseService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.JwtGicarAuthenticationService;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl.JwtGicarWithMemberAuthenticationService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example application that uses the library: POST /auth and POST /login issue a token, GET /hello
 * needs one.
 */
@SpringBootApplication
@Import(AuthController.class)
@RestController
public class ExampleApplication {

	/**
	 * Request header read by both the filter and the jwt service; the two must use the same name.
	 */
	private static final String HEADER_AUTH_NAME = "Authorization";

	/**
	 * Response header that carries the issued or refreshed token; the tests read it by this name.
	 */
	private static final String TOKEN_RESPONSE_HEADER_NAME = "jwtToken";

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@GetMapping("/hello")
	public String hello(Authentication authentication) {
		// anyRequest().authenticated() keeps unauthenticated calls out, so authentication is set
		// here. After a Bearer token, its name and authorities come from the token, for example
		// admin with ROLE_ADMIN and ROLE_USER, in no fixed order.
		return "Hello " + authentication.getName() + " " + authentication.getAuthorities();
	}

	@Bean
	public JwtTokenHandler jwtTokenHandler(@Value("${jwt.secret}") String secret, @Value("${jwt.expiration}") Long expiration) {
		JwtTokenHandler jwtTokenHandler = new JwtTokenHandler();
		jwtTokenHandler.setSecret(secret);
		jwtTokenHandler.setExpiration(expiration);
		return jwtTokenHandler;
	}

	@Bean
	public UserDetailsService userDetailsService() {
		// {noop} makes the provider's default delegating encoder compare passwords as plain text;
		// roles() adds the ROLE_ prefix to each authority.
		return new InMemoryUserDetailsManager(
				User.withUsername("admin").password("{noop}admin").roles("ADMIN", "USER").build(),
				User.withUsername("user").password("{noop}user").roles("USER").build());
	}

	@Bean
	public AuthenticationService defaultAuthenticationService(UserDetailsService userDetailsService) {
		// DaoAuthenticationProvider compares the given password with the stored one; a mismatch
		// makes authenticate throw BadCredentialsException.
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(userDetailsService);
		DefaultAuthenticationService service = new DefaultAuthenticationService();
		service.setAuthenticationManager(new ProviderManager(provider));
		return service;
	}

	/**
	 * Both names point to one instance. The GICAR header value is taken as an already verified
	 * user name, and SiteminderAuthenticationProvider loads that user with no password check;
	 * requests without a non-empty GICAR header are not claimed.
	 */
	@Bean(name = { "gicarAuthenticationService", "gicarWithMemberAuthenticationService" })
	public AuthenticationService gicarAuthenticationService(UserDetailsService userDetailsService) {
		SiteminderAuthenticationProvider provider = new SiteminderAuthenticationProvider();
		provider.setUserDetailsService(userDetailsService);
		GicarAuthenticationService service = new GicarAuthenticationService();
		service.setHeaderName("GICAR");
		service.setAuthenticationManager(new ProviderManager(provider));
		return service;
	}

	@Bean
	public AuthenticationService jwtAuthenticationService(@Value("${withMember:false}") boolean withMember,
			@Value("${siteminderAuthentication:false}") boolean siteminderAuthentication) {
		// withMember, false by default, picks which subclass is built; both get the same header
		// names as the filter, so service and filter read and write the same headers.
		JwtGicarAuthenticationBaseService service = withMember ? new JwtGicarWithMemberAuthenticationService()
				: new JwtGicarAuthenticationService();
		service.setHeaderAuthName(HEADER_AUTH_NAME);
		service.setTokenResponseHeaderName(TOKEN_RESPONSE_HEADER_NAME);
		service.setSiteminderAuthentication(siteminderAuthentication);
		return service;
	}

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http,
			@Qualifier("jwtAuthenticationService") AuthenticationService jwtAuthenticationService,
			JwtTokenHandler jwtTokenHandler) throws Exception {
		// Not a bean, so that it runs in the security chain only.
		JwtAuthenticationFilter filter = new JwtAuthenticationFilter();
		filter.setHeaderAuthName(HEADER_AUTH_NAME);
		filter.setStartToken("Bearer");
		filter.setTokenResponseHeaderName(TOKEN_RESPONSE_HEADER_NAME);
		filter.setJwtAuthenticationService(jwtAuthenticationService);
		filter.setJwtTokenHandler(jwtTokenHandler);

		// No session is kept, so each call must bring its token, and CSRF checks are off, so POST
		// /auth and /login need no CSRF token. The filter runs before
		// UsernamePasswordAuthenticationFilter, so it sets the context before authorization checks
		// /hello.
		http.csrf().disable()
				.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
				.exceptionHandling().authenticationEntryPoint(new RestAuthenticationEntryPoint()).and()
				.authorizeRequests().antMatchers("/auth", "/login").permitAll().anyRequest().authenticated().and()
				.addFilterBefore(filter, UsernamePasswordAuthenticationFilter.class);
		return http.build();
	}
}
