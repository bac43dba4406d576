/*
 * Native view that shows a local image file as its background, stretched by nine-patch rules when
 * the decoded bitmap carries a nine-patch chunk. Decoded drawables are kept in
 * RCTNinePatchImageCache by path, so each file is decoded once and later views reuse the same
 * Drawable instance.
 */
package com.lorrolix.crazychat.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

public class RCTNinePatchImage extends ImageView {

    public RCTNinePatchImage(Context context) {
        super(context);
    }

    /**
     * url is a local file path. A null url, a missing file or one that isn't an image leaves the
     * current background unchanged.
     */
    public void setSource(String url) {
        Log.i("wpr", "RCTNinePatchImage setSource : " + url);

        if (url == null || !new File(url).exists()) {
            return;
        }

        Drawable drawable = null;
        RCTNinePatchImageCache cache = RCTNinePatchImageCache.getInstance();
        // Cache hits skip decoding, so a file changed on disk after its first load still shows the
        // cached version.
        if (cache.has(url)) {
            drawable = cache.get(url);
        } else {
            Bitmap src = BitmapFactory.decodeFile(url);
            if (src == null) {
                return;
            }
            byte[] chunk = src.getNinePatchChunk();
            // Only bitmaps decoded with nine-patch data have a chunk; all others are drawn as
            // plain bitmaps. The empty Rect gives no padding.
            if (NinePatch.isNinePatchChunk(chunk)) {
                drawable = new NinePatchDrawable(getResources(), src, chunk, new Rect(), null);
            } else {
                drawable = new BitmapDrawable(src);
            }
            cache.put(url, drawable);
        }

        if (drawable != null) {
            setBackground(drawable);
        }
    }
}
