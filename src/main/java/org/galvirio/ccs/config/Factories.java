package org.galvirio.ccs.config;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Scanner;
import java.util.Set;

/**
 * Static builders that create the A* implementations. Methods that take a general interface type
 * reject other implementations as deprecated.
 */
public class Factories {

    public static SubsystemDescription createRawSubsystemDescription(String subsystemName,
            String tag, String user, String version, Serializable configurationData, DataFlavour dataFlavour) {
        return new ASubsystemDescription( subsystemName, tag, user, version, configurationData, dataFlavour);
    }

    public static SubsystemDescription createRawSubsystemDescription(final String subsystemName, final String tag, final String user, final String version, final InputStream inputStream, String charSetName) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one string. An empty stream makes next() throw NoSuchElementException.
        String text = new Scanner(inputStream, charSetName).useDelimiter("\\A").next();
        return createRawSubsystemDescription(subsystemName, tag, user, version, text, DataFlavour.TREE_FROM_SOURCE);
    }

    public static SubsystemDescription createSubsystemDescription(String subsystemName,
            String tag, String user, String version, Serializable configurationData,
            DataFlavour dataFlavour, ParameterFilter filter) {
        ASubsystemDescription res = new ASubsystemDescription(subsystemName, tag, user, version, configurationData, dataFlavour);
        // Every description returned for level 10 and the given filter is added to the new
        // description.
        Collection<ParameterDescription> descriptions = res.getPossibleDescriptions(10, filter);
        for (ParameterDescription description : descriptions) {
            res.addParameterDescriptions(description);
        }
        return res;
    }

    public static SubsystemDescription createSubsystemDescriptionCopy(SubsystemDescription desc) {
        return new ASubsystemDescription(desc);
    }

    public static ParameterDescription createParameterDescription(ParameterBase parameterBase,
            String description, String simpleName, String constraints, int level) {
        return new AParameterDescription(parameterBase, description, simpleName, constraints, level);
    }

    public static ParameterDescription createParameterDescription(ParameterDescription other) {
        return new AParameterDescription(other);
    }

    /**
     * Not implemented yet.
     *
     * @param newDescription the background for base parameters repair
     * @param model the model used to repair base parameters
     * @param mismatchListener is used to inform user of repairs.
     */
    public static void tryCopyParameters(SubsystemDescription newDescription, final SubsystemDescription model,
            final DescriptionMismatchListener mismatchListener) {
        // Only prints a message; newDescription is left unchanged and the listener is never
        // called.
        System.err.println("Try copy Parameters not implemented yet");
    }

    /**
     * Creates a ConfigProfile which is not registered in the base. It contains
     * all the possible parameter descriptions found up to level, but no
     * configuration. Typically, one then adds new configurations from an input.
     *
     * @param subsystemDesc
     * @param name the name of the profile
     * @param tag the tag of the profile
     * @param userName the user by default for this profile
     * @param level the maximum level of parameter
     * @return raw profile that contains no parameter configuration and is
     * (initially) not registered.
     */
    public static ConfigProfile createRawConfigProfile(SubsystemDescription subsystemDesc, String name, String tag,
            String userName, int level) {
        // A null argument also fails this instanceof test, so it raises IllegalArgumentException
        // rather than a NullPointerException.
        if (!(subsystemDesc instanceof ASubsystemDescription)) {
            throw new IllegalArgumentException("deprecated Description");
        }
        return createRawConfigProfile((ASubsystemDescription) subsystemDesc, name, tag, userName, level);
    }

    /**
     * Package-private overload. Callers holding an ASubsystemDescription reach it directly,
     * skipping the type check.
     */
    static AConfigProfile createRawConfigProfile(ASubsystemDescription subsystemDesc, String name, String tag,
            String userName, int level) {
        return new AConfigProfile(subsystemDesc, name, tag, userName, level);
    }

    public static ConfigProfile createConfigProfile(SubsystemDescription subsystemDesc, String name, String tag,
            String userName, int level) {
        if (!(subsystemDesc instanceof ASubsystemDescription)) {
            throw new IllegalArgumentException("deprecated Description");
        }
        return createConfigProfile((ASubsystemDescription) subsystemDesc, name, tag, userName, level);
    }

    static AConfigProfile createConfigProfile(ASubsystemDescription subsystemDesc, String name, String tag,
            String userName, int level) {
        AConfigProfile res = new AConfigProfile(subsystemDesc, name, tag, userName, level);
        // Adds one configuration per possible parameter, each built from its description alone.
        Set<AParameterDescription> descriptionSet = res.getPossibleParameters();
        for (AParameterDescription parmDesc : descriptionSet) {
            AParameterConfiguration conf = new AParameterConfiguration(parmDesc);
            res.addParameterConfigurations(conf);
        }
        return res;
    }

    /**
     * Creates a new profile that contains a copy of the contents of import
     * profile with new name, tag and userName.
     *
     * @param toBeCopied the profile where we copy the configurations from.
     * @param newName the new name of the new profile
     * @param newTag the new tag of the new profile
     * @param newUserName the new user name of the new profile
     * @param newLevel the new maximum level for new profile. (The configuration
     * will contains parameters actually present in toBeCopied and having level
     * equal or below newLevel.)
     * @param toEngineering if true, in the common case (where toBeCopied is not
     * in engineering mode), the new created profile will accept engineering
     * perturbations (explicit temporary change), if false, it will not.
     * @return the copy. If register, the new profile returned is different
     * (immutable) from the original, and the temporary configurations have
     * disappeared.
     */
    public static ConfigProfile copyProfile(ConfigProfile toBeCopied, String newName, String newTag, String newUserName,
            int newLevel, boolean toEngineering) {
        // Anything else, including null, falls through. toEngineering true gives
        // IllegalArgumentException and false gives UnsupportedOperationException.
        if (toBeCopied instanceof AConfigProfile) {
            return new AConfigProfile((AConfigProfile) toBeCopied, newName, newTag, newUserName, newLevel, toEngineering);
        }
        if (toEngineering) {
            throw new IllegalArgumentException("cannot create an engineering profile from a deprecated one");
        }
        throw new UnsupportedOperationException("copy with deprecated profile not yet implemented");
    }

    public static ParameterConfiguration createParameterConfiguration(ParameterDescription description, String value) {
        if (!(description instanceof AParameterDescription)) {
            throw new IllegalArgumentException("deprecated description");
        }
        // An id of 0 marks a description never saved to a base. Ids handed out by FIleBasedDAO
        // start below zero and pass this check.
        if (description.getId() == 0) {
            throw new IllegalArgumentException("ParameterDescription not registered in base" + description);

        }
        // The overload below takes no value and builds the configuration from the description
        // alone.
        return new AParameterConfiguration((AParameterDescription) description, value, true);
    }

    public static ParameterConfiguration createParameterConfiguration(ParameterDescription description) {
        if (!(description instanceof AParameterDescription)) {
            throw new IllegalArgumentException("deprecated description");
        }
        if (description.getId() == 0) {
            throw new IllegalArgumentException("ParameterDescription not registered in base" + description);

        }
        return new AParameterConfiguration((AParameterDescription) description);
    }

    /**
     * A ConfigurationMismatchListener is called for every mismatching item
     * encountered during the repair process, and for a mean to allow the user
     * to customize the process through specified cases.
     *
     * @param oldProfile The bad ConfigProfile (probably a ConfigProfile
     * packaged with a subsystem).
     * @param newDescription The new description for the considered subsystem.
     * @param mismatchListener The function called to possibly get help from a
     * user.
     * @return always null, repair is not implemented.
     */
    public static ConfigProfile repair(ConfigProfile oldProfile, SubsystemDescription newDescription,
            ConfigurationMismatchListener mismatchListener) {
        // Always returns null; oldProfile and the listener are not used.
        return null;
    }

}
