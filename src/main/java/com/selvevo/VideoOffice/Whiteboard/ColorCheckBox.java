/*
 * A checkbox whose background shows a colour swatch in the currently chosen colour. setColor picks
 * the pressed or default drawable from the checked state and passes its bitmap to changeColor.
 * changeColor swaps every opaque-black pixel for the chosen colour and returns the result, which
 * becomes the background. setChecked and the constructors both go through setColor, so the
 * background stays in step with the checked state and the last colour.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.selvevo.videoschool.standard.R;

public class ColorCheckBox extends AppCompatCheckBox {
    /**
     * The colour last passed to setColor; setChecked reuses it so that toggling keeps the chosen
     * colour.
     */
    private int m_nColor = Color.RED;

    public ColorCheckBox(Context context) {
        super(context);
        init(context);
    }

    public ColorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Replaces only exact ARGB matches. With oldColor Color.BLACK (0xFF000000), a pixel 0xFF000000
     * becomes newColor, but a half-transparent 0x80000000 edge pixel stays unchanged. Returns null
     * if anything throws.
     */
    private Bitmap changeColor(Bitmap src, int oldColor, int newColor) {
        Bitmap result = null;
        try {
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);

            // iterate over pixels and replace color
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (pixels[i] == oldColor) ? newColor : pixels[i];
            }

            // Builds a new bitmap instead of writing into src, because src comes from a resource
            // drawable.
            result = Bitmap.createBitmap(width, height, src.getConfig());
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            if (result != null) {
                result.recycle();
                result = null;
            }
        }

        return result;
    }

    private void init(Context context) {
        // Runs after the superclass constructor and the field initialisers, so m_nColor already
        // holds its initial Color.RED here.
        setColor(m_nColor, isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        // Rebuilds the background for the new state before the superclass records it, because
        // setColor takes the state as an argument rather than reading isChecked().
        setColor(m_nColor, checked);
        super.setChecked(checked);
    }

    public void setColor(int color, boolean bChecked) {
        m_nColor = color;
        Drawable drawable;
        if (bChecked)
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_whiteboard_color_pressed, null);
        else
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_whiteboard_color_default, null);
        if (drawable != null) {
            // Assumes both swatch resources decode to BitmapDrawable; any other drawable type
            // makes this cast throw.
            Bitmap img1Bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap result = changeColor(img1Bitmap, Color.BLACK, m_nColor);
            setBackground(new BitmapDrawable(getResources(), result));
        }
    }
}
