package com.ibm.configurator.jackson.annotation.introspector;

import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlAnnotationIntrospector;
import com.ibm.configurator.jackson.annotation.JsonOnly;

/**
 * The XML annotation introspector of the model mappers: it reads the Jackson and Jackson XML
 * annotations as usual and leaves members marked {@link JsonOnly} out of XML.
 * <p>
 * It replaces the introspector that the mapper's JacksonXmlModule installed, so it carries that
 * module's setting in its place: lists are not wrapped unless annotated so (both users configure
 * their module with setDefaultUseWrapper(false)).
 */
public class XmlAnnotationIntrospector extends JacksonXmlAnnotationIntrospector {

	private static final long serialVersionUID = 1L;

	public XmlAnnotationIntrospector() {
		// Passing true here would wrap every unannotated list in an extra element.
		super(false);
	}

	@Override
	public boolean hasIgnoreMarker(AnnotatedMember m) {
		// Members marked JsonOnly are dropped even when they carry no other ignore marker; the
		// superclass still honours the usual Jackson ignore annotations.
		return m.hasAnnotation(JsonOnly.class) || super.hasIgnoreMarker(m);
	}
}
