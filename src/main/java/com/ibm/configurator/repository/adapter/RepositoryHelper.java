package com.ibm.configurator.repository.adapter;

import com.selnolia.api.objmgr.OMWrapper;

/**
 * Wrapper class for configurator repository adapter
 * 
 */

public class RepositoryHelper {

    private static String modelRepoPath = null;

    private static String ruleRepoPath = null;

    private static String propertyRepoPath = null;

    private static String tenantRepoPath = null;
    
    private static String extensionsRepoPath = null;

    private static String importRepoPath = null;

    private static String exportRepoPath = null;

    static {
        // Runs when RepositoryHelper is first touched; if the adapter lookup fails, the class
        // fails to initialize and every later use throws.
        init();
    }

    /**
     * Caches all seven paths from one adapter instance; only the extensions path can be changed
     * afterwards.
     */
    private static void init() {
        RepositoryAdapter repoAdapter = (RepositoryAdapter) OMWrapper
        .getObject(RepositoryAdapter.class);
        
        modelRepoPath = repoAdapter.getModelRepositoryPath();
        ruleRepoPath = repoAdapter.getRuleRepositoryPath();
        propertyRepoPath = repoAdapter.getPropertyRepositoryPath();
        tenantRepoPath = repoAdapter.getTenantRepositoryPath();
        extensionsRepoPath = repoAdapter.getExtensionsRepoPath();
        importRepoPath = repoAdapter.getImportRepositoryPath();
        exportRepoPath = repoAdapter.getExportRepositoryPath();
    }

    /**
     * Returns model respository path
     * 
     * @return model repository path
     */
    public static String getModelRepoPath() {
        return modelRepoPath;
    }

    /**
     * Returns rule repository path
     * 
     * @return rule repository path
     */
    public static String getRuleRepoPath() {
        return ruleRepoPath;
    }

    /**
     * Returns property repository path
     * 
     * @return property repository path
     */
    public static String getPropertyRepoPath() {
        return propertyRepoPath;
    }

    /**
     * Returns tenant repository path
     * 
     * @return tenant repository path
     */
    public static String getTenantRepoPath() {
        return tenantRepoPath;
    }
    
    /**
     * Returns extensions repository path
     *
     */
    public static String getExtensionsRepoPath() {
    	return extensionsRepoPath;
    }

    public static String getImportRepoPath() {
        return importRepoPath;
    }

    public static String getExportRepoPath() {
        return exportRepoPath;
    }

    /**
     * Sets extensions repository path
     *
     * @param extensionsRepoPath extensions repository path
     */
    
    public static void setExtensionsRepoPath(String extensionsRepoPath) {
    	// Affects only later calls: ExtensionsManager reads this path each time it builds a class
    	// loader.
    	RepositoryHelper.extensionsRepoPath = extensionsRepoPath;
    }    

    /**
     * Prepare a string that stringfy ther reposity information.
     * 
     * @return String of the repository information
     */
    public static String stringfyReposityInfo() {
        StringBuilder sb = new StringBuilder();
        // Meant for logs; a path that was never set prints as "null".
        sb.append("\n").append("ModelRepository: ").append(modelRepoPath)
                .append("\n").append("PropertyRepository: ").append(
                        propertyRepoPath).append("\n").append(
                        "RuleRepository: ").append(ruleRepoPath).append("\n")
                .append("TenantRepository: ").append(tenantRepoPath).append(
                		"\n").append("ExtentionsRepository: ").append(extensionsRepoPath);
        return sb.toString();
    }
}
