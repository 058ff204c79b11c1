/*
 * Supplies the navigation drawer's rows, one per menu item, each showing the item's name and an
 * icon loaded with Picasso from the item's image URL. A null menu list gives zero rows and null
 * items. The menu can be swapped later with setMainMenu; that call only replaces the reference, so
 * the list redraws once the adapter is notified of the change.
 */
package nl.bririlio.fashionchick.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.MenuItem;

public class DrawerListAdapter extends BaseAdapter
{
    private final MainDrawerActivity activity;
    private List<MenuItem> mainMenu;

    public DrawerListAdapter(MainDrawerActivity activity, List<MenuItem> mainMenu)
    {
        this.mainMenu = mainMenu;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // A null menu is treated as empty, which keeps the list from calling getView before a menu
        // is set.
        return mainMenu != null ? mainMenu.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return mainMenu != null ? mainMenu.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        // The row position doubles as the id, so ids do not follow an item if the menu is
        // reordered or replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        final MenuItem item = (MenuItem) getItem(position);
        ViewHolder holder;

        // Views are inflated and looked up only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.drawer_list_item, viewGroup, false);
            holder.image = (ImageView) convertView.findViewById(R.id.drawer_icon);
            holder.title = (FCTextView) convertView.findViewById(R.id.drawer_text);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (item != null) {
            // Picasso loads the image asynchronously into the recycled ImageView, so a
            // fast-scrolled row shows the icon of its current item.
            Picasso.with(activity).load(item.getAndroidImageXxhdpiURL()).into(holder.image);
            holder.title.setText(item.getName());
        }

        return convertView;
    }

    public void setMainMenu(List<MenuItem> mainMenu)
    {
        this.mainMenu = mainMenu;
    }

    /**
     * Caches the icon and title views of one drawer row so findViewById runs only once per
     * inflated row.
     */
    private class ViewHolder
    {
        public ImageView image;
        public FCTextView title;
    }
}
