package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import cat.gencat.ctti.canigo.arch.core.exceptions.CoreException;
import cat.gencat.ctti.canigo.arch.core.logging.EnabledLogLevelChecker;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe encarregada de deszippejar.
 */
public class Decompressor implements EnabledLogLevelChecker {

	private static Logger logger = LoggerFactory.getLogger(Decompressor.class);

	private static final Charset[] CHARSETS = { StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1, Charset.forName("Cp1252") };

	private volatile boolean isDebugEnabled = true;

	@Override
	public void checkEnabledLogLevels(Logger _logger) {
		this.isDebugEnabled = _logger.isDebugEnabled();	
	}
	
	/**
	 * Constructor per defecte.
	 */
	public Decompressor(){
		checkEnabledLogLevels(logger);
	}
	
	/**
	 * Funcio que descomprimeix un stream i el converteix en una string.
	 * 
	 * @param is l'InputStream comprimit (ZIP o GZIP).
	 * @return el resultat en format String.
	 * @throws IOException si no es pot llegir l'stream.
	 */
	public String toString(final InputStream is) throws IOException {
		Exception lastException = null;
		final byte[] bytes = read(is);
		for (final Charset c : CHARSETS) {
			try {
				return new String(bytes, c);
			}
			catch (final Exception e) {
				lastException = e;
				if (logger.isDebugEnabled()){
					logger.debug(e.getMessage());
				}
			}
		}

		throw new CoreException(lastException, "toString");
	}

	/**
	 * Funcio per llegir bytes.
	 * 
	 * @param is un InputStream
	 * @return un array de bytes.
	 * @throws IOException
	 */
	private byte[] read(final InputStream is) throws IOException {

		// Try ZIP
		try {
			is.reset();
			final ZipInputStream zis = new ZipInputStream(is);
			zis.getNextEntry();
			final byte[] buffer = IOUtils.toByteArray(zis);
			if (ArrayUtils.isNotEmpty(buffer)) {
				return buffer;
			}
		}
		catch (final Exception e) {
			if (this.isDebugEnabled){
				logger.debug(e.getMessage());
			}
		}

		// Try GZIP
		is.reset();
		final byte[] buffer = IOUtils.toByteArray(new GZIPInputStream(is));
		if (ArrayUtils.isNotEmpty(buffer)) {
			return buffer;
		}

		throw new IllegalArgumentException();
	}
}
