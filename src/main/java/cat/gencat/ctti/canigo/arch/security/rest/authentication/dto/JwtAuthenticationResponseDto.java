package cat.gencat.ctti.canigo.arch.security.rest.authentication.dto;

/**
 * Response of the authentication request: the JWT token.
 */
public class JwtAuthenticationResponseDto {

	private final String token;

	public JwtAuthenticationResponseDto(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
