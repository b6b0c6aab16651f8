/*
 * Creates objects by name through reflection, using a Properties map loaded from property files to
 * redirect a requested name to a class name. A name with no entry is used as the class name
 * itself. The class is loaded through up to three class loaders, then built with either its public
 * no-argument constructor or the first public constructor whose parameter types accept the given
 * arguments. Reflection failures surface as the unchecked ObjMgrException.
 */
package com.selnolia.api.objmgr;

import com.ibm.configurator.extensions.ExtensionsManager;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

public class ObjManager {

  /**
   * Maps requested names to class names; each load puts its entries here, so a later file
   * overwrites keys loaded earlier.
   */
  private Properties m_map = new Properties();
  
  public void addToMap(URL url) {
    try {
     // Only a file: URL can be loaded, because File(URI) throws IllegalArgumentException for other
     // schemes.
     addToMap(new URI(url.toExternalForm()));
    } catch (URISyntaxException ex) {
      ConfiguratorLogger.error(this.getClass(), "errorloading object map properties file", ex);
    }  
  }
  
  public void addToMap(URI uri) {
    File inFile = new File(uri);
    if (inFile != null) {
      try {
        InputStream is = new FileInputStream(inFile);
        addToMap(is);
        is.close();
      } catch (IOException ex) {
        ConfiguratorLogger.error(this.getClass(), "errorloading object map properties file", ex);
      }
    }
  }
  
  public void addToMap(InputStream is) throws IOException {
    // Adds or replaces entries in the map; the caller owns the stream and closes it.
    m_map.load(is);
  }
  
  Properties getProperties() {
    return m_map;
  }
  
 
  public Object getObjectByName(String name, Object... initArgs) {
    Object ret = null;
    String val = null;
    // Because the default is the name itself, an unmapped name is treated as a class name;
    // getObject(Foo.class) with no entry loads Foo.
    if ((val = m_map.getProperty(name, name)) != null) {
      try {
        Class theClass = null;
        try {
          // Tries the loader of this class first, then the thread's context loader, then the
          // extension loader; a failure in the last propagates and is wrapped below.
          theClass = Class.forName(val);
        }
        catch (ClassNotFoundException e) {
          try {
            theClass = Class.forName(val, true, Thread.currentThread().getContextClassLoader());
          } catch (ClassNotFoundException ce) {
            theClass = Class.forName(val, true, ExtensionsManager.getExtensionClassLoader());
          }
        }
        if (initArgs != null && initArgs.length > 0) {
          Class[] initClassArgs = new Class[initArgs.length]; 
          boolean found = false;
          
          for (int i =0; i < initArgs.length; i++) {
            if (initArgs[i] != null) {
              // A null argument leaves its slot null, which the match below treats as fitting any
              // parameter.
              initClassArgs[i] = initArgs[i].getClass();
             }
          }
          
          Constructor [] cs = theClass.getConstructors();
          
          // Get the first constructor that matches all of the args
          // Allow classes that are assignable to the type specified in the constructor.  useful for interfaces
          for (int i =0; !found && i < cs.length; i++) {
            Constructor cons = cs[i];
            // getConstructors returns public constructors only, in no specified order, so when
            // several match, which one is used is not fixed.
            if (cons.getParameterTypes().length == initClassArgs.length) {
              boolean ok = true;
              for (int j = 0; ok && j < initClassArgs.length; j++) {
                Class l = initClassArgs[j];
                Class r = cons.getParameterTypes()[j];
                if (l != null && !this.isAssignableFrom(r, l)) {
                  ok = false;
                }
              }
              if (ok) {
                //we have a constructor that we can use
                ret = cons.newInstance(initArgs);
                found = true;
              }
            }              
          }
          if (!found) {
            throw new ObjMgrException(new NoSuchMethodException(val + " has no constructor for the arguments given"));
          }
        } 
        else {
          // With no arguments, the class's public no-argument constructor is used.
          ret = theClass.newInstance();
        }
      }
      catch (ClassNotFoundException ex) {
        throw new ObjMgrException(ex);
      }
      catch (IllegalAccessException ex) {
        throw new ObjMgrException(ex);
      }
      catch (InstantiationException ex) {
        throw new ObjMgrException(ex);
      }
      catch (SecurityException ex) {
        throw new ObjMgrException(ex);
      }
      catch (InvocationTargetException ex) {
        throw new ObjMgrException(ex);
      }
      catch (IllegalArgumentException ex) {
        throw new ObjMgrException(ex);
      }
    }
    
    return ret;
  }
  
  /**
   * Boxed arguments match their primitives.
   */
  private boolean isAssignableFrom(Class target, Class argument) {
    
    // Arguments come from getClass, so they are wrapper types; a Long argument for a long
    // parameter fails this check, then matches in the primitive branch because long wraps to Long.
    if (target.isAssignableFrom(argument)) {
      return true;
    }
    else if (argument == boolean.class || argument == Boolean.class) {
      if (target == boolean.class || target == Boolean.class) {
        return true;
      }
    }
    else if (argument == int.class || argument == Integer.class) {
      if (target == int.class || target == Integer.class) {
        return true;
      }
    }
    else if (target.isPrimitive()) {
      // wrap() turns the primitive into its wrapper class, e.g. long into Long
      return MethodType.methodType(target).wrap().returnType() == argument;
    }
    // Reached for a boolean or int argument whose target is neither form, or for a reference
    // target that does not accept the argument.
    return false;
  }
  
  public Object getObject(Class exemplar, Object... initArgs) {
    // Looks up by the class's fully qualified name, so a map entry under that name selects the
    // class actually created.
    return this.getObjectByName(exemplar.getName(), initArgs);
  }
  
  public Object getObject(Class exemplar) {
    // Reaches the varargs lookup with an empty array, taking the no-argument path.
    return this.getObjectByName(exemplar.getName());
  }
}
