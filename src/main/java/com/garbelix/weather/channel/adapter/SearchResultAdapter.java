/*
 * Supplies list rows for a list of Address search results, showing each formatted address and
 * passing taps on a row to the given ItemClickListener with the row position and false. Rows are
 * recycled: getView inflates the item layout only for a new row and keeps its child views in a
 * holder stored as the view's tag. The adapter keeps the caller's list reference rather than a
 * copy.
 */
package com.garbelix.weather.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount, getItem and getView all index this list, so a position must stay below its size.
     */
    private ArrayList<Address> addresses;
    private ItemClickListener listener;

    public SearchResultAdapter(Context context, ArrayList<Address> addresses, ItemClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list's order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;

        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once.
        if (convertView == null) {
            holder = new SearchResultHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        }else{
            holder = (SearchResultHolder) convertView.getTag();
        }

        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());

        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was built for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, false);
            }
        });

        return convertView;
    }

    /**
     * Caches the looked-up child views so rebinding a recycled row skips findViewById.
     */
    public class SearchResultHolder {
        TextView addressText;
        LinearLayout container;
    }
}
