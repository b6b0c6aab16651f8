/*
 * Loads configurator models from XML files, caches them, and returns them by catalog org code and
 * model name. getModel builds a locale string and calls loadModel. loadModel resolves the file
 * under the per-locale directory that getModelsPath gives, and reuses the cached bean unless the
 * file is newer. Otherwise it calls parseModel, which runs a SAX parse through a ModelMaker and
 * then post-processes the bean. These steps share the cache, the model directory and a per-thread
 * set of models being parsed, and releaseModel resets a bean and puts it back into the cache after
 * use.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.CacheConsistencyException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigCache;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.util.CustomClassLoaderContext;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ModelManager
{

    //-------------------------------------------------------------------
    //public methods

    public static synchronized ModelManager getModelManager() throws ConfiguratorException {
        // The first call creates the shared instance through OMWrapper. The method is
        // synchronized, so two threads making the first call at once do not create two managers.
        if ( sModelManager == null ) {
            sModelManager =(ModelManager)OMWrapper.getObject(ModelManager.class);
        }

        return sModelManager;
    }

    public ModelManager() throws ConfiguratorException
    {
		try
		{
            // The config.modeldir system property overrides BASE_DIR. It is read only once, during
            // construction.
            String modelLocation = System.getProperty("config.modeldir");
            // If this throws, construction fails with a ConfiguratorException. If OMWrapper
            // returns null instead, the manager is built without a cache, and the methods below
            // that check for null do nothing.
            m_modelCache = (IConfigCache)OMWrapper.getObject(IConfigCache.class);

			if ( modelLocation != null )
				m_modelPath = modelLocation;
			else
				m_modelPath = BASE_DIR;
		}
		catch(Exception ie)
		{
			ConfiguratorLogger.error(this.getClass(), "Unable to instantiate a model cache : ", ie);

			throw new ConfiguratorException("Unable to instantiate a model cache");
		}
    }

    /**
     * Returns the cache's own status list. When there is no cache, or the cache reports null, it
     * returns a new ConfigProperties with the single entry configCache = "no model cache".
     */
    public IPropertyList getStatus()
    {
        IPropertyList ret = null;

        if(m_modelCache != null)
        {
            ret = m_modelCache.getStatus();
        }

        if(ret == null)
        {
            ret = new ConfigProperties();
            ret.set("configCache", "no model cache");
        }

        return ret;
    }

    /** Clear the model cache */
    public void clearAll()
    {
        // Passes false to the cache's clear, while clear() passes true; the two methods differ
        // only in this flag.
        if(m_modelCache != null)
            m_modelCache.clear(false);
    }

    public void clear()
    {
        if ( m_modelCache != null )
            m_modelCache.clear(true);
    }

    /**
     * Removes a single entry. loadModel stores and looks up entries under the resolved file name,
     * so the key must be that resolved name, not the bare model name.
     */
    public void clear( String key ) throws CacheConsistencyException
    {
        if ( m_modelCache != null )
            m_modelCache.clear(key);
    }

	/**
	 * Reset the model and put it back into the cache.
	 */
	public void releaseModel(IItemBean model, String name) throws BadCacheElementException
	{
		// Does nothing when there is no cache. The cast is outside the try, so a bean that is not
		// an IModelBean throws ClassCastException to the caller.
		if ( m_modelCache != null )
		{
			IModelBean aModel = (IModelBean)model;

			try
			{
				// The bean is reset before it is put back, so the next getModel gets it in its
				// reset state. A failure in either step is logged and not rethrown, so the caller
				// sees no error and the bean may not be in the cache.
				aModel.reset();

			    m_modelCache.put(aModel);
			}
			catch (Throwable t)
			{
		        ConfiguratorLogger.error(this.getClass(), "Error in releaseModel...", t);
		        t.printStackTrace();
				ConfiguratorLogger.info(this.getClass(), "model might be in use by more than a single thread "+aModel);
			}
		}
	}

    /** Get the model bean from the cache or load it if it isn't
     * there or it's older and needs to be reloaded.
     */
    public IModelBean getModel(String catalogOrgCode, String modelName) throws ConfiguratorException
    {
        String localeString = "";
        ConfiguratorContext ctx = (ConfiguratorContext)ContextHolder.get();

        // Builds language_country from the context locale, so en and US give "en_US". Without a
        // context locale it uses the JVM default Locale.toString(), which can include a variant or
        // lack a country.
        if(ctx != null && ctx.getCurrentLocale() != null)
        	localeString = ctx.getCurrentLocale().getLanguage() + "_" + ctx.getCurrentLocale().getCountry();
		else
		{
			localeString = Locale.getDefault().toString();

			ConfiguratorLogger.warn(this.getClass(), "defaulting locale");
		}

		return getModel(catalogOrgCode, modelName, localeString);
    }

    public IModelBean getModel(String catalogOrgCode, String rawModelName, String localeString)
                               throws ConfiguratorException
    {
        // Backslashes become forward slashes, so "shoes\boot" and "shoes/boot" both look up
        // "shoes/boot.xml".
        String modelName = rawModelName.replace( '\\', '/' );
        String defaultLocale = SelnoliaI18N.getDefaultLocaleString();
        IModelBean model = null;

		try
		{
			model = loadModel(catalogOrgCode, modelName+".xml",localeString);
		}
		catch(ModelNotFoundException e)
		{
			ConfiguratorLogger.error(this.getClass(), "Model not found..", e);
			// Only ModelNotFoundException leads to a retry. If the requested locale is not the
			// default, the load runs once more with the default locale, and a second failure
			// propagates. If the requested locale already is the default, the exception is only
			// logged and the method returns null.
			if ( model == null && !(localeString.equals(defaultLocale)) )
			{ // not found for the requested locale, fall back to the default locale
			  model = loadModel(catalogOrgCode, modelName+".xml", defaultLocale);
			}
		}

		return model;
    }

    protected File getModelsPath( String localeString )
    {
        ConfiguratorContext configContext = (ConfiguratorContext)ContextHolder.get();
    	File temp = null;
    	// With a context, the default BASE_DIR goes through the context's adjustFileName, while a
    	// configured model dir is used as given. In both cases the locale string is the last
    	// directory, so BASE_DIR and "en_US" give WEB-INF/data/config/en_US.
    	if (configContext != null)
    	{
    		if (m_modelPath.equals( BASE_DIR ))
    			temp = new File(configContext.adjustFileName(m_modelPath),localeString);
    		else
    			temp = new File(m_modelPath,localeString);
    		ConfiguratorLogger.debug(this.getClass() , "Using (" + localeString + ") Model Source");
    	}

    	// Without a context, the path is relative to the working directory, for example
    	// ./WEB-INF/data/config/en_US.
    	if ( temp == null )
    	{
    		ConfiguratorLogger.debug(this.getClass(), "Context path null - /data/config/ does not exists ..using default dir ");
    		File f = new File(".",m_modelPath);
    		temp = new File(f,localeString);
    	}
		ConfiguratorLogger.debug(this.getClass(), " Model Source Path ="+  temp.toString());

        return temp;
    }

    /**
     * Loads the model from the cache, or parses it again if the file is newer.
     */
    protected IModelBean loadModel(String catalogOrgCode, String modelFileName, String locale) throws ConfiguratorException
    {
       File URI = getModelsPath(locale);
       IModelBean loadedModel = null;
       ModelFileResolver mfr = null;
       File modelFile = null;

       try
       {
           // A new resolver is built on each call for this org code and locale directory. Its
           // resolved name is used both as the cache key and as the file whose timestamp is
           // checked.
           mfr = (ModelFileResolver)OMWrapper.getObject(ModelFileResolver.class, catalogOrgCode, URI);
           InputSource modelReader = mfr.getInputSource(modelFileName);
           //check if the model file could be resolved
           if ( null == modelReader )
           {
                System.out.println("Failed loading model \"" + modelFileName + "\" from locale and also default locale");
                ConfiguratorLogger.error(this.getClass(), "Failed loading model \"" + modelFileName +
                                                            "\" from locale and also default locale");
                throw new ModelNotFoundException("Failed loading model \"" + modelFileName + "\"");
           }
           modelFile = new File(mfr.getResolvedName());
           if (modelFile != null)
           {
            long lastModified = modelFile.lastModified();
            String resolvedModelName = mfr.getResolvedName();

            if (m_modelCache != null)
            {
              // The lookup, the parse and the put all run while holding the cache's monitor, so
              // one thread's check, parse and store cannot interleave with another's. Java
              // monitors are reentrant, so a nested load on the same thread does not block here.
              synchronized (m_modelCache)
              {
                IModelBean parsedModel = null;

                if((loadedModel = m_modelCache.get(resolvedModelName)) != null)
                {
                    long modelTime = ( loadedModel.getLastModified() );

                  // The cached copy is kept as long as its recorded time is not older than the
                  // file. A cached time of 1000 with a file time of 1000 returns the cached bean,
                  // while a file time of 2000 forces a reparse. The source the resolver opened is
                  // closed first because it will not be parsed.
                  if (modelTime >= lastModified)
                  {
					closeSource(modelReader);
					return loadedModel;
                  }

                  ConfiguratorLogger.debug(this.getClass(), "CACHE old, reloading " + resolvedModelName);
                }

				//now lets load up the model; a model that includes itself is refused
				if (!((java.util.Set)s_loading.get()).add(resolvedModelName))
					throw new RecursiveModelException("Model \"" + modelFileName + "\" includes itself");
				// add returns false when this resolved name is already being parsed further up
				// this thread's stack. The finally removes the name even when parsing throws, so a
				// failed load does not make a later retry look like recursion.
				try
				{
					parsedModel = (IModelBean)parseModel(catalogOrgCode, modelFile, modelReader);
				}
				finally
				{
					((java.util.Set)s_loading.get()).remove(resolvedModelName);
				}

				if(parsedModel != null)
				{
					// Strips only the last ".xml". For "shoes/boot.xml", ix is 10 and the name
					// becomes "shoes/boot". A name with no ".xml", or one that begins with it (ix
					// 0), is kept whole.
					int ix = modelFileName.lastIndexOf(".xml");
					String stripXml = (ix > 0 ? modelFileName.substring(0, ix) : modelFileName);

					// The key, timestamp and size all come from the resolved file, so the next
					// freshness check compares against the same file.
					parsedModel.setCacheKey( mfr.getResolvedName());
					parsedModel.setLastModified(lastModified);
					parsedModel.setFileSize(modelFile.length());
					parsedModel.setModelName(stripXml); //remove ".xml"
				}

				m_modelCache.put(parsedModel);

				// The result is read back from the cache instead of using parsedModel directly, so
				// the caller gets whatever the cache now holds under that key.
				loadedModel = m_modelCache.get(resolvedModelName);
              }
            }

           }
       }
       catch (ConfiguratorException confEx)
       {
           // Configurator exceptions are logged and rethrown unchanged, so their specific type
           // reaches the caller.
           ConfiguratorLogger.error(this.getClass(), "Failed loading model.." + modelFileName, confEx);
           throw confEx;
       }
       catch(Exception e)
       {
            // Any other failure, such as a resolver or I/O error, is reported as
            // ModelNotFoundException, which triggers the locale fallback in getModel.
            ConfiguratorLogger.error(this.getClass(), "Failed loading model \"" + modelFileName + "\"", e);

            throw new ModelNotFoundException("Failed loading model \"" + modelFileName + "\"");
       }
       return loadedModel;
    }

    /**
    parses the model using InputSource
    Note that it also closes the reader/inputsource
    */
    protected IItemBean parseModel(String catalogOrgCode, File fileInfo, InputSource modelReader)
                                   throws ConfiguratorException
    {
		IItemBean loadedModel = null;
		XMLReader modelParser = null;
        InputSource modelSource = null;

        try
        {
            // The Xerces SAX parser is requested by class name, so it has to be on the classpath.
            modelParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			ModelMaker modelMaker = (ModelMaker)OMWrapper.getObject(ModelMaker.class, catalogOrgCode, modelParser);

            // ModelMaker gets the file's timestamp and this manager's shared class loader context
            // before parsing starts. It serves as both the content handler that builds the model
            // and the error handler.
            modelMaker.setLastModified(fileInfo.lastModified());
            modelMaker.setCustomClassLoaderContext(customClassLoaderContext);
            modelParser.setContentHandler(modelMaker);
            modelParser.setErrorHandler(modelMaker);
            modelSource = modelReader;
            if ( modelSource == null )
            {
				throw new ModelNotFoundException(" Model Source is null - Couldn't find the model " + fileInfo.toString());
			}
            // A source with no system id gets a fixed one, so the parser always has an identifier
            // for the input.
            if ( null ==  modelSource.getSystemId() )
			{
				modelSource.setSystemId("ModelManager");
			}
			if ( null ==  modelParser )
			{
				ConfiguratorLogger.error(this.getClass(), "XMLReader is NULL" );
			}
            modelParser.parse(modelSource);
            // The model built during the parse is read only after parse returns. A null result is
            // only warned about; it skips post-processing and is returned as null.
            loadedModel = modelMaker.getModel();

			if ( null == loadedModel )
			{
				ConfiguratorLogger.warn(this.getClass(), " Failed loading model \"" + fileInfo.toString());
			}
		}
		catch ( SAXParseException saxE )
        {
        	// This handler must come before the SAXException one because SAXParseException is a
        	// subclass of it. The message records the line and column from the exception so the
        	// log points into the model file.
        	StringBuffer msg = new StringBuffer().append("Error Parsing Model"+ fileInfo.toString() );
        	msg.append("\n at line: "+ saxE.getLineNumber() ).append( "column: " + saxE.getColumnNumber() );
        	msg.append("Details: " + saxE.getMessage() );
            ConfiguratorLogger.error(this.getClass(), msg.toString(), saxE);

            //get inner exception of saxE - if it is a RecursiveModelException, throw it again
            Exception e = saxE.getException();
            // A RecursiveModelException raised inside a handler arrives wrapped in the SAX
            // exception. It is unwrapped and rethrown so callers see the recursion instead of a
            // ModelParseException.
            if( e instanceof com.selnolia.apps.configurator.modelloader.RecursiveModelException)
            {
            	ConfiguratorLogger.error(this.getClass(), "Error Parsing Model", e);

                throw (RecursiveModelException)e;
            }

			saxE.printStackTrace();

            throw new ModelParseException(msg.toString());
        }
        catch(NullPointerException nullEx)
        {
            // A NullPointerException is only logged. loadedModel stays null, and the method goes
            // on to return null.
            ConfiguratorLogger.error(this.getClass(), " Missing model ? " + nullEx.toString(), nullEx);
        }
        catch(ConfiguratorException confE)
        {
            ConfiguratorLogger.error(this.getClass(), "Configurator: Error Parsing Model", confE);
            throw confE;
        }
        catch(SAXException saxE)
        {
            ConfiguratorLogger.error(this.getClass(), "SAX Error: Parsing Model", saxE);

		    Exception e = saxE.getException();

            // Applies the same unwrapping as above, for SAX errors that have no location.
            if (e != null && e instanceof RecursiveModelException)
            {
				throw (RecursiveModelException)e;
			}

            throw new ModelParseException(saxE.toString());
        }
        catch (Exception e)
        {
          ConfiguratorLogger.error(this.getClass(), " reason::" + e.toString(), e);

			// A RecursiveModelException thrown directly keeps its own type. Every other exception
			// becomes ModelParseException.
			if (e instanceof RecursiveModelException)
			{
				throw (RecursiveModelException)e;
			}

            throw new ModelParseException(e.toString());
        }
        finally
        {
			// Runs whether parsing succeeds or fails. Unlike closeSource, it closes only the
			// character stream.
			try
			{
				if ( null != modelSource )
				{
					Reader in = modelSource.getCharacterStream();
					if (  null != in)
					{
						in.close();
					}
				}
			}
			catch ( Exception closeEx )
			{ //exceptions while closing the reader/inputsource
				ConfiguratorLogger.warn(this.getClass(), " Exception in closing the inputsource  " + closeEx.toString(), closeEx);
			}
        }

        try
        {
            // Post-processing runs only for ModelBean instances; other IItemBean types are
            // returned as parsed. Any failure in these steps is wrapped in ConfiguratorException.
            if ( loadedModel != null )
			{
				if (loadedModel instanceof com.selnolia.apps.configurator.bean.ModelBean)
				{
					ModelBean m = (ModelBean)loadedModel;
					FixNames fixNames = new FixNames(m);
					LoadConstraintTables loadTables = new LoadConstraintTables(m);

					// Both walkers are built on the bean before any step runs. The object maps are
					// built between the two walks, so LoadConstraintTables walks a bean whose maps
					// were created after FixNames ran.
					m.setHasErrors(false);
					fixNames.doWalk();
					m.createObjectMaps();
					loadTables.doWalk();
				}
            }
        }
        catch(Exception e)
        {
            ConfiguratorLogger.error(this.getClass(), "Error occurred..." + e.toString(), e);
			e.printStackTrace();
        	throw new ConfiguratorException(e);
        }

        return loadedModel;
    }

    /**
     * Closes both the character and byte streams of a source that will not be parsed, as when
     * loadModel returns a cached model. Close failures are only logged.
     */
    private void closeSource(InputSource source)
    {
        try
        {
            Reader in = source.getCharacterStream();
            if ( null != in )
                in.close();
            InputStream bin = source.getByteStream();
            if ( null != bin )
                bin.close();
        }
        catch ( Exception closeEx )
        {
            ConfiguratorLogger.warn(this.getClass(), " Exception in closing the inputsource  " + closeEx.toString(), closeEx);
        }
    }

    public IConfigCache getModelCache()
    {
        return m_modelCache;
    }

    /**
     * Replaces the cache used by later lookups, releases, clears and status calls.
     */
    public synchronized void setModelCache( IConfigCache m_modelCache ) {
        this.m_modelCache = m_modelCache;
    }

    //-------------------------------------------------------------------
    //protected vars
    protected IConfigCache m_modelCache = null;
    /**
     * Directory that holds one subdirectory per locale string; it is either config.modeldir or
     * BASE_DIR.
     */
    protected String m_modelPath = null;

    /**
     * A single context shared by every ModelMaker this manager creates.
     */
    protected CustomClassLoaderContext customClassLoaderContext =
        new CustomClassLoaderContext();

	protected static ModelManager sModelManager;
	/** the models this thread is parsing (a subassembly parses its model inside its parent's) */
	protected static ThreadLocal s_loading = new ThreadLocal() {
		// Each thread starts with its own empty HashSet, so parses on different threads never see
		// each other's names.
		protected Object initialValue() {
			return new java.util.HashSet();
		}
	};
    /**
     * Relative default model directory. getModelsPath compares m_modelPath with it using equals to
     * decide whether the context adjusts the path.
     */
    protected static String BASE_DIR = "WEB-INF/data/config";
}
