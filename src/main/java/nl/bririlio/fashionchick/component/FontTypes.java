/*
 * Associates each text style with a font asset path; several styles share one file, and the text
 * components select a constant by its ordinal.
 */
package nl.bririlio.fashionchick.component;

public enum FontTypes {
    REGULAR("fonts/FuturaStd-Medium.otf"),
    BOLD("fonts/FuturaStd-Bold.otf"),
    LIGHT("fonts/FuturaStd-Light.otf"),
    BUTTON("fonts/FuturaStd-Medium.otf"),
    TITLE_TEXT("fonts/FuturaStd-Medium.otf"),
    NEWSLIST("fonts/FuturaStd-Medium.otf");

    private final String mPath;

    FontTypes(String value) {
        this.mPath = value;
    }

    public String getPath() {
        return mPath;
    }
}
