/*
 * Turns a SecretKeyBakeKDFSpec into a key by feeding the seed, the str bytes and one type byte, in
 * that order, into a "BAKE_KDF" MessageDigest and wrapping the digest in a SecretKeyGeneric. Any
 * other spec class is rejected with InvalidKeySpecException. Key-spec export and key translation
 * throw UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public class SecretKeyFactoryBakeKDF extends SecretKeyFactorySpi {
	
	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			SecretKeyBakeKDFSpec spec;
			if (keySpec instanceof SecretKeyBakeKDFSpec) {
				spec = (SecretKeyBakeKDFSpec) keySpec;
			} else {
				throw new InvalidKeySpecException("Support only SecretKeyGenericSpec");
			}
			
			byte[] type = new byte[1];
			// Only the low eight bits of the type are kept; for example, type 257 becomes the byte
			// 1.
			type[0] = (byte) spec.getType();
			
			MessageDigest md = MessageDigest.getInstance("BAKE_KDF");
			// The digest covers seed, then str, then type, and changing this order changes every
			// derived key.
			md.update(spec.getValue());
			md.update(spec.getStr());
			md.update(type);
			byte[] value = md.digest();
			
			return new SecretKeyGeneric(value);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException {
		throw new UnsupportedOperationException();
	}
}
