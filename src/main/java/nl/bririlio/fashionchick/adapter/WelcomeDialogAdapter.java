package nl.bririlio.fashionchick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.storage.UserDefaults;

/**
 * The Class WelcomeDialogAdapter.
 */
public class WelcomeDialogAdapter extends BaseAdapter {

    /**
     * The context.
     */
    protected Context context;

    /**
     * The list of feeds.
     */
    protected List<Feed> feedList;
    /**
     * The flag is the first run.
     */
    protected boolean firstRun = true;

    /**
     * The selected feed.
     */
    protected Feed selectedFeed;

    /**
     * Constructor.
     * @param context the context
     * @param feedList the list of feeds
     */
    public WelcomeDialogAdapter(Context context, List<Feed> feedList) {
        super();
        this.context = context;
        this.feedList = feedList;
    }

    /**
     * Gets the count.
     *
     * @return the count
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.feedList != null ? this.feedList.size() : 0;
    }

    /**
     * Gets the item.
     *
     * @param position the position
     * @return the item
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return this.feedList != null ? this.feedList.get(position) : null;

    }

    /**
     * Gets the item id.
     *
     * @param position the position
     * @return the item id
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the view.
     *
     * @param position the position
     * @param convertView the convert view
     * @param parent the parent
     * @return the view
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Feed feed = (Feed) this.getItem(position);
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.context).inflate(R.layout.dialog_welcome_cell, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.flag = (ImageView) convertView.findViewById(R.id.dialog_welcome_cell_flag);
            holder.cb = (CheckBox) convertView.findViewById(R.id.dialog_welcome_cell_check);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (feed != null) {

            // The listener is set again on every bind because a recycled checkbox still points at
            // its previous feed. notifyDataSetChanged redraws every row, so only the newly
            // selected feed stays checked.
            holder.cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WelcomeDialogAdapter.this.setSelectedFeed(feed);
                    WelcomeDialogAdapter.this.notifyDataSetChanged();
                }
            });


            // A feed without a flag URL loads nothing, so a recycled image is cleared and any
            // pending load for it is cancelled.
            if (feed.getFlag() != null) {
                Picasso.with(this.context).load(feed.getFlag()).into(holder.flag);
            } else {
                Picasso.with(this.context).cancelRequest(holder.flag);
                holder.flag.setImageDrawable(null);
            }
            // The feed stored under UDK_selected_feed_id is preselected once. Clearing firstRun on
            // the first match stops later redraws from overriding the user's choice. While no feed
            // matches, the check runs on every bind.
            if (UserDefaults.getString("UDK_selected_feed_id") != null
                    && firstRun
                    && feed.getId().equals(UserDefaults.getString("UDK_selected_feed_id"))) {
                setSelectedFeed(feed);
                firstRun = false;
            }

            // Both states are set explicitly because a recycled checkbox keeps its last state.
            // Matching relies on Feed.equals.
            if (feed.equals(this.selectedFeed)) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * This is the holder class for the welcome dialog cell views
     *
     */
    protected class ViewHolder {

        /**
         * The flag.
         */
        ImageView flag;

        CheckBox cb;
    }

    /**
     * Gets the feed list.
     *
     * @return the feed list
     */
    public List<Feed> getFeedList() {
        return this.feedList;
    }

    /**
     * Sets the feed list.
     *
     * @param feedList the new feed list
     */
    public void setFeedList(List<Feed> feedList) {

        this.feedList = feedList;
    }

    /**
     * Gets the selected feed.
     *
     * @return the selected feed
     */
    public Feed getSelectedFeed() {

        return this.selectedFeed;
    }

    /**
     * Sets the selected feed.
     *
     * @param feed the new selected feed
     */
    public void setSelectedFeed(Feed feed) {

        this.selectedFeed = feed;
    }
}
