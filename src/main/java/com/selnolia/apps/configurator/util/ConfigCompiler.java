/*
 * Builds a javac argument list for the generated rule sources and compiles them, returning null on
 * success or the compiler's output. compile() takes the array from setArgs, drops its first
 * element, and either adds the application class path to an existing -classpath value or inserts a
 * new -classpath pair. It then runs the JDK's in-process compiler, or, when none is available,
 * starts args[0] as a process with the same arguments. getApplicationClassPath and addUrl build
 * the class path from file locations only. setArgs must be called before compile.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.rules.AbstractConfigRule;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles the rule source generated for a model. The arguments are those of a javac command line
 * (args[0] = "javac"). The class path given is extended with the running application's classes,
 * found from the class loaders' URLs and the code sources of the classes the rules use, so that
 * compiling works inside a servlet container, where they are not on java.class.path. The compiler
 * of the running JDK (javax.tools) is used; without one, javac is run as a process.
 */
public class ConfigCompiler
{
    protected String[] m_args = null;

    /** The root folder of the generated rule sources and classes. */
    public String getClassDir()
    {
        // Without a context the relative path is returned unchanged; a File stored as the
        // extraClassPath attribute takes precedence over the context-adjusted path.
        ConfiguratorContext ctx = (ConfiguratorContext)ContextHolder.get();
        if (ctx == null)
            return "WEB-INF/classes";
        File extra = (File)ctx.getContextAttribute("com.selnolia.file.extraClassPath");
        if (extra != null)
            return extra.getAbsolutePath();
        return ctx.adjustFileName("WEB-INF/classes");
    }

    public String getSourcePath()
    {
        return getClassDir();
    }

    public void setArgs(String[] args)
    {
        m_args = args;
    }

    /** Compiles; null on success, else the compiler's messages. */
    public String compile()
    {
        // m_args must be non-null and non-empty; element 0 is the command name, so only the
        // options and source files are copied into the mutable list.
        List<String> args = new ArrayList<String>(Arrays.asList(m_args).subList(1, m_args.length));
        int cp = args.indexOf("-classpath");
        if (cp < 0)
        {
            args.add(0, "-classpath");
            args.add(1, getApplicationClassPath());
        }
        else
        {
            String given = args.get(cp + 1);
            // Example: a given "lib/a.jar" becomes "lib/a.jar", the path separator, then the
            // application path; a null or empty value is replaced by the application path alone.
            args.set(cp + 1, (given == null || given.length() == 0 ? "" : given + File.pathSeparator) + getApplicationClassPath());
        }
        // Added at index 0 after the class path step, so it comes before -classpath in the final
        // list.
        args.add(0, "-nowarn");
        ConfiguratorLogger.debug(getClass(), "javac " + args);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rc;
        try
        {
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            if (javac != null)
            {
                // Output and error both go to one buffer, so messages keep the order in which the
                // compiler wrote them.
                rc = javac.run(null, out, out, args.toArray(new String[args.size()]));
            }
            else
            {
                // A process needs the command itself first, so it is taken back from m_args[0].
                // The output is drained before waitFor so that a full pipe cannot stall the child
                // process.
                args.add(0, m_args[0]);
                Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
                InputStream in = p.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                rc = p.waitFor();
            }
        }
        catch (Exception e)
        {
            ConfiguratorLogger.error(getClass(), "cannot run the java compiler", e);
            return "cannot run the java compiler: " + e;
        }
        if (rc == 0)
            return null;
        String msg = out.toString();
        ConfiguratorLogger.error(getClass(), "rule compilation failed:\n" + msg);
        // If the compiler wrote nothing, the exit code is reported so that a failure still gives a
        // non-null result.
        return msg.length() > 0 ? msg : "javac exit code " + rc;
    }

    /** The class path entries of the running application. */
    protected String getApplicationClassPath()
    {
        // A LinkedHashSet removes duplicate entries and keeps them in the order they were found:
        // code sources first, then class loader URLs, then java.class.path.
        Set<String> entries = new LinkedHashSet<String>();
        Class[] used = { AbstractConfigRule.class, com.selnolia.api.appservices.rulesEngine.IRule.class,
                         com.selnolia.api.apps.configurator.IItemBean.class, com.selnolia.apps.configurator.main.ConfigState.class,
                         com.selnolia.apps.configurator.model.ConfigProperty.class };
        for (int i = 0; i < used.length; i++)
        {
            try
            {
                CodeSource cs = used[i].getProtectionDomain().getCodeSource();
                if (cs != null && cs.getLocation() != null)
                    addUrl(entries, cs.getLocation());
            }
            catch (SecurityException e)
            {
                ConfiguratorLogger.debug(getClass(), "no code source for " + used[i].getName());
            }
        }
        // Walks from the loader of the rule base class up through its parents, because in a
        // container the application classes are not on java.class.path. Only URLClassLoader
        // instances expose their URLs.
        for (ClassLoader cl = AbstractConfigRule.class.getClassLoader(); cl != null; cl = cl.getParent())
        {
            if (cl instanceof URLClassLoader)
            {
                URL[] urls = ((URLClassLoader)cl).getURLs();
                for (int i = 0; urls != null && i < urls.length; i++)
                    addUrl(entries, urls[i]);
            }
        }
        String jcp = System.getProperty("java.class.path");
        if (jcp != null)
        {
            String[] parts = jcp.split(File.pathSeparator);
            for (int i = 0; i < parts.length; i++)
                if (parts[i].length() > 0)
                    entries.add(parts[i]);
        }
        StringBuilder ret = new StringBuilder();
        for (String e : entries)
        {
            if (ret.length() > 0)
                ret.append(File.pathSeparator);
            ret.append(e);
        }
        return ret.toString();
    }

    protected void addUrl(Set<String> entries, URL url)
    {
        // Only file URLs can become class path entries. A URL that cannot be turned into a File is
        // logged at debug level and skipped.
        if (!"file".equals(url.getProtocol()))
            return;
        try
        {
            entries.add(new File(url.toURI()).getAbsolutePath());
        }
        catch (Exception e)
        {
            ConfiguratorLogger.debug(getClass(), "class path entry skipped: " + url);
        }
    }
}
