package org.galvirio.ccs.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;
import org.galvirio.ccs.utilities.structs.ParameterPath;
import org.galvirio.ccs.utilities.structs.ViewValue;

/**
 * The configuration of a set of components: one {@link ConfigurationHandler} per registered
 * component, in the order of registration. Changes are submitted, then validated for every
 * component before any is set.
 */
public class ConfigurationHandlerSet {

    private final Map<String, ConfigurationHandler> handlers = new LinkedHashMap<>();
    private String descriptionName;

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
        this.descriptionName = descriptionName;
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
     * Sets one parameter at once. Refused while changes are staged; a failure drops this change.
     */
    public void setSingleParameter(String componentName, String parameterName, Object value) {
        if (hasSubmittedChanges()) {
            throw new IllegalStateException("changes are already submitted : commit or drop them first");
        }
        try {
            submitChange(componentName, parameterName, value);
            commitBulkChange(null);
        } finally {
            dropAllSubmittedChanges();
        }
    }
}
