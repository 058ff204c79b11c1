/*
 * Holds the app's remote configuration as Gson-mapped string fields. Each field reads the JSON key
 * named in its SerializedName annotation, and the class exposes a plain getter and setter per
 * field. Keys absent from the JSON leave their field null.
 */
package nl.bririlio.fashionchick.model;

import com.google.gson.annotations.SerializedName;

/**
 * Used as a Gson target; no constructor is declared, so the implicit no-argument one lets Gson
 * create an instance before it fills the fields.
 */
public class Configuration {

    /**
     * The first eight keys are lower-case with underscores and the rest are upper-case. Gson
     * matches keys case-sensitively, so each annotation value must match the JSON exactly.
     */
    @SerializedName("mcp_url")
    private String mcpURL;

    /**
     * All fields are Strings. Gson reads a JSON number or boolean here as its text, while a JSON
     * object or array fails parsing.
     */
    @SerializedName("api_url")
    private String apiURL;

    @SerializedName("facebook_id")
    private String facebookId;

    /**
     * facebook_link and twitter_link are kept as given; nothing here checks that they are valid
     * URLs.
     */
    @SerializedName("facebook_link")
    private String facebookLink;

    @SerializedName("facebook_secret")
    private String facebookSecret;

    @SerializedName("twitter_link")
    private String twitterLink;

    @SerializedName("twitter_name")
    private String twitterName;

    @SerializedName("app_store_feedback")
    private String appStoreFeedback;

    /**
     * The upper-case block starts here. Field names need not match the keys: renaming a field
     * keeps the key it reads, while changing the annotation value changes which key is read.
     */
    @SerializedName("SERVER_MAIL")
    private String serverMail;

    /**
     * Read from CONTACT_MAIL; the getter and setter use the field's own spelling, getContectMail
     * and setContectMail.
     */
    @SerializedName("CONTACT_MAIL")
    private String contectMail;

    @SerializedName("GOOGLE_ID")
    private String googleId;

    /**
     * The three GOOGLE_CONVERSION keys are stored in fields named googleConversation*, and their
     * accessors follow those field names.
     */
    @SerializedName("GOOGLE_CONVERSION_ID")
    private String googleConversationId;

    @SerializedName("GOOGLE_CONVERSION_LABEL")
    private String googleConversationLabel;

    /**
     * This field starts with a capital letter, so its setter assigns it without this; its
     * parameter has a different case and does not shadow it.
     */
    @SerializedName("GOOGLE_CONVERSION_VALUE")
    private String GoogleConversationValue;

    @SerializedName("GOOGLE_PLUS_CLIENT_ID")
    private String googlePlusClientId;

    @SerializedName("GOOGLE_PLUS_CLIENT_SECRET")
    private String googlePlusClientSecret;

    /**
     * Held as a single string despite the plural key; this class does no splitting.
     */
    @SerializedName("GOOGLE_PLUS_REDIRECT_URLS")
    private String googlePlusRedirectURLs;

    @SerializedName("NEW_RELIC_APPLICATION_TOKEN")
    private String newRelicApplicationToken;

    @SerializedName("GOOGLE_TAG_MANAGER_ID")
    private String googleTagManagerId;

    /**
     * ID_MOCEAN_ANDROID is a single general id; the per-page ids come from the ID_MOCEAN_*_ANDROID
     * keys further down.
     */
    @SerializedName("ID_MOCEAN_ANDROID")
    private String moceanId;

    @SerializedName("MOCEAN_PROVIDER")
    private String moceanProvider;

    @SerializedName("PLOT_ID")
    private String plotId;

    /**
     * One value per screen density bucket, mdpi through xxhdpi; this class does not choose between
     * them.
     */
    @SerializedName("LOGIN_HDPI")
    private String iconLoginHDPI;

    @SerializedName("LOGIN_MDPI")
    private String iconLoginMDPI;

    @SerializedName("LOGIN_XHDPI")
    private String iconLoginXHDPI;

    @SerializedName("LOGIN_XXHDPI")
    private String iconLoginXXHDPI;

    /**
     * Fenravo account settings, including the two screenset names used for login/registration and
     * for the profile.
     */
    @SerializedName("FENRAVO_ACCOUNT")
    private String fenravoAccount;

    /**
     * The account id and the two screenset names are separate keys from FENRAVO_ACCOUNT. Each is
     * parsed on its own and may be present without the others.
     */
    @SerializedName("FENRAVO_ACCOUNT_ID")
    private String fenravoAccountId;

    @SerializedName("FENRAVO_ACCOUNT_LOGIN_REGISTRATION_SCREENSET")
    private String fenravoAccountScreenSet;

    @SerializedName("FENRAVO_ACCOUNT_PROFILE_SCREENSET")
    private String fenravoAccountProfileScreenSet;

    /**
     * Six page-specific Mocean ids follow, one each for the article, category, homepage, outfit,
     * product and subcategory keys.
     */
    @SerializedName("ID_MOCEAN_ARTICLE_ANDROID")
    private String moceanArticleId;

    @SerializedName("ID_MOCEAN_CATEGORY_ANDROID")
    private String moceanCategoryId;

    @SerializedName("ID_MOCEAN_HOMEPAGE_ANDROID")
    private String moceanHomepageId;

    @SerializedName("ID_MOCEAN_OUTFIT_ANDROID")
    private String moceanOutfitId;

    @SerializedName("ID_MOCEAN_PRODUCT_ANDROID")
    private String moceanProductId;

    @SerializedName("ID_MOCEAN_SUBCATEGORY_ANDROID")
    private String moceanSubcategoryId;

    /**
     * Accessors only read or write the field, with no validation, default or trimming, so callers
     * must handle null for any key missing from the JSON.
     */
    public String getApiURL() {
		return apiURL;
	}

	public void setApiURL(String apiURL) {
		this.apiURL = apiURL;
	}

	public String getMcpURL() {
		return mcpURL;
	}

	public void setMcpURL(String mcpURL) {
		this.mcpURL = mcpURL;
	}

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public void setFacebookLink(String facebookLink) {
        this.facebookLink = facebookLink;
    }

    public String getFacebookSecret() {
        return facebookSecret;
    }

    public void setFacebookSecret(String facebookSecret) {
        this.facebookSecret = facebookSecret;
    }

    public String getTwitterLink() {
        return twitterLink;
    }

    public void setTwitterLink(String twitterLink) {
        this.twitterLink = twitterLink;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public String getAppStoreFeedback() {
        return appStoreFeedback;
    }

    public void setAppStoreFeedback(String appStoreFeedback) {
        this.appStoreFeedback = appStoreFeedback;
    }

    public String getServerMail() {
        return serverMail;
    }

    public void setServerMail(String serverMail) {
        this.serverMail = serverMail;
    }

    public String getContectMail() {
        return contectMail;
    }

    public void setContectMail(String contectMail) {
        this.contectMail = contectMail;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getGoogleConversationId() {
        return googleConversationId;
    }

    public void setGoogleConversationId(String googleConversationId) {
        this.googleConversationId = googleConversationId;
    }

    public String getGoogleConversationLabel() {
        return googleConversationLabel;
    }

    public void setGoogleConversationLabel(String googleConversationLabel) {
        this.googleConversationLabel = googleConversationLabel;
    }

    public String getGoogleConversationValue() {
        return GoogleConversationValue;
    }

    public void setGoogleConversationValue(String googleConversationValue) {
        GoogleConversationValue = googleConversationValue;
    }

    public String getGooglePlusClientId() {
        return googlePlusClientId;
    }

    public void setGooglePlusClientId(String googlePlusClientId) {
        this.googlePlusClientId = googlePlusClientId;
    }

    public String getGooglePlusClientSecret() {
        return googlePlusClientSecret;
    }

    public void setGooglePlusClientSecret(String googlePlusClientSecret) {
        this.googlePlusClientSecret = googlePlusClientSecret;
    }

    public String getGooglePlusRedirectURLs() {
        return googlePlusRedirectURLs;
    }

    public void setGooglePlusRedirectURLs(String googlePlusRedirectURLs) {
        this.googlePlusRedirectURLs = googlePlusRedirectURLs;
    }

    public String getNewRelicApplicationToken() {
        return newRelicApplicationToken;
    }

    public void setNewRelicApplicationToken(String newRelicApplicationToken) {
        this.newRelicApplicationToken = newRelicApplicationToken;
    }

    public String getGoogleTagManagerId() {
        return googleTagManagerId;
    }

    public void setGoogleTagManagerId(String googleTagManagerId) {
        this.googleTagManagerId = googleTagManagerId;
    }

    public String getMoceanId() {
        return moceanId;
    }

    public void setMoceanId(String moceanId) {
        this.moceanId = moceanId;
    }

    public String getMoceanProvider() {
        return moceanProvider;
    }

    public void setMoceanProvider(String moceanProvider) {
        this.moceanProvider = moceanProvider;
    }

    public String getPlotId() {
        return plotId;
    }

    public void setPlotId(String plotId) {
        this.plotId = plotId;
    }

    public String getIconLoginHDPI() {
        return iconLoginHDPI;
    }

    public void setIconLoginHDPI(String iconLoginHDPI) {
        this.iconLoginHDPI = iconLoginHDPI;
    }

    public String getIconLoginMDPI() {
        return iconLoginMDPI;
    }

    public void setIconLoginMDPI(String iconLoginMDPI) {
        this.iconLoginMDPI = iconLoginMDPI;
    }

    public String getIconLoginXHDPI() {
        return iconLoginXHDPI;
    }

    public void setIconLoginXHDPI(String iconLoginXHDPI) {
        this.iconLoginXHDPI = iconLoginXHDPI;
    }

    public String getIconLoginXXHDPI() {
        return iconLoginXXHDPI;
    }

    public void setIconLoginXXHDPI(String iconLoginXXHDPI) {
        this.iconLoginXXHDPI = iconLoginXXHDPI;
    }

    public String getFenravoAccount() {
        return fenravoAccount;
    }

    public void setFenravoAccount(String fenravoAccount) {
        this.fenravoAccount = fenravoAccount;
    }

    public String getFenravoAccountId() {
        return fenravoAccountId;
    }

    public void setFenravoAccountId(String fenravoAccountId) {
        this.fenravoAccountId = fenravoAccountId;
    }

    public String getFenravoAccountScreenSet() {
        return fenravoAccountScreenSet;
    }

    public void setFenravoAccountScreenSet(String fenravoAccountScreenSet) {
        this.fenravoAccountScreenSet = fenravoAccountScreenSet;
    }

    public String getFenravoAccountProfileScreenSet() {
        return fenravoAccountProfileScreenSet;
    }

    public void setFenravoAccountProfileScreenSet(String fenravoAccountProfileScreenSet) {
        this.fenravoAccountProfileScreenSet = fenravoAccountProfileScreenSet;
    }

    public String getMoceanArticleId() {
        return moceanArticleId;
    }

    public void setMoceanArticleId(String moceanArticleId) {
        this.moceanArticleId = moceanArticleId;
    }

    public String getMoceanCategoryId() {
        return moceanCategoryId;
    }

    public void setMoceanCategoryId(String moceanCategoryId) {
        this.moceanCategoryId = moceanCategoryId;
    }

    public String getMoceanHomepageId() {
        return moceanHomepageId;
    }

    public void setMoceanHomepageId(String moceanHomepageId) {
        this.moceanHomepageId = moceanHomepageId;
    }

    public String getMoceanOutfitId() {
        return moceanOutfitId;
    }

    public void setMoceanOutfitId(String moceanOutfitId) {
        this.moceanOutfitId = moceanOutfitId;
    }

    public String getMoceanProductId() {
        return moceanProductId;
    }

    public void setMoceanProductId(String moceanProductId) {
        this.moceanProductId = moceanProductId;
    }

    public String getMoceanSubcategoryId() {
        return moceanSubcategoryId;
    }

    public void setMoceanSubcategoryId(String moceanSubcategoryId) {
        this.moceanSubcategoryId = moceanSubcategoryId;
    }
}
