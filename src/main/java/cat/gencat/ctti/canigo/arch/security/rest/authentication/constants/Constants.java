/*
 * Holds the URI paths, each a slash followed by a name, that the authentication controller maps
 * its endpoints to.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.constants;

public class Constants {

    private static final String SEPARATOR_URI = "/";

    /**
     * Throws even when called by reflection, so the class is never instantiated.
     */
    private Constants() {
        throw new IllegalStateException("Constants class");
    }

    public static final String PATH_AUTH_TOKEN = SEPARATOR_URI + "auth";
    
    public static final String PATH_AUTH_LOGIN = SEPARATOR_URI + "login";
    
    public static final String PATH_AUTH_LOGOUT = SEPARATOR_URI + "logout";
}
