package com.alrilio.android.leaguegenius.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataUtils {

    /** Splits "1,2,3" into numbers; an empty or null text gives an empty array, a bad item 0. */
    public static long[] safeLongSplit(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return new long[0];
        }
        String[] parts = text.split(separator);
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Long.parseLong(parts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        return values;
    }

    public static int[] safeIntSplit(String text, String separator) {
        long[] longs = safeLongSplit(text, separator);
        int[] values = new int[longs.length];
        for (int i = 0; i < longs.length; i++) {
            values[i] = (int) longs[i];
        }
        return values;
    }

    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
