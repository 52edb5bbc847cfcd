/*
 * Supplies the colours the text screen offers: solidColors for plain text and fourteen gradients,
 * each an array of colour stops, which gradient(index) maps from a shader index. Every call builds
 * a new list or array, so a caller can change entries in what it gets without affecting later
 * calls.
 */
package run.photo.editor.eyes.MitUtils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * The text colours: solid swatches and the gradients named after their colours.
 */
public class GradientColors {
    /**
     * Thirteen swatches; Arrays.asList gives a fixed-size list, so set works but add and remove
     * throw UnsupportedOperationException.
     */
    public static List<Integer> solidColors() {
        return Arrays.asList(Color.BLACK, Color.WHITE, Color.RED, Color.parseColor("#FF9800"),
                Color.YELLOW, Color.GREEN, Color.parseColor("#009688"), Color.CYAN, Color.BLUE,
                Color.parseColor("#9C27B0"), Color.MAGENTA, Color.parseColor("#795548"), Color.GRAY);
    }

    /**
     * Seven stops, the only gradient with more than two; each of the others runs from its first
     * stop to its second.
     */
    public static int[] rainbowGradient() {
        return new int[]{Color.RED, Color.parseColor("#FF9800"), Color.YELLOW, Color.GREEN, Color.BLUE,
                Color.parseColor("#4B0082"), Color.parseColor("#8F00FF")};
    }

    public static int[] yellowOrangeGradient() {
        return new int[]{Color.parseColor("#FFEB3B"), Color.parseColor("#FF9800")};
    }

    public static int[] redBlueGradient() {
        return new int[]{Color.parseColor("#F44336"), Color.parseColor("#2196F3")};
    }

    public static int[] orangePinkGradient() {
        return new int[]{Color.parseColor("#FF9800"), Color.parseColor("#E91E63")};
    }

    public static int[] tealGreyGradient() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#9E9E9E")};
    }

    public static int[] cyanBlueGradient() {
        return new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#3F51B5")};
    }

    public static int[] yellowGreenGradient() {
        return new int[]{Color.parseColor("#FFEB3B"), Color.parseColor("#4CAF50")};
    }

    public static int[] ltBlueGreenGradient() {
        return new int[]{Color.parseColor("#03A9F4"), Color.parseColor("#8BC34A")};
    }

    public static int[] dpOrangeBlueGreyGradient() {
        return new int[]{Color.parseColor("#FF5722"), Color.parseColor("#607D8B")};
    }

    public static int[] dpOrangePurpleGradient() {
        return new int[]{Color.parseColor("#FF5722"), Color.parseColor("#9C27B0")};
    }

    public static int[] tealPinkGradient() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#E91E63")};
    }

    public static int[] purpleOrangeGradient() {
        return new int[]{Color.parseColor("#9C27B0"), Color.parseColor("#FF9800")};
    }

    public static int[] tealLightBlueGradient() {
        return new int[]{Color.parseColor("#009688"), Color.parseColor("#03A9F4")};
    }

    public static int[] cyanLightGreenGradient() {
        return new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#8BC34A")};
    }

    // The gradient at a text screen shader index, in AddtextActivity.applyGradient's order; an
    // index outside 0 to 13 gives no colours.
    public static int[] gradient(int index) {
        // This switch is what ties a shader index to its colours, so a new gradient goes at index
        // 14 to keep the earlier indices pointing at the same gradients.
        switch (index) {
            case 0: return rainbowGradient();
            case 1: return yellowOrangeGradient();
            case 2: return redBlueGradient();
            case 3: return orangePinkGradient();
            case 4: return tealGreyGradient();
            case 5: return cyanBlueGradient();
            case 6: return yellowGreenGradient();
            case 7: return ltBlueGreenGradient();
            case 8: return dpOrangeBlueGreyGradient();
            case 9: return dpOrangePurpleGradient();
            case 10: return tealPinkGradient();
            case 11: return purpleOrangeGradient();
            case 12: return tealLightBlueGradient();
            case 13: return cyanLightGreenGradient();
            // An out-of-range index yields a zero-length array rather than null, so a caller can
            // test the length instead of checking for null.
            default: return new int[0];
        }
    }
}
