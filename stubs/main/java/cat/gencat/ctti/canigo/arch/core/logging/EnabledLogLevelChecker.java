package cat.gencat.ctti.canigo.arch.core.logging;

import org.slf4j.Logger;

/**
 * Stand-in for the EnabledLogLevelChecker of the architecture's core module, which is not
 * available here: a class that caches which log levels of a logger are enabled.
 */
public interface EnabledLogLevelChecker {

	/**
	 * Reads the log levels that are enabled on the given logger.
	 *
	 * @param logger the logger
	 */
	void checkEnabledLogLevels(Logger logger);
}
