package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files the stand-in serves, made in code: PNG images (a two-colour gradient chosen by the
 * image's name), MP3 clips of silence (ID3v2 tag, silent MPEG-1 Layer III frames, ID3v1 tag, so
 * that the app's MediaUtil.readMp3Bytes can strip both tags), the voice-resource zip, and HTML.
 */
public final class Media {

    public static final int SPLASH_W = 360, SPLASH_H = 640;

    private Media() {
    }

    // ------------------------------------------------------------------ PNG

    /** A w×h PNG: a vertical gradient between two colours picked from the name. */
    public static byte[] png(String name, int w, int h) {
        double r = WeatherMaker.rnd(name.hashCode(), 1), g = WeatherMaker.rnd(name.hashCode(), 2);
        int top = hsv(r, 0.55, 0.95), bottom = hsv((r + 0.15 + 0.2 * g) % 1, 0.75, 0.6);
        byte[] raw = new byte[h * (1 + 3 * w)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            double f = h == 1 ? 0 : y / (double) (h - 1);
            for (int x = 0; x < w; x++) {
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int a = (top >> shift) & 0xFF, b = (bottom >> shift) & 0xFF;
                    raw[p++] = (byte) Math.round(a + (b - a) * f);
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater(9);
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static int hsv(double h, double s, double v) {
        int i = (int) (h * 6) % 6;
        double f = h * 6 - Math.floor(h * 6), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        double[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        return ((int) (rgb[i][0] * 255) << 16) | ((int) (rgb[i][1] * 255) << 8) | (int) (rgb[i][2] * 255);
    }

    // ------------------------------------------------------------------ MP3

    /** An MP3 of about the given length of silence, titled with the clip's name. */
    public static byte[] silentMp3(String title, double seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ID3v2.3 tag with one TIT2 frame
        byte[] text = title.getBytes(StandardCharsets.ISO_8859_1);
        int frameSize = 1 + text.length;
        int tagSize = 10 + frameSize;
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) ((tagSize >> 21) & 0x7F), (byte) ((tagSize >> 14) & 0x7F), (byte) ((tagSize >> 7) & 0x7F), (byte) (tagSize & 0x7F)}, 0, 10);
        out.write(new byte[]{'T', 'I', 'T', '2', (byte) (frameSize >> 24), (byte) (frameSize >> 16), (byte) (frameSize >> 8), (byte) frameSize, 0, 0, 0}, 0, 11);
        out.write(text, 0, text.length);
        // MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono, no CRC: 144-byte frames of 36 ms; all-zero
        // side info and main data decode to silence
        int frames = Math.max(1, (int) Math.ceil(seconds / 0.036));
        byte[] frame = new byte[144];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        // ID3v1 tag: 128 bytes
        byte[] v1 = new byte[128];
        v1[0] = 'T';
        v1[1] = 'A';
        v1[2] = 'G';
        System.arraycopy(text, 0, v1, 3, Math.min(30, text.length));
        v1[127] = (byte) 255;
        out.write(v1, 0, v1.length);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ voice clips

    static final String SUFFIX = "_(zh|hk|tw)_1\\.mp3";
    static final Pattern GENERIC_CLIP = Pattern.compile(
            "(good_morning2?|good_afternoon|good_evening|morning2?|forenoon|noon|afternoon|evening2?|night"
                    + "|hour(00|2|5|9|200|500|900)?|minute|now|today|temp|to|degree|minus|\\d{1,2}|wind_[0-7]|level_\\d{1,2}"
                    + "|weather_\\d{1,2})" + SUFFIX);
    static final Pattern CITY_CLIP = Pattern.compile("city_(\\d+)" + SUFFIX);
    static final Pattern BG_CLIP = Pattern.compile("bg_(sunny|cloudy|rain|snow|fog)_1\\.mp3");

    /** A clip the voice code may ask for, or null when no such clip exists. */
    public static byte[] voiceClip(String name, CityData data) {
        Matcher m = GENERIC_CLIP.matcher(name);
        if (m.matches()) {
            String word = m.group(1);
            if (word.matches("\\d{1,2}") && Integer.parseInt(word) > 59) {
                return null;
            }
            if (word.startsWith("weather_") && !WeatherMaker.isKnownCode(Integer.parseInt(word.substring(8)))) {
                return null;
            }
            if (word.startsWith("level_") && Integer.parseInt(word.substring(6)) > 12) {
                return null;
            }
            return silentMp3(name, word.matches("\\d{1,2}") ? 0.4 : 0.6);
        }
        m = CITY_CLIP.matcher(name);
        if (m.matches()) {
            return data != null && data.city(Integer.parseInt(m.group(1))) != null ? silentMp3(name, 0.8) : null;
        }
        if (BG_CLIP.matcher(name).matches()) {
            return silentMp3(name, 3.0);
        }
        return null;
    }

    /** Names of the clips every forecast uses (time, greetings, words, numbers), for the three voices. */
    static List<String> genericClipNames() {
        List<String> names = new ArrayList<String>();
        String[] words = {"good_morning", "good_morning2", "good_afternoon", "good_evening", "morning", "morning2",
                "forenoon", "noon", "afternoon", "evening", "evening2", "night", "hour", "hour00", "hour2", "hour5",
                "hour9", "hour200", "hour500", "hour900", "minute", "now", "today", "temp", "to", "degree", "minus"};
        for (String v : new String[]{"zh", "hk", "tw"}) {
            String s = "_" + v + "_1.mp3";
            for (String w : words) {
                names.add(w + s);
            }
            for (int n = 0; n <= 59; n++) {
                names.add(n + s);
            }
            for (int d = 0; d < 8; d++) {
                names.add("wind_" + d + s);
            }
            for (int l = 0; l <= 12; l++) {
                names.add("level_" + l + s);
            }
            for (int code : WeatherMaker.CODES) {
                names.add("weather_" + code + s);
            }
        }
        for (String f : new String[]{"sunny", "cloudy", "rain", "snow", "fog"}) {
            names.add("bg_" + f + "_1.mp3");
        }
        return names;
    }

    /** The voice-resource zip: every generic clip, flat. */
    public static byte[] voiceResZip(CityData data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (String name : genericClipNames()) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(voiceClip(name, data));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTML

    public static String html(String title, String... paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head>\n<body><h1>")
                .append(escape(title)).append("</h1>\n");
        for (String p : paragraphs) {
            sb.append("<p>").append(escape(p)).append("</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
