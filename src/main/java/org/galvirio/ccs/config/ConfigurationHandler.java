package org.galvirio.ccs.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.galvirio.ccs.utilities.conv.InputConversionEngine;
import org.galvirio.ccs.utilities.conv.TypeUtils;
import org.galvirio.ccs.utilities.structs.ParameterPath;
import org.galvirio.ccs.utilities.structs.ViewValue;

/**
 * Key methods of the ConfigurationHandler specification:
 * <p>
 * 1. {@link #submitChange(java.lang.String, java.lang.Object) } 2.
 * {@link #dropSubmittedChanges() } 3.
 * {@link #invokeValidateBulkChange(boolean) } 4.
 * {@link #invokeSetParameters(boolean) } 5.
 * {@link #getCurrentValues(Set)}
 * <p>
 * Helpers:<p>
 * 4a. {@link #checkAgainstConstraints(java.util.Map, boolean) } 4b.
 * {@link #isBuildParameter(java.lang.String)}
 */
public class ConfigurationHandler {

    /**
     * Package-private so other classes in this package can read the target directly; it is never
     * reassigned.
     */
    final Object targetComponent;
    private final String name;

    /**
     * Staged changes keyed by parameter name. A later submit for the same name replaces the
     * earlier entry.
     */
    private final Map<String, ViewValue> submittedChanges = new ConcurrentHashMap<>();
    private final Map<String, ConfigurationParameterHandler> parameters = new HashMap<>();

    /**
     * Set in addParameter and never reset, even if the handler that set it is later replaced under
     * the same name.
     */
    private boolean hasRuntimeParameters = false;

    ConfigurationHandler(Object target, String name) {
        targetComponent = target;
        this.name = name;
    }

    void addParameter(String name, ConfigurationParameterHandler handler) {
        if (!hasRuntimeParameters) {
            // Only a parameter that is neither build, final nor read-only counts as
            // runtime-settable.
            if (!handler.isBuild() && !handler.isFinal() && !handler.isReadOnly()) {
                hasRuntimeParameters = true;
            }
        }
        parameters.put(name, handler);
    }

    /**
     * Submit a single config value.
     *
     * For a SECRET-marker value ({@code @SECRET} or {@code @SECRET(file)} /
     * {@code @SECRET(file, template)}) the <em>marker string itself</em> is
     * echoed back. The staged {@link ViewValue} is the one produced by the
     * parameter handler's conversion of the marker.
     *
     * @param parameterName
     * @param value
     * @return the value to echo back (the canonical string form for non-secret
     * string values; the marker string for secret parameters)
     */
    Object submitChange(String parameterName, Object value) {
        // An unknown name throws IllegalArgumentException here, before anything is staged.
        ConfigurationParameterHandler cph = getConfigurationParameterHandler(parameterName);
        // Only String input is tested for a marker. isMarker trims, so " @SECRET " also takes this
        // path.
        if (value instanceof String && SecretMarker.isMarker((String) value)) {
            // Echo the marker; stage the converted value.
            ViewValue vv = cph.convert((String) value);
            // If conversion or acceptValue throws, nothing is put in submittedChanges.
            cph.acceptValue(vv.getValue());
            submittedChanges.put(parameterName, vv);
            return value;
        }
        // Non-string input is stringified first, so it goes through the same conversion as text
        // input.
        Object obj = InputConversionEngine.convertArgToType(TypeUtils.stringify(value), cph.getType());
        String strValue = TypeUtils.stringify(obj);
        // Only String input gets the canonical echo. Any other type is returned unchanged.
        if (value instanceof String && (!strValue.equals(value))) {
            // Echo back the canonical string form of non-canonical input
            // (like 1e3)
            value = strValue;
        }
        // update the handler with the new value
        cph.acceptValue(obj);
        // The view is the canonical string form and the value is the converted object.
        submittedChanges.put(parameterName, new ViewValue(strValue, obj));
        return value;
    }

    /**
     * Dispose of pending changes to component.
     *
     */
    void dropSubmittedChanges() {
        submittedChanges.clear();
    }

    /**
     * Check the potential new state of this component.
     *
     * @param isInit is this the initial configuration which provides _all_ the
     * properties of this component
     */
    void invokeValidateBulkChange(boolean isInit) {
        // With nothing staged, neither the constraints nor the bulk validator run.
        if (submittedChanges.isEmpty()) {
            return;
        }
        // Per-parameter checks run before the component's bulk validation, so a final or
        // out-of-range value fails first.
        checkAgainstConstraints(submittedChanges, isInit);
        if (targetComponent instanceof ConfigurationBulkChangeHandler) {
            // An empty category set selects every parameter. The validator therefore sees the full
            // current state with the staged values laid over it.
            Map<String, ViewValue> currentView = convert(getCurrentValues(Collections.EMPTY_SET));
            currentView.putAll(submittedChanges);
            Map<String, Object> toValidate = new HashMap<>();
            for (Map.Entry<String, ViewValue> entry : currentView.entrySet()) {
                toValidate.put(entry.getKey(), entry.getValue().getValue());
            }
            ((ConfigurationBulkChangeHandler) targetComponent).validateBulkChange(toValidate);
        }
    }

    /**
     * Staged changes are not cleared here. Callers drop them separately.
     */
    void invokeSetParameters(boolean isBuild) {
        // The bulk path runs only outside the build phase, for a bulk-change target, with
        // something staged. Every other case sets parameters one at a time.
        if (!isBuild && (targetComponent instanceof ConfigurationBulkChangeHandler) && (!submittedChanges.isEmpty())) {
            // String snapshot taken before the bulk call, used to tell whether the component left
            // a parameter untouched.
            Map<String, String> beforeObj = new HashMap<>();
            for (String parmName : submittedChanges.keySet()) {
                beforeObj.put(parmName, TypeUtils.stringify(getConfigurationParameterHandler(parmName).getObjectValue()));
            }
            ((ConfigurationBulkChangeHandler) targetComponent).setParameterBulk(submittedChanges.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().getValue())));
            //Now let's check that the new values have in fact been updated.
            for (Map.Entry<String, ViewValue> entry : submittedChanges.entrySet()) {
                String parmName = entry.getKey();
                String submittedVal = TypeUtils.stringify(entry.getValue().getValue());
                String actualVal = TypeUtils.stringify(getConfigurationParameterHandler(parmName).getObjectValue());
                // Values are compared in stringified form, not by object equality.
                if (!submittedVal.equals(actualVal)) {
                    // could have bulk configured other values.  Give the evolved vals a chance.
                    if (actualVal.equals(beforeObj.get(parmName))) {
                        getConfigurationParameterHandler(parmName).invokeSetParameter(entry.getValue().getValue());
                        continue;
                    }
                    throw new RuntimeException(name + "/" + parmName + " value : " + actualVal + ", expected : " + beforeObj.get(parmName));
                }
            }

        } else {
            // Build phase and non-bulk targets: each staged value goes through its own setter.
            for (String parmName : submittedChanges.keySet()) {
                getConfigurationParameterHandler(parmName).invokeSetParameter(submittedChanges.get(parmName).getValue());
            }
        }

    }

    public boolean isBulkChanger() {
        return targetComponent instanceof ConfigurationBulkChangeHandler;
    }

    Collection<ConfigurationParameterHandler> getConfigurationParameterHandlers() {
        return parameters.values();
    }

    /**
     * Final parameters may change only when isInit is true. Otherwise the first one found throws.
     */
    private void checkAgainstConstraints(Map<String, ViewValue> parms, boolean isInit) {
        parms.entrySet().stream().forEach((entry) -> {
            String parmName = entry.getKey();
            if (!isInit && getConfigurationParameterHandler(parmName).isFinal()) {
                throw new IllegalStateException("Final parameter " + parmName + " not modifiable at runtime");
            }
            Object val = entry.getValue().getValue();
            getConfigurationParameterHandler(parmName).checkAgainstConstraints(val);
        });
    }

    /**
     * Keys keep only the parameter name. The component part of the path is dropped.
     */
    private Map<String, ViewValue> convert(Map<ParameterPath, String> map) {
        return map.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey().getParameterName(), entry -> getConfigurationParameterHandler(entry.getKey().getParameterName()).convert(entry.getValue())));
    }

    private static <A, B, C> Function<A, C> compose(final Function<A, B> f1, final Function<B, C> f2) {
        return f1.andThen(f2);
    }

    /**
     * Check if there are pending changes.
     *
     * @return true if changes have been submitted
     */
    boolean hasSubmittedChanges() {
        return !submittedChanges.isEmpty();
    }

    /**
     * Get the values of pending changes.
     *
     * @return an unmodifiable map of parameter name to submitted view value
     */
    Map<String, String> getSubmittedChanges() {
        // A snapshot of the views. Later submits or drops are not reflected in it.
        return Collections.unmodifiableMap(submittedChanges.entrySet().stream().collect(Collectors.toMap(entry -> entry.getKey(), compose(Map.Entry::getValue, ViewValue::getView))));
    }

    /**
     * A category appears in the result only if at least one staged change belongs to it.
     */
    public Map<String, Map<ParameterPath, String>> getSubmittedChangesForCategories(Set<String> catSet) {
        Map<String, Map<ParameterPath, String>> changes = new HashMap<>();
        for (Map.Entry<String, ViewValue> e : submittedChanges.entrySet()) {
            String parameterName = e.getKey();
            String category = parameters.get(parameterName).getCategory();
            if (catSet.contains(category)) {
                Map<ParameterPath, String> changesForCat = changes.computeIfAbsent(category, c -> new HashMap<>());
                changesForCat.put(new ParameterPath(name, parameterName), e.getValue().getView());
            }
        }
        return changes;
    }

    public void dropSubmittedChangesForCategories(Set<String> catSet) {
        // Removing through the entry-set iterator removes the entry from submittedChanges itself.
        Iterator<Map.Entry<String, ViewValue>> iter = submittedChanges.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ViewValue> e = iter.next();
            String parameterName = e.getKey();
            String category = parameters.get(parameterName).getCategory();
            if (catSet.contains(category)) {
                iter.remove();
            }
        }
    }

    Map<ParameterPath, String> getCurrentValues(Set<String> categorySet) {
        Map<ParameterPath, String> res = new HashMap<>();
        for (ConfigurationParameterHandler cph : parameters.values()) {
            // An empty set means all categories.
            if (categorySet.isEmpty() || categorySet.contains(cph.getCategory())) {
                String strVal = cph.getValue();
                res.put(new ParameterPath(cph.getComponentName(), cph.getParameterName()), strVal);
            }
        }
        return res;
    }

    boolean isParameterConfigurable(String parameterName) {
        return parameters.containsKey(parameterName);
    }

    /**
     * Unknown names give false here, whereas getConfigurationParameterHandler throws.
     */
    boolean isParameterReadOnly(String parameterName) {
        ConfigurationParameterHandler cph = parameters.get(parameterName);
        return cph == null ? false : cph.isReadOnly();
    }

    boolean isBuildParameter(String parameterName) {
        ConfigurationParameterHandler cph = parameters.get(parameterName);
        return cph == null ? false : cph.isBuild();
    }

    boolean isFinalParameter(String parameterName) {
        ConfigurationParameterHandler cph = parameters.get(parameterName);
        return cph == null ? false : cph.isFinal();
    }

    public ConfigurationParameterHandler getConfigurationParameterHandler(String parmName) {
        ConfigurationParameterHandler res = parameters.get(parmName);
        if (res == null) {
            throw new IllegalArgumentException("no such config property : " + parmName);
        }
        return res;
    }

    public boolean hasRuntimeParameters() {
        return hasRuntimeParameters;
    }

}
