/*
 * Keeps a subsystem's configuration in memory as a base profile plus a working copy, checks
 * runtime parameter changes against the subsystem description, and records them as temporary
 * changes on the copy. A context can start only after setSubsystem has attached a subsystem that
 * is in engineering mode. checkForParameterChange starts the context on demand, and the notify
 * methods then write into currentProfile. They need it non-null, so a context must have started or
 * registerConfiguration or dropModifications must have run. registerConfiguration turns the copy
 * into the new base and writes it through writerProvider, while dropModifications resets the copy
 * to the base.
 */
package org.galvirio.ccs.config;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Optional;

import org.galvirio.ccs.Subsystem;
import org.galvirio.ccs.bootstrap.BootstrapResourceUtils;
import org.galvirio.ccs.bus.MessagingFactory;
import org.galvirio.ccs.config.utilities.ConfigUtils;
import org.galvirio.ccs.framework.ConfigurationProxy;
import org.galvirio.ccs.utilities.logging.Logger;
import org.galvirio.ccs.utilities.structs.ViewValue;
import org.galvirio.gruth.types.TypeUtils;

public class LocalConfigurationProxy implements ConfigurationProxy {
    
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private ASubsystemDescription subsystemDescription;
    private AConfigProfile baseProfile;
    private AConfigProfile currentProfile;
    /**
     * Volatile because checkForParameterChange reads it without holding the proxy's lock.
     */
    private volatile boolean configurationContextStarted;
    private Subsystem actualSubsystem;
    private MessagingFactory fac;
    
    Logger logger = Logger.getLogger("org.galvirio.ccs.config");

    /**
     * Target file: an existing properties file in the user resource directories; else the topmost
     * user resource directory; else the "org.galvirio.ccs.workdir" property with a separator added.
     * For example, workdir "/tmp/ccs" and base name "cam" give "/tmp/ccs/cam.properties".
     */
    private WriterProvider writerProvider = new WriterProvider() {
        @Override
        public PrintWriter getPrintWriter(String tagName, NamesAndTag namesAndTag) throws IOException {
            String baseName = ConfigUtils.baseNameFromNames(namesAndTag);
            String pathInBootstrap = BootstrapResourceUtils.getPathOfPropertiesFileInUserResourceDirectories(baseName);
            if (pathInBootstrap == null) {
                String topMostUserDirectory = BootstrapResourceUtils.getTopUserResourceDirectory();
                if (topMostUserDirectory == null) {
                    String workdir = BootstrapResourceUtils.getBootstrapSystemProperties().getProperty("org.galvirio.ccs.workdir", "");
                    // The default workdir is empty, which leaves a bare base name relative to the
                    // process directory; a separator is added only when missing, so "/tmp/ccs/" is
                    // kept as is.
                    if (! workdir.isEmpty() && ! workdir.endsWith(FILE_SEPARATOR)) {
                        workdir += FILE_SEPARATOR;
                    }
                    baseName = workdir + baseName;
                }
                else {
                    baseName = topMostUserDirectory + baseName;
                }
            }
            else {
                baseName = pathInBootstrap;
            }
            // The suffix is added only when missing, so a path already found in the resource
            // directories is not doubled.
            if (!baseName.endsWith(".properties")) {
                baseName += ".properties";
            }
            logger.info("Saving configuration tag " + tagName + " to " + baseName, new String[0]);
            // This creates or truncates the file, using ISO-8859-1, the charset
            // Properties.load(InputStream) assumes.
            return new PrintWriter(baseName, "ISO-8859-1");
        }
    };
    
    public LocalConfigurationProxy(ConfigProfile configProfile) {
        // A profile of any other class fails here with ClassCastException.
        baseProfile = (AConfigProfile) configProfile;
        subsystemDescription = baseProfile.getSubsystemDesc();
    }

    boolean isInEngineeringMode() {
        // With no subsystem attached through setSubsystem, engineering mode counts as off, so no
        // context can start.
        if (actualSubsystem == null) {
            return false;
        }
        return actualSubsystem.isInEngineeringMode();
    }

    /**
     * currentProfile stays null until a context is started, or until registerConfiguration or
     * dropModifications runs; until then the base profile's name and tag are returned.
     */
    @Override
    public synchronized String getConfigurationName() {
        return (currentProfile == null ? baseProfile : currentProfile).getName();
    }

    @Override
    public synchronized String getTagName() {
        return (currentProfile == null ? baseProfile : currentProfile).getTag();
    }

    @Override
    public synchronized void startNewConfigurationContext() {
        // The mode is checked before the started flag, so this throws even when a context is
        // already open but the subsystem has left engineering mode.
        if (!isInEngineeringMode()) {
            throw new IllegalStateException("not in engineering mode");
        }
        if (configurationContextStarted) {
            return;
        }
        configurationContextStarted = true;
        // The copy is an engineering profile, so it accepts temporary changes; it keeps parameters
        // up to level 10 and has an empty user name.
        currentProfile = new AConfigProfile(baseProfile, baseProfile.getName(), baseProfile.getTag(), "", 10, true);
    }

    @Override
    public ViewValue checkForParameterChange(String componentName, String parameterName, Object value) {
        String strValue;
        if (value instanceof String) {
            strValue = (String) value;
        } else {
            // Non-string values are stringified, so validation sees the same text form that the
            // notify methods store.
            strValue = TypeUtils.stringify(value);
        }

        // This runs before the parameter lookup, so a rejected parameter still leaves a context
        // started; outside engineering mode it throws IllegalStateException.
        if (!configurationContextStarted) {
            startNewConfigurationContext();
        }
        // The middle path segment is always empty; the notify methods and getDefaultParameterValue
        // build the same shape.
        ParameterPath path = new ParameterPath(componentName, "", parameterName);
        ParameterDescription parameterDescription = subsystemDescription.fetch(path);
        if (parameterDescription == null) {
            throw new IllegalArgumentException("incoherent parameter name for " + parameterName + "-> " + subsystemDescription.getSubsystemName());
        }
        if (parameterDescription.isNotModifiableAtRuntime()) {
            throw new IllegalStateException(" parameter " + parameterName + " not modifiable at runtime");
        }
        // Only validates the value; nothing is recorded until notifyParameterChange is called with
        // the same names.
        Object res = parameterDescription.checkValue(strValue);
        return new ViewValue(strValue, res);
    }

    @Override
    public synchronized void notifyParameterChange(String componentName, String parameterName, String value) {
        ParameterPath path = new ParameterPath(componentName, "", parameterName);
        // The only difference from notifyUncheckedParameterChange is the final flag, which is true
        // here.
        currentProfile.temporaryChangeConfigurationValue(path.toString(), System.currentTimeMillis(), value, true);
    }

    @Override
    public synchronized void notifyUncheckedParameterChange(String componentName, String parameterName, Object value) {
        ParameterPath path = new ParameterPath(componentName, "", parameterName);
        String strValue;
        if (value instanceof String) {
            strValue = (String) value;
        } else {
            strValue = TypeUtils.stringify(value);
        }
        currentProfile.temporaryChangeConfigurationValue(path.toString(), System.currentTimeMillis(), strValue, false);
    }

    @Override
    public synchronized void registerConfiguration(String configurationName, String tagName) throws IOException {

        // Without a context this is a no-op: no file is written and the names are ignored.
        if (!configurationContextStarted) {
            return;
        }
        // The given configuration name and tag only choose the output file; the new base keeps the
        // working copy's own name and tag.
        NamesAndTag namesAndTag = new NamesAndTag(subsystemDescription.getSubsystemName(), configurationName, tagName);
        // The copy is rebuilt with the engineering flag false, then cloned, so later edits to
        // currentProfile never touch the base.
        baseProfile = new AConfigProfile(currentProfile, currentProfile.getName(), currentProfile.getTag(), "", 10, false);
        currentProfile = baseProfile.clone();
        // By this point the base has already been replaced; an IOException propagates with the
        // context still marked started.
        PrintWriter printWriter = writerProvider.getPrintWriter(tagName, namesAndTag);
        currentProfile.generateConfigProperties(printWriter);
        configurationContextStarted = false;
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public synchronized void dropModifications() {
        // Needs no started context or engineering mode; it always replaces the working copy with a
        // clone of the base.
        currentProfile = baseProfile.clone();
        configurationContextStarted = false;
    }

    @Override
    public Object getDefaultParameterValue(String componentName, String parameterName) {
        ParameterPath path = new ParameterPath(componentName, "", parameterName);
        ParameterDescription parameterDescription = subsystemDescription.fetch(path);
        String strValue = parameterDescription.getDefaultValue();
        String type = parameterDescription.getTypeName();
        // The default string is converted to a typed value from the description's type name.
        return Constraints.check(type, strValue, null);
    }

    public void setSubsystem(Subsystem subsystem) {
        actualSubsystem = subsystem;
        // A null subsystem fails here with NullPointerException.
        fac = subsystem.getMessagingAccess();
    }

    public Optional<Subsystem> getSubsystem() {
        return Optional.ofNullable(actualSubsystem);
    }

    public AConfigProfile getBaseProfile() {
        return baseProfile;
    }
    
    public void setWriterProvider(WriterProvider writerProvider) {
        // registerConfiguration uses whichever provider is set at the time of the call, replacing
        // the lookup chain above.
        this.writerProvider = writerProvider;
    }
    
    @FunctionalInterface
    public static interface WriterProvider {
        /**
         * The default provider uses tagName only in its log message.
         */
        PrintWriter getPrintWriter(String tagName, NamesAndTag namesAndTag) throws IOException;
    }

}
