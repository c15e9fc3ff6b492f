/*
 * Lets the base provider's authenticate flow run with a user store but no credential step.
 * retrieveUser loads the account by name, and additionalAuthenticationChecks, the hook where the
 * base class would compare passwords, only re-checks the account status. The UserDetailsService
 * must be set before the first authentication.
 */
package cat.gencat.ctti.canigo.arch.security.provider.siteminder;

import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * Authentication provider for users that Siteminder has authenticated already: the user is
 * loaded by name from the {@link UserDetailsService} and no password is checked.
 */
public class SiteminderAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

	private UserDetailsService userDetailsService;

	/**
	 * The base class passes the token's name, or NONE_PROVIDED when the principal is null. A
	 * UsernameNotFoundException thrown here reaches the caller as BadCredentialsException by
	 * default, and a null return is rejected.
	 */
	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) {
		return userDetailsService.loadUserByUsername(username);
	}

	/**
	 * Checks that the account is enabled, not expired, not locked and its credentials not
	 * expired, in that order.
	 */
	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails,
			UsernamePasswordAuthenticationToken authentication) {
		if (!userDetails.isEnabled()) {
			// messages is the base class's accessor; the second argument is the text used when no
			// localized message exists.
			throw new DisabledException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.disabled", "User is disabled"));
		}
		if (!userDetails.isAccountNonExpired()) {
			throw new AccountExpiredException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.expired", "User account has expired"));
		}
		if (!userDetails.isAccountNonLocked()) {
			throw new LockedException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.locked", "User account is locked"));
		}
		if (!userDetails.isCredentialsNonExpired()) {
			throw new CredentialsExpiredException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.credentialsExpired", "User credentials have expired"));
		}
	}

	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}
}
