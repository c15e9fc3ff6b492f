/*
 * Same JWT flow as the role-only variant, but in siteminder mode it delegates to the GICAR service
 * that also loads the user's member data. The siteminderAuthentication flag decides the delegate
 * for both getAuthentication and isAuthRequest, and the base class then stores the result and
 * issues the token. The default service handles requests when the flag is false.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.service.impl;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;

/**
 * 
 * This service is used when you want to a user authenticated
 * by siteminder with user roles and user member.
 *  
 */
public class JwtGicarWithMemberAuthenticationService extends JwtGicarAuthenticationBaseService{

	private final static Logger logger = LoggerFactory.getLogger(JwtGicarWithMemberAuthenticationService.class);
	
	/**
	 * Looked up lazily by the bean name gicarWithMemberAuthenticationService and used only when
	 * siteminderAuthentication is true.
	 */
	@Autowired
	@Qualifier("gicarWithMemberAuthenticationService")
	@Lazy
	protected AuthenticationService gicarWithMemberAuthenticationService;
	
	@Override
	protected Authentication getAuthentication(HttpServletRequest request, HttpServletResponse response) {
		logger.info("getAuthentication with member");
		
		// The returned Authentication must suit the base authenticate, which casts it to
		// AbstractAuthenticationToken and its principal to User.
		return isSiteminderAuthentication() ? gicarWithMemberAuthenticationService.authenticate(request, response) : defaultAuthenticationService.authenticate(request, response);
	}
	
	@Override
	public boolean isAuthRequest(HttpServletRequest request) {
				
		// Accepts the request when the current mode's delegate does, or whenever the
		// headerAuthName header is non-empty; a null header counts as empty, so in that case the
		// answer rests on the delegate alone.
		return (isSiteminderAuthentication() && gicarWithMemberAuthenticationService.isAuthRequest(request)) || 
				(!isSiteminderAuthentication() && defaultAuthenticationService.isAuthRequest(request)) ||
				!Strings.isEmpty(request.getHeader(this.headerAuthName));
	}

	public AuthenticationService getGicarWithMemberAuthenticationService() {
		return gicarWithMemberAuthenticationService;
	}

	public void setGicarWithMemberAuthenticationService(AuthenticationService gicarWithMemberAuthenticationService) {
		this.gicarWithMemberAuthenticationService = gicarWithMemberAuthenticationService;
	}

}
