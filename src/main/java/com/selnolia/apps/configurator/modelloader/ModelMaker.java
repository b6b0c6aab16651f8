package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.bean.SubAssembly;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.util.ConfigCompiler;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.apps.configurator.util.CustomClassLoaderContext;
import com.selnolia.apps.configurator.util.RuleClassLoader;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;
import com.selnolia.api.apps.configurator.IPresItemBean;

public class ModelMaker extends DefaultHandler {
    protected  static ThreadLocal tlocal = new ThreadLocal();
    protected static final String standardText = "//Generated code - DO NOT EDIT";
    protected static final String standardPackage = "package com.selnolia.apps.configurator.rules;";
    protected static final String importRulesPkg = "import com.selnolia.api.appservices.rulesEngine.*; ";
    protected static final String importModelPkg = "import com.selnolia.apps.configurator.model.*; ";
    protected static final String importMainPkg = "import com.selnolia.apps.configurator.main.*; ";
    protected static final String importBeanPkg = "import com.selnolia.apps.configurator.bean.*; ";
    protected static final String importdcmCorePkg = "import com.selnolia.dcm.core.*; ";
    
    protected ArrayList m_rulesList = new ArrayList();
    public static final String DELIMITER_CHAR = ".";
    protected Stack modelStack = new Stack();
    protected IItemBean currentItem = null;
    protected IItemBean rootModel = null;
    protected boolean mappingStarted = false;
    protected Map lists = new HashMap(10);
    protected int indentSeq = 0;
    protected long startTime;
    protected long endTime;
    protected HashMap propertyMap =  new HashMap();
    protected XMLReader modelParser =null;
    protected List subAssThreadList = new ArrayList();
    protected IListType tempType = null;
    protected StringWriter contentSelnoliaNodeWriter = new StringWriter();
    protected long m_lastModified=0;
    protected PrintWriter m_ruleWriter=null;
    protected String m_ruleClassName=null;
    protected String m_ruleFileName=null;
    protected String m_ruleClassFileName=null;
    protected File m_ruleFile=null;
    protected ArrayList m_subassemblyItems=null;
	protected boolean m_loadOnErrors = false;
    protected CustomClassLoaderContext customClassLoaderContext;
    ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();
    protected String catalogOrganizationCode = null;

    public ModelMaker(String sCatOrgCode, XMLReader modelParser) {
        setXMLParser(modelParser);
        m_loadOnErrors = Boolean.valueOf(ConfigUtils.getProperty("loadModelOnErrors","false")).booleanValue();
        this.catalogOrganizationCode = sCatOrgCode;
    }

    public void setLastModified(long time) {
        m_lastModified=time;
    }

    public long getLastModified() {
        return m_lastModified;
    }

    public void setXMLParser(XMLReader modelParser) {
        this.modelParser = modelParser;
    }

    public XMLReader getXMLParser() {
    	return modelParser;
    }

    public void startDocument() {
       
    }

    protected static DateFormat getDateFormat() {
        DateFormat ret = (DateFormat)tlocal.get();
        if(ret == null) {
            ret = new SimpleDateFormat("yyyy-MM-dd");
            tlocal.set(ret);
        }
        return ret;
    }
    protected ArrayList handleSubassembly(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {

    ArrayList ret = new ArrayList();
    SubAssembly subAssembly  = (SubAssembly)OMWrapper.getObject(SubAssembly.class, catalogOrganizationCode, attr);
    subAssembly.setIsConstrained(false);
    ConfiguratorLogger.debug(getClass(), "Adding SubAssembly \"" + attr.getValue("name") + "\" to Item "  + currentItem.getName());
    // type 1: option class
    if(currentItem.getType() ==  1) {
        OptionClassBean parent = (OptionClassBean)currentItem;

            if (subAssembly.getSubassemblyType() == 0) {
                try {

                    currentItem.getFullName();
                    OptionClassBean child = (OptionClassBean) OMWrapper.getObject(OptionClassBean.class, catalogOrganizationCode);
                    ModelBean modelBean = (ModelBean) subAssembly.getModel();
                    child.setIsConstrained(false);
                    child.setChildren(modelBean);
                    child.addRules(modelBean.getRulesList());
                    child.setName(subAssembly.getName());
                    if (subAssembly.getSubassemblyType() == 0) {
                        child.setControlType(5, parent.isOmni());
                    }
                    child.setDescription(subAssembly.getDescription());
                    child.setTabLevel(1);
                    child.setStartDate(modelBean.getStartDate());
                    child.setEndDate(modelBean.getEndDate());
                    child.setItemKey(subAssembly.getItemKey());
                    child.set(modelBean.getProperties());
                    parent.addChild(child);
                    ret.add(child);
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            } else {
                try {
                    ModelBean subModel = (ModelBean) subAssembly.getModel();

                    if (subModel != null) {
                        ArrayList subItems = subModel.getChildren();

                        for (int i = 0; i < subItems.size(); i++) {
                            IItemBean anItem = (IItemBean) subItems.get(i);

                            IItemBean clonedBean = (IItemBean) anItem.clone();

                            String name = clonedBean.getName();
                            ConfiguratorLogger.debug(getClass(),
                                    "MODELMAKER OC got OC:  " + currentItem.getFullName() + "  " + subAssembly.getName() + "  " + clonedBean.getName());

                            clonedBean.getProperties().remove("_name");
                            clonedBean.setName(subAssembly.getName() + "." + name);
                            parent.addChild(clonedBean);
                            ret.add(clonedBean);
                        }
                    }
                } catch (Exception e) {
                    throw new SAXException(e);
                }

            }
    }
     // type 0: model
     if(currentItem.getType() ==  0) {
        ModelBean parent = (ModelBean)currentItem;

            try {
                ArrayList children = null;
                ModelBean modelBean = (ModelBean)subAssembly.getModel();

                children = modelBean.getChildren();
                for (int i = 0; children != null && i < children.size();
                     i++) {
                    IItemBean item = (IItemBean) children.get(i);
                    IItemBean clonedBean = (IItemBean) item.clone();

                    String name = clonedBean.getName();
                    ConfiguratorLogger.debug(getClass(),
                            "MODELMAKER MO got OC:  " + currentItem.getFullName() + "  " + subAssembly.getName() + "  " + clonedBean.getName());

                    clonedBean.getProperties().remove("_name");
                    clonedBean.setName(subAssembly.getName() + "." + name);
                    parent.addChild(clonedBean);
                    ret.add(clonedBean);
                }
            } catch (Exception e) {
                throw new SAXException(e);
            }

        }
    if(ret.size()>0)
        return ret;
    else
        return null;
    }

    protected String getRulePath()
    {
    	String path = null;
    	
    	// The post defiance setting is tried first; it is detected through
    	// the com.selnolia.file.extraClassPath context attribute.
    	if( (path = getPostDefianceRulePath()) == null)
    	{
    		path = getPreDefianceRulePath();
    	}
    	
    	ConfiguratorLogger.debug( getClass(), "getRulePath() path=" + path );
    	
    	return path;
    }
    
    protected String getPostDefianceRulePath()
    {
    	if (context == null)
    	{
    		ConfiguratorLogger.warn( getClass(), " Found Selnolia Context NULL... Using default path directory");
    		return null;
    	}
    	File extraClassPath = (File)context.getContextAttribute("com.selnolia.file.extraClassPath");

    	// if extraClassPath is null, this means it is pre-defiance, so just bail.
    	if (extraClassPath == null)
    	{
    		return null;
    	}
        File path = new File(extraClassPath,"com/selnolia/apps/configurator/rules/");
        path.mkdirs();
        if(path.exists())
        {
        	ConfiguratorLogger.debug( getClass(), "getPostDefianceRulePath(), path="+path);
        	return path.getAbsolutePath();
    	}
        else
        {
        	return null;
        }
    }
    
    protected String getPreDefianceRulePath()
    {
    	if (context != null)
    	{
    		return context.adjustFileName("WEB-INF/classes/com/selnolia/apps/configurator/rules/");
    	}
    	else
    	{
    		ConfiguratorLogger.debug( getClass(), " Found Selnolia Context NULL... Using default path directory");
    		return "WEB-INF/classes/com/selnolia/apps/configurator/rules";
    	}
    }
    
    protected String sanitizeName(String name) {
        String ret="";
        for (int i=0;i<name.length() && ret.length()<32;i++) {
            char ch = name.charAt(i);
            if (Character.isLetterOrDigit(ch))
                ret+=ch;
        }
        if (ret.length()==0)
            ret="model";
        return ret;
    }

    protected String getRuleName() {
        String localeString=Locale.getDefault().toString();
        if(localeString==null || localeString.length()==0) localeString="en_US";//default locale
        return sanitizeName("r_"+localeString+"_"+currentItem.getName())+"_"+currentItem.getItemKey()+"_"+m_lastModified;
    }

    protected String getRuleFileName() {
        File dir=new File(getRulePath());
        String ruleFileName=getRulePath()+"/"+getRuleName()+".java";

        dir.mkdirs();
        return ruleFileName;
    }

    protected String getRuleClassName() {
        String ruleFileName=getRulePath()+"/"+getRuleName()+".class";
        return ruleFileName;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attr)

            throws SAXException {
        contentSelnoliaNodeWriter.flush();
        if (qName.equals("model")) {
            if(currentItem != null)
            {
                //=================Appending Sub-MODELS//==============
                modelStack.push(currentItem);
                ModelBean mBean =  (ModelBean)OMWrapper.getObject(ModelBean.class, catalogOrganizationCode);
                mBean.setPropertyMap(propertyMap);
                currentItem = mBean;
                currentItem.setName(attr.getValue("name"));
                currentItem.setIsConstrained(false);
                applyRatio(currentItem, attr);
                String nodeName = ((IItemBean)modelStack.peek()).getFullName();
                currentItem.setFullName(nodeName + DELIMITER_CHAR + currentItem.getFullName());
                incTabLevel();

            }
            if (!mappingStarted) {
                startTime = System.currentTimeMillis();
                mappingStarted = true;
                ModelBean mBean = (ModelBean) OMWrapper.getObject(ModelBean.class, catalogOrganizationCode);
                mBean.setPropertyMap(propertyMap);
                currentItem = mBean;
                currentItem.setIsConstrained(false);
                rootModel = currentItem;
                currentItem.setFullName(attr.getValue("name"));

            }
            addModelAttributes(attr);
                //=====	Setup for rule generation====
            try {
	           	m_ruleClassName = getRuleName();
            	m_ruleFileName = getRuleFileName();
                m_ruleClassFileName = getRuleClassName();
                m_ruleFile=new File(m_ruleFileName);
                if(!m_ruleFile.exists())
                {
                    m_ruleWriter=new PrintWriter(new BufferedWriter(new FileWriter(getRuleFileName())),true);
                    m_ruleWriter.println(standardText);
                    m_ruleWriter.println();
                    m_ruleWriter.println(standardPackage);
                    m_ruleWriter.println(importRulesPkg);
                    m_ruleWriter.println(importModelPkg);
                    m_ruleWriter.println(importMainPkg);
                    m_ruleWriter.println(importBeanPkg);
                    m_ruleWriter.println("import java.util.*;");
                    m_ruleWriter.println("import com.selnolia.api.apps.configurator.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.rules.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.util.*;");
                    m_ruleWriter.println("import com.selnolia.apps.configurator.modelloader.IRuleContainer;");
                    m_ruleWriter.println("import java.lang.Double;");
                    m_ruleWriter.println("import java.lang.Integer;");
                    m_ruleWriter.println();
                    m_ruleWriter.println("@SuppressWarnings(\"unchecked\")");
                    m_ruleWriter.println("public class " + m_ruleClassName + " implements IRuleContainer {");
                    
                    m_ruleWriter.println("    public static final int CONDITION_NORMAL=0;");
                    m_ruleWriter.println("    public static final int CONDITION_TRUE=1;");
                    m_ruleWriter.println("    public static final int CONDITION_FALSE=2;");
                    m_ruleWriter.println();
                }
            }
            catch (IOException ioe) {
                ConfiguratorLogger.error(getClass(),"could not open rule file:"+getRuleFileName(),ioe);
            }
        }
        if (qName.equals("class")) {
            modelStack.push(currentItem);
            currentItem  = (OptionClassBean) OMWrapper.getObject(OptionClassBean.class, catalogOrganizationCode);
            currentItem.setIsConstrained(false);
            ((IItemContainerBean)modelStack.peek()).addChild(currentItem);
            addOptionClassAttributes(attr);
            String nodeName = ((IItemBean)modelStack.peek()).getFullName();
            currentItem.setFullName(nodeName + DELIMITER_CHAR + currentItem.getName());
            applyRatio(currentItem, attr);
            incTabLevel();

        }
        if (qName.equals("subassembly")) {

            m_subassemblyItems=handleSubassembly(namespaceURI, localName, qName,  attr);
            // placeholder item; popped again in endElement
            modelStack.push(currentItem);
            currentItem  = (OptionClassBean) OMWrapper.getObject(OptionClassBean.class, catalogOrganizationCode);
            currentItem.setIsConstrained(false);
        }
        if (qName.equals("item")) {
            // type 2: the current item is itself an item
            if (currentItem.getType() != IPresItemBean.OPTION_ITEM) {
                modelStack.push(currentItem);
                currentItem  = (OptionItemBean)OMWrapper.getObject(OptionItemBean.class);
                currentItem.setIsConstrained(false);
                ((IItemContainerBean)modelStack.peek()).addChild(currentItem);
            } else if (currentItem.getType() == IPresItemBean.OPTION_ITEM) {
                // added to the container of the enclosing item
                IItemContainerBean parent = (IItemContainerBean)modelStack.peek();
                modelStack.push(currentItem);
                currentItem  = (OptionItemBean)OMWrapper.getObject(OptionItemBean.class);
                currentItem.setIsConstrained(false);
                parent.addChild(currentItem);
            }
            addOptionItemAttributes(attr);
            String nodeName = ((IItemBean)modelStack.peek()).getFullName();
            currentItem.setFullName(nodeName + DELIMITER_CHAR + currentItem.getName());
            applyRatio(currentItem, attr);    
            incTabLevel();
        }

        if (qName.equals("property")) {
            addProperty(attr); // do not push
        }
        if (qName.equals("rule"))
        {
        	RuleMaker ruleMaker=new RuleMaker(catalogOrganizationCode,m_ruleWriter,currentItem,m_rulesList,m_ruleClassName,attr,m_lastModified,propertyMap);
        	ruleMaker.setupRuleMaker(modelParser,this);	
        }
        if (qName.equals("formula")) {
        	FormulaTranslator translator=new FormulaTranslator(catalogOrganizationCode,m_ruleWriter,currentItem,m_rulesList,m_ruleClassName,attr,propertyMap);
        	translator.emitFormula(attr.getValue("name"),attr.getValue("value"));
        }

        if (qName.equals("rules")) {
        }
        if (qName.equals("listval")) {
            if (tempType instanceof IListType && attr.getValue("value") != null) {
                IListType lt = tempType;
                lt.addListValue(attr.getValue("value"));
            }
        }
        if (qName.equals("propval")) {
            try {
                appendProperty(attr);

            } catch (ConfiguratorException  confE) {
                ConfiguratorLogger.warn(getClass(), confE.toString());
                throw  new SAXException(confE);
            } catch (Exception ex) {
                ConfiguratorLogger.error(getClass(), ex.getMessage(), ex);
            }
        }
        if (qName.equals("list")) {
            try {
                appendList(attr);
            } catch (ConfiguratorException confE) {
                ConfiguratorLogger.warn(getClass(), confE.toString());
                throw new SAXException(confE);

            }
        }

    }

    protected String compileRules() {
    	ConfiguratorLogger.debug(getClass(), "> compileRules()");
        String ret=null;
        try
        {
            ConfigCompiler ruleCompiler =(ConfigCompiler)OMWrapper.getObject(ConfigCompiler.class);	           
            String[] params=new String[6];
            params[0]="javac";
            params[1]="-d";
            params[2]= ruleCompiler.getClassDir();
            ConfiguratorLogger.debug(getClass(), "destDir=" + params[2]);
            params[3]="-classpath";
            if (customClassLoaderContext == null) {
                params[4] = ruleCompiler.getClassDir();
                addWebAppClassesDir(params);
            } else {
                params[4] = null;
                addWebAppClassesDir(params);
            }
            ConfiguratorLogger.debug(getClass(), "classpath=" + params[4]);

            params[5]=getRulePath()+"/"+m_ruleClassName.trim()+".java";
            ConfiguratorLogger.debug(getClass(), "java=" + params[5]);
            ruleCompiler.setArgs(params);
            ret=ruleCompiler.compile();

            if (customClassLoaderContext != null) {
                // reset the cache
                String classDir = ruleCompiler.getClassDir();
                String javaFileName = params[5];
                customClassLoaderContext.updateMap(classDir, javaFileName);
            }
        }
        catch (Exception ex)
        {
            ConfiguratorLogger.error(getClass(),"Error compiling rules "+m_ruleClassName);
    	}

        ConfiguratorLogger.debug(getClass(), "< compileRules()");
        return ret;
    }

    protected void addWebAppClassesDir(String[] params) {
        String classDir = null;
        String compilationJarLoc = "WEB-INF/classes";
        String ruleEngineJarloc = compilationJarLoc;
        String configItemJarloc = compilationJarLoc;
        String configJarloc = compilationJarLoc;
        if (context != null)
        {
            classDir = context.adjustFileName("WEB-INF/classes");
        }
        if(context == null) {
            classDir = "WEB-INF/classes";
        }
        ruleEngineJarloc += "/cmgt-rulesEngine.jar";
        configItemJarloc += "/cmgt-configuredItem.jar";
        configJarloc += "/cmgt-configurator.jar";
    
        if (context != null) {
            ruleEngineJarloc = context.adjustFileName(ruleEngineJarloc);
            configItemJarloc = context.adjustFileName(configItemJarloc);
            configJarloc = context.adjustFileName(configJarloc);
        }
        if (params[4]!=null && params[4].length() > 0) {
            params[4] = classDir + File.pathSeparator + params[4] + File.pathSeparator +
                        ruleEngineJarloc + File.pathSeparator +
                        configItemJarloc + File.pathSeparator +
                        configJarloc;
        } else {
            params[4] = classDir + File.pathSeparator +
                        ruleEngineJarloc + File.pathSeparator +
						configItemJarloc + File.pathSeparator +
                        configJarloc;
        }
    }

    protected void loadRules(String error) {
        if (error!=null) {
            StringBuffer ruleMap=new StringBuffer();

            ruleMap.append("Rule Map\n");
            int i ;
            for (i=0;i<m_rulesList.size();i++) {
            	RuleProxy rp=(RuleProxy)m_rulesList.get(i);
                ruleMap.append(" Rule r"+i+"="+rp.getRuleName()+"\n");
            }
            error=ruleMap.toString()+error;
            for (i=0;i<m_rulesList.size();i++) {
            	RuleProxy rp=(RuleProxy)m_rulesList.get(i);
                rp.setErrorString(error);
            }
        }
        try {
            Class ruleClass = null;

            if (customClassLoaderContext == null) {
                ruleClass = Class.forName("com.selnolia.apps.configurator.rules." + m_ruleClassName);
            } else {
                File classFile = new File(m_ruleClassFileName);
                Long modelKey = CustomClassLoaderContext.toModelKey(classFile.getName());
                String className = "com.selnolia.apps.configurator.rules." + m_ruleClassName;
                ruleClass = customClassLoaderContext.loadClass(className, modelKey);
                if (ruleClass == null) {
                    ConfiguratorLogger.warn(getClass(), "Cannot load class=" + className);
                }
            }
            IRuleContainer rulesOuterClass = (IRuleContainer)ruleClass.newInstance();
            ArrayList rules = rulesOuterClass.getRules();
            for (int i = 0; i < m_rulesList.size(); i++) {
                RuleProxy rp = (RuleProxy)m_rulesList.get(i);
                if (rp.getRuleIndex() < rules.size()) {
                    rp.setErrorString(error);
                    rp.connect((IRule)rulesOuterClass.getRule(rp.getRuleIndex()).clone());
                } else {
                    ConfiguratorLogger.error(getClass(), "Not all the rules were found in the container!");
                }
            }
        } catch (Exception ex) {
            ConfiguratorLogger.error(getClass(),"Error loading rules "+m_ruleClassName);
        }
    }
    protected void addInheritedPropertiesAndRules(IItemBean container, IItemBean newChild) {
        ConfigProperties props = (ConfigProperties)container.getProperties();
        ArrayList rules = container.getRulesList();
        HashMap propMap = props.getProperties();
        Iterator keys = propMap.keySet().iterator();

        if(rules != null)
        {
            for(int i = 0; i < rules.size(); i++)
            {
            	RuleProxy oldRule = (RuleProxy)rules.get(i);
                RuleProxy newRule = (RuleProxy) oldRule.clone();
                newChild.addRule(newRule);
                m_rulesList.add(newRule);
            }
        }
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // UI and internal properties are not inherited
            if (!key.startsWith("UI:") && !key.startsWith("_")) {
            IProperty aProp = (IProperty)propMap.get(key);
             newChild.set(aProp);
            }
        }
    }

    public void endElement(String namespaceURI, String localName,
                           String qName)
            throws SAXException {
        if (localName.equals("model")) {
            // type 0: model
            if (currentItem.getType() == IPresItemBean.MODEL && currentItem == rootModel) {
                endTime = System.currentTimeMillis();
                rootModel.setLastModified(m_lastModified);

            } else {

                currentItem = (IItemBean)modelStack.pop();
                decTabLevel();
            }
            if (m_ruleWriter!=null)
            {
                m_ruleWriter.println("    public ArrayList getRules()"); 
                m_ruleWriter.println("    {");
                m_ruleWriter.println("        ArrayList ret = new ArrayList();" );
                m_ruleWriter.println("          for(int i=0;i<"+m_rulesList.size()+";i++) {");
                m_ruleWriter.println("              ret.add(getRule(i));");
                m_ruleWriter.println("          }");
                m_ruleWriter.println("        return ret;");
                m_ruleWriter.println("    }");
                if (m_rulesList.size()<1000)
                {
			        m_ruleWriter.println("    public IRule getRule(int i)");
                    m_ruleWriter.println("    {");
                    m_ruleWriter.println("        IRule ret = null;");
                    m_ruleWriter.println("        switch(i) {");
                    for (int i=0;i<m_rulesList.size();i++) {
                    	RuleProxy rp=(RuleProxy)m_rulesList.get(i);
			           	m_ruleWriter.println("            case "+i+":");
                        m_ruleWriter.println("                ret = new r"+rp.getRuleIndex()+"();");
                        m_ruleWriter.println("                break;");
                    }
			        m_ruleWriter.println("        }");
                    m_ruleWriter.println("        return ret;");
                    m_ruleWriter.println("    }");
                } else {
                    // split getRule into methods of at most 1000 cases each
			        int chunks = (m_rulesList.size()+999)/1000;
                    for (int j=0;j<chunks;j++) {
                        m_ruleWriter.println("    public IRule getRule"+j+"(int i)");
                        m_ruleWriter.println("    {");
                        m_ruleWriter.println("        IRule ret = null;");
                        m_ruleWriter.println("        switch(i) {");
                        for (int i=0;i+j*1000<m_rulesList.size() && i<1000;i++) {
                            int ruleNum = i+j*1000;
                            RuleProxy rp = (RuleProxy)m_rulesList.get(ruleNum);
                            m_ruleWriter.println("            case "+ruleNum+":");
                            m_ruleWriter.println("                ret = new r"+rp.getRuleIndex()+"();");
                            m_ruleWriter.println("                break;");
                        }
                        m_ruleWriter.println("        }");
                        m_ruleWriter.println("        return ret;");
                        m_ruleWriter.println("    }");
                    }
                    m_ruleWriter.println("    public IRule getRule(int i)");
                    m_ruleWriter.println("    {");
                    m_ruleWriter.println("        IRule ret = null;");
                    for (int i=0;i<chunks;i++) {
                        if (i==0) {
                            m_ruleWriter.println("        if (i<1000) {");
                            m_ruleWriter.println("            ret = getRule0(i);");
                            m_ruleWriter.println("        }");
                        } else {
                            int bounds = (i+1)*1000;
                            m_ruleWriter.println("        else if (i<"+bounds+") {");
                            m_ruleWriter.println("            ret = getRule"+i+"(i);");
                            m_ruleWriter.println("        }");
                        }
                    }
                    m_ruleWriter.println("        return ret;");
                    m_ruleWriter.println("    }");
                }
                m_ruleWriter.println("}");
                m_ruleWriter.close();
                if (m_rulesList.size()<=0)
                {
                    m_ruleFile=new File(m_ruleFileName);
                    m_ruleFile.delete();
                }
            }

            if (m_rulesList.size()>0) {
                // compile if needed, then load the rules
            	File classFile=null;
                String errString=null;
                classFile=new File(m_ruleClassFileName);
                if (customClassLoaderContext == null) {
                    if (!classFile.exists()) {
                        // compile the rule class
                        errString = compileRules();
                    }
                } else {
                    Long modelKey = CustomClassLoaderContext.toModelKey(classFile.getName());
                    RuleClassLoader classLoader = customClassLoaderContext.getClassLoader(modelKey);
                    if (classLoader == null) {
                        try {
                            ConfigCompiler ruleCompiler = (ConfigCompiler) OMWrapper.getObject(ConfigCompiler.class);
                            String classDir = ruleCompiler.getClassDir();
                            String javaFileName = ruleCompiler.getSourcePath() + "/com/selnolia/apps/configurator/rules/" + m_ruleClassName.trim() + ".java";
                            customClassLoaderContext.updateMap(classDir, javaFileName);
                        } catch(Exception e) {
                            ConfiguratorLogger.error(getClass(), e.getMessage(), e);
                        }
                    }
                    if (!classFile.exists()) {
                        // compile the rule class
                        errString = compileRules();
                    }

                }
                loadRules(errString);                
            }


        }
        if (localName.equals("class")) {
            currentItem = (IItemBean)modelStack.pop();
            decTabLevel();
        }

        if (localName.equals("subassembly")) {
            if(m_subassemblyItems!=null)
            {
                for(int i = 0;i<m_subassemblyItems.size(); i++)
                {
                	AbstractItemBean item = (AbstractItemBean)m_subassemblyItems.get(i);
                	addInheritedPropertiesAndRules(currentItem, item);
                }
                m_subassemblyItems=null;
            }
            currentItem = (IItemBean) modelStack.pop();
            decTabLevel();
        }
        if (localName.equals("item")) {
            currentItem = (IItemBean)modelStack.pop();
            decTabLevel();

        }
        if (localName.equals("list")) {
            tempType.setListValue(contentSelnoliaNodeWriter.toString().trim());
            lists.put(tempType.getListName(), tempType);
            tempType = null;
            clearContent();
        }


    }
    protected void clearContent() {
        try {
            contentSelnoliaNodeWriter.close();
            contentSelnoliaNodeWriter = new StringWriter();
        } catch (Exception ccE) {
            ccE.printStackTrace();
        }

    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // for lists
        contentSelnoliaNodeWriter.write(ch ,start ,length);
    }

    public void endDocument() throws SAXException {
    }

    protected void addModelAttributes(Attributes attrs) {
        addItemAttributes(attrs);
    }

    protected void addOptionClassAttributes(Attributes attrs) {
        addItemAttributes(attrs);
    }

    protected void addOptionItemAttributes(Attributes attrs) {
        addItemAttributes(attrs);
    }

    protected void applyRatio(IItemBean item,Attributes attrs) {
        String ratio = attrs.getValue("ratio");
        if(ratio == null) {
            item.setRawRatio(1.0);
        } else {
            currentItem.setRawRatio(Double.parseDouble(ratio));
        }
    }

    public static Timestamp parseTS(boolean bIsStart, String aStr) throws ParseException{
        // Parses the "yyyy-MM-dd" pattern; start dates get the start of the day,
        // end dates the end of the day.
        if (aStr == null || aStr.length() == 0) {
            return null;
        }

        Date d = getDateFormat().parse(aStr);

        Calendar c = Calendar.getInstance();
        c.setTime(d);

        if(bIsStart) {
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
        } else {
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
        }

        d = c.getTime();
        return new Timestamp(d.getTime());
    }

    protected void addItemAttributes(Attributes attrs) {
        int totalAttrs = attrs.getLength();
        ConfigProperty next = null;

        currentItem.setEntitlement(true);
        for (int i = 0; i < totalAttrs; i++) {
            if (attrs.getQName(i).equals("name")) {
                currentItem.setName(attrs.getValue(i));
            } else if (attrs.getQName(i).equals("id")) {
                String value = attrs.getValue(i);
                if(value.startsWith("i_"))
                    value = value.substring(2);
                currentItem.setItemKey(Integer.parseInt(value));
            } else if (attrs.getQName(i).equals("begindate")) {
                try {
                    Timestamp ts = ModelMaker.parseTS(true, attrs.getValue(i));
                    currentItem.setStartDate(ts.getTime());
                } catch (ParseException pe) {
                    warning(pe);
                }
            } else if (attrs.getQName(i).equals("enddate")) {
                try {
                    Timestamp ts = ModelMaker.parseTS(false, attrs.getValue(i));
                    currentItem.setEndDate(ts.getTime());
                } catch (ParseException pe) {
                    warning(pe);
                }
            } else if (attrs.getQName(i).equals("description")) {
                currentItem.setDescription(attrs.getValue(i));
            } else if (attrs.getQName(i).equals("partid")) {
                currentItem.setSku(attrs.getValue(i));
            } else if (!attrs.getQName(i).equals("type")) {
                // any other attribute becomes a string property (type 0)
                next = new ConfigProperty(attrs.getQName(i), attrs.getValue(i), 0);
                currentItem.set(next);
            }
            currentItem.set("_pickmap."+currentItem.getItemKey(), currentItem.getName()) ;
            currentItem.setConstraintMessage("");
        }
    }

    protected void addProperty(Attributes attrs) {

        String propName = attrs.getValue("name");
        Object propValue = attrs.getValue("defaultvalue");
        String propertyScope = attrs.getValue("scope");
        int type = -1;

        // 0 string, 1 numeric, 2 list, 3 int, 6 date
        String typeValue = attrs.getValue("type");
        if (typeValue.equalsIgnoreCase("string")) {
            type = 0;
        } else if (typeValue.equalsIgnoreCase("numeric") || typeValue.equalsIgnoreCase("number")) {
            type = 1;
        } else if (typeValue.equalsIgnoreCase("list")) {
            String v = (String)propValue;
            type = 2;
            v = v.replace("\\n", "\n");
            propValue = v.replace("\\\\","\\");

        } else if (typeValue.equalsIgnoreCase("int")) {
            type = 3;
        } else if (typeValue.equalsIgnoreCase("date")) {
            type = 6;
        }

        String id = attrs.getValue("id");
        ConfigProperty next = new ConfigProperty(propName, propValue, type);
        next.setScope(propertyScope);
        propertyMap.put(id, next);
        if (!id.equals(propName)){
            ConfigProperty existingElement = (ConfigProperty)propertyMap.get(propName);
            if (existingElement != null){
                if (existingElement.getType() == next.getType()){
                    ConfiguratorLogger.info(getClass(), "Duplicate property definitions found with compatible types for '" + propName + "'");
                } else {
                    ConfiguratorLogger.error(getClass(), "Duplicate property definitions found incompatible types for '" + propName + "'");
                }
            } else {
                propertyMap.put(propName, next);            
            }
        }
    }

    protected void addRule(Attributes attrs) {
        
    }

    protected void appendProperty(Attributes attrs) throws PropertyNotFoundException, ListNotFoundException, Exception {
     String id = attrs.getValue("id");
     ConfigProperty next = (ConfigProperty) propertyMap.get(id);

     boolean test = m_loadOnErrors;
     if(null == next)
     {
  		if(!test){
            ConfiguratorLogger.warn(getClass(), "Missing property \" " + id + " \" on Item " + currentItem.getName());
        	throw new PropertyNotFoundException("Property not found for Id = " + id);
        } else {
            ConfiguratorLogger.warn(getClass(), "Missing property \" " + id + " \" on Item " + currentItem.getName());
         }
     }
     else {
         // a duplicate value is logged and replaces the old one
         if(currentItem.exists(next.getName())) {
         	String value = currentItem.getProperties().get(next.getName()).getValue().toString();
         	ConfiguratorLogger.debug(getClass(), "Duplicate property values found for " + currentItem.getFullName() + "." + next.getName() + " old=" + value + " new=" +attrs.getValue("value") ); 
         	currentItem.getProperties().remove(next.getName());
         }
         
        // 0 string, 1 numeric, 2 list, 3 int, 6 date
        if (next.getType() == IProperty.STRING) {
            currentItem.set(next.getName(), attrs.getValue("value"));
        } else if (next.getType() == IProperty.NUMERIC) {
            String nextVal = attrs.getValue("value");

            double nextD = 0;
            if (nextVal != null && !nextVal.trim().equals("")) {
                nextD = Double.parseDouble(nextVal);
            }
            currentItem.set(next.getName(), nextD);

        } else if (next.getType() == IProperty.LIST) {
            IListType temp = ((IListType)lists.get(attrs.getValue("value")));
            if(null == temp){
            	if(!test){
        			ConfiguratorLogger.warn(getClass(), "Missing List value \" " + attrs.getValue("value") + " \" on Item " + currentItem.getName());
    	    		throw new ListNotFoundException("List: \"" + attrs.getValue("value") + "\" not found");
    	    	} else {  
                     ConfiguratorLogger.warn(getClass(), "Missing List value \" " + attrs.getValue("value") + " \" on Item " + currentItem.getName());
                     temp = (IListType) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
                     currentItem.set(next.getName(), temp);
                }
    		
            }	
            else{
    			currentItem.set(next.getName(), (IListType) lists.get(attrs.getValue("value")));
			} 
            
        } else if (next.getType() == IProperty.INTEGER) {
            String nextVal = attrs.getValue("value");
            int nextD = 0;
            if (nextVal != null && !nextVal.trim().equals("")) {
                nextD = Integer.parseInt(nextVal);
            }
            currentItem.set(next.getName(), nextD);

        } else if (next.getType() == IProperty.DATE) {            
            String nextVal = attrs.getValue("value");
            Long nextLong = null;
            if(nextVal != null && !(nextVal.trim().equals(""))) {
                nextLong = new Long(nextVal);
            }
            if(nextLong != null) {
                currentItem.setDate(next.getName(), nextLong);
            } else {                
                currentItem.setDate(next.getName(), new Long(0));
            }
        } 
        }
    }

    protected  void appendList(Attributes attrs) throws ConfiguratorException {
        IListType lt = (IListType) OMWrapper.getObjectByName("com.selnolia.api.appservices.rulesEngine.IListType");
        lt.setListName(attrs.getValue("name"));
        tempType = lt;
    }


    public void addSubAssThread(Runnable subAssThread) {
        subAssThreadList.add(subAssThread);
    }

    public ModelBean getModel() {
        return (ModelBean)rootModel;
    }
    protected void incTabLevel() {
        indentSeq++;
        currentItem.setTabLevel(indentSeq);
    }
    protected void decTabLevel() {
        indentSeq--;
    }


    public void warning(SAXParseException ex) {
        StringBuffer temp = new StringBuffer("[Warning] ");
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        ConfiguratorLogger.warn(getClass(), temp.toString());
    }

    public void warning(ParseException ex) {
        StringBuffer temp = new StringBuffer("[Warning] ");
        temp.append("OFFSET=").append(ex.getErrorOffset()).append(ex.getLocalizedMessage());
        ConfiguratorLogger.warn(getClass(), temp.toString());
    }

    public void error(SAXParseException ex) {
        StringBuffer temp  = new StringBuffer("[Error] ");
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        ConfiguratorLogger.warn(getClass(), temp.toString());
    }

    public void fatalError(SAXParseException ex)
            throws SAXException {
        StringBuffer temp = new StringBuffer("[Fatal Error] ");
        temp.append(getLocationString(ex)).append(": ").append(ex.getMessage());
        ConfiguratorLogger.warn(getClass(), temp.toString());
        throw  ex;

    }

    protected String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
        String systemId = ex.getSystemId();
        if (systemId != null) {

            int index = systemId.lastIndexOf('/');
            if (index != -1) {
                systemId = systemId.substring(index + 1);

            }
            str.append(systemId);

        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());
        return str.toString();
    }

    public static void main(String[] args) {
        ModelBean loadedModel = null;
        System.setProperty("CONTINUE_ON_ERRORS","false");
        //in case of error stop loading
        Reader modelReader = null;
        try {
            modelReader = new FileReader(args[0]);
            XMLReader modelParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            ModelMaker modelMaker = new ModelMaker(null, modelParser);
            modelParser.setContentHandler(modelMaker);
            modelParser.setErrorHandler(modelMaker);
            InputSource modelSource = new InputSource(modelReader);
            modelSource.getSystemId();
            modelSource.setSystemId("jdoe");

            modelParser.parse(modelSource);
            loadedModel = modelMaker.getModel();


        } catch (SAXParseException saxE) {
            System.out.println("** Parsing error" + ", line "
                    + saxE.getLineNumber() + ", column "
                    + saxE.getColumnNumber() + ", uri " + saxE.getSystemId());
            System.out.println("   " + saxE.getMessage());
        } catch (Exception e)
        {
            System.out.println(" Exception in creating model "+e.getMessage());
            e.printStackTrace();
        }
        if (loadedModel != null) {
            loadedModel.toString();
        }
    }

    public void setCustomClassLoaderContext(CustomClassLoaderContext customClassLoaderContext) {
        this.customClassLoaderContext = customClassLoaderContext;
    }
}
