// Stand-in for android-gif-drawable's GifImageView, whose AAR holds only Android native libraries
// that can't run on this host: an ImageView that decodes the GIF with Android's own ImageDecoder
// and starts its animation, falling back to ImageView's own loading where that fails.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            super.setImageURI(uri);
            return;
        }
        try {
            Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getContext().getContentResolver(), uri));
            setImageDrawable(gif);
            if (gif instanceof Animatable) {
                ((Animatable) gif).start();
            }
        } catch (Exception e) {
            super.setImageURI(uri);
        }
    }
}
