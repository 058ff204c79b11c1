/*
 * Shows a web page in a WebView, either by opening a URL or by fetching an HTML document for one
 * of the ContentType keys and loading it as data. A newInstance factory stores the URL or the
 * type, together with a title, in the arguments bundle. doBackgroundJob, which reload also runs,
 * reads them back, sets the action bar title and starts the load. Each branch installs a
 * WebViewClient that shows the progress bar while a page loads and hides it when the page
 * finishes. The client also keeps other links inside the WebView and hands mailto links to an
 * email activity built by newEmailIntent. doBackgroundJob looks up its views through the inherited
 * view field, so the layout must already be inflated by onCreateView.
 */
package nl.bririlio.fashionchick.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.appreview.Appreview;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;

public class WebFragment extends BaseFragment {

    /**
     * Bundle keys: a fragment gets either WEB_URL_PARAM or WEB_TYPE from its factory, and
     * WEB_TITLE with either of them.
     */
    public static final String WEB_URL_PARAM = "weburl";
    public static final String WEB_TYPE = "webtype";
    public static final String WEB_TITLE = "webtitle";
    public static final String TAG = "WebFragment";
    private WebView web;
    /**
     * Both clients increment this each time a non-mailto link is loaded inside the WebView.
     */
    private int backCounter = 0;
    private ProgressBar progressBar;
    /**
     * Cached by doBackgroundJob so that onFragmentResume can set the action bar title again; it is
     * null until the first job runs, or when the title argument is missing.
     */
    private String title;

    /**
     * Arguments are set only when both URL and title are non-null. Otherwise getArguments()
     * returns null, the reads in doBackgroundJob throw, the exceptions are caught and printed, and
     * no page is loaded.
     */
    public static WebFragment newInstance(String webUrl, String webTitle,PageHistory pageHistory){
        WebFragment webFragment = new WebFragment();
        webFragment.setPageHistory(pageHistory);
       if(webUrl != null && webTitle != null){
           Bundle args = new Bundle();
           args.putSerializable(WEB_URL_PARAM,webUrl);
           args.putSerializable(WEB_TITLE, webTitle);
           webFragment.setArguments(args);
       }
        return webFragment;
    }

    /**
     * Same rule as the URL factory: a null type or title leaves the fragment without arguments.
     * ContentType is an enum, so putSerializable can store it.
     */
    public static WebFragment newInstance(ContentType contentType, String webTitle,PageHistory pageHistory){
        WebFragment webFragment = new WebFragment();
        webFragment.setPageHistory(pageHistory);
        if( contentType != null && webTitle != null){
            Bundle args = new Bundle();
            args.putSerializable(WEB_TYPE,contentType);
            args.putSerializable(WEB_TITLE, webTitle);
            webFragment.setArguments(args);

        }
        return webFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates R.layout.web through the base class helper; that layout holds the web_web and
        // web_progressbar views that doBackgroundJob looks up.
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.web);
    }

    /**
     * No device-specific setup; all loading happens in doBackgroundJob.
     */
    @Override
    public void createPhoneView() {

    }

    @Override
    public void createTabletView() {

    }

    @Override
    public void reload() {
        // Reload repeats the full setup: the views are looked up again, the arguments are re-read,
        // and the content or URL is requested anew.
        doBackgroundJob();
    }

    @Override
    public void doBackgroundJob() {
        Appreview.getInstance().stopAppreviewHandler();
        web = (WebView)view.findViewById(R.id.web_web);
        progressBar = (ProgressBar) view.findViewById(R.id.web_progressbar);

            // The title is read in its own try block, so a missing or mistyped title argument does
            // not stop the page from loading.
            try {
                title = (String) getArguments().getSerializable(WEB_TITLE);
                setActionbarTitle(title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                String  loadWebUrl = (String) getArguments().getSerializable(WEB_URL_PARAM);
                // Either key may be absent and then reads as null. The two branches below are
                // independent, so both would run if both keys were set, but each factory stores
                // only one.
                ContentType contentType = (ContentType) getArguments().getSerializable(WEB_TYPE);;
                if(contentType != null) {
                    web.getSettings().setJavaScriptEnabled(true);
                    web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                    // Installed before getContent is called, so the HTML delivered in onSuccess is
                    // shown with these callbacks already in place.
                    web.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Parses the mailto link into recipient, subject, body and cc, starts
                            // an ACTION_SEND activity, then reloads the current page. A parse
                            // failure, or no activity able to handle the intent, is caught and
                            // printed.
                            if (url.startsWith("mailto:")) {
                                MailTo mt;
                                try {
                                    mt = MailTo.parse(url);
                                    Intent i = newEmailIntent(mt.getTo(), mt.getSubject(),
                                            mt.getBody(), mt.getCc());
                                    startActivity(i);
                                    view.reload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other links open inside this WebView; returning true in both
                                // cases tells the WebView that the app handled the navigation
                                // itself.
                                backCounter++;
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            progressBar.setVisibility(View.VISIBLE);
                            super.onPageStarted(view, url, favicon);
                        }
                    });
                    // The enum's name value is the key passed to getContent. onFailure logs the
                    // error, hides the progress bar and shows the error page, whose retry reloads.
                    ObjectManager.getInstance().getContent(contentType.getName(),new ObjectListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Loads the fetched HTML as a string, with empty base and history
                            // URLs.
                            web.loadDataWithBaseURL("", response, "text/html", "UTF-8", "");
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (t != null) t.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
                        }
                    });
                }
                // Runs only for a non-empty URL, so an empty string loads nothing.
                if(loadWebUrl != null && !loadWebUrl.isEmpty()) {

                    web.getSettings().setJavaScriptEnabled(true);
                    web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                    web.loadUrl(loadWebUrl);

                    web.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.startsWith("mailto:")) {
                                MailTo mt;
                                try {
                                    mt = MailTo.parse(url);
                                    Intent i = newEmailIntent(mt.getTo(), mt.getSubject(),
                                            mt.getBody(), mt.getCc());
                                    startActivity(i);
                                    view.reload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                backCounter++;
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            progressBar.setVisibility(View.VISIBLE);
                            super.onPageStarted(view, url, favicon);
                        }
                    });
                }
            }catch(Exception exception){
                exception.printStackTrace();
            }
    }

    /**
     * Builds a send intent of type message/rfc822. EXTRA_EMAIL and EXTRA_CC take String arrays, so
     * each single address is wrapped in a one-element array. A null cc, as when the link carries
     * no cc, is stored as a null extra.
     */
    public static Intent newEmailIntent(String address, String subject,
                                        String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Re-applies the cached title and hides the search button every time the fragment resumes, not
     * only on the first load.
     */
    @Override
    public void onFragmentResume(){
        super.onFragmentResume();
        setActionbarTitle(title);
        setSearchButtonNeedToShow(false);
    }

    @Override
    public String getComscoreMeasureType() {
        // Returns the same fixed value for every instance, whatever content is shown.
        return "index";
   }

    /**
     * Each constant carries the key sent to getContent. getName returns that key, such as
     * app_privacy, which differs from the built-in name(), which returns Privacy.
     */
    public enum ContentType{
        Privacy("app_privacy"),
        Copyright("app_copyright"),
        Disclaimer("app_disclaimer");

        private ContentType(String name){
            this.name = name;
        }

        private String name;

        public String getName(){
            return name;
        }
    }
}
