/*
 * Turns a PSIS header into a PsisEntity in two steps that callers chain. decode Base64-decodes the
 * header and decompresses the bytes with Decompressor (ZIP, then GZIP) into XML text. parse reads
 * that XML into a VerifyResponse, flattens its attributes into a name-to-value map, and copies a
 * fixed set of certificate attributes into the entity. An empty header gives an empty string from
 * decode, which parse then rejects with IllegalArgumentException.
 */
package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.beans.Attribute;
import cat.gencat.ctti.canigo.arch.security.provider.gicar.psis.beans.VerifyResponse;

import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe encarregada de fer el parser de la resposta com a PsisEntity.
 */
public class PsisResponseParser {

	private static Logger logger = LoggerFactory.getLogger(PsisResponseParser.class);

	/**
	 * Funcio que decodifica el header en String.
	 * @param headerString el header codificat en Base64 i comprimit
	 * @return l'XML descomprimit, o buit si no hi ha dades
	 * @throws IOException
	 **/
	public String decode(final String headerString) throws IOException {
		// 1. Base64 decoder
		if (StringUtils.isEmpty(headerString)){
			if (logger.isDebugEnabled()){
				logger.debug("empty header");
			}
			// A null or empty header returns before any decoding is done.
			return "";
		}
		final byte[] bs = new PsisBase64Decoder().decode(headerString);
		// getLength counts a null array as 0, so a null decode result is handled the same way as
		// an empty one.
		final int length = ArrayUtils.getLength(bs);

		// 2. ZIP/GZIP decoder
		if (length == 0){
			logger.warn("bs length: {}", length);
		}
		else if (logger.isDebugEnabled()){
			logger.debug("bs length: {}",length);
		}
		// A ByteArrayInputStream is used because Decompressor calls reset before both its ZIP and
		// GZIP attempts, and this stream can rewind to the start each time.
		final String out = (length == 0) ? "" : new Decompressor().toString(new ByteArrayInputStream(bs));
		if (logger.isDebugEnabled()){
			logger.debug("Unparsed xml: {}", out);
		}
		return out;
	}

	/**
	 * Funcio per parsejar a objecte PsisEntity.
	 * 
	 * @param xml l'XML de resposta a parsejar.
	 * @return un PsisEntity
	 * @throws an IOException exception
	 */
	public PsisEntity parse(final String xml) throws IOException {
		if (StringUtils.isEmpty(xml)){
			throw new IllegalArgumentException();
		}

		final Map<String, String> m = getAttributesMapFromXml(xml);

		if (m.isEmpty()) {
			// Thrown when no attribute in the response carries a value, because attributes without
			// an AttributeValue are filtered out of the map.
			throw new IllegalArgumentException("Invalid XML");
		}

		final PsisEntity pojo = new PsisEntity();
		// Each get call throws IllegalArgumentException with the key as its message if that
		// attribute is absent. All seventeen attributes below are therefore required, and the
		// first missing one stops the parse.
		pojo.setTitle(get(m, "urn:catcert:psis:certificateAttributes:Title"));
		pojo.setCertificatePolicies(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:CertificatePolicies"));
		pojo.setCertificateType(get(m, "urn:catcert:psis:certificateAttributes:CertificateType"));
		pojo.setClassificationLevel(get(m, "urn:catcert:psis:certificateAttributes:ClassificationLevel"));
		pojo.setIssuerDistinguishedName(get(m,
				"urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:IssuerDistinguishedName:commonName"));
		pojo.setVinculatedCompanyCIF(get(m, "urn:catcert:psis:certificateAttributes:VinculatedCompanyCIF"));
		pojo.setDepartment(get(m, "urn:catcert:psis:certificateAttributes:Department"));
		pojo.setKeyOwnerNIF(get(m, "urn:catcert:psis:certificateAttributes:KeyOwnerNIF"));
		pojo.setKeyUsages(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:KeyUsages"));
		pojo.setSerialNumber(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SerialNumber"));
		pojo.setCommonName(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectDistinguishedName:commonName"));
		pojo.setGivenName(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectDistinguishedName:givenName"));
		pojo.setSurname(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectDistinguishedName:surname"));
		pojo.setSubjectEmail(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectEmail"));
		pojo.setSubjectPublicKeyAlgorithm(get(m,
				"urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectPublicKeyAlgorithm"));
		pojo.setVersion(get(m, "urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:Version"));
		pojo.setOrganizationName(get(m,
				"urn:oasis:names:tc:dss:1.0:profiles:XSS:certificateAttributes:SubjectDistinguishedName:organizationName"));
		
		if (logger.isDebugEnabled()){
			logger.debug("pojo {}", pojo);
		}
		
		return pojo;
	}

	/**
	 * Maps each attribute Name to the value held in its AttributeValue, skipping attributes whose
	 * AttributeValue is null.
	 */
	private Map<String, String> getAttributesMapFromXml(final String xml) throws IOException {
		final XMLInputFactory input = new WstxInputFactory();
		// With namespace awareness off, element names keep their prefixes, so bean names such as
		// "dss:OptionalOutputs" and "urn1:AttributeValue" match literally. External entities and
		// DTDs are also turned off.
		input.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
		input.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		input.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	
		final XmlMapper xmlMapper = new XmlMapper(new XmlFactory(input, new WstxOutputFactory()));
		// Elements with no matching bean property are skipped instead of causing a failure.
		xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		final VerifyResponse verifyResponse = xmlMapper.readValue(xml, VerifyResponse.class);
	
		// Collectors.toMap throws IllegalStateException if two kept attributes share a Name, and
		// NullPointerException if a kept value is null.
		return verifyResponse.getOptionalOutputs().getAttributes().stream().filter(a -> a.getAttributeValue() != null)
				.collect(Collectors.toMap(Attribute::getName, a -> a.getAttributeValue().getValue()));
	}

	/**
	 * Looks up a required value and throws IllegalArgumentException naming the key when it is
	 * absent. The finally block logs the key and value at debug level in both cases, with null as
	 * the value when the lookup fails.
	 */
	private String get(final Map<String, String> m, final String k) {
		String v = null;
		try {
			v = m.get(k);
			if (v == null) {
				throw new IllegalArgumentException(k);
			}
			return v;
		}
		finally {
			if (logger.isDebugEnabled()){
				logger.debug("value for key {} is: {}", k, v);
			}
		}
	}
}
