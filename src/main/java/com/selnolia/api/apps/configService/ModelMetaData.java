package com.selnolia.api.apps.configService;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the model listing needs from a model file: the name and type attributes of its model
 * element and the file path relative to the locale folder.
 */
public class ModelMetaData {
	protected String m_modelName = null;
	protected String m_type = null;
	protected String m_relativeModelFile = null;

	public ModelMetaData(String modelName, String type, String relativeModelFile) {
		m_modelName = modelName;
		m_type = type;
		m_relativeModelFile = relativeModelFile;
	}

	public String getModelName() {
		return m_modelName;
	}

	/**
	 * The type code of the model element; "0" (a model) when the attribute is absent.
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * The file path relative to the locale folder, with "/" separators and the ".xml" suffix.
	 */
	public String getRelativeModelFile() {
		return m_relativeModelFile;
	}

	/**
	 * Reads the metadata from the first model element of a file and stops parsing there.
	 */
	public static class Parser {
		private static final String DONE = "model element read";

		/**
		 * @return the metadata, or null when the file has no model element
		 */
		public ModelMetaData getModelData(String rootDir, String modelFileAbsPath) throws Exception {
			// An array, so the anonymous handler can write its results into it.
			final String[] found = new String[2];
			DefaultHandler handler = new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
					// The qualified name is compared, so a prefixed element such as "x:model" does
					// not match.
					if ("model".equals(qName)) {
						found[0] = attrs.getValue("name");
						found[1] = attrs.getValue("type");
						// Throwing ends the parse at the first model element. The marker message
						// tells this stop apart from real parse errors.
						throw new SAXException(DONE);
					}
				}
			};
			File file = new File(modelFileAbsPath);
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
			} catch (SAXException ex) {
				// Any other SAX error, including one from a malformed file, is passed on.
				if (!DONE.equals(ex.getMessage())) {
					throw ex;
				}
			}
			// A model element with neither attribute counts as absent and also gives null.
			if (found[0] == null && found[1] == null) {
				return null;
			}
			// For example, root "/m" and file "/m/org/a/m.xml" give "org/a/m.xml".
			String relative = new File(rootDir).getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath())
					.toString().replace(File.separatorChar, '/');
			// The name may still be null when only the type was present.
			return new ModelMetaData(found[0], found[1] == null ? "0" : found[1], relative);
		}
	}
}
