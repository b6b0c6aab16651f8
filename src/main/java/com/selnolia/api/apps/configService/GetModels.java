package com.selnolia.api.apps.configService;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.ibm.configurator.dataobjects.ModelGroupElement;
import com.ibm.configurator.dataobjects.Models;
import com.ibm.configurator.dataobjects.ModelsGroup;
import com.ibm.configurator.dataobjects.ModelsModel;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.nio.file.Path;

/**
 * Lists configurator model groups and models under one organization's folder, either as a
 * ServiceDocument tree or as a Models data object. The traversal depth is kept in a field, so one
 * instance must not serve two calls at once.
 */
public class GetModels extends BaseService {
	
	/**
	 * Deepest level reached by the last traversal. It is reset at the start of each public call
	 * and reported as its Depth.
	 */
	int m_traversalDepth = 0;
	private String parentOfModelDir = null;
	private String encodedOrgCode = null;

	/**
	 * The default constructor.
	 * @param modelDir - The top of the configurator model hierarchy is {modelDir}/{org}/......
	 * @param rootDirWithoutOrg - The parent of the model folder top is used for conversion to relevant relative paths.
	 * @param encodedOrgCode The Organization code to be used when constructing absolute model paths.
	 */ 
	public GetModels(String modelDir, String rootDirWithoutOrg,String encodedOrgCode){
		super (modelDir);
		this.parentOfModelDir = rootDirWithoutOrg;
		this.encodedOrgCode = encodedOrgCode;
	}
	/**
	 * Produces the XML document.
	 * @param startingGroup - The configurator model group whose sub-contents are to be returned.
	 * @param depth - Maximum depth until which sub-contents are to be returned.
	 * @param lang - The language identifier to be returned.
	 * @param cntry - The country identifier to be returned.
	 * @return An instance of ServiceNode object containing the model groups & models information, appropriately nested.
	 * @throws InvalidModelPathException
	 * @throws InvalidModelTypeException
	 */
	public ServiceDocument getModels(String startingGroup, int depth, String lang, String cntry) throws InvalidModelPathException,
																									InvalidModelTypeException{
		File dir = null;
		// A null group means the organization root. Backslashes become slashes so the prefix
		// checks below work on one separator.
		String group = (startingGroup == null) ? "/" : startingGroup.replace('\\', '/');
		m_traversalDepth = 0;
		// A leading slash is dropped, so "/org/a" and "org/a" resolve alike and "/" becomes empty,
		// which selects m_modelDir.
		if(group.startsWith("/")) group = group.substring(1);
		//.. A non-empty group must lie under the organization's folder
		if(group.length() > 0 && !group.startsWith(encodedOrgCode)) throw new InvalidModelPathException("Invalid model group:"+group);
		if(group.length() > 0)
			dir = new File(parentOfModelDir,group);
		else
			dir = new File(m_modelDir);
		// The prefix check alone lets "org/../other" through. Normalizing the resolved path
		// catches ".." segments that climb out of the organization folder.
		if(group.length() > 0 && !isWithinOrgFolder(dir))
			throw new InvalidModelPathException("Invalid model group:"+group);
		if(!dir.exists() || !dir.isDirectory())
			throw new InvalidModelPathException("Invalid model group:"+dir.getAbsolutePath());
		ServiceDocument node = new ServiceDocument ("Models");
		node.addAttribute("ModelsGroup", group);
		node.addAttribute("Language",lang);
		node.addAttribute("Country",cntry);
		
		// Recursion starts at level 1, so a search that finds nothing still reports Depth 1.
		getModels(node,lang, cntry, dir,depth,1);
		node.addAttribute("Depth",m_traversalDepth); // actual traversal depth.
		return node;
	}
	/**
	 * Produces an instance of Models object.
	 * @param startingGroup - The starting group in which models should be searched. If null, all models
	 * 			under the current organization are searched.
	 * @param catalogOrgnizationCode - The current organization code.
	 * @param depth - The depth of the model hierarchy to be navigated.
	 * @param language - The language in which models should be returned.
	 * @param country - The country for which models should be returned.
	 * @return An instance of models data object containing the models metadata, appropriately nested.
	 * @throws InvalidModelPathException - If the starting group, resolved with Organization Code (converted if necessary), 
	 * 										does not exist.
	 * @throws InvalidModelTypeException - If the models' metadata is specified with an invalid type.
	 */
	public Models getModelsObject(String startingGroup, String catalogOrgnizationCode, int depth, 
													final String language,final String country)
																	throws InvalidModelPathException,
																	InvalidModelTypeException{
		File dir = null;
		m_traversalDepth = 0;
		// Here groups are dotted names, such as "org.cat.sub" for org/cat/sub. Dots become
		// slashes, so a folder name holding a dot cannot be addressed this way.
		String group = (startingGroup == null) ? "/" : startingGroup.replace('.','/');
		if(group.startsWith("/")) group = group.substring(1);
		//..The condition below enables providing models group with or without organization code as prefix
		if(group.length() > 0 && !group.startsWith(encodedOrgCode)) group = encodedOrgCode +
			"/" +startingGroup.replace(".", "/");
		if(group.length() > 0)
			dir = new File(parentOfModelDir,group);
		else
			dir = new File(m_modelDir);
		// This confines the resolved folder to the organization, even when the input already
		// carried its prefix.
		if(group.length() > 0 && !isWithinOrgFolder(dir))
			throw new InvalidModelPathException("Invalid model group:"+group);
		if(!dir.exists() || !dir.isDirectory())
			throw new InvalidModelPathException("Invalid model group:"+dir.getAbsolutePath());
		final Models modelObject = new Models();
		modelObject.setGroup(group);
		modelObject.setLanguage(language);
		modelObject.setCountry(country);
		getModelsObject(modelObject, language, country, dir, depth, 1);
		modelObject.setDepth(m_traversalDepth);
		return modelObject;
	}
	
	/**
	 * This compares whole path segments after normalizing. For an organization "org1", the folder
	 * ".../org10" is not within it.
	 */
	private boolean isWithinOrgFolder(File dir) {
		Path base = new File(parentOfModelDir, encodedOrgCode).toPath().toAbsolutePath().normalize();
		Path target = dir.toPath().toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	/**
	 * Returns the number of models and groups added at all levels below dir. A maxdepth of 0 adds
	 * nothing, a negative maxdepth has no limit, and a positive one stops descending at that
	 * level.
	 */
	private int getModels(ServiceNode ret, String language, String country, File dir, int maxdepth, int curDepth) throws InvalidModelTypeException {
		int count = 0;
		if(curDepth > m_traversalDepth)
			m_traversalDepth = curDepth;
		// The depth is recorded before this check, so even a zero depth reports level 1.
		if(maxdepth == 0) return count;
		// listFiles returns null when dir cannot be read. The public callers verify that the top
		// folder is a directory first.
		File[] contents = dir.listFiles();
		if(contents == null) return count;
		for(int i=0;i<contents.length;i++) {
			String name = contents[i].getName();
            if (contents[i].isFile() && name.endsWith(".xml")) {
                try {
                    ModelMetaData aModel = m_parser.getModelData(parentOfModelDir, contents[i].getAbsolutePath());
                    if (aModel != null) {
                        String type = aModel.getType();
                        String path = aModel.getRelativeModelFile();
                        // An unknown type is thrown inside the try, so it is caught by the
                        // Throwable handler below. The file is logged and skipped, and the
                        // declared exception never leaves this loop.
                        if(getModelType(type) == null) {
                            throw new InvalidModelTypeException("Invalid Model Type:"+type);
                        }
                        // Only type "0" models are listed. Other valid types are parsed and then
                        // silently left out.
                        if (type.equals(Integer.toString(0))) {
                            if (path.endsWith(".xml")) {
                                // The ".xml" suffix is removed from the path, so "org/a/m.xml"
                                // becomes "org/a/m".
                                path = path.substring(0, path.length() - 4);
                            }
                            ServiceNode child = new ServiceNode("Model");
                            child.addAttribute("Name", aModel.getModelName());
                            child.addAttribute("Path", path);
                            child.addAttribute("Type", getModelType(type));
                            child.addAttribute("Language", language);
                            child.addAttribute("Country", country);
                            ret.addChild(child);
                            count++;
                        }
                    }
                } catch (Throwable ex) {
                    ConfiguratorLogger.error(getClass(), "Cannot parse " + contents[i].getAbsolutePath() + "; skiping!", ex);
                }
            } else if (contents[i].isDirectory() && !name.equals(".") && !name.equals("..")) {
                // process directories
                String path = constructPath(parentOfModelDir, contents[i]);
                ServiceNode group = new ServiceNode("ModelsGroup");
                // Folder names are stored encoded on disk, and only the display name is decoded.
                // The path keeps the encoded form.
                group.addAttribute("Name", FileNameUtil.decodeFileName(contents[i].getName()));
				group.addAttribute("Path",path);
				group.addAttribute("Language",language);
				group.addAttribute("Country",country);
				ret.addChild(group);

				// A group is added even when its children are not walked. It still counts as one
				// entry, with no sub-count.
				if(maxdepth < 0 || curDepth < maxdepth) {
					int subCount = getModels(group, language, country, contents[i], maxdepth, curDepth+1);
					count+=subCount;
				}
                count++;
            }
		}
		return count;
	}
	
	/**
	 * This mirrors getModels but fills ModelGroupElement objects. Any change to the filtering or
	 * depth rules has to be made in both.
	 */
	private int getModelsObject(final ModelGroupElement object, final String language, final String country,
										final File dir, final int maxdepth, final int curDepth) throws InvalidModelTypeException {
		int count = 0;
		if(curDepth > m_traversalDepth)
			m_traversalDepth = curDepth;
		if(maxdepth == 0) return count;
		File[] contents = dir.listFiles();
		if(contents == null) return count;
		for(int i=0;i<contents.length;i++) {
			String name = contents[i].getName();
            if (contents[i].isFile() && name.endsWith(".xml")) {
                try {
                    final ModelMetaData aModel = m_parser.getModelData(parentOfModelDir, contents[i].getAbsolutePath());
                    if (aModel != null) {
                        final String type = aModel.getType();
                        String path = aModel.getRelativeModelFile();
                        // As in getModels, this exception is caught and logged just below, so a
                        // bad type only skips its file.
                        if(getModelType(type) == null) {
                            throw new InvalidModelTypeException("Invalid Model Type:"+type);
                        }
                        if (type.equals(Integer.toString(0))) {
                            if (path.endsWith(".xml")) {
                                path = path.substring(0, path.length() - 4);
                            }
                            final ModelsModel modelObject = new ModelsModel();
                            modelObject.setName(aModel.getModelName());
                            modelObject.setPath(path);
                            modelObject.setLanguage(language);
                            modelObject.setCountry(country);
                            object.addChild(modelObject);
                            count++;
                        }
                    }
                } catch (Throwable ex) {
                    ConfiguratorLogger.error(getClass(), "Cannot parse " + contents[i].getAbsolutePath() + "; skiping!", ex);
                }
            } else if (contents[i].isDirectory() && !name.equals(".") && !name.equals("..")) {
                // process directories
                String path = constructPath(parentOfModelDir, contents[i]);
                final ModelsGroup modelsGroup = new ModelsGroup();
                modelsGroup.setName(FileNameUtil.decodeFileName(contents[i].getName()));
                modelsGroup.setPath(path);
                modelsGroup.setLanguage(language);
                modelsGroup.setCountry(country);
				object.addChild(modelsGroup);

				if(maxdepth < 0 || curDepth < maxdepth) {
					int subCount = getModelsObject(modelsGroup, language, country, contents[i], maxdepth, curDepth+1);
					count+=subCount;
				}
                count++;
            }
		}
		return count;
    }
}
