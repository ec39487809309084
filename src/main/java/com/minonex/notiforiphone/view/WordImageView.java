package com.minonex.notiforiphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that writes its content description over its image: the word on a button whose
 * art is a plain shape. White with a dark shadow, so it reads on any colour; it shows and hides
 * with the view.
 */
public class WordImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || getWidth() == 0) {
            return;
        }
        // As large as half the height allows, narrowed to fit nine tenths of the width.
        paint.setTextSize(100f);
        float fit = 90f * getWidth() / Math.max(1f, paint.measureText(word.toString()));
        paint.setTextSize(Math.min(getHeight() / 2f, fit));
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText(word.toString(), getWidth() / 2f, baseline, paint);
    }
}
