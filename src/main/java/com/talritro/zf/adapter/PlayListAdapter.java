/*
 * Lists games as rows, each with a name, category, play count, image and play button, and binds
 * recycled rows through a ViewHolder. The play button asks for confirmation and saves the current
 * tab, position and category to Prefs. If the rom file in the app's external "roms" folder is
 * complete, it launches MAME4droid with the rom name; otherwise it starts a DownloadRomFile task
 * that shows progress on the row and launches the game when done. The neutral button first asks
 * the server for a partner, and on success takes the same path with withFriend set to "host".
 * Running downloads are kept in a map by rom name, so getView can move their progress to whichever
 * row now shows that game.
 */
package com.talritro.zf.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.talritro.zf.MAME4droid;
import com.talritro.zf.R;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.listener.OnCategoryDataClickBtnListener;
import com.talritro.zf.network.AbstractRequest;
import com.talritro.zf.network.IResource;
import com.talritro.zf.request.RequestMultiPlayRequest;
import com.talritro.zf.task.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayListAdapter extends ArrayAdapter<GameInfo>{
/**
 * Ten drawable ids in order, r_star01 to r_star10, so any index into this array must be 0 to 9.
 */
public static final int[] RSTART_IMG_ID = {R.drawable.r_star01, R.drawable.r_star02, R.drawable.r_star03,
		R.drawable.r_star04, R.drawable.r_star05, R.drawable.r_star06, R.drawable.r_star07, R.drawable.r_star08,
		R.drawable.r_star09, R.drawable.r_star10};
public Context mContext;
/**
 * getCount and getItem are overridden to read this list directly, and the row click and the check
 * listeners edit its items in place.
 */
public ArrayList<GameInfo> list;
public int resourceId;
public long romFileLength = 0;
public int menuId;
public String nbsp;
public OnCategoryDataClickBtnListener onCategoryDataClickListener;
/**
 * When true, rows show their checkbox, and tapping a row flips that item's check state; when
 * false, tapping a row does nothing.
 */
public boolean check;
public boolean isAllCheck;
// Downloads still running, by rom name, so a row drawn again shows its own.
private final HashMap<String, DownloadRomFile> downloads = new HashMap<>();
	
	/**
	 * Holds the views found once per inflated row; it is stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout list_row;
		public TextView title;
		public TextView item_text1;
		public TextView item_text2;
		public ImageView item_img;
		public Button btn;
		public CheckBox delcheck;
		public ImageView r_start;
		public ProgressBar percentProgress;
		public TextView progressText;
	}	
	
	public PlayListAdapter(Context context, int resource, ArrayList<GameInfo> objects) {
		super(context, resource, objects);
		this.mContext = context;
		this.list = objects;
		this.resourceId = resource;
		nbsp = context.getResources().getString(R.string.nbsp);
	}

	public int getCount() {
		return this.list.size();
	}
	
	public GameInfo getItem(int position) {
		return this.list.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a row or reuses convertView. It then resets per-row state left by the previous
	 * item, attaches any running download for this game and fills in the text and checkbox. It
	 * picks a bundled or remote image and wires the play button's dialogs. Every listener is set
	 * again on each bind, so a recycled row never keeps the previous item's handlers.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    final GameInfo gameInfo;
	        
	    if (convertView == null) {
	    	convertView = View.inflate(mContext, resourceId, null);
	    	holder = new ViewHolder();
	    	holder.list_row = convertView.findViewById(R.id.list_row_id);
	    	holder.title = convertView.findViewById(R.id.game_title);
	    	holder.item_text1 = convertView.findViewById(R.id.game_cate);
	    	holder.item_text2 = convertView.findViewById(R.id.game_count);
	    	holder.item_img = convertView.findViewById(R.id.game_img);
	        holder.percentProgress = convertView.findViewById(R.id.rom_down_progress);  
	        holder.progressText = convertView.findViewById(R.id.progressText);
	    	holder.btn = convertView.findViewById(R.id.game_play);
	    	holder.delcheck = convertView.findViewById(R.id.del_check);
	    	holder.r_start = convertView.findViewById(R.id.r_start);
	    	// The selected state is what lets a TextView with marquee ellipsizing scroll; whether
	    	// it scrolls depends on the layout.
	    	holder.item_text1.setSelected(true);
	    	holder.item_text2.setSelected(true);
	    	holder.btn.setText(mContext.getResources().getString(R.string.playGame));
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder)convertView.getTag();
	    }
	    
	    // A recycled row may still be showing another item's download progress, so it is hidden on
	    // every bind, and shown again below for the row's own download.
	    holder.percentProgress.setVisibility(View.GONE);
	    holder.progressText.setVisibility(View.GONE);
	    
	    if(this.getItem(position) != null) {
	    	gameInfo = this.getItem(position);

			// A recycled row may have had its button disabled by another game's download, so it is
			// enabled again here before checking this game's own download.
			holder.btn.setEnabled(true);
			// A running download shows on the row that now shows its game, and on no other.
			for (DownloadRomFile task : downloads.values()) if (task.viewHolder == holder) task.viewHolder = null;
			DownloadRomFile running = downloads.get(gameInfo.getGame_rom());
			if (running != null) {
				// Later progress updates from the task now land on this holder, and the button
				// stays disabled until the task finishes or is cancelled.
				running.viewHolder = holder;
				holder.btn.setEnabled(false);
				holder.percentProgress.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
			}
	        
	    	holder.title.setText(gameInfo.getGame_name());
			holder.title.setShadowLayer(0, 0, 0, 0);
			holder.btn.setText(mContext.getResources().getString(R.string.playGame));
			holder.btn.setTag(true);
			holder.r_start.setVisibility(View.GONE);
			
	    	holder.item_text1.setText(gameInfo.getGame_cate());
			holder.item_text2.setText("실행수 : " + Utils.formatGameCount(gameInfo.getGame_cnt()));
			// The tag is updated before setChecked, because checkListener is shared and already
			// attached to a recycled checkbox. When setChecked fires it, the listener writes this
			// item's own value back to this item, not to the previous position.
			holder.delcheck.setTag(position);
			holder.list_row.setTag(position);
			holder.delcheck.setVisibility(this.check ? View.VISIBLE : View.GONE);
	        holder.delcheck.setChecked(gameInfo.isCheck());
			holder.delcheck.setOnCheckedChangeListener(checkListener);
			
			// The position is read from the row's tag at click time. The delcheck.setChecked call
			// also fires checkListener, which stores the same value again.
			holder.list_row.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(check) {
						int tempPos = (Integer)v.getTag();
						
						GameInfo gameInfo = list.get(tempPos);
						LogUtils.d("DEBUG00", "position : " + tempPos + ",isChecked : " + !gameInfo.isCheck() + ", game_name : " + gameInfo.game_name);
						gameInfo.setCheck(!gameInfo.isCheck());
						holder.delcheck.setChecked(gameInfo.isCheck());
						
						list.set(tempPos, gameInfo);
					}
				}
			});
			
		    // Clears the previous item's picture so it does not linger on a recycled row while the
		    // new image is found or loaded.
		    holder.item_img.setImageBitmap(null);
		    
		    // Example: a game_img of "/img/123.png" gives tempStr "123.png" and filename "123",
		    // which the digit rule below turns into "a123".
		    String tempStr = gameInfo.getGame_img().substring(gameInfo.getGame_img().lastIndexOf('/')+1);
		    String filename = tempStr.substring(0, tempStr.lastIndexOf('.'));
		    
		    // 리소스 이름은 숫자로 시작할 수 없으므로 접두사를 붙인다
		    if(Character.isDigit(filename.charAt(0))) {
		    	filename = "a" + filename;
		    }
		    
		    // getIdentifier returns 0 when no drawable has that name, so a positive id means the
		    // image ships with the app.
		    int drawableImageID = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		    
		    LogUtils.d("DEBUG00", "[PlayListAdapter] filename  :  " + tempStr + "     -   " + drawableImageID);			    
		    
		    if(drawableImageID > 0) {
		    	LogUtils.d("DEBUG00", "[PlayListAdapter] drawableImageID  :  " + gameInfo.getGame_img());
		    	holder.item_img.setImageResource(drawableImageID);
		    } else {
		    	LogUtils.d("DEBUG00", "[PlayListAdapter] Glide  :  " + gameInfo.getGame_img());
		    	// The image path is appended to a fixed host, and Glide loads it into the recycled
		    	// ImageView.
		    	Glide.with(getContext()).load("http://data1.romhost.example" + gameInfo.getGame_img()).into(holder.item_img);
		    }
				    
			holder.btn.setOnClickListener(v -> {
				// Without a network connection, only an error dialog is shown; no launch or
				// download is attempted.
				if(!Utils.isNetworkConnected(getContext())) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
					mBuilder.setMessage(R.string.internet_cunnect_error_romfile);
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
					});
					mBuilder.show();
				} else {
					Utils.showInterstitial();
					
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
					mBuilder.setTitle(gameInfo.game_name);
					mBuilder.setMessage(R.string.game_play_alert);
					mBuilder.setCancelable(true);
					mBuilder.setPositiveButton(R.string.game_play, (dialog, which) -> {
						// The rom file's length is read below, and File.length() gives 0 for a
						// missing file.
						File romFile = new File(getContext().getExternalFilesDir("roms") + "/" + gameInfo.getGame_rom());
						
						LogUtils.d("DEBUG00", "[PlayListAdapter] 롬경로  :  " + getContext().getExternalFilesDir("roms") + "/" + gameInfo.getGame_rom());
						Prefs.putString("cur_tab", "playList");
						Prefs.putInt("cur_pos", position);
						Prefs.putInt("cur_cate", Common.cur_cate);

						
						LogUtils.d("DEBUG00", "[PlayList] 카테고리 위치  :  " + Prefs.getInt("cur_cate"));
						// A file counts as present only if it is at least the expected size and
						// that size is known. Example: with game_length 2,000,000 and a file of
						// 1,500,000 bytes, a download starts; with game_length 0, a download
						// always starts.
						if(romFile.length() >= gameInfo.getGame_length() && gameInfo.getGame_length() != 0) {

							
							LogUtils.e("DEBUG00", "[PlayListAdapter] 롬파일 있음 겜실행" + gameInfo.getGame_name());
							Intent intent = new Intent(getContext(), MAME4droid.class);
							intent.putExtra("zipName", gameInfo.game_rom);
							// An empty withFriend marks a solo launch; the friend path passes
							// "host".
							intent.putExtra("withFriend", "");
							getContext().startActivity(intent);
						} else {
							LogUtils.e("DEBUG00", "[PlayListAdapter] " + gameInfo.getGame_rom() + " 없음 다운로드 시작");
							LogUtils.d("DEBUG00", "[PlayListAdapter] DownLoadURL : " + Utils.getDownLoadUrl() + gameInfo.getGame_rom());
							// The task's constructor registers it in downloads before it runs, so
							// a row bound while it downloads finds it by rom name.
							new DownloadRomFile(holder, gameInfo,"").execute(Utils.getDownLoadUrl() + gameInfo.getGame_rom());

						}
						
						// Runs whether the game was launched or a download was started.
						Utils.playGameInsertDB(gameInfo);
					});
					
					mBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
					});
					
					mBuilder.setNeutralButton("친구랑함께하기", (dialog, which) -> {
						LogUtils.d("DEBUG00", "[PlayListAdapter] 친구랑함께하기 클릭");
						
						// Playing with a friend requires Wi-Fi; OK opens the system Wi-Fi
						// settings, and nothing is sent to the server.
						if(!Utils.isWifiConnected(getContext())) {
			    			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
			    			dlgBuilder.setTitle(R.string.wifi_required);
			    			dlgBuilder.setMessage(R.string.wifi_required_message);
			    			dlgBuilder.setCancelable(false);
			    			
			    			dlgBuilder.setPositiveButton(R.string.ok, (dialog2, which2) -> {
			    				getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			    			});
			    			
			    			dlgBuilder.setNegativeButton(R.string.cancel, null);
			    			
			    			dlgBuilder.show();
			    		} else {
							// 로딩 다이얼로그 표시
							AlertDialog progressDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK)
								.setMessage("친구 찾는 중...")
								.setCancelable(false)
								.create();
							// The loading dialog cannot be cancelled and is dismissed only in the
							// request callback, on every outcome.
							progressDialog.show();
							
							// 서버에 함께하기 요청 전송
							String uuid = Prefs.getString("UUID");
							String publicIp = Prefs.getString("publicIp");
							String localIp = Prefs.getString("localIp");
							String game_rom = gameInfo.getGame_rom();
							long rom_length = gameInfo.getGame_length();
							
							// The request carries this device's UUID, public and local IPs from
							// Prefs, plus the rom name and its expected length.
							RequestMultiPlayRequest request = new RequestMultiPlayRequest(uuid, publicIp, localIp, game_rom, rom_length);
							request.request(new AbstractRequest.Callback() {
								@Override
								public int onResult(IResource resource) {
									((Activity)PlayListAdapter.this.getContext()).runOnUiThread(() -> {
										progressDialog.dismiss();
										if(resource.isSuccessed()) {
											RequestMultiPlayRequest temp = (RequestMultiPlayRequest)resource;
											// A result of "0000" stores friend_uuid and starts the
											// game as host. Any other code shows the no-friend
											// dialog, and an unsuccessful resource shows the
											// server error dialog.
											if(temp.result.equals("0000")) {
												// 성공적으로 요청이 전송되었을 때
												Prefs.putString("friend_uuid", temp.friendUuid);
												LogUtils.d("DEBUG00", "[PlayListAdapter] 친구랑 함께하기 요청 성공: " + temp.result + " 친구 uuid : " + temp.friendUuid);
												Toast.makeText(PlayListAdapter.this.getContext(), "함께하기 요청을 전송하였습니다.", Toast.LENGTH_LONG).show();
												
												startGameWithFriend(holder, gameInfo, position);
											} else {
												// 함께할 친구가 없는 경우
												LogUtils.d("DEBUG00", "[PlayListAdapter] 친구랑 함께하기 요청 실패: " + temp.result);
												showNoFriendDialog();
											}
										} else {
											// 서버 오류가 발생한 경우
											LogUtils.d("DEBUG00", "[PlayListAdapter] 친구랑 함께하기 요청 서버 에러");
											showServerErrorDialog();
										}
									});
									return 0;
								}
							});
			    		}
					});
					
					mBuilder.show();
				}
			});
		}
	    
		return convertView;
	}
	
	
	public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
		this.onCategoryDataClickListener = listener;
	}
	
	public void setMenuId(int id) {
		this.menuId = id;
	}
	/**
	 * Shared by every row's checkbox; it writes the new state to the item at the position held in
	 * the checkbox tag.
	 */
	public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int pos = (Integer) buttonView.getTag();
			GameInfo gameInfo = getItem(pos);
			gameInfo.setCheck(isChecked);
			
		}
	};

	public void setCheck(boolean isCheck) {
		this.check = isCheck;
	}
	
	public void setAllChecked(boolean isAll) {
		// Changes only the data; rows show the new state when they are next bound.
		for(int i=0; i<list.size(); i++) {
			list.get(i).setCheck(isAll);
		}
	}
	
	/**
	 * Counts the items whose isCheck flag is set, for example 3 of 10 after three rows are ticked.
	 */
	public int getChecked() {	
		int count = 0;
		GameInfo dInfo = null;
		for(int i=0; i<list.size(); i++) {
			dInfo = list.get(i);
			if(dInfo.isCheck) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Downloads one rom into the roms folder and reports a percentage. If it succeeds, it launches
	 * the game with the given withFriend value. It registers itself in downloads on construction
	 * and removes itself on finish or cancel.
	 */
	private class DownloadRomFile extends AsyncTask<String, Integer, String> {

		/**
		 * This may be null after getView detaches it from a recycled row, so every UI step checks
		 * it first.
		 */
		public ViewHolder viewHolder;
		public GameInfo gameInfo;
		/**
		 * Set by onCancelled and polled in the read loop, so a cancel stops the copy between
		 * chunks.
		 */
		private boolean isCancelled = false;
		public String withFriend;
		public DownloadRomFile(ViewHolder viewHolder, GameInfo gameInfo, String withFriend) {
			this.viewHolder = viewHolder;
			this.gameInfo = gameInfo;
			this.withFriend = withFriend;
			downloads.put(gameInfo.getGame_rom(), this);
		}
		
		@Override
		protected void onPreExecute() {
			if(viewHolder != null) {
				try {
					viewHolder.percentProgress.setVisibility(View.VISIBLE);
					viewHolder.progressText.setVisibility(View.VISIBLE);
					viewHolder.progressText.setText("0%");
					viewHolder.btn.setEnabled(false);
					
					viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_progressbar));
					viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
					viewHolder.progressText.setTypeface(null, Typeface.BOLD);
					viewHolder.progressText.setShadowLayer(0, 0, 0, 0);
					viewHolder.percentProgress.postInvalidate();
					
					LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 시작: " + gameInfo.getGame_name());
				} catch (Exception e) {
					LogUtils.e("DEBUG00", "[DownloadRomFile] onPreExecute 오류: " + e.getMessage());
				}
			}
		}
		
		@Override
		protected String doInBackground(String... urls) {
			InputStream input = null;
			OutputStream output = null;
			String path = null;
			try {
				if(isCancelled) {
					return null;
				}
				
				// Waits 10 seconds to connect and 30 seconds between reads before failing into the
				// catch block.
				URL url = new URL(urls[0]);
				URLConnection conection = url.openConnection();
				conection.setConnectTimeout(10000);
				conection.setReadTimeout(30000);
				
				// This local shadows the field of the same name; it is the expected size from
				// GameInfo and the divisor for progress.
				long romFileLength = gameInfo.game_length;	
				
				// Throws IOException for a name that resolves outside the roms folder; the catch
				// below turns that into a null result.
				File romFile = resolveRomFile(gameInfo.getGame_rom());
				input = new BufferedInputStream(conection.getInputStream());
				// Opening a FileOutputStream truncates any partial file left by an earlier
				// attempt.
				output = new FileOutputStream(romFile);
				byte data[] = new byte[4096]; // 4KB 버퍼
				long total = 0;
				int count;
				
				while ((count = input.read(data)) != -1) {
					if (isCancelled) {
						break;
					}
					
					total += count;
					// 다운로드 진행률 업데이트
					if (romFileLength != 0) {
						// Example: 1,048,576 bytes read of 4,194,304 gives 104,857,600 / 4,194,304
						// = 25 percent. No progress is sent when the expected size is 0.
						publishProgress((int) (total * 100 / romFileLength));
					}
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
				
				// A cancelled copy leaves an incomplete file, which is deleted so that the size
				// check does not later depend on it.
				if (isCancelled) {
					// 취소된 경우 파일 삭제
					if (romFile.exists()) {
						romFile.delete();
					}
					return null;
				}
				
				// Returns the rom name, not the full path, because the game activity receives it
				// as zipName.
				path = gameInfo.getGame_rom();
				LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 완료: " + path);
			} catch (Exception e) {
				LogUtils.e("DEBUG00", "[DownloadRomFile] 다운로드 오류: " + e.getMessage());
				// Closes the streams that the failure left open.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
				// A null result makes onPostExecute report the failure instead of launching.
				path = null;
			}
			
			return path;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (viewHolder != null && !isCancelled) {
				try {
					// The drawable is set again on each update, since the holder may have been
					// reattached to a different row since the last update.
					viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_progressbar));
					viewHolder.percentProgress.setProgress(values[0]);
					viewHolder.progressText.setText(values[0] + "%");
					
					// 진행률에 따라 텍스트 색상 변경
					if(values[0] >= 100) {
						viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
					} else if(values[0] >= 50) {
						viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
					} else {
						viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
					}
				} catch (Exception e) {
					LogUtils.e("DEBUG00", "[DownloadRomFile] 진행률 업데이트 오류: " + e.getMessage());
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Removed first, on success or failure, so rows bound from now on no longer show this
			// download.
			downloads.remove(gameInfo.getGame_rom());
			if (viewHolder != null) {
				try {
					viewHolder.btn.setEnabled(true);
					viewHolder.percentProgress.setVisibility(View.GONE);
					viewHolder.progressText.setVisibility(View.GONE);
				} catch (Exception e) {
					LogUtils.e("DEBUG00", "[DownloadRomFile] UI 업데이트 오류: " + e.getMessage());
				}
			}
			
			LogUtils.d("DEBUG00", "[DownloadRomFile] onPostExecute 롬파일 : " + result);
			// TextUtils.isEmpty treats null as empty, so both a cancelled copy and an error take
			// the failure branch.
			if (!TextUtils.isEmpty(result)) {
				try {
					Intent intent = new Intent(getContext(), MAME4droid.class);
					intent.putExtra("zipName", result);
					intent.putExtra("withFriend", withFriend);
					getContext().startActivity(intent);
					LogUtils.d("DEBUG00", "[DownloadRomFile] 게임 실행: " + result);
				} catch (Exception e) {
					LogUtils.e("DEBUG00", "[DownloadRomFile] 게임 실행 오류: " + e.getMessage());
					Toast.makeText(getContext(), "게임 실행 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				// On failure, the rom name is passed to Utils.saveRomfileToServer, and the user is
				// asked to retry.
				Utils.saveRomfileToServer(gameInfo.getGame_rom());
				Toast.makeText(getContext(), "다운로드에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			// Sets the flag polled by doInBackground, drops the map entry and restores the row's
			// button and progress views.
			isCancelled = true;
			downloads.remove(gameInfo.getGame_rom());
			if (viewHolder != null) {
				viewHolder.btn.setEnabled(true);
				viewHolder.percentProgress.setVisibility(View.GONE);
				viewHolder.progressText.setVisibility(View.GONE);
			}
			LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 취소됨");
		}
	}

	// roms 폴더 안의 롬 파일 경로를 구한다
	private File resolveRomFile(String romName) throws IOException {
		// The canonical path of the candidate file must start with the folder's canonical path
		// plus a separator. Example: "pac.zip" stays inside and is returned, while "../pac.zip"
		// resolves to the parent folder and throws.
		File base = new File(String.valueOf(getContext().getExternalFilesDir("roms")));
		File file = new File(base + "/" + romName);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid ROM file name: " + romName);
		}
		return file;
	}

	// 함께할 친구가 없을 때 다이얼로그 표시
	private void showNoFriendDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(R.string.no_friend_multi_play);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			
		});
		builder.show();
	}
	
	// 서버 연결 오류가 발생했을 때 다이얼로그 표시
	private void showServerErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
		builder.setMessage("서버 연결에 문제가 발생했습니다. 다시 시도해주세요.");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			
		});
		builder.show();
	}

	// 친구와 함께하기 게임 실행
	private void startGameWithFriend(ViewHolder viewHolder, GameInfo gameInfo, int position) {
		// Works like the solo play path, but passes "host" as withFriend. It starts a download
		// only when a holder is available, and any exception ends in a toast instead of crashing
		// the callback.
		try {
			File romFile = new File(getContext().getExternalFilesDir("roms") + "/" + gameInfo.getGame_rom());
			
			LogUtils.e("DEBUG00", "[PlayListAdapter] 롬경로: " + getContext().getExternalFilesDir("roms") + "/" + gameInfo.getGame_rom() + " 용량: " + gameInfo.getGame_length());
			Prefs.putString("cur_tab", "playList");
			Prefs.putInt("cur_pos", position);
			Prefs.putInt("cur_cate", Common.cur_cate);
			
			// This is the same completeness rule as the solo path: the file must be at least
			// game_length bytes, and game_length must be nonzero.
			if(romFile.length() >= gameInfo.getGame_length() && gameInfo.getGame_length() != 0) {
				LogUtils.e("DEBUG00", "[PlayListAdapter] 롬파일 있음 겜실행: " + gameInfo.getGame_name());
				Intent intent = new Intent(getContext(), MAME4droid.class);
				intent.putExtra("zipName", gameInfo.game_rom);
				intent.putExtra("withFriend", "host");
				getContext().startActivity(intent);
			} else {
				LogUtils.e("DEBUG00", "[PlayListAdapter] " + gameInfo.getGame_rom() + " 없음 다운로드 시작");
				String downLoadUrl = Utils.getDownLoadUrl() + gameInfo.getGame_rom();
				LogUtils.d("DEBUG00", "[PlayListAdapter] DownLoadURL: " + downLoadUrl);
				
				if (viewHolder != null) {
					new DownloadRomFile(viewHolder, gameInfo, "host").execute(downLoadUrl);
				} else {
					LogUtils.e("DEBUG00", "[PlayListAdapter] ViewHolder가 null입니다");
					Toast.makeText(getContext(), "다운로드를 시작할 수 없습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
			
			// Runs after either a launch or a started download, as in the solo path.
			Utils.playGameInsertDB(gameInfo);
		} catch (Exception e) {
			LogUtils.e("DEBUG00", "[PlayListAdapter] startGameWithFriend 오류: " + e.getMessage());
			Toast.makeText(getContext(), "게임 시작 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
		}
	}

}
