package org.galvirio.ccs.config;

import java.util.Map;

/**
 * A component that validates, or sets, several of its parameters at once. Either method may be
 * left as it is: the parameters are then set one by one through their own setters.
 */
public interface ConfigurationBulkChangeHandler {

    /**
     * @param parametersView every parameter of the component by name, the changes laid over the
     * current values
     */
    default void validateBulkChange(Map<String, Object> parametersView) {
    }

    /**
     * @param parametersView the changed parameters by name
     */
    default void setParameterBulk(Map<String, Object> parametersView) {
    }
}
