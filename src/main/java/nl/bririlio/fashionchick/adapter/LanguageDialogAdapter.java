/*
 * Shows the available languages as checkbox rows and tracks which language is selected. Tapping a
 * row stores its language as the selection and redraws the list, so only rows equal to that
 * language are checked. On the first bind of the language whose id matches the stored language id,
 * that language becomes the selection and firstRun is cleared. From then on, only taps and
 * setSelectedlanguage change the selection. Callers read the choice back with getSelectedlanguage.
 */
package nl.bririlio.fashionchick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.storage.UserDefaults;

public class LanguageDialogAdapter extends BaseAdapter {

    private List<Language> languageList;
    /**
     * The single current selection; null until a tap, the stored id or setSelectedlanguage sets
     * it, in which case no row is checked.
     */
    private Language selectedlanguage;
    private Context context;
    /**
     * Starts true and turns false once the stored language has been found, so the stored id is
     * applied at most once.
     */
    private boolean firstRun =  true;

    public LanguageDialogAdapter(Context context, List<Language> languageList){

        this.context = context;
        this.setLanguageList(languageList);
    }


    @Override
    public int getCount() {
        // A null language list counts as zero rows.
        return getLanguageList() != null ? getLanguageList().size() : 0;
    }

    @Override
    public Object getItem(int pos)
    {
        return getLanguageList() != null ? getLanguageList().get(pos) : null;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {

        // Goes through getItem, so a null list yields a null language and the row is returned
        // unbound.
        final Language language = (Language)getItem(pos);
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_language_cell, viewGroup, false);
            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.language_dialog_cell_cb);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        if (language != null) {

            // The listener is set again on every bind because a recycled checkbox would otherwise
            // still select its previous language.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setSelectedlanguage(language);
                    notifyDataSetChanged();
                }
            });

            holder.cb.setText(language.getName());

            // The stored id is checked on every bind until a match is seen; if no bound language
            // matches, the flag stays true and nothing is preselected.
            if ((UserDefaults.getString("UDK_selected_language_id") != null) && (firstRun == true)) {
                if (language.getId().equals(UserDefaults.getString("UDK_selected_language_id"))) {
                    setSelectedlanguage(language);
                    firstRun = false;
                }
            }

            // Both states are set explicitly because recycled checkboxes keep their old checked
            // state.
            if (language.equals(selectedlanguage)) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }

        }
        return convertView;
    }

    private class ViewHolder
    {
        CheckBox cb;
    }

    public List<Language> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<Language> languageList) {
        this.languageList = languageList;
    }

    public Language getSelectedlanguage() {
        return selectedlanguage;
    }

    /**
     * Only stores the value; rows show the new selection after the adapter is notified.
     */
    public void setSelectedlanguage(Language selectedlanguage) {
        this.selectedlanguage = selectedlanguage;
    }
}
