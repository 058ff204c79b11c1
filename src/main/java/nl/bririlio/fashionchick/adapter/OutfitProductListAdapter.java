/*
 * Binds an outfit's products to rows with image, title, price, shop name, a shop button and a
 * heart for favouriting. Every text and image part of a row forwards a tap to the
 * ProductClickListener if one is set. The heart shows a filled icon when FavoriteManager reports
 * the product as liked or locally favorited. Tapping it calls unlike or like, and on success swaps
 * the icon and asks the parent OutfitDetailFragment to download its list again. The context must
 * be an Activity, because the favourite calls cast it to one.
 */
package nl.bririlio.fashionchick.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.fragment.OutfitDetailFragment;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.ToastService;

public class OutfitProductListAdapter extends BaseAdapter
{
    private ProductClickListener productClickListener;
    private List<Product> products;
    private Context context;
    /**
     * Used only to reload the outfit after a like or unlike succeeds.
     */
    private OutfitDetailFragment parent;

    public OutfitProductListAdapter(Context context, List<Product> products, OutfitDetailFragment parent)
    {
        this.context = context;
        this.parent = parent;
        setProducts(products);
    }

    @Override
    public int getCount()
    {
        // A null product list gives zero rows, so getView is not called until a list is set.
        return getProducts() != null ? getProducts().size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return getProducts() != null ? getProducts().get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        // Reads the list directly instead of through getItem; this is reached only when getCount
        // found a non-null list.
        final Product product = products.get(pos);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.outfit_detail_cell, viewGroup, false);
            holder = new ViewHolder();
            holder.image = (FCImageView) convertView.findViewById(R.id.outfit_detail_cell_image);
            holder.heart = (ImageView) convertView.findViewById(R.id.outfit_detail_cell_button_heart);
            holder.heartText = (FCTextView) convertView.findViewById(R.id.outfit_detail_cell_number_heart);
            holder.title = (FCTextView) convertView.findViewById(R.id.outfit_detail_cell_title);
            holder.price = (FCTextView) convertView.findViewById(R.id.outfit_detail_cell_price);
            holder.user = (FCTextView) convertView.findViewById(R.id.outfit_detail_cell_user);
            holder.button = (FCTextView) convertView.findViewById(R.id.outfit_detail_cell_button_more);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (product != null) {
            Picasso.with(context).load(product.getImageURL()).into(holder.image);
            // Image, title, price, shop name and button each get the same listener, so a tap on
            // any of them reports the product; with no listener set, these taps do nothing.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onClick(product);
                    }
                }
            });
            holder.title.setText(product.getTitle());
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onClick(product);
                    }
                }
            });
            // Plain concatenation with no separator, e.g. currency "EUR" and price 19.95 give
            // "EUR19.95".
            holder.price.setText(product.getCurrency()+product.getPrice());
            holder.price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onClick(product);
                    }
                }
            });
            holder.user.setText(product.getShopName());
            holder.user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onClick(product);
                    }
                }
            });
            // The button label is looked up by key in Dictionary on every bind.
            holder.button.setText(Dictionary.get("NAAR_SHOP"));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productClickListener != null) {
                        productClickListener.onClick(product);
                    }
                }
            });

            // Final copies let the heart listener and its callbacks update this row's views when a
            // like request finishes.
            final ImageView heartImage = holder.heart;
            final FCTextView heartText = holder.heartText;
            heartText.setText(FavoriteManager.getInstance().getLoves(product));
            // Either a server like or a local favourite shows the filled heart.
            if (FavoriteManager.getInstance().isLiked(product.getId()) || FavoriteManager.getInstance().isLocalFavorited(product)) {
                heartImage.setImageResource(R.drawable.icon_heart_on);
            } else {
                heartImage.setImageResource(R.drawable.icon_heart);
            }
            heartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle checks only isLiked, so a product that is only locally favorited
                    // takes the like branch when tapped.
                    if (FavoriteManager.getInstance().isLiked(product.getId())) {
                        // The cast throws ClassCastException if the adapter was created with a
                        // non-Activity context.
                        FavoriteManager.getInstance().unlike((Activity) context, product, new FavoriteManager.FavoritesListener() {
                            @Override
                            public void onSuccess() {
                                heartImage.setImageResource(R.drawable.icon_heart);
                                // The icon is swapped right away, and the parent then reloads its
                                // list.
                                parent.downloadList();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // On failure an error toast is shown and the heart icon is left
                                // unchanged.
                                ToastService.showErrorToast(throwable);
                            }
                        });
                    } else {
                        FavoriteManager.getInstance().like((Activity) context, product, new FavoriteManager.FavoritesListener() {
                            @Override
                            public void onSuccess() {
                                heartImage.setImageResource(R.drawable.icon_heart_on);
                                parent.downloadList();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                ToastService.showErrorToast(throwable);
                            }
                        });
                    }
                }
            });
        }

        return convertView;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public ProductClickListener getProductClickListener() {
        return productClickListener;
    }

    public void setProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    /**
     * Receives the product of a row when any of its tappable parts is tapped.
     */
    public interface ProductClickListener {
        void onClick(Product product);
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder
    {
        public FCImageView image;
        public FCTextView title;
        public FCTextView price;
        public FCTextView user;
        public ImageView heart;
        public FCTextView heartText;
        public FCTextView button;
    }


}
