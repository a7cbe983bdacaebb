/*
 * Produces and keeps a per-device identifier string. It reads the ID back from system settings and
 * from two PersistentConfig stores, and builds a fresh one only when none of these holds a valid
 * ID. getInstance creates one shared instance under a lock and purges stale primary-store entries
 * before publishing it. getValue returns the in-memory ID or calls generateDeviceId, which tries
 * readDeviceId's chain of sources before building new bytes with buildIdBytes. Each recovered or
 * new ID is written back to the stores that lack it, and the public methods synchronize on the
 * instance, so deviceId is read and set under one lock.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.provider.Settings;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.ta.utdid2.common.utils.Base64;
import com.ta.utdid2.common.utils.IntUtils;
import com.ta.utdid2.common.utils.KeyUtils;
import com.ta.utdid2.common.utils.PhoneInfoUtils;
import com.ta.utdid2.common.utils.StringUtils;
import com.ta.utdid2.storage.persistent.PersistentConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdManager {
	/**
	 * sLock guards construction; volatile on sInstance lets the unlocked first check in
	 * getInstance see only a fully built instance.
	 */
	private static final Object sLock = new Object();
	private static volatile DeviceIdManager sInstance = null;
    private Context mContext = null;
    private String deviceId = null;
    /**
     * Two decoded parts joined with the platform separator, used as the primary store's location.
     */
    private final static String filePath = StringDecoder._se_v1("").intern()  + File.separator + StringDecoder._se_v1("").intern();
    private DeviceIdCodec deviceCodec = null;
    private String cacheKey = StringDecoder._se_v1("").intern();
    private String persistKey = StringDecoder._se_v1("").intern();
    private PersistentConfig secondaryCache = null;
    private PersistentConfig primaryCache = null;
    /**
     * isValidId rejects any candidate in which this pattern finds a match.
     */
    private Pattern invalidIdPattern = Pattern.compile(StringDecoder._se_v1("").intern());
    private DeviceIdManager(Context context) {
        this.mContext = context;
		this.primaryCache = new PersistentConfig(context, filePath, StringDecoder._se_v1("").intern(), false, true);
        this.secondaryCache = new PersistentConfig(context, StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern(), false, true);
        this.deviceCodec = new DeviceIdCodec();
        // Each key is replaced by a format string filled with the hash of its own initial value,
        // so the stored key depends on StringUtils.hash.
        this.cacheKey = String.format(StringDecoder._se_v1("").intern(), StringUtils.hash(this.cacheKey));
        this.persistKey = String.format(StringDecoder._se_v1("").intern(), StringUtils.hash(this.persistKey));
    }

    /**
     * Returns null while context is null and no instance exists yet; a later call with a context
     * still creates it.
     */
    public static DeviceIdManager getInstance(Context context) {
        if ((context != null) && (sInstance == null)) {
            synchronized (sLock) {
                // Second check inside the lock stops two threads that both passed the outer check
                // from constructing twice.
                if (sInstance == null) {
                    DeviceIdManager instance = new DeviceIdManager(context);
                    // Purging runs before assignment, so no other thread sees an unpurged
                    // instance.
                    instance.purgeInvalidEntries();
                    sInstance = instance;
                }
            }
        }

        return sInstance;
    }

    /**
     * The Mac algorithm name is decoded at runtime, the key comes from KeyUtils, and the tag is
     * returned as Base64 text with flag 2.
     */
    public static String hmacEncode(byte[] data) throws Exception {
        Mac mac = Mac.getInstance(StringDecoder._se_v1("").intern());
        byte[] key = KeyUtils.getKey(new byte[0]);
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return Base64.encodeToString(mac.doFinal(data), 2);
    }

    /**
     * Fails on null, strips one decoded suffix from a local copy, then demands exactly 24
     * characters and no pattern match. Standard Base64 turns 18 bytes into exactly 24 characters,
     * which is what buildIdBytes produces when IntUtils.getBytes returns four bytes.
     */
    private boolean isValidId(String s) {
        if (s != null) {
            if (s.endsWith(StringDecoder._se_v1("").intern())){
                s = s.substring(0, s.length() - 1);
            }

            if ((24 == s.length()) && (!this.invalidIdPattern.matcher(s).find()))
                return true;
        }
        return false;
    }

    private void purgeInvalidEntries() {
        if (this.primaryCache != null) {
            // When the first key is empty, a value under another key is copied through
            // storeInPrimaryCache, which writes only valid IDs.
            if (StringUtils.isEmpty(this.primaryCache.getString(StringDecoder._se_v1("").intern()))) {
                String value = this.primaryCache.getString(StringDecoder._se_v1("").intern());
                if (!StringUtils.isEmpty(value)) {
                    storeInPrimaryCache(value);
                }
            }

            boolean changed = false;
            String s = StringDecoder._se_v1("").intern();
            if (!StringUtils.isEmpty(this.primaryCache.getString(s))) {
                this.primaryCache.remove(s);
                changed = true;
            }
            s = StringDecoder._se_v1("").intern();
            if (!StringUtils.isEmpty(this.primaryCache.getString(s))) {
                this.primaryCache.remove(s);
                changed = true;
            }
            s = StringDecoder._se_v1("").intern();
            if (!StringUtils.isEmpty(this.primaryCache.getString(s))) {
                this.primaryCache.remove(s);
                changed = true;
            }

            // One commit covers however many of the three removals happened, and none is made if
            // nothing changed.
            if (changed)
                this.primaryCache.commit();
        }
    }

    
    // Layout: seconds timestamp, random int, two marker bytes, device hash, then hash of the HMAC over all of it
    private byte[] buildIdBytes()
            throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Milliseconds are divided down to seconds, then cast to int.
        int timestamp = (int)(System.currentTimeMillis() / 1000L);
        int randomValue = new Random().nextInt();
        byte[] timestampBytes = IntUtils.getBytes(timestamp);
        byte[] randomBytes = IntUtils.getBytes(randomValue);
        out.write(timestampBytes, 0, 4);
        out.write(randomBytes, 0, 4);
        // write(int) keeps only the low 8 bits of each marker.
        out.write(3);
        out.write(0);

        String phoneId;
        try {
            phoneId = PhoneInfoUtils.getPhoneId(this.mContext);
        } catch (Exception e) {
            phoneId = new Random().nextInt() + "";
        }
        byte[] deviceHashBytes = IntUtils.getBytes(StringUtils.hash(phoneId));
        out.write(deviceHashBytes, 0, 4);
        // The header is taken before the signature is appended, so the HMAC covers only the first
        // 14 bytes.
        byte[] header = out.toByteArray();
        String signature = hmacEncode(header);
        int signatureHash = StringUtils.hash(signature);
        byte[] signatureHashBytes = IntUtils.getBytes(signatureHash);
        // The signature's Base64 text is hashed to an int, and its bytes are appended after the
        // header.
        out.write(signatureHashBytes);
        return out.toByteArray();
    }

    private void storeInPrimaryCache(String s) {
        if (isValidId(s)) {
            // The suffix is stripped again because isValidId stripped only its own copy, so the
            // stored value never ends with it.
            if (s.endsWith(StringDecoder._se_v1("").intern())) {
                s = s.substring(0, s.length() - 1);
            }

            if (24 == s.length() && this.primaryCache != null) {
                this.primaryCache.putString(StringDecoder._se_v1("").intern(), s);
                this.primaryCache.commit();
            }
        }
    }


    private boolean hasWritePermission()
    {
        // Outside a binder transaction, Binder returns this process's own pid and uid, so the
        // check is then against the app itself.
        return this.mContext.checkPermission(StringDecoder._se_v1("").intern(), Binder.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private String readFromPrimaryCache()
    {
        if (this.primaryCache != null) {
            String value = this.primaryCache.getString(StringDecoder._se_v1("").intern());
            // A non-empty value is returned only when the codec can encode it; otherwise the
            // caller sees null.
            if ((!StringUtils.isEmpty(value)) && (this.deviceCodec.encode(value) != null)) {
                return value;
            }
        }
        return null;
    }

    private void storeInSecondaryCache(String s)
    {
        // Skips the write and commit when the store already holds this exact value.
        if ((s != null) && (this.secondaryCache != null) && (!s.equals(this.secondaryCache.getString(this.cacheKey)))) {
            this.secondaryCache.putString(this.cacheKey,s);
            this.secondaryCache.commit();
        }
    }


    private void storeInSettings(String s) {
        String key = StringDecoder._se_v1("").intern();
        // Writes only with permission and a valid ID, and only when the setting does not already
        // hold a valid ID, so an existing valid ID is never replaced.
        if ((hasWritePermission()) && (isValidId(s))) {
            if (s.endsWith(StringDecoder._se_v1("").intern())) {
                s = s.substring(0, s.length() - 1);
            }

            if (24 == s.length()) {
                String value = null;
                try {
                    value = Settings.System.getString(this.mContext.getContentResolver(), key);
                } catch (Exception ignored) {
                }

                if (!isValidId(value)) {
                    try {
                        Settings.System.putString(this.mContext.getContentResolver(), key, s);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private void writeToSettings(String s) {
        String key = StringDecoder._se_v1("").intern();
        String current = null;
        try {
            current = Settings.System.getString(this.mContext.getContentResolver(), key);
        } catch (Exception ignored) {
        }

		// s must be non-null here; writeSettingsIfPermitted checks this before calling.
		if (!s.equals(current)) {
            try {
                Settings.System.putString(this.mContext.getContentResolver(), key, s);
            } catch (Exception ignored) {
            }
        }
    }

    private void writeSettingsIfPermitted(String s) {
        if ((hasWritePermission()) && (s != null))
            writeToSettings(s);
    }

    public synchronized String getValue()
    {
        if (this.deviceId != null) {
            return this.deviceId;
        }

        // Regenerates whenever deviceId is null, including after an earlier failed generation.
        return generateDeviceId();
    }

    public synchronized String generateDeviceId()
    {
        // readDeviceId returns either a valid ID or null, so an empty result means every source
        // failed.
        this.deviceId = readDeviceId();
        if (!TextUtils.isEmpty(this.deviceId)) return this.deviceId;

        try {
            byte[] idBytes = buildIdBytes();
            if (idBytes != null) {
                // The primary store keeps the Base64 text, while settings and the secondary store
                // get the codec's encoding of the raw bytes.
                this.deviceId = Base64.encodeToString(idBytes, 2);
                storeInPrimaryCache(this.deviceId);
                String encoded = this.deviceCodec.encode(idBytes);
                if (encoded != null) {
                    writeSettingsIfPermitted(encoded);
                    storeInSecondaryCache(encoded);
                }

                return this.deviceId;
            }
        } catch (Exception e) {
            // On failure null is returned and deviceId stays null, so the next getValue tries
            // again.
            e.printStackTrace();
        }
        return null;
    }

    public synchronized String readDeviceId()
    {
        String storedValue;
        String value;
		try {
			// Sources are tried in order: this plain setting, then an encoded setting, then the
			// primary store, then the secondary store; null results if none yields a valid ID.
			value = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder._se_v1("").intern());
		} catch (Exception ignored) {
			// A failed read becomes an empty string, which isValidId rejects.
			value = "";
        }
		
        if (isValidId(value)) {
			return value;
		}

        
		StoredIdDecoder idDecoder = new StoredIdDecoder();
        storedValue = null;
        try {
            storedValue = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder._se_v1("").intern());
        } catch (Exception ignored) {
        }

        // Remembered so later fallbacks write the encoded setting only when it was empty, leaving
        // existing content in place.
        boolean hasStoredValue = !StringUtils.isEmpty(storedValue);
        if (hasStoredValue) {
            String extracted = idDecoder.extractId(storedValue);
            if (isValidId(extracted)) {
                storeInSettings(extracted);
                return extracted;
            }

            // After a decrypted ID is re-encoded and written, the setting is read again so the
            // decode below sees the new encoding; without permission, the decode sees the old
            // value.
            String decrypted = idDecoder.decryptId(storedValue);
            if (isValidId(decrypted)) {
                String encoded = this.deviceCodec.encode(decrypted);
                if (!StringUtils.isEmpty(encoded)) {
                    writeSettingsIfPermitted(encoded);
                    try {
                        storedValue = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder._se_v1("").intern());
                    } catch (Exception ignored) {
                    }
                }
            }

            String decoded = this.deviceCodec.decode(storedValue);
            if (isValidId(decoded)) {
                this.deviceId = decoded;
                storeInPrimaryCache(decoded);
                // The secondary store gets the encoded setting text, matching what
                // generateDeviceId puts there.
                storeInSecondaryCache(storedValue);
                storeInSettings(this.deviceId);
                return this.deviceId;
            }
        }

        String cached = readFromPrimaryCache();
        if (isValidId(cached)) {
            String encoded = this.deviceCodec.encode(cached);
            if (!hasStoredValue) {
                writeSettingsIfPermitted(encoded);
            }
            // storeInSettings rewrites the plain setting only if it lacks a valid ID.
            storeInSettings(cached);
            storeInSecondaryCache(encoded);
            this.deviceId = cached;
            return this.deviceId;
        }

        storedValue = this.secondaryCache.getString(this.cacheKey);
        if (!StringUtils.isEmpty(storedValue)) {
            // decryptId is tried first, and the codec decode is used only when that result is
            // invalid.
            String secondaryId = idDecoder.decryptId(storedValue);
            if (!isValidId(secondaryId)) {
                secondaryId = this.deviceCodec.decode(storedValue);
            }
            if (isValidId(secondaryId)) {
                String encoded = this.deviceCodec.encode(secondaryId);
                if (!StringUtils.isEmpty(secondaryId)) {
                    this.deviceId = secondaryId;
                    if (!hasStoredValue) {
                        writeSettingsIfPermitted(encoded);
                    }
                    // The recovered ID is saved to the primary store so the next read finds it
                    // without reaching this fallback.
                    storeInPrimaryCache(this.deviceId);
                    return this.deviceId;
                }
            }
        }

        return null;
    }
}
