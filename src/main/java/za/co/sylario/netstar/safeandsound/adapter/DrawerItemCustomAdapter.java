/*
 * Renders menu drawer rows, each an icon and a title taken from the array given to the
 * constructor. Row views are recycled through a holder stored as the view's tag.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.DrawerItem;

/**
 * A custom ArrayAdapter used by the ListView in the 'Menu Drawer' and displays
 * each menu item with its corresponding image
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Layout inflated for each new row; it must contain drawerIconImageView and textViewName, the
	 * ids that getView looks up.
	 */
	int mLayoutResourceId;
	Context mContext;
	DrawerItem mData[] = null;
	
	public static class DrawerItemViewHolder {
	    public final ImageView mIconImageView;
	    public final TextView mTitleTextView;
	    
	    public DrawerItemViewHolder(ImageView iconImageView, TextView titleTextView) {
	        mIconImageView = iconImageView;
	        mTitleTextView = titleTextView;
	    }

	    
	    public ImageView getIconImageView() {
	    	return mIconImageView;
	    }
	    
	    public TextView getTitleTextView() {
	    	return mTitleTextView;
	    }
	}

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DrawerItem[] data) {
		super(mContext, layoutResourceId, data);
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mData = data;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ImageView imageViewIcon;
        TextView textViewName;

        // A new row is inflated and its two views are stored in a holder tag, and a recycled row
        // reads them back from that tag. The tag must therefore always be a DrawerItemViewHolder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
          
            imageViewIcon = (ImageView) view.findViewById(R.id.drawerIconImageView);
            textViewName = (TextView) view.findViewById(R.id.textViewName);
            
            view.setTag(new DrawerItemViewHolder(imageViewIcon, textViewName));
        } else {
        	DrawerItemViewHolder holder = (DrawerItemViewHolder) view.getTag();
        	
        	imageViewIcon = holder.getIconImageView();
        	textViewName = holder.getTitleTextView();
        }
        
		// The array is indexed directly by position, and the item's icon value is passed to
		// setImageResource as a drawable resource id.
		DrawerItem drawerItem = mData[position];

		imageViewIcon.setImageResource(drawerItem.getIcon());
		textViewName.setText(drawerItem.getName());

		return view;
	}
}
