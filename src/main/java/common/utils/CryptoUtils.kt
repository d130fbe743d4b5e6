package common.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {

    /**
     * AES-256/CBC/PKCS5Padding with the SHA-256 of the key's UTF-8 bytes as the AES key. The
     * result is Base64 (no wrap) of a random 16-byte IV followed by the cipher text. Null in gives
     * null out.
     */
    fun encrypt(text: String?, key: String): String? {
        if (text == null) return null
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    /**
     * A Korean mobile number in digits only: 010, 011, 016, 017, 018 or 019 and then 7 or 8
     * digits, e.g. "01012345678".
     */
    fun isValidPhone(phone: String): Boolean {
        return Regex("^01[016789]\\d{7,8}$").matches(phone)
    }
}
