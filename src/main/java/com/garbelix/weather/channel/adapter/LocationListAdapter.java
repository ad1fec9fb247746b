/*
 * Lists saved addresses in item_location rows and works in two modes. Outside edit mode each row
 * shows a delete button and a tap on the row goes to the ItemClickListener. In edit mode the
 * buttons are hidden and taps toggle a selection of formatted address strings, which rows show as
 * a highlight when rebound. confirmDelete asks for confirmation and then removes either the
 * selection or a single row from storage through Preference; both paths end by telling the
 * OnLocationsChangedListener that the data changed.
 */
package com.garbelix.weather.channel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter {

    /**
     * When true, row taps build a selection for batch deletion instead of opening the address, and
     * per-row delete buttons are hidden.
     */
    private boolean editMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Selection is keyed by the formatted address string, so two rows with the same string are
     * selected and deselected together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private Context context;
    private ItemClickListener listener;
    private OnLocationsChangedListener callback;

    public LocationListAdapter(Context context, ArrayList<Address> addresses, boolean editMode, ItemClickListener listener, OnLocationsChangedListener callback) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.listener = listener;
        this.callback = callback;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * The given list is kept by reference, so later toggles and clears also change the caller's
     * list.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops the current selection and redraws every row.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public LocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    public void bindLocation(LocationViewHolder holder, final int position) {

        // Holders are recycled, so the background is reset to transparent first; otherwise a row
        // once highlighted would keep its color after being rebound to an unselected address.
        holder.itemLayout.setBackgroundColor(Color.parseColor("#00000000"));

        if(editMode){

            holder.deleteButton.setVisibility(View.GONE);

            // The highlight is shown only in edit mode, and only when this row's formatted address
            // is in the selection.
            if(selectedAddresses.contains(addresses.get(position).getFormatted_address())){
                holder.itemLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
            }

        }else{
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        // Both listeners capture the position at bind time; deleteAt rebinds the later rows so
        // their captured positions stay current.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){
                    toggleSelection(addresses.get(position).getFormatted_address());
                }else{
                    // Outside edit mode a tap is forwarded with the row's position and a false
                    // flag.
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * Adds the string if it is absent and removes it otherwise, then redraws every row so the
     * highlights match.
     */
    private void toggleSelection(String formattedAddress) {
        if(selectedAddresses.contains(formattedAddress)){
            selectedAddresses.remove(formattedAddress);
        }else{
            selectedAddresses.add(formattedAddress);
        }
        notifyDataSetChanged();
    }

    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The mode is read when the delete button is pressed, not when the dialog was
                // opened.
                if(editMode){
                    deleteSelected();
                }else{
                    deleteAt(position);
                }
            }
        });

        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Removes each selected address from storage by its string, without removing it from this
     * adapter's list. It then empties the selection and tells the callback that the data changed.
     */
    private void deleteSelected(){
        for(int i = 0; i < selectedAddresses.size(); i++){
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        callback.onDataChanged();
    }

    private void deleteAt(int position){
        // The list entry and the stored entry are both removed by the same index, so this relies
        // on the list order matching the storage order.
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound, so their click listeners pick up positions
        // shifted down by one.
        notifyItemRangeChanged(position, addresses.size());
        callback.onDataChanged();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout itemLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }
    }

    public interface OnLocationsChangedListener {
        void onDataChanged();
    }

}
