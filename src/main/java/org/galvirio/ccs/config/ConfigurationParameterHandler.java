package org.galvirio.ccs.config;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.utilities.conv.InputConversionEngine;
import org.galvirio.ccs.utilities.conv.TypeUtils;
import org.galvirio.ccs.utilities.structs.ParameterPath;
import org.galvirio.ccs.utilities.structs.ViewValue;

/**
 * One annotated field of a component: its description, its conversions and constraints, and the
 * way it is set (through its changer method when it has one, else the field itself).
 */
public class ConfigurationParameterHandler {

    private final ParameterPath path;
    private final Field field;
    private final Object target;
    private final Method changer;
    private final ConfigurationParameter annotation;
    /**
     * The last @SECRET marker converted, shown in place of its secret while the field holds it.
     */
    private volatile ViewValue secret;

    /**
     * @param parameterName the parameter's name; null: the annotation's name, else the field's
     * @param changer the method that sets the parameter, or null
     */
    public ConfigurationParameterHandler(String componentName, String parameterName, Field field, Object target, Method changer) {
        this.annotation = field.getAnnotation(ConfigurationParameter.class);
        if (parameterName == null) {
            parameterName = annotation.name().isEmpty() ? field.getName() : annotation.name();
        }
        this.path = new ParameterPath(componentName, parameterName);
        this.field = field;
        this.target = target;
        this.changer = changer;
        field.setAccessible(true);
    }

    public String getComponentName() {
        return path.getComponentName();
    }

    public String getParameterName() {
        return path.getParameterName();
    }

    public ParameterPath getParameterPath() {
        return path;
    }

    public String getCategory() {
        return annotation.category();
    }

    public Type getType() {
        return field.getGenericType();
    }

    public Object getTarget() {
        return target;
    }

    public boolean isBuild() {
        return "build".equals(getCategory());
    }

    public boolean isFinal() {
        return annotation.isFinal();
    }

    public boolean isReadOnly() {
        return annotation.isReadOnly();
    }

    /**
     * @return the value of the text, shown in its canonical form; for a @SECRET marker, the secret
     * read from its file, shown as the marker
     * @throws IllegalArgumentException for a marker on a parameter that isn't final, or a secret
     * that can't be resolved
     */
    public ViewValue convert(String text) {
        if (SecretMarker.isMarker(text)) {
            if (!isFinal()) {
                throw new IllegalArgumentException("a @SECRET value needs isFinal = true : " + path);
            }
            SecretMarker marker = SecretMarker.parse(text, path.toString());
            String resolved = marker.resolve(SecretFileCache.get(marker.getFileName()));
            secret = new ViewValue(text, InputConversionEngine.convertArgToType(resolved, getType()));
            return secret;
        }
        Object value = InputConversionEngine.convertArgToType(text, getType());
        return new ViewValue(TypeUtils.stringify(value), value);
    }

    public ViewValue standardize(Object value) {
        return convert(TypeUtils.stringify(value));
    }

    /**
     * Refuses a value that the field can't hold.
     */
    public void acceptValue(Object value) {
        Class<?> type = MethodType.methodType(field.getType()).wrap().returnType();
        if (value == null ? field.getType().isPrimitive() : !type.isInstance(value)) {
            throw new IllegalArgumentException(path + " of type " + field.getType().getSimpleName() + " does not accept " + value);
        }
    }

    /**
     * Checks the range and the maxLength of the annotation; a failure is the cause of what is
     * thrown.
     */
    public void checkAgainstConstraints(Object value) {
        try {
            if (!annotation.range().isEmpty()) {
                String[] bounds = annotation.range().split("\\.\\.");
                double number = ((Number) value).doubleValue();
                if (number < Double.parseDouble(bounds[0]) || number > Double.parseDouble(bounds[1])) {
                    throw new IllegalArgumentException("value " + value + " out of range " + annotation.range());
                }
            }
            int length = value == null ? 0 : value.getClass().isArray() ? Array.getLength(value)
                    : value instanceof Map ? ((Map<?, ?>) value).size()
                    : value instanceof String ? ((String) value).length() : 0;
            if (annotation.maxLength() >= 0 && length > annotation.maxLength()) {
                throw new IllegalArgumentException("length " + length + " over maxLength " + annotation.maxLength());
            }
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("constraint not met by " + path + " = " + TypeUtils.stringify(value), ex);
        }
    }

    public Object getObjectValue() {
        try {
            return field.get(target);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return the value as it is shown: the marker while the field holds its secret
     */
    public String getValue() {
        String value = TypeUtils.stringify(getObjectValue());
        ViewValue shown = secret;
        return shown != null && value.equals(TypeUtils.stringify(shown.getValue())) ? shown.getView() : value;
    }

    /**
     * Sets the value through the changer, which must leave it in the field, or else in the field.
     */
    public void invokeSetParameter(Object value) {
        try {
            if (changer == null) {
                field.set(target, value);
                return;
            }
            changer.invoke(target, value);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException) {
                throw (RuntimeException) ex.getCause();
            }
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        if (!TypeUtils.stringify(getObjectValue()).equals(TypeUtils.stringify(value))) {
            throw new IllegalStateException(changer.getName() + " did not set " + path + " to " + TypeUtils.stringify(value));
        }
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
