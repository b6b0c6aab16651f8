package com.selnolia.api.apps.configService;

import java.io.File;

/**
 * Common base of the services that work on the model folder tree.
 */
public class BaseService {
	/** Model type codes as read by ModelMetaData, and their display names. */
	protected static final String[] MODEL_TYPES = { "model", "class", "item" };

	protected String m_modelDir = null;
	protected ModelMetaData.Parser m_parser = new ModelMetaData.Parser();

	public BaseService(String modelDir) {
		m_modelDir = modelDir;
	}

	/**
	 * @return the display name of a model type code, or null when the code is not valid
	 */
	protected String getModelType(String typeCode) {
		try {
			// The trimmed code indexes MODEL_TYPES, so " 2 " gives "item". A null, non-numeric or
			// out-of-range code lands in the catch and gives null.
			return MODEL_TYPES[Integer.parseInt(typeCode.trim())];
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * The path of dir relative to parentOfModelDir, with "/" separators (for example "ORG/Bikes").
	 */
	protected String constructPath(String parentOfModelDir, File dir) {
		// Both paths are made absolute first because relativize needs two paths of the same kind.
		return new File(parentOfModelDir).getAbsoluteFile().toPath().relativize(dir.getAbsoluteFile().toPath())
				.toString().replace(File.separatorChar, '/');
	}
}
