/*
 * Test base class with two optional configuration parameters, defaulting to 16 and 3.0, where only
 * the second has a setter marked as a changer.
 */
package org.galvirio.ccs.config;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

class SuperAnnotatedClass {

    @ConfigurationParameter(category = "cat1", isOptional = true)
    private volatile int superParm1 = 16;

    @ConfigurationParameter(category = "cat2", isOptional = true)
    private volatile Double superParm2 = 3.0;

    public int getSuperParm1() {
        return superParm1;
    }

    public Double getSuperParm2() {
        return superParm2;
    }

    @ConfigurationParameterChanger
    public void setSuperParm2(Double newVal) {
        superParm2 = newVal;
    }
}
