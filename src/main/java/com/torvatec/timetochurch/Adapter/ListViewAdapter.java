/*
 * Backs a ListView of selectable entries; each row shows a title, a subtitle and a check box that
 * is checked when the entry's joined value is "1". The constructor keeps the caller's list as the
 * displayed list and copies it into a second list, which filter() uses as the full source. getView
 * reuses rows through a ViewHolder stored in the view tag. Both a row tap and a check box tap pass
 * the entry's id, title, joined value and public flag to join_church on the hosting JoinChurch
 * context.
 */
package com.torvatec.timetochurch.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvatec.timetochurch.DataModel.DMListView;
import com.torvatec.timetochurch.JoinChurch;
import com.torvatec.timetochurch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {
    /**
     * Displayed entries. This is the caller's own list object, so filter() clears and refills it
     * in place.
     */
    private List<DMListView> ListViewlist = null;
    /**
     * Snapshot of the entries taken at construction. filter() rebuilds from this copy in both
     * branches, so entries added to the caller's list later never reach a filtered result.
     */
    private ArrayList<DMListView> arraylist;
    Context mContext;
    LayoutInflater inflater;


    public ListViewAdapter(Context context,List<DMListView> list) {
        super();
        mContext = context;
        this.ListViewlist = list;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<DMListView>();
        this.arraylist.addAll(ListViewlist);


    }

    public class ViewHolder {
        TextView title;
        TextView subtitle;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return ListViewlist.size();
    }

    @Override
    public DMListView getItem(int i) {
        return ListViewlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id, so an entry's id changes when filtering moves it.
        return i;
    }



    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        final View vi;
        // A null view means there is no row to reuse. Inflate one and cache its child views in a
        // holder kept as the view's tag, so later calls skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_checkbox, null);
            holder.checkBox = vi.findViewById(R.id.CheckBox);
            holder.title = vi.findViewById(R.id.tv_name);
            holder.subtitle = vi.findViewById(R.id.tv_loc);


            vi.setTag(holder);
        } else {
            holder  = (ViewHolder) view.getTag();
            vi = view;
        }



        // Only the exact value "1" checks the box. getJoined must not be null.
        if (ListViewlist.get(position).getJoined().equals("1")){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }


        holder.title.setText(ListViewlist.get(position).getTitle());
        holder.subtitle.setText(ListViewlist.get(position).getSubtitle());



        // A CheckBox toggles itself before its click listener runs, so the flip here puts back the
        // previous state. The visible check changes only when the list is rebound from updated
        // data. Listeners are set again on every bind, so a reused row reports its current
        // position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
                ((JoinChurch) mContext).join_church(ListViewlist.get(position).getId() ,ListViewlist.get(position).getTitle(), ListViewlist.get(position).getJoined(), ListViewlist.get(position).getIsPublic());
            }
        });

        // Tapping anywhere on the row sends the same values as the check box, but only when the
        // context is a JoinChurch.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof JoinChurch) {
                    ((JoinChurch) mContext).join_church(ListViewlist.get(position).getId() ,ListViewlist.get(position).getTitle(), ListViewlist.get(position).getJoined(), ListViewlist.get(position).getIsPublic());
                }
            }
        });

        return vi;
    }

    // Filters the shown items by title
    public void filter(String charText) {
        // Matching ignores case under the default locale. For example, "gr" keeps a title "Grace
        // Chapel" because its lowercase form contains "gr". An empty query restores every entry in
        // its original order.
        charText = charText.toLowerCase(Locale.getDefault());
        ListViewlist.clear();
        if (charText.length() == 0) {
            ListViewlist.addAll(arraylist);
        }
        else
        {
            for (DMListView item : arraylist)
            {
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    ListViewlist.add(item);
                }
            }
        }
        // Tells the ListView that the displayed list changed so it redraws.
        notifyDataSetChanged();
    }

}
