// Stand-in of the host platform: compares version strings such as "2.2.3" and "3.1.2p20".
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;

public class VersionComparatorUtil {
    /**
     * Compares part by part; parts are runs of digits or of letters. Numbers compare by value, words
     * alphabetically, a number ranks above a word; a version with more parts is the greater when all
     * shared parts are equal. A null version is the least.
     */
    public static int compare(String v1, String v2) {
        if (v1 == null) return v2 == null ? 0 : -1;
        if (v2 == null) return 1;
        List<String> p1 = parts(v1);
        List<String> p2 = parts(v2);
        for (int i = 0; i < Math.min(p1.size(), p2.size()); i++) {
            String a = p1.get(i);
            String b = p2.get(i);
            boolean na = Character.isDigit(a.charAt(0));
            boolean nb = Character.isDigit(b.charAt(0));
            int result;
            if (na && nb) result = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            else if (na != nb) result = na ? 1 : -1;
            else result = a.compareToIgnoreCase(b);
            if (result != 0) return result;
        }
        return Integer.compare(p1.size(), p2.size());
    }

    private static List<String> parts(String version) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (char c : version.toCharArray()) {
            boolean sameKind = current.length() > 0 && Character.isDigit(c) == Character.isDigit(current.charAt(0));
            if (!Character.isLetterOrDigit(c) || !sameKind) {
                if (current.length() > 0) parts.add(current.toString());
                current.setLength(0);
            }
            if (Character.isLetterOrDigit(c)) current.append(c);
        }
        if (current.length() > 0) parts.add(current.toString());
        return parts;
    }

    public static String min(String v1, String v2) {
        return compare(v1, v2) <= 0 ? v1 : v2;
    }

    public static String max(String v1, String v2) {
        return compare(v1, v2) >= 0 ? v1 : v2;
    }
}
