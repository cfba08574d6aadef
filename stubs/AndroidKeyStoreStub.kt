/*
 * Stand-in for Android's hardware key store: the JCA provider "AndroidKeyStore" that a device
 * installs at process start and that Robolectric lacks. It keeps secret keys in memory, under the
 * alias of the KeyGenParameterSpec they were generated with; the app then encrypts with the
 * JDK's own ciphers. Tests only: installed for the whole test run by [AndroidKeyStoreStub.Install]
 * (a JUnit listener named in pom.xml), never by the app.
 */
package stubs

import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.junit.runner.notification.RunListener

class AndroidKeyStoreStub : Provider(NAME, "1.0", "in-memory stand-in for AndroidKeyStore") {
    private val secretKeys = ConcurrentHashMap<String, Pair<SecretKey, Date>>()

    init {
        putService(service("KeyStore", NAME) { Store(secretKeys) })
        putService(service("KeyGenerator", "AES") { AesGenerator(secretKeys) })
    }

    private fun service(type: String, algorithm: String, make: () -> Any) =
        object : Service(this, type, algorithm, "stubs.AndroidKeyStoreStub", null, null) {
            override fun newInstance(constructorParameter: Any?): Any = make()
        }

    /** The key store view: aliases of the generated keys; load(null) and no files, as on a device. */
    private class Store(private val keys: MutableMap<String, Pair<SecretKey, Date>>) : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.first
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.second
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = (key as SecretKey) to Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException("encoded keys are not imported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("no certificates")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    /**
     * Generates an AES key into the store under the spec's alias. The spec
     * (android.security.keystore.KeyGenParameterSpec) is read by reflection, since the test
     * sandbox loads its own copy of the Android classes.
     */
    private class AesGenerator(private val keys: MutableMap<String, Pair<SecretKey, Date>>) : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec")
        override fun engineInit(keySize: Int, random: SecureRandom?) = engineInit(random)
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
            if (size > 0) bits = size
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            val name = checkNotNull(alias) { "not initialised" }
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            keys[name] = key to Date()
            return key
        }
    }

    /** Surefire listener (pom.xml): puts the provider in place once, before the first test. */
    class Install : RunListener() {
        init {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreStub())
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
    }
}
