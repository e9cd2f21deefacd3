package org.galvirio.ccs.framework;

/**
 * A Runtime exception wrapper for configuration error.
 */
@Deprecated
public class ConfigurationServiceException extends RuntimeException {

    /**
     * Unchecked, so throwing methods need not declare or catch it.
     */
    @Deprecated
    public ConfigurationServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
