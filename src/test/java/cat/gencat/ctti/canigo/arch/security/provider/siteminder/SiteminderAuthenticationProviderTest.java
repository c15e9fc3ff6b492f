/*
 * Runs SiteminderAuthenticationProvider.authenticate with a username/password token and mocked
 * collaborators. It checks that each account-status flag on the loaded UserDetails makes the
 * provider throw the matching Spring Security exception. The mocked user details service returns a
 * mocked UserDetails for "user", and the mocked pre-authentication checker does nothing. Each test
 * stubs the flags of the earlier tests to true and its own flag to false. Unstubbed Mockito
 * booleans return false, so the flags stubbed true are the ones the provider must get past before
 * reaching the flag under test. Methods run in name order, but setup rebuilds every mock and the
 * provider before each one.
 */
package cat.gencat.ctti.canigo.arch.security.provider.siteminder;

import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.test.BaseTest;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Test to validate that after authentication if the user are not activated, we receive the proper exception.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiteminderAuthenticationProviderTest extends BaseTest {

    /**
     * Implementation of  {@link AuthenticationProvider}
	  */
	private SiteminderAuthenticationProvider siteminderAuthenticationProvider;
	
	/**
	 * Pre-authentication checks.
	 */
	private UserDetailsChecker preAuthenticationChecks;
	
	/** 
	 * {@link UserDetailsService} mocked
	 */
	private UserDetailsService userDetailsService;

	// Fresh mocks and a fresh provider for every test keep one test's stubbings from leaking into
	// the next. Both collaborators are wired in before any call to authenticate.
	@Before
	public void setup() {
	
		this.preAuthenticationChecks = mock(UserDetailsChecker.class);
		this.userDetailsService = mock(UserDetailsService.class);
		this.siteminderAuthenticationProvider = new SiteminderAuthenticationProvider();
		// The test owns this checker, so its behaviour during authenticate is whatever each test
		// stubs.
		this.siteminderAuthenticationProvider.setPreAuthenticationChecks(this.preAuthenticationChecks);
		this.siteminderAuthenticationProvider.setUserDetailsService(this.userDetailsService);
	
	}
	
	/**
	 * Test throw an exception when assure that user are enabled.
	 */
    @Test(expected = DisabledException.class)
    public void testAdditionalAuthenticationChecksIsNotEnabled() {

	  final String username = "user";
      final UserDetails userDetails = mock(UserDetails.class);
      // The stub is keyed on the same name used as the token's principal. Any other name would
      // make the mock return null instead of these details.
      when(this.userDetailsService.loadUserByUsername(username)).thenReturn(userDetails);
      // Only isEnabled is stubbed, and it is false, so the expected result is DisabledException.
      when(userDetails.isEnabled()).thenReturn(false);
      // doNothing is already Mockito's default for a void method. Stating it makes clear that the
      // pre-authentication step passes and the failure must come from the status flags.
      doNothing().when(this.preAuthenticationChecks).check(userDetails);
      UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken;
      // The password value and the null authorities are arbitrary. Loading the user depends only
      // on the principal name stubbed above.
      usernamePasswordAuthenticationToken =
          new UsernamePasswordAuthenticationToken(username, "password", null);

      // No assertion follows. The test passes only if this call throws the exception declared on
      // the @Test annotation.
      this.siteminderAuthenticationProvider.authenticate(usernamePasswordAuthenticationToken);

	}

	/**
	 * Test throw an exception when assure that the user is not expired.
	 */
    @Test(expected = AccountExpiredException.class)
	public void testAdditionalAuthenticationChecksIsNotAccountNonExpired() {
		
		  final String username = "user";
          final UserDetails userDetails = mock(UserDetails.class);
          when(this.userDetailsService.loadUserByUsername(username)).thenReturn(userDetails);
          when(userDetails.isEnabled()).thenReturn(true);
          // Enabled is set to true so the disabled check is passed. The account-expiry flag set
          // false is the case under test and should yield AccountExpiredException.
          when(userDetails.isAccountNonExpired()).thenReturn(false);
          doNothing().when(this.preAuthenticationChecks).check(userDetails);
          UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken;
          usernamePasswordAuthenticationToken =
              new UsernamePasswordAuthenticationToken(username, "password", null);

          this.siteminderAuthenticationProvider.authenticate(usernamePasswordAuthenticationToken);
		
	}

	/**
	 * Test throw an exception when assure that the user is not locked.
	 */
    @Test(expected = LockedException.class)
	public void testAdditionalAuthenticationChecksIsNotAccountNonLocked() {
	
        final String username = "user";
        final UserDetails userDetails = mock(UserDetails.class);
        when(this.userDetailsService.loadUserByUsername(username)).thenReturn(userDetails);
        when(userDetails.isEnabled()).thenReturn(true);
        when(userDetails.isAccountNonExpired()).thenReturn(true);
        // The earlier two flags are true, so the lock flag is the first false one and should yield
        // LockedException.
        when(userDetails.isAccountNonLocked()).thenReturn(false);
        doNothing().when(this.preAuthenticationChecks).check(userDetails);
        UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken;
        usernamePasswordAuthenticationToken =
            new UsernamePasswordAuthenticationToken(username, "password", null);

        this.siteminderAuthenticationProvider.authenticate(usernamePasswordAuthenticationToken);
	
	}

	/**
	 * Test throw an exception when assure that the user credentials are not expired.
	 */
    @Test(expected = CredentialsExpiredException.class)
	public void testAdditionalAuthenticationChecksIsNotCredentialsNonExpired() {
	
		 final String username = "user";
	     final UserDetails userDetails = mock(UserDetails.class);
	     when(this.userDetailsService.loadUserByUsername(username)).thenReturn(userDetails);
	     when(userDetails.isEnabled()).thenReturn(true);
	     when(userDetails.isAccountNonExpired()).thenReturn(true);
	     when(userDetails.isAccountNonLocked()).thenReturn(true);
	     // Every earlier flag is true and only the credentials flag is false, so the expected
	     // failure is CredentialsExpiredException.
	     when(userDetails.isCredentialsNonExpired()).thenReturn(false);
	     doNothing().when(this.preAuthenticationChecks).check(userDetails);
	     UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken;
	     usernamePasswordAuthenticationToken =
	              new UsernamePasswordAuthenticationToken(username, "password", null);

		  this.siteminderAuthenticationProvider.authenticate(usernamePasswordAuthenticationToken);

	}

	
}
