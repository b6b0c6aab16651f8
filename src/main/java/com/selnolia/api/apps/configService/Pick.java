/*
 * Represents one change to a configuration: an item path, an integer type code, and whatever
 * quantity, value, ids and nested XML that type needs, built through the static factories or the
 * constructors. Three apply overloads use the same state in different ways: one writes the pick as
 * attributes and child nodes of a ServiceNode, one copies it into a dataobjects Pick with Jackson
 * parsing the nested XML text, and one carries the change out against a ConfiguratorPicks holder.
 * The type code also serves as the index into type_names for the reported type.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.common.ConfiguratorRuntimeException;
import com.ibm.configurator.dataobjects.ConfiguratorBOMBase;
import com.ibm.configurator.dataobjects.NestedConfiguration;
import com.ibm.configurator.dataobjects.NestedProperties;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.IOException;
import java.util.List;

/**
 * This class represents a Pick, i.e. an element that is used to describe
 * a configuration.  A Pick can be of several different types: remove, add,
 * create, delete.
 */
public class Pick {
    /**
     * ACTION_* codes are inputs only to the action constructors, which turn them into the CREATE,
     * DELETE or COPY type codes; they are never stored in m_type.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_COPY = 2;
    // picks
    public static final int REMOVAL = 0;
    /**
     * Type codes 0 to 8 are used directly as indices into type_names, so any new code needs a name
     * at the same position.
     */
    public static final int ADDITION = 1;
    @Deprecated public static final int CREATE = 2;
  @Deprecated  public static final int DELETE = 3;
  @Deprecated  public static final int COPY = 4;
    // items
    public static final int REMEMBER =5;
    public static final int DYNAMIC_INSTANTIATION_CREATE = 6;
    public static final int DYNAMIC_INSTANTIATION_COPY = 7;
    public static final int DYNAMIC_INSTANTIATION_REMOVE = 8;
    /**
     * Names repeat: index 2 and 6 are both "create", 4 and 7 both "copy", 0 and 8 both "remove",
     * so a name alone does not tell which type code produced it.
     */
    public static final String[] type_names = {"remove", "add", "create", "delete", "copy", "remember", "create", "copy", "remove"};

    /**
     * Read and written only through isNewPick and setNewPick; none of the apply methods looks at
     * it.
     */
    protected boolean isNewPick = false;
    protected int m_type = REMOVAL;
    protected String m_path = null;
    protected String m_itemName = null;
    protected int m_quantity = 0;
    protected String m_value = null;
    /**
     * Stays -1 unless an id is supplied; for a dynamic copy, apply(ConfiguratorPicks) overwrites
     * it with the id of the newly copied item.
     */
    protected int m_id = -1;
    protected int m_saveId = -1;
	/**
	 * Nested configuration and properties are kept as XML text and only parsed when an apply
	 * method runs.
	 */
	private String m_nestedConfiguration = null;
	private String m_nestedProperties = null;
	/**
	 * Only used by the dynamic create branch, as the parent passed to createDynamicItem.
	 */
	private String m_parentPath = null;

    /**
     * Shared by all instances; it selects the TITLECASE spelling of every ResponseXMLConstants
     * attribute and element name written by apply(ServiceNode).
     */
    private static com.selnolia.apps.configurator.model.ResponseXMLConstants.Option responseOption = ResponseXMLConstants.Option.TITLECASE;

    Pick(String path) {
        m_type = REMOVAL;
        m_path = path;
    }
    Pick(String path, int quantity, String value) {
        m_type = ADDITION;
        m_path = path;
        m_quantity = quantity;
        m_value = value;		
    }
    /**
     * The type is not checked here, but every apply and getType later indexes type_names with it,
     * so it must lie in 0 to 8.
     */
    Pick(String path, int quantity, String value, int type) {
        m_type = type;
        m_path = path;
        m_quantity = quantity;
        m_value = value;		
    }
    
    /**
     * Any action code other than the three ACTION_* values falls back to CREATE; for example,
     * action 7 gives m_type 2.
     */
    Pick(int action, String path, int id, int saveId) {
        m_path = path;
        m_id = id;
        m_saveId = saveId;
        switch(action) {
			case ACTION_CREATE: m_type = CREATE; break;
			case ACTION_DELETE: m_type = DELETE; break;
			case ACTION_COPY: m_type = COPY; break;
			default: m_type = CREATE; break;
        }
    }
    Pick(int action, String path, int id, int saveId, String itemName) {
        m_path = path;
        m_id = id;
        m_saveId = saveId;
        m_itemName = itemName;
        switch(action) {
			case ACTION_CREATE: m_type = CREATE; break;
			case ACTION_DELETE: m_type = DELETE; break;
			case ACTION_COPY: m_type = COPY; break;
			default: m_type = CREATE; break;
        }
    }    
    /**
     * No id or saved config id is given, so both keep their default of -1.
     */
    Pick(int action, String path) {
        m_path = path;
        switch(action) {
			case ACTION_CREATE: m_type = CREATE; break;
			case ACTION_DELETE: m_type = DELETE; break;
			case ACTION_COPY: m_type = COPY; break;
			default: m_type = CREATE; break;
        }
    }
    
    public Pick(String path, int quantity, String value, String nestedConfiguration, String nestedProperties) {
		this(path, quantity, value);
		m_nestedConfiguration = nestedConfiguration;
		m_nestedProperties = nestedProperties;
	}
    
    /**
     * Chains to the four-argument constructor for path, quantity, value and type, then adds the
     * parent path, item id and nested XML.
     */
    public Pick(String parentPath, String path, int quantity, String value,int itemId, String nestedConfiguration, String nestedProperties, int type) {
		this(path, quantity, value, type);
		m_parentPath = parentPath;
		m_id = itemId;
		m_nestedConfiguration = nestedConfiguration;
		m_nestedProperties = nestedProperties;
	}
	
    /**
     * Quantity stays 0 and value null, so only the path and type carry meaning.
     */
    public Pick(String path, int type) {
		m_path = path;
		m_type = type;
	}

    /**
     * A dynamic copy is reported with the same "create" name as a dynamic create. Each nested XML
     * string is parsed with YFCDocument, and its root element is wrapped in a ServiceNode placed
     * under a NESTEDCONFIGURATION or NESTEDPROPERTIES child.
     */
    void apply(ServiceNode node) {
        if (m_type == DYNAMIC_INSTANTIATION_CREATE || m_type == DYNAMIC_INSTANTIATION_COPY)
            node.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), type_names[DYNAMIC_INSTANTIATION_CREATE]);
        else
            node.addAttribute(ResponseXMLConstants.TYPE.getValue(responseOption), type_names[m_type]);
        node.addAttribute(ResponseXMLConstants.ITEM.getValue(responseOption), m_path);
        if(m_nestedConfiguration != null) {
			YFCDocument doc = YFCDocument.getDocumentFor(m_nestedConfiguration);
			ServiceNode nestedConfiguration = new ServiceNode(ResponseXMLConstants.NESTEDCONFIGURATION.getValue(responseOption));
			ServiceNode configuratorBOM = new ServiceNode(doc.getDocumentElement().getNodeName(), doc.getDocumentElement());
			nestedConfiguration.addChild(configuratorBOM);
			node.addChild(nestedConfiguration);
		}
		if(m_nestedProperties != null) {
			YFCDocument doc = YFCDocument.getDocumentFor(m_nestedProperties);
			ServiceNode nestedProperty = new ServiceNode(ResponseXMLConstants.NESTEDPROPERTIES.getValue(responseOption));
			ServiceNode property = new ServiceNode(doc.getDocumentElement().getNodeName(), doc.getDocumentElement());
			nestedProperty.addChild(property);
			node.addChild(nestedProperty);
		}
        // Only these types add further attributes; REMOVAL, DELETE, REMEMBER and
        // DYNAMIC_INSTANTIATION_REMOVE are written with just their type and item.
        switch(m_type){
            case ADDITION:{
                node.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), m_quantity);
                node.addAttribute(ResponseXMLConstants.VALUE.getValue(responseOption), m_value);
				break;}
            case CREATE:{
                node.addAttribute("id", m_id);
                node.addAttribute("savedConfigId", m_saveId);
                node.addAttribute("itemName", m_itemName);
				break;}
            case COPY:{
                node.addAttribute("id", m_id);
                node.addAttribute("savedConfigId", m_saveId);
                break;
            }
            case DYNAMIC_INSTANTIATION_CREATE:
            case DYNAMIC_INSTANTIATION_COPY:{
                node.addAttribute(ResponseXMLConstants.QUANTITY.getValue(responseOption), m_quantity);
                node.addAttribute(ResponseXMLConstants.ITEMID.getValue(responseOption), m_id);
                break;
            }
                
                
        }
    }
    /**
	 * Apply to dataobject <tt>Pick</tt>.
	 * @param aPick
	 */
	public void apply(final com.ibm.configurator.dataobjects.Pick aPick) {
		// As in apply(ServiceNode), a dynamic copy is given the "create" type name.
		if (m_type == DYNAMIC_INSTANTIATION_CREATE
				|| m_type == DYNAMIC_INSTANTIATION_COPY)
			aPick.setType(type_names[DYNAMIC_INSTANTIATION_CREATE]);
		else
			aPick.setType(type_names[m_type]);
		aPick.setItem(m_path);
		// The mapper reads list elements without wrapper elements, wraps the root value, and maps
		// PascalCase XML names to camelCase properties; it is rebuilt on every call.
		final JacksonXmlModule module = new JacksonXmlModule();
		module.setDefaultUseWrapper(false);
		final ObjectMapper mapper = new XmlMapper(module);
		mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
		mapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
		try {
			// An IOException from either parse becomes an unchecked ConfiguratorRuntimeException;
			// by then the type and item are already set on aPick.
			if (m_nestedConfiguration != null) {
				final ConfiguratorBOMBase configBOM = mapper.readValue(
						m_nestedConfiguration, ConfiguratorBOMBase.class);
				final NestedConfiguration nestedConfiguration = new NestedConfiguration();
				nestedConfiguration.setConfiguratorBOM(configBOM);
				aPick.setNestedConfiguration(nestedConfiguration);
			}
			if (m_nestedProperties != null) {
				final NestedProperties nestedProperties = new NestedProperties();
				final JsonNode jsonNode = mapper.readTree(m_nestedProperties);
				// The property list is read only when the parsed tree has a "property" field;
				// otherwise aPick still receives a NestedProperties object with no properties set.
				if (jsonNode.has("property")) {
					final List<NestedProperties.NestedProperty> properties = mapper.readValue(
							m_nestedProperties,
							new TypeReference<List<NestedProperties.NestedProperty>>() {
							});
					nestedProperties.setProperties(properties);
				}
				aPick.setNestedProperties(nestedProperties);
			}
		} catch (IOException e) {
			throw new ConfiguratorRuntimeException(e);
		}
		// Unlike apply(ServiceNode), CREATE and COPY ids are not copied here; only ADDITION and
		// the two dynamic types add fields.
		switch (m_type) {
		case ADDITION:
			aPick.setQuantity(m_quantity);
			aPick.setValue(m_value);
			break;
		case DYNAMIC_INSTANTIATION_CREATE:
		case DYNAMIC_INSTANTIATION_COPY:
			aPick.setQuantity(m_quantity);
			aPick.setItemId(m_id);
			break;
		}
	}
        
          
    /**
     * Carries out the change on the holder. In each structural branch, ConfiguratorException is
     * logged and swallowed, so this method can only throw from the REMOVAL branch or the default
     * branch.
     */
    public void apply(ConfiguratorPicks pickHolder) throws ConfiguratorException {
        switch(m_type) {
        case REMOVAL:
            pickHolder.removePick(m_path);
            break;
        // The path returned for the created item becomes a new pick with quantity 1 and a null
        // value.
        case CREATE:
            try {
                String ret = pickHolder.createItem(m_path, m_id, m_saveId, m_itemName);
                pickHolder.addPick(ret, 1, null);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
        case DELETE:
            try {
		// The item is removed before its pick, so if removeItem throws, the pick is left in place.
		pickHolder.removeItem(m_path);
		pickHolder.removePick(m_path);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
        case COPY:
            try {
		String ret = pickHolder.copyItem(m_path);
		pickHolder.addPick(ret, 1, null);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
        case DYNAMIC_INSTANTIATION_CREATE:
            try {
            	// The item name is the last dot-separated segment: "a.b.c" gives "c". A path with
            	// no dot gives lastIndexOf -1, hence index 0 and the whole path. A null path
            	// passes a null name.
            	String itemName = null;
            	if (m_path != null)
            		itemName = m_path.substring(m_path.lastIndexOf(".")+1);
                String ret = pickHolder.createDynamicItem(m_parentPath, m_id, itemName, m_nestedConfiguration, m_nestedProperties);
                // The new dynamic item is picked with this pick's quantity, whereas a dynamic copy
                // is always picked with quantity 1.
                pickHolder.addPick(ret, m_quantity, null);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
        case DYNAMIC_INSTANTIATION_COPY:
            try {
                String ret = pickHolder.copyDynamicItem(m_path);
                // Storing the copy's id lets later apply calls report the new item; if the holder
                // returns null, the previous id is kept.
                Integer id = pickHolder.getItemId(ret);
                if(id != null)
                    m_id = id;
                pickHolder.addPick(ret, 1, null);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
        case DYNAMIC_INSTANTIATION_REMOVE:
            try {
		pickHolder.removeDynamicItem(m_path);
		pickHolder.removePick(m_path);
            } catch(ConfiguratorException ex) {
		ConfiguratorLogger.error(getClass(), "unknown error", ex);
            }
            break;
            //default is addition
        default:
			if(m_nestedConfiguration != null || m_nestedProperties != null) {
				pickHolder.setNestedConfigurationAndProperties(m_path, m_nestedConfiguration, m_nestedProperties);
			}
        	pickHolder.addPick(m_path, m_quantity, m_value);
            break;
        }
    }

	/**
	 * The remove action class method.
	 */ 
    public static Pick remove(String name) {
        return new Pick(name);
    }
    
	/**
	 * The add action class method.
	 */ 
    public static Pick add(String name, int quantity, String value) {
        return new Pick(name, quantity, value);
    }
	
	public static Pick add(String name, int quantity, String value, String nestedConfiguration, String nestedProperties) {
        return new Pick(name, quantity, value, nestedConfiguration, nestedProperties);
    }
    
	/**
	 * The create action class method.
	 */ 
    @Deprecated public static Pick createDynamicItem(String name, int id, int saveId) {
        return new Pick(ACTION_CREATE, name, id, saveId);
    }
    
	/**
	 * The create action class method.
	 */ 
    @Deprecated public static Pick createDynamicItem(String name, int id, int saveId, String itemName) {
        return new Pick(ACTION_CREATE, name, id, saveId, itemName);
    }
    
	/**
	 * The copy action class method.
	 */ 
    @Deprecated public static Pick copyDynamicItem(String name) {
        return new Pick(ACTION_COPY, name);        
    }
	
	/**
	 * The remember action class method.
	 */
	public static Pick remember(String name, int quantity, String value){
		// The quantity and value are kept, but apply(ConfiguratorPicks) treats a REMEMBER pick
		// like an addition, and the other apply methods write neither field.
		Pick ret = new Pick(name,quantity,value,REMEMBER);
		return ret;
	}
	
	/**
	 * The delete action class method.
	 */ 
    @Deprecated public static Pick deleteDynamicItem(String name) {
        return new Pick(ACTION_DELETE, name);        
    }
	
	/*
	 * The full create dynamic item version.
	 */
	public static Pick createDynamicItem(String parentPath, String path, int quantity, String value,int itemId, String nestedConfiguration, 
										String nestedProperties) {
		// Unlike the deprecated createDynamicItem overloads, this builds a
		// DYNAMIC_INSTANTIATION_CREATE pick that carries a parent path, quantity and nested XML.
		return new Pick(parentPath, path, quantity, value,itemId, nestedConfiguration, nestedProperties, DYNAMIC_INSTANTIATION_CREATE);
	}
	
	/*
	 * The full copy dynamic item version.
	 */
	public static Pick createDynamicItemCopy(String path) {
		// Quantity stays 0 and the id stays -1 until apply(ConfiguratorPicks) fills in the copied
		// item's id.
		return new Pick(path,DYNAMIC_INSTANTIATION_COPY);
	}	
	
	/*
	 * The full remove dynamic item version.
	 */
	public static Pick removeDynamicItem(String path) {
		return new Pick(path,DYNAMIC_INSTANTIATION_REMOVE);
	}	
	
    
    public String getItemName() {
        return m_itemName;
    }
    public String getPath() {
        return m_path;
    }
    public int getQuantity() {
        return m_quantity;
    }
    public String getValue() {
        return m_value;
    }

    /**
     * Every branch yields type_names[m_type], so a dynamic copy reads "copy" here even though the
     * apply methods report it as "create".
     */
    public String getType() {
        String type = null;
        switch(m_type) {
            case REMOVAL: type = type_names[REMOVAL]; break;
            case ADDITION: type = type_names[ADDITION]; break;
            case CREATE: type = type_names[CREATE]; break;
            case DELETE: type = type_names[DELETE]; break;
            case COPY: type = type_names[COPY]; break;
            case REMEMBER: type = type_names[REMEMBER]; break;
            default: type = type_names[m_type]; break;
        }
        return type;
    }
    
	public String getNestedConfiguration() {
		return m_nestedConfiguration;
	}
	
	public void setNestedConfiguration(String nestedConfiguration) {
		this.m_nestedConfiguration = nestedConfiguration;
	}
	
	/**
	 * Returns the nested properties XML text exactly as it was stored, without parsing it.
	 */
	public String getiNestedProperties() {
		return m_nestedProperties;
	}
	
	public void setNestedProperties(String nestedProperties) {
		this.m_nestedProperties = nestedProperties;
	}
	
	public String getParentPath() {
		return m_parentPath;
	}
	
	public void setParentPath(String parentPath) {
		this.m_parentPath = parentPath;
	}

    public boolean isNewPick() {
        return isNewPick;
    }

    public void setNewPick(boolean isNewPick) {
        this.isNewPick = isNewPick;
    }

}
