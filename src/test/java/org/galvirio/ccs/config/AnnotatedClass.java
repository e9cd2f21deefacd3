/*
 * Test component with annotated configuration fields of several kinds: strings, an int, a double
 * with a range, a map and two int arrays with a maxLength, and a final string. Some of these
 * fields have changer methods. The component also acts as a bulk-change handler that only records
 * how many parameters it was handed. Its getters let tests read back what the configuration
 * machinery applied. The two-argument constructor chains to the no-argument one, so the map is
 * filled before its own assignments run.
 */
package org.galvirio.ccs.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

public class AnnotatedClass extends SuperAnnotatedClass implements ConfigurationBulkChangeHandler {

    public AnnotatedClass() {
        // Three entries, which is within the maxLength of 4 declared on annotatedMap.
        annotatedMap.put("elem1", 3);
        annotatedMap.put("elem2", 4);
        annotatedMap.put("elem3", 5);
    }

    /*
     * Metodo aggiunto per poter testare l'utilizzo di costruttori
     * diversi da quello vuoto.
     */
    public AnnotatedClass(String parm1, String annotatedString) {
        // Calling this() first fills annotatedMap. Then parm and annotatedString are overwritten,
        // and the flag records that this constructor ran.
        this();
        this.parm = parm1;
        this.annotatedString = annotatedString;
        this.complexConstructorInvoked = true;
    }

    /**
     * Stores only the number of entries in the view; this method assigns no configuration field.
     */
    public void setParameterBulk(Map<String, Object> parametersView) {
        this.nBulkSet = parametersView.size();
    }
    private int nBulkSet = 0;
    private boolean complexConstructorInvoked = false;
    /**
     * The parameter name "parm1" differs from the field name; fancySetParm1 is bound to it through
     * propertyName.
     */
    @ConfigurationParameter(name = "parm1", category = "cat1", isOptional = true)
    private volatile String parm = "";
    @ConfigurationParameter(category = "cat2", isOptional = true)
    private volatile int parm2 = 0;
    @ConfigurationParameter(isFinal = true, isOptional = true)
    private volatile String finalString = "info";
    @ConfigurationParameter(isOptional = true)
    private volatile String annotatedString = "initialValue";
    /**
     * ConfigurationATest expects a value of -1 here to be rejected with a message mentioning
     * "range".
     */
    @ConfigurationParameter(range = "0..10", isOptional = true)
    private volatile double annotatedDouble = 3.14;
    @ConfigurationParameter(maxLength = 4, isOptional = true)
    private volatile Map<String, Integer> annotatedMap = new ConcurrentHashMap<String, Integer>();
    @ConfigurationParameter(maxLength = 5, isOptional = true)
    private volatile int[] annotatedIntArray = {1, 2, 3, 4};
    @ConfigurationParameter(maxLength = -1, isOptional = true)
    private volatile int[] annotatedUnboundIntArray = {1, 2, 3, 4};
    /**
     * Set only by fancySetParm1; this class has no getter for it.
     */
    protected boolean setterParm1Called = false;

    @ConfigurationParameterChanger(propertyName = "parm1")
    public void fancySetParm1(String parm1) {
        this.parm = parm1;
        this.setterParm1Called = true;
    }

    /**
     * Rejects negatives by throwing; ConfigurationATest expects -1 to surface as a
     * BulkSettingException from commitBulkChange.
     */
    @ConfigurationParameterChanger
    public void setParm2(int newVal) {
        if (newVal < 0) {
            throw new IllegalArgumentException("no negative value");
        }
        this.parm2 = newVal;
    }

    public String getParm() {
        return this.parm;
    }

    public int getParm2() {
        return this.parm2;
    }

    public String getFinalString() {
        return this.finalString;
    }

    public double getDouble() {
        return this.annotatedDouble;
    }

    /**
     * Returns the live array and not a copy, so a caller can change the component's state through
     * it.
     */
    public int[] getIntArray() {
        return this.annotatedIntArray;
    }

    /**
     * Returns the live ConcurrentHashMap held in the field.
     */
    public Map<String, Integer> getMap() {
        return this.annotatedMap;
    }

    public String getString() {
        return annotatedString;
    }

    public int getNumberOfBulkSetParameters() {
        return nBulkSet;
    }

    public boolean getComplexConstructorInvoked() {
        return complexConstructorInvoked;
    }
}
