package com.selsanex.utils;

import com.selsanex.manager.ApplicationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Encodes a value for a URL query or path (form encoding, UTF-8).
     */
    public static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Encodes a value for a segment of a URL path: like {@link #encode(String)},
     * but spaces become {@code %20}.
     */
    public static String htmlEncode(String value) throws UnsupportedEncodingException {
        return encode(value).replace("+", "%20");
    }

    /**
     * Joins the items, separated by {@code separator}.
     */
    public static String join(Collection<?> items, char separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0)
                builder.append(separator);
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * @return the value with its first character in upper case.
     */
    public static String capitalize(String value) {
        if (isNullOrEmpty(value))
            return value;
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * @return the query of a library web page URL that asks for the language
     *         in which this application is presented.
     */
    public static String getLocaleUrlParameter() {
        String language = Locale.getDefault().getLanguage();
        if (!ApplicationManager.getInstance().languageSupported(language))
            language = Locale.ENGLISH.getLanguage();
        return "?locale=" + language;
    }
}
