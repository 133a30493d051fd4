/*
 * Shows search results grouped by root category, with a coloured header on the first row of each
 * group, and supports fast scrolling by initial letter through SectionIndexer. createAlphaIndexer
 * runs at construction and on every notifyDataSetChanged. It scans the list once to record where
 * each initial letter and each root name begins, and the grouping relies on items with the same
 * root being adjacent. getView uses those positions to decide which rows show a header, counts
 * group sizes lazily, and shows a distance from the location read once at construction.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.location.Location;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchAdapter extends ArrayAdapter<ItemChildren> implements SectionIndexer {
    private final String TAG = "SearchAdapter";
    private List<ItemChildren> azList;
    private int resource;
    /**
     * Maps the first letter of a root name to the position where a run of that letter starts.
     * TreeMap keeps the keys sorted, which fixes the order of the sections.
     */
    private TreeMap<String, Integer> alphaIndexer;
    private String[] sections;
    /**
     * Read once in the constructor; when null, every row's distance is blank.
     */
    private Location userLocation = null;

    /**
     * Maps a root name to the position of its first row.
     */
    private Map<String, Integer> categorySections;
    /**
     * Group size cached under the position of the group's first row; 0 means not yet counted.
     */
    private SparseIntArray categoryNumItems;

    public SearchAdapter(Context ctx, int resource, List<ItemChildren> azList) {
        super(ctx, resource, azList);

        this.resource = resource;
        this.azList = azList;
        userLocation = (new LocationFinder(getContext())).getLocation();

        createAlphaIndexer();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        createAlphaIndexer();
    }

    private void createAlphaIndexer() {
        alphaIndexer = new TreeMap<String, Integer>();

        String firstLetter = "";
        int i = 0;

        categorySections = new HashMap<String, Integer>();
        categoryNumItems = new SparseIntArray();

        if (azList != null) {
            for (ItemChildren ic : azList) {
                // Takes the first character, so an empty root name would throw here.
                String letter = ic.getRootName().substring(0, 1);

                // if new letter, put letter and pos in alphaIndexer
                if (!letter.equals(firstLetter)) {
                    // A letter that appears again after another letter is overwritten with the
                    // later position. Example: roots Arte, Arte, Bar give A→0 and B→2, and
                    // categorySections gets Arte→0 and Bar→2.
                    alphaIndexer.put(letter, i);
                    firstLetter = letter;
                }

                // put rootName and pos in categorySection if root name differs from the previous one
                if (i == 0) {
                    categorySections.put(ic.getRootName(), 0);
                } else if (!ic.getRootName().equals(azList.get(i - 1).getRootName())) {
                    categorySections.put(ic.getRootName(), i);
                }

                i++;
            }

            // sections lists the letters in sorted order and is what getSections returns to the
            // fast-scroll overlay.
            Set<String> s = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(s);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(resource, null);

            holder = new ViewHolder();
            holder.itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.root_name = (TextView) convertView.findViewById(R.id.txtSearchRootCategory);
            holder.itemParentName = (TextView) convertView.findViewById(R.id.txtSearchParentName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The adapter's list keeps the item alive while this method runs; the reference is cleared
        // after binding.
        final WeakReference<ItemChildren> e = new WeakReference<>(this.getItem(position));

        if (e.get().hasLabelTitle())
            holder.itemTitle.setText(e.get().getLabelTitle());
        else
            holder.itemTitle.setText(e.get().getTitle());

        if (e.get().hasParentName()) {
            holder.itemParentName.setText(e.get().getParentName());
        } else {
            holder.itemParentName.setText("");
        }

        setCategory(holder, position);
        setDistance(holder, e);

        e.clear();

        return convertView;
    }

    private void setDistance(final ViewHolder holder, final WeakReference<ItemChildren> e) {
        if (e.get().hasPosition() && userLocation != null) {
            if (e.get().hasDistance()) {
                Log.d(TAG, "Riutilizzo la distanza");
                holder.distance.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), e.get().getDistance()));
            } else {
                Log.d(TAG, "Calcolo la distanza");
                // distanceTo gives metres. Storing the result on the item lets later binds of the
                // same item skip the computation.
                e.get().setDistance(userLocation.distanceTo(e.get().getLocation()));
                holder.distance.setText(DistancePreferencesUtils.getPreferredDistanceString(getContext(), e.get().getDistance()));
            }
        } else {
            holder.distance.setText("");
        }
    }

    private void setCategory(final ViewHolder holder, final int position) {
        // A header appears on the first row and on each row that starts a new root. containsValue
        // scans every entry of the map.
        if (position == 0) {
            holder.root_name.setVisibility(View.VISIBLE);
        } else if (categorySections.containsValue(position)) {
            holder.root_name.setVisibility(View.VISIBLE);
        } else {
            holder.root_name.setVisibility(View.GONE);
        }

        if (holder.root_name.getVisibility() == View.VISIBLE) {
            holder.root_name.setBackgroundColor(getItem(position).getColor());
            // The header text is the root name with its group size, e.g. "Arte (2)" for the
            // example above.
            holder.root_name.setText(new StringBuilder(getItem(position).getRootName()).append(" ").append("(").append(getNumberElementsRoot(position)).append(")"));
        }
    }

    private int getNumberElementsRoot(int position) {
        // Scans forward to the first row with a different root name and caches the distance to it.
        // For a group starting at 3 in a list of 5 with no later root, the loop ends at 5 and
        // returns 2 without caching, so the last group is recounted on every bind.
        if (categoryNumItems.get(position) == 0) {
            int i = position + 1;
            for (int n = getCount(); i < n; i++) {
                if (!(getItem(position)).getRootName().equals(getItem(i).getRootName())) {
                    categoryNumItems.put(position, i - position);
                    break;
                }
            }

            return i - position;
        } else {
            return categoryNumItems.get(position);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        int charPosition;

        try {
            // An out-of-range section index falls back to the top of the list.
            charPosition = alphaIndexer.get(sections[section]);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
            charPosition = 0;
        }

        return charPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    static class ViewHolder {
        public TextView itemTitle;
        public TextView distance;
        public TextView itemParentName;
        public TextView root_name;
    }
}
