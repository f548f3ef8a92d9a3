package com.qualavo.wordroid;

import java.util.Random;

/**
 * The palette of the 19 theme colours, as colour resources in the order of Theme1..Theme19.
 */
public class RandColors {
    private static final int[] colors = {R.color.red, R.color.pink, R.color.purple, R.color.deep_purple,
            R.color.indigo, R.color.blue, R.color.light_blue, R.color.cyan, R.color.teal, R.color.green,
            R.color.light_green, R.color.lime, R.color.yellow, R.color.amber, R.color.orange,
            R.color.deep_orange, R.color.brown, R.color.grey, R.color.blue_grey};
    /**
     * The same colours spelled as the theme switches spell them.
     */
    private static final String[] hexColors = {"#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
            "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
            "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E", "#607D8B"};
    private static final Random random = new Random();

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }

    /**
     * A resource outside the palette gives "", which matches no theme.
     */
    public String getColorByRes(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return hexColors[i];
            }
        }
        return "";
    }
}
