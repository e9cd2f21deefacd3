package org.galvirio.ccs.bus.states;

/**
 * The state of the configuration of a subsystem.
 */
public enum ConfigurationState {
    CONFIGURED
}
