/*
 * Loads configurator models from per-locale XML files, parses them into model beans and keeps them
 * in a shared cache keyed by resolved file name. getModel builds a locale string, falls back to
 * the default locale when a model is not found, and calls loadModel, which resolves the file,
 * reuses a cached bean unless the file on disk is newer, and otherwise calls parseModel.
 * parseModel runs a SAX parse with a ModelMaker as handler and then post-processes the resulting
 * ModelBean. Cache lookups, parsing and insertion happen inside one block synchronized on the
 * cache object.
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
	
  /**
   * Default model root, relative to the web application; also compared by equality in
   * getModelsPath to tell the system path from one set through config.modeldir.
   */
  protected static String BASE_DIR = "WEB-INF/data/config";
  /**
   * Set by the constructor; every method still guards against null before using it.
   */
  protected IConfigCache m_modelCache     = null;
  protected String       m_modelPath      = null;
  protected CustomClassLoaderContext customClassLoaderContext;
  /**
   * Created lazily by getModelManager and shared by all callers after that.
   */
  protected static ModelManager sModelManager;

  /**
   * Synchronized so that concurrent first calls see the same instance; the object comes from
   * OMWrapper rather than this class's constructor.
   */
  public static synchronized ModelManager getModelManager() throws ConfiguratorException {
	if(sModelManager == null) { 
		sModelManager = (ModelManager) OMWrapper.getObject(ModelManager.class);
	}
	return sModelManager;
  }
  
  public ModelManager() throws ConfiguratorException 
  {
    // Created outside the try, so it exists even though a failure below aborts construction.
    customClassLoaderContext = new CustomClassLoaderContext();
    try 
    {
      // A non-null config.modeldir replaces BASE_DIR as the model root.
      String modelLocation = System.getProperty("config.modeldir");
      m_modelCache = (IConfigCache)OMWrapper.getObject(IConfigCache.class);
      if (modelLocation != null)
        m_modelPath = modelLocation;
      else
        m_modelPath = BASE_DIR;
    }
    catch (Exception ie) { throw new ConfiguratorException("Unable to instantiate a model cache"); }
  }

  public IPropertyList getStatus() {
      IPropertyList ret = null;
      if (m_modelCache != null) 
        ret = m_modelCache.getStatus();
      // Covers both a missing cache and a cache that reports null, so callers always get a
      // property list.
      if (ret == null) {
          ret = new ConfigProperties();
          ret.set("configCache","no model cache");
      }
      return ret;
  }


  public void clearAll() {
      // Passes false to the cache's clear, whereas clear() passes true.
      if (m_modelCache != null)
          m_modelCache.clear(false);
  }

  public void clear() {
      if (m_modelCache != null)
          m_modelCache.clear(true);
  }

  public void clear(String key) throws CacheConsistencyException {
      if (m_modelCache != null)
          m_modelCache.clear(key);
  }  

  public void releaseModel(com.selnolia.api.apps.configurator.IItemBean model,String name) throws com.selnolia.api.apps.configurator.BadCacheElementException {
      if (m_modelCache != null){
	  //reset id pool
          IModelBean aModel = (IModelBean) model;
          try {
	      aModel.reset();
              m_modelCache.put(aModel);
          } catch (Throwable t) { 
              t.printStackTrace();
              ConfiguratorLogger.info(this.getClass(),"model might be in use by more than a single thread "+aModel);
	  } 
      }
  }


  public com.selnolia.api.apps.configurator.IModelBean getModel (String catalogOrgCode, String modelName) throws ConfiguratorException {
      String localeString = "";
      ConfiguratorContext ctx = (ConfiguratorContext) com.selnolia.api.context.ContextHolder.get();
      if (ctx != null && ctx.getCurrentLocale() != null) {
	  // Builds language_country, for example "en_US"; a locale with no country yields "en_".
	  localeString = ctx.getCurrentLocale().getLanguage()+"_"+ctx.getCurrentLocale().getCountry();
      } else {
	  localeString = Locale.getDefault().toString();
	  ConfiguratorLogger.warn(this.getClass(),"defaulting locale");
      }
      return getModel(catalogOrgCode, modelName, localeString);
  }

  public com.selnolia.api.apps.configurator.IModelBean getModel(String catalogOrgCode, String rawModelName, String localeString) throws ConfiguratorException 
  {
      // Normalizes Windows separators, so "sub\\m" becomes "sub/m" before ".xml" is appended.
      String modelName = rawModelName.replace('\\','/');
      String defaultLocale = SelnoliaI18N.getDefaultLocaleString();
      IModelBean model = null;
      //Check disk para Model - Root Level
      try {
          model = loadModel(catalogOrgCode, modelName+".xml",localeString);
      } catch (ModelNotFoundException e) {
       
          if (model == null) {
              // Only a ModelNotFoundException triggers one retry with the default locale; if the
              // requested locale already is the default, or the retry also fails, the exception
              // propagates. Since loadModel turns non-configurator errors into
              // ModelNotFoundException, those also trigger the retry.
              if(!localeString.equals(defaultLocale)){
                  model = loadModel(catalogOrgCode, modelName+".xml",defaultLocale);
              } else {
                  throw e;
              }
          }
      }
      return model;
  }
  
  /**
   * Closes both the character and byte streams of a source the parser will not consume; close
   * errors are only logged.
   */
  private void closeSource(InputSource source) {
      try {
          Reader in = source.getCharacterStream();
          if (null != in) in.close();
          InputStream is = source.getByteStream();
          if (null != is) is.close();
      } catch (Exception closeEx) {
          ConfiguratorLogger.warn(this.getClass()," Exception in closing the inputsource  "+closeEx.toString());
      }
  }

  //example: getModelsPath("en_US")
  protected File getModelsPath(String localeString) {
      // With a context, the locale directory sits under either the context-adjusted BASE_DIR or
      // the configured path. Without one, it is taken relative to the working directory, for
      // example ./WEB-INF/data/config/en_US.
      ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
      File temp = null;
      if (configContext != null){
          if (m_modelPath.equals(BASE_DIR)) {
              //ie. system assigned path
              temp = new File(configContext.adjustFileName(m_modelPath),localeString);
          } else {
              //ie. user assigned path
              temp = new File(m_modelPath,localeString);
          }
          ConfiguratorLogger.debug(this.getClass(),"Using ("+localeString+") Model Source");
      }
      if (temp == null) {                                                              
          ConfiguratorLogger.debug(this.getClass(),"Context path null - /data/config/ does not exists ..using default dir ");
          File f = new File(".",m_modelPath);
          temp = new File(f,localeString);
      }
      ConfiguratorLogger.debug(this.getClass()," Model Source Path ="+temp.toString());
      return temp;
  }

  protected IModelBean loadModel(String catalogOrgCode, String modelFileName, String locale) throws ConfiguratorException 
  {
      File URI = getModelsPath(locale);
      IModelBean loadedModel = null;
      ModelFileResolver mfr = null;
      File modelFile = null;
      try
      {
          //determine any XML file correctly
          mfr = (ModelFileResolver) OMWrapper.getObject(ModelFileResolver.class, catalogOrgCode, URI);
          InputSource modelReader = mfr.getInputSource(modelFileName);
          // A null source means the file was not found; the resulting ModelNotFoundException is
          // what getModel uses to try the default locale.
          if (null == modelReader)
          {
              // could not find a model
              System.out.println("Failed loading model \"" + modelFileName + "\" from locale and also default locale");
              ConfiguratorLogger.error(this.getClass(),
                                            "Failed loading model \"" + modelFileName + "\" from locale and also default locale");
              throw new ModelNotFoundException("Failed loading model \"" + modelFileName + "\"");
          }
          modelFile = new File ( mfr.getResolvedName());
          if (modelFile != null) {
              // The file's modification time is read before the cache check and is compared with
              // the cached bean's time to decide whether to reparse.
              long lastModified = modelFile.lastModified();
              String resolvedModelName = mfr.getResolvedName();
              // Without a cache the source is closed and nothing is parsed, so the method reaches
              // the final return with a null model.
              if (m_modelCache == null) closeSource(modelReader);
	      if ( m_modelCache != null ) {
		  // Holding the cache lock across lookup, parse and put lets only one thread at a time
		  // parse and insert a model in this manager.
		  synchronized(m_modelCache)
		  {
		      IModelBean parsedModel = null;
		      //1.1 - check cache
		      if ((loadedModel = m_modelCache.get(resolvedModelName)) != null) {
			  //only compare resource
			  long modelTime = loadedModel.getLastModified();
			  // A cached bean at least as new as the file is returned as is; its stream is closed
			  // because it will not be parsed.
			  if (modelTime >= lastModified) {
			      closeSource(modelReader);
			      return loadedModel;
			  } else { 
			      ConfiguratorLogger.debug(this.getClass(),"CACHE old, reloading "+resolvedModelName);
			  }
		      }
		      //1.1 Parse the Model 
		      parsedModel = (IModelBean) parseModel(catalogOrgCode,modelFile,modelReader);
		      if (parsedModel == null)
			  throw new ModelNotFoundException("Failed loading model \"" + modelFileName + "\"");
		    //1.3 set model stats...
		      if (parsedModel != null) {
			  // Strips the extension for the model name, so "sub/m.xml" becomes "sub/m"; ix > 0
			  // leaves a bare ".xml" unchanged.
			  int ix = modelFileName.lastIndexOf(".xml");
			  String stripXml = modelFileName;
			  if (ix > 0) stripXml = modelFileName.substring(0,ix);
			  parsedModel.setCacheKey(mfr.getResolvedName());
			  parsedModel.setLastModified(lastModified);
			  parsedModel.setFileSize(modelFile.length());
			  parsedModel.setModelName(stripXml);
                      } 
		      //1.4 - put in cache and return
		      m_modelCache.put(parsedModel);
		      // Returns the bean as read back from the cache under the resolved name, not
		      // necessarily the object just put.
		      loadedModel = m_modelCache.get(resolvedModelName);
		      return loadedModel;
		  }
	      }
          }
      }
      catch (ConfiguratorException confEx)
      {
          // Configurator exceptions pass through unchanged; all others are logged and wrapped
          // below.
          throw confEx;
      }
      catch (Exception e)
      {
          ConfiguratorLogger.error(this.getClass(),"Failed loading model \"" + modelFileName + "\"");
          throw new ModelNotFoundException("Failed loading model \"" + modelFileName + "\"");
      }
      return loadedModel;
  }
  

  protected IItemBean parseModel(String catalogOrgCode, File fileInfo, InputSource modelReader) throws ConfiguratorException
  {
      IItemBean loadedModel = null;
      InputSource modelSource = null;
      try
      {
          // parse model
          XMLReader modelParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
          
          ModelMaker modelMaker = (ModelMaker) OMWrapper.getObject(ModelMaker.class, catalogOrgCode, modelParser);
          modelMaker.setLastModified(fileInfo.lastModified());
          modelMaker.setCustomClassLoaderContext(customClassLoaderContext);
          modelParser.setContentHandler(modelMaker);
          // ModelMaker is both content and error handler, so parse errors reach it before
          // surfacing as SAX exceptions.
          modelParser.setErrorHandler(modelMaker);
          modelSource = modelReader;
          if (modelSource == null)
          {
              throw new  ModelNotFoundException(" Model Source is null - Couldn't find the model "+fileInfo.toString());
          }
          // Gives the parser a system id when the source has none.
          if (null == modelSource.getSystemId())
              modelSource.setSystemId("ModelManager");
          if (null == modelParser)
              ConfiguratorLogger.error(this.getClass(), "XMLReader is NULL");
          modelParser.parse(modelSource);
          loadedModel = modelMaker.getModel();
          if (null == loadedModel)
              ConfiguratorLogger.warn(this.getClass()," Failed loading model \"" + fileInfo.toString());
      }
      catch (SAXParseException saxE)
      {
          StringBuffer msg = new StringBuffer().append("Error Parsing Model"+fileInfo.toString());
          msg.append("\n at line: "+saxE.getLineNumber()).append("column: "+saxE.getColumnNumber());
          msg.append("Details: "+saxE.getMessage());
          ConfiguratorLogger.error(this.getClass(),msg.toString());
          Exception e = saxE.getException();
          // A RecursiveModelException raised inside the handler arrives wrapped in the SAX
          // exception and is unwrapped so callers see it directly.
          if (e instanceof RecursiveModelException)
              throw (RecursiveModelException)e;
          saxE.printStackTrace();
          throw new ModelParseException(msg.toString());
      }catch (NullPointerException nullEx) {
          ConfiguratorLogger.error(this.getClass()," Missing model ? "+nullEx.toString());
          throw new ModelParseException(nullEx.toString());
      }catch (ConfiguratorException confE) {
          throw confE;
      } catch (SAXException saxE) {
         Exception e = saxE.getException();
         if (e != null && (e instanceof RecursiveModelException))
             throw (RecursiveModelException)e;
         throw new ModelParseException(saxE.toString());
      } catch (Exception e) {
         ConfiguratorLogger.error(this.getClass()," reason::"+e.toString());
         if (e instanceof RecursiveModelException)
             throw (RecursiveModelException)e;
         throw new ModelParseException(e.toString());
      } finally {
	  try { 
	      // Only the character stream is closed here, on success and on failure alike.
	      if (null != modelSource) {
	          Reader in = modelSource.getCharacterStream(); 
	          if (null != in) 
		      in.close();
	      }
	  } catch (Exception closeEx) { 
	      ConfiguratorLogger.warn(this.getClass()," Exception in closing the inputsource  "+closeEx.toString()); }
      }
      try {
          // Post-processing runs only for ModelBean results: the error flag is cleared, names are
          // fixed, object maps are built, then constraint tables are loaded, in that order.
          if (loadedModel != null && loadedModel instanceof ModelBean) {
              ModelBean m = (ModelBean)loadedModel;
              FixNames fixNames = new FixNames(m);
              LoadConstraintTables loadTables = new LoadConstraintTables(m);
              m.setHasErrors(false);
              fixNames.doWalk();
              m.createObjectMaps();
              loadTables.doWalk();
          }
      } catch (Exception e) {
          e.printStackTrace();
          throw new ConfiguratorException(e);
      }
      return loadedModel;
  }
    
}
