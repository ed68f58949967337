/*
 * Wraps a native PKCS#7 SignerInfo handle, either one read from a parsed PKCS7 through the
 * package-private long constructor or one created for signing from a certificate, private key,
 * digest algorithm and attribute lists. Signing time, content type, issuer, serial number and
 * subject key identifier are read from the native handle on each call, while the certificate, key,
 * digest algorithm and attribute lists live in Java fields. Verification enters through verify,
 * which picks the attached or detached path from the PKCS7 and the data argument and returns this
 * on success or null on failure. After native work on the handle, dummyTouch passes it through
 * DUMMY_touch and stores the result back.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.OpenSSLBIOInputStream;
import by.peltelin.crypto.conscrypt.OpenSSLKey;
import by.peltelin.crypto.conscrypt.OpenSSLKeyHolder;
import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateHolder;
import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;
import by.peltelin.crypto.conscrypt.ref.OpenSSLNativeResourceFinalizer;
import by.peltelin.crypto.conscrypt.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

// This class is *not* immutable
public class SignerInfo implements OpenSSLContext {
    // OpenSSL ASN.1 type tags
    private static final int V_ASN1_OCTET_STRING = 4;
    private static final int V_ASN1_OBJECT = 6;
    private static final int V_ASN1_UTCTIME = 23;

    /**
     * Native SignerInfo handle. Zero means there is none: the long constructor then skips
     * attribute loading, and free does nothing.
     */
    private transient long pkcs7SICtx;
    private AlgorithmId digestAlgorithmId;
    private List<PKCS9Attribute> signedAttributes;
    private List<PKCS9Attribute> attributes;
    private OpenSSLX509CertificateHolder issuerCert;
    private OpenSSLKey privateKey;
    /**
     * Digest supplied by the caller when signing. It is only stored and returned by getDigest, and
     * it is null for instances made from a native handle.
     */
    byte[] prehashedDigest;
    boolean need_del;

    /**
     * No finalizer is created here, so this object never frees the wrapped handle itself. Apart
     * from the handle and the signed attributes, every field stays null, so getAttributes,
     * getDigest, getIssuerCert and getDigestAlgorithmId return null; with a zero handle the
     * signed-attribute list is null too.
     */
    SignerInfo(long pkcsSignerInfoContext) {
        pkcs7SICtx = pkcsSignerInfoContext;
        if (pkcsSignerInfoContext != 0) {
            loadSignedAttributes();
            dummyTouch();
        }
    }

    /**
     * Release hook whose resourceFree frees the native SignerInfo through free. The public
     * constructor creates one right after allocating the handle.
     */
    private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {
        public MyResourceFinalizer(SignerInfo info) {
            super(info);
        }

        @Override
        public void resourceFree(long pkcs7SICtx) throws Throwable {
            SignerInfo.free(pkcs7SICtx);
        }
    }

    /**
     * Rebuilds the list from scratch on each call: message digest first, then content type, each
     * added only when the native lookup returns a nonzero attribute. Signing time is not included,
     * so read it with getSigningTime.
     */
    public void loadSignedAttributes(){
        // Only the message digest and content type signed attributes are loaded.
        signedAttributes = new ArrayList<PKCS9Attribute>();
        long contentDigest = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.MESSAGE_DIGEST_OID.getNid());
        if (contentDigest != 0) {
            signedAttributes.add(new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, V_ASN1_OCTET_STRING, contentDigest));
        }

        long contentType = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.CONTENT_TYPE_OID.getNid());
        if (contentType != 0) {
            signedAttributes.add(new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, V_ASN1_OBJECT, contentType));
        }
    }

    /**
     * Order matters here. setIssuerCert runs while the handle is still zero, so its
     * signer-identifier update is skipped and PKCS7_SIGNER_INFO_set supplies the certificate, key
     * and digest instead. Both attribute lists are iterated, so neither may be null.
     */
    public SignerInfo(X509Certificate certificate, PrivateKey privateKey,
                      AlgorithmId digestAlgorithmId, List<PKCS9Attribute> signedAttributes,
                      List<PKCS9Attribute> attributes, byte[] prehashedDigest)
            throws CertificateEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        setIssuerCert(certificate);
        setPrivateKey(privateKey);
        setDigestAlgorithmId(digestAlgorithmId);
        this.prehashedDigest = prehashedDigest;

        pkcs7SICtx = NativeCrypto.PKCS7_SIGNER_INFO_new();
        // Created before any later step can throw, so the handle is tied to a release hook even
        // when the digest lookup below fails.
        new MyResourceFinalizer(this);

        long digest = NativeCrypto.EVP_get_digestbynid(digestAlgorithmId.getOID().getNid());
        if (digest == 0) {
            throw new NoSuchAlgorithmException("Can not find message digest " + digestAlgorithmId);
        }

        NativeCrypto.PKCS7_SIGNER_INFO_set(pkcs7SICtx, issuerCert.getContext(),
                this.privateKey.getNativeRef().getNativeRef(), digest);

        // The certificate and key are touched only after the native call that used their handles.
        this.privateKey.getNativeRef().dummyTouch();
        issuerCert.dummyTouch();
        setSignedAttributes(signedAttributes);
        setAttribues(attributes);
        dummyTouch();
    }

    private static void free(long pkcs7SICtx) throws Throwable {
        if (pkcs7SICtx != 0) {
            NativeCrypto.PKCS7_SIGNER_INFO_free(pkcs7SICtx);
        }
    }

    public X509Certificate getIssuerCert() {
        return issuerCert;
    }

    private void setDigestAlgorithmId(AlgorithmId digestAlgorithmId) {
        this.digestAlgorithmId = digestAlgorithmId;
    }

    /**
     * Returns null when the signing-time attribute is absent, holds any type other than UTCTime,
     * or yields a zero UTCTime. Otherwise the native code fills a UTC calendar, and its instant is
     * returned.
     */
    public Date getSigningTime() {
        long signingTime = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.SIGNING_TIME_OID.getNid());
        Date ret = null;

        if (signingTime != 0 && NativeCrypto.ASN1_TYPE_get(signingTime) == V_ASN1_UTCTIME) {
            long asn1Time = NativeCrypto.ASN1_TYPE_get_ASN1_UTCTIME(signingTime);
            if (asn1Time != 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                NativeCrypto.ASN1_TIME_to_Calendar(asn1Time, calendar);
                ret = calendar.getTime();
            }
        }

        dummyTouch();

        return ret;
    }

    /**
     * Accepts the content-type attribute only when it holds an OBJECT. That object is mapped to a
     * NID and looked up with PKCS7ContentType.getByNid; an absent or differently typed attribute
     * gives null.
     */
    public PKCS7ContentType getContentType() {
        long contentType = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.CONTENT_TYPE_OID.getNid());
        PKCS7ContentType res = null;

        if (contentType != 0 && NativeCrypto.ASN1_TYPE_get(contentType) == V_ASN1_OBJECT) {
            int contentNid = NativeCrypto.OBJ_obj2nid(NativeCrypto.ASN1_TYPE_get_ASN1_OBJECT(contentType));
            res = PKCS7ContentType.getByNid(contentNid);
        }

        dummyTouch();
        return res;
    }

    /**
     * Returns the stored list itself. For signing instances that is the list passed in (the
     * builder's own list); for parsed ones it is the list built by loadSignedAttributes.
     */
    public List<PKCS9Attribute> getSignedAttributes() {
        return signedAttributes;
    }

    public List<PKCS9Attribute> getAttributes() {
        return attributes;
    }

    public AlgorithmId getDigestAlgorithmId() {
        return digestAlgorithmId;
    }

    public byte[] getDigest() {
       return prehashedDigest;
    }

    /**
     * Finding this signer's certificate inside p7 is left to PKCS7.getCertificate.
     */
    public X509Certificate getCertificate(PKCS7 p7) {
        return p7.getCertificate(this);
    }

    public byte[] getSubjectKeyIdentifier() {
        byte[] skid = NativeCrypto.PKCS7_skid_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return skid;
    }

    @Override
    public long getContext() {
        return pkcs7SICtx;
    }

    public byte[] getIssuer() {
        byte[] issuer = NativeCrypto.PKCS7_issuer_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return issuer;
    }

    public byte[] getSerialNumber() {
        byte[] serial = NativeCrypto.PKCS7_serial_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return serial;
    }

    /**
     * Wraps the certificate in a native holder. When a handle already exists, the native signer
     * identifier is updated from it; otherwise only the Java field changes.
     */
    public void setIssuerCert(X509Certificate issuerCert) throws CertificateEncodingException {
        this.issuerCert = new OpenSSLX509CertificateHolder(issuerCert);

        if (pkcs7SICtx != 0) {
            NativeCrypto.PKCS7_SIGNER_INFO_set_signer_identifier(pkcs7SICtx, this.issuerCert.getContext());
        }

        this.issuerCert.dummyTouch();
    }

    /**
     * The native key of an OpenSSLKeyHolder is reused directly. Any other key is converted with
     * OpenSSLKey.fromPrivateKey, which may throw InvalidKeyException.
     */
    private void setPrivateKey(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey instanceof OpenSSLKeyHolder) {
            this.privateKey = ((OpenSSLKeyHolder)privateKey).getOpenSSLKey();
        } else {
            this.privateKey = OpenSSLKey.fromPrivateKey(privateKey);
        }
    }

    /**
     * Adds each attribute to the native handle in list order, using its NID, ASN.1 type and data
     * reference. The field keeps the same list object, so it stays shared with the caller.
     */
    private void setSignedAttributes(List<PKCS9Attribute> signedAttributes) {
        this.signedAttributes = signedAttributes;
        for (PKCS9Attribute signedAttribute : signedAttributes) {
            NativeCrypto.PKCS7_add_signed_attribute(pkcs7SICtx,  signedAttribute.getOid().getNid(),
                    signedAttribute.getAttributeType(), signedAttribute.getDataRef());
        }
        dummyTouch();
    }

    /**
     * Same as setSignedAttributes, but each entry is added as an unsigned attribute.
     */
    private void setAttribues(List<PKCS9Attribute> attributes) {
        this.attributes = attributes;
        for (PKCS9Attribute attribute : attributes) {
            NativeCrypto.PKCS7_add_attribute(pkcs7SICtx, attribute.getOid().getNid(),
                    attribute.getAttributeType(), attribute.getDataRef());
        }
        dummyTouch();
    }

    /**
     * Attached case: the data BIO comes from the PKCS7 itself (second argument zero), and the
     * signature is checked against the signer certificate found in p7. The finally block frees the
     * BIO chain whether or not verification throws. A certificate encoding failure becomes
     * IllegalArgumentException.
     */
    private SignerInfo verifyAttached(PKCS7 p7) {
        long bio = 0;
        try {
            OpenSSLX509CertificateHolder cert =
                    OpenSSLX509CertificateHolder.getCertificateHolder(getCertificate(p7));

            bio = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), 0);

            int ret = NativeCrypto.PKCS7_signatureVerify(bio, p7.getPKCS7Context(), pkcs7SICtx, cert.getContext());
            cert.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();
            return (ret == 1) ? this : null;
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException("Can not parse certificate from passed PKCS7", e);
        } finally {
            if(bio != 0)NativeCrypto.BIO_free_all(bio);
        }
    }

    /**
     * Detached case: the caller's bytes are fed through an OpenSSLBIOInputStream whose BIO is
     * passed to PKCS7_dataInit. A certificate that is not already an OpenSSLX509CertificateHolder
     * is wrapped in a new one. The stream is closed before the BIO chain is freed, and an
     * IOException from that cleanup becomes a RuntimeException.
     */
    private SignerInfo verifyDetached(PKCS7 p7, byte[] data) throws PKCS7Exception {
        long bio = 0;
        OpenSSLBIOInputStream input = null;
        try {
            input = new OpenSSLBIOInputStream(new ByteArrayInputStream(data), true);

            bio = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), input.getBioContext());

            X509Certificate certificate = getCertificate(p7);
            OpenSSLX509CertificateHolder cert = certificate instanceof OpenSSLX509CertificateHolder ? (OpenSSLX509CertificateHolder) certificate :
                    new OpenSSLX509CertificateHolder(certificate);

            int ret = NativeCrypto.PKCS7_signatureVerify(bio, p7.getPKCS7Context(), pkcs7SICtx, cert.getContext());
            cert.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();
            return (ret == 1) ? this : null;
        }catch (CertificateEncodingException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (bio!= 0)NativeCrypto.BIO_free_all(bio);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Like verifyAttached, but it calls the native variant that skips the hash comparison. Even
     * when the native result is 1, a certificate whose getVersion returns 999 yields null.
     */
    SignerInfo verifyWithoutHashComparing(PKCS7 p7) {
        long bio = 0;
        try {
            OpenSSLX509CertificateHolder cert =
                    OpenSSLX509CertificateHolder.getCertificateHolder(getCertificate(p7));

            bio = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), 0);

            int ret = NativeCrypto.PKCS7_signatureVerifyWithoutHashComparing(bio, p7.getPKCS7Context(), pkcs7SICtx, cert.getContext());
            cert.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();
            boolean cannotBeUsedAsSignature = cert.getVersion() == 999;
            if (cannotBeUsedAsSignature) return null;
            return (ret == 1) ? this : null;
        } catch (CertificateEncodingException e) {
            throw new IllegalArgumentException("Can not parse certificate from passed PKCS7", e);
        } finally {
            if(bio != 0)NativeCrypto.BIO_free_all(bio);
        }
    }

    /**
     * Exactly one mode is accepted: detached needs non-null data and attached needs null. For
     * example, detached with data goes to verifyDetached, while attached with data throws
     * IllegalArgumentException before any native call.
     */
    SignerInfo verify(PKCS7 p7, byte[] data) throws PKCS7Exception, SignatureException {
        boolean detached = p7.isDetached();
        if (detached && data == null) {
            throw new IllegalArgumentException("No data to verify signature. Data can not be null " +
                    "with detached sign");
        }
        if (!detached && data != null) {
            throw new IllegalArgumentException("Two sets of data. Data should be null " +
                    "with attached sign");
        }
        if (data == null) {
            return verifyAttached(p7);
        }
        return verifyDetached(p7, data);
    }

    /**
     * Shorthand for an attached signature; it throws IllegalArgumentException if p7 is detached.
     */
    SignerInfo verify(PKCS7 p7) throws PKCS7Exception, SignatureException {
        return verify(p7, null);
    }

    /**
     * Folds the 64-bit handle into an int. For example, handle 0x100000002 XOR 1 gives
     * 0x100000003, which casts to 3, so the result is 31 + 3 = 34.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (pkcs7SICtx ^ (pkcs7SICtx >>> 32));
        return result;
    }

    /**
     * Two instances are equal only when they wrap the same native handle, which keeps this
     * consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SignerInfo other = (SignerInfo) obj;
        if (pkcs7SICtx != other.pkcs7SICtx) return false;
        return true;
    }

    /**
     * Passes the handle through NativeCrypto.DUMMY_touch and stores the returned value back;
     * methods across this class call it after using the handle.
     */
    void dummyTouch() {
        pkcs7SICtx = NativeCrypto.DUMMY_touch(pkcs7SICtx);
    }
}
