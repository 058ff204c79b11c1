/*
 * Startup screen that offers to skip, log in or register, and links to the terms and privacy
 * pages. The base fragment inflates the startup layout and then calls createPhoneView. On tablets
 * it calls createTabletView instead, which fetches the background image and then runs the same
 * phone wiring. Skipping, or a successful login or registration through the shared login helper,
 * adds the main fragment on top in the content frame with a "/homepage" page history. The terms
 * and policy links push a web fragment onto the back stack, so Back returns here.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

/**
 * The account and response listener methods below have empty bodies, so events delivered through
 * them have no effect on this screen.
 */
public class StartupFragment extends BaseFragment implements GSAccountsEventListener, GSResponseListener {
    public static final String TAG = "StartupFragment";
    private ImageView background;

    /**
     * Stores the page history on the base class; no arguments bundle is used.
     */
    public static StartupFragment newInstance(PageHistory pageHistory) {
        StartupFragment fragment = new StartupFragment();
        fragment.setPageHistory(pageHistory);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.startup);
    }

    @Override
    public void createPhoneView() {
        // Every label on this screen comes from a Dictionary lookup by key, not from text in the
        // layout.
        FCTextView btnSkip = (FCTextView) view.findViewById(R.id.startup_button_skip);
        btnSkip.setText(Dictionary.get("SKIP_NOW"));
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.getInstance().trackEvent("/startpage", "click", "skip");
                // Adds the main fragment over this one through the activity's support fragment
                // manager, with no back stack entry.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, MainFragment.newInstance(new PageHistory("/homepage")))
                        .commit();
            }
        });

        FCTextView btnLogin = (FCTextView) view.findViewById(R.id.startup_button_login);
        btnLogin.setText(Dictionary.get("LOGIN"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be a MainDrawerActivity. The "/startpage"
                // argument matches the screen path this class sends to analytics.
                LoginHelper.getInstance().login((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // Login and registration share the same navigation on success.
                        loginChangeEvent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Shows the error message as a short toast and leaves the screen
                        // unchanged.
                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                },"/startpage");
            }
        });

        FCTextView btnRegister  = (FCTextView) view.findViewById(R.id.startup_button_register);
        btnRegister.setText(Dictionary.get("SIGN_UP"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.getInstance().register((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        loginChangeEvent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                },"/startpage");
            }
        });

        FCTextView btnTerms = (FCTextView) view.findViewById(R.id.startup_terms);
        btnTerms.setText(Dictionary.get("TERMS_OF_SERVICE"));
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment's own manager with a back stack entry named "StartupFragment",
                // so Back removes the web page and shows this screen again, unlike the skip path.
                getFragmentManager().beginTransaction()
                        .add(R.id.content_frame, WebFragment.newInstance(WebFragment.ContentType.Copyright, Dictionary.get("COPYRIGHT"), getPageHistory()))
                        .addToBackStack("StartupFragment")
                        .commit();
            }
        });

        FCTextView btnPolicy = (FCTextView) view.findViewById(R.id.startup_polocy);
        btnPolicy.setText(Dictionary.get("PRIVACY_POLICY"));
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction()
                        .add(R.id.content_frame, WebFragment.newInstance(WebFragment.ContentType.Privacy, Dictionary.get("PRIVACY"), getPageHistory()))
                        .addToBackStack("StartupFragment")
                        .commit();
            }
        });

        FCTextView txSeeOur = (FCTextView) view.findViewById(R.id.startup_see_our);
        txSeeOur.setText(Dictionary.get("SEE_OUR"));

        FCTextView txOr = (FCTextView) view.findViewById(R.id.startup_or);
        txOr.setText(Dictionary.get("OR"));
    }

    @Override
    public void loginChangeEvent() {
        // commitAllowingStateLoss lets the transaction run even if this is called after the
        // activity has saved its state, where commit would throw an IllegalStateException.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, MainFragment.newInstance(new PageHistory("/homepage")))
                .commitAllowingStateLoss();
    }

    @Override
    public void createTabletView() {
        // background is assigned only here, so the orientation callbacks depend on the tablet view
        // having been built first.
        background = (ImageView) view.findViewById(R.id.startup_bg);
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {
        // Passes null to clear the action bar title; this screen loads no data.
        setActionbarTitle(null);
    }

    @Override
    public void onLogin(GSObject gsObject, Object o) {
    }

    @Override
    public void onLogout(Object o) {

    }

    @Override
    public void onGSResponse(String s, GSResponse gsResponse, Object o) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Records a screen view under "/startpage" each time the fragment resumes.
        AnalyticsUtil.getInstance().trackScreenAppear("/startpage");
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        // Both orientations set the same tablet drawable.
        background.setImageResource(R.drawable.fc_bag_tablet);
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        background.setImageResource(R.drawable.fc_bag_tablet);
    }
}
