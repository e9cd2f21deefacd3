package org.galvirio.ccs.bus.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What is known of an agent: its properties, such as the versions it runs.
 */
public class AgentInfo {

    private final Map<String, String> agentProperties;

    public AgentInfo(Map<String, String> agentProperties) {
        this.agentProperties = Collections.unmodifiableMap(new HashMap<>(agentProperties));
    }

    public String getAgentProperty(String property) {
        return agentProperties.get(property);
    }

    public Map<String, String> getAgentProperties() {
        return agentProperties;
    }
}
