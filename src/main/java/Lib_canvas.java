import javax.microedition.lcdui.Image;

class Lib_canvas {

// That region of the image as a new Image; transform as in Sprite (0 none, 2 mirror).
public static Image rotate_image_from_image(Image img, int x, int y, int w, int h, int transform) {
    // The region must lie inside img, or createImage throws IllegalArgumentException.
    return Image.createImage(img, x, y, w, h, transform);
}
}
