/*
 * Lists articles with one ad row inserted at a fixed position. getCount, getItem and
 * getItemViewType share one mapping around AD_POS: positions before it show articles at the same
 * index, the ad sits at AD_POS, and later positions are shifted back by one. Ad rows get their
 * banner from AdvertiseManager on every bind. Article rows load the image with Picasso, falling
 * back to a placeholder on error, and on tablets also show text, author and date, and intro. A new
 * list set with setArticleList is shown once the adapter is notified.
 */
package nl.bririlio.fashionchick.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.advertisement.CustomSKAdView;
import nl.bririlio.fashionchick.advertising.AdvertiseManager;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class NewsListAdapter extends BaseAdapter
{
    /**
     * Zero-based list position of the ad row.
     */
    public static final int AD_POS = 3;
    private Activity activity;
    private List<Article> articleList;


    public NewsListAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // The extra row is the ad, added only when there are enough articles to reach its position.
        return articleList != null ? articleList.size() + (articleList.size() >= AD_POS ? 1 : 0) : 0;
    }

    /**
     * With AD_POS 3, positions 0–2 map to articles 0–2, position 3 is the ad and returns null, and
     * position 4 maps to article 3.
     */
    @Override
    public Object getItem(int pos)
    {
        if (articleList != null) {
            if (pos < AD_POS) {
                return articleList.get(pos);
            } else if (pos > AD_POS) {
                return articleList.get(pos - 1);
            }
        }

        return null;
    }

    /**
     * Separate view types keep the list from recycling an ad row as an article row or the reverse.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == AD_POS ? CellTypes.Ad.ordinal() : CellTypes.Normal.ordinal());
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every CellTypes value, since the list sizes its recycling pools from this
        // count.
        return CellTypes.values().length;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        Article article = (Article) getItem(pos);
        int vtype = getItemViewType(pos);
        if (vtype == CellTypes.Ad.ordinal()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_ad_cell, viewGroup, false);
            }
            CustomSKAdView ad = (CustomSKAdView) convertView.findViewById(R.id.list_adview);
            // A banner is requested on every bind of the ad row, including when a recycled ad view
            // is reused.
            AdvertiseManager.getInstance().getAd(getActivity(), ad, BannerManager.getBannerConfigForBannerType(BannerManager.BannerType.ARTICLE));

        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.news_cell, viewGroup, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.news_cell_image);
                holder.title = (FCTextView) convertView.findViewById(R.id.news_cell_title);
                // The subtitle, date and description views are looked up only on tablets; on other
                // devices they stay null and are not touched below.
                if (DeviceUtil.isTablet()) {
                    holder.subTitle = (FCTextView) convertView.findViewById(R.id.news_cell_subtitle);
                    holder.date = (FCTextView) convertView.findViewById(R.id.news_cell_date);
                    holder.description = (FCTextView) convertView.findViewById(R.id.news_cell_description);
                }
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            if (article != null)
            {
                // Any exception while binding is printed and the row keeps whatever content it
                // already had.
                try {
                    Picasso.with(getActivity()).load(article.getImageURL()).error(R.drawable.noimg_large).into(holder.image);
                    holder.title.setText(article.getTitle());
                    if (DeviceUtil.isTablet())
                    {
                        holder.subTitle.setText(article.getText());
                        // Builds text such as "BY <blogger>, <publication date text>".
                        holder.date.setText(String.format("BY %s, %s", article.getBlogger(), article.getPublicationDateText()));
                        holder.description.setText(article.getIntro());
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }
        return convertView;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public List<Article> getArticleList()
    {
        return articleList;
    }

    public void setArticleList(List<Article> articleList)
    {
        this.articleList = articleList;
    }

    private class ViewHolder
    {
        public ImageView image;
        public FCTextView title;
        public FCTextView subTitle;
        public FCTextView date;
        public FCTextView description;
    }


    /**
     * Ordinals serve as view type numbers, so they must stay in the range 0 to getViewTypeCount()
     * − 1.
     */
    public enum CellTypes {
        Normal,
        Ad,
    }
}
