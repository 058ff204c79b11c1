/*
 * Shows one article in a WebView with its writer and comment count, and lets the user post a
 * comment. The article id and an optional pending comment text come from the fragment arguments.
 * loadContent fetches the article and refreshView fills the views. After the fetch, a pending text
 * reopens the comment dialog if the user is logged in. Posting requires login first, and a
 * successful post closes the dialog and refetches the article. Resume, pause and destroy are
 * forwarded to the web view and the ad view.
 */
package nl.bririlio.fashionchick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fi.fenravo.kit.sanomakit_advertisement.SKAdView;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.advertising.AdvertiseManager;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.dialog.ArticleCommentDialog;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.LinkToReplace;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeepLinkHelper;
import nl.bririlio.fashionchick.utils.ToastService;

public class NewsDetailFragment extends BaseFragment {

    /**
     * Argument keys read by loadContent. The id is read only while no article has been loaded yet.
     */
    public static final String ARG_ARTICLE_ID = "article_id";
    public static final String ARG_POSTING = "posting";
    /**
     * Stays null until the first successful fetch. After that, loadContent uses its id and ignores
     * the arguments.
     */
    private Article article;
    public static final String TAG = "NewsDetailFragment";

    private LoadingDialog loading;

    private SKAdView advertisement;
    /**
     * Comment text to prefill in the dialog after loading. It is cleared after a successful post
     * so the refetch does not reopen the dialog.
     */
    private String posting;

    private WebView web;
    private ArticleCommentDialog commentDialog;
    private FCTextView txCommentNumber;
    private FCTextView txEditorText;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both values go into the argument bundle as Serializable, so they are kept with the
     * fragment's arguments.
     */
    public static NewsDetailFragment newInstance(String articleId, String posting, PageHistory pageHistory) {

        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setPageHistory(pageHistory);
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLE_ID, articleId);
        args.putSerializable(ARG_POSTING, posting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {

        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.article);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        advertisement = (SKAdView) view.findViewById(R.id.advertisement);
        // Requests an ad for the article-detail banner configuration into the ad view.
        AdvertiseManager.getInstance().getAd((Activity) view.getContext(), advertisement,
                BannerManager.getBannerConfigForBannerType(BannerManager.BannerType.ARTICLE_DETAIL));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Depends on createTabletView having set web; createPhoneView reaches it as well.
        web.onResume();

        if (advertisement != null)
            advertisement.onActivityResume();

    }

    @Override
    public void onDestroy() {
        if (advertisement != null)
            advertisement.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void createPhoneView() {
        // Phone and tablet share one layout setup.
        createTabletView();
    }

    @Override
    public void createTabletView() {

        web = (WebView) view.findViewById(R.id.new_detail_web);

        // JavaScript runs in article HTML. File access stays on, but pages loaded from file URLs
        // cannot read other files or other origins, and LOAD_NO_CACHE makes every load fetch
        // fresh.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        web.setWebChromeClient(new WebChromeClient() {
        });
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                web.invalidate();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String clickedUrl = null;

                if(url != null) {
                    try {
                        // The link is decoded as UTF-8 before comparing with the article's
                        // original URLs. If decoding throws, clickedUrl stays null and the link
                        // just loads in place.
                        clickedUrl = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {
                    }
                }

                // links known to the article open the matching in-app page instead
                List<LinkToReplace> links = article.getLinkToReplaceList();
                if (links != null && clickedUrl != null) {
                    for (LinkToReplace link : links) {
                        // Exact string match: for example, a decoded link equal to a listed
                        // original URL opens its deep link in the app and consumes the click.
                        if (link.getOriginalURL().equals(clickedUrl)) {
                            DeepLinkHelper.showDeepLinkedPage(link.getDeepLink(), getActivity().getSupportFragmentManager(), NewsDetailFragment.TAG);
                            return true;
                        }
                    }
                }

                // Any other link is loaded into this same WebView, and true is returned so no
                // outside handler takes it.
                view.loadUrl(url);
                return true;
            }
        });

        FCTextView txEditorLabel = (FCTextView) view.findViewById(R.id.news_detail_header_editor_label);
        // Label texts come from Dictionary, with a colon appended to the writer label.
        txEditorLabel.setText(Dictionary.get("WRITER") + ":");

        txEditorText = (FCTextView) view.findViewById(R.id.news_detail_header_editor_text);

        FCTextView txCommentLabel = (FCTextView) view.findViewById(R.id.news_detail_header_comment_label);
        txCommentLabel.setText(Dictionary.get("REACTIONS"));

        txCommentNumber = (FCTextView) view.findViewById(R.id.news_detail_header_comment_number);

        FCTextView btnComment = (FCTextView) view.findViewById(R.id.action_button_show_comments);
        btnComment.setText(Dictionary.get("COMMENT"));
        btnComment.setClickable(true);

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.getInstance().trackEvent(article.getTitle(), "click", "comment");
                // Opens the dialog with no prefilled text.
                openCommentDialog(null);
            }
        });
    }

    private void openCommentDialog(String text) {

        // The dialog gets this fragment and the current article. The field keeps it so a
        // successful post can dismiss it.
        commentDialog = new ArticleCommentDialog(getActivity(), article, text, this);
        commentDialog.show();
    }

    public void postComment(final String comment) {
        // A logged-in user posts at once. Otherwise the login flow runs with "/fashionnews" and
        // posts the same text only after login succeeds, showing an error toast on failure.
        if (AccountManager.getInstance().userIsLoggedIn()) {
            post(comment);
        } else {
            LoginHelper.getInstance().login((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    post(comment);
                }

                @Override
                public void onError(Throwable t) {
                    ToastService.showErrorToast(t);
                }
            }, "/fashionnews");
        }
    }

    private void post(String comment) {
        // A null article or a null or empty comment is dropped without any message.
        if (article == null || comment == null || comment.isEmpty())
            return;

        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();
        ObjectManager.getInstance().postArticleComment(article.getId(), comment, new ObjectManager.CommentListener() {
            @Override
            public void onSuccess() {
                loading.dismiss();
                // Dialog dismissal and the refetch happen only when a dialog exists.
                if (commentDialog != null) {
                    commentDialog.dismiss();

                    posting = null;
                    loadContent();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastService.showErrorToast(throwable);
                loading.dismiss();
            }
        });
    }

    @Override
    public void doBackgroundJob() {
        // The first fetch starts before the swipe layout is looked up. A pull afterwards reloads
        // only the web view and does not refetch the article, unlike reload().
        loadContent();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                web.reload();
            }
        });
    }

    @Override
    public void reload() {
        loadContent();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setSearchButtonNeedToShow(false);
        if (article != null)
            setActionbarTitle(article.getTitle());
    }


    public void loadContent() {


        // The new dialog is stored in the field and captured locally, so each request's callback
        // dismisses the dialog it opened, even if a later load replaced the field.
        final LoadingDialog loading = this.loading = new LoadingDialog(getActivity());
        loading.show();

        String articleId;
        if (article == null)
            articleId = (String) getArguments().getSerializable(ARG_ARTICLE_ID);
        else
            articleId = article.getId();

        // posting is read from the arguments only before the first load. Refetches after a post
        // keep it null.
        if (article == null)
            posting = (String) getArguments().getSerializable(ARG_POSTING);

        ObjectManager.getInstance().getArticle(articleId, new ObjectListener<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articles) {
                // Only the first returned article is used. An empty or null list leaves the page
                // unchanged and just closes the loading dialog.
                if (articles != null && articles.size() > 0) {
                    article = articles.get(0);
                    refreshView();
                    setActionbarTitle(article.getTitle());

                    PageHistory pageHistory = getPageHistory();
                    // A page history of "/slider" with title "Spring" reports "/slider/Spring";
                    // any other history reports "/fashionnews/Spring".
                    if(pageHistory != null && pageHistory.getPage() != null && pageHistory.getPage().equals("/slider"))
                        AnalyticsUtil.getInstance().trackScreenAppear(String.format("%s/%s", "/slider", article.getTitle()));
                    else
                        AnalyticsUtil.getInstance().trackScreenAppear(String.format("/fashionnews/%s", article.getTitle()));

                    // The prefilled dialog opens only for a logged-in user. Otherwise the pending
                    // text is kept and nothing is shown.
                    if (posting != null && AccountManager.getInstance().userIsLoggedIn()) {
                        openCommentDialog(posting);

                    }
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Any fetch failure closes the loading dialog and shows the no-internet error
                // page.
                throwable.printStackTrace();
                loading.dismiss();
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void refreshView() {

        if (article != null) {

            String path;
            // The base URL points at an FCCache folder in external storage, so relative paths in
            // the article HTML resolve against it.
            path = Environment.getExternalStorageDirectory()
                    + File.separator
                    + "FCCache";

            web.loadDataWithBaseURL( "file://" + path, article.getText(), "text/html", "UTF-8", null );

            // The count shown is the size of the article's loaded comment list, and the writer
            // text is the blogger name.
            txCommentNumber.setText(String.valueOf("" + article.getComments().size()));
            txEditorText.setText(article.getBlogger());
        }

    }

    @Override
    public void onPause() {

        // The web view and the ad are paused before the base class pauses, mirroring the order in
        // onResume.
        web.onPause();

        if (advertisement != null)
            advertisement.onActivityPause();

        super.onPause();
    }

    @Override
    public String getComscoreMeasureType() {
        // Measure type this page reports, "item".
        return "item";
    }
}
