// Stands in for the device's Android keystore (the "AndroidKeyStore" JCA provider), which
// Robolectric lacks: keys live in memory, so MasterKeys and EncryptedSharedPreferences run unchanged.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Keys sit in process memory, and SecretKeySpec hands its raw bytes to getEncoded, unlike the
 * Android keystore, whose secret keys give null there and whose key material can't be read out.
 */
object AndroidKeyStoreStub {
    private val keys = Collections.synchronizedMap(LinkedHashMap<String, SecretKey>())

    /** Registers the provider; tests call it in @Before, the start command before the app runs. */
    fun install() {
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "In-memory Android keystore stand-in") {
            init {
                put("KeyStore.AndroidKeyStore", KeyStoreImpl::class.java.name)
                put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
            }
        })
    }

    class KeyStoreImpl : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            throw UnsupportedOperationException()
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) { throw UnsupportedOperationException() }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    /** AES key generator taking the KeyGenParameterSpec; the key is kept under the spec's alias. */
    class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(random: SecureRandom?) { throw UnsupportedOperationException("needs a KeyGenParameterSpec") }
        override fun engineInit(keysize: Int, random: SecureRandom?) { throw UnsupportedOperationException("needs a KeyGenParameterSpec") }
        override fun engineGenerateKey(): SecretKey {
            val spec = spec!!
            // The spec's purposes and block modes are ignored, so any use of the key is allowed,
            // unlike the Android keystore, which rejects uses the spec didn't authorize.
            val bytes = ByteArray(if (spec.keySize > 0) spec.keySize / 8 else 32).also { SecureRandom().nextBytes(it) }
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }
}
