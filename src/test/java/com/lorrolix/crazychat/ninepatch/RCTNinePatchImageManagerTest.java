/*
 * Tests RCTNinePatchImageManager's "source" and "resizeMode" props through the stub
 * ViewManager.updateProperty, which calls the @ReactProp setter with the given name. It checks
 * that bad sources leave no background, that a good source gives a bitmap shared between views,
 * and how each resize mode maps to a scale type.
 */
package com.lorrolix.crazychat.ninepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrolix.crazychat.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RCTNinePatchImageManagerTest {

    @Test
    public void sourceAndResizeModeProps() throws Exception {
        ThemedReactContext context = new ThemedReactContext(Answers.start(true));
        RCTNinePatchImageManager manager = new RCTNinePatchImageManager();
        RCTNinePatchImage first = manager.createView(context);
        RCTNinePatchImage second = manager.createView(context);
        File png = new File(context.getCacheDir(), "bubble.png");
        // Writes a real 4x4 transparent PNG to the cache so "source" has a file that decodes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);

        // A null source and a path to a missing file must both be accepted without throwing.
        manager.updateProperty(second, "source", null);
        manager.updateProperty(second, "source", png.getPath() + ".missing");
        // Makes Robolectric's BitmapFactory reject data that is not an image, so notes.txt fails
        // to decode instead of yielding a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        manager.updateProperty(second, "source", text.getPath());
        // After the null, missing and non-image sources, the view still has no background.
        assertNull(second.getBackground());
        manager.updateProperty(first, "source", png.getPath());
        assertTrue(first.getBackground() instanceof BitmapDrawable);
        manager.updateProperty(second, "source", png.getPath());
        // Two views given the same path must share one drawable instance, which means the manager
        // reuses what it decoded for that path.
        assertSame(first.getBackground(), second.getBackground());

        // Expected mapping by index: cover to CENTER_CROP, contain to CENTER_INSIDE, and both
        // center and stretch to CENTER.
        String[] modes = {"cover", "contain", "center", "stretch"};
        ImageView.ScaleType[] types = {ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE,
                ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER};
        for (int i = 0; i < modes.length; i++) {
            manager.updateProperty(first, "resizeMode", modes[i]);
            assertEquals(modes[i], types[i], first.getScaleType());
        }
    }
}
