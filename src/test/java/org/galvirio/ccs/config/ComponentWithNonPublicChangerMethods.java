/*
 * Component whose only changer method, setInfo, is protected rather than public; it implements the
 * bulk handler interface but declares neither bulk method.
 */
package org.galvirio.ccs.config;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

public class ComponentWithNonPublicChangerMethods implements ConfigurationBulkChangeHandler {

    @ConfigurationParameter(isOptional = true)
    private String info = "";

    @ConfigurationParameterChanger
    protected void setInfo(String info) {
        this.info = info;
    }
}
