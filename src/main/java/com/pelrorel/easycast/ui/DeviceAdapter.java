/*
 * Feeds a RecyclerView with screen-cast services, one row per service showing a platform icon and
 * the service's name. The adapter keeps its own list, which starts from the constructor and
 * changes only through addService and removeService. Each of those notifies the view of the exact
 * position affected, so a single row changes instead of the whole list reloading.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it from the list and attaches a
 * click handler that reports the row's position to the listener given to setClickListener.
 */
package com.pelrorel.easycast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;
import com.pelrorel.easycast.ScreenCast.ScreenCastService;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * The adapter's own copy of the services, so later changes to the caller's list do not reach
     * the adapter.
     */
    private ArrayList<ScreenCastService> _services;
    private Context _context;
    private ItemClickListener _clickListener;

    public DeviceAdapter(Context context, List<ScreenCastService> services) {
        _context = context;
        _services = new ArrayList<>(2);

        // A null list starts the adapter empty rather than failing.
        if (services != null) {
            _services.addAll(services);
        }
    }

    public void addService(ScreenCastService service) {
        // The position is read before adding, so it is the new item's index. With 3 services, the
        // new one lands at index 3, which is passed to notifyItemInserted.
        int position = _services.size();
        _services.add(service);

        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        if (_services == null) {
            return 0;
        }

        return _services.size();
    }

    /**
     * Out-of-range indexes, such as -1 or the list size, return null instead of throwing.
     */
    public ScreenCastService getService(int index) {
        if (index < 0 || index >= _services.size()) {
            return null;
        }

        return _services.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (_services == null) {
            return;
        }

        // RecyclerView only asks for positions below getItemCount, so get stays in range.
        ScreenCastService service = _services.get(position);
        holder.bind(position);

        // Platform code selects the device icon drawable by name
        int resId;
        // Codes 0 to 4 pick a drawable named iphone, ipad, android, mac or pc. Any other code
        // leaves the image view unchanged.
        switch (service.getPlatform()) {
            case 2:
                resId = _context.getResources().getIdentifier("android", "drawable", _context.getPackageName());
                holder.imageView.setImageResource(resId);
                break;
            case 0:
                resId = _context.getResources().getIdentifier("iphone", "drawable", _context.getPackageName());
                holder.imageView.setImageResource(resId);
                break;
            case 1:
                resId = _context.getResources().getIdentifier("ipad", "drawable", _context.getPackageName());
                holder.imageView.setImageResource(resId);
                break;
            case 3:
                resId = _context.getResources().getIdentifier("mac", "drawable", _context.getPackageName());
                holder.imageView.setImageResource(resId);
                break;
            case 4:
                resId = _context.getResources().getIdentifier("pc", "drawable", _context.getPackageName());
                holder.imageView.setImageResource(resId);
                break;
        }

        holder.textView.setText(service.getName());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(_context);
        View view = inflater.inflate(R.layout.list_view_item_device, parent, false);
        return new ViewHolder(view);
    }

    public void removeService(ScreenCastService service) {
        // indexOf matches with equals and finds only the first equal entry. An absent service
        // changes nothing and sends no notification.
        int index = _services.indexOf(service);
        if (index == -1) {
            return;
        }

        _services.remove(index);
        // The index found before removal is the one reported, so the view drops the same row the
        // list lost.
        notifyItemRemoved(index);
    }

    public void setClickListener(ItemClickListener listener) {
        _clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This is an inner class, so each click handler reads the adapter's current _clickListener
     * when clicked. A listener set after rows are bound is still used.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // These views come from the list_view_item_device layout that onCreateViewHolder
            // inflates.
            textView = (TextView) itemView.findViewById(R.id.text_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }

        public void bind(final int position) {
            // The listener receives the holder's current adapter position, which follows removals
            // that leave this row unbound.
            itemView.setOnClickListener(v -> {
                if (_clickListener != null) {
                    _clickListener.onItemClick(getBindingAdapterPosition());
                }
            });
        }
    }
}
