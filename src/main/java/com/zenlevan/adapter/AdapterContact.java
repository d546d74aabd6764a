/*
 * Backs a contact list view that has a checkbox and an optional photo per row. Selection state
 * lives in select, a boolean array parallel to list. Each row's checkbox gets its position as view
 * id, so the shared listener occl can update the right slot. Decoded photos are cached in map by
 * position. Replacing or removing rows rebuilds select and recycles that cache. getSelectList and
 * removeSelect read select back to act on the checked contacts.
 */
package com.zenlevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactData;
import com.zenlevan.contact.MimeType;
import com.zenlevan.tools.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdapterContact extends BaseAdapter{
	private CompoundButton.OnCheckedChangeListener occl;
	private ArrayList<Contact> list=null;
	private LayoutInflater layoutInfater;
	/**
	 * Parallel to list, and null while the list is empty, so callers of it check for null first.
	 */
	private boolean[] select;
	/**
	 * Bitmaps decoded from Base64 photo data, keyed by row position.
	 */
	private HashMap<Integer,Bitmap> map = new HashMap<Integer,Bitmap>();
	public AdapterContact(Context context,ArrayList<Contact> list){
		this.list=list;
		if(list.size()>0){
			select = new boolean[list.size()];
		}
		this.layoutInfater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		occl = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getView set the checkbox id to the row position.
				int pos = buttonView.getId();
				if(isChecked){
					select[pos] =true;
				}else{
					select[pos] =false;
				}
			}
		};
	}
	/**
	 * Variant that keeps a select-all checkbox in step with the rows.
	 */
	public AdapterContact(Context context,ArrayList<Contact> list,final CheckBox cb_selectAll){
		this.list=list;
		if(list.size()>0){
			select = new boolean[list.size()];
		}
		this.layoutInfater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		occl = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				int pos = buttonView.getId();
				if(isChecked){
					select[pos] =true;
					// Select-all is checked only once every entry in select is true, for example
					// after ticking the last of three rows.
					boolean isAllTure = true;
					for(boolean b:select){
						if(!b){
							isAllTure = false;
							break;
						}
					}
					if(isAllTure){
						cb_selectAll.setChecked(true);
					}
					
				}else{
					select[pos] =false;
					// Unchecking any row clears select-all.
					cb_selectAll.setChecked(false);
				}
			}
		};
	}
	public void setList(ArrayList<Contact> list){
		// clear() empties the previous list object, which the caller may still hold, unless the
		// same object is passed back in.
		if(this.list != list){
			this.list.clear();
		}
		this.list=list;
		if(list.size()>0){
			select = new boolean[list.size()];
		}else{
			select = null;
		}
		clearBitmap();
		notifyDataSetChanged();
	}
	public void clearBitmap(){
		// The field gets a fresh map before the old bitmaps are recycled, so later lookups find an
		// empty cache rather than recycled bitmaps.
		HashMap<Integer, Bitmap> tempMap = map;
		map = new HashMap<Integer, Bitmap>();
		Iterator<Map.Entry<Integer, Bitmap>> iterator = tempMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<Integer, Bitmap> entry =iterator.next();
			// recycle() releases each bitmap's pixel memory now instead of waiting for garbage
			// collection.
			entry.getValue().recycle();
		}
		tempMap.clear();
		System.gc();
	}
	/**
	 * Does nothing for an empty list; otherwise redraws so the checkboxes show the new state.
	 */
	public void selectAll(boolean isSelect){
		if(select != null){
			for(int i=0;i<select.length;i++){
				select[i] = isSelect;
			}
			notifyDataSetChanged();
		}
	}
	public  ArrayList<Contact> getList(){
		return this.list;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	/**
	 * Returns the checked contacts in list order; the result is empty when nothing is checked or
	 * the list is empty.
	 */
	public ArrayList<Contact> getSelectList(){
		ArrayList<Contact> list = new ArrayList<Contact>();
		if(select != null){
			for(int i=0;i<select.length;i++){
				if(select[i]){
					list.add(this.list.get(i));
				}
			}
			
			return list;
		}else{
			return list;
		}
	}
	public void removeSelect(){
		// select is null when the list is empty
		if(select == null){
			return;
		}
		// Walking backwards keeps the unvisited lower indices valid. With [A,B,C] and A and C
		// checked, i=2 removes C and i=0 removes A, leaving [B].
		for(int i=select.length-1;i>=0;i--){
			if(select[i]){
				list.remove(i);
			}
		}
		// One unchecked slot for each remaining contact.
		select = new boolean[list.size()];
		// Cached bitmaps are keyed by position, which shifted for the remaining rows.
		clearBitmap();
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on each call; convertView is not reused.
		View view =layoutInfater.inflate(R.layout.contactsadapter, null);
		Contact person=this.list.get(position);
		TextView tv=(TextView)view.findViewById(R.id.tv_name);
		// Numbering is 1-based: position 2 shows " 3  " before the name.
		tv.setText(" "+(position+1)+"  "+person.getDisplayName());
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
		cb.setId(position);
		// The state is restored before the listener is attached, so setChecked here does not fire
		// occl.
		if(select[position]){
			cb.setChecked(true);
		}
		
		cb.setOnCheckedChangeListener(occl);
		// Only the first photo entry of a contact is used.
		for (ContactData data:person.getDataList()) {
			if(data.getMimeType() == MimeType.TYPE_PHOTO){
				ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
				Bitmap bitmap = map.get(position);
				// Decodes only on a cache miss. Data that BitmapFactory cannot decode gives null,
				// which is not cached, so decoding is tried again on the next call.
				if(bitmap == null && data.getValue()!= null){
					byte[]cacheimgbyte=Base64.decode(data.getValue());
					bitmap = BitmapFactory.decodeByteArray(cacheimgbyte, 0, cacheimgbyte.length);
					if(bitmap != null){
						map.put(position, bitmap);
						iv_icon.setImageBitmap(bitmap);
					}
				}else{
					// Cache hit; also reached with a null bitmap when the photo entry has no
					// value.
					iv_icon.setImageBitmap(bitmap);
				}
				break;
			}
		}
		return view;
	}

}
