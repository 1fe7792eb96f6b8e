package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Derives the urine results of an exam from its uploaded images. Layout this stand-in assumes: the
 * left half of each image is the albumin (ALB) pad, the right half the creatinine (CRE) pad. Each
 * pad's mean colour, averaged over all decodable images, is matched to the nearest reference
 * colour. Before any image is uploaded (the app asks for results first), the pads' mean colours
 * come from the uploaded trace, where the app's algorithm measured them on the same frames
 * ({"frames": [{"alb": [r, g, b], "cre": [r, g, b]}, ...]}). Each pad's
 * nearest reference colour gives its level; ACR follows from the two levels. Levels and colours are those of
 * io.healthy.core.exam.UrineParameter.
 */
final class UrineAnalysis {
    private static final String[] ALB_LEVELS = {"10", "30", "80", "150"};
    private static final int[] ALB_COLORS = {0xcbdab8, 0xafd5b9, 0x95d0bb, 0x68c8c8};
    private static final String[] CRE_LEVELS = {"10", "50", "100", "200", "300"};
    private static final int[] CRE_COLORS = {0xbda12b, 0xc3b869, 0xacb675, 0x789761, 0x577846};
    private static final String[] ACR_LEVELS = {"Normal", "Abnormal", "Habnormal"};
    /** results level sent per ACR level; the app upper-cases it into its interpretation level. */
    private static final String[] RESULTS_LEVELS = {"negative_low", "positive_low", "positive_high"};

    private UrineAnalysis() {
    }

    /** Returns the getExamResults body, or null when neither an image nor the trace gives pad colours. */
    static Map<String, Object> results(Collection<byte[]> images, byte[] trace) {
        double[] alb = new double[3];
        double[] cre = new double[3];
        int decoded = 0;
        for (byte[] bytes : images) {
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                image = null;
            }
            if (image == null || image.getWidth() < 2) {
                continue;
            }
            int half = image.getWidth() / 2;
            add(alb, meanColor(image, 0, half));
            add(cre, meanColor(image, half, image.getWidth()));
            decoded++;
        }
        if (decoded == 0 && trace != null) {
            Object frames = ((Map<?, ?>) Json.parse(new String(trace, StandardCharsets.UTF_8))).get("frames");
            for (Object frame : frames instanceof List ? (List<?>) frames : List.of()) {
                add(alb, color(((Map<?, ?>) frame).get("alb")));
                add(cre, color(((Map<?, ?>) frame).get("cre")));
                decoded++;
            }
        }
        if (decoded == 0) {
            return null;
        }
        int albLevel = nearest(alb, decoded, ALB_COLORS);
        int creLevel = nearest(cre, decoded, CRE_COLORS);
        // mg/L albumin over mg/dL creatinine, times 100, gives mg albumin per g creatinine.
        double acr = 100.0 * Double.parseDouble(ALB_LEVELS[albLevel]) / Double.parseDouble(CRE_LEVELS[creLevel]);
        int acrLevel = acr < 30 ? 0 : acr <= 300 ? 1 : 2;

        List<Object> patches = new ArrayList<>();
        patches.add(patch("ACR", ACR_LEVELS, acrLevel));
        patches.add(patch("ALB", ALB_LEVELS, albLevel));
        patches.add(patch("CRE", CRE_LEVELS, creLevel));
        return Json.obj(
                "resultsType", "resultsWithInterpretation",
                "patchResults", patches,
                "interpretationConfig", Json.obj(
                        "resultsLevel", RESULTS_LEVELS[acrLevel],
                        "withDoctorNotes", acrLevel > 0));
    }

    private static Map<String, Object> patch(String parameter, String[] levels, int level) {
        return Json.obj("parameter", parameter, "value", levels[level], "levelIndex", level);
    }

    private static double[] meanColor(BufferedImage image, int fromX, int toX) {
        double r = 0, g = 0, b = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = fromX; x < toX; x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        double n = (double) (toX - fromX) * image.getHeight();
        return new double[] {r / n, g / n, b / n};
    }

    private static double[] color(Object rgb) {
        List<?> list = (List<?>) rgb;
        return new double[] {((Number) list.get(0)).doubleValue(), ((Number) list.get(1)).doubleValue(),
                ((Number) list.get(2)).doubleValue()};
    }

    private static void add(double[] sum, double[] color) {
        for (int i = 0; i < 3; i++) {
            sum[i] += color[i];
        }
    }

    private static int nearest(double[] sum, int count, int[] colors) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            double dr = sum[0] / count - ((colors[i] >> 16) & 0xff);
            double dg = sum[1] / count - ((colors[i] >> 8) & 0xff);
            double db = sum[2] / count - (colors[i] & 0xff);
            double distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
