package com.ibm.configurator.repository.adapter;

/**
 * This interface should be implemented to supply the repository paths used in Configurator
 * 
 */
public interface RepositoryAdapter {

    /**
     * Each path is read once by RepositoryHelper at class load, so changes made later in the
     * adapter are not seen.
     */
    public String getModelRepositoryPath();

    public String getRuleRepositoryPath();

    public String getPropertyRepositoryPath();

    public String getTenantRepositoryPath();
    
    public String getExtensionsRepoPath();

    public String getImportRepositoryPath();

    public String getExportRepositoryPath();
}
