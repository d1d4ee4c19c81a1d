/*
 * Backs an expandable list whose group rows are header strings and whose child rows are string
 * lists stored in a map keyed by those headers. Optional icons come from two int arrays: the
 * header array is indexed by group position, and the child array by a flat index across all
 * groups. _groupPosition does two jobs: it marks the group whose children are loading, which shows
 * a spinner on that header and loading rows in place of its children, and with _childPosition it
 * marks the selected child. setDataChild stores that state at once, then replaces the group's
 * child list on the main thread and redraws.
 */
package com.zenvifen.formulas;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.OptionExpandList;
import com.zenvifen.pf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;
	private int[] _listIconChild;
	private int[] _listIconHeader;
	private OptionExpandList _option;
	private int _itemLayout;
	private int _groupLayout;
	/**
	 * True while new children for group _groupPosition are awaited; read by both view methods.
	 */
	private boolean _isloading = false;
	/**
	 * Also used as the group half of the selected-child marker, so starting a load moves the
	 * selection marker to that group.
	 */
	private int _groupPosition = 0;
	private int _childPosition = 0;
	private LayoutInflater _inflater;
	private View _loadingView;

	public ExpandableListAdapter(Context context,
			List<String> listDataHeader, int[] listIconHeader,
			HashMap<String, List<String>> listChildData, int[] listIconChild,
			OptionExpandList option, int groupLayout, int itemLayout) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listIconHeader = listIconHeader;
		// Without child data, each header gets an empty list, so each group reports zero children
		// instead of finding no list.
		if (listChildData == null) {
			listChildData = new HashMap<String, List<String>>();
			for (String key : listDataHeader) {
				listChildData.put(key, new ArrayList<String>());
			}
		}
		this._listDataChild = listChildData;
		this._listIconChild = listIconChild;
		// A null option is replaced by a default OptionExpandList, so the view methods can read
		// its flags without a null check.
		this._option = option ==null?new OptionExpandList(false,false):option;
		this._groupLayout = groupLayout;
		this._itemLayout = itemLayout;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One loading row is inflated up front for the first child slot of the group being loaded.
		_loadingView = _inflater.inflate(R.layout.loading_view, null);
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(this._listDataHeader.size() < groupPosition){
			groupPosition = groupPosition-1;
		}
		String headerKey = this._listDataHeader.get(groupPosition);
		List<String> childData = this._listDataChild.get(headerKey);
		if(childData.size() < childPosition){
			childPosition = childPosition-1;
		}
		return childData.get(childPosition);
	}

	/**
	 * Returns a flat index of the child across all groups: the child counts of the earlier groups
	 * added up, plus childPosition. Example: groups with 2 and 3 children give group 1, child 1
	 * the id 2 + 1 = 3. getChildView uses this id to index _listIconChild, so that array is laid
	 * out in group order, one entry per child.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long idx = 0;
		if(groupPosition>0){
			for(int i=0;i<groupPosition;i++){
				String headerKey = this._listDataHeader.get(i);
				List<String> childData = this._listDataChild.get(headerKey);
				idx += childData.size();
			}
		}
		return idx + childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String headerKey = this._listDataHeader.get(groupPosition);
		List<String> childData = this._listDataChild.get(headerKey);
		return childData.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	public int[] getListIconChild() {
		return _listIconChild;
	}

	public void setListIconChild(int[] listIconChild) {
		this._listIconChild = listIconChild;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String header = (String) getGroup(groupPosition);
		ViewHolder holder;
		// New rows get a ViewHolder kept in the view's tag; recycled rows reuse it, so
		// findViewById runs once per row.
		if (convertView == null) {
			convertView = _inflater.inflate(_groupLayout, null);
			holder = new ViewHolder();
			holder.tv = convertView.findViewById(R.id.tv);
			// The group layout may have no progress bar, in which case progBar stays null and the
			// spinner step below is skipped.
			View view = convertView.findViewById(R.id.progressbar);
			if (view != null) {
				holder.progBar = (ProgressBar) view;
			}
			if (_option.isIconGroup) {
				holder.img = convertView.findViewById(R.id.img);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(header);
		if (_option.isIconGroup) {
			holder.img.setImageResource(_listIconHeader[groupPosition]);
		}
		// The spinner shows only on the header of the group being loaded and is hidden on every
		// other header, including recycled rows.
		if (holder.progBar != null) {
			if (_isloading && groupPosition == _groupPosition) {
				holder.progBar.setVisibility(View.VISIBLE);
			} else {
				holder.progBar.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/**
	 * Ids are not stable, because a child's id from getChildId shifts whenever an earlier group's
	 * list changes size.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A loading group shows a loading row in every child slot: the first slot gets the one
		// inflated up front, the others one each, since a view can be in one slot only. Loading
		// rows carry no tag.
		if (_isloading && groupPosition == _groupPosition) {
			return childPosition == 0 ? _loadingView : _inflater.inflate(R.layout.loading_view, null);
		} else {
			ViewHolder holder;
			// Views without a tag, such as the loading rows, are inflated afresh instead of
			// being reused.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = _inflater.inflate(_itemLayout, null);
				holder = new ViewHolder();
				holder.tv = convertView.findViewById(R.id.tv);
				if (_option.isIconChild) {
					holder.img = convertView.findViewById(R.id.img);
				}
				holder.selected = convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			}

			String title = (String) getChild(groupPosition, childPosition);
			holder.tv.setText(title);
			// An icon id of zero or less in the flat array hides the image; a positive id is shown
			// as a drawable resource.
			if (_option.isIconChild) {
				long id = getChildId(groupPosition, childPosition);
				int iconId = this.getListIconChild()[(int) id];
				if (iconId > 0) {
					holder.img.setVisibility(View.VISIBLE);
					holder.img.setImageResource(iconId);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			}
			// The selected marker is made invisible rather than gone, so it keeps its space. After
			// resetSelected both positions are -1 and match no row.
			if (holder.selected != null) {
				if (_groupPosition == groupPosition
						&& _childPosition == childPosition) {
					holder.selected.setVisibility(View.VISIBLE);
				} else {
					holder.selected.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Stores the group and loading flag at once, then swaps the child list on the main thread,
	 * where the views read it, and redraws.
	 */
	public void setDataChild(final int groupPosition, List<String> data,
			boolean isloading) {
		this._groupPosition = groupPosition;
		this._isloading = isloading;
		new AsyncTask<List<String>, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(List<String>... params) {
				List<String> data = params[0];
				if (data == null) {
					data = new ArrayList<String>();
				}
				return data;
			}

			@Override
			protected void onPostExecute(List<String> data) {
				try {
					String key = _listDataHeader.get(groupPosition);
					List<String> childData = _listDataChild.get(key);
					childData.clear();
					childData.addAll(data);
				} catch (Exception exp) {
					Log.e(Constant.LogTag, "setDataChild onPostExecute "
							+ exp.getMessage());
				}
				notifyDataSetChanged();
				super.onPostExecute(data);
			}

		}.execute(data);

	}

	/**
	 * Same as the other setDataChild, but it also sets the selected child position, and it creates
	 * and stores a list when the header has none.
	 */
	public void setDataChild(final int groupPosition,
			final int oldchildPosition, List<String> data, boolean isloading) {
		this._groupPosition = groupPosition;
		this._childPosition = oldchildPosition;
		this._isloading = isloading;
		new AsyncTask<List<String>, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(List<String>... params) {
				// A null list is swapped for an empty one, so the group ends up with no children
				// instead of failing in addAll.
				List<String> data = params[0];
				if (data == null) {
					data = new ArrayList<String>();
				}
				return data;
			}

			@Override
			protected void onPostExecute(List<String> data) {
				try {
					// The existing list is cleared and refilled in place, so it stays the same
					// object held in the map.
					String key = _listDataHeader.get(groupPosition);
					List<String> childData = _listDataChild.get(key);
					if (childData != null) {
						childData.clear();
					} else {
						childData = new ArrayList<String>();
						_listDataChild.put(key, childData);
					}
					childData.addAll(data);
				} catch (Exception exp) {
					Log.e(Constant.LogTag, "setDataChild onPostExecute "
							+ exp.getMessage());
				}
				// Runs even after a logged failure, so the loading state set above still reaches
				// the views.
				notifyDataSetChanged();
				super.onPostExecute(data);
			}

		}.execute(data);

	}

	/**
	 * Replaces the headers without redrawing; the child map and header icons are not changed to
	 * match.
	 */
	public void setListDataHeader(List<String> listDataHeader) {
		this._listDataHeader = listDataHeader;
	}

	/**
	 * Stores the selected pair that getChildView reads, then redraws. The object argument is not
	 * read.
	 */
	public void setSelectedChildView(Object object, int groupPosition,
			int childPosition) {
		this._groupPosition = groupPosition;
		this._childPosition = childPosition;
		notifyDataSetChanged();
	}

	/**
	 * Clears the selection without redrawing, so rows already on screen keep their marker until
	 * the next redraw.
	 */
	public void resetSelected() {
		this._groupPosition = -1;
		this._childPosition = -1;
	}

	private class ViewHolder {
		TextView tv;
		ImageView img;
		View selected;
		ProgressBar progBar;
	}

	public int getGroupPosition() {
		return _groupPosition;
	}
}
