package com.ta.utdid2.device;

import android.content.Context;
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
	private static final Object sLock = new Object();
	private static volatile DeviceIdManager sInstance = null;
    private Context mContext = null;
    private String deviceId = null;
    private final static String filePath = StringDecoder._se_v1("").intern()  + File.separator + StringDecoder._se_v1("").intern();
    private DeviceIdCodec deviceCodec = null;
    private String cacheKey = StringDecoder._se_v1("").intern();
    private String persistKey = StringDecoder._se_v1("").intern();
    private PersistentConfig secondaryCache = null;
    private PersistentConfig primaryCache = null;
    private Pattern invalidIdPattern = Pattern.compile(StringDecoder._se_v1("").intern());
    private DeviceIdManager(Context paramContext) {
        this.mContext = paramContext;
		this.primaryCache = new PersistentConfig(paramContext, filePath, StringDecoder._se_v1("").intern(), false, true);
        this.secondaryCache = new PersistentConfig(paramContext, StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern(), false, true);
        this.deviceCodec = new DeviceIdCodec();
        this.cacheKey = String.format(StringDecoder._se_v1("").intern(), new Object[] {StringUtils.hash(this.cacheKey) });
        this.persistKey = String.format(StringDecoder._se_v1("").intern(), new Object[] {StringUtils.hash(this.persistKey) });
    }

    public static DeviceIdManager getInstance(Context paramContext) {
        if ((paramContext != null) && (sInstance == null)) {
            synchronized (sLock) {
                if (sInstance == null) {
                    DeviceIdManager instance = new DeviceIdManager(paramContext);
                    instance.purgeInvalidEntries();
                    sInstance = instance;
                }
            }
        }

        return sInstance;
    }

    public static String hmacEncode(byte[] paramArrayOfByte) throws Exception {
        Mac localMac = Mac.getInstance(StringDecoder._se_v1("").intern());
        byte[] arrayOfByte = KeyUtils.getKey(new byte[0]);
        localMac.init(new SecretKeySpec(arrayOfByte, localMac.getAlgorithm()));
        return Base64.encodeToString(localMac.doFinal(paramArrayOfByte), 2);
    }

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
            if (StringUtils.isEmpty(this.primaryCache.getString(StringDecoder._se_v1("").intern()))) {
                String str = this.primaryCache.getString(StringDecoder._se_v1("").intern());
                if (!StringUtils.isEmpty(str)) {
                    storeInPrimaryCache(str);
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

            if (changed)
                this.primaryCache.commit();
        }
    }

    
    // Layout: seconds timestamp, random int, two marker bytes, device hash, then hash of the HMAC over all of it
    private byte[] buildIdBytes()
            throws Exception
    {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        int i = (int)(System.currentTimeMillis() / 1000L);
        int j = new Random().nextInt();
        byte[] arrayOfByte1 = IntUtils.getBytes(i);
        byte[] arrayOfByte2 = IntUtils.getBytes(j);
        localByteArrayOutputStream.write(arrayOfByte1, 0, 4);
        localByteArrayOutputStream.write(arrayOfByte2, 0, 4);
        localByteArrayOutputStream.write(3);
        localByteArrayOutputStream.write(0);

        String str;
        try {
            str = PhoneInfoUtils.getPhoneId(this.mContext);
        } catch (Exception localException) {
            str = new Random().nextInt() + "";
        }
        byte[] deviceHashBytes = IntUtils.getBytes(StringUtils.hash(str));
        localByteArrayOutputStream.write(deviceHashBytes, 0, 4);
        byte[] arrayOfByte4 = localByteArrayOutputStream.toByteArray();
        String str2 = hmacEncode(arrayOfByte4);
        int l = StringUtils.hash(str2);
        byte[] arrayOfByte5 = IntUtils.getBytes(l);
        localByteArrayOutputStream.write(arrayOfByte5);
        return localByteArrayOutputStream.toByteArray();
    }

    private void storeInPrimaryCache(String s) {
        if (isValidId(s)) {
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
        return this.mContext.checkPermission(StringDecoder._se_v1("").intern(), Binder.getCallingPid(), Binder.getCallingUid()) == 0;
    }

    private String readFromPrimaryCache()
    {
        if (this.primaryCache != null) {
            String str1 = this.primaryCache.getString(StringDecoder._se_v1("").intern());
            if ((!StringUtils.isEmpty(str1)) && (this.deviceCodec.encode(str1) != null)) {
                return str1;
            }
        }
        return null;
    }

    private void storeInSecondaryCache(String s)
    {
        if ((s != null) && (this.secondaryCache != null) && (!s.equals(this.secondaryCache.getString(this.cacheKey)))) {
            this.secondaryCache.putString(this.cacheKey,s);
            this.secondaryCache.commit();
        }
    }


    private void storeInSettings(String s) {
        String k = StringDecoder._se_v1("").intern();
        if ((hasWritePermission()) && (isValidId(s))) {
            if (s.endsWith(StringDecoder._se_v1("").intern())) {
                s = s.substring(0, s.length() - 1);
            }

            if (24 == s.length()) {
                String value = null;
                try {
                    value = Settings.System.getString(this.mContext.getContentResolver(), k);
                } catch (Exception ignored) {
                }

                if (!isValidId(value)) {
                    try {
                        Settings.System.putString(this.mContext.getContentResolver(), k, s);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private void writeToSettings(String s) {
        String mValue;
        String k = StringDecoder._se_v1("").intern();
        String key_value = null;
        try {
            key_value = Settings.System.getString(this.mContext.getContentResolver(), k);
        } catch (Exception ignored) {
        }

        mValue = key_value;
        
		if (!s.equals(mValue)) {
            try {
                Settings.System.putString(this.mContext.getContentResolver(), k, s);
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

        return generateDeviceId();
    }

    public synchronized String generateDeviceId()
    {
        String readDeviceId = readDeviceId();
        this.deviceId = readDeviceId;
        if (!TextUtils.isEmpty(this.deviceId)) return this.deviceId;

        try {
            byte[] arrayOfByte = buildIdBytes();
            if (arrayOfByte != null) {
                this.deviceId = Base64.encodeToString(arrayOfByte, 2);
                storeInPrimaryCache(this.deviceId);
                String s2 = this.deviceCodec.encode(arrayOfByte);
                if (s2 != null) {
                    writeSettingsIfPermitted(s2);
                    storeInSecondaryCache(s2);
                }

                return this.deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized String readDeviceId()
    {
        String storedValue;
        String value;
		try {
			value = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder._se_v1("").intern());
		} catch (Exception ignored) {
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

        int k = !StringUtils.isEmpty(storedValue) ? 0 : 1;
        String s2;
        if (k == 0) {
            s2 = idDecoder.extractId(storedValue);
            if (isValidId(s2)) {
                storeInSettings(s2);
                return s2;
            }

            String s3 = idDecoder.decryptId(storedValue);
            if (isValidId(s3)) {
                s2 = this.deviceCodec.encode(s3);
                if (!StringUtils.isEmpty(s2)) {
                    writeSettingsIfPermitted(s2);
                    try {
                        storedValue = Settings.System.getString(this.mContext.getContentResolver(), StringDecoder._se_v1("").intern());
                    } catch (Exception ignored) {
                    }
                }
            }

            s3 = this.deviceCodec.decode(storedValue);
            if (isValidId(s3)) {
                this.deviceId = s3;
                storeInPrimaryCache(s3);
                storeInSecondaryCache(storedValue);
                storeInSettings(this.deviceId);
                return this.deviceId;
            }
        }

        s2 = readFromPrimaryCache();
        if (isValidId(s2)) {
            String s3;
            s3 = this.deviceCodec.encode(s2);
            if (k != 0) {
                writeSettingsIfPermitted(s3);
            }
            storeInSettings(s2);
            storeInSecondaryCache(s3);
            this.deviceId = s2;
            return this.deviceId;
        }

        storedValue = this.secondaryCache.getString(this.cacheKey);
        if (!StringUtils.isEmpty(storedValue)) {
            String s1;
            s1 = idDecoder.decryptId(storedValue);
            if (!isValidId(s1)) {
                s1 = this.deviceCodec.decode(storedValue);
            }
            if (isValidId(s1)) {
                String s4;
                s4 = this.deviceCodec.encode(s1);
                if (!StringUtils.isEmpty(s1)) {
                    this.deviceId = s1;
                    if (k != 0) {
                        writeSettingsIfPermitted(s4);
                    }
                    storeInPrimaryCache(this.deviceId);
                    return this.deviceId;
                }
            }
        }

        return null;
    }
}
