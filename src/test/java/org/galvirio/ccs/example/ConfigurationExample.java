/*
 * The work directory is created and set as a system property before the handler set is built, and
 * the same directory is read at the end to print the saved file. The Heater's annotated fields
 * hold the only state. Each step changes them through the handler set and prints them through
 * toString, so the output shows what each call did to the object.
 */
package org.galvirio.ccs.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.config.ConfigurationHandlerSet;
import org.galvirio.ccs.config.ConfigurationHandlerSetBuilder;
import org.galvirio.ccs.config.utilities.ConfigUtils;

/**
 * Uses the library end to end on one component: a start with a secret given by a node tag, a bulk
 * change, a refused change, and a named configuration of a category saved, then loaded back.
 * The configuration files go to the directory given as argument, else target/example.
 */
public class ConfigurationExample {

    private static final String DESCRIPTION = "example";
    private static final String CATEGORY = "tuning";
    private static final String CONFIG = "strong";

    /**
     * The component: a power in percent, a gain in the "tuning" category and a final API key.
     */
    public static class Heater {

        /**
         * A range of 0..100 leaves the value 150, tried below, outside it.
         */
        @ConfigurationParameter(range = "0..100")
        private volatile int power = 10;

        @ConfigurationParameter(category = CATEGORY)
        private volatile double gain = 1.0;

        /**
         * Filled at start from the node tag keyed "heater/apiKey".
         */
        @ConfigurationParameter(isFinal = true)
        private volatile String apiKey = "";

        public String getApiKey() {
            return apiKey;
        }

        @Override
        public String toString() {
            return "power=" + power + " gain=" + gain;
        }
    }

    public static void main(String[] args) throws Exception {
        String workdir = args.length > 0 ? args[0] : "target/example";
        new File(workdir).mkdirs();
        System.setProperty("org.galvirio.ccs.workdir", workdir);

        Heater heater = new Heater();
        // Keys are component name, '/' and parameter name; the value names a secrets file instead
        // of giving the key itself.
        Map<Object, Object> nodeTags = Map.of("heater/apiKey", "@SECRET(example_secrets.properties)");
        ConfigurationHandlerSet chs = new ConfigurationHandlerSetBuilder()
                .addConfigurationHandlerForObject("heater", heater)
                .initialize(DESCRIPTION, nodeTags).get();
        System.out.println("started      : " + heater + ", apiKey from the secrets file: " + heater.getApiKey());

        chs.submitChange("heater", "power", 40);
        chs.submitChange("heater", "gain", 2.5);
        // Applies both changes submitted above as one bulk change, giving power 40 and gain 2.5.
        chs.commitBulkChange(null);
        System.out.println("bulk change  : " + heater);

        try {
            chs.setSingleParameter("heater", "power", 150);
        } catch (RuntimeException ex) {
            // Walks down to the innermost cause so that its message is printed next to the outer
            // one.
            Throwable cause = ex;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("refused      : " + ex.getMessage() + " (" + cause.getMessage() + ")");
        }
        System.out.println("still        : " + heater);

        // Yields a category-to-config map in which "tuning" maps to "strong".
        Map<String, String> tagged = ConfigUtils.parseConfigurationString(chs.getCategorySet(), CATEGORY + ":" + CONFIG);
        chs.saveChangesForCategories(tagged);
        // Gain is saved at 2.5, so changing it to 0.5 and then loading back shows whether 2.5 is
        // restored.
        chs.setSingleParameter("heater", "gain", 0.5);
        System.out.println("changed again: " + heater);
        chs.loadCategories(tagged);
        System.out.println("loaded back  : " + heater);

        System.out.println("live view    : " + new TreeMap<>(chs.getLiveConfigurationView().getAsProperties()));
        System.out.println("saved        : " + CATEGORY + " " + new TreeSet<>(chs.findAvailableConfigurationsForCategory(CATEGORY)));
        // Rebuilds the saved file's name in tag, config, category order:
        // "example_strong_tuning.properties".
        String file = ConfigUtils.baseNameFromNames(CONFIG, DESCRIPTION, CATEGORY) + ".properties";
        System.out.println("file " + Path.of(workdir, file) + " :");
        System.out.print(Files.readString(Path.of(workdir, file)));
    }
}
