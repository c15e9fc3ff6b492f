/*
 * Checks that PsisResponseParser turns a compressed, base64-encoded PSIS response back into the
 * expected XML text, and that parsing that XML fills a PsisEntity with the expected certificate
 * fields. Both tests load their fixtures from the classpath, named after this class's simple name
 * plus a suffix. The decode output is therefore compared with the same .xml fixture that testParse
 * feeds into parse. A fresh parser is built before each test, so the two tests share no parser
 * state.
 */
package cat.gencat.ctti.canigo.arch.security.provider.gicar.psis;

import cat.gencat.ctti.canigo.arch.test.BaseTest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunListener;
import org.junit.runners.MethodSorters;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunListener.ThreadSafe
public class PsisResponseParserTest extends BaseTest {

    /**
     * Reassigned by setup before every test method, so each test starts from a new parser.
     */
    PsisResponseParser instance;

    @Before
    public void setup() {

        this.instance = new PsisResponseParser();

    }

    /**
     * Test of decode method, of class PsisResponseParser.
     */
    @Test
    public void testDecode() throws IOException{

        // The plain XML fixture is the expected value for both assertions: the zip and the gzip
        // fixtures must each decode to exactly this text.
        String xml = readResource(".xml");

        Assert.assertEquals(xml, this.instance.decode(readResource("-zip.base64")));
        Assert.assertEquals(xml, this.instance.decode(readResource("-gzip.base64")));

    }

    /**
     * Test of parse method, of class PsisResponseParser.
     */
    @Test
    public void testParse() throws IOException {

        String xml = readResource(".xml");

        PsisEntity psisEntity = this.instance.parse(xml);

        Assert.assertNotNull(psisEntity);

        Assert.assertNotNull(psisEntity.getTitle());
        // Accented characters are written as Unicode escapes so the expected values do not depend
        // on the source file's encoding; the fixture itself is read as UTF-8.
        Assert.assertEquals("C\u00e0rrec de prova", psisEntity.getTitle());
        Assert.assertEquals("1.3.6.1.4.1.15096.1.3.1.81.2.4",
                psisEntity.getCertificatePolicies());
        Assert.assertEquals("Corporativo de persona f\u00edsica",
                psisEntity.getCertificateType());
        Assert.assertEquals("4", psisEntity.getClassificationLevel());
        Assert.assertEquals("EC-SAFP", psisEntity.getIssuerDistinguishedName());
        Assert.assertEquals("Q0000000C", psisEntity.getVinculatedCompanyCIF());
        Assert.assertEquals("Departament de prova", psisEntity.getDepartment());
        Assert.assertEquals("00000000C", psisEntity.getKeyOwnerNIF());
        Assert.assertEquals("digitalSignature,nonRepudiation", psisEntity.getKeyUsages());
        Assert.assertEquals("101517613294820238970587798414002567257",
                psisEntity.getSerialNumber());
        Assert.assertEquals("CPISR-1 C Persona F\u00edsica de la Pe\u00e7a de Proves",
                psisEntity.getCommonName());
        Assert.assertEquals("Persona F\u00edsica", psisEntity.getGivenName());
        Assert.assertEquals("de la Pe\u00e7a de Proves", psisEntity.getSurname());
        Assert.assertEquals("correue@catcert.cat", psisEntity.getSubjectEmail());
        Assert.assertEquals("RSA", psisEntity.getSubjectPublicKeyAlgorithm());
        Assert.assertEquals("3", psisEntity.getVersion());
        Assert.assertEquals("Organitzaci\u00f3 de prova", psisEntity.getOrganizationName());

    }

    // Private methods

    private String readResource(String suffix) throws IOException {

        // The relative resource name resolves against this class's package, so the suffix
        // "-gzip.base64" looks for PsisResponseParserTest-gzip.base64 beside the class on the test
        // classpath.
        return IOUtils.toString(
            this.getClass().getResourceAsStream(this.getClass().getSimpleName() + suffix),
            StandardCharsets.UTF_8);

    }

}
