/* Stand-in for the maker's SWT helpers: images of class-path resources by name, each made once. */
package cz.cytefen.swt.image;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageUtil {
    private static final Map<String, String> PATHS = new HashMap<>();
    private static final Map<String, Image> IMAGES = new HashMap<>();

    public static void put(String name, String resourcePath) {
        PATHS.put(name, resourcePath);
    }

    public static Image get(String name) {
        String path = PATHS.get(name);
        return path == null ? null : IMAGES.computeIfAbsent(name,
                n -> new Image(Display.getDefault(), ImageUtil.class.getResourceAsStream(path)));
    }
}
