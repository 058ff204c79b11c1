/*
 * Maps each start screen to the screen id that LoginHelper passes to
 * GigyaLoginManager.showGigyaDialog as the first screen shown.
 */
package fi.fenravo.kit.sanomakit_gigya.model;

/**
 * Screen a screen-set starts on.
 */
public enum StartScreen {
    LOGIN("gigya-login-screen"),
    REGISTER("gigya-register-screen");

    private String screenName;

    StartScreen(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
