package org.galvirio.ccs.config;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;
import org.galvirio.gruth.jutils.DescriptiveNode;
import org.galvirio.gruth.jutils.EffectiveNode;
import org.galvirio.gruth.jutils.HollowParm;
import org.galvirio.gruth.jutils.NamedRefParm;
import org.galvirio.gruth.nodes.ComponentFactory;
import org.galvirio.gruth.utils.Tracer;

@MappedSuperclass
public abstract class SubsystemDescription implements Serializable
{

   private long startTimestamp;
   /**
    * A new description starts open-ended until an end timestamp is set.
    */
   private long endTimestamp = PackCst.STILL_VALID;
   private String subsystemName;
   /**
    * Tag is never null once set through setTag: null becomes "". equals and hashCode compare tags
    * directly.
    */
   private String tag = "";
   private String user;
   private String version;

   @Lob
   protected Serializable descriptionData;

   @Enumerated(EnumType.STRING)//TODO: why STRING ?
   protected DataFlavour dataFlavour;
   @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
   @IndexColumn(name = "id", base = 1)
   private List<DeploymentDescriptor> deployDescriptors = new ArrayList<DeploymentDescriptor>();
   @Transient//public access
   List<DeploymentDescriptor> unModifiableDescriptorList = Collections.unmodifiableList(deployDescriptors);
   private long previousDescriptionID;

   SubsystemDescription()
   {
   }

   protected SubsystemDescription(String subsystemName,
                                  String tag,
                                  String user,
                                  String version,
                                  Serializable descriptionData,
                                  DataFlavour dataFlavour)
   {
      setSubsystemName(subsystemName);
      setTag(tag);
      // Checked before the flavour switch, so every flavour rejects null data.
      if (descriptionData == null)
      {
         throw new IllegalArgumentException("null configuration data");
      }
      this.user = user;
      this.version = version;

      // A null dataFlavour makes this switch throw NullPointerException, because Java switches on
      // an enum reference.
      switch (dataFlavour)
      {
         case DUMMY_TEXT:
         case PURE_OBJECT_TREE:
            this.descriptionData = descriptionData;
            break;
         case TREE_FROM_SOURCE:
            // one might give a TextAndNode, but let's tolerate for the moment a String
            if (descriptionData instanceof TextAndNode)
            {
               this.descriptionData = descriptionData;
            }
            else
            {
               // A plain Serializable, such as a String, is wrapped so that TREE_FROM_SOURCE data
               // is always a TextAndNode. getTopComponentNode casts to TextAndNode on that basis.
               this.descriptionData = new TextAndNode(descriptionData);
            }
            break;

      }
      this.dataFlavour = dataFlavour;
   }

   /** copy constructor
    * @param other another SubSystemDescription (hopefully of the right sub-class)
    */
   protected SubsystemDescription(SubsystemDescription other)
   {
      this(other.getSubsystemName(), other.getTag(), other.getUser(), other.getVersion(), other.getDescriptionData(), other.getDataFlavour());
      // Adds the same DeploymentDescriptor references as other; the descriptors themselves are not
      // copied. This runs before any id is set, so the read-only check does not apply.
      deployDescriptors.addAll(other.getDeployDescriptors());
   }

   public abstract long getId();
   abstract void setId(long id);

   public abstract Set<? extends ParameterDescription> getParamDescriptionSet();

   /**
    * Any non-zero id locks the deployment descriptor list. The add and remove methods then throw
    * ImmutableStateException. A description is editable only while its id is still 0.
    */
   public boolean isReadOnly()
   {
      if (getId() != 0)
      {
         return true;
      }
      return false;
   }

   /**
    * Getter for property subsystemName.
    * @return Value of property subsystemName.
    */
   public String getSubsystemName()
   {

      return subsystemName;
   }

   /**
    * Setter for property subsystemName.
    * @param subsystemName New value of property subsystemName.
    */
   void setSubsystemName(String subsystemName)
   {
      if (subsystemName == null)
      {
         throw new IllegalArgumentException("null subsystemName");
      }
      this.subsystemName = subsystemName;
   }

   /**
    * Getter for property tag.
    * @return Value of property tag.
    */
   public String getTag()
   {

      return tag;
   }

   /**
    * Setter for property tag.
    * @param tag New value of property tag.
    */
   void setTag(String tag)
   {
      if (tag == null)
      {
         tag = "";
      }
      this.tag = tag;
   }

   /**
    * Getter for property startTimestamp.
    * @return Value of property startTimestamp.
    */
   public long getStartTimestamp()
   {

      return startTimestamp;
   }

   /**
    * Setter for property startTimestamp.
    * @param startTimestamp New value of property startTimestamp.
    */
   void setStartTimestamp(long startTimestamp)
   {
      this.startTimestamp = startTimestamp;
   }

   /**
    * Getter for property endTimestamp.
    * @return Value of property endTimestamp.
    */
   public long getEndTimestamp()
   {

      return endTimestamp;
   }

   /**
    * Setter for property endTimestamp.
    * @param endTimestamp New value of property endTimestamp.
    */
   void setEndTimestamp(long endTimestamp)
   {
      this.endTimestamp = endTimestamp;
   }

   /**
    * Getter for property user.
    * @return Value of property user.
    */
   public String getUser()
   {

      return user;
   }

   /**
    * Setter for property user.
    * @param user New value of property user.
    */
   void setUser(String user)
   {
      this.user = user;
   }

   /**
    * Getter for property version.
    * @return Value of property version.
    */
   public String getVersion()
   {

      return version;
   }

   /**
    * Setter for property version.
    * @param version New value of property version.
    */
   void setVersion(String version)
   {
      this.version = version;
   }

   /**
    * Getter for property descriptionData.
    * @return Value of property descriptionData.
    */
   public Serializable getDescriptionData()
   {

      return descriptionData;
   }

   /**
    * Setter for property descriptionData.
    * @param descriptionData New value of property descriptionData.
    */
   void setDescriptionData(Serializable descriptionData)
   {
      this.descriptionData = descriptionData;
   }

   /**
    * Getter for property dataFlavour.
    * @return Value of property dataFlavour.
    */
   public DataFlavour getDataFlavour()
   {

      return dataFlavour;
   }

   /**
    * Setter for property dataFlavour.
    * @param dataFlavour New value of property dataFlavour.
    */
   void setDataFlavour(DataFlavour dataFlavour)
   {
      this.dataFlavour = dataFlavour;
   }

   /** Getter for property previousDescriptionID.
    * TODO: check whether is has any meaning
    * @return Value of property previousDescriptionID.
    */
   public long getPreviousDescriptionID()
   {

      return previousDescriptionID;
   }

   /** Setter for property previousDescriptionID.
    * @param previousDescriptionID New value of property previousDescriptionID.
    TODO: check whether is has any meaning
    */
   void setPreviousDescriptionID(long previousDescriptionID)
   {
      this.previousDescriptionID = previousDescriptionID;
   }

   public List<DeploymentDescriptor> getDeployDescriptors()
   {
      return unModifiableDescriptorList;
   }

   void setDeployDescriptors(List<DeploymentDescriptor> deploymentDescriptors)
   {
      this.deployDescriptors = deploymentDescriptors;
      // Rebuild the view on the new list. Without this, getDeployDescriptors would still return
      // the list that was replaced.
      unModifiableDescriptorList = Collections.unmodifiableList(deploymentDescriptors);

   }

   public void addDeploymentDescriptors(DeploymentDescriptor... descriptors)
   {
      if (isReadOnly())
      {
         throw new ImmutableStateException("Deployment descriptor list");
      }
      for (DeploymentDescriptor descriptor : descriptors)
      {
         // Duplicates are accepted; the same descriptor may appear more than once.
         deployDescriptors.add(descriptor);//TODO: consistency check
      }
   }

   public void removeDeploymentDescriptors(DeploymentDescriptor... descriptors)
   {
      if (isReadOnly())
      {
         throw new ImmutableStateException("Deployment descriptor list");
      }
      for (DeploymentDescriptor descriptor : descriptors)
      {
         // List.remove drops only the first equal occurrence per argument. Descriptors not present
         // are ignored.
         deployDescriptors.remove(descriptor);//TODO: consistency check
      }
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (!(o instanceof SubsystemDescription))
      {
         return false;
      }

      SubsystemDescription that = (SubsystemDescription) o;

      // equals and hashCode both depend on getId(), so their results change when an id is
      // assigned. An instance stored in a hash set or map before its id changes will no longer be
      // found under the new hash.
      if (getId() != that.getId())
      {
         return false;
      }
      if (!getSubsystemName().equals(that.getSubsystemName()))
      {
         return false;
      }
      String tag = getTag();
      if (tag != null ? !tag.equals(that.getTag()) : that.getTag() != null)
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      result = getSubsystemName().hashCode();
      String tag = getTag();
      result = 31 * result + (tag != null ? tag.hashCode() : 0);
      long id = getId();
      // Folds the 64-bit id into an int. For example, id 0x100000002 gives 1 ^ 2 = 3.
      result = 31 * result + (int) (id ^ (id >>> 32));
      return result;
   }

   @Override
   public String toString()
   {
      // Lists every parameter description, so the output grows with the size of the set.
      return "{id=" + getId() + ";" + "descriptions=" + getParamDescriptionSet() + '}';
   }

   /**
    * returns the ParameterDescription associated with the path found in the PathObject
    * @param path the PathObject whose path must match.
    * @return the ParameterDescription if found, null else.
    */
   public ParameterDescription fetch(PathObject path)
   {
      // Linear scan comparing paths with equals. The first match is returned, and null when
      // nothing matches.
      for (ParameterDescription description : getParamDescriptionSet())
      {
         if (description.getPath().equals(path.getPath()))
         {
            return description;
         }
      }
      return null;
   }

   public abstract void addParameterDescriptions(ParameterDescription... parameterDescriptions);

   public abstract void addParameterDescriptions(Collection<ParameterDescription> parameterDescriptions);

   public abstract void removeParameterDescriptions(ParameterDescription... parameterDescriptions);

   /**
    * This method would better be located in some shared jutils package
    * @return the top ComponentNode.
    */
   public DescriptiveNode getTopComponentNode()
   {
      DescriptiveNode top;
      switch (dataFlavour)
      {
         case TREE_FROM_SOURCE:
            // This cast relies on the constructor's wrapping. Data set later through
            // setDescriptionData gets no such wrapping.
            top = ((TextAndNode) descriptionData).getComponentNode();
            break;
         case PURE_OBJECT_TREE:
            if (!(descriptionData instanceof DescriptiveNode))
            {
               throw new IllegalArgumentException("Object data not a ComponentNode");
            }
            top = (DescriptiveNode) descriptionData;
            break;
         default:
            throw new UnsupportedOperationException(dataFlavour + " not supported yet!");
      }
      return top;
   }

   /** checks that the configuration data are OK.
    FIXME: check the discrepancies between XML and Java case.
    * @throws Exception if check not passed OK
    * @return the EffectiveNode tree of the configuration.
    */
   public EffectiveNode check() throws Exception
   {
      // what is built is the EffectiveNode tree with only this subsytem --> we simply check the Nodes here
      DescriptiveNode top = getTopComponentNode();
      checkNodeTree(top);
      ComponentFactory factory = new ComponentFactory(top);
      // The tree is built only after every node has passed checkNodeTree.
      return (EffectiveNode) factory.build();
   }

   private void checkNodeTree(DescriptiveNode top)
   {
      // A maxLevel of 10 matches the default level given to parameters without a "level" property,
      // so those are always checked. Parameters with an explicit level above 10 are skipped.
      Collection<ParameterDescription> parmDesc = parameterDescriptionsFromNode(top, SubsystemDescription.DEFAULT_TREE_PARAMETER_FILTER, 10);
      for (ParameterDescription parameterDescription : parmDesc)
      {
         // at this level they are certainly Parameters, but they might be modifs or hollow ones.
         // Anyhow all kinds are a ParameterBase specializations
         String typeName = parameterDescription.getTypeName();
         Object defaultVal = parameterDescription.getDefaultValue();
         String constraints = parameterDescription.getConstraints();

         // Throws at runtime if the default value does not satisfy the type or constraints. That
         // failure aborts check() before the tree is built.
         Constraints.check(typeName, defaultVal, constraints);
      }

      ArrayList<DescriptiveNode> children = top.getChildren();
      if (children != null)
      {
         for (DescriptiveNode child : children)
         {
            checkNodeTree(child);
         }
      }
   }

   /**
    * Dumps the properties description and values, with a sort on path
    *
    * @param ps where to write the properties description
    * @param levelMax max filter level
    */
   public void generateConfigProperties(PrintWriter ps, int levelMax)
   {
      List<ParameterDescription> list = new ArrayList<ParameterDescription>(getParamDescriptionSet());
      // Sorting by path makes the output order stable, whatever the iteration order of the
      // description set.
      Collections.sort(list, PathObject.COMPARATOR);
      for (ParameterDescription description : list)
      {
         // Level is an upper bound: a description is written only when its level is less than or
         // equal to levelMax.
         if (description.getLevel() <= levelMax)
         {
            ps.println(description.toPropertyString());
         }
      }
   }

   /** Returns a new Node as Descriptive tree from the SubsystemDescription.
    *
    * The name is a little misleading: no Effective child are built.
    * first clones the original DescriptiveNode,
    * then uses the configProps {parameter/value} and constraints to modify each parameter that needs it.

    * @param configProps the properties generated by {@code SubsystemDescription#generateConfigProperties(java.io.PrintWriter, int)}
    and edited by the caller.
    Or at least the values should be modified (if applicable).
    *
    * @return a tree of ComponentNode from the original one and the modifications.
    */
   @SuppressWarnings("unchecked")
   public DescriptiveNode getModifiedConfigurationData(Properties configProps) throws RuntimeException
   {
      DescriptiveNode topComponentNode = getTopComponentNode();
      // Changes are made on the clone, whose root is a separate node from the one
      // getTopComponentNode returns.
      DescriptiveNode res = (DescriptiveNode) topComponentNode.clone();

      Set<? extends ParameterDescription> paramDescriptions = getParamDescriptionSet();
      // An empty description set would silently return an unmodified clone, so it is rejected
      // instead.
      if (paramDescriptions.size() == 0)
      {
         throw new IllegalStateException("Description with no parametersDescription: populate first");
      }
      for (ParameterDescription parameterDescription : paramDescriptions)
      {
         ParameterPath path = parameterDescription.getPath();
         String pathName = path.toString();
         // The full path string is tried first and the simple name only as a fallback. A parameter
         // found under neither key is left unchanged.
         String value = configProps.getProperty(pathName);
         if (value == null)
         {
            //TODO: this might not go if several descriptions in the same tree
            value = configProps.getProperty(parameterDescription.getSimpleName());
            if (value == null)
            {
               continue;
            }
         }
         // shall cause a runtime exception if no good
         Object realValue = Constraints.check(parameterDescription.getTypeName(), value, parameterDescription.getConstraints());

         // name check
         String componentName = path.getComponentName();
         String codeName = path.getCodeName();
         // Only parameters with no code name can be changed; a non-empty code name is rejected.
         if (codeName != null && !"".equals(codeName))
         {
            throw new UnsupportedOperationException(" no change on methods yet --> " + codeName);
         }
         String parameterName = path.getParameterName();
         // we need to modify the parameter in the node tree.
         DescriptiveNode goalComponent = (DescriptiveNode) res.getNodeByName(componentName);
         Object rawParm = ((Map<String, Object>) goalComponent.getAttributes()).get(parameterName);
         // Only HollowParm attributes can be changed; any other value, including null, is
         // rejected.
         if (!(rawParm instanceof HollowParm))
         {
            throw new IllegalArgumentException("parameter not modifiable" + rawParm);
         }
         HollowParm hollow = (HollowParm) rawParm;
         hollow.modifyChecked(realValue);
         Tracer.trace(Tracer.NODE_MODIF, "modified parameter ", componentName, "//", parameterName, ". new value=", realValue);
      }
      Tracer.trace(Tracer.NODE_MODIF, "modification of node ", res);
      return res;
   }

   /**
    * Generates a Map for retrieving the parameters in the form of ParameterDescription
    *
    * @return the Map <path as String , ParameterDescription>
    */
   public Map<String, ParameterDescription> generateDescriptionMap()
   {
      Map<String, ParameterDescription> map = new HashMap<String, ParameterDescription>();
      for (ParameterDescription description : getParamDescriptionSet())
      {
         // Each description is stored under two keys, its path string and its trimmed simple name.
         // A later description with the same simple name overwrites an earlier one. A blank simple
         // name adds no second key.
         map.put(description.getPath().toString(), description);
         String simpleName = description.getSimpleName();
         if (simpleName != null && !"".equals(simpleName.trim()))
         {
            map.put(simpleName.trim(), description);
         }
      }
      return map;
   }

   /**
    * returns a Collection of ParameterBase for the ComponentNode tree, after applying the filter
    * @param filter ParameterFilter which allows to weed unwanted Parameter(s)
    * @return a Collection of ParameterBase
    */
   public Collection<ParameterBase> getBaseParameters(ParameterFilter filter)
   {
      DescriptiveNode top = getTopComponentNode();
      return getBaseParametersFromTree(top, filter);
   }

   /**
    * returns a Collection of ParameterBase for the ComponentNode tree, with the default filter
    * @return a Collection of ParameterBase
    */
   public Collection<ParameterBase> getBaseParameters()
   {
      DescriptiveNode top = getTopComponentNode();
      return getBaseParametersFromTree(top, SubsystemDescription.DEFAULT_TREE_PARAMETER_FILTER);
   }

   Collection<ParameterBase> getBaseParametersFromTree(DescriptiveNode top, ParameterFilter filter)
   {
      ArrayList<ParameterBase> list = new ArrayList<ParameterBase>();
      populateParameterBasesFromTop(list, top, filter);
      return list;
   }

   public static Collection<ParameterBase> parametersFromNode(DescriptiveNode node, ParameterFilter filter)
   {
      Collection<ParameterBase> res = new ArrayList<ParameterBase>();
      // The attribute keys are cast to String; a key of any other type throws ClassCastException.
      Map attributes = node.getAttributes();
      String nodeKey = node.getKey();
      if (attributes != null)
      {
         Set<Map.Entry> keyVals = attributes.entrySet();
         for (Map.Entry entry : keyVals)
         {
            Object val = entry.getValue();
            String parmName = (String) entry.getKey();
            // The filter sees every attribute, but only HollowParm values that pass it become
            // parameters.
            if (filter.filter(parmName, val) && val instanceof HollowParm)
            {
               HollowParm hollow = (HollowParm) val;
               // Read-only HollowParms are left out entirely.
               if (!hollow.isReadOnly())
               {
                  String typeName = hollow.getValueClass().getName();
                  // The code name is always "" here. That satisfies the no-method-change rule in
                  // getModifiedConfigurationData.
                  ParameterBase base = new ParameterBase(nodeKey, "", parmName, typeName, hollow.toString());
                  res.add(base);
               }
            }
         }
      }
      return res;
   }

   public static final ParameterFilter DEFAULT_TREE_PARAMETER_FILTER = new ParameterFilter()
   {
      @Override
      public boolean filter(String parameterName, Object value)
      {
         // The "name" attribute, matched case-insensitively, and named references are never
         // treated as parameters.
         if ("name".equalsIgnoreCase(parameterName))
         {
            return false;
         }
         if (value instanceof NamedRefParm)
         {
            return false;
         }
         return true;
      }
   };

   /**
    * utility recursive method
    * @param list list to populate
    * @param topNode node which is examined, and then its children
    * @param filter ParameterFilter which allows to weed unwanted Parameter(s)
    */
   public static void populateParameterBasesFromTop(Collection<ParameterBase> list, DescriptiveNode topNode, ParameterFilter filter)
   {
      // Depth-first: a node's parameters come before those of its children, and children are
      // visited in list order.
      list.addAll(SubsystemDescription.parametersFromNode(topNode, filter));
      ArrayList<DescriptiveNode> children = topNode.getChildren();
      if (children != null)
      {
         for (DescriptiveNode childNode : children)
         {
            populateParameterBasesFromTop(list, childNode, filter);
         }
      }
   }

   /**
    * returns a Collection of ParameterDescription for the ComponentNode tree, after applying the filter
    * and the maxLevel to filter "parts" inside the parameter from its level
    * @return a Collection of ParameterDescription
    */
   public Collection<ParameterDescription> getPossibleDescriptions(int maxLevel, ParameterFilter filter)
   {
      DescriptiveNode top = getTopComponentNode();
      ArrayList<ParameterDescription> list = new ArrayList<ParameterDescription>();
      populateParameterDescriptionsFromTop(list, top, filter, maxLevel);
      return list;
   }

   /**
    * returns a Collection of ParameterDescription for the ComponentNode tree, with the default filter
    * @return a Collection of ParameterDescription
    */
   public Collection<ParameterDescription> getPossibleDescriptions(int maxLevel)
   {
      return getPossibleDescriptions(maxLevel, SubsystemDescription.DEFAULT_TREE_PARAMETER_FILTER);
   }

   /**
    * utility recursive method
    * @param list list to populate
    * @param topNode node which is examined, and then its children
    * @param filter ParameterFilter which allows to weed unwanted Parameter(s)
    * @param maxLevel filter to only get the parameters needed for the user level
    */
   public static void populateParameterDescriptionsFromTop(Collection<ParameterDescription> list, DescriptiveNode topNode, ParameterFilter filter, int maxLevel)
   {
      list.addAll(SubsystemDescription.parameterDescriptionsFromNode(topNode, filter, maxLevel));
      ArrayList<DescriptiveNode> children = topNode.getChildren();
      if (children != null)
      {
         for (DescriptiveNode childNode : children)
         {
            populateParameterDescriptionsFromTop(list, childNode, filter, maxLevel);
         }
      }
   }

   /**
    *
    * @param node the DescriptiveNode to scan for its HollowParm(s)
    * @param filter the filter
    * @param maxLevel filter value
    * @return a Collection of ParameterDescription
    */
   public static Collection<ParameterDescription> parameterDescriptionsFromNode(DescriptiveNode node, ParameterFilter filter, int maxLevel)
   {
      Collection<ParameterDescription> res = new ArrayList<ParameterDescription>();
      Map attributes = node.getAttributes();
      String nodeKey = node.getKey();
      if (attributes != null)
      {
         Set<Map.Entry> keyVals = attributes.entrySet();
         for (Map.Entry entry : keyVals)
         {
            Object val = entry.getValue();
            String parmName = (String) entry.getKey();
            if (filter.filter(parmName, val) && val instanceof HollowParm)
            {
               HollowParm hollow = (HollowParm) val;
               if (!hollow.isReadOnly())
               {
                  String typeName = hollow.getValueClass().getName();
                  ParameterBase base = new ParameterBase(nodeKey, "", parmName, typeName, hollow.toString());

                  String description = "";
                  String simpleName = "";
                  String constraints = "";
                  boolean notModifiableAtRuntime = false;
                  // Used when the HollowParm has no "level" property, so an unlabelled parameter
                  // passes any maxLevel of 10 or more.
                  int level = 10;

                  Properties props = hollow.getProperties();
                  if (props != null)
                  {
                     description = props.getProperty("description", "");
                     simpleName = props.getProperty("simpleName", "");
                     constraints = props.getProperty("constraints", "");
                     String request = props.getProperty("level");
                     if (request != null)
                     {
                        // A level that is not an integer throws NumberFormatException.
                        level = Integer.parseInt(request);
                     }
                     String isStatic = props.getProperty("static");
                     if (isStatic != null)
                     {
                        // Only "true", in any case, gives true; any other text gives false.
                        notModifiableAtRuntime = Boolean.valueOf(isStatic);
                     }
                  }
                  // A parameter whose level is above maxLevel is dropped. The ones kept carry
                  // their level in the description.
                  if (level <= maxLevel)
                  {
                     AParameterDescription parmDescription = new AParameterDescription(base, description, simpleName, constraints, level);
                     parmDescription.setNotModifiableAtRuntime(notModifiableAtRuntime);
                     res.add(parmDescription);
                  }
               }
            }
         }
      }
      return res;
   }



}
