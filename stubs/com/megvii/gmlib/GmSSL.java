package com.megvii.gmlib;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

/**
 * Stand-in for the GmSSL library's PKCS#7 packing (not its code), through BouncyCastle: a CMS
 * enveloped-data for the (SM2 curve) certificate's holder, with an ephemeral ECDH key agreement
 * wrapping an AES content key.
 */
public class GmSSL {
    private static final Provider BC = new BouncyCastleProvider();

    /** @return the DER enveloped-data, or null when the certificate cannot be read or used */
    public byte[] pkcs7Pack(String certPath, byte[] data) {
        try (InputStream in = new FileInputStream(certPath)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC).generateCertificate(in);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(((ECPublicKey) cert.getPublicKey()).getParams());
            KeyPair ephemeral = generator.generateKeyPair();
            CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
            envelope.addRecipientInfoGenerator(new JceKeyAgreeRecipientInfoGenerator(CMSAlgorithm.ECDH_SHA256KDF,
                    ephemeral.getPrivate(), ephemeral.getPublic(), CMSAlgorithm.AES128_WRAP).addRecipient(cert).setProvider(BC));
            return envelope.generate(new CMSProcessableByteArray(data),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build()).getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
