/*
 * Holds the attributes of one certificate as plain strings, one field each, with no parsing or
 * checks. Every field starts null and keeps whatever its setter received, empty strings included.
 * Its only behaviour beyond accessors is toString, which lists the fields by reflection.
 */
package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Atributs del certificat que retorna PSIS.
 */
public class PsisEntity {

	private String title;

	private String certificatePolicies;

	private String certificateType;

	private String classificationLevel;

	private String issuerDistinguishedName;

	private String vinculatedCompanyCIF;

	private String department;

	private String keyOwnerNIF;

	private String keyUsages;

	/**
	 * Kept as text, so its exact form, such as leading zeros or letter case, is preserved rather
	 * than converted to a number.
	 */
	private String serialNumber;

	private String commonName;

	private String givenName;

	private String surname;

	private String subjectEmail;

	private String subjectPublicKeyAlgorithm;

	private String version;

	private String organizationName;

	public String getTitle() {
		return title;
	}

	/**
	 * Each setter stores its argument as given, null or empty included, and touches no other
	 * field.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getCertificatePolicies() {
		return certificatePolicies;
	}

	public void setCertificatePolicies(String certificatePolicies) {
		this.certificatePolicies = certificatePolicies;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}

	public String getClassificationLevel() {
		return classificationLevel;
	}

	public void setClassificationLevel(String classificationLevel) {
		this.classificationLevel = classificationLevel;
	}

	public String getIssuerDistinguishedName() {
		return issuerDistinguishedName;
	}

	public void setIssuerDistinguishedName(String issuerDistinguishedName) {
		this.issuerDistinguishedName = issuerDistinguishedName;
	}

	public String getVinculatedCompanyCIF() {
		return vinculatedCompanyCIF;
	}

	public void setVinculatedCompanyCIF(String vinculatedCompanyCIF) {
		this.vinculatedCompanyCIF = vinculatedCompanyCIF;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getKeyOwnerNIF() {
		return keyOwnerNIF;
	}

	public void setKeyOwnerNIF(String keyOwnerNIF) {
		this.keyOwnerNIF = keyOwnerNIF;
	}

	public String getKeyUsages() {
		return keyUsages;
	}

	public void setKeyUsages(String keyUsages) {
		this.keyUsages = keyUsages;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSubjectEmail() {
		return subjectEmail;
	}

	public void setSubjectEmail(String subjectEmail) {
		this.subjectEmail = subjectEmail;
	}

	public String getSubjectPublicKeyAlgorithm() {
		return subjectPublicKeyAlgorithm;
	}

	public void setSubjectPublicKeyAlgorithm(String subjectPublicKeyAlgorithm) {
		this.subjectPublicKeyAlgorithm = subjectPublicKeyAlgorithm;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	@Override
	public String toString() {
		// reflectionToString reads each of the seventeen fields in SHORT_PREFIX_STYLE, so a new
		// instance prints as PsisEntity[title=<null>,...,organizationName=<null>], with unset
		// fields shown as <null>. The output includes the NIF, name and email values, so logging
		// an instance writes all of them.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
