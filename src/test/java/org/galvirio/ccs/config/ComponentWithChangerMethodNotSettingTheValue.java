/*
 * Component holding two annotated String parameters, both starting at "initialValue", each with an
 * annotated changer method.
 */
package org.galvirio.ccs.config;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

public class ComponentWithChangerMethodNotSettingTheValue implements ConfigurationBulkChangeHandler {
    
    /**
     * Keeps "initialValue" after setNotSetValue runs, since that changer never writes it.
     */
    @ConfigurationParameter
    private String notSetValue = "initialValue";
    
    @ConfigurationParameter
    private String setValue = "initialValue";

    @ConfigurationParameterChanger
    public void setNotSetValue(String value) {
        // This method does not set the value!
    }

    @ConfigurationParameterChanger
    public void setValue(String value) {
        // Only this changer stores its argument.
        this.setValue = value;
    }

}
