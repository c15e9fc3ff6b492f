package cat.gencat.ctti.canigo.arch.security.example;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * The Siteminder mode of the example application with JwtGicarWithMemberAuthenticationService.
 */
@SpringBootTest(properties = { "siteminderAuthentication=true", "withMember=true" })
public class WithMemberExampleApplicationTest extends SiteminderExampleApplicationTest {
}
