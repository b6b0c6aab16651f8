/*
 * Runs a tenant's data-driven model update by loading that tenant's ddm-config.xml once, caching
 * the result, and handing it to a DDMModelUpdater whose walk changes the model. Both updateModel
 * overloads follow the same path: get the cached or freshly parsed configuration, skip the work
 * unless it reports itself valid, then build an updater through OMWrapper and call doWalk. The
 * configuration is built from the first DataSources, ValueResolvers and DataCache elements of the
 * file. The parsed configurations live in one static map shared by every caller.
 */
package com.ibm.configurator.ddm;

import com.selnolia.api.apps.configService.ConfiguratorPicks;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DDMManager {
    private static DDMManager sInstance = null;
    /**
     * Keyed by tenant id; the shown code never removes entries, so a tenant's file is read at most
     * once and later edits to it are not seen.
     */
    private static Map<String,DDMConfiguration> sDDMConfigurationMap = new HashMap<String,DDMConfiguration>();

    public static DDMManager getInstance() {
        if (sInstance == null)
            sInstance = new DDMManager();
        return sInstance;
    }

    private DDMManager() {
    }
    
    /**
     * Used when the caller holds configurator picks and extra input properties rather than a line
     * item container.
     */
    public void updateModel (IModelBean aModelbean, String tenantId, ConfiguratorPicks cPicks, String customerId,Timestamp configurationDate, boolean ignoreCustomerEntitlments, Map<String,List> inputPropertiesMap) throws ConfiguratorException{
        // data driven model.
      DDMConfiguration ddmConfig = getDDMConfiguartion(tenantId);

      // Without a valid configuration the method returns quietly and the model is left unchanged.
      if (ddmConfig != null && ddmConfig.isValidConfiguration()) {
      DDMModelUpdater ddm = (DDMModelUpdater) OMWrapper.getObject(DDMModelUpdater.class,aModelbean,cPicks,ddmConfig, customerId, configurationDate, Boolean.valueOf(ignoreCustomerEntitlments),inputPropertiesMap);

        try {
            ddm.doWalk();
        } catch (ConfiguratorException e) {
            // The failure is printed and then rethrown wrapped in a new ConfiguratorException, so
            // callers see the walk's error as the cause.
            e.printStackTrace();
            throw new ConfiguratorException(e);
        }
      }
    }
    
    /**
     * Same flow as the picks variant, but the updater is built from a line item container and gets
     * no input properties map.
     */
    public void updateModel (IModelBean m_model,  ILineItemContainer lineItemContainer, String tenantId, String customerId,Timestamp configurationDate, boolean ignoreCustomerEntitlments) throws ConfiguratorException{
        // data driven model.
      DDMConfiguration ddmConfig = getDDMConfiguartion(tenantId);

      if (ddmConfig != null && ddmConfig.isValidConfiguration()) {
      DDMModelUpdater ddm = (DDMModelUpdater) OMWrapper.getObject(DDMModelUpdater.class,m_model,lineItemContainer,ddmConfig, customerId, configurationDate, Boolean.valueOf(ignoreCustomerEntitlments));

        try {
            ddm.doWalk();
        } catch (ConfiguratorException e) {
            e.printStackTrace();
            throw new ConfiguratorException(e);
        }
      }
    }

    /**
     * HashMap access is synchronized on the shared map, so a tenant's file is read by one thread
     * and the others wait for its result.
     */
    private DDMConfiguration getDDMConfiguartion(String tenantId) {
        synchronized (sDDMConfigurationMap) {
            DDMConfiguration ddmConfig = sDDMConfigurationMap.get(tenantId);
            // fetchDDMConfiguration never returns null, so a miss happens once per tenant, even
            // when the file is absent.
            if(ddmConfig == null){
                ddmConfig = fetchDDMConfiguration(tenantId);
                sDDMConfigurationMap.put(tenantId, ddmConfig);
            }
            return ddmConfig;
        }
    }

    private DDMConfiguration fetchDDMConfiguration(String tenantId) {
        // For tenant "t1" on a Unix host this gives the repository path followed by
        // "/t1/ddm-config.xml".
        String ddmConfigFileName = RepositoryHelper.getTenantRepoPath() + System.getProperty("file.separator")
                + tenantId + System.getProperty("file.separator")+  "ddm-config.xml";  
        File ddmConfigFile = new File(ddmConfigFileName);
        // Created before the existence check, so a missing file still yields an empty
        // configuration, without even the tenant id set.
        DDMConfiguration ddmConfig = new DDMConfiguration();

        if(ddmConfigFile.exists()){
            ddmConfig.setTenantId(tenantId);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = null;
            
            // keep the parser from resolving external entities
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e2) {
                // If the parser rejects a feature, the error is printed and parsing goes on
                // without that setting.
                e2.printStackTrace();
            }
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            
            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }
            
            Document doc = null;
            try {
                // On a parse or read error doc stays null and the configuration keeps only its
                // tenant id.
                doc = dBuilder.parse(ddmConfigFile);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
            
            if(doc != null){
                NodeList dsList =  doc.getElementsByTagName("DataSources");
                
                if(dsList != null && dsList.getLength() > 0){
                    // Only the first DataSources element is read; its children are visited in
                    // document order.
                    NodeList dss = dsList.item(0).getChildNodes();
                    
                    if(dss != null){
                        for (int i = 0; i < dss.getLength(); i++) {
                            Node ds = dss.item(i);
                            
                            // Skips whitespace text and comment nodes so only real elements are
                            // passed on.
                            if(ds.getNodeType() == Node.ELEMENT_NODE){
                                ddmConfig.buildDataSourceConfiguration(ds);
                                
                            }
                        }
                    }
                }
                
                NodeList vrList = doc.getElementsByTagName("ValueResolvers");
                if(vrList != null && vrList.getLength() > 0){
                    NodeList vrs = vrList.item(0).getChildNodes();
                    if(vrs != null){
                        for (int i = 0; i < vrs.getLength(); i++) {
                            Node vr = vrs.item(i);
                            if(vr.getNodeType() == Node.ELEMENT_NODE){
                                ddmConfig.buildValueResolverConfiguration(vr);
                            }
                        }
                    }
                }
                
                // getElementsByTagName returns an empty list, not null, when the tag is absent, so
                // the null check on the first item is what handles a file with no DataCache.
                NodeList dscList = doc.getElementsByTagName("DataCache");
                
                if(dscList != null){
                    Node dsc = dscList.item(0);
                    if(dsc != null){
                        ddmConfig.buildDataCacheConfiguration(dsc);
                    }
                }
            }
        }
        
        return ddmConfig;
    }
}
