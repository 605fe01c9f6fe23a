/*
 * Draws its drawable through a bitmap shader, replacing ImageView's own drawing. The image is
 * clipped to a circle, or to a rounded rectangle when roundWidth or roundHeight are set, with an
 * optional stroked border. init reads the four attributes once. onDraw turns the drawable into a
 * bitmap, center-crops it into the padded area through shaderMatrix, fills the shape with it and
 * strokes the border on top.
 */
package com.telmelio.android.personal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telmelio.android.common.R;

/**
 * 把图片裁成圆形（或roundWidth/roundHeight给出圆角半径的圆角矩形）显示，可带一圈边框。
 * 属性：roundWidth、roundHeight（圆角的横、纵半径，不设则为圆形）、border_width、border_color。
 */
public class CircleImageView extends ImageView {

    private int roundWidth;
    private int roundHeight;
    private int borderWidth;
    /**
     * White is used when border_color isn't given.
     */
    private int borderColor = Color.WHITE;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The matrix and rect are reused on every draw instead of being allocated.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            roundWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_roundWidth, 0);
            roundHeight = a.getDimensionPixelSize(R.styleable.CircleImageView_roundHeight, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
            a.recycle();
        }
        // Only the stroke style is set here. The border's color and width are applied on each
        // draw.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, or nothing left after padding, nothing at all is drawn.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        // 图片按短边居中铺满（centerCrop）
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // For example, a 100x50 bitmap in an 80x80 area has scale max(0.8, 1.6) = 1.6, which makes
        // it 160x80. It is shifted by (80-160)/2 = -40 so the middle 80 columns show.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        // 圆形取中间的正方形
        int size = Math.min(width, height);
        // Each axis is decided on its own. A set radius uses the full extent on that axis;
        // otherwise the shape is centred on the shorter side, e.g. 120x80 gives an 80 square
        // starting 20 from the left.
        float left = getPaddingLeft() + (roundWidth > 0 ? 0 : (width - size) / 2f);
        float top = getPaddingTop() + (roundHeight > 0 ? 0 : (height - size) / 2f);
        float right = roundWidth > 0 ? left + width : left + size;
        float bottom = roundHeight > 0 ? top + height : top + size;
        // The image is inset by the border width so the border drawn later fits inside the view
        // bounds.
        rect.set(left + borderWidth, top + borderWidth, right - borderWidth, bottom - borderWidth);
        // With no radius set, half the side is used, which makes a circle on the square from
        // above.
        float rx = roundWidth > 0 ? roundWidth : rect.width() / 2f;
        float ry = roundHeight > 0 ? roundHeight : rect.height() / 2f;
        canvas.drawRoundRect(rect, rx, ry, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Growing the rect by half a border centres the stroke on its edge. For example, a
            // border of 4 is stroked from the bounds inward 4 pixels, just covering the inset
            // band.
            rect.inset(-borderWidth / 2f, -borderWidth / 2f);
            canvas.drawRoundRect(rect, rx + borderWidth / 2f, ry + borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable's bitmap is used directly. Any other drawable is rendered into a new
        // bitmap on every draw, at its intrinsic size, or at the view's size when it has none
        // (e.g. a colour).
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
