/*
 * Combines two drawables into one LayerDrawable, with baseImg as the bottom layer and overlayImg
 * drawn on top of it.
 */
package utility;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ImageFuserUtility {

    public static LayerDrawable fuseImage(Drawable baseImg , Drawable overlayImg) {
        Drawable[] layers = new Drawable[2];
        layers[0] = baseImg;
        layers[1] = overlayImg;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }
}
