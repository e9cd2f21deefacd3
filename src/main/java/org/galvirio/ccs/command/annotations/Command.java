/*
 * Marks methods as commands, kept at runtime so reflection can read it; every attribute has a
 * default, so a bare @Command is valid.
 */
package org.galvirio.ccs.command.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a component as a command.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    /**
     * ACTION is the only constant, so type() always returns it.
     */
    enum CommandType {
        ACTION
    }

    CommandType type() default CommandType.ACTION;

    int level() default 0;

    String description() default "";
}
