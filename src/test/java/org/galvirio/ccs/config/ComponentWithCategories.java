/*
 * Test component with five int parameters, each bounded to 0..20. Three are in the default
 * category and one each is in catA and catB. Changer methods exist for confValD0, confValA and
 * confValB only. getConfValues is exposed as a command and returns the five values in declaration
 * order.
 */
package org.galvirio.ccs.config;

import org.galvirio.ccs.command.annotations.Command;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

public class ComponentWithCategories {

    @ConfigurationParameter(range = "0..20", isOptional = true)
    private volatile int confValD0 = 0;
    @ConfigurationParameter(range = "0..20", isOptional = true)
    private volatile int confValD1 = 0;
    /**
     * From here on the parameters are declared not optional, unlike confValD0 and confValD1.
     */
    @ConfigurationParameter(range = "0..20", isOptional = false)
    private volatile int confValD2 = 0;
    @ConfigurationParameter(range = "0..20", category = "catA", isOptional = false)
    private volatile int confValA = 0;
    @ConfigurationParameter(range = "0..20", category = "catB", isOptional = false)
    private volatile int confValB = 0;

    @Command(type = Command.CommandType.ACTION, level = 0, description = "")
    public int[] getConfValues() {
        return new int[]{confValD0, confValD1, confValD2, confValA, confValB};
    }

    @ConfigurationParameterChanger
    public void setConfValD0(int value) {
        this.confValD0 = value;
    }

    @ConfigurationParameterChanger
    public void setConfValA(int value) {
        this.confValA = value;
    }

    @ConfigurationParameterChanger
    public void setConfValB(int value) {
        this.confValB = value;
    }
}
