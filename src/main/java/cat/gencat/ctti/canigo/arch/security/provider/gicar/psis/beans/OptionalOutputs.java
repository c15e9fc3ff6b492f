/*
 * Jackson XML binding target for a list of certificate attributes.
 */
package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.beans;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * OptionalOutputs bean
 */
public class OptionalOutputs {

	/**
	 * useWrapping=false maps each urn1:Attribute element, a direct child with no wrapper element,
	 * to one list entry; the list stays null when none appears.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "urn1:Attribute")
	private List<Attribute> attributes;

	/**
	 * @return the attributes
	 */
	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

}
