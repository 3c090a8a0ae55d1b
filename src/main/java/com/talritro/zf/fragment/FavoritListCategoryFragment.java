/*
 * Shows the favourites list for one category and lets the user delete selected entries. The
 * category travels in the arguments Bundle set by newInstance and read by init; onCreate creates
 * the DbControl, the backing list and the adapter that shares it, and onCreateView binds the views
 * and the click listener. Each onResume reloads the list from the database with
 * fetchCategoryGame(category, 2) and restores the scroll position saved in Prefs under cur_pos.
 * leftButton toggles an edit mode in which items can be checked; deleting turns the checked ids
 * into a parenthesised, comma-separated string, removes those rows from the database and from the
 * in-memory list, then leaves edit mode.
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
import com.talritro.zf.adapter.FavoritListAdapter;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.data.GameInfo;

import java.util.ArrayList;

public class FavoritListCategoryFragment extends BaseFragment {

	private ListView listview;
	private FavoritListAdapter adapter;
	private ArrayList<GameInfo> list;

	private String label;
	private int category;
	/**
	 * Flipped on each all_check click and reset through allCheck(false) when edit mode closes, so
	 * the next click selects everything.
	 */
	private boolean isAllCheck;
	private TextView noExistText;
	/**
	 * Row count from a fresh query; used with list.size() to decide whether the empty-list message
	 * shows.
	 */
	private int total_cnt;
	private RelativeLayout edit_layout;
	private Button all_check, delete;
	private ProgressBar storage_progress_center;
	private int pageCnt = 1;
	public boolean isScroll = false;
	public boolean has_next_list = true;
	
	private DbControl mDbControl;
	private boolean isEdit = false;
	
	/**
	 * Factory method
	 * 
	 * @param category 카테고리
	 * @return 생성된 fragment
	 */
	public static FavoritListCategoryFragment newInstance(int category) {
		LogUtils.d("DEBUG00","[FavoritListCategoryFragment] 호출 :" + category);
		// Category 0 also resets the shared Common.cur_cate to 0; other categories leave it as it
		// was.
		if(category == 0){
			Common.cur_cate = 0;
		}
		
		FavoritListCategoryFragment fragment = new FavoritListCategoryFragment();
	
		// A newly constructed fragment has no arguments, so a new Bundle is made here.
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}

		args.putInt("category", category);
		fragment.setArguments(args);
		return fragment;
	}

	public FavoritListCategoryFragment() {
	}

	public void init() {
		// Needs the arguments Bundle set by newInstance; until this runs, category stays 0.
		category = getArguments().getInt("category");
	}

	/**
	 * Every position gets the same favourites title.
	 */
	public String getTitle(int position) {
		return getResources().getString(R.string.favorit_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("DEBUG00","[FavoritListCategoryFragment] onResume ");
		// Hides a spinner that a delete may have left visible before the list reloads.
		storage_progress_center.setVisibility(View.GONE);	
		
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.favorit_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);
		// Outside edit mode the left button reads 삭제 (delete); leftButton switches it to 닫기
		// (close) and disableEditMode switches it back.
		titleBar.getLeftButton().setText("삭제");
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		getFavoritList();	
	}

	
	/**
	 * Builds the list and adapter once per instance, before onCreateView, so the ListView is
	 * attached to this same list and getFavoritList refills it in place.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDbControl = new DbControl(getActivity());
		list = new ArrayList<GameInfo>();
		adapter = new FavoritListAdapter(getActivity(), R.layout.favorit_list, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_2, null);
		
		storage_progress_center = rootView.findViewById(R.id.storage_progress_center);
		
		noExistText = rootView.findViewById(R.id.textView_noexist);	
		noExistText.setText(getResources().getString(R.string.favoritList_nodata_alert));
		// Re-sets the text as spannable and colours the phrase 즐겨찾기 목록 inside it with
		// colorPrimary.
		setTextViewColorPartial(noExistText, getResources().getString(R.string.favoritList_nodata_alert), "즐겨찾기 목록", false);
		
		edit_layout = rootView.findViewById(R.id.edit_layout);
		
		all_check = rootView.findViewById(R.id.all_check);
		all_check.setOnClickListener(delClickListener);
		
		delete = rootView.findViewById(R.id.delete);
		delete.setOnClickListener(delClickListener);
		
		listview = rootView.findViewById(R.id.storage_list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState );
	}

	/**
	 * With isStyleBold false the text is first replaced by fulltext as SPANNABLE so getText() can
	 * be cast to Spannable; with true the view must already hold spannable text. subtext must
	 * occur in fulltext, since indexOf gives -1 otherwise and the span range would start at -1.
	 */
	public void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean isStyleBold) {
		if(!isStyleBold)
			view.setText(fulltext, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable)view.getText();
		int i = fulltext.indexOf(subtext);
		if(!isStyleBold)
			str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorPrimary)), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		else
			str.setSpan(new StyleSpan(Typeface.BOLD), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Entering edit mode shows the delete controls and checkboxes; a second call closes it through
	 * disableEditMode.
	 */
	public void leftButton(){
		if(!isEdit) {
			isEdit = !isEdit;
			edit_layout.setVisibility(View.VISIBLE);
			titleBar.getLeftButton().setText("닫기");
			adapter.setCheck(true);
			adapter.notifyDataSetChanged();
		}else{
			disableEditMode();
		}
	}

	/**
	 * Clears every check through allCheck(false), which also resets isAllCheck.
	 */
	public void disableEditMode(){
		isEdit = false;
		edit_layout.setVisibility(View.GONE);
		titleBar.getLeftButton().setText("삭제");
		adapter.setCheck(false);
		allCheck(false);
	}

	public void notifyDataList(){
		adapter.notifyDataSetChanged();
	}

	public boolean getEditMode(){
		return isEdit;
	}

	public void setEditMode(boolean b){
		isEdit = b;
	}

	/**
	 * Clears and refills the same list object so the adapter, which holds that reference, sees the
	 * new rows.
	 */
	public void getFavoritList(){
		list.clear();
		if(mDbControl != null){
			mDbControl.open();
			list.addAll(mDbControl.fetchCategoryGame(category, 2));	
			// Scrolls to four rows above the saved position, clamped at 0: cur_pos 10 gives row 6,
			// cur_pos 2 gives row 0. The saved value is then reset to 0 so later resumes start at
			// the top.
			listview.setSelection(Prefs.getInt("cur_pos", 0)-4>=0?Prefs.getInt("cur_pos", 0)-4:0);
			Prefs.putInt("cur_pos", 0);
			total_cnt = mDbControl.fetchCategoryGame(category, 2).size();	
			mDbControl.close();
			
			// The empty message shows only when both the loaded list and the count are empty.
			noExistText.setVisibility(list.size()<1 && total_cnt < 1?View.VISIBLE:View.GONE);
			adapter.notifyDataSetChanged();
			LogUtils.d("DEBUG00", "즐겨찾기 리스트 크기 : " + list.size());
		}
	}

	public View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.all_check:
				isAllCheck = !isAllCheck;
				adapter.setAllChecked(isAllCheck);
				adapter.notifyDataSetChanged();
			break;
			case R.id.delete:
				// With nothing checked, only an alert is shown and nothing is deleted.
				if(adapter.getChecked() > 0){
					getAlertDialog(getResources().getString(R.string.del_msg), getResources().getString(R.string.favorit_list_delete), true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								storage_progress_center.setVisibility(View.VISIBLE);
								if(mDbControl != null){
									mDbControl.open();
									// The in-memory list is trimmed only when the database delete
									// reports success; delGameIdx queries the database, so it must
									// run before close().
									if(mDbControl.deleteGameListString(getDelGameId(), 2)){
										delGameIdx();			
										disableEditMode();
									}
									storage_progress_center.setVisibility(View.GONE);
									mDbControl.close();
								}
						}
					}).show();
				}else{
					getAlertDialog(getResources().getString(R.string.delete_game_empty), getResources().getString(R.string.alert), false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					}).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Joins the ids of checked entries as "(3,7)" for checked ids 3 and 7. With none checked the
	 * result is ")" alone; the delete click reaches it only when the adapter reports checked
	 * items.
	 */
	public String getDelGameId(){
		StringBuffer buffer = new StringBuffer();
		int count = 0;
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).isCheck()){
				if (count == 0) {
					buffer.append("(").append(list.get(i).getGame_id());
				} else {
					if (count == list.size() - 1) {
						buffer.append(",").append(list.get(i).getGame_id());
					} else {
						buffer.append(",").append(list.get(i).getGame_id());
					}
				}
				count++;
			}
			
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	public void delGameIdx() {
		// Walks backwards so removing an item does not shift the indexes still to be visited.
		for(int i = list.size() - 1; i >= 0; i--){
			try{
				if(list.get(i).isCheck){
					list.remove(i);
				}	
			}catch(Exception e){
				LogUtils.d("DEBUG00", "[FavoritListCategoryFragment] 삭제 오류 : " + e.getMessage());
			}	
		}	
		// Recounts from the database, which the caller must still have open.
		total_cnt = mDbControl.fetchCategoryGame(category, 2).size();
		noExistText.setVisibility(list.size()<1 && total_cnt < 1?View.VISIBLE:View.GONE);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps isAllCheck and the adapter's checks in step, so the next all_check toggle starts from
	 * b.
	 */
	public void allCheck(boolean b){
		isAllCheck = b;
		adapter.setAllChecked(b);
	}

}
