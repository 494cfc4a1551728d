/*
 * Exposes three native methods from the "encrypt" library, which is loaded when the class is first
 * initialised, together with pure-Java helpers that convert between hex strings and byte arrays.
 */
package in.nic.eci.cs.utils;

public class AES {

    public static final int WRITE = 0;
    public static final int READ = 1;

    public static native byte[] qwerty(byte[] b, long size, int read_write);

    public static native byte[] methodC();

    public static native byte[] read(String file, long len);

    /**
     * Each pair of characters becomes one byte, with the high digit first, e.g. "0aF" gives {0x0A}
     * because an odd trailing character is ignored. An empty string gives null, and a non-hex
     * character throws NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String paramString) {
        if (paramString.length() < 1)
            return null;

        byte[] arrayOfByte = new byte[paramString.length() / 2];
        for (int i = 0; i < paramString.length() / 2; i++) {
            int j = Integer.parseInt(paramString.substring(i * 2, i * 2 + 1), 16);
            int k = Integer.parseInt(paramString.substring(i * 2 + 1, i * 2 + 2), 16);
            arrayOfByte[i] = (byte) (j * 16 + k);
        }
        return arrayOfByte;
    }

    /**
     * Writes two lowercase digits per byte and masks with 0xFF so negative bytes print correctly,
     * e.g. {10, -1} gives "0aff". Null or empty input gives null.
     */
    public static String bytes2HexStr(byte[] paramArrayOfByte) {
        if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
            return null;
        StringBuilder localStringBuilder = new StringBuilder();
        for (byte aParamArrayOfByte : paramArrayOfByte) {
            int i = 0xFF & aParamArrayOfByte;
            if (i < 16) {
                localStringBuilder.append("0");
            }
            localStringBuilder.append(Long.toHexString(i));
        }
        return localStringBuilder.toString();
    }

    static {
        // If the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError on
        // the first use of any member, including the pure-Java helpers.
        System.loadLibrary("encrypt");
    }
}
