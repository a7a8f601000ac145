package com.pelbezo.remindme.encoding;

/**
 * Base64 encoder and decoder.
 */
public class Encoder {
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Order is A-Z, a-z, 0-9, '+', '/', so an index is the 6-bit value it encodes: 26 + 26 + 10 +
     * 2 = 64 entries.
     */
    private static final char[] alphabet = new char[64];

    static {
        int posit = 0;
        for (char i = 'A'; i <= 'Z'; i++) {
            alphabet[posit] = i;
            posit++;
        }
        int i = 'a';

        for (; i <= 'z'; posit++) {
            alphabet[posit] = (char) i;
            i++;
        }

        i = '0';

        for (; i <= '9'; posit++) {
            alphabet[posit] = (char) i;
            i++;
        }

        alphabet[posit++] = '+';
        alphabet[posit++] = '/';
    }

    public static String encodeToString(
            byte[] binary) {
        // This wraps at 76 characters per line. Every line, including the last, ends with the
        // platform line separator.
        return encodeChunked(binary, 0, binary.length, 76, lineSeparator);
    }

    public static String encodeChunked(
            byte[] binary, int offset, int length,
            int chunkLength,
            String lineSeparator) {
        // This is the number of input bytes per line. For 76 it is 57, a multiple of 3, so '='
        // padding can only appear on the last line. A chunkLength below 2 gives 0 and throws.
        int chunk_count_index = chunkLength * 3 / 4;
        if (chunk_count_index <= 0) {
            throw new IllegalArgumentException();
        }
        // Rounds up the number of lines. For example, 100 bytes at 57 per line gives 2 lines. A
        // length of 0 gives an empty string.
        int chunk_counts = (length + chunk_count_index - 1) / chunk_count_index;
        // Capacity is 4 characters per started group of 3 bytes, plus one separator per line.
        int base64_bytes_count = (length + 2) / 3 * 4;
        int buffer_ending_size = base64_bytes_count + chunk_counts * lineSeparator.length();
        StringBuilder sb = new StringBuilder(buffer_ending_size);
        for (int i = 0; i < length; i += chunk_count_index) {
            int j = length - i;
            int buffer_positions = (j < chunk_count_index) ? j : chunk_count_index;
            sb.append(encodeBytes(binary, offset + i, buffer_positions));
            sb.append(lineSeparator);
        }
        return sb.toString();
    }

    public static char[] encodeBytes(
            byte[] buffer,
            int start,
            int buffer_size) {
        // Number of real characters before padding. For example, 1 byte gives 2 characters plus
        // "==", and 2 bytes give 3 characters plus "=".
        int encoded_length = (buffer_size * 4 + 2) / 3;
        char[] output_buffer = new char[(buffer_size + 2) / 3 * 4];
        int end_of_buffer = start + buffer_size;

        for (int j = 0, current_position = start; current_position < end_of_buffer; j += 4) {
            int byte1 = buffer[(current_position++)] & 0xFF;
            // Bytes past the end count as 0 so the last group can still be split. Positions they
            // fill become '='.
            int byte2 = current_position < end_of_buffer ? buffer[(current_position++)] & 0xFF : 0;
            int byte3 = current_position < end_of_buffer ? buffer[(current_position++)] & 0xFF : 0;
            int byte1_first_six_bit = byte1 >>> 2;
            int byte1_end_two_bit_and_byte2_end_four_bit = (byte1 & 0x3) << 4 | byte2 >>> 4;
            int byte2_end_four_bit_and_byte3_end_six_bit = (byte2 & 0xF) << 2 | byte3 >>> 6;
            int byte3_end_six_bit_as_last = byte3 & 0x3F;
            output_buffer[j] = alphabet[byte1_first_six_bit];
            output_buffer[(j + 1)] = alphabet[byte1_end_two_bit_and_byte2_end_four_bit];
            output_buffer[(j + 2)] = (j + 2 < encoded_length ? alphabet[byte2_end_four_bit_and_byte3_end_six_bit] : '=');
            output_buffer[(j + 3)] = (j + 3 < encoded_length ? alphabet[byte3_end_six_bit_as_last] : '=');
        }
        return output_buffer;
    }

    /**
     * Covers ASCII only. -1 marks every character outside the alphabet, including '='.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (int i = 0; i < 64; i++)
            decodeTable[alphabet[i]] = (byte) i;
    }

    public static byte[] decode(String base64Encoded) {
        char[] tmp = new char[base64Encoded.length()];
        int tmpPos = 0;
        for (int index = 0; index < base64Encoded.length(); index++) {
            char c = base64Encoded.charAt(index);
            // Whitespace is dropped so that encodeChunked output decodes back. Any other character
            // is kept and checked later.
            if ((c != ' ') && (c != '\r') && (c != '\n') && (c != '\t'))
                tmp[(tmpPos++)] = c;
        }
        return decodeChars(tmp, 0, tmpPos);
    }

    public static byte[] decodeChars(
            char[] buffer,
            int start,
            int length) {
        // The check counts the '=' padding, because it runs before the padding is stripped.
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // The loop stops once length reaches 0, so it never reads before start.
        while ((length > 0) && (buffer[(start + length - 1)] == '='))
            length--;
        // For example, "QQ==" leaves 2 characters and 1 byte, and "QUI=" leaves 3 characters and 2
        // bytes.
        byte[] output_buffer = new byte[length * 3 / 4];
        int output_counter = 0;
        int last_pos = start + length;
        for (int temp_counter = start; temp_counter < last_pos; ) {
            char byte1 = buffer[(temp_counter++)];
            char byte2 = buffer[(temp_counter++)];
            // Missing characters in the last group read as 'A' (value 0). The bounds checks below
            // then drop the extra bytes.
            char byte3 = temp_counter < last_pos ? buffer[(temp_counter++)] : 'A';
            char byte4 = temp_counter < last_pos ? buffer[(temp_counter++)] : 'A';
            // This has to come before the table lookup, because decodeTable has only 128 entries.
            if ((byte1 > 127) || (byte2 > 127) || (byte3 > 127) || (byte4 > 127)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int obyte1_safe = decodeTable[byte1];
            int obyte2_safe = decodeTable[byte2];
            int obyte3_safe = decodeTable[byte3];
            int obyte4_safe = decodeTable[byte4];
            if ((obyte1_safe < 0) || (obyte2_safe < 0) || (obyte3_safe < 0) || (obyte4_safe < 0)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o1 = obyte1_safe << 2 | obyte2_safe >>> 4;
            int o2 = (obyte2_safe & 0xF) << 4 | obyte3_safe >>> 2;
            int o3 = (obyte3_safe & 0x3) << 6 | obyte4_safe;
            output_buffer[(output_counter++)] = ((byte) o1);
            if (output_counter < output_buffer.length) {
                output_buffer[(output_counter++)] = ((byte) o2);
                if (output_counter < output_buffer.length) {
                    output_buffer[(output_counter++)] = ((byte) o3);
                }
            }
        }
        return output_buffer;
    }
}
