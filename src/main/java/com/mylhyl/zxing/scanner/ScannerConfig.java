/*
 * Describes the scan overlay (frame line, corner marks, moving scan line, dimming mask and tip
 * text) and what to decode: the whole preview or only the frame, and which barcode formats. Every
 * field starts at the default written beside it. The Builder changes some of them by writing
 * straight into one instance, which build returns. ScannerView and its overlay read the result
 * through the getters.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

import barcode.CodeFormat;

/**
 * How the scanner looks and what it decodes. Sizes are dp (text sp), the line speed is px per
 * frame. Built with {@link Builder}.
 */
public class ScannerConfig {

    public enum LineStyle {
        COLOR_LINE, RES_LINE, RES_GRID, DRAWABLE_LINE, DRAWABLE_GRID
    }

    /**
     * Colors below are ARGB ints in the form android.graphics.Color uses.
     */
    private int frameLineColor = Color.WHITE;
    private int frameLineWidth = 1;
    private boolean frameLineHidden = false;
    private int cornerColor = 0xFF00FF00;
    private int cornerLength = 15;
    private int cornerThickness = 2;
    private boolean cornerInside = false;
    private boolean cornerHidden = false;
    private LineStyle lineStyle = LineStyle.COLOR_LINE;
    private int lineColor = 0xFF00FF00;
    private int lineResId;
    private Drawable lineDrawable;
    private int lineHeight = 2;
    private int lineSpeed = 6;
    private int maskColor = 0x60000000;
    private boolean maskHidden = false;
    private String tipText = "将二维码放入框内，即可自动扫描";
    private int tipTextColor = Color.WHITE;
    private int tipTextSize = 15;
    private int tipTextMargin = 20;
    private boolean tipTextAbove = false;
    private boolean fullScreenScan = false;
    /**
     * Stays null unless setScanMode is called; ScannerView then passes no format hint to the
     * reader.
     */
    private Set<BarcodeFormat> formats;

    public int getFrameLineColor() {
        return frameLineColor;
    }

    public int getFrameLineWidth() {
        return frameLineWidth;
    }

    public boolean isFrameLineHidden() {
        return frameLineHidden;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public int getCornerLength() {
        return cornerLength;
    }

    public int getCornerThickness() {
        return cornerThickness;
    }

    public boolean isCornerInside() {
        return cornerInside;
    }

    public boolean isCornerHidden() {
        return cornerHidden;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineResId() {
        return lineResId;
    }

    public Drawable getLineDrawable() {
        return lineDrawable;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLineSpeed() {
        return lineSpeed;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public boolean isMaskHidden() {
        return maskHidden;
    }

    public String getTipText() {
        return tipText;
    }

    public int getTipTextColor() {
        return tipTextColor;
    }

    public int getTipTextSize() {
        return tipTextSize;
    }

    public int getTipTextMargin() {
        return tipTextMargin;
    }

    public boolean isTipTextAbove() {
        return tipTextAbove;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    /** The formats to decode; null means every format zxing knows. */
    public Set<BarcodeFormat> getFormats() {
        return formats;
    }

    /** Called after each drawn overlay frame; nothing in this app listens to it. */
    public void onViewfinderDrawn() {
    }

    /**
     * Writes into the one ScannerConfig created with it, and build returns that same object.
     * Setters called after build still change the built config, and one Builder cannot produce two
     * independent configs.
     */
    public static class Builder {
        private final ScannerConfig config = new ScannerConfig();

        /**
         * Sets style and drawable as a pair, so passing null clears a drawable set by an earlier
         * call.
         */
        public Builder setLineStyle(LineStyle lineStyle, Drawable drawable) {
            config.lineStyle = lineStyle;
            config.lineDrawable = drawable;
            return this;
        }

        /**
         * When true, ScannerView decodes the whole preview frame instead of only the part under
         * the viewfinder frame.
         */
        public Builder setScanFullScreen(boolean fullScreen) {
            config.fullScreenScan = fullScreen;
            return this;
        }

        /**
         * Each call starts from a new empty set, so a later call replaces the earlier formats
         * instead of adding to them. Repeated formats collapse into one entry. A call with no
         * arguments leaves an empty set rather than null, and ScannerView still passes that set on
         * as a hint.
         */
        public Builder setScanMode(CodeFormat... formats) {
            config.formats = EnumSet.noneOf(BarcodeFormat.class);
            for (CodeFormat format : formats) {
                config.formats.add(format.toBarcodeFormat());
            }
            return this;
        }

        public Builder setTipTextColor(int color) {
            config.tipTextColor = color;
            return this;
        }

        /**
         * Stored as given, in sp, with no range check.
         */
        public Builder setTipTextSize(int sp) {
            config.tipTextSize = sp;
            return this;
        }

        public ScannerConfig build() {
            return config;
        }
    }
}
