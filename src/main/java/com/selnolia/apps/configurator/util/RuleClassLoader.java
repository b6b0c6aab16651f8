package com.selnolia.apps.configurator.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the rule classes compiled for one model from the rules folder. A model whose rules are
 * compiled again gets a new loader, so the classes of the old version can be freed.
 */
public class RuleClassLoader extends URLClassLoader
{
    public RuleClassLoader(URL[] urls, ClassLoader parent)
    {
        // URLClassLoader asks the parent first, so a class of the same name on the parent's path
        // is loaded from there.
        super(urls, parent);
    }
}
