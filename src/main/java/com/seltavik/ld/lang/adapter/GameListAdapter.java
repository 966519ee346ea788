/*
 * Shows ContentCategory names as list rows and turns one row's arrow green. The green row is the
 * index passed to setSelectedPosition, or row 0 while nothing is selected and highlightFirst is
 * on. setSelectedPosition calls notifyDataSetChanged, so getView rebuilds every row against the
 * new index.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.model.ContentCategory;
import com.seltavik.ld.lang.mandarin.R;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

	private ArrayList<ContentCategory> items;
	private LayoutInflater inflater ;
	/**
	 * -1 means no row has been chosen, and only in that state can the highlightFirst rule apply.
	 */
	private int selectedPosition = -1;
	private boolean highlightFirst;
	
	public GameListAdapter(Context context,ArrayList<ContentCategory> items,boolean highlightFirst) {
		this.items = items;
		this.highlightFirst = highlightFirst;
		inflater = LayoutInflater.from(context);
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so a green arrow
		// from an earlier selection cannot stay on a row that is no longer selected.
		View rowView = inflater.inflate(R.layout.list_item_games , parent,false);
		TextView tvGameName = (TextView) rowView.findViewById(R.id.tv_game_name);
		ImageView arrowView = (ImageView) rowView.findViewById(R.id.iv_arrow);
		tvGameName.setText(items.get(position).getName());
		if(position % 2 == 1){
			rowView.setBackgroundResource(R.color.white);
		}else{
    		rowView.setBackgroundResource(R.color.white);
		}
		
		// Example: with highlightFirst true and selectedPosition -1, row 0 gets the green arrow;
		// after setSelectedPosition(3), only row 3 does.
		if(position == selectedPosition){
			arrowView.setBackgroundResource(R.drawable.arrow_green);
		}else if(highlightFirst && position == 0 && selectedPosition == -1){
			arrowView.setBackgroundResource(R.drawable.arrow_green);
		}
		return rowView;
	}

}
