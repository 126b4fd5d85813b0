/*
 * Feeds a grid of bookable elements. It holds no list itself but asks its delegate for the objects
 * on every getCount and getView, so after notifyDataSetChanged or a redraw the grid follows
 * whatever list the delegate currently returns. Each row shows the name, the address, the first
 * image and a price line. The price text and color come from showPrice, which is static so other
 * code can apply it to a single TextView.
 */
package com.pelmero.katalogBruneck.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmero.katalogBruneck.db.model.BookableElement;
import com.pelmero.katalogBruneck.db.model.Image;
import com.pelmero.katalogGroeden.R;
import com.pelmero.lib.AsyncImageView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ObjectAdapter extends BaseAdapter  {

	private Context mContext;
	private ObjectAdapterDelegate delegate;
	
	public ObjectAdapter(Context c, ObjectAdapterDelegate delegate) {
		mContext = c;
		setDelegate(delegate);
	}
	
	@Override
	public int getCount() {
		// A missing delegate or a null list counts as an empty grid.
		if(this.getDelegate()!=null && this.getDelegate().getObjects()!=null){
			return this.getDelegate().getObjects().size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId carry no data; element data is read through the delegate instead.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View child, ViewGroup group) {
		
		View view;
		AsyncImageView imageView;
	    // A null child means there is no row to recycle, so one is inflated. Otherwise the old row
	    // is reused, and its fields are overwritten below.
	    if (child == null) {
	        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = mInflater.inflate(R.layout.layout_object_list_item, null);
	        imageView =(AsyncImageView)view.findViewById(R.id.layout_object_list_item_image);
	    } else {
	        view = child;
	        imageView = (AsyncImageView)child.findViewById(R.id.layout_object_list_item_image);
	    }
	
	    
	    
	    TextView titleView = (TextView)view.findViewById(R.id.layout_object_list_item_title);
	    TextView subtitleView = (TextView)view.findViewById(R.id.layout_object_list_item_subtitle);
	    TextView priceView = (TextView) view.findViewById(R.id.layout_object_list_item_price);
	    
	    List <BookableElement>objectsList= getDelegate().getObjects();
	   
	    if(objectsList!=null){
		    BookableElement bookableObj = objectsList.get(index);
		    
		    titleView.setText(bookableObj.getName());
		    // Example: street "Street 1", zip "12345" and city "Town" give "Street 1," and "12345
		    // Town" on two lines.
		    subtitleView.setText(bookableObj.getAddress().getStreet()+",\n"+ bookableObj.getAddress().getZip()+" "+ bookableObj.getAddress().getCity());
		    
		    Image[] images =bookableObj.getImages(); 
		    
		    // Only the first image is loaded. Without one, a recycled view is cleared of the image
		    // it had.
		    if(images!=null && images.length> 0){
		    	Image image = images[0];
		    	if(image!=null && image.getPath()!=null){
		    		imageView.loadUri(image.getPath());
			   } else {
				   imageView.setImageDrawable(null);
			   }
		    	 
		    	 
		    } else {
		    	imageView.setImageDrawable(null);
		    }
	
	  
		  
		    
		    
		    // Called for every row, since a recycled view still holds the previous row's price
		    // text and color.
		    showPrice(priceView, bookableObj);
	    }
	    
		return view;
	}

	/**
	 * Shows the element's price text in priceView, in the color of its case.
	 */
	public static void showPrice(TextView priceView, BookableElement bookableObj) {
		    double price = bookableObj.getPrice();
		    int available = bookableObj.getBookingAvailable();
		    
		    // With positive availability, the price is shown, or the unknown-price text when the
		    // price is zero or less, both in the available color. Negative availability means
		    // reserved. Zero shows the unknown text in its own color.
		    if(available>0){
		    	
			    // German grouping with at least two decimals, so 1234.5 becomes "1.234,50".
			    NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
				nf.setGroupingUsed(true);
				nf.setMinimumFractionDigits(2);
				
		    	
				if(price>0){
					priceView.setText(priceView.getContext().getResources().getString(R.string.price_free) + " \u20ac " + nf.format(price));
			
				}else{
					priceView.setText(priceView.getContext().getResources().getString(R.string.price_unknown));
			
				}
				priceView.setTextColor(priceView.getContext().getResources().getColor(R.color.price_available));  
		    } else if(available<0){
		    	priceView.setText(priceView.getContext().getResources().getString(R.string.price_reserved));
		    	priceView.setTextColor(priceView.getContext().getResources().getColor(R.color.price_object_reserved));
		    }else{
		    	priceView.setText(priceView.getContext().getResources().getString(R.string.price_unknown));
		    	priceView.setTextColor(priceView.getContext().getResources().getColor(R.color.price_unknown));
		    }
	}

	public ObjectAdapterDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ObjectAdapterDelegate delegate) {
		this.delegate = delegate;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
}
