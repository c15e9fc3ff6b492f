package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.beans;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * AttributeValue bean
 */
public class AttributeValue {

	@JacksonXmlText
	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
