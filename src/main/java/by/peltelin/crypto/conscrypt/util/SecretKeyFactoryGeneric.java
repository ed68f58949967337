/*
 * Builds a SecretKeyGeneric from the raw bytes of a SecretKeyGenericSpec, and rejects any other
 * spec class with InvalidKeySpecException. Key-spec export and key translation throw
 * UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt.util;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public class SecretKeyFactoryGeneric extends SecretKeyFactorySpi {

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		
		SecretKeyGenericSpec spec;
		if (keySpec instanceof SecretKeyGenericSpec) {
			spec = (SecretKeyGenericSpec) keySpec;
		} else {
			throw new InvalidKeySpecException("Support only SecretKeyGenericSpec");
		}
		
		// getValue returns a clone, so the new key does not share the spec's array.
		return new SecretKeyGeneric(spec.getValue());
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
