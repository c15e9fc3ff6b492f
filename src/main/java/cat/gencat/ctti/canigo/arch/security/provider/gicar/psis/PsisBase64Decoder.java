/*
 * Decodes a Base64 text by trying three decoders in turn (standard, then URL-safe, then MIME) and
 * returns the result of the first one that does not throw.
 */
package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Base64Utils;

/**
 * Classe encarregada de fer el Base64 decode.
 */
public class PsisBase64Decoder {

	private static Logger logger = LoggerFactory.getLogger(PsisBase64Decoder.class);

	/**
	 * Funcio per decodificar Base64.
	 * 
	 * @param base64 vector to decode.
	 * @return an array of bytes.
	 */
	public byte[] decode(final String base64) {
		try {
			if (logger.isInfoEnabled()){
				logger.info("inici decode PSIS");
			}
			try {
				// Standard alphabet only, so text with '-', '_' or line breaks throws here and
				// falls through to the next attempt.
				return Base64Utils.decodeFromString(base64);
			}
			catch (final Exception e) {
				if (logger.isDebugEnabled()){
					logger.debug(e.getMessage());
				}
			}
			if (logger.isDebugEnabled()){
				logger.debug("decodeFromUrlSafeString try...");
			}
			try {
				return Base64Utils.decodeFromUrlSafeString(base64);
			}
			catch (final Exception e) {
				if (logger.isDebugEnabled()){
					logger.debug(e.getMessage());
				}						
			}
			if (logger.isDebugEnabled()){
				logger.debug("decodeBuffer try...");
			}
			// Last attempt, not guarded: the MIME decoder ignores line separators and other
			// characters outside the alphabet, and any exception it throws reaches the caller.
			return Base64.getMimeDecoder().decode(base64);
		}
		finally {
			if (logger.isDebugEnabled()){
				logger.info("fi decode PSIS");
			}			
		}
	}

}
