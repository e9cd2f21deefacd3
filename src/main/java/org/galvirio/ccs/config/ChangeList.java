/*
 * Collects pending configuration changes, one per parameter handler, each stored as the ViewValue
 * the handler's standardize returns. The static factories build predicates that filteredBy and
 * filteredByNot apply to produce new lists, leaving this one unchanged. Callers can then flatten a
 * list into a name-to-value map with asBulkChanges, or walk it with checkValidity. The backing
 * HashMap gives no particular iteration order.
 */
package org.galvirio.ccs.config;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.galvirio.ccs.utilities.structs.ViewValue;

public final class ChangeList {
    
    /**
     * Keeps only the changes whose new view differs from the current value.
     */
    public static BiPredicate<ConfigurationParameterHandler, ViewValue> notRedundant() {
        // Compares string views rather than raw values, so two inputs that standardize to the same
        // view count as redundant.
        return (cph, viewVal) -> {
            final String newStrValue = viewVal.getView();
            final String oldStrValue = cph.getValue();
            return !oldStrValue.equals(newStrValue);
        };
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> forCategories(final Collection<String> categories) {
        Objects.requireNonNull(categories, "The categories argument is null.");
        return (cph, viewVal) -> categories.contains(cph.getCategory());
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> forComponent(final Object component) {
        // Uses reference identity, so an equal but distinct target object does not match.
        return (cph, viewVal) -> cph.getTarget() == component;
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> forComponentNamed(final String componentName) {
        return (cph, viewVal) -> cph.getComponentName().equals(componentName);
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> isBuild() {
        return (cph, viewVal) -> cph.isBuild();
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> isFinal() {
        return (cph, viewVal) -> cph.isFinal();
    }

    public static BiPredicate<ConfigurationParameterHandler, ViewValue> isReadOnly() {
        return (cph, viewVal) -> cph.isReadOnly();
    }
    
    /**
     * Holds at most one entry per handler, matched by the handler's equals and hashCode, so a
     * second addChange for the same handler replaces the first.
     */
    private final Map<ConfigurationParameterHandler, ViewValue> changes;
    
    public ChangeList() {
        this.changes = new HashMap<>();
    }
    
    /**
     * Stores the given map as is, without copying; the callers in this class pass only maps they
     * have just built.
     */
    private ChangeList(final Map<ConfigurationParameterHandler, ViewValue> changes) {
        this.changes = changes;
    }
    
    public void addChange(final ConfigurationParameterHandler cph, final Object newValue) {
        Objects.requireNonNull(cph, "The cph argument is null.");
        // Standardizing on entry means every later predicate and checkValidity sees the handler's
        // own view form, not the caller's raw object.
        changes.put(cph, cph.standardize(newValue));
    }
    
    public ViewValue getViewValue(final ConfigurationParameterHandler cph) {
        Objects.requireNonNull(cph, "The cph argument is null.");
        // Returns null when no change has been recorded for this handler.
        return changes.get(cph);
    }
    
    /**
     * Returns a new change list; changes from {@code other} override this one's.
     */
    public ChangeList mergedWith(final ChangeList other) {
        final Map<ConfigurationParameterHandler, ViewValue> result = new HashMap<>(changes);
        result.putAll(other.changes);
        return new ChangeList(result);
    }
    
    public Set<Map.Entry<ConfigurationParameterHandler, ViewValue>> getEntries() {
        // The set cannot be modified through this view but still reflects later addChange calls.
        return Collections.unmodifiableSet(changes.entrySet());
    }
    
    public boolean isEmpty() {
        return changes.isEmpty();
    }
    
    public ChangeList filteredBy(final BiPredicate<ConfigurationParameterHandler, ViewValue> keep) {
        return new ChangeList(changes.entrySet().stream()
                .filter(change -> keep.test(change.getKey(), change.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
    
    /**
     * The complement of filteredBy; for example, filteredByNot(isFinal()) keeps only the changes
     * to non-final parameters.
     */
    public ChangeList filteredByNot(final BiPredicate<ConfigurationParameterHandler, ViewValue> keep) {
        return new ChangeList(changes.entrySet().stream()
                .filter(change -> !keep.test(change.getKey(), change.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    public Map<String, Object> asBulkChanges() {
        // Collectors.toMap throws IllegalStateException if two handlers report the same parameter
        // name.
        return changes.entrySet().stream()
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey().getParameterName(), entry.getValue().getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
    
    /**
     * Throws on the first failing entry, and entries already visited have been passed to
     * acceptValue by then; the order of visits follows the HashMap.
     */
    public void checkValidity(boolean isSafe) {
        for (Map.Entry<ConfigurationParameterHandler, ViewValue> entry : changes.entrySet()) {
            final ConfigurationParameterHandler cph = entry.getKey();
            final ViewValue newValue = entry.getValue();
            // With isSafe false, a final parameter is rejected before its constraints are checked.
            if (!isSafe && cph.isFinal()) {
                throw new IllegalStateException("Final parameter " + cph.getParameterPath() + " is not modifiable at runtime.");
            }
            // Each entry's constraints are checked before that same value is passed to
            // acceptValue.
            cph.checkAgainstConstraints(newValue.getValue());
            cph.acceptValue(newValue.getValue());
        }
    }
    
    public int size() {
        return changes.size();
    }

    @Override
    public String toString() {
        return "ChangeList{" + "values=" + changes + '}';
    }
    
}
