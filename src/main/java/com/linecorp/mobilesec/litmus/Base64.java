/*
 * Converts bytes to and from the standard Base64 alphabet using two lookup tables built once in
 * the static block. encode turns each 3-byte group into four characters and pads the tail with
 * '='. decode strips trailing '=' and reverses this. isBase64 checks only that every byte is a
 * known character or '='.
 */
package com.linecorp.mobilesec.litmus;

/**
 * Base64 library.
 */
public final class Base64
{
    /**
     * Maps a character code to its 6-bit value, or -1 for any code outside the alphabet; the 255
     * slots cover byte values 0 to 254.
     */
    private static final byte decodeTable[];
    /**
     * Maps a 6-bit value 0..63 back to its ASCII character code.
     */
    private static final byte encodeTable[];

    static
    {
        decodeTable = new byte[255];
        encodeTable = new byte[64];
        for(int i = 0; i < 255; i++)
            decodeTable[i] = -1;

        // Ranges filled: 'A'..'Z' become 0..25, 'a'..'z' 26..51 and '0'..'9' 52..61; then '+' is
        // set to 62 and '/' to 63.
        for(int i = 90; i >= 65; i--)
            decodeTable[i] = (byte)(i - 65);

        for(int i = 122; i >= 97; i--)
            decodeTable[i] = (byte)((i - 97) + 26);

        for(int i = 57; i >= 48; i--)
            decodeTable[i] = (byte)((i - 48) + 52);

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        // encodeTable is built as the exact inverse, e.g. index 26 holds 97 ('a') and index 52
        // holds 48 ('0').
        for(int i = 0; i <= 25; i++)
            encodeTable[i] = (byte)(65 + i);

        int i = 0;
        for(int j = 26; i <= 25; j++)
        {
            encodeTable[j] = (byte)(97 + i);
            i++;
        }

        int k = 0;
        for(int l = 52; k <= 9; l++)
        {
            encodeTable[l] = (byte)(48 + k);
            k++;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    /**
     * Check if a byte array is base64 encoded.
     * @param data the bytes to check.
     * @return true if the bytes are base64 encoded
     */
    public static boolean isBase64(byte data[])
    {
        // Negative bytes and codes past the table fail. '=' (61) passes in any position, not only
        // at the end. An empty array returns true.
        boolean ret = true;
        for(int i = 0, limit = data.length; i < limit; i++)
            if((decodeTable.length <= data[i] ? false : data[i] < 0 ? false : data[i] != 61 ? decodeTable[data[i]] != -1 : true) == false)
            {
                ret = false;
                break;
            }

        return ret;
    }

    public static byte[] encode(byte[] input){
        // mod is 0, 8 or 16 leftover bits, i.e. 0, 1 or 2 trailing bytes. Every started group
        // takes four output characters, so 4 input bytes give n=1, mod=8 and an 8-byte result.
        // Empty input yields an empty array.
        int bitCount = input.length << 3;
        int mod = bitCount % 24;
        int n = bitCount / 24;
        byte[] b = mod == 0 ? new byte[n << 2] : new byte[(n + 1) << 2];
        int i = 0;
        int j = 0;
        for (i = 0; i < n; i++){
            byte v = input[j++];
            byte v2 = input[j++];
            byte v3 = input[j++];
            byte l2 = (byte)(v2 & 0xF);
            byte l1 = (byte)(v & 3);

            int k = i << 2;
            // Java shifts signed bytes arithmetically, so for a negative byte the XOR clears the
            // copied sign bits and keeps the index in 0..63. For example, v=(byte)0xFF shifts to
            // -1, and XOR 0xC0 plus the cast gives 0x3F=63. The masks 0xF0 and 0xFC do the same to
            // keep the top 4 bits of v2 and the top 2 bits of v3.
            byte u = ((v & 0xFFFFFF80) == 0) ? (byte)(v >> 2) : (byte)((v >> 2) ^ 0xC0);

            byte u2 = ((v2 & 0xFFFFFF80) == 0) ? (byte)(v2 >> 4) : (byte)((v2 >> 4) ^ 0xF0);

            byte u3 = ((v3 & 0xFFFFFF80) == 0) ? (byte)(v3 >> 6) : (byte)((v3 >> 6) ^ 0xFC);

            byte v4 = encodeTable[u];
            // The second character joins the low 2 bits of v with the high 4 of v2. The third
            // joins the low 4 of v2 with the high 2 of v3. The fourth is the low 6 bits of v3.
            byte v5 = (byte)((l1 << 4) | u2);

            byte b1 = encodeTable[v5];

            byte v6 = (byte)((l2 << 2) | u3);

            byte b2 = encodeTable[v6];
            byte b3 = encodeTable[(byte)(v3 & 0x3F)];

            b[k] = v4;
            b[k + 1] = b1;
            b[k + 2] = b2;
            b[k + 3] = b3;
        }

        // j and k now point at the first leftover input byte and its output slot.
        j = i * 3;
        int k = i << 2;
        switch(mod)
        {
            default:
                break;

            // One leftover byte yields two characters, its top 6 bits and its low 2 bits shifted
            // up, followed by two '=' (61).
            case 8:
            {
                byte v = input[j++];
                byte l1 = (byte)(v & 3);
                byte u = ((v & 0xFFFFFF80) == 0) ? (byte)(v >> 2) : (byte)((v >> 2) ^ 0xC0);

                byte v5 = (byte)(l1 << 4);

                byte b1 = encodeTable[v5];
                byte v4 = encodeTable[u];
                byte b2 = 61;
                byte b4 = 61;

                b[k] = v4;
                b[k + 1] = b1;
                b[k + 2] = b2;
                b[k + 3] = b4;

                break;
            }

            // Two leftover bytes yield three characters, covering 16 bits plus two zero fill bits,
            // followed by one '='.
            case 16:
            {
                byte v2 = input[j++];

                byte l3 = (byte)(v2 & 3);
                byte v3 = input[j++];
                byte l2 = (byte)(v3 & 0xF);
                byte u2 = ((v2 & 0xFFFFFF80) == 0) ? (byte)(v2 >> 2) : (byte)((v2 >> 2) ^ 0xC0);
                byte u3 = ((v3 & 0xFFFFFF80) == 0) ? (byte)(v3 >> 4) : (byte)((v3 >> 4) ^ 0xF0);

                byte v6 = (byte)((l3 << 4) | u3);

                byte b3 = encodeTable[v6];

                byte v7 = (byte)(l2 << 2);

                byte b4 = encodeTable[v7];

                byte b5 = 61;

                b[k] = encodeTable[u2];
                b[k + 1] = b3;
                b[k + 2] = b4;
                b[k + 3] = b5;

                break;
            }
        }
        return b;
    }

    public static byte[] decode(byte encoded[])
    {
        if(encoded.length == 0)
            return new byte[0];

        // len counts whole 4-character groups; characters after the last full group are not read.
        int len = encoded.length / 4;
        int cnt = encoded.length;
        // strip trailing '=' padding; input made only of padding decodes to nothing
        for(; encoded[cnt - 1] == 61; )
            if(--cnt == 0)
                return new byte[0];
        // Each group yields 3 bytes minus one per padding character, so the size is the unpadded
        // count minus the group count. For example, "TWE=" gives cnt 3, len 1 and 2 bytes.
        byte decoded[] = new byte[cnt - len];
        int j = 0;
        int i;
        for(i = 0; i < len; i++)
        {
            int m = i << 2;
            byte byte2 = encoded[m + 2];
            byte byte3 = encoded[m + 3];
            byte byte0 = decodeTable[encoded[m]];
            byte byte1 = decodeTable[encoded[m + 1]];
            // With no '=' in the last two slots a group yields three bytes. '=' in slot 2 yields
            // one byte, and '=' only in slot 3 yields two. For well-formed input only the final
            // group is padded, so its shorter writes stay inside the array sized above.
            if(byte2 != 61 && byte3 != 61)
            {
                byte2 = decodeTable[byte2];
                byte3 = decodeTable[byte3];
                decoded[j] = (byte)(byte0 << 2 | byte1 >> 4);
                // Precedence makes this (byte2 >> 2) & 0xf; the byte casts drop every bit above
                // the low 8.
                decoded[j + 1] = (byte)((byte1 & 0xf) << 4 | byte2 >> 2 & 0xf);
                decoded[j + 2] = (byte)(byte2 << 6 | byte3);
            } else
            if(byte2 == 61)
                decoded[j] = (byte)(byte0 << 2 | byte1 >> 4);
            else if(byte3 == 61)
            {
                byte2 = decodeTable[byte2];
                decoded[j] = (byte)(byte0 << 2 | byte1 >> 4);
                decoded[j + 1] = (byte)((byte1 & 0xf) << 4 | byte2 >> 2 & 0xf);
            }
            // j advances by a full three even for a padded group, since that can only be the final
            // one.
            j += 3;
        }

        return decoded;
    }
}
