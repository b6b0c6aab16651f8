/*
 * Runs a one-time startup sequence (object map, log4j reload from the property repository, cache,
 * function handlers) and wraps any failure in a YFCException coded YIC10004.
 */
package com.pelmevel.yic.core.initializer;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.pelmevel.yfc.util.YFCException;

import java.io.FileInputStream;

import org.apache.log4j.PropertyConfigurator;

public class YICModuleInitializer {
    
    /**
     * Static, so shared by every instance; set only after all steps succeed, so a failed run is
     * retried on the next call.
     */
    private static boolean _initialized = false;
    
    public void initialize() {
        if (_initialized) {
            return ;
        }
        
        try {
            ConfiguratorInitManager.getInstance().initObjectMap();
            initLoggingSystem();
            ConfiguratorInitManager.getInstance().initEhcache();
            ConfiguratorInitManager.getInstance().initFunctionHandler();
            _initialized = true;
        } catch (Exception e) {
            throw new YFCException(e, "YIC10004");
        }
    }
    
    private void initLoggingSystem() throws Exception {
        ConfiguratorLogger.info(getClass(), "Reconfiguring the logging system init start...");
        String propRepoPath = RepositoryHelper.getPropertyRepoPath()+ "/log4j.properties";
        // A missing log4j.properties throws here, aborting initialization before the cache step.
        PropertyConfigurator.configure(new java.io.FileInputStream(propRepoPath));
        ConfiguratorLogger.info(getClass(), "Reconfiguring Logging system init done...");
    }

}
