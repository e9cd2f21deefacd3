package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a component as a configuration parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurationParameter {

    /**
     * The parameter name; empty: the field's name.
     */
    String name() default "";

    String category() default "";

    /**
     * Allowed numeric range, as "min..max"; empty: no range.
     */
    String range() default "";

    /**
     * Largest size of an array, a map or a string; negative: no limit.
     */
    int maxLength() default -1;

    boolean isOptional() default false;

    /**
     * A final parameter takes its value at initialization only.
     */
    boolean isFinal() default false;

    boolean isReadOnly() default false;
}
