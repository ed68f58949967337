/*
 * Collects signing inputs through chained with* calls and turns them into a new SignerInfo in
 * build, which requires a digest algorithm, a certificate and a private key. Signing time and
 * content type are kept in fields and also appended as signed attributes to the same list that
 * withSignedAttributes extends. That list and the unsigned one are handed to SignerInfo as they
 * are, not copied.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.x509.AlgorithmId;
import by.peltelin.crypto.conscrypt.x509.AlgotithmAliase;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignerInfoBuilder {
    private PrivateKey privateKey;
    private X509Certificate signerCertificate;
    private AlgorithmId digestAlgorithm;
    private Date signingTime;
    private PKCS7ContentType contentType;
    /**
     * build passes this list directly, so every SignerInfo built here shares it. Later additions
     * show up in those objects' getSignedAttributes, but they are not added to their native
     * handles.
     */
    private List<PKCS9Attribute> signedAttributes = new ArrayList<PKCS9Attribute>();
    private List<PKCS9Attribute> attributes = new ArrayList<PKCS9Attribute>();
    private byte[] prehashedDigest;

    private SignerInfoBuilder() {
        super();
    }

    public static SignerInfoBuilder newBuilder() {
        return new SignerInfoBuilder();
    }

    /**
     * Sets the key first, then the certificate; each simply overwrites any earlier value.
     */
    public SignerInfoBuilder withCredentials(PrivateKey key, X509Certificate certificate) {
        withPrivateKey(key);
        withCertificate(certificate);
        return this;
    }

    public SignerInfoBuilder withCertificate(X509Certificate certificate) {
        this.signerCertificate = certificate;
        return this;
    }

    public SignerInfoBuilder withPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public SignerInfoBuilder withDigestAlgorithm(AlgorithmId digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
        return this;
    }

    /**
     * Resolves the argument through AlgotithmAliase.aliaseToName and then AlgorithmId.get, which
     * may throw NoSuchAlgorithmException.
     */
    public SignerInfoBuilder withDigestAlgorithm(String digestAlgorithmOidOrName) throws NoSuchAlgorithmException{
        return withDigestAlgorithm(AlgorithmId.get(AlgotithmAliase.aliaseToName(digestAlgorithmOidOrName)));
    }

    /**
     * Only stores the bytes for SignerInfo.getDigest; nothing checks them against the digest
     * algorithm.
     */
    public SignerInfoBuilder withDigest(byte[]digest) throws NoSuchAlgorithmException{
        this.prehashedDigest = digest;
        return this;
    }

    public SignerInfoBuilder withCurrentSigningTime() {
        return withSigningTime(new Date());
    }

    /**
     * Appends rather than replaces, so calling this twice adds two signing-time attributes while
     * the field keeps only the last date.
     */
    public SignerInfoBuilder withSigningTime(Date date) {
        this.signingTime = date;
        signedAttributes.add(PKCS9AttributeBuilder.buildSigningTime(date));
        return this;
    }

    /**
     * Like withSigningTime, repeated calls append one content-type attribute each, and the field
     * keeps the last type.
     */
    public SignerInfoBuilder withContentType(PKCS7ContentType type) {
        this.contentType = type;
        signedAttributes.add(PKCS9AttributeBuilder.buildContentType(type));
        return this;
    }

    public SignerInfoBuilder withSignedAttributes(List<PKCS9Attribute> signedAttributes) {
        this.signedAttributes.addAll(signedAttributes);
        return this;
    }

    public SignerInfoBuilder withAttributes(List<PKCS9Attribute> attributes) {
        this.attributes.addAll(attributes);
        return this;
    }

    /**
     * Checks run in the order digest algorithm, certificate, private key, so when all three are
     * missing the message names the digest algorithm. Signing time, content type and the prehashed
     * digest are optional.
     */
    public SignerInfo build() throws BuilderException, InvalidKeyException, IOException, GeneralSecurityException {
        if (digestAlgorithm == null) {
            throw new BuilderException("digest algorithm required");
        }

        if (signerCertificate == null) {
            throw new BuilderException("sertificate required");
        }

        if (privateKey == null) {
            throw new BuilderException("private key required");
        }

        return new SignerInfo(signerCertificate, privateKey, digestAlgorithm,
                signedAttributes, attributes, prehashedDigest);
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    public AlgorithmId getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public PKCS7ContentType getContentType() {
        return contentType;
    }

    public List<PKCS9Attribute> getSignedAttributes() {
        return signedAttributes;
    }

    public List<PKCS9Attribute> getAttributes() {
        return attributes;
    }
}
