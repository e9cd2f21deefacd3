package org.galvirio.ccs.messaging;

/**
 * Base class of the configuration tests.
 */
public class CcsTestCaseTemplate {
}
