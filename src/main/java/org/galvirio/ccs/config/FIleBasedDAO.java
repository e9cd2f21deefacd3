package org.galvirio.ccs.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps every description and profile in memory, in two maps keyed by strings. Active entries use
 * plain keys and old ones (ghost descriptions, past profiles) use the same key with a leading "#",
 * so each lookup or scan picks its side by that prefix.
 */
public class FIleBasedDAO implements DBInterface {

    /**
     * Ids start at minus the current time in milliseconds and count up. With 1,700,000,000,000 ms
     * the first id is -1,700,000,000,000. They therefore stay non-zero, which Factories treats as
     * "registered in base".
     */
    long seed = -System.currentTimeMillis();
    /**
     * All four counters start from the same seed, so an id is unique only among objects of the
     * same kind.
     */
    long idForSubsystems = seed;
    long idForDescriptions = seed;
    long idForProfiles = seed;
    long idForParmConfig = seed;
    //each descriptionMap contains all the actual descriptions. # Before id means the description is old
    Map<String, SubsystemDescription> descriptionMap = new HashMap<>();
    //same for configurations...
    Map<String, ConfigProfile> configProfileMap = new HashMap<>();
    Logger CURLOG = Logger.getLogger("org.galvirio.ccs.config.FIlebasedDAO");

    public FIleBasedDAO() {

    }

    public FIleBasedDAO(boolean notFromFile) {
    }
    
    /**
     * Each call here changes the maps at once, so begin, end and fail have nothing to commit or
     * roll back.
     */
    @Override
    public void begin() {
    }

    @Override
    public void end() {
    }

    @Override
    public void fail() {
    }

    @Override
    public void fail(Throwable ex) {
        CURLOG.log(Level.SEVERE, "file DAO", ex);
    }

    /**
     *
     * @param newDescription recently created ASubsystemDescription to be
     * persisted
     */
    @Override
    public void saveSubsystemDescription(ASubsystemDescription newDescription) {
        String subsystemName = newDescription.getSubsystemName();
        String tag = newDescription.getTag();
        // A fresh id is taken on every save, even when the same name and tag replace an earlier
        // entry.
        newDescription.setId(idForSubsystems++);
        for (AParameterDescription parameterDescription : newDescription.getParamDescriptions()) {
            parameterDescription.setId(idForDescriptions++);
        }
        // The key is name + "__" + tag, e.g. "cam" and "v1" give "cam__v1". Saving the same pair
        // again overwrites the previous description.
        descriptionMap.put(subsystemName + "__" + tag, newDescription);
    }

    /**
     *
     * @param ghosts The old subsystem description, to be recorded in the base.
     */
    @Override
    public void saveGhostDescriptions(GhostSubsystemDescription ghosts) {
        String subsystemName = ghosts.getSubsystemName();
        String tag = ghosts.getTag();
        // The "#" prefix keeps the ghost apart from an active description with the same name and
        // tag, e.g. "#cam__v1". Ghost ids are not assigned here; they keep whatever id they carry.
        descriptionMap.put("#" + subsystemName + "__" + tag, ghosts);
    }

    /**
     *
     * @param name name of the service
     * @param tag desired version of the service
     * @return the active description of the service with name name and version
     * tag.
     */
    @Override
    public ASubsystemDescription getActiveSubsystemDescription(String name, String tag) {
        // Returns null when no active description has this name and tag.
        return (ASubsystemDescription) descriptionMap.get(name + "__" + tag);
    }

    /**
     *
     * @param id unique identifier of the subsystem
     * @return the active ASubsystemDescription with given id
     */
    @Override
    public ASubsystemDescription getActiveSubsystemDescription(long id) {
        // Linear scan over all keys. Ghost entries are skipped, so only an active description can
        // match the id. Returns null when none does.
        for (String key : descriptionMap.keySet()) {
            if (!key.startsWith("#")) {
                SubsystemDescription description = descriptionMap.get(key);
                if (description.getId() == id) {
                    return (ASubsystemDescription) description;
                }
            }
        }
        return null;
    }

    /**
     *
     * @param id unique identifier of the olds subsystem
     * @return the loaded descriptions of ghosts (old subsystems).
     *
     */
    @Override
    public GhostSubsystemDescription getGhostDescription(long id) {
        // Mirror of the active lookup: only "#" keys are considered.
        for (String key : descriptionMap.keySet()) {
            if (key.startsWith("#")) {
                SubsystemDescription description = descriptionMap.get(key);
                if (description.getId() == id) {
                    return (GhostSubsystemDescription) description;
                }
            }
        }
        return null;
    }

    /**
     *
     * @param oldDescription subsystem description to be erased (activeProfiles
     * that aren't in the base will be left untouched)
     */
    @Override
    public void deleteActiveSubsystemDescription(ASubsystemDescription oldDescription) {
        String key = oldDescription.getSubsystemName() + "__" + oldDescription.getTag();
        // Removes only the active entry. A ghost under the "#" key and any profile pointing at
        // this description stay in their maps.
        descriptionMap.remove(key);
    }

    @Override
    public void saveConfigProfile(AConfigProfile newProfile) {

        // Profile keys use "_" + name + "_" + tag, e.g. "_base_v1", a different form from
        // description keys.
        String key = "_" + newProfile.getName() + "_" + newProfile.getTag();
        newProfile.setId(idForProfiles++);
        for(AParameterConfiguration configuration : newProfile.getParameterConfigurations()) {
            configuration.setId(idForParmConfig++);
        }
        configProfileMap.put(key, newProfile);
    }

    @Override
    public void savePastProfile(PastConfigProfile deprecatedProfile) {
        // Past profiles get the "#_" prefix, so the "#" tests in the scans below leave them out of
        // active results.
        String key = "#_" + deprecatedProfile.getName() + "_" + deprecatedProfile.getTag();
        configProfileMap.put(key, deprecatedProfile);
    }

    /**
     *
     * @param name name of the AconfigProfile looked for
     * @param tag version of the last configuration (to get old one prefer
     * getPastConfigProfile)
     * @return the ConfigProfile if found.
     *
     */
    @Override
    public AConfigProfile getActiveConfigProfile(String name, String tag) {
        return (AConfigProfile) configProfileMap.get("_" + name + "_" + tag);
    }

    /**
     *
     * @param oldProfile ConfigProfile to be erased
     */
    @Override
    public void deleteActiveConfigProfile(AConfigProfile oldProfile) {
        String key = "_" + oldProfile.getName() + "_" + oldProfile.getTag();
        configProfileMap.remove(key);
    }

    /**
     *
     * @param config the parameter modified that we want to register
     */
    @Override
    public void modifyParmConfig(AParameterConfiguration config) {
        CURLOG.log(Level.WARNING, "file DAO: engineering mode not implemented");
    }

    @Override
    public Collection<AConfigProfile> getActiveProfilesForSubsystem(ASubsystemDescription description) {
        // A new list is built on every call; it is empty when no profile matches.
        ArrayList<AConfigProfile> res = new ArrayList<>();
        long requestedId = description.getId();
        // Matches on the id of the profile's description, not on its name, so a profile saved
        // against an earlier description object with another id is not returned.
        for (String key : configProfileMap.keySet()) {
            if (!key.startsWith("#")) {
                ConfigProfile profile = configProfileMap.get(key);
                if (profile.getSubsystemDescription().getId() == requestedId) {
                    res.add((AConfigProfile)profile);
                }
            }
        }
        return res;
    }

    @Override
    public Collection<PastConfigProfile> getProfilesForSubsystem(GhostSubsystemDescription description) {
        ArrayList<PastConfigProfile> res = new ArrayList<>();
        long requestedId = description.getId();
        for (String key : configProfileMap.keySet()) {
            if (key.startsWith("#")) {
                ConfigProfile profile = configProfileMap.get(key);
                if (profile.getSubsystemDescription().getId() == requestedId) {
                    res.add((PastConfigProfile)profile);
                }
            }
        }
        return res;
    }

    @Override
    public void saveRun(RunHistory runHistory) {
        CURLOG.log(Level.WARNING, "file DAO: run history not implemented");
    }

    @Override
    public void savePreparedConfiguration(PreparedConfiguration preparedConfiguration) {
        CURLOG.log(Level.WARNING, "file DAO: prepared configuration not implemented");
    }

    @Override
    public PreparedConfiguration getPreparedConfiguration(String subsystemName, String configName, String tag) {
        CURLOG.log(Level.WARNING, "file DAO: prepared configuration not implemented");
        return null;
    }

    @Override
    public void saveMachineConfiguration(MachineConfiguration machineConfiguration) {
        CURLOG.log(Level.WARNING, "file DAO: machine configuration not implemented");
    }

    @Override
    public MachineConfiguration getMachineConfiguration(String macAddress) {
        CURLOG.log(Level.WARNING, "file DAO: machine configuration not implemented");
        return null;
    }

    @Override
    public List<?> simpleHQLRequest(String hqlString) {
        CURLOG.log(Level.WARNING, "file DAO: hql not implemented");
        return Collections.emptyList();
    }

    @Override
    public void close() {
    }



}
