package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method that sets a configuration parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigurationParameterChanger {

    /**
     * The parameter this method sets; empty: taken from the method's name, setXxx setting xxx.
     */
    String propertyName() default "";
}
