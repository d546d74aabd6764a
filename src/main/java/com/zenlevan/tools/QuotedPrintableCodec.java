/*
 * Converts bytes to and from quoted-printable text: a byte in the safe set passes through, and any
 * other byte becomes '=' followed by two uppercase hex digits. Decoding reverses this and drops
 * soft line breaks, and malformed input raises CodecException. The String methods convert through
 * charSetName, which defaults to UTF-8.
 */
package com.zenlevan.tools;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class QuotedPrintableCodec {
    private static final String DEFAULT_CHARSET_NAME = "UTF-8";
    private static final byte ESCAPE_CHAR = '=';
    private static final byte TAB = 9;
    private static final byte SPACE = 32;
    /**
     * Filled in the static block with 33–60 and 62–126 (printable ASCII except '=' at 61), plus
     * tab and space.
     */
    private static final BitSet SAFE_CHARS = new BitSet(256);
    private String charSetName = "UTF-8";

    public QuotedPrintableCodec() {
    }

    public QuotedPrintableCodec(String charSet) {
        this.charSetName = charSet;
    }

    public String getCharSetName() {
        return this.charSetName;
    }

    public void setCharSetName(String charSetName) {
        this.charSetName = charSetName;
    }

    private static final void encode(int c, ByteArrayOutputStream buffer) {
        buffer.write('=');
        // Splits the byte into its high and low nibbles: 195 gives 12 and 3, written as "=C3".
        char hex1 = Character.toUpperCase(Character.forDigit(c >> 4 & 15, 16));
        char hex2 = Character.toUpperCase(Character.forDigit(c & 15, 16));
        buffer.write(hex1);
        buffer.write(hex2);
    }

    public final byte[] encode(byte[] bytesToEncode) {
        if(bytesToEncode == null) {
            return null;
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            // The output has no line length limit, and no soft breaks are inserted.
            for(int current = 0; current < bytesToEncode.length; ++current) {
                int b = bytesToEncode[current];
                // Java bytes are signed, so -61 is shifted to 195 to index the 0–255 bit set.
                if(b < 0) {
                    b += 256;
                }

                if(SAFE_CHARS.get(b)) {
                    buffer.write(b);
                } else {
                    encode(b, buffer);
                }
            }

            return buffer.toByteArray();
        }
    }

    public final String encode(String str) throws UnsupportedEncodingException {
        return str == null?null:new String(this.encode(str.getBytes(this.charSetName)));
    }

    public final byte[] decode(byte[] bytesToDecode) throws CodecException {
        if(bytesToDecode == null) {
            return null;
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int current = 0;

            try {
                while(true) {
                    if(current >= bytesToDecode.length) {
                        return buffer.toByteArray();
                    }
                    int b = bytesToDecode[current];
                    // 61 is '='.
                    if(b == 61) {
                        // "=" followed by LF, or by CR LF, is a soft line break and produces no
                        // output.
                        if(bytesToDecode[current + 1] != 10) {
                            if(bytesToDecode[current + 1] != 13 || bytesToDecode[current + 2] != 10) {
                                ++current;
                                int u = Character.digit((char)bytesToDecode[current], 16);
                                ++current;
                                int l = Character.digit((char)bytesToDecode[current], 16);
                                if(u != -1 && l != -1) {
                                    // Rebuilds the byte from two hex digits: "=3D" gives 3 and 13,
                                    // which is 61.
                                    buffer.write((char)((u << 4) + l));
                                } else {
                                    throw new CodecException("Invalid quoted-printable encoding");
                                }
                            } else {
                                current += 2;
                            }
                        } else {
                            ++current;
                        }
                    } else {
                        buffer.write(b);
                    }

                    ++current;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new CodecException("Invalid quoted-printable encoding");
            }
        }
    }

    public final String decode(String str) throws CodecException, UnsupportedEncodingException {
        // The input bytes come from the platform default charset, while the decoded bytes are read
        // as charSetName.
        return str == null?null:new String(this.decode(str.getBytes()), this.charSetName);
    }

    static {
        int i;
        for(i = 33; i <= 60; ++i) {
            SAFE_CHARS.set(i);
        }

        for(i = 62; i <= 126; ++i) {
            SAFE_CHARS.set(i);
        }

        SAFE_CHARS.set(9);
        SAFE_CHARS.set(32);
    }
}
