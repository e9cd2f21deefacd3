package org.galvirio.ccs.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.galvirio.ccs.bus.data.ConfigurationParameterInfo;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;
import org.galvirio.ccs.config.utilities.ConfigUtils;
import org.galvirio.ccs.utilities.structs.ParameterPath;
import org.galvirio.ccs.utilities.structs.ViewValue;

/**
 * The configuration of a set of components: one {@link ConfigurationHandler} per registered
 * component, in the order of registration. Changes are submitted, then validated for every
 * component before any is set. The parameters of a category are saved and loaded as named
 * configurations; the configuration named "safe" is the one the set starts from.
 */
public class ConfigurationHandlerSet {

    private static final String SAFE_CONFIG_NAME = "safe";

    private final Map<String, ConfigurationHandler> handlers = new LinkedHashMap<>();
    private ConfigurationProxy proxy;
    /**
     * The current configuration name of each category.
     */
    private final Map<String, String> configNames = new HashMap<>();
    /**
     * The shown values of the parameters after initialize, and as last loaded or saved.
     */
    private final Map<ConfigurationParameterHandler, String> initialValues = new HashMap<>();
    private final Map<ConfigurationParameterHandler, String> savedValues = new HashMap<>();

    public void addConfigurationHandlerForObject(String name, Object object) {
        addConfigurationHandlerForObject(name, name, object);
    }

    /**
     * Registers the annotated fields of the object's class and of its superclasses.
     *
     * @param name the name the component is known by in this set
     * @param componentName the component part of its parameters' paths
     */
    public void addConfigurationHandlerForObject(String name, String componentName, Object object) {
        Class<?> objectClass = object.getClass();
        Map<String, Method> changers = new HashMap<>();
        for (Class<?> c = objectClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                ConfigurationParameterChanger changer = m.getAnnotation(ConfigurationParameterChanger.class);
                if (changer == null) {
                    continue;
                }
                if (!Modifier.isPublic(m.getModifiers())) {
                    throw new IllegalArgumentException("changer " + m.getName() + " of " + objectClass.getName() + " is not public");
                }
                String property = changer.propertyName();
                if (property.isEmpty() && m.getName().startsWith("set") && m.getName().length() > 3) {
                    property = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
                }
                changers.putIfAbsent(property, m);
            }
        }
        ConfigurationHandler handler = new ConfigurationHandler(object, componentName);
        for (Class<?> c = objectClass; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ConfigurationParameter parameter = f.getAnnotation(ConfigurationParameter.class);
                if (parameter == null) {
                    continue;
                }
                String parameterName = parameter.name().isEmpty() ? f.getName() : parameter.name();
                if (handler.isParameterConfigurable(parameterName)) {
                    throw new IllegalArgumentException("parameter " + parameterName + " declared twice in " + objectClass.getName());
                }
                handler.addParameter(parameterName, new ConfigurationParameterHandler(componentName, parameterName, f, object, changers.get(parameterName)));
            }
        }
        handlers.put(name, handler);
    }

    public void initialize(String descriptionName) {
        initialize(descriptionName, Collections.emptyMap());
    }

    /**
     * Starts from the configuration named "safe" of every category; node tags "comp/parm" give the
     * values that the safe files don't.
     */
    void initialize(String descriptionName, Map<Object, Object> nodeTags) {
        ConfigurationView view = new ConfigurationView(ConfigurationDescription.initialDefaultConfiguration(getCategorySet()));
        for (ParameterPath path : parameters().keySet()) {
            Object value = nodeTags.get(path.toString());
            if (value != null) {
                view.putParameterValue(path.toString(), value.toString());
            }
        }
        Map<String, String> safe = new HashMap<>();
        getCategorySet().forEach(category -> safe.put(category, SAFE_CONFIG_NAME));
        for (Properties props : new FileConfigurationProxy(descriptionName).loadCategories(safe).values()) {
            props.forEach((key, value) -> view.putParameterValue(ParameterPath.valueOf((String) key).toString(), (String) value));
        }
        initialize(descriptionName, view, SAFE_CONFIG_NAME, false, true);
    }

    /**
     * Applies the values of the view, as a bulk change, and starts every category on its default
     * configuration name.
     *
     * @param alias the name of the configuration the view holds
     * @param isBuild see {@link ConfigurationHandler#invokeSetParameters(boolean)}
     * @param isInit see {@link ConfigurationHandler#invokeValidateBulkChange(boolean)}
     */
    public void initialize(String descriptionName, ConfigurationView view, String alias, boolean isBuild, boolean isInit) {
        proxy = new FileConfigurationProxy(descriptionName);
        Map<ParameterPath, ConfigurationParameterHandler> parameters = parameters();
        try {
            ChangeList changes = new ChangeList();
            for (Map.Entry<Object, Object> entry : view.getAsProperties().entrySet()) {
                ConfigurationParameterHandler cph = parameters.get(ParameterPath.valueOf((String) entry.getKey()));
                if (cph == null) {
                    throw new IllegalArgumentException("no such parameter : " + entry.getKey());
                }
                changes.addChange(cph, entry.getValue());
            }
            apply(changes, isBuild, isInit);
        } catch (RuntimeException ex) {
            throw new RuntimeException("could not load " + alias + " configuration : " + ex.getMessage(), ex);
        }
        getCategorySet().forEach(category -> configNames.put(category, ConfigUtils.DEFAULT_CONFIG_NAME));
        parameters.values().forEach(cph -> initialValues.put(cph, cph.getValue()));
        savedValues.putAll(initialValues);
    }

    private Map<ParameterPath, ConfigurationParameterHandler> parameters() {
        Map<ParameterPath, ConfigurationParameterHandler> res = new LinkedHashMap<>();
        for (ConfigurationHandler handler : handlers.values()) {
            for (ConfigurationParameterHandler cph : handler.getConfigurationParameterHandlers()) {
                res.put(cph.getParameterPath(), cph);
            }
        }
        return res;
    }

    /**
     * @return the parameters of the categories that are saved and loaded: all but the final and
     * read-only ones, which take their values at initialize only
     */
    private List<ConfigurationParameterHandler> parametersOf(Set<String> categories) {
        List<ConfigurationParameterHandler> res = new ArrayList<>();
        for (ConfigurationParameterHandler cph : parameters().values()) {
            if (categories.contains(cph.getCategory()) && !cph.isFinal() && !cph.isReadOnly()) {
                res.add(cph);
            }
        }
        return res;
    }

    public Set<String> getCategorySet() {
        Set<String> res = new HashSet<>();
        parameters().values().forEach(cph -> res.add(cph.getCategory()));
        return res;
    }

    /**
     * @return the current configuration name of each category
     */
    public Map<String, String> getTaggedCategoriesForCats(Set<String> categories) {
        Map<String, String> res = new HashMap<>();
        categories.forEach(category -> res.put(category, configNames.getOrDefault(category, ConfigUtils.DEFAULT_CONFIG_NAME)));
        return res;
    }

    /**
     * Saves the current values of each category under the given configuration name, which
     * becomes the category's current one.
     *
     * @param taggedCategories category to configuration name
     */
    public void saveChangesForCategories(Map<String, String> taggedCategories) {
        List<ConfigurationParameterInfo> infos = new ArrayList<>();
        List<ConfigurationParameterHandler> saved = parametersOf(taggedCategories.keySet());
        saved.forEach(cph -> infos.add(new ConfigurationParameterInfo(cph.getParameterPath().toString(), cph.getCategory(), cph.getValue())));
        proxy.saveChangesForCategoriesAs(taggedCategories, infos);
        configNames.putAll(taggedCategories);
        saved.forEach(cph -> savedValues.put(cph, cph.getValue()));
    }

    /**
     * Sets the parameters of each category to the values of the named configuration, over the
     * values they had after initialize. A missing default configuration "" reads as empty.
     *
     * @param taggedCategories category to configuration name
     */
    public void loadCategories(Map<String, String> taggedCategories) {
        Map<String, Properties> loaded = proxy.loadCategories(taggedCategories);
        Map<ParameterPath, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : taggedCategories.entrySet()) {
            if (!loaded.containsKey(entry.getKey()) && !entry.getValue().equals(ConfigUtils.DEFAULT_CONFIG_NAME)) {
                throw new IllegalArgumentException("no configuration " + entry.getValue() + " for category " + entry.getKey());
            }
        }
        loaded.values().forEach(props -> props.forEach((key, value) -> values.put(ParameterPath.valueOf((String) key), (String) value)));
        ChangeList changes = new ChangeList();
        List<ConfigurationParameterHandler> categoryParameters = parametersOf(taggedCategories.keySet());
        categoryParameters.forEach(cph -> changes.addChange(cph, values.getOrDefault(cph.getParameterPath(), initialValues.get(cph))));
        apply(changes.filteredBy(ChangeList.notRedundant()), false, false);
        configNames.putAll(taggedCategories);
        categoryParameters.forEach(cph -> savedValues.put(cph, cph.getValue()));
    }

    /**
     * Drops the staged changes of the categories and brings their parameters back to the values
     * last loaded or saved.
     */
    public void dropChangesForCategories(Set<String> categories) {
        handlers.values().forEach(handler -> handler.dropSubmittedChangesForCategories(categories));
        ChangeList changes = new ChangeList();
        parametersOf(categories).forEach(cph -> changes.addChange(cph, savedValues.get(cph)));
        apply(changes.filteredBy(ChangeList.notRedundant()), false, false);
    }

    /**
     * @return the values of every parameter as they are shown (a secret as its marker)
     */
    public ConfigurationView getLiveConfigurationView() {
        ConfigurationView view = new ConfigurationView(ConfigurationDescription.initialDefaultConfiguration(getCategorySet()));
        parameters().values().forEach(cph -> view.putParameterValue(cph.getParameterPath().toString(), cph.getValue()));
        return view;
    }

    public Set<String> findAvailableConfigurationsForCategory(String category) {
        return proxy.findAvailableConfigurationsForCategory(category);
    }

    private ConfigurationHandler getHandler(String name) {
        ConfigurationHandler handler = handlers.get(name);
        if (handler == null) {
            throw new IllegalArgumentException("no such component : " + name);
        }
        return handler;
    }

    /**
     * Stages a change; see {@link ConfigurationHandler#submitChange(String, Object)}.
     *
     * @return the value to echo back
     */
    public Object submitChange(String componentName, String parameterName, Object value) {
        return getHandler(componentName).submitChange(parameterName, value);
    }

    public boolean hasSubmittedChanges() {
        return handlers.values().stream().anyMatch(ConfigurationHandler::hasSubmittedChanges);
    }

    public Map<String, String> getSubmittedChangesForComponent(String componentName) {
        return getHandler(componentName).getSubmittedChanges();
    }

    private void dropAllSubmittedChanges() {
        handlers.values().forEach(ConfigurationHandler::dropSubmittedChanges);
    }

    /**
     * Validates the staged changes of every component, then sets them in the order the components
     * were registered. A validation failure keeps the staged changes; anything else drops them.
     *
     * @param componentName the one component to commit, null: all
     */
    public void commitBulkChange(String componentName) {
        commit(componentName == null ? new ArrayList<>(handlers.values()) : Collections.singletonList(getHandler(componentName)), false, false);
    }

    private void commit(List<ConfigurationHandler> targets, boolean isBuild, boolean isInit) {
        for (ConfigurationHandler handler : targets) {
            Map<ParameterPath, String> before = handler.getCurrentValues(Collections.emptySet());
            try {
                handler.invokeValidateBulkChange(isInit);
            } catch (RuntimeException ex) {
                throw new BulkValidationException("bulk change refused : " + ex.getMessage(), ex);
            }
            for (Map.Entry<ParameterPath, String> entry : handler.getCurrentValues(Collections.emptySet()).entrySet()) {
                if (!entry.getValue().equals(before.get(entry.getKey()))) {
                    targets.forEach(ConfigurationHandler::dropSubmittedChanges);
                    throw new BulkSettingException(entry.getKey() + " was changed during validation : " + entry.getValue(), null);
                }
            }
        }
        try {
            for (ConfigurationHandler handler : targets) {
                handler.invokeSetParameters(isBuild);
            }
        } catch (RuntimeException ex) {
            throw new BulkSettingException("bulk change failed : " + ex.getMessage(), ex);
        } finally {
            targets.forEach(ConfigurationHandler::dropSubmittedChanges);
        }
    }

    /**
     * Sets one parameter at once; see {@link #apply(ChangeList, boolean, boolean)}.
     */
    public void setSingleParameter(String componentName, String parameterName, Object value) {
        ChangeList change = new ChangeList();
        change.addChange(getHandler(componentName).getConfigurationParameterHandler(parameterName), value);
        apply(change, false, false);
    }

    /**
     * Submits and commits the changes. Refused while changes are staged; a failure drops these.
     */
    private void apply(ChangeList changes, boolean isBuild, boolean isInit) {
        if (hasSubmittedChanges()) {
            throw new IllegalStateException("changes are already submitted : commit or drop them first");
        }
        try {
            for (ConfigurationHandler handler : handlers.values()) {
                for (Map.Entry<ConfigurationParameterHandler, ViewValue> change : changes.filteredBy(ChangeList.forComponent(handler.targetComponent)).getEntries()) {
                    handler.submitChange(change.getKey().getParameterName(), change.getValue().getView());
                }
            }
            commit(new ArrayList<>(handlers.values()), isBuild, isInit);
        } finally {
            dropAllSubmittedChanges();
        }
    }
}
