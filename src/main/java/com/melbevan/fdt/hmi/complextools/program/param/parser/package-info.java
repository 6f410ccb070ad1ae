/**
 * Elements of this package's JAXB classes that name no namespace of their own get the VSCS
 * namespace, written qualified.
 */
@XmlSchema(namespace = "urn:ford/pd/eese/vsem/VSCS/v1.0", elementFormDefault = XmlNsForm.QUALIFIED)
package com.melbevan.fdt.hmi.complextools.program.param.parser;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
