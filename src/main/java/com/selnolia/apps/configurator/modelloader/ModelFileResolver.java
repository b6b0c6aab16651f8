package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;

import org.xml.sax.InputSource;

/**
 * Finds a model file in the models folder of a locale: first below the folder of the catalog
 * organization (&lt;locale&gt;/&lt;encoded org&gt;/&lt;name&gt;), then directly below the locale
 * folder (&lt;locale&gt;/&lt;name&gt;), as model paths are given with or without the organization.
 */
public class ModelFileResolver
{
    protected String m_catalogOrgCode;
    protected File m_localeDir;
    protected File m_resolved = null;

    public ModelFileResolver(String catalogOrgCode, File localeDir)
    {
        m_catalogOrgCode = catalogOrgCode;
        m_localeDir = localeDir;
    }

    /** The source of the model file (its system id is the file's URI), or null if there is none. */
    public InputSource getInputSource(String relName)
    {
        // Reset first, so that a failed lookup never reports the previous file.
        m_resolved = null;
        File[] candidates = new File[] {
            m_catalogOrgCode == null ? null : new File(new File(m_localeDir, FileNameUtil.encodeFileName(m_catalogOrgCode)), relName),
            new File(m_localeDir, relName) };
        // Stops at the first hit, so the organization folder wins when both files exist.
        for (int i = 0; i < candidates.length && m_resolved == null; i++)
        {
            // isFile() keeps a directory of that name from matching.
            if (candidates[i] != null && candidates[i].isFile())
                m_resolved = candidates[i].getAbsoluteFile();
        }
        if (m_resolved == null)
        {
            ConfiguratorLogger.debug(getClass(), "model " + relName + " not found in " + m_localeDir);
            return null;
        }
        // A file URI as system id lets the parser resolve relative references against the file's
        // folder.
        return new InputSource(m_resolved.toURI().toString());
    }

    /** Absolute path of the file the last getInputSource found. */
    public String getResolvedName()
    {
        // Null before any lookup and after a failed one.
        return m_resolved == null ? null : m_resolved.getPath();
    }
}
