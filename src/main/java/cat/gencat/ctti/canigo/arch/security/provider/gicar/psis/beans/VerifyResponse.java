package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.beans;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * VerifyResponse bean
 */
public class VerifyResponse {

	@JacksonXmlProperty(localName = "dss:OptionalOutputs")
	private OptionalOutputs optionalOutputs;

	/**
	 * @return the optionalOutputs
	 */
	public OptionalOutputs getOptionalOutputs() {
		return optionalOutputs;
	}

	/**
	 * @param optionalOutputs the optionalOutputs to set
	 */
	public void setOptionalOutputs(OptionalOutputs optionalOutputs) {
		this.optionalOutputs = optionalOutputs;
	}

}
