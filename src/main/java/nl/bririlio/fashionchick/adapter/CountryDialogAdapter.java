/*
 * Renders each feed as a checkbox row labelled with its country, using the context, selection and
 * firstRun flag it inherits from WelcomeDialogAdapter. Tapping a row makes that feed the selected
 * one and redraws the list, so only the row equal to the selection stays checked. The stored feed
 * id is applied once: the first bound feed whose id matches it becomes the selection and firstRun
 * is cleared, so later binds no longer override what the user taps.
 */
package nl.bririlio.fashionchick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.model.Feed;
import nl.bririlio.fashionchick.storage.UserDefaults;

public class CountryDialogAdapter extends WelcomeDialogAdapter {


    public CountryDialogAdapter(Context context, List<Feed> languageList) {
        super(context, languageList);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        final Feed feed = (Feed) getItem(pos);
        WelcomeDialogAdapter.ViewHolder holder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_language_cell, viewGroup, false);
            holder = new WelcomeDialogAdapter.ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.language_dialog_cell_cb);

            convertView.setTag(holder);
        }

        // The holder is read back in both cases, so new and recycled rows go through the same
        // binding below.
        holder = (ViewHolder) convertView.getTag();

        if (feed != null) {

            // The listener is replaced on every bind because a recycled checkbox would otherwise
            // still select the feed it showed before.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setSelectedFeed(feed);
                    notifyDataSetChanged();
                }
            });

            if ((UserDefaults.getString("UDK_selected_feed_id") != null) && (firstRun == true)) {
                if (feed.getId().equals(UserDefaults.getString("UDK_selected_feed_id"))) {
                    setSelectedFeed(feed);
                    firstRun = false;
                }
            }

            holder.cb.setText(feed.getCountry());
            // The checked state is set in both branches, since a recycled checkbox keeps whatever
            // state its previous feed left it in.
            if (feed.equals(selectedFeed)) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }

        }
        return convertView;
    }
}
