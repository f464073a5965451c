// Stand-in for the TextDrawable library's ColorGenerator (not served by any registry): only the members the app calls.
package com.amulyakhare.textdrawable.util;

import java.util.Random;

/** Picks colours at random from a fixed palette. */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4DB6AC,
            0xFF81C784, 0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE});

    private final int[] colors;
    private final Random random = new Random();

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }
}
