/*
 * Holds one review screen's three texts together with its colour and border settings. The texts
 * are fixed at construction, and most colours are set afterwards through setters. The border
 * types, thickness, radius and root border colour have no setters, so they always keep their
 * initial values, and callers only read them.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

/**
 * Texts and colours of one App Review Flow screen. A colour of 0 means unset. The buttons have a
 * rounded border by default (drawn once a border colour is set); the root view has none, so its
 * background colour applies.
 */
public class AppReviewFlowViewConfigSet {

    /**
     * NONE is the root view's fixed value and ROUND the buttons' fixed value.
     */
    public enum BorderType {
        NONE, ROUND
    }

    /**
     * No setter changes the fields set from these constants, so every instance reports a thickness
     * of 2 and a radius of 8.
     */
    private static final int DEFAULT_BORDER_THICKNESS = 2;
    private static final int DEFAULT_BORDER_RADIUS = 8;

    private final String requestText;
    private final String yesButtonText;
    private final String noButtonText;

    /**
     * Each colour is a plain int left at Java's default of 0 until its setter runs.
     */
    private int requestTextTextColor;
    private int yesButtonTextColor;
    private int noButtonTextColor;
    private int rootViewBackgroundColor;
    private int yesButtonBackgroundColor;
    private int noButtonBackgroundColor;
    private int rootViewBorderColor;
    private int yesButtonBorderColor;
    private int noButtonBorderColor;

    /**
     * With no setters for these three fields, every instance has a NONE root border and ROUND yes
     * and no button borders.
     */
    private BorderType rootBorderType = BorderType.NONE;
    private BorderType yesButtonBorderType = BorderType.ROUND;
    private BorderType noButtonBorderType = BorderType.ROUND;
    private int borderThickness = DEFAULT_BORDER_THICKNESS;
    private int borderRadius = DEFAULT_BORDER_RADIUS;

    /**
     * The texts are stored as given; null is not rejected.
     */
    public AppReviewFlowViewConfigSet(String requestText, String yesButtonText, String noButtonText) {
        this.requestText = requestText;
        this.yesButtonText = yesButtonText;
        this.noButtonText = noButtonText;
    }

    public String getRequestText() {
        return requestText;
    }

    public String getYesButtonText() {
        return yesButtonText;
    }

    public String getNoButtonText() {
        return noButtonText;
    }

    public int getRequestTextTextColor() {
        return requestTextTextColor;
    }

    /**
     * The colour setters take any int, so passing 0 returns a colour to its unset value.
     */
    public void setRequestTextTextColor(int requestTextTextColor) {
        this.requestTextTextColor = requestTextTextColor;
    }

    public int getYesButtonTextColor() {
        return yesButtonTextColor;
    }

    public void setYesButtonTextColor(int yesButtonTextColor) {
        this.yesButtonTextColor = yesButtonTextColor;
    }

    public int getNoButtonTextColor() {
        return noButtonTextColor;
    }

    public void setNoButtonTextColor(int noButtonTextColor) {
        this.noButtonTextColor = noButtonTextColor;
    }

    public int getRootViewBackgroundColor() {
        return rootViewBackgroundColor;
    }

    public void setRootViewBackgroundColor(int rootViewBackgroundColor) {
        this.rootViewBackgroundColor = rootViewBackgroundColor;
    }

    public int getYesButtonBackgroundColor() {
        return yesButtonBackgroundColor;
    }

    public void setYesButtonBackgroundColor(int yesButtonBackgroundColor) {
        this.yesButtonBackgroundColor = yesButtonBackgroundColor;
    }

    public int getNoButtonBackgroundColor() {
        return noButtonBackgroundColor;
    }

    public void setNoButtonBackgroundColor(int noButtonBackgroundColor) {
        this.noButtonBackgroundColor = noButtonBackgroundColor;
    }

    /**
     * No setter assigns this field, so the result is always 0.
     */
    public int getRootViewBorderColor() {
        return rootViewBorderColor;
    }

    public int getYesButtonBorderColor() {
        return yesButtonBorderColor;
    }

    public void setYesButtonBorderColor(int yesButtonBorderColor) {
        this.yesButtonBorderColor = yesButtonBorderColor;
    }

    public int getNoButtonBorderColor() {
        return noButtonBorderColor;
    }

    public void setNoButtonBorderColor(int noButtonBorderColor) {
        this.noButtonBorderColor = noButtonBorderColor;
    }

    public BorderType getRootBorderType() {
        return rootBorderType;
    }

    public BorderType getYesButtonBorderType() {
        return yesButtonBorderType;
    }

    public BorderType getNoButtonBorderType() {
        return noButtonBorderType;
    }

    /**
     * Always DEFAULT_BORDER_THICKNESS, since nothing assigns the field after it is initialized.
     */
    public int getBorderThickness() {
        return borderThickness;
    }

    /**
     * Always DEFAULT_BORDER_RADIUS, for the same reason.
     */
    public int getBorderRadius() {
        return borderRadius;
    }
}
