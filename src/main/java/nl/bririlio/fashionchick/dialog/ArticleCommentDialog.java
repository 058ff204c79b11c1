/*
 * Shows an article's comments in a list dialog, with a header where the user types a new comment,
 * and lets the author of a comment delete it. Posting and reloading are handed to the
 * NewsDetailFragment passed in: the comment button gives the text to parent.postComment, and a
 * successful delete calls parent.loadContent. The adapter reads the article field directly, so
 * after setArticle or any change to its comment list the owner calls reloadCommentList to redraw.
 * Deletion runs on the server through ObjectManager behind a loading dialog.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCEditText;
import nl.bririlio.fashionchick.component.FCRoundedImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.fragment.NewsDetailFragment;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.Comment;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.User;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.ToastService;

public class ArticleCommentDialog extends BaseDialog{

    private Article article;
    private Context context;
    private FCEditText commentBox;
    private String commentText;
    private NewsDetailFragment parent;

    /**
     * Reads article each time it is asked, so swapping the article only needs
     * notifyDataSetChanged. A null article or a null comment list shows no rows.
     */
    private BaseAdapter commentAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return (article != null) &&(article.getComments() != null) ? article.getComments().size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            // Returns null when there is no data, and getView then leaves the row unfilled.
            return (article != null) && (article.getComments() != null) ? article.getComments().get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            final Comment comment = (Comment)getItem(pos);
            ViewHolder holder = null;
            // Rows are recycled: a new view and its holder are built only when no old row is
            // offered, and the holder is stored as the view's tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.comment_cell, viewGroup, false);

                holder = new ViewHolder();
                holder.title = (FCTextView) convertView.findViewById(R.id.comment_cell_title);
                holder.date = (FCTextView) convertView.findViewById(R.id.comment_cell_date);
                holder.comment = (FCTextView) convertView.findViewById(R.id.comment_cell_comment);
                holder.delete = (ImageView)convertView.findViewById(R.id.comment_cell_delete);
                if (DeviceUtil.isTablet()) {
                    // The avatar is looked up only on tablets, so holder.avatar stays null on
                    // phones and is only used under the same check.
                    holder.avatar = (FCRoundedImageView) convertView.findViewById(R.id.comment_cell_avatar);
                }

                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            if (comment != null) {
                holder.title.setText(comment.getAuthorName());
                holder.date.setText(comment.getDateText());
                holder.comment.setText(comment.getText());

                if (DeviceUtil.isTablet()) {
                    Picasso.with(context).load(comment.getImageUrl()).into(holder.avatar);
                }

                //enable or disable delete view
                if(AccountManager.getInstance().userIsLoggedIn()){
                    // The delete icon is shown only when the logged-in user's id matches the
                    // comment's user id. Both other branches set it to GONE, so a recycled row
                    // never keeps the previous row's icon.
                    User user = AccountManager.getInstance().getCurrentUser();
                    // This calls equals on the comment's user id, so that id must not be null.
                    if(comment.getUserId().equals(user.getId())){
                        holder.delete.setVisibility(View.VISIBLE);
                        // A new listener is set on every bind, so it always refers to the comment
                        // now shown in this row.
                        holder.delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //delete comment from server
                                final LoadingDialog dialog = new LoadingDialog(context);
                                dialog.show();
                                ObjectManager.getInstance().deleteArticleComment(comment.getId(), new ObjectManager.CommentListener() {
                                    @Override
                                    public void onSuccess() {
                                        dialog.dismiss();
                                        // The local list is updated to match the server, the
                                        // fragment reloads its own content, and the list redraws
                                        // without the removed comment.
                                        article.getComments().remove(comment);
                                        parent.loadContent();
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        dialog.dismiss();
                                        // On failure the comment stays in the list and only an
                                        // error toast is shown.
                                        ToastService.showErrorToast(e);
                                    }
                                });
                            }
                        });
                    }else{
                        holder.delete.setVisibility(View.GONE);
                    }
                }else{
                    holder.delete.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    };


    public ArticleCommentDialog(Context context, Article article, String commentText, NewsDetailFragment parent){
        // loadView is passed as false so the fields below are set before the views are built by
        // loadView at the end of the constructor.
        super(context, R.layout.news_detail_list, false);

        this.article = article;
        this.context = context;
        this.commentText = commentText;
        this.parent = parent;
        setTitle(Dictionary.get("REACTIONS"));

        loadView();
    }

    @Override
    public void createPhoneView() {
        final ListView listView = (ListView)findViewById(R.id.news_detail_list);

        LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.article_comment_header, listView, false);
        commentBox = (FCEditText) header.findViewById(R.id.news_detail_header_comment_box);
        if(commentText != null){
            commentBox.setText(commentText);
        }
        FCTextView btnComment = (FCTextView) header.findViewById(R.id.news_detail_header_comment_button);
        btnComment.setClickable(true);
        btnComment.setText(Dictionary.get("COMMENT"));
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);

        listView.setAdapter(commentAdapter);
    }

    @Override
    public void createTabletView() {
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {
        
    }

    private void postComment() {
        // Empty text is ignored: nothing is posted and no message is shown.
        if(commentBox != null && !commentBox.getText().toString().isEmpty()) {
            parent.postComment(commentBox.getText().toString());
        }
    }

    public void reloadCommentList(){
        commentAdapter.notifyDataSetChanged();
    }

    public Article getArticle(){
        return article;
    }
    /**
     * Does not redraw; call reloadCommentList afterwards.
     */
    public void setArticle(Article article){
        this.article = article;
    }

    public interface CommentDialogListener{
        public void onLoginClicked();
    }

    public class ViewHolder {
        public FCTextView title;
        public FCTextView date;
        public FCTextView comment;
        public ImageView delete;
        public FCRoundedImageView avatar;
    }
}
