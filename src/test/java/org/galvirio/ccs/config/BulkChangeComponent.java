/*
 * Test component used by the bulk-change tests, with four readable parameters (info, min, max,
 * value) plus hidden, final and read-only ones. validateBulkChange checks that min is not greater
 * than max and that the final parameter is present in the view. setParameterBulk then applies max
 * and min with bounds of its own. Counters record how many times each step was called and the size
 * of the view each time. Two switches make validation or setting alter fields that were not
 * requested, so tests can check that such changes are caught.
 */
package org.galvirio.ccs.config;

import java.util.Map;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;

public class BulkChangeComponent implements ConfigurationBulkChangeHandler {

    private int nBulkValidationCalls = 0;
    private int nBulkSettingCalls = 0;

    @ConfigurationParameter(isOptional = true)
    private volatile String info = "";
    @ConfigurationParameter(isOptional = true)
    private volatile int min = 0;
    @ConfigurationParameter(isOptional = true)
    private volatile int max = 10;
    @ConfigurationParameter(isOptional = true)
    private volatile double value = 3.14;
    @ConfigurationParameter(isOptional = true)
    protected volatile String hiddenParm = "init";
    @ConfigurationParameter(isFinal = true, isOptional = true)
    protected volatile String thisIsFinal = "thisIsFinal";
    private int nSetIsFinal = 0;
    /**
     * These hold the view size from the last call only; each call overwrites them.
     */
    private int nValidate, nSet;
    @ConfigurationParameter(isReadOnly = true, isOptional = true)
    protected volatile String readOnlyPar = "ver";

    public String getInfo() {
        return info;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public double getValue() {
        return value;
    }
    /**
     * Both switches start off; only the spurious-change tests turn one on.
     */
    private boolean spuriousValidation = false, spuriousSetting = false;

    public void setSpuriousValidation(boolean b) {
        this.spuriousValidation = b;
    }

    public void setSpuriousSetting(boolean b) {
        this.spuriousSetting = b;
    }

    /**
     * Negative values are rejected at the changer, so they fail during setting and not during
     * validation.
     */
    @ConfigurationParameterChanger
    public void setValue(double value) {
        if (value < 0) {
            throw new IllegalArgumentException("no negative value");
        }
        this.value = value;

    }

    @ConfigurationParameterChanger
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The view must hold Integer values under "min" and "max". A missing key unboxes null and
     * throws a NullPointerException, and any other type fails the cast. For example, changesValNOK
     * gives min 8 and max 6, which fails at the comparison below.
     */
    public void validateBulkChange(Map<String, Object> parametersView) {
        this.nBulkValidationCalls++;
        this.nValidate = parametersView.size();

        int theMin = (Integer) parametersView.get("min");
        int theMax = (Integer) parametersView.get("max");

        if (theMin > theMax) {
            throw new IllegalArgumentException("min greater than max");
        }
        // Changes a field during validation: value goes from 3.14 to 6.28. The test expects this
        // to be reported against son1/value.
        if (this.spuriousValidation) {
            value *= 2;
        }

        if (!parametersView.containsKey("thisIsFinal")) {
            throw new RuntimeException("This map should have had the final parameter");
        }
    }

    /**
     * Entries for "max" and "min" are removed from the given map as they are read, so that map is
     * modified.
     */
    public void setParameterBulk(Map<String, Object> parametersView) {
        this.nBulkSettingCalls++;
        this.nSet = parametersView.size();
        if (parametersView.containsKey("thisIsFinal")) {
            this.nSetIsFinal++;
        }

        // max is stored before min is checked. Input min -10 with max 60 therefore leaves max at
        // 60 and min at 0, as testCommitBulkChangesFailsHalfwayAtBulkSetting asserts.
        Object obj = parametersView.remove("max");
        if (obj != null) {
            int theMax = (Integer) obj;
            if (theMax > 100) {
                throw new IllegalArgumentException("exception at setting step : max cannot be greter than 100");
            }
            this.max = theMax;
        }

        obj = parametersView.remove("min");
        if (obj != null) {
            int theMin = (Integer) obj;
            if (theMin < 0) {
                throw new IllegalArgumentException("exception at setting step : min cannot be negative");
            }
            this.min = theMin;
        }

        // Changes a field that was not requested and doubles min after it was applied, so a
        // requested min of 3 ends as 6.
        if (this.spuriousSetting) {
            hiddenParm = "changed";
            min *= 2;
        }

    }

    /**
     * The order is info, min, max, value, which matches the Object arrays in
     * ConfigurationBulkChangesTest.
     */
    public Object[] getConfValues() {
        return new Object[]{info, min, max, value};
    }

    public int getNumberOfBulkValidationCalls() {
        return nBulkValidationCalls;
    }

    public int getNumberOfBulkSettingCalls() {
        return nBulkSettingCalls;
    }

    public int getNumberOfValidatedParameters() {
        return this.nValidate;
    }

    public int getNumberOfSetParameters() {
        return this.nSet;
    }

    public int getNumberOfSetIsFinal() {
        return nSetIsFinal;
    }
}
