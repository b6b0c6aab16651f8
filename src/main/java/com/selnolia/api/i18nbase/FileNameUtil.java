/*
 * Converts file-name strings to and from a form that holds only ASCII letters, digits and
 * underscore escapes. encodeFileName replaces every other char, underscore included, with an
 * underscore and four uppercase hex digits of its UTF-16 code unit. decodeFileName turns each such
 * escape back into its char and copies the rest, and both return null or empty input unchanged.
 */
package com.selnolia.api.i18nbase;

import java.text.DecimalFormat;

public class FileNameUtil {
    private static final DecimalFormat df = new DecimalFormat();

    public static String decodeFileName(String aStr) {
        if (aStr == null   ||   aStr.length() == 0) {
            return aStr;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i<aStr.length(); i++) {
            char ch = aStr.charAt(i);
            // An escape needs an underscore and four more chars, each a digit or an uppercase
            // letter below 'G', so 0-9 or A-F; lowercase hex or a short tail is copied as is.
            if (ch == '_' && aStr.length() > i+4 &&
                    (Character.isUpperCase(aStr.charAt(i+1)) || Character.isDigit(aStr.charAt(i+1))) &&
                    (aStr.charAt(i+1) < 'G')  &&
                    (Character.isUpperCase(aStr.charAt(i+2)) || Character.isDigit(aStr.charAt(i+2))) &&
                    (aStr.charAt(i+2) < 'G')  &&
                    (Character.isUpperCase(aStr.charAt(i+3)) || Character.isDigit(aStr.charAt(i+3))) &&
                    (aStr.charAt(i+3) < 'G')  &&
                    (Character.isUpperCase(aStr.charAt(i+4)) || Character.isDigit(aStr.charAt(i+4))) &&
                    (aStr.charAt(i+4) < 'G')
                ) {
                int n = Integer.parseInt(aStr.substring(i+1, i+5), 16);
                out.append((char)n);
                // Skips the four hex digits, since the loop's i++ passes the last one, so
                // "a_0020b" decodes to "a b".
                i +=4;
            }
            else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    public static String encodeFileName(String aStr) {
        if (aStr == null   ||   aStr.length() == 0) {
            return aStr;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i<aStr.length(); i++) {
            char ch = aStr.charAt(i);
            if (       (ch>='a' && ch <='z')
                    || (ch>='A' && ch <='Z')
                    || (ch>='0' && ch <='9')) {
                // safe character
                out.append(ch);
                continue;
            }
            // unsafe character: translate it to _hhhh (hex)
            int n = ch;
            out.append("_");
            String chStr = Integer.toHexString(n).toUpperCase();
            // Pads to four digits, which a 16-bit char never exceeds; a space gives "20", written
            // as "_0020".
            for (int j=chStr.length(); j<4;j++) {
                out.append('0');
            }
            out.append(chStr);
        }
        return out.toString();
    }

}
