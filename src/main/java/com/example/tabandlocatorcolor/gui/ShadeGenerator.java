package com.example.tabandlocatorcolor.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generates 45 preset colors (hex #RRGGBB) for shade palettes.
 */
public final class ShadeGenerator {
    private ShadeGenerator() {}

    /**
     * Always returns 45 strings "#RRGGBB", as 5 rows of 9 in row-major order, matching palette
     * slots 0..44. A null name throws on toLowerCase.
     */
    public static List<String> generateShades(final String baseColorName) {
        final String name = baseColorName.toLowerCase(Locale.ROOT);
        // baseRgb is used only by the generic fallback below. An unknown name gets 0xFFFFFF.
        final int baseRgb = rgb(normalize(name));
        final List<String> out = new ArrayList<>(45);

        if (name.equals("white")) {
            // White: darker -> whiter. Force 5x9 = 45.
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    // Row 0 col 0 gives 255. Row 4 col 8 would give 255-32-24=199, so the floor
                    // lifts it to 210. Every cell where 8*row+3*col > 45 shows #D2D2D2.
                    final int v = Math.max(210, 255 - row * 8 - col * 3);
                    out.add(String.format("#%02X%02X%02X", v, v, v));
                }
            }
            return out;
        }

        if (name.equals("light_gray") || name.equals("light_grey")) {
            // Light gray: starts at #DCDCDC and gets darker (force 5x9 = 45).
            final int start = 0xDC;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    // This runs from 220 at the top-left down to 220-64-48=108 at the
                    // bottom-right, so the clamp never triggers.
                    final int v = Math.max(0, Math.min(255, start - row * 16 - col * 6));
                    out.add(String.format("#%02X%02X%02X", v, v, v));
                }
            }
            return out;
        }

        if (name.equals("gray") || name.equals("grey")) {
            final int start = 0x96;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    // This runs from 150 down to 150-64-48=38.
                    final int v = Math.max(0, Math.min(255, start - row * 16 - col * 6));
                    out.add(String.format("#%02X%02X%02X", v, v, v));
                }
            }
            return out;
        }

        if (name.equals("black")) {
            // Black: keep very dark. Force 5x9 = 45.
            final int start = 0x46;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    // Starting at 70, the value reaches 0 once 16*row+6*col >= 70. For example,
                    // row 4 col 1 gives 70-64-6=0, so several late cells are #000000.
                    final int v = Math.max(0, Math.min(255, start - row * 16 - col * 6));
                    out.add(String.format("#%02X%02X%02X", v, v, v));
                }
            }
            return out;
        }

        if (name.equals("orange")) {
            // Force a rich, saturated orange scale (left very dim -> right vivid).
            final float h = 30f / 360f;  // strong orange hue
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    final float s = Math.min(1f, 0.68f + col * 0.035f); // 0.68 -> 0.96
                    final float v = Math.max(0.68f, 1.00f - row * 0.06f); // 1.00 -> 0.76
                    // HSBtoRGB puts 0xFF in the alpha byte. The mask removes it so %06X prints
                    // exactly six digits.
                    final int rgb = Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
                    out.add(String.format("#%06X", rgb));
                }
            }
            return out;
        }

        if (name.equals("brown")) {
            // Force a solid brown scale (avoid orange-ish mids).
            final float h = 24f / 360f;  // brown hue (reddish-orange)
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    final float s = Math.min(1f, 0.52f + col * 0.05f); // 0.52 -> 0.92
                    // The lowest row gives 0.40, so the 0.34 floor is never reached in 5 rows.
                    final float v = Math.max(0.34f, 0.72f - row * 0.08f); // 0.72 -> 0.40
                    final int rgb = Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
                    out.add(String.format("#%06X", rgb));
                }
            }
            return out;
        }

        if (name.equals("green")) {
            // Force a solid green scale so mid/high values aren't yellow.
            // Dark -> bright: dim but still green, brighter should still be green.
            final float h = 135f / 360f;  // green hue
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    final float s = Math.min(1f, 0.48f + col * 0.055f); // 0.48 -> 0.92
                    final float v = Math.max(0.34f, 0.78f - row * 0.08f); // 0.78 -> 0.46
                    final int rgb = Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
                    out.add(String.format("#%06X", rgb));
                }
            }
            return out;
        }

        // Generic tuned fallback (non-linear) to avoid "washed out" look.
        final float[] hsv = Color.RGBtoHSB((baseRgb >> 16) & 0xFF, (baseRgb >> 8) & 0xFF, baseRgb & 0xFF, null);
        final float h = hsv[0];

        // Different hues saturate too early (yellow/cyan/red). Lift their base to gain range.
        final float sat0 = switch (name) {
            case "yellow" -> 0.58f;
            case "cyan" -> 0.46f;
            case "red" -> 0.46f;
            case "light_blue" -> 0.50f;
            case "purple", "blue" -> 0.40f;
            case "lime", "pink", "magenta" -> 0.42f;
            default -> 0.40f;
        };

        // Max brightness depends on hue.
        final float v0 = switch (name) {
            case "yellow" -> 1.00f;
            case "purple", "blue" -> 0.96f;
            case "cyan", "red", "magenta", "lime", "pink", "light_blue" -> 1.00f;
            default -> 0.98f;
        };

        // Yellow keeps a higher brightness floor.
        final float vMin = name.equals("yellow") ? 0.62f : 0.52f;

        // Keep brightness fairly uniform per row (reduces yellow's washed-out look).
        final float dv = switch (name) {
            case "yellow" -> 0.07f;
            default -> 0.08f;
        };

        // Saturation increases gently so high end doesn't go white.
        final float ds = switch (name) {
            case "yellow" -> 0.05f;
            default -> 0.065f;
        };

        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                final float s = Math.min(1f, sat0 + col * ds);
                // For yellow, s runs 0.58 to 0.98 and v runs 1.00 to 0.72. By default, s runs 0.40
                // to 0.92 and v runs 0.98 to 0.66, so neither floor is reached.
                final float v = Math.max(vMin, v0 - row * dv);
                final int rgb = Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
                out.add(String.format("#%06X", rgb));
            }
        }
        return out;
    }

    /**
     * Only the base color lookup is normalized here. The special branches check both spellings
     * themselves.
     */
    private static String normalize(final String name) {
        return switch (name) {
            case "grey" -> "gray";
            case "light_grey" -> "light_gray";
            default -> name;
        };
    }

    private static int rgb(final String name) {
        return switch (name) {
            case "white" -> 0xF9FFFE;
            case "orange" -> 0xF9801D;
            case "magenta" -> 0xC74EBD;
            case "light_blue" -> 0x3AB3DA;
            case "yellow" -> 0xFED83D;
            case "lime" -> 0x80C71F;
            case "pink" -> 0xF38BAA;
            case "gray" -> 0x474F52;
            case "light_gray" -> 0x9D9D97;
            case "cyan" -> 0x169C9C;
            case "purple" -> 0x8932B8;
            case "blue" -> 0x3C44AA;
            case "brown" -> 0x835432;
            case "green" -> 0x5E7C16;
            case "red" -> 0xB02E26;
            case "black" -> 0x1D1D21;
            // Unknown names fall back to white.
            default -> 0xFFFFFF;
        };
    }
}
