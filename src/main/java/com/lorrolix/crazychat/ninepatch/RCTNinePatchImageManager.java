/*
 * Registers RCTNinePatchImage as a React Native view and maps its source and resizeMode props onto
 * the view.
 */
package com.lorrolix.crazychat.ninepatch;

import android.widget.ImageView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTNinePatchImageManager extends SimpleViewManager<RCTNinePatchImage> {

    @Override
    protected RCTNinePatchImage createViewInstance(ThemedReactContext reactContext) {
        return new RCTNinePatchImage(reactContext);
    }

    @Override
    public String getName() {
        return "RCTNinePatchImage";
    }

    @ReactProp(name = "source")
    public void setSource(RCTNinePatchImage imageView, String url) {
        // The source prop is a local file path string, passed through unchanged.
        imageView.setSource(url);
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(RCTNinePatchImage imageView, String resizeMode) {
        // cover maps to CENTER_CROP, contain to CENTER_INSIDE and center to CENTER; any other
        // value, or null, leaves the current scale type. The scale type governs the ImageView's
        // image content, while setSource sets the background.
        ImageView.ScaleType scaleType = null;
        if ("cover".equals(resizeMode)) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if ("contain".equals(resizeMode)) {
            scaleType = ImageView.ScaleType.CENTER_INSIDE;
        } else if ("center".equals(resizeMode)) {
            scaleType = ImageView.ScaleType.CENTER;
        }

        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
    }
}
