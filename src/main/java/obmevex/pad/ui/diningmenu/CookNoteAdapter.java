/*
 * Lists cook notes, one row each with a checkbox, and keeps each row's checked state in a map
 * keyed by row position rather than in the views. This lets checks survive row recycling. A note
 * that carries an added price shows it after its text. getPositionByNote maps note text back to
 * its row, so callers can then read or set that row's check through getIsChecked and setIsChecked.
 */
package obmevex.pad.ui.diningmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.CookNoteDb;

public class CookNoteAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<CookNoteDb> mCookList = null;
	/**
	 * Checked flag per row position; positions never set read as unchecked. Keys are indexes, so
	 * they refer to whatever item sits at that index in mCookList.
	 */
	private HashMap<Integer, Boolean> mCheckedValue = null;
	private Context context = null;

	public CookNoteAdapter(List<CookNoteDb> cookList, Context context) {
		this.context = context;
		mCookList = cookList;
		this.inflater = LayoutInflater.from(this.context);
		mCheckedValue = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return mCookList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_cooknote, null);
			viewHolder.textCooknote = (TextView) convertView
					.findViewById(R.id.textCooknote);// 内容
			viewHolder.checkCooknote = (CheckBox) convertView
					.findViewById(R.id.checkCooknote);
			convertView.setTag(viewHolder); // 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		CookNoteDb cookNote = mCookList.get(position);
		String note = cookNote.Note;
		// A surcharge is appended in parentheses, formatted by Util.FormatCurrency.
		if (cookNote.IsAddPrice) {
			note += "(" + Util.FormatCurrency(cookNote.AddPrice) + ")";
		}
		viewHolder.textCooknote.setText(note);
		// Set from the map on each bind so a recycled row does not show the previous item's check.
		viewHolder.checkCooknote.setChecked(getIsChecked(position));
		return convertView; // 返回绑定有数据源的一个单行item的小视图
	}

	public List<CookNoteDb> getCookList() {
		return mCookList;
	}

	public class ViewHolder {
		TextView textCooknote = null;
		CheckBox checkCooknote = null;
	}

	/**
	 * Falls back to false for a position that was never set, instead of the null that a bare map
	 * lookup would give.
	 */
	public Boolean getIsChecked(int position) {
		return mCheckedValue.containsKey(position) ? mCheckedValue
				.get(position) : false;

	}

	/**
	 * Updates only the map; the visible checkbox changes on the next getView for that row.
	 */
	public void setIsChecked(int position, Boolean isChecked) {
		mCheckedValue.put(position, isChecked);
	}

	/**
	 * Compares note against each item's Note exactly and returns the first matching index; a note
	 * that Util.IsEmpty reports as empty returns -1 without scanning.
	 */
	public int getPositionByNote(String note) {
		if (!Util.IsEmpty(note)) {
			for (int i = 0; i < mCookList.size(); i++) {
				CookNoteDb cookNote = mCookList.get(i);
				if (note.equals(cookNote.Note)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
}
