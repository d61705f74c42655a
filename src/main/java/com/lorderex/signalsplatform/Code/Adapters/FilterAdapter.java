/*
 * Lists currency pairs in a RecyclerView with a checkbox on each row, and lets the user choose
 * which pairs are followed. Tapping a row adds or removes the pair in both the adapter's marked
 * list and InAppProperties.checkedPairs, keeping them in full-list order. Each tap saves the list
 * under "checked_pairs" and raises the update flags. The full list from addAll serves as the order
 * reference and the source for search filtering.
 */
package com.lorderex.signalsplatform.Code.Adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.signalsplatform.Activity.FilterActivity;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.ConfigData;
import com.lorderex.signalsplatform.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.filterViewHolder> {

    /**
     * Rows currently displayed: either the full list or the last search result.
     */
    private ArrayList<String> pairsList;
    /**
     * Static because the static view holder reads and edits it; it must be set through
     * addMarkedPairs before any row is bound or clicked.
     */
    private static ArrayList<String> markedPairsList;
    /**
     * Holds the same list reference addAll received, not a copy, so search results can be built
     * from the full list while pairsList shows a subset.
     */
    public static ArrayList<String> pairsBackupList;


    @Override public int getItemCount() {
        return pairsList != null ? pairsList.size() : 0;
    }

    public void addAll(ArrayList<String> newList) {

        // With no list given, every known pair is shown.
        if (newList == null)
            newList = ConfigData.ALL_PAIRS;

        pairsList = newList;
        pairsBackupList = pairsList;
        notifyDataSetChanged();
    }

    public void addMarkedPairs(ArrayList<String> markedPairs){
        markedPairsList = markedPairs;
    }

    @Override public FilterAdapter.filterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);

        return new FilterAdapter.filterViewHolder(view);
    }

    static class filterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        View v;
        TextView mPair;
        RelativeLayout mElementLayout;
        CheckBox mCheckBox;

        filterViewHolder(View view) {
            super(view);

            v = view;
            mElementLayout = v.findViewById(R.id.settings_item_box);
            mPair = v.findViewById(R.id.title);
            mCheckBox = v.findViewById(R.id.checkbox);

            mElementLayout.setOnClickListener(this);
        }

        @Override public void onClick(View v) {

            if (!mCheckBox.isChecked()) {
                mCheckBox.setChecked(true);

                // Finds where the new pair goes in the marked list so it follows full-list order.
                // For example, with the full list [A,B,C,D] and marked [A,D], tapping C starts at
                // 2. D sits at full index 3 > 2, so insertPos becomes 1 and the result is [A,C,D].
                int insertPos = pairsBackupList.indexOf(mPair.getText());
                for (int i = 0; i < markedPairsList.size(); i++) {
                    if (pairsBackupList.indexOf(markedPairsList.get(i)) > insertPos) {
                        insertPos = i;
                        break;
                    }
                }

                // When no later marked pair exists, insertPos is still a full-list index, so it is
                // capped to append at the end.
                if(insertPos > InAppProperties.getInstance().checkedPairs.size())
                    insertPos = InAppProperties.getInstance().checkedPairs.size();

                InAppProperties.getInstance().checkedPairs.add(insertPos, mPair.getText().toString());
                markedPairsList.add(insertPos, mPair.getText().toString());
            }

            else {
                // Refuses to uncheck the last remaining pair, so at least one pair stays selected.
                if (InAppProperties.getInstance().checkedPairs.size() < 2)
                    Toast.makeText(v.getContext(), v.getResources().getString(R.string.at_least_one),
                            Toast.LENGTH_SHORT).show();

                else {
                    mCheckBox.setChecked(false);
                    InAppProperties.getInstance().checkedPairs.remove(mPair.getText());
                    markedPairsList.remove(mPair.getText());
                }
            }


            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit();
            editor.putString("checked_pairs",
                    arraylistIntoString(InAppProperties.getInstance().checkedPairs));
            // commit writes synchronously, so the saved list is on disk before the flags below
            // trigger a reload.
            editor.commit();

            int shown = markedPairsList.size();
            // No more than 24 pairs count as shown, even when more are marked.
            if (shown > 24)
                shown = 24;
            InAppProperties.getInstance().currentPairsShown = shown;

            InAppProperties.getInstance().requirePairsUpdate = true;
            InAppProperties.getInstance().requireSignalsUpdate = true;

        }
    }

    private String getItem(int pos) {
        return pairsList.get(pos);
    }

    @Override public long getItemId(int pos) {
        return getItem(pos).hashCode();
    }

    @Override public void onBindViewHolder(FilterAdapter.filterViewHolder holder, int pos) {

        String pair = pairsList.get(pos);
        holder.mPair.setText(pair);

        // Both branches are needed because recycled rows keep the checkbox state of the pair they
        // showed before.
        if (markedPairsList.contains(pair))
            holder.mCheckBox.setChecked(true);

        else
            holder.mCheckBox.setChecked(false);
    }


    public void showSearchResult(){
        ArrayList<String> searchResult = new ArrayList<>();
        ArrayList<String> allPairs = SignalsCacheManager.getInstance().
                getAllPairsNames();
        for(int i= 0; i< allPairs.size(); i++){
            // Only the pair name is lowercased; searchRequest is compared as it stands.
            if(pairsBackupList.get(i).toLowerCase().contains(FilterActivity.searchRequest))
                searchResult.add(pairsBackupList.get(i));
        }

        pairsList = searchResult;
        notifyDataSetChanged();
    }

    /**
     * Joins with commas and no trailing separator, the format sync splits back apart. For example,
     * [A,B,C] becomes "A,B,C", and null or empty gives "".
     */
    public static String arraylistIntoString(ArrayList<String> pairsList) {

        if (pairsList == null || pairsList.size()<1)
            return "";

        StringBuilder string = new StringBuilder();
        for (int i = 0; i < pairsList.size()-1; i++)
            string.append(pairsList.get(i)).append(",");

        string.append(pairsList.get(pairsList.size() - 1));
        return string.toString();
    }


}
