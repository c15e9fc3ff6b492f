/*
 * Exposes two REST endpoints for authentication. A POST on the auth path authenticates the request
 * through the JWT authentication service and returns a JWT built from the authenticated User. A
 * POST on the login path only logs the call. Both collaborators are optional beans, so
 * checkAllProperties runs first and turns a missing one into a JwtNotConfiguredException. The
 * controller is registered when publishAuthController is absent, or set to anything other than
 * false.
 */
package cat.gencat.ctti.canigo.arch.security.rest.authentication.controller;

import cat.gencat.ctti.canigo.arch.security.rest.authentication.constants.Constants;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.dto.AuthenticationRequestDto;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.dto.JwtAuthenticationResponseDto;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.exception.JwtNotConfiguredException;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.jwt.JwtTokenHandler;
import cat.gencat.ctti.canigo.arch.security.rest.authentication.service.AuthenticationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controlador utilitzat per la creació del token JWT.
 *
 */
@RestController
@ConditionalOnProperty(name = "publishAuthController", matchIfMissing = true)
public class AuthController {

    private final static Logger logger = LoggerFactory.getLogger(AuthController.class);

    /**
     * With required set to false, the application can start without the JWT beans, and the null
     * check happens per request instead.
     */
    @Autowired(required = false)
    @Qualifier("jwtAuthenticationService")
    private AuthenticationService jwtAuthenticationService;

    @Autowired(required = false)
    private JwtTokenHandler jwtTokenHandler;

    /**
     * Método que permite autenticar un usuario y devuelve un token de autenticación.
     *
     * @param request petición HTTP
     * @param response respuesta HTTP
     * @param jwtAuthenticationRequestDto credenciales opcionales enviadas en el cuerpo
     * @return el token JWT generado
     */
    @PostMapping(value = Constants.PATH_AUTH_TOKEN, produces = { MediaType.APPLICATION_JSON_VALUE })
    public JwtAuthenticationResponseDto getAuthToken(HttpServletRequest request, HttpServletResponse response,
            @RequestBody(required = false) AuthenticationRequestDto jwtAuthenticationRequestDto) {

        logger.debug("getAuthToken");

        checkAllProperties();

        // Credentials from an optional JSON body are handed to the authentication service as
        // request attributes, together with a credentialsInBody flag. With no body, no attributes
        // are set.
        if (jwtAuthenticationRequestDto != null) {
            logger.debug("Username: {}", jwtAuthenticationRequestDto.getUsername());
            request.setAttribute("credentialsInBody", true);
            request.setAttribute("username", jwtAuthenticationRequestDto.getUsername());
            request.setAttribute("password", jwtAuthenticationRequestDto.getPassword());
        }

        Authentication authentication = jwtAuthenticationService.authenticate(request, response);
        // The cast requires the principal to be a Spring Security User; any other principal type
        // throws ClassCastException.
        String token = jwtTokenHandler.generateToken((User) authentication.getPrincipal());
        return new JwtAuthenticationResponseDto(token);
    }

    /**
     * Endpoint de login por POST que no genera token de autenticación;
     * el propio método solo registra la llamada.
     * 
     * @param request petición HTTP
     * @param response respuesta HTTP
     * @param username nombre de usuario
     * @param password contraseña
     */
    @PostMapping(value = Constants.PATH_AUTH_LOGIN, produces = { MediaType.APPLICATION_JSON_VALUE })
    public void getAuthWithoutToken(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(name = "username") String username, @RequestParam(name = "password") String password) {
        // Username and password are required request parameters, so Spring rejects a request that
        // lacks either before this body runs. The body itself only logs.
        logger.debug("getAuthWithoutToken");
    }

    /**
     * Checks the service first, then the token handler, and throws with the name of the first
     * missing bean before getAuthToken uses either one.
     */
    private void checkAllProperties() {
        if (jwtAuthenticationService == null) {
            throw new JwtNotConfiguredException("jwtAuthenticationService is null. Please, be sure it is defined!");
        }

        if (jwtTokenHandler == null) {
            throw new JwtNotConfiguredException("jwtTokenHandler is null. Please, be sure it is defined!");
        }
    }
}
