package org.galvirio.ccs.utilities.structs;

/**
 * A value with the string that is shown for it.
 */
public class ViewValue {

    private final String view;
    private final Object value;

    public ViewValue(String view, Object value) {
        this.view = view;
        this.value = value;
    }

    public String getView() {
        return view;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return view;
    }
}
