package nl.bririlio.fashionchick.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.fenravo.kit.sanomakit_base.util.AppUtils;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.component.FCEditText;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.dialog.NewsletterDialog;
import nl.bririlio.fashionchick.dialog.NotificationDialog;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.ToastService;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "SettingsFragment";
    public static final String COPYRIGHT_URL = "SettingsFragment";
    public static final String PRIVACY_URL = "SettingsFragment";

    /**
     * Creates the fragment with its page history attached and the inherited hamburgerMenu flag set
     * to true.
     */
    public static SettingsFragment newInstance(PageHistory pageHistory){
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setPageHistory(pageHistory);
        settingsFragment.hamburgerMenu = true;
        return settingsFragment;
    }

    private FCTextView btnNotifications;
    private FCTextView btnNewsletter;
    private FCTextView btnFeedback;
    private FCTextView btnCopyright;
    private FCTextView btnPrivacy;
    private FCTextView btnRegister;
    private FCTextView btnLogin;
    private CheckBox cbLiveFeed;

    private ImageView btnss;
    private ImageView btnstd;

    /**
     * The newsletter name and email fields are assigned only in createTabletView, so they stay
     * null on phones; the newsletter click checks DeviceUtil.isTablet before reading them.
     */
    private FCEditText name;
    private FCEditText email;

    private LinearLayout lAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem){
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.activity_settings);
    }

    @Override
    public void createPhoneView() {
        // Each button is made clickable and routed to this fragment's onClick, which tells them
        // apart by identity; labels come from the Dictionary, uppercased.
        super.setActionbarTitle(Dictionary.get("INFO_TITLE").toUpperCase());
        btnNotifications = (FCTextView) view.findViewById(R.id.settings_btn_notification);
        btnNotifications.setText(Dictionary.get("NOTIFICATIONS").toUpperCase());
        btnNotifications.setClickable(true);
        btnNotifications.setOnClickListener(this);
        btnNewsletter = (FCTextView) view.findViewById(R.id.settings_btn_newsletter);
        btnNewsletter.setText(Dictionary.get("NEWSLETTER").toUpperCase());
        btnNewsletter.setClickable(true);
        btnNewsletter.setOnClickListener(this);
        btnFeedback = (FCTextView) view.findViewById(R.id.settings_btn_feedback);
        btnFeedback.setClickable(true);
        btnFeedback.setOnClickListener(this);
        btnFeedback.setText(Dictionary.get("FEEDBACK").toUpperCase());
        btnCopyright = (FCTextView) view.findViewById(R.id.settings_btn_copyright);
        btnCopyright.setClickable(true);
        btnCopyright.setOnClickListener(this);
        btnCopyright.setText(Dictionary.get("COPYRIGHT").toUpperCase());
        btnPrivacy = (FCTextView) view.findViewById(R.id.settings_btn_privacy);
        btnPrivacy.setClickable(true);
        btnPrivacy.setOnClickListener(this);
        btnPrivacy.setText(Dictionary.get("PRIVACY").toUpperCase());
        btnLogin = (FCTextView) view.findViewById(R.id.settings_account_login);
        btnLogin.setClickable(true);
        btnLogin.setOnClickListener(this);
        btnLogin.setText(Dictionary.get("LOGIN").toUpperCase());
        btnRegister = (FCTextView) view.findViewById(R.id.settings_account_register);
        btnRegister.setClickable(true);
        btnRegister.setOnClickListener(this);
        btnRegister.setText(Dictionary.get("SIGN_UP").toUpperCase());

        btnss = (ImageView) view.findViewById(R.id.settings_other_apps_ss);
        btnss.setClickable(true);
        btnss.setOnClickListener(this);

        btnstd = (ImageView) view.findViewById(R.id.settings_other_apps_std);
        btnstd.setClickable(true);
        btnstd.setOnClickListener(this);

        FCTextView txOtherApps = (FCTextView)view.findViewById(R.id.settings_other_apps);
        txOtherApps.setText(Dictionary.get("OTHER_APPS"));

        lAccount = (LinearLayout) view.findViewById(R.id.settings_account);
        // The login and register section is hidden for a logged-in user; loginChangeEvent applies
        // the same rule again after a login or registration succeeds.
        if(AccountManager.getInstance().userIsLoggedIn()) {
            lAccount.setVisibility(View.GONE);
        }

        // The settings_adid view stays visible only on tablets.
        if (!DeviceUtil.isTablet()) {
            TextView adidView = (TextView) view.findViewById(R.id.settings_adid);
            adidView.setVisibility(View.GONE);
        }
        FCTextView lbAccounts = (FCTextView) view.findViewById(R.id.settings_account_label);
        lbAccounts.setText(Dictionary.get("ACCOUNT"));

        FCTextView lbPreferences = (FCTextView) view.findViewById(R.id.settings_preferences_label);
        lbPreferences.setText(Dictionary.get("PREFERENCES"));


    }

    @Override
    public void createTabletView() {
        // The phone setup runs first because it assigns btnNewsletter and the other shared fields;
        // the tablet-only steps below rely on that and then replace the newsletter button's label.
        createPhoneView();

        name = (FCEditText) view.findViewById(R.id.login_newsletter_name);
        name.setClickable(true);
        name.setOnClickListener(this);
        name.setHint(Dictionary.get("NEWSLETTER_NAME").toUpperCase());

        email = (FCEditText) view.findViewById(R.id.login_newsletter_email);
        email.setClickable(true);
        email.setOnClickListener(this);
        email.setHint(Dictionary.get("EMAIL").toUpperCase());

        FCTextView newsletterSubTitle = (FCTextView) view.findViewById(R.id.login_newsletter_subtitle);
        newsletterSubTitle.setText(Dictionary.get("NEWSLETTER_DESC"));

        FCTextView newsletterTitle = (FCTextView) view.findViewById(R.id.login_newsletter_title);
        newsletterTitle.setText(Dictionary.get("NEWSLETTER"));

        btnNewsletter.setText(Dictionary.get("NEWSLETTER_SIGN_UP"));

    }

    @Override
    public void doBackgroundJob(){
        // The live-feed checkbox is hidden on every device and feed.
        cbLiveFeed = (CheckBox) view.findViewById(R.id.settings_livefeed);
        cbLiveFeed.setVisibility(View.GONE);

        LinearLayout lOtherApps = (LinearLayout) view.findViewById(R.id.settings_other_apps_layout);
        Feed currentFeed = FeedManager.getInstance().getCurrentFeed();
        // The other-apps images are shown only when the current feed id is nl; on any other feed
        // their layout is hidden and, on tablets, their heading too.
        if (!currentFeed.getId().equals("nl")) {
            lOtherApps.setVisibility(View.GONE);
            if (DeviceUtil.isTablet()) {
                FCTextView txOtherApps = (FCTextView) view.findViewById(R.id.settings_other_apps);
                txOtherApps.setVisibility(View.GONE);
            }
        } else {
            lOtherApps.setVisibility(View.VISIBLE);
            FCTextView txOtherApps = (FCTextView) view.findViewById(R.id.settings_other_apps);
            txOtherApps.setVisibility(View.VISIBLE);
        }

        FCTextView txVersion = (FCTextView)view.findViewById(R.id.settings_version);
        // The label reads Version: followed by the version name AppUtils returns for the activity.
        txVersion.setText(String.format("Version: %s", AppUtils.getAppVersionName(getActivity())));
    }

    @Override
    public void onClick(View btnView) {
        // Feedback opens an email chooser addressed from the Dictionary, with a body listing the
        // app version, device maker and model, and OS release before the Dictionary's body text.
        if(btnView.equals(btnFeedback)){
            AnalyticsUtil.getInstance().trackEvent("/settings", "click", "feedback");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{Dictionary.get("EMAIL_ADDRESS")});
            i.putExtra(Intent.EXTRA_SUBJECT, Dictionary.get("EMAIL_SUBJECT"));
            // These defaults are kept if the package lookup throws, so the body then shows
            // Version: 0(0) instead of the mail failing.
            String versionName = "0";
            int versionCode = 0;
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (Exception e){

            }
            String p = "Version: %s(%d)\nDevice: %s %s\nOS: %s\n\n\n\n\n%s";
            String body = String.format(p, versionName, versionCode, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Dictionary.get("EMAIL_BODY"));
            i.putExtra(Intent.EXTRA_TEXT, body);
            // createChooser wraps the intent in a picker; if no activity can take it, a short
            // toast is shown instead.
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }else if(btnView.equals(btnCopyright)){
            AnalyticsUtil.getInstance().trackEvent("/settings", "click", "copyright");
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, WebFragment.newInstance(WebFragment.ContentType.Copyright, Dictionary.get("COPYRIGHT"), getPageHistory()))
                        .addToBackStack(SettingsFragment.TAG)
                    .commit();
            ObjectManager.getInstance().getContent("app_copyright", new ObjectListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // Nothing
                }

                @Override
                public void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

        }else if(btnView.equals(btnPrivacy)){
            AnalyticsUtil.getInstance().trackEvent("/settings", "click", "privacy");
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, WebFragment.newInstance(WebFragment.ContentType.Privacy, Dictionary.get("PRIVACY"), getPageHistory()))
                        .addToBackStack(SettingsFragment.TAG)
                    .commit();

        }else if(btnView.equals(btnNotifications)){
            AnalyticsUtil.getInstance().trackEvent("/settings", "click", "notifications");
            // Notification settings open in a dialog rather than in a new fragment.
            NotificationDialog dialog = new NotificationDialog(getContext());
            dialog.show();
        }else if(btnView.equals(btnNewsletter)){
            AnalyticsUtil.getInstance().trackEvent("/settings", "click", "newseltter");
            // Tablets submit the inline form directly with the typed email and name and toast the
            // returned response or the error message; phones, which lack those fields, open a
            // dialog instead.
            if(DeviceUtil.isTablet()) {
                ObjectManager.getInstance().signUpToNewsletter(getActivity(), email.getText().toString(), name.getText().toString(), new ObjectListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        throwable.printStackTrace(System.err);
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                NewsletterDialog dialog = new NewsletterDialog(getContext());
                dialog.show();
            }
        }else if(btnView.equals(btnLogin)){
            // Login and register both cast the host activity to MainDrawerActivity, so this screen
            // must be hosted by that activity. On success loginChangeEvent refreshes the account
            // section; login errors go through ToastService, while register errors show their
            // message in a long toast.
            LoginHelper.getInstance().login((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    loginChangeEvent();
                }

                @Override
                public void onError(Throwable t) {
                    ToastService.showErrorToast(t);
                }
            }, "/settings");
        }else if(btnView.equals(btnRegister)){
            LoginHelper.getInstance().register((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    loginChangeEvent();
                }

                @Override
                public void onError(Throwable t) {
                    Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }, "/settings");

        }else if (btnView.equals(btnss)) {

            // Each other-app image opens its fixed link through a view intent started from the
            // host activity.
            String appUrl = "fashionchick".equals("mentoday") ? "https://app.adjust.com/gtsq22" : "https://app.adjust.com/8tkwtw";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            getActivity().startActivity(intent);
        }else
        if (btnView.equals(btnstd)) {
            String appUrl = "fashionchick".equals("mentoday") ? "https://app.adjust.com/8enr4l" : "https://app.adjust.com/a01cg7";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void loginChangeEvent() {
        // Called after a successful login or registration; it shows the account section only while
        // nobody is logged in.
        if(AccountManager.getInstance().userIsLoggedIn()) {
            lAccount.setVisibility(View.GONE);
        } else {
            lAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentResume(){
        // On each resume the uppercased info title is restored, the search button is hidden and
        // the /settings screen view is recorded.
        super.onFragmentResume();

        setActionbarTitle(Dictionary.get("INFO_TITLE").toUpperCase());
        setSearchButtonNeedToShow(false);

        AnalyticsUtil.getInstance().trackScreenAppear("/settings");
    }
}
