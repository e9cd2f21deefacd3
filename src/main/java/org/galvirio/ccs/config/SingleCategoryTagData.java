/*
 * Holds the configuration parameters of one category tag, read from a properties-like text in
 * which '#' or '!' comment lines and bracketed version conditions attach to the parameters that
 * follow them. load fills four maps: values in read order, comments per parameter, the condition
 * per parameter, and the parameter names grouped under each condition.
 * getConfigurationDataForAgent filters values by testing each condition against an agent's
 * properties. fullDataString writes the same structure back as text. removeConfigurationParameter
 * edits all four maps at once and sets the needsSaving flag.
 */
package org.galvirio.ccs.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.freehep.util.VersionComparator;
import org.galvirio.ccs.bus.data.AgentInfo;

public class SingleCategoryTagData {

    private static final Logger LOG = Logger.getLogger(SingleCategoryTagData.class.getName());

    private final SingleCategoryTag singleCategoryTag;
    /**
     * Parameter name to its pending comment block: every raw comment line read before the
     * parameter, each ending in "\n".
     */
    private final Map<String, String> comments = new ConcurrentHashMap<>();
    /**
     * Parameter name to its condition text as read, with any "{" stripped, e.g. "[version >=
     * 2.0]".
     */
    private final Map<String, String> conditions = new ConcurrentHashMap<>();
    /**
     * Condition text to the names it governs, in read order; fullDataString relies on this to
     * write grouped blocks.
     */
    private final Map<String, List<String>> conditionsToPars = new ConcurrentHashMap<>();
    /**
     * Insertion order is kept, so output and filtering follow the order of the source lines.
     */
    private final Map<String, String> data = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Set only by removeConfigurationParameter; loading and merging leave it unchanged.
     */
    private boolean needsSaving = false;

    public SingleCategoryTagData(SingleCategoryTag singleCategoryTag) {
        this.singleCategoryTag = singleCategoryTag;
    }

    /**
     * Maps are copied entry by entry, and each parameter list of conditionsToPars is copied too, so
     * nothing stays shared with the source instance.
     */
    public SingleCategoryTagData(SingleCategoryTagData singleCategoryTagData) {
        this.singleCategoryTag = new SingleCategoryTag(singleCategoryTagData.singleCategoryTag);
        this.comments.putAll(singleCategoryTagData.comments);
        this.conditions.putAll(singleCategoryTagData.conditions);
        this.data.putAll(singleCategoryTagData.data);
        // The copy starts with needsSaving false whatever the source's flag.
        singleCategoryTagData.conditionsToPars.forEach((condition, pars) -> this.conditionsToPars.put(condition, new ArrayList<>(pars)));
    }

    public SingleCategoryTag getSingleCategoryTag() {
        return singleCategoryTag;
    }

    /**
     * The live map is returned, so changes made through it alter this instance without setting
     * needsSaving.
     */
    public Map<String, String> getConfigurationData() {
        return data;
    }

    /**
     * Parameters with no condition are always kept; conditioned ones only when their condition
     * holds, in data order. An invalid condition throws instead of being skipped.
     */
    public Map<String, String> getConfigurationDataForAgent(AgentInfo agentInfo) {
        Map<String, String> dataForAgent = new LinkedHashMap<>();
        for (String key : data.keySet()) {
            String condition = getConditionParameter(key);
            if (condition != null && !acceptConditionForAgent(condition, agentInfo)) {
                // Not accepting the parameter for $condition because the condition
                // is not satisfied.
                continue;
            }
            dataForAgent.put(key, data.get(key));
        }
        return dataForAgent;
    }

    private boolean acceptConditionForAgent(String condition, AgentInfo ai) {
        // "[version >= 2.0]" becomes "version >= 2.0" and splits into version, >=, 2.0. Splitting
        // is on single spaces, so "[version>=2.0]" or doubled spaces give the wrong count and
        // throw.
        String[] conditionComponents = condition.replace("[", "").replace("]", "").trim().split(" ");
        if (conditionComponents.length != 3) {
            throw new RuntimeException("Invalid condition " + condition);
        }
        String versionType = conditionComponents[0].trim();
        String operand = conditionComponents[1].trim();
        String versionValue = conditionComponents[2].trim();

        // get the current value of the actual agent
        String currentVersionValue = ai.getAgentProperty(versionType);
        if (currentVersionValue == null) {
            throw new RuntimeException("Could not find current version for "
                    + "\"" + versionType + "\" "
                    + "in " + ai.getAgentProperties());
        }
        // A current value of "2.1-SNAPSHOT" is compared as "2.1".
        currentVersionValue = currentVersionValue.replace("-SNAPSHOT", "");

        int comparison = new VersionComparator().versionNumberCompare(currentVersionValue, versionValue);
        // The sign of the comparison is matched against characters in the operand: zero needs '=',
        // positive needs '>', negative needs '<'. So ">=" accepts current 2.1 against 2.0 through
        // its '>', and accepts 2.0 against 2.0 through its '='.
        if (comparison == 0 && operand.contains("=")) {
            return true;
        } else if (comparison > 0 && operand.contains(">")) {
            return true;
        } else if (comparison < 0 && operand.contains("<")) {
            return true;
        }
        return false;
    }

    public String getCommentParameter(String prop) {
        return comments.get(prop);
    }

    public String getConditionParameter(String prop) {
        return conditions.get(prop);
    }

    /**
     * Input comments and values overwrite entries with the same name. Conditions and condition
     * groups of the input are not merged.
     */
    public void mergeSingleCategoryTagData(SingleCategoryTagData inputData) {
        if (inputData == null) {
            return;
        }
        if (!inputData.singleCategoryTag.equals(this.singleCategoryTag)) {
            throw new RuntimeException("It's not possible to merge the data "
                    + "from different category tags. Merging input: " + inputData.singleCategoryTag + " onto " + this.singleCategoryTag);
        }
        comments.putAll(inputData.comments);
        data.putAll(inputData.data);
    }

    /**
     * Entries from each line are stored as soon as it is read, so if a later line throws, the
     * earlier entries stay in the maps.
     */
    public void load(InputStream is) throws IOException {
        if (is == null) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String comment = "";
            String condition = "";
            boolean conditionBlock = false;
            int lineCount = 0;
            while (reader.ready()) {
                lineCount++;
                String line = reader.readLine();

                String trimmedLine = line.trim();
                // Raw lines are kept, indentation and marker included, so fullDataString
                // reproduces them verbatim.
                if (trimmedLine.startsWith("#") || trimmedLine.startsWith("!")) {
                    // Add the line to the comment.
                    // NB: if there are not associated properties, the comment
                    // will not be saved.
                    comment += line + "\n";
                    continue;
                }
                if (trimmedLine.startsWith("[")) {
                    // this could be the start of a block of parameters
                    if (conditionBlock) {
                        throw new RuntimeException("Conditions are not allowed inside a condition block " + trimmedLine + " (line " + lineCount + ")");
                    }
                    // A condition line without "{" applies only to the next parameter. With a
                    // trailing "{", it applies to every parameter until "}".
                    if (condition.isEmpty()) {
                        if (trimmedLine.endsWith("{")) {
                            conditionBlock = true;
                            condition = trimmedLine.replace("{", "").trim();
                        } else {
                            condition = line.trim();
                        }
                    } else {
                        // Reached when a second condition line comes before the pending
                        // single-line condition has been used by a parameter.
                        throw new RuntimeException("We currently support only one "
                                + "condition for configuration parameter. Please "
                                + "remove either " + condition + " or " + line + " (line " + lineCount + ")");
                    }
                    continue;
                }
                // A bare "{" after a single-line condition turns that pending condition into a
                // block condition.
                if (trimmedLine.startsWith("{")) {
                    if (conditionBlock) {
                        throw new RuntimeException("Nested condition blocks are not supported (line " + lineCount + ")");
                    }
                    conditionBlock = true;
                    continue;
                }
                if (trimmedLine.startsWith("}")) {
                    if (!conditionBlock) {
                        throw new RuntimeException("Unmatched end of condition block \"}\" (line " + lineCount + ")");
                    }
                    conditionBlock = false;
                    // Clearing here ends the block's condition, so parameters after "}" are
                    // unconditioned.
                    condition = "";
                    continue;
                }
                // this should be a new parameter
                int propertyEnd = trimmedLine.indexOf("=");
                if (propertyEnd < 0) {
                    propertyEnd = trimmedLine.indexOf(":");
                }
                if (propertyEnd < 0) {
                    propertyEnd = trimmedLine.isEmpty() ? -1 : trimmedLine.length();
                }
                // Only blank lines get here, since any non-empty line yields a key.
                if (propertyEnd < 0) {
                    // Something is wrong in this file and we just log it
                    if (!trimmedLine.isEmpty()) {
                        LOG.log(Level.WARNING, "Skipping line {0}", line);
                    }
                    continue;
                }
                String propertyKey = trimmedLine.substring(0, propertyEnd).trim();
                if (!comment.isEmpty()) {
                    comments.put(propertyKey, comment);
                    comment = "";
                }
                // A single-line condition is consumed by this one parameter. A block condition
                // stays for the following ones.
                if (!condition.isEmpty()) {
                    conditions.put(propertyKey, condition);
                    conditionsToPars.computeIfAbsent(condition, c -> new ArrayList<>()).add(propertyKey);
                    if (!conditionBlock) {
                        condition = "";
                    }
                }
                String propertyValue = propertyEnd < trimmedLine.length() ? trimmedLine.substring(propertyEnd + 1).trim() : "";
                data.put(propertyKey, propertyValue);
            }
            // Thrown only after every line is read; the parameters already read stay stored.
            if (conditionBlock) {
                throw new RuntimeException("A condition block is still open. Needs } to close it (line " + lineCount + ")");
            }
        }

        // Throws for the first comment whose parameter is absent from data.
        comments.keySet().stream()
                .filter(prop -> !data.containsKey(prop))
                .forEachOrdered(prop -> {
                    throw new RuntimeException("Property name " + prop + " does not exist for comment " + comments.get(prop));
                });

    }

    /**
     * Conditioned parameters are written as a group where the first member of their condition
     * appears in data order. With a and b under [C], c unconditioned, and data order a, c, b, the
     * result is "[C] {", indented a and b, "}", then c.
     */
    public String fullDataString() {
        StringBuilder result = new StringBuilder();
        Set<String> doneConditions = new HashSet<>();

        data.keySet().forEach(prop -> {
            String condition = getConditionParameter(prop);
            if (condition != null) {
                // this parameter belongs to a group so write out the group if
                // not done already
                if (doneConditions.add(condition)) {
                    // A condition with exactly one parameter is written as the plain condition
                    // line followed by that parameter, with no braces.
                    boolean singleCondition = conditionsToPars.get(condition).size() == 1;
                    result.append(condition);
                    if (!singleCondition) {
                        result.append(" {");
                    }
                    result.append("\n");
                    for (String par : conditionsToPars.get(condition)) {
                        writeParameter(par, result, !singleCondition);
                    }
                    if (!singleCondition) {
                        result.append("}\n");
                    }
                }
            } else {
                // not belonging to a group, write out immediately
                writeParameter(prop, result, false);
            }
        });
        return result.toString();
    }

    /**
     * The three-space indent prefixes only the first line of a multi-line comment and the "name =
     * value" line.
     */
    private void writeParameter(String par, StringBuilder sb, boolean indent) {
        String comment = getCommentParameter(par);
        if (comment != null) {
            if (indent) {
                sb.append("   ");
            }
            sb.append(comment);
        }
        if (indent) {
            sb.append("   ");
        }
        sb.append(par).append(" = ").append(data.get(par)).append("\n");
    }

    /**
     * The instance of SingleCategoryTagData was modified.
     *
     * @return true if needs to be saved again
     */
    public boolean needsSaving() {
        return needsSaving;
    }

    /**
     * needsSaving is set even when the name was absent. removeAll drops every occurrence of the
     * name from its group, and an emptied group stays in conditionsToPars.
     */
    public void removeConfigurationParameter(String parameterPath) {
        data.remove(parameterPath);
        comments.remove(parameterPath);
        String condition = conditions.remove(parameterPath);
        if (condition != null) {
            conditionsToPars.get(condition).removeAll(Collections.singleton(parameterPath));
        }
        needsSaving = true;
    }
}
