/*
 * Checks how DataEnvelopeUtils packs picture bytes. getData reads the certificate at getCertPath
 * and returns a 112-byte header followed by a CMS enveloped-data structure for that certificate's
 * key. The first test writes its own certificate, opens the envelope with the matching private key
 * and checks the plaintext layout. The second uses the certificate from the hjdata assets, and the
 * third checks read on a 3000-byte stream and an empty one.
 */
package com.valletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valletor.utils.DataEnvelopeUtils;
import com.valletor.utils.FileUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataEnvelopeUtilsTest {

    @Test
    public void aHeaderOf112BytesThenAnEnvelopeForTheCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Provider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        // A key on the sm2p256v1 curve through BouncyCastle, put in a self-signed certificate
        // signed with SHA256withECDSA and valid for one day.
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=test");
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(bc).build(keys.getPrivate())).getEncoded();
        // Written where getData reads it; the parent folder is created first.
        File certFile = new File(DataEnvelopeUtils.getCertPath(app));
        certFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(certFile)) {
            out.write(cert);
        }

        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        byte[] data = DataEnvelopeUtils.getData(app, picture);
        // The first 32 header bytes are ASCII: "CTID0001" (8), then 17 digits, then "0000101" (7),
        // 8 + 17 + 7 = 32.
        String header = new String(data, 0, 32, StandardCharsets.US_ASCII);
        assertTrue(header, header.matches("CTID0001\\d{17}0000101"));
        // Bytes 32 to 111, 80 in all, must be zero.
        assertArrayEquals(new byte[80], Arrays.copyOfRange(data, 32, 112));

        // The envelope starts right after the 112-byte header. Its first recipient is opened as a
        // key-agreement recipient because the certificate holds an EC key.
        RecipientInformation recipient = new CMSEnvelopedData(Arrays.copyOfRange(data, 112, data.length))
                .getRecipientInfos().getRecipients().iterator().next();
        byte[] plain = recipient.getContent(new JceKeyAgreeEnvelopedRecipient(keys.getPrivate()).setProvider(bc));
        // The plaintext is 18 ASCII digits followed by the picture bytes unchanged.
        assertTrue(new String(plain, 0, 18, StandardCharsets.US_ASCII).matches("\\d{18}"));
        assertArrayEquals(picture, Arrays.copyOfRange(plain, 18, plain.length));
    }

    @Test
    public void theShippedCertificateIsCopiedWithTheModelAndPacks() {
        Application app = RuntimeEnvironment.getApplication();
        String certPath = DataEnvelopeUtils.getCertPath(app);
        // Copies the hjdata assets into the certificate's folder; an output longer than 112 bytes
        // shows an envelope followed the header.
        FileUtil.copyAssets(app, "hjdata", new File(certPath).getParent());
        assertTrue(DataEnvelopeUtils.getData(app, new byte[]{1, 2, 3}).length > 112);
    }

    @Test
    public void readTakesTheWholeStreamAndClosesIt() throws Exception {
        // All 3000 bytes must come back, and close must be called on the stream.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        boolean[] closed = {false};
        // close is overridden to record the call, since ByteArrayInputStream's own close has no
        // visible effect.
        InputStream in = new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        assertArrayEquals(bytes, DataEnvelopeUtils.read(in));
        assertTrue(closed[0]);
        // An empty stream yields an empty array.
        assertEquals(0, DataEnvelopeUtils.read(new ByteArrayInputStream(new byte[0])).length);
    }
}
