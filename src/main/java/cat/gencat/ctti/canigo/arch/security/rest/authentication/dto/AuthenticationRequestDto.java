package cat.gencat.ctti.canigo.arch.security.rest.authentication.dto;

/**
 * Credentials sent in the body of the authentication request.
 */
public class AuthenticationRequestDto {

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
