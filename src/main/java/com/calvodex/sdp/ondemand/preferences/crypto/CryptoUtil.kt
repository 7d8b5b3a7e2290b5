package com.calvodex.sdp.ondemand.preferences.crypto

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * The key store, cipher and key generator that protect the app's stored secrets.
 */
object CryptoUtil {
    fun initKeyStore(): KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }

    fun initCipher(): Cipher = Cipher.getInstance("AES/GCM/NoPadding")

    fun initKeyGenerator(): KeyGenerator = KeyGenerator.getInstance("AES").apply { init(256) }
}
