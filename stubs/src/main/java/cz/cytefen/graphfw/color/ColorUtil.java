/* Stand-in for the maker's graph framework: colours by components or by "#RRGGBB". */
package cz.cytefen.graphfw.color;

import org.eclipse.swt.graphics.Color;

public class ColorUtil {
    public static Color getColorByRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public static Color getColor(String hex) {
        int rgb = Integer.parseInt(hex.substring(1), 16);
        return getColorByRGB(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }
}
