/*
 * Binds a list of favourite games to rows showing a title, category, play count, image and, in
 * check mode, a selection checkbox. The play button checks the network and shows an interstitial,
 * then opens a dialog. Playing starts the emulator activity when the ROM file on disk is at least
 * the expected length; otherwise a DownloadRomFile task streams the ROM into the roms folder,
 * shows progress on the row and launches the game when done. "Play with a friend" needs Wi‑Fi and
 * sends a multi-play request; on success it starts the game as host the same way. The downloads
 * map links each running task to whichever row currently shows its game, and per-item check flags
 * keep selections across recycled rows.
 */
package com.talritro.zf.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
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

public class FavoritListAdapter extends ArrayAdapter<GameInfo> {

    /**
     * Used for inflating rows, reading resources and colours inside the download task.
     */
    public Context mContext;
    public ArrayList<GameInfo> list;
    public int resourceId;
    public long romFileLength = 0;
    public int menuId;
    /**
     * Check mode: when true, rows show the checkbox and tapping a row toggles its selection;
     * getView reads it on each bind.
     */
    public boolean check;
    public boolean isAllCheck;
    public String nbsp;
    // Downloads still running, by rom name, so a row drawn again shows its own.
    private final HashMap<String, DownloadRomFile> downloads = new HashMap<>();
    public static final int[] RSTART_IMG_ID = { R.drawable.r_star01, R.drawable.r_star02, R.drawable.r_star03,
            R.drawable.r_star04, R.drawable.r_star05, R.drawable.r_star06,
            R.drawable.r_star07, R.drawable.r_star08, R.drawable.r_star09, R.drawable.r_star10 };
    public OnCategoryDataClickBtnListener onCategoryDataClickListener;

    /**
     * Caches the views found in one inflated row; it is stored as the row's tag so a recycled row
     * skips the findViewById calls.
     */
    public static class ViewHolder {
        public RelativeLayout list_row;
        public TextView title;
        public TextView item_text1;
        public TextView item_text2;
        public Button btn;
        public ImageView item_img;
        public Button delete_favorit;
        public ProgressBar percentProgress;
        public TextView progressText;
        public CheckBox delcheck;
        public ImageView r_start;
    }

    /**
     * Keeps the same list object that is handed to the superclass, so getCount, getItem and the
     * click handlers all read and change that one list.
     */
    public FavoritListAdapter(Context context, int resource, ArrayList<GameInfo> list) {
        super(context, resource, list);
        this.mContext = context;
        this.list = list;
        this.resourceId = resource;
        nbsp =  context.getResources().getString(R.string.nbsp);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GameInfo getItem(int position) {
        return list.get(position);
    };

    /**
     * Shared by every checkbox: the tag set in getView holds the row position, and the new state
     * is written to that item's check flag so the selection outlives the view.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();
            GameInfo data = getItem(position);
            data.setCheck(isChecked);
        }
    };

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when given, rebinds every field for the item at this position, and
     * attaches fresh click handlers that capture this row's holder, item and index.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int index = position;

        final ViewHolder holder;

        // First use of this row view: inflate it, look up its child views once and store the
        // holder in the tag.
        if (v == null) {
            v = View.inflate(mContext, resourceId, null);
            holder = new ViewHolder();
            holder.list_row = v.findViewById(R.id.list_row_id);
            holder.title = v.findViewById(R.id.game_title);
            holder.item_text1 = v.findViewById(R.id.game_cate);
            holder.item_text2 = v.findViewById(R.id.game_count);
            holder.item_img = v.findViewById(R.id.game_img);
            holder.percentProgress = v.findViewById(R.id.rom_down_progress);
            holder.progressText = v.findViewById(R.id.progressText);
            holder.btn = v.findViewById(R.id.game_play);
            holder.delcheck = v.findViewById(R.id.del_check);
            holder.r_start = v.findViewById(R.id.r_start);

            // 맨 처음에 노출될때 흘러가도록
            holder.item_text1.setSelected(true);
            holder.item_text2.setSelected(true);

            holder.btn.setText(mContext.getResources().getString(R.string.playGame));

            // Later calls receive this view as convertView and read the holder back from here.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // 진행률을 나타내는 프로그래스바 및 텍스트 초기화
        holder.percentProgress.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);

        // A null item leaves the row with its progress views hidden and all other fields as the
        // previous bind left them.
        if(getItem(position) == null)
            return v;
        final GameInfo items = getItem(position);

        // 디폴트로 게임 플레이 버튼 활성화
        holder.btn.setEnabled(true);
        // A running download shows on the row that now shows its game, and on no other.
        for (DownloadRomFile task : downloads.values()) if (task.viewHolder == holder) task.viewHolder = null;
        // Example: a row that showed game A while A downloads is reused for game B; the loop above
        // detaches A's task so its progress stops drawing here, and if B has a running task it
        // gets this holder and the button stays disabled.
        DownloadRomFile running = downloads.get(items.getGame_rom());
        if (running != null) {
            running.viewHolder = holder;
            holder.btn.setEnabled(false);
            holder.percentProgress.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
        }
        holder.title.setText(items.getGame_name());
        holder.title.setShadowLayer(0, 0, 0, 0);
        holder.btn.setText(mContext.getResources().getString(R.string.playGame));
        holder.btn.setTag(true);
        holder.r_start.setVisibility(View.GONE);

        // 카테고리 및 실행수 등록
        holder.item_text1.setText(items.getGame_cate());
        // The play count is formatted by Utils and shown after a Korean "play count" label.
        holder.item_text2.setText("실행수 : " + Utils.formatGameCount(items.getGame_cnt()));

        // CheckBox
        holder.delcheck.setTag(index);

        // 리스트 줄
        holder.list_row.setTag(index);

        // Checkbox visibility follows check mode, and its state comes from the item rather than
        // from what the recycled view last showed.
        holder.delcheck.setVisibility(check ? View.VISIBLE : View.GONE);
        holder.delcheck.setChecked(items.isCheck());
        holder.delcheck.setOnCheckedChangeListener(checkListener);

        // Outside check mode a row tap does nothing here; inside it, the flag is flipped and
        // mirrored on the checkbox, which fires checkListener and writes the same value again.
        holder.list_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check) {
                    int position = (Integer) v.getTag();
                    GameInfo data = list.get(position);
                    LogUtils.d("DEBUG00", "position : " + position + ",isChecked : " + !data.isCheck() +", game_name : " + data.game_name);

                    data.setCheck(!data.isCheck());
                    holder.delcheck.setChecked(data.isCheck());
                    list.set(position, data);
                }
            }
        });

        // Play flow: without a network connection only an error dialog is shown; otherwise an
        // interstitial is shown first and then a dialog with play, cancel and play-with-friend
        // buttons.
        holder.btn.setOnClickListener(view -> {
            // 네트워크 연결 확인
            if(!Utils.isNetworkConnected(getContext())) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                ab.setMessage(R.string.internet_cunnect_error_romfile);
                ab.setCancelable(false);
                ab.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                ab.show();

                return;
            }
            Utils.showInterstitial();

            AlertDialog.Builder ab = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
            ab.setTitle(items.game_name);
            ab.setMessage(R.string.game_play_alert);
            ab.setCancelable(true);

            ab.setPositiveButton(R.string.game_play, (dialog, which) -> {
                // The ROM is expected directly under the app's external "roms" folder, named by
                // the item's rom name.
                String gameRome = getContext().getExternalFilesDir("roms") + "/" + items.getGame_rom();
                File file = new File(gameRome);

                LogUtils.d("DEBUG00", "[FavoritListAdapter] 롬경로  :  " + gameRome);

                // 프리퍼런스에 마지막으로 플레이한 게임의 카테고리, 탭, position 저장
                Prefs.putString("cur_tab", "favoritList");
                Prefs.putInt("cur_pos", index);
                Prefs.putInt("cur_cate", Common.cur_cate);
                LogUtils.d("DEBUG00", "[FavoritList] 카테고리 위치  :  " + Prefs.getInt("cur_cate"));

                // 롬 파일 크기 비교
                if(file.length() >= items.getGame_length() && items.getGame_length() != 0) {
                    LogUtils.d("DEBUG00", "[FavoritListAdapter] 롬파일 있음 겜실행" + items.getGame_name());
                    Intent intent = new Intent(getContext(), MAME4droid.class);
                    intent.putExtra("zipName", items.game_rom);
                    intent.putExtra("withFriend", "");
                    getContext().startActivity(intent);
                } else {
                    // 다운로드 시작
                    LogUtils.d("DEBUG00", "[FavoritListAdapter] " + items.getGame_rom() +" 없음 다운로드 시작");
                    String downloadUrl = Utils.getDownLoadUrl() + items.getGame_rom();
                    LogUtils.d("DEBUG00", "[FavoritListAdapter] DownLoadURL : " + downloadUrl);
                    // An empty withFriend value marks a solo game once the download finishes.
                    new DownloadRomFile(holder, items, "").execute(downloadUrl);
                }
                // Records the play on both branches, so it runs before a download has finished.
                Utils.playGameInsertDB(items);
            });
            ab.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            // 친구랑 함께하기 버튼 구현
            ab.setNeutralButton("친구랑함께하기", (dialog, which) -> {
                LogUtils.d("DEBUG00", "[FavoritListAdapter] 친구랑함께하기 클릭");
                // 와이파이 체크
                if (!Utils.isWifiConnected(getContext())) {
                    AlertDialog.Builder wifiAb = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                    wifiAb.setTitle(R.string.wifi_required);
                    wifiAb.setMessage(R.string.wifi_required_message);
                    wifiAb.setCancelable(false);
                    wifiAb.setPositiveButton(R.string.ok, (wifiDialog, wifiWhich) -> {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        getContext().startActivity(wifiIntent);
                    });
                    wifiAb.setNegativeButton(R.string.cancel, null);
                    wifiAb.show();
                } else {
                    // 친구찾는 중 표시
                    AlertDialog findingFriendAb = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK)
                        .setMessage("친구 찾는 중...")
                        .setCancelable(false)
                        .create();
                    findingFriendAb.show();

                    // 와이파이 연결된 경우 친구찾기 요청
                    RequestMultiPlayRequest request = new RequestMultiPlayRequest(
                            Prefs.getString("UUID"),
                            Prefs.getString("publicIp"),
                            Prefs.getString("localIp"),
                            items.getGame_rom(),
                            items.getGame_length());
                    request.request(new AbstractRequest.Callback() {
                        @Override
                        public int onResult(IResource resource) {
                            ((Activity) getContext()).runOnUiThread(() -> {
                                // 친구찾는 중 표시 제거
                                findingFriendAb.dismiss();

                                if(resource.isSuccessed()) {
                                    RequestMultiPlayRequest playReq = (RequestMultiPlayRequest) resource;
                                    // Only the result "0000" counts as a match; any other result
                                    // shows the no-friend dialog, while a failed request shows the
                                    // server error dialog.
                                    if(playReq.result.equals("0000")) {
                                        // 프리퍼런스에 friend_uuid 정보 저장
                                        Prefs.putString("friend_uuid", playReq.friendUuid);
                                        LogUtils.d("DEBUG00", "[FavoritListAdapter] 친구랑 함께하기 요청 성공: " + playReq.result + " 친구 uuid : " + playReq.friendUuid);
                                        Toast.makeText(getContext(), "함께하기 요청을 전송하였습니다.", Toast.LENGTH_LONG).show();
                                        startGameWithFriend(holder, items, index);
                                    } else {
                                        LogUtils.d("DEBUG00", "[FavoritListAdapter] 친구랑 함께하기 요청 실패: " + playReq.result);
                                        showNoFriendDialog();
                                    }
                                }
                                else {
                                    LogUtils.d("DEBUG00", "[FavoritListAdapter] 친구랑 함께하기 요청 서버 에러");
                                    showServerErrorDialog();
                                }
                            });
                            return 0;
                        }
                    });
                }
            });

            ab.show();
        });


        // 게임 이미지 설정 (리소스에 없으면 인터넷에서 로드)
        holder.item_img.setImageBitmap(null);


        // Example: an image path "/img/1942.png" gives "1942.png", then "1942", then "a1942",
        // because Android resource names cannot start with a digit.
        String img_path = items.getGame_img().substring(items.getGame_img().lastIndexOf("/") + 1);

        String img_path_name = img_path.substring(0, img_path.lastIndexOf("."));
        char[] imgChar = img_path_name.toCharArray();

        if(Character.isDigit(imgChar[0])) {
            img_path_name = "a" + img_path_name;
        }

        // 게임 이미지 이름을 경로없이 파일명만으로 리소스 ID 조회
        int imgId = getContext().getResources().getIdentifier(img_path_name, "drawable", getContext().getPackageName());

        if(imgId > 0) {
            holder.item_img.setImageResource(imgId);
        } else {
            // 글라이드 적용
            Glide.with(getContext()).load("http://img.arcade.example" + items.getGame_img()).into(holder.item_img);
        }

        return v;
    }

    // 롬 파일 다운로드
    private class DownloadRomFile extends AsyncTask<String, Integer, String> {
        public ViewHolder viewHolder;
        public GameInfo gameInfo;
        /**
         * Set only by onCancelled; checked before connecting, on every chunk, and after the read
         * loop.
         */
        private boolean isCancelled = false;
        /**
         * Passed to the emulator as the "withFriend" extra: empty for solo play, "host" for a
         * friend game.
         */
        public String withFriend;

        /**
         * Registers itself under the rom name before execute is called, so a getView during the
         * download already finds it; a second task for the same rom replaces the map entry.
         */
        public DownloadRomFile(ViewHolder vh, final GameInfo item, String withFriend) {
            this.viewHolder = vh;
            this.gameInfo = item;
            this.withFriend = withFriend;
            downloads.put(item.getGame_rom(), this);
        }

        @Override
        protected void onPreExecute() {
            // viewHolder is null when getView has moved this row to another game; the download
            // still runs without UI.
            if(viewHolder != null) {
                try {
                    viewHolder.percentProgress.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setText("0%");
                    viewHolder.btn.setEnabled(false);

                    // UI setup failures are only logged so the download itself still starts.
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
        protected String doInBackground(String... sUrl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {
                if (isCancelled) {
                    return null;
                }

                // URL 연결
                final URL url = new URL(sUrl[0]);
                final URLConnection conexion = url.openConnection();
                // Waits 10 s for the connection and 30 s between reads before the call throws and
                // the catch below returns null.
                conexion.setConnectTimeout(10 * 1000);
                conexion.setReadTimeout(30 * 1000);

                // Progress is measured against the item's stored length, not a length reported by
                // the server.
                final long lenghtOfFile = gameInfo.game_length;

                // Throws for a rom name that resolves outside the roms folder; the catch below
                // turns that into a failed download.
                final File romFile = resolveRomFile(gameInfo.getGame_rom());

                // 입력 스트림과 출력 스트림 오픈
                input = new BufferedInputStream(conexion.getInputStream());
                output = new FileOutputStream(romFile);

                // 다운로드 데이터 쓰기
                byte data[] = new byte[4096];
                long total = 0;

                // Reads in 4096-byte chunks until end of stream or cancellation, publishing
                // progress before each write.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled) {
                        break;
                    }

                    total += count;

                    // With an expected length of 0 no progress is published and the bar stays at
                    // 0%.
                    if (lenghtOfFile != 0) {
                        // Example: expected length 2000000 and 500000 bytes read gives 25; the
                        // product is computed as a long, so large files do not overflow before the
                        // division.
                        publishProgress(((int) (total * 100 / lenghtOfFile)));
                    }

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // After a cancel the partial file is deleted and null is returned, so
                // onPostExecute does not launch.
                if (isCancelled) {
                    // 취소된 경우 롬 파일 삭제
                    if (romFile.exists()) {
                        romFile.delete();
                    }
                    return null;
                }

                LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 완료: " + gameInfo.getGame_rom());
                return gameInfo.getGame_rom();
            } catch (Exception e) {
                LogUtils.e("DEBUG00", "[DownloadRomFile] 다운로드 오류: " + e.getMessage());
                // Closes the streams that the failure left open.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Skips drawing when the row was reassigned to another game or the task was cancelled.
            if(viewHolder == null || isCancelled) {
                return;
            }
            try {
                viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_progressbar));
                viewHolder.percentProgress.setProgress(values[0]);
                viewHolder.progressText.setText(values[0] + "%");

                // Text colour: below 50 % it uses the accent colour; at 50 % and above it switches
                // to the inactive tab colour, so 49 uses the accent and 50 does not.
                viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                if(values[0] >= 100) {
                    viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
                } else if(values[0] >= 50) {
                    viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
                }
            } catch (Exception e) {
                LogUtils.e("DEBUG00", "[DownloadRomFile] 진행률 업데이트 오류: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Removed first, so a later getView no longer treats this game as downloading.
            downloads.remove(gameInfo.getGame_rom());
            if(viewHolder != null) {
                try {
                    viewHolder.btn.setEnabled(true);
                    viewHolder.percentProgress.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] UI 업데이트 오류: " + e.getMessage());
                }
            }

            LogUtils.d("DEBUG00", "[DownloadRomFile] onPostExecute 롬파일 : " + path);
            // A returned rom name means success and launches the emulator with withFriend; null
            // means failure, which reports the rom name through Utils.saveRomfileToServer and
            // shows a retry toast.
            if(!TextUtils.isEmpty(path)) {
                // 다운로드 완료 후 게임 실행
                try {
                    Intent intent = new Intent(getContext(), MAME4droid.class);
                    intent.putExtra("zipName", path);
                    intent.putExtra("withFriend", withFriend);
                    getContext().startActivity(intent);
                    LogUtils.d("DEBUG00", "[DownloadRomFile] 게임 실행: " + path);
                } catch (Exception e) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] 게임 실행 오류: " + e.getMessage());
                    Toast.makeText(getContext(), "게임 실행 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 다운로드 실패 처리
                Utils.saveRomfileToServer(gameInfo.getGame_rom());
                Toast.makeText(getContext(), "다운로드에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Stops the read loop, unregisters the task and restores the row's button and progress
            // views.
            isCancelled = true;
            downloads.remove(gameInfo.getGame_rom());
            if(viewHolder != null) {
                viewHolder.btn.setEnabled(true);
                viewHolder.percentProgress.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
            }
            LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 취소됨");
        }
    }


    // roms 폴더 안의 롬 파일 경로
    private File resolveRomFile(String romName) throws IOException {
        File baseDir = new File(String.valueOf(getContext().getExternalFilesDir("roms"))).getCanonicalFile();
        File romFile = new File(baseDir, String.valueOf(romName)).getCanonicalFile();
        if (!romFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Invalid rom file name: " + romName);
        }
        return romFile;
    }

    // 함께하기 시작할 때 사용하는 함수
    private void startGameWithFriend(ViewHolder holder, GameInfo items, int index) {
        try {
            String gameRome = getContext().getExternalFilesDir("roms") + "/" + items.getGame_rom();
            File file = new File(gameRome);

            LogUtils.e("DEBUG00", "[FavoritListAdapter] 롬경로: " + gameRome + " 용량: " + items.getGame_length());
            // 프리퍼런스에 마지막으로 플레이한 게임의 탭 및 position 저장
            Prefs.putString("cur_tab", "favoritList");
            Prefs.putInt("cur_pos", index);
            Prefs.putInt("cur_cate", Common.cur_cate);

            // 롬 파일 크기 비교
            if(file.length() >= items.getGame_length() && items.getGame_length() != 0) {
                LogUtils.e("DEBUG00", "[FavoritListAdapter] 롬파일 있음 겜실행: " + items.getGame_name());

                Intent intent = new Intent(getContext(), MAME4droid.class);
                intent.putExtra("zipName", items.game_rom);
                intent.putExtra("withFriend", "host"); // 호스트로 실행
                getContext().startActivity(intent);
            } else {
                // 다운로드 시작
                LogUtils.e("DEBUG00", "[FavoritListAdapter] " + items.getGame_rom() + " 없음 다운로드 시작");
                String downloadUrl = Utils.getDownLoadUrl() + items.getGame_rom();
                LogUtils.d("DEBUG00", "[FavoritListAdapter] DownLoadURL: " + downloadUrl);

                if (holder != null) {
                    new DownloadRomFile(holder, items, "host").execute(downloadUrl);
                } else {
                    LogUtils.e("DEBUG00", "[FavoritListAdapter] ViewHolder가 null입니다");
                    Toast.makeText(getContext(), "다운로드를 시작할 수 없습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
            Utils.playGameInsertDB(items);
        } catch (Exception e) {
            LogUtils.e("DEBUG00", "[FavoritListAdapter] startGameWithFriend 오류: " + e.getMessage());
            Toast.makeText(getContext(), "게임 시작 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    // 친구 없음 다이얼로그 표시
    private void showNoFriendDialog() {
        AlertDialog.Builder noFriendAb = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
        noFriendAb.setMessage(R.string.no_friend_multi_play);
        noFriendAb.setCancelable(false);
        noFriendAb.setPositiveButton(R.string.ok, (dialog, which) -> {

        });
        noFriendAb.show();
    }

    // 서버 에러 다이얼로그 표시
    private void showServerErrorDialog() {
        AlertDialog.Builder serverErrAb = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
        serverErrAb.setMessage("서버 연결에 문제가 발생했습니다. 다시 시도해주세요.");
        serverErrAb.setCancelable(false);
        serverErrAb.setPositiveButton(R.string.ok, (dialog, which) -> {

        });
        serverErrAb.show();
    }

    public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
        this.onCategoryDataClickListener = listener;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    /**
     * Switches check mode; rows pick up the change the next time getView binds them.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Sets the flag on every item; checkboxes already on screen change only when their rows are
     * bound again.
     */
    public void setAllChecked(boolean isChecked) {
        int size = list.size();
        for(int i = 0; i < size; i++) {
            GameInfo game = list.get(i);
            game.setCheck(isChecked);
        }
    }

    /**
     * Counts items whose check flag is set, reading the field directly; an empty list gives 0.
     */
    public int getChecked() {
        int size = list.size();
        int result = 0;
        for(int i = 0; i < size; i++) {
            GameInfo game = list.get(i);
            if (game.isCheck) {
                result += 1;
            }
        }
        return result;
    }
}
