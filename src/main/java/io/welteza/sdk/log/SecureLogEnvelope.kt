/*
 * Builds the JSON record of a secure log. Encryption comes first, because the MAC covers the
 * Base64 ciphertext. The user id, client IP, Base64 nonce and ciphertext are then signed in the
 * form signedText gives. signedText is public, so the same string can be rebuilt from the JSON
 * fields.
 */
package io.welteza.sdk.log

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Secure-log envelope: the log text encrypted with AES-256-GCM under the nonce, and an
 * HMAC-SHA256 over [signedText] of the fields that are sent.
 */
internal object SecureLogEnvelope {
    fun buildJson(
        userId: String,
        clientIp: String?,
        logText: String,
        aesKey: ByteArray,
        hmacKey: ByteArray,
        nonce: ByteArray,
    ): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The GCM tag is 128 bits. The nonce must not be reused under the same AES key. The key
        // must be 16, 24 or 32 bytes long, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, nonce))
        val b64 = Base64.getEncoder()
        val nonceB64 = b64.encodeToString(nonce)
        val ciphertextB64 = b64.encodeToString(cipher.doFinal(logText.toByteArray(Charsets.UTF_8)))
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(hmacKey, "HmacSHA256"))
        // The MAC is taken over the Base64 strings rather than the raw bytes, so a verifier must
        // hash exactly the text stored in the JSON.
        val hmac = mac.doFinal(signedText(userId, clientIp, nonceB64, ciphertextB64).toByteArray(Charsets.UTF_8))
        return JSONObject()
            .put("user_id", userId)
            .put("client_ip", clientIp.orEmpty())
            .put("nonce", nonceB64)
            .put("ciphertext", ciphertextB64)
            .put("hmac", b64.encodeToString(hmac))
            .toString()
    }

    /**
     * The fields are joined with newlines in a fixed order. A null client IP gives an empty line,
     * matching the empty client_ip written to the JSON.
     */
    fun signedText(userId: String, clientIp: String?, nonceB64: String, ciphertextB64: String): String =
        listOf(userId, clientIp.orEmpty(), nonceB64, ciphertextB64).joinToString("\n")
}
