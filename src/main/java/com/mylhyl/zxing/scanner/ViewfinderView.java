/*
 * Draws the scanner viewfinder overlay on each onDraw pass: a dimmed mask around the framing
 * rectangle, the frame border, corner brackets, a tip label and an animated scan line, or, once a
 * result bitmap is set, that bitmap drawn translucent inside the frame instead. Call setConfig
 * before the first draw with a frame provider, because it converts config sizes to pixels and
 * onDraw reads config as soon as the provider returns both rectangles. The animation drives
 * itself: each draw advances linePosition and posts a delayed invalidate, so the next draw moves
 * the line again. One shared Paint is used, and each helper resets its color and style before
 * drawing.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import camera.ScanFrameProvider;
import util.DisplayUtils;

/**
 * 此 View 只处理扫描框绘制
 */
final class ViewfinderView extends View {
    /**
     * Supplies colors, sizes, styles and flags; null until setConfig runs.
     */
    private ScannerConfig config;
    private ScanFrameProvider frameProvider;
    /**
     * When non-null, onDraw shows this bitmap in the frame and skips the border, corners, label
     * and scan line, and the mask uses maskColor instead of the config color.
     */
    private Bitmap resultBitmap;


    private int textMargin;

    private int textSize;

    /**
     * Decoded lazily on the first bitmap-style scan line draw and reused until recycleLineBitmap
     * clears it.
     */
    private Bitmap lineBitmap;
    private int lineHeight;
    /**
     * Top y of the scan line in view pixels: within [frame.top, frame.bottom) in frame mode,
     * within [0, point.y) in full-screen mode.
     */
    private int linePosition;
    /**
     * Milliseconds between animation invalidates, computed only while still 0, so the first
     * animate call fixes it for later frames.
     */
    private int frameDelay = 0;

    private int cornerLength;
    private int cornerThickness;

    private final Paint paint;

    private int maskColor;


    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB black at alpha 0xB0, used only while a result bitmap is shown.
        maskColor = 0xB0000000;
        // Initialize paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int dipToPx(int value) {
        return DisplayUtils.dipToPx(getContext(), value);
    }

    /**
     * 绘制矩形框，线宽和线色见配置，画笔Style为Stroke
     */
    private void drawFrameBorder(Canvas canvas, Rect frame) {
        paint.setColor(config.getFrameLineColor());
        paint.setStrokeWidth(config.getFrameLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, paint);
    }

    /**
     * Each corner is two filled bars, one cornerLength wide and one cornerLength tall, both
     * cornerThickness thick. Inside example: left=100, top=200, length 40, thickness 6 gives bars
     * (100,200)-(140,206) and (100,200)-(106,240).
     */
    private void drawCornerBrackets(Canvas canvas, Rect frame) {
        paint.setColor(config.getCornerColor());
        paint.setStyle(Paint.Style.FILL);
        // Inside mode keeps the brackets within the frame. Otherwise they are drawn beyond its
        // edges, cornerThickness thick.
        if (config.isCornerInside()) {
            // 左上角
            drawRect(canvas, frame.left, frame.top, frame.left + cornerLength, frame.top + cornerThickness);
            drawRect(canvas, frame.left, frame.top, frame.left + cornerThickness, frame.top + cornerLength);
            // 右上角
            drawRect(canvas, frame.right - cornerLength, frame.top, frame.right, frame.top + cornerThickness);
            drawRect(canvas, frame.right - cornerThickness, frame.top, frame.right, frame.top + cornerLength);
            // 左下角
            drawRect(canvas, frame.left, frame.bottom - cornerThickness, frame.left + cornerLength, frame.bottom);
            drawRect(canvas, frame.left, frame.bottom - cornerLength, frame.left + cornerThickness, frame.bottom);
            // 右下角
            drawRect(canvas, frame.right - cornerLength, frame.bottom - cornerThickness, frame.right, frame.bottom);
            drawRect(canvas, frame.right - cornerThickness, frame.bottom - cornerLength, frame.right, frame.bottom);
        } else {
            // 左上角
            drawRect(canvas, frame.left - cornerThickness, frame.top, frame.left, frame.top + cornerLength);
            // The horizontal bar starts at left - cornerThickness so it also fills the small
            // square outside the corner where the two bars meet.
            drawRect(canvas, frame.left - cornerThickness, frame.top - cornerThickness, frame.left + cornerLength, frame.top);
            // 右上角
            drawRect(canvas, frame.right, frame.top, frame.right + cornerThickness, frame.top + cornerLength);
            drawRect(canvas, frame.right - cornerLength, frame.top - cornerThickness, frame.right + cornerThickness, frame.top);
            // 左下角
            drawRect(canvas, frame.left - cornerThickness, frame.bottom - cornerLength, frame.left, frame.bottom);
            drawRect(canvas, frame.left - cornerThickness, frame.bottom, frame.left + cornerLength, frame.bottom + cornerThickness);
            // 右下角
            drawRect(canvas, frame.right, frame.bottom - cornerLength, frame.right + cornerThickness, frame.bottom);
            drawRect(canvas, frame.right - cornerLength, frame.bottom, frame.right + cornerThickness, frame.bottom + cornerThickness);
        }
    }

    private void drawRect(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * 绘制扫描线
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        // COLOR_LINE draws a solid bar; the other styles take the bitmap from a drawable for
        // DRAWABLE_* styles, or otherwise decode it from the resource id.
        ScannerConfig.LineStyle lineStyle = config.getLineStyle();
        if (lineStyle == ScannerConfig.LineStyle.COLOR_LINE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(config.getLineColor());
            canvas.drawRect(frame.left, linePosition, frame.right, linePosition + lineHeight, paint);
        } else {
            if (lineBitmap == null) {
                if (lineStyle == ScannerConfig.LineStyle.DRAWABLE_LINE
                        || lineStyle == ScannerConfig.LineStyle.DRAWABLE_GRID) {
                    lineBitmap = DisplayUtils.drawableToBitmap(config.getLineDrawable());
                } else {
                    lineBitmap = BitmapFactory.decodeResource(getResources(), config.getLineResId());
                }
            }
            int lineGridHeight = lineBitmap.getHeight();
            if (lineStyle == ScannerConfig.LineStyle.RES_GRID
                    || lineStyle == ScannerConfig.LineStyle.DRAWABLE_GRID) {
                RectF lineDst = new RectF(frame.left, frame.top, frame.right, linePosition);
                Rect lineSrc = new Rect(0, (int) (lineGridHeight - lineDst.height()), lineBitmap.getWidth(), lineGridHeight);
                canvas.drawBitmap(lineBitmap, lineSrc, lineDst, paint);
            } else {
                // A lineHeight equal to 2 dp is treated as the default and replaced with half the
                // bitmap height, so the bitmap line keeps its own proportions.
                if (lineHeight == dipToPx(2)) {
                    lineHeight = lineBitmap.getHeight() / 2;
                }
                Rect mScanLineRect = new Rect(frame.left, linePosition, frame.right, linePosition + lineHeight);
                canvas.drawBitmap(lineBitmap, null, mScanLineRect, paint);
            }
        }
    }

    /**
     * 绘制扫描线
     */
    private void drawScanLinePoint(Canvas canvas, Point point) {

        ScannerConfig.LineStyle lineStyle = config.getLineStyle();
        //线
        if (lineStyle == ScannerConfig.LineStyle.COLOR_LINE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(config.getLineColor());
            // Full-screen mode spans from x = 0 to point.x, the screen width from the provider.
            canvas.drawRect(0, linePosition, point.x, linePosition + lineHeight, paint);
        } else {
            //网格
            if (lineBitmap == null) {
                if (lineStyle == ScannerConfig.LineStyle.DRAWABLE_LINE
                        || lineStyle == ScannerConfig.LineStyle.DRAWABLE_GRID) {
                    lineBitmap = DisplayUtils.drawableToBitmap(config.getLineDrawable());
                } else {
                    lineBitmap = BitmapFactory.decodeResource(getResources(), config.getLineResId());
                }
            }
            int lineGridHeight = lineBitmap.getHeight();
            if (lineStyle == ScannerConfig.LineStyle.RES_GRID
                    || lineStyle == ScannerConfig.LineStyle.DRAWABLE_GRID) {
                int top = 0;
                if (linePosition >= lineGridHeight) {
                    top = linePosition - lineGridHeight;
                }
                RectF lineDst = new RectF(0, top, point.x, linePosition);
                Rect lineSrc = new Rect(0, (int) (lineGridHeight - lineDst.height()), lineBitmap.getWidth(), lineGridHeight);
                canvas.drawBitmap(lineBitmap, lineSrc, lineDst, paint);
            } else {
                if (lineHeight == dipToPx(2)) {
                    lineHeight = lineBitmap.getHeight() / 2;
                }
                Rect mScanLineRect = new Rect(0, linePosition, point.x, linePosition + lineHeight);
                canvas.drawBitmap(lineBitmap, null, mScanLineRect, paint);
            }
        }
    }

    /**
     * 绘制扫描框以外的遮罩区域，依次为上、左、右、下
     */
    private void drawMask(Canvas canvas, Rect frame) {
        // The +1 offsets leave row frame.bottom and column frame.right out of the side and bottom
        // strips.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(resultBitmap != null ? maskColor : config.getMaskColor());
        paint.setStyle(Paint.Style.FILL);
        // 第1次上
        drawRect(canvas, 0, 0, width, frame.top);

        // 第2次左
        drawRect(canvas, 0, frame.top, frame.left, frame.bottom + 1);

        // 第3次右
        drawRect(canvas, frame.right + 1, frame.top, width, frame.bottom + 1);

        // 第4次下
        drawRect(canvas, 0, frame.bottom + 1, width, height);
    }

    /**
     * StaticLayout wraps the tip text to the frame width and centers each line, so long text
     * becomes several lines. A new TextPaint and layout are built on every draw.
     */
    private void drawLabel(Canvas canvas, Rect frame) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(config.getTipTextColor());
        textPaint.setTextSize(textSize);
        //居中
        int x = frame.left;

        StaticLayout layout = new StaticLayout(config.getTipText(), textPaint, frame.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        int y;
        if (config.isTipTextAbove()) {//在扫码区域上方
            // Subtracting the layout height makes the last line end textMargin above the frame.
            // Example: top 400, margin 20, height 60 gives y = 320.
            y = frame.top - textMargin - layout.getHeight();
        } else {//在扫码区域下方
            y = frame.bottom + textMargin;
        }

        // StaticLayout draws at the canvas origin, so translate to (x, y) first; restore keeps the
        // shift away from the scan line drawing that follows.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * linePosition 0 marks "not started" and jumps to frame.top; after that the line steps speed
     * pixels and wraps to the top on reaching the bottom.
     */
    private void animateScanLineRect(Rect frame) {
        if (linePosition == 0) linePosition = frame.top;
        int speed = config.getLineSpeed();
        linePosition += speed;
        if (linePosition >= frame.bottom) linePosition = frame.top;
        // Delay is speed * 1000 / frame height. Example: speed 5, height 500 gives 10 ms, so the
        // 100 steps of a sweep take about a second plus draw time.
        if (frameDelay == 0) frameDelay = (int) (speed * 1000f / (frame.bottom - frame.top));
        // 计算局部刷新分区区域，提高性能
        int viewLeft = frame.left - 6;
        int viewTop = frame.top - 6;
        int viewRight = frame.right + 6;
        int viewBottom = frame.bottom + 6;
        postInvalidateDelayed(frameDelay, viewLeft, viewTop, viewRight, viewBottom);
    }


    /**
     * Wraps to 0 at point.y, the screen height. Example: speed 5, height 2000 gives a delay of 2
     * ms.
     */
    private void animateScanLinePoint(Point point) {
        int speed = config.getLineSpeed();
        linePosition += speed;
        if (linePosition >= point.y) {
            linePosition = 0;
        }
        if (frameDelay == 0) frameDelay = (int) (speed * 1000f / (point.y));
        postInvalidateDelayed(frameDelay);
    }

    void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
        this.invalidate();
    }

    /**
     * The field is cleared before recycle, so a later draw never reaches the recycled bitmap;
     * callers must not use it after this call.
     */
    void clearResultBitmap() {
        Bitmap resultBitmap = this.resultBitmap;
        this.resultBitmap = null;
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        this.invalidate();
    }

    /**
     * Setting the field to null makes the next bitmap-style draw decode the bitmap again.
     */
    void recycleLineBitmap() {
        if (lineBitmap != null) {
            lineBitmap.recycle();
            lineBitmap = null;
        }
    }

    void setFrameProvider(ScanFrameProvider frameProvider) {
        this.frameProvider = frameProvider;
    }

    /**
     * Pixel sizes are computed once here, so later config changes only take effect after another
     * setConfig; this also resets any bitmap-derived lineHeight.
     */
    void setConfig(ScannerConfig config) {
        this.config = config;
        lineHeight = dipToPx(config.getLineHeight());
        cornerLength = dipToPx(config.getCornerLength());
        cornerThickness = dipToPx(config.getCornerThickness());
        textSize = DisplayUtils.spToPx(getContext(), config.getTipTextSize());
        textMargin = dipToPx(config.getTipTextMargin());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no provider or no rectangles nothing is drawn and no invalidate is posted, so the
        // animation stops until something else redraws the view.
        if (frameProvider == null)
            return;
        Rect frame = frameProvider.getFramingRect();
        Rect previewFrame = frameProvider.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }

        // 绘制扫描框以外的区域
        if (!config.isMaskHidden())
            drawMask(canvas, frame);
        // 显示取景框图像
        if (resultBitmap != null) {
            // setColor in later helpers replaces this alpha along with the color.
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            if (!config.isFrameLineHidden()) {
                //绘制矩形框
                drawFrameBorder(canvas, frame);
            }
            if (!config.isCornerHidden()) {
                //绘制 4 个角
                drawCornerBrackets(canvas, frame);
            }
            //绘制提示信息
            drawLabel(canvas, frame);

            if (config.isFullScreenScan()) {//全屏扫描
                // Full-screen mode advances before drawing; frame mode draws at the current
                // position and then advances.
                animateScanLinePoint(frameProvider.getScreenResolution());
                drawScanLinePoint(canvas, frameProvider.getScreenResolution());
            } else {//扫描框扫描
                drawScanLine(canvas, frame);
                animateScanLineRect(frame);
            }
            config.onViewfinderDrawn();
        }
    }
}
