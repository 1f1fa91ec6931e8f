package com.ralvivan;

import javax.security.auth.x500.X500Principal;

/**
 * Holds cursor state in fields, so one instance must not serve concurrent findValue calls.
 */
final class X500NameParser {
    private final String name;

    private final int length;
    private int pos;
    private int beginIndex;
    private int endIndex;
    /** the exclusive end of the last non-space section so far */
    private int lastNonSpace;
    private char[] chars;

    /**
     * Creates a new X.500 principal parser.
     *
     * <p>{@code principal} is expected to be something like {@code "CN=My
     * Name,OU=Android"}.
     */
    X500NameParser(X500Principal principal) {
        // The RFC 2253 form is the comma-separated, escaped text this parser reads.
        name = principal.getName("RFC2253");
        length = name.length();
    }

    /**
     * Unescapes in place into chars, with endIndex never passing pos; the separator is left at pos
     * for findValue to consume.
     */
    private String readPlainValue() {
        beginIndex = pos;
        endIndex = pos;

        while (pos < length) {
            switch (chars[pos]) {
                case ' ':
                    // Records where text ended before this run of spaces, so trailing spaces
                    // before a separator or the end are dropped: "a b ," gives "a b".
                    lastNonSpace = endIndex;
                    pos++;
                    chars[endIndex++] = ' ';

                    while (pos < length && chars[pos] == ' ') {
                        chars[endIndex++] = ' ';
                        pos++;
                    }

                    if (pos == length || chars[pos] == ',' || chars[pos] == '+'
                            || chars[pos] == ';') {
                        return new String(chars, beginIndex, lastNonSpace - beginIndex);
                    }
                    break;

                case '\\':
                    // readEscapedChar leaves pos on the last character it used, so this step moves
                    // past it.
                    chars[endIndex++] = readEscapedChar();
                    pos++;
                    break;

                case '+':
                case ',':
                case ';':
                    return new String(chars, beginIndex, endIndex - beginIndex);

                default:
                    chars[endIndex++] = chars[pos];
                    pos++;
                    break;
            }
        }

        return new String(chars, beginIndex, endIndex - beginIndex);
    }

    /**
     * Returns the character of the escaped sequence at {@code pos}.
     */
    private char readEscapedChar() {
        // pos starts on the backslash; a backslash as the final character throws.
        if (++pos == length) {
            throw new IllegalStateException("Unexpected end of DN: " + name);
        }

        switch (chars[pos]) {
            case '"':
            case '\\':
            case ',':
            case '=':
            case '+':
            case '<':
            case '>':
            case '#':
            case ';':
            case ' ':
            case '%':
            case '_':
            case '*':
                return chars[pos];

            default:
                // Any other character must begin a two-digit hex escape.
                return readUtf8Escape();
        }
    }

    /**
     * Returns the UTF-8 character resulting from reading the escaped
     * sequence of {@code \F\E\D\C} ..., where the byte at {@code pos} is the
     * first in the sequence to be read.
     */
    private char readUtf8Escape() {
        // Example: "\C3\A9" has lead 0xC3, width 2 and c = 0x03; then c = (0x03 << 6) + 0x29 =
        // 0xE9. pos ends on the last hex digit read.
        int b = readHexPair(pos);
        pos++;
        if (b < 0x80) {
            return (char) b;
        }

        else if (b >= 0xc0 && b <= 0xf7) {

            // work out the width of the hex sequence from the lead
            int width;
            int c;
            if (b <= 0xdf) {
                width = 2;
                c = b & 0x1f;
            } else if (b <= 0xef) {
                width = 3;
                c = b & 0x0f;
            } else {
                width = 4;
                c = b & 0x07;
            }

            // read the following sequences like \E\D
            for (int i = 1; i < width; i++) {
                // Each continuation byte must be its own backslash escape; otherwise the result is
                // '?'.
                if (++pos == length || chars[pos] != '\\') {
                    return '?';
                }
                pos++;
                b = readHexPair(pos);
                pos++;
                if ((b & 0xc0) != 0x80) {
                    return '?';
                }
                c = (c << 6) + (b & 0x3f);
            }

            return (char) c;
        }

        else {
            // this was an invalid lead byte
            return '?';
        }
    }

    private String readHexString() {
        // Needs the '#' plus at least four more characters.
        if (pos + 4 >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + name);
        }

        beginIndex = pos;
        pos++;

        while (true) {
            if (pos == length || chars[pos] == '+' || chars[pos] == ',' || chars[pos] == ';') {
                endIndex = pos;
                break;
            } else if (chars[pos] == ' ') {
                // space character
                endIndex = pos;
                pos++;

                while (pos < length && chars[pos] == ' ') {
                    pos++;
                }

                break;
            } else if (chars[pos] >= 'A' && chars[pos] <= 'F') {
                // Lower-cases A to F in place, so the returned text is lower case.
                chars[pos] += 32; // to lower-case
            }

            pos++;
        }

        // verify length of hex string
        // encoded byte array between '#' and '+,;'-symbol or the end of DN
        int hexLen = endIndex - beginIndex; // verify length

        // hexLen counts the '#', so an odd length of at least 5 means at least two whole bytes:
        // "#0403" gives 5.
        if (hexLen < 5 || (hexLen & 1) == 0) {
            throw new IllegalStateException("Unexpected end of DN: " + name);
        }

        // get byte encoding from string representation
        byte encoded[] = new byte[hexLen / 2];

        // readHexPair throws on any non-hex digit, so this loop checks every pair.
        for (int i = 0, p = beginIndex + 1; i < encoded.length; p += 2, i++) {
            encoded[i] = (byte) readHexPair(p);
        }

        // Returns the '#'-prefixed hex text, not the decoded bytes.
        return new String(chars, beginIndex, hexLen);
    }

    /**
     * Returns null at end of input; otherwise returns the type and leaves pos on the first
     * character of the value.
     */
    private String readAttributeType() {
        // skip preceding space chars, they can present after
        // comma or semicolon
        while (pos < length && chars[pos] == ' ') {
            pos++;
        }
        if (pos == length) {
            return null;
        }

        // mark the beginning of attribute type
        beginIndex = pos;
        pos++;

        // attribute type chars
        while (pos < length && chars[pos] != '=' && chars[pos] != ' ') {
            // accept any char except space and '='
            pos++;
        }

        if (pos >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + name);
        }

        // mark the end of attribute type
        endIndex = pos;

        // skip trailing space chars between attribute type and '='
        if (chars[pos] == ' ') {
            while (pos < length && chars[pos] != '=' && chars[pos] == ' ') {
                pos++;
            }

            if (chars[pos] != '=' || pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + name);
            }
        }

        // skip '=' char
        pos++;

        // skip space chars between '=' and attribute value
        while (pos < length && chars[pos] == ' ') {
            pos++;
        }

        // check for OID attribute type
        if (endIndex - beginIndex > 4 && chars[beginIndex + 3] == '.'
                && (chars[beginIndex] == 'O' || chars[beginIndex] == 'o')
                && (chars[beginIndex + 1] == 'I' || chars[beginIndex + 1] == 'i')
                && (chars[beginIndex + 2] == 'D' || chars[beginIndex + 2] == 'd')) {
            beginIndex += 4; // get OID without prefix
        }

        return new String(chars, beginIndex, endIndex - beginIndex);
    }

    /**
     * Called with pos on the opening quote; a missing closing quote throws, and spaces after the
     * closing quote are skipped.
     */
    private String readQuotedValue() {
        beginIndex = pos + 1;
        endIndex = pos + 1;
        pos++;

        while (true) {
            if (pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + name);
            }

            if (chars[pos] == '"') {
                pos++;

                while (pos < length && chars[pos] == ' ') {
                    pos++;
                }

                return new String(chars, beginIndex, endIndex - beginIndex);
            } else if (chars[pos] == '\\') {
                chars[endIndex] = readEscapedChar();
            } else {
                chars[endIndex] = chars[pos];
            }

            pos++;
            endIndex++;
        }
    }

    /**
     * Returns the value of the next two characters at {@code offset} if they
     * are both hexadecimal chars, or throws an exception otherwise.
     */
    private int readHexPair(int offset) {
        // Both hex digits must lie inside the name.
        if (offset + 1 >= length) {
            throw new IllegalStateException("Malformed DN: " + name);
        }

        int result = chars[offset];

        if (result >= '0' && result <= '9') {
            result = result - '0';
        } else if (result >= 'a' && result <= 'f') {
            result = result - 'a' + 10;
        } else if (result >= 'A' && result <= 'F') {
            result = result - 'A' + 10;
        } else {
            throw new IllegalStateException("Malformed DN: " + name);
        }

        result <<= 4;
        offset++;

        int b = chars[offset];
        if (b >= '0' && b <= '9') {
            result += b - '0';
        } else if (b >= 'a' && b <= 'f') {
            result += b - 'a' + 10;
        } else if (b >= 'A' && b <= 'F') {
            result += b - 'A' + 10;
        } else {
            throw new IllegalStateException("Malformed DN: " + name);
        }

        return result;
    }

    /**
     * Finds the first attribute of form {@code attributeName} and returns its
     * corresponding value, or null if no such attribute is present.
     */
    public String findValue(String attributeName) {
        // initialize fields
        pos = 0;
        beginIndex = 0;
        endIndex = 0;
        lastNonSpace = 0;
        // A fresh copy each call, because the value readers overwrite chars in place.
        chars = name.toCharArray();

        String attType = readAttributeType();
        if (attType == null) {
            return null;
        }

        while (true) {
            if (pos == length) {
                return null;
            }

            String attValue;
            switch (chars[pos]) {
                case '"':
                    attValue = readQuotedValue();
                    break;
                case '#':
                    attValue = readHexString();
                    break;
                case '+':
                case ',':
                case ';':
                    // empty attribute value
                    attValue = "";
                    break;
                default:
                    attValue = readPlainValue();
                    break;
            }

            // The match ignores case, and the first matching attribute wins, including parts of a
            // '+'-joined group.
            if (attributeName.equalsIgnoreCase(attType)) {
                return attValue;
            }

            if (pos >= length) {
                return null;
            }

            // After a value, only ',', ';', '+' or the end of the name may follow.
            if (chars[pos] == ',' || chars[pos] == ';') {
                // entry separator
            } else if (chars[pos] != '+') {
                throw new IllegalStateException("Malformed DN: " + name);
            }

            pos++;
            attType = readAttributeType();
            // A separator with no attribute after it throws.
            if (attType == null) {
                throw new IllegalStateException("Malformed DN: " + name);
            }
        }
    }
}
