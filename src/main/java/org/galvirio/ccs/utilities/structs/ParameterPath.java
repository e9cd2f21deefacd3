/*
 * A value type for a parameter path. It holds two strings compared by value, is parsed from text,
 * and prints with exactly one slash between them.
 */
package org.galvirio.ccs.utilities.structs;

import java.util.Objects;

/**
 * The path of a configuration parameter: its component and its name, printed "comp/parm".
 */
public class ParameterPath {

    private final String componentName;
    private final String parameterName;

    public ParameterPath(String componentName, String parameterName) {
        this.componentName = componentName;
        this.parameterName = parameterName;
    }

    /**
     * Reads "comp/parm", and the older form "comp//parm" as the same path.
     */
    public static ParameterPath valueOf(String path) {
        // The split is at the first slash, so "a/b/c" gives component "a" and parameter "b/c".
        int slash = path.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("not a parameter path : " + path);
        }
        String parameterName = path.substring(slash + 1);
        // Only one extra slash is dropped: "comp//parm" gives "parm", but "comp///parm" gives
        // "/parm".
        if (parameterName.startsWith("/")) {
            parameterName = parameterName.substring(1);
        }
        // An empty component, as in "/parm", is accepted.
        return new ParameterPath(path.substring(0, slash), parameterName);
    }

    public String getComponentName() {
        return componentName;
    }

    public String getParameterName() {
        return parameterName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterPath)) {
            return false;
        }
        ParameterPath other = (ParameterPath) o;
        return componentName.equals(other.componentName) && parameterName.equals(other.parameterName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, parameterName);
    }

    @Override
    public String toString() {
        // Printing uses a single slash, so valueOf(toString()) gives an equal path whenever the
        // component itself has no slash.
        return componentName + "/" + parameterName;
    }
}
