/*
 * Shows the saved play list for one game category and lets the user delete entries. onResume
 * reloads the rows from DbControl into the list that backs PlayListAdapter. The left title button
 * toggles an edit mode in which rows can be checked. The delete button then asks for confirmation,
 * removes the checked game ids from the database, and drops them from the list along with their
 * rom files. The category comes from the fragment arguments, so init() must run before the list is
 * loaded.
 */
package com.talritro.zf.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.zf.R;
import com.talritro.zf.adapter.PlayListAdapter;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.data.GameInfo;

import java.util.ArrayList;

public class PlayListCategoryFragment extends BaseFragment {
	private ListView listview;
	private Button all_check, delete;

	private ArrayList<GameInfo> list;
	private PlayListAdapter adapter;

	private int category;
	private int total_cnt;
	private int pageCnt = 1;

	public boolean isScroll = false;
	public boolean has_next_list = true;

	private DbControl mDbControl;

	private RelativeLayout edit_layout;
	private ProgressBar storage_progress_center;
	private boolean isEdit = false;
	private boolean isAllCheck;
	private String label;

	private TextView noExistText;

	/**
	 * Builds the fragment and stores the category under "category" in its arguments. The field is
	 * not set here; init() copies it out later. Category 0 also resets Common.cur_cate to 0.
	 */
	public static PlayListCategoryFragment newInstance(int category) {
		LogUtils.d("DEBUG00", "[PlayListCategoryFragment] 호출 ["+category);
		if(category == 0) {
			Common.cur_cate = 0;
		}
		PlayListCategoryFragment f = new PlayListCategoryFragment();

		// A freshly constructed fragment has no arguments yet, so a new Bundle is created in that
		// case.
		Bundle args = f.getArguments();
		if (args == null) {
			args = new Bundle();
		}

		args.putInt("category", category);
		f.setArguments(args);

		return f;
	}

	public void init() {
		Bundle args = getArguments();
		category = args.getInt("category");
	}

	public String getTitle(int position) {
		return getResources().getString(R.string.playList_title);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Hides any progress spinner left visible by an unfinished delete, then rebuilds the title
		// bar and restores the left button's default label before reloading the rows.
		storage_progress_center.setVisibility(View.GONE);
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.playList_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);
		this.titleBar.getLeftButton().setText("삭제");

		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		getPlayList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbControl = new DbControl(getActivity());
		list = new ArrayList<>();
		// The adapter wraps this same list instance, so later clear/add/remove calls on list only
		// need notifyDataSetChanged to show up.
		adapter = new PlayListAdapter(getActivity(), R.layout.favorit_list, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_2, null);

		storage_progress_center = view.findViewById(R.id.storage_progress_center);
		this.noExistText = view.findViewById(R.id.textView_noexist);
		noExistText.setText(getResources().getString(R.string.playList_nodata_alert));
		// Highlights the phrase inside the empty-list message, so the phrase must occur in that
		// string resource.
		setTextViewColorPartial(noExistText, getResources().getString(R.string.playList_nodata_alert), "플레이 목록", false);

		edit_layout = view.findViewById(R.id.edit_layout);
		all_check = view.findViewById(R.id.all_check);
		all_check.setOnClickListener(delClickListener);
		delete = view.findViewById(R.id.delete);
		delete.setOnClickListener(delClickListener);
		
		listview = view.findViewById(R.id.storage_list);
		listview.setAdapter(adapter);
		listview.setDivider(null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Expects subtext to occur within fulltext, since its index becomes the span start. With
	 * isStyle false, the text is first reset as SPANNABLE so the cast below works, and the phrase
	 * is coloured colorPrimary. With isStyle true, the view's text must already be spannable, and
	 * the phrase is made bold instead.
	 */
	public void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean isStyle) {
		if(!isStyle) {
			view.setText(fulltext, TextView.BufferType.SPANNABLE);
		}
		Spannable str = (Spannable) view.getText();
		int i = fulltext.indexOf(subtext);
		if(!isStyle) {
			str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary)),
					i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else str.setSpan(new StyleSpan(Typeface.BOLD),
				i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.all_check:
					// Each tap flips between checking and unchecking every row.
					isAllCheck = !isAllCheck;
					allCheck(isAllCheck);
					adapter.notifyDataSetChanged();
					break;
				case R.id.delete:
					// Asks for confirmation only when at least one row is checked; otherwise a
					// plain notice dialog is shown.
					if(adapter.getChecked() > 0) {
						getAlertDialog(getResources().getString(R.string.del_msg), getResources().getString(R.string.play_list_delete), true, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								storage_progress_center.setVisibility(View.VISIBLE);
								if (mDbControl != null) {
									mDbControl.open();
									// delGameIdx runs before close() because it queries the
									// database again for the new total count.
									if (mDbControl.deleteGameListString(getDelGameId(), 1)) {
										delGameIdx();
										disableEditMode();
									}
									storage_progress_center.setVisibility(View.GONE);
									mDbControl.close();
								}

							}
						}).show();
					}else  {
						getAlertDialog(getResources().getString(R.string.delete_game_empty), getResources().getString(R.string.alert), false, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Toggles edit mode. Entering it shows the delete/select-all bar, changes the button label and
	 * puts the adapter into check mode. Leaving it goes through disableEditMode, which also clears
	 * all checks.
	 */
	public void leftButton() {
		if(!isEdit) {
			isEdit = !isEdit;
			edit_layout.setVisibility(View.VISIBLE);

			this.titleBar.getLeftButton().setText("닫기");

			adapter.setCheck(true);
			adapter.notifyDataSetChanged();
		}else {
			disableEditMode();
		}
	}

	/**
	 * Exits edit mode, hides the bar, restores the label and unchecks every row. PlayListFragment
	 * calls this on the previous page when the user switches tabs.
	 */
	public void disableEditMode() {
		isEdit = false;

		edit_layout.setVisibility(View.GONE);
		this.titleBar.getLeftButton().setText("삭제");

		adapter.setCheck(false);
		allCheck(false);
	}

	public boolean getEditMode() {
		return isEdit;
	}

	public void setEditMode(boolean _bool) {
		isEdit = _bool;
	}

	public void getPlayList() {
		list.clear();

		if (mDbControl != null) {
			mDbControl.open();
			list.addAll(mDbControl.fetchCategoryGame(category, 1));
			// Scrolls to four rows above the saved position, clamped at zero. For example, cur_pos
			// 10 selects row 6 and cur_pos 2 selects row 0. The saved value is then reset, so
			// later reloads start at the top.
			listview.setSelection(Prefs.getInt("cur_pos", 0) - 4 >= 0 ? Prefs.getInt("cur_pos", 0) - 4 : 0);
			Prefs.putInt("cur_pos", 0);
			total_cnt = mDbControl.fetchCategoryGame(category, 1).size();
			mDbControl.close();

			// The empty-state text is shown only when both the loaded list and the re-queried
			// count are zero.
			this.noExistText.setVisibility((list.size() < 1 && (total_cnt < 1)) ? View.VISIBLE : View.GONE);

			adapter.notifyDataSetChanged();
			LogUtils.d("DEBUG00", "플레이 리스트 크기 : " + list.size());
		}
	}

	/**
	 * Joins the ids of checked rows into a parenthesised, comma-separated string. For example,
	 * checked ids 3 and 7 give "(3,7)". With nothing checked, the result is only ")". The delete
	 * handler calls this only after getChecked() reports at least one row.
	 */
	public String getDelGameId() {
		StringBuffer id = new StringBuffer();
		int idx = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isCheck()) {
				if(idx == 0)
					id.append("("+list.get(i).getGame_id());
				else if(idx == (list.size()-1))
					id.append(","+list.get(i).getGame_id());
				else
					id.append(","+list.get(i).getGame_id());
				idx++;
			}
		}
		id.append(")");
		return id.toString();
	}

	public void delGameIdx() {
			// Walks backwards so that removing index i does not shift the rows that are still to
			// be visited. A failure on one row is logged and the loop moves on to the next.
			for (int i = list.size() - 1; i >= 0; i--) {
				try {
					if(list.get(i).isCheck) {
						String romFile = list.get(i).game_rom;
						list.remove(i);
						Utils.delRomFile(romFile);
					}
				}catch (Exception e) {
					LogUtils.d("DEBUG00", "[PlayListCategoryFragment] 삭제 오류 : "+e.getMessage());
				}
			}
			total_cnt = mDbControl.fetchCategoryGame(category, 1).size();
			this.noExistText.setVisibility((list.size() < 1 && (total_cnt < 1)) ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
	}

	/**
	 * Records the state in isAllCheck so the next select-all tap toggles from it, then passes it
	 * to the adapter.
	 */
	public void allCheck(boolean _bool) {
		isAllCheck = _bool;
		adapter.setAllChecked(_bool);
	}

}
