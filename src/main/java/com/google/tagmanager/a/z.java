/*
 * Checks whether a byte range is well-formed UTF-8, and can also report an unfinished multi-byte
 * sequence left at the end of the range, so checking can go on across buffers. partialIsValidUtf8
 * skips the leading ASCII run, then walks each sequence by its lead byte, checking continuation
 * bytes and range limits. When the range ends mid-sequence it hands the leftover bytes to the
 * incompleteStateFor overloads, which pack them into one int.
 */
package com.google.tagmanager.a;

final class z {
    /**
     * True only when partialIsValidUtf8 returns 0, meaning the whole range is complete, well-formed UTF-8.
     */
    public static boolean isValidUtf8(byte[] buffer, int index, int limit) {
        return partialIsValidUtf8(buffer, index, limit) == 0;
    }

    // Returns 0 for complete well-formed UTF-8, -1 for malformed input,
    // otherwise the packed state of an unfinished trailing sequence.
    public static int partialIsValidUtf8(byte[] buffer, int index, int limit) {
        // Bytes are signed, so every ASCII byte is non-negative and this scan stops at the first
        // lead or continuation byte.
        while (index < limit && buffer[index] >= 0) {
            index++;
        }
        if (index == limit) {
            return 0;
        }
        while (index < limit) {
            int index2 = index + 1;
            int byte1 = buffer[index];
            if (byte1 >= 0) {
                index = index2;
            } else if (byte1 < -32) {
                // A two-byte lead as the very last byte is returned as the state itself.
                if (index2 >= limit) {
                    return byte1;
                }
                // Leads below -62 (0xC2) would encode overlong forms, so they and stray
                // continuation bytes fall through to -1.
                if (byte1 >= -62) {
                    index = index2 + 1;
                    if (buffer[index2] <= -65) {
                        continue;
                    }
                }
                return -1;
            } else if (byte1 < -16) {
                if (index2 >= limit - 1) {
                    return incompleteStateFor(buffer, index2, limit);
                }
                int index3 = index2 + 1;
                byte byte2 = buffer[index2];
                // A lead of -32 (0xE0) needs a second byte of at least -96 to rule out overlong
                // forms, and -19 (0xED) needs one below -96 to rule out surrogate code points.
                if (byte2 <= -65 && ((byte1 != -32 || byte2 >= -96) && (byte1 != -19 || byte2 < -96))) {
                    index = index3 + 1;
                    if (buffer[index3] <= -65) {
                        continue;
                    }
                }
                return -1;
            } else if (index2 >= limit - 2) {
                return incompleteStateFor(buffer, index2, limit);
            } else {
                int index4 = index2 + 1;
                byte byte2 = buffer[index2];
                if (byte2 <= -65) {
                    // Puts the lead's low four bits at the top of the int and adds the offset
                    // second byte; a nonzero top two bits marks an overlong four-byte form, a code
                    // point above the Unicode maximum, or a lead above -12 (0xF4).
                    if ((((byte2 + 112) + (byte1 << 28)) >> 30) == 0) {
                        int index5 = index4 + 1;
                        if (buffer[index4] <= -65) {
                            index = index5 + 1;
                            if (buffer[index5] <= -65) {
                                continue;
                            }
                        }
                    }
                }
                return -1;
            }
        }
        return 0;
    }

    static int incompleteStateFor(int byte1, int byte2) {
        // Packs the second byte shifted 8 bits over the lead; -1 if the lead is above -12 (0xF4)
        // or the second byte is not a continuation byte.
        return (byte1 > -12 || byte2 > -65) ? -1 : byte2 << 8 ^ byte1;
    }

    static int incompleteStateFor(int byte1, int byte2, int byte3) {
        return (byte1 > -12 || byte2 > -65 || byte3 > -65) ? -1 : (byte1 ^ (byte2 << 8)) ^ (byte3 << 16);
    }

    private static int incompleteStateFor(byte[] buffer, int offset, int limit) {
        // limit - offset counts the bytes present after the lead, 0 to 2. Example: {0x41, 0xE2,
        // 0x82} reaches lead -30 at index 1, so offset 2 and limit 3 give case 1, packing -30 with
        // -126.
        switch (limit - offset) {
            case 0:
                byte byte1 = buffer[offset - 1];
                return byte1 <= -12 ? byte1 : -1;
            case 1:
                return incompleteStateFor(buffer[offset - 1], buffer[offset]);
            case 2:
                return incompleteStateFor(buffer[offset - 1], buffer[offset], buffer[offset + 1]);
            default:
                throw new AssertionError();
        }
    }
}
