/*
 * Binds a list of GameInfo rows to recycled row views: name, category, a formatted play count, and
 * an image taken from a bundled drawable when one matches the image file's name, else loaded with
 * Glide from a remote host. For an ordinary game, the play button opens a confirm dialog. Its
 * positive choice starts the game activity at once when the rom file in the app's external "roms"
 * directory is at least the listed size; otherwise it starts a DownloadRomFile task that fetches
 * the rom and launches it on success. The neutral choice sends a multiplayer request and, on a
 * "0000" result, takes the same launch-or-download path with the "host" extra. Running downloads
 * are kept in a map keyed by rom name, so a recycled row shows progress only for its own game.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.talritro.zf.AdActivity;
import com.talritro.zf.MAME4droid;
import com.talritro.zf.R;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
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

/**
 * getCount and getItem read the list reference held here rather than the superclass copy, so both
 * see the caller's list object directly.
 */
public class GameListAdapter extends ArrayAdapter<GameInfo> {

    public Context mContext = null;
    public ArrayList<GameInfo> list = null;
    public int resourceId = 0;
    public String nbsp;
    public DbControl mDbControl;
    public OnCategoryDataClickBtnListener onCategoryDataClickListener;
    // Downloads still running, by rom name, so a row drawn again shows its own.
    private final HashMap<String, DownloadRomFile> downloads = new HashMap<>();

    /**
     * The superclass and this class receive the same list object; the nbsp string and the
     * DbControl are made once per adapter, not once per row.
     */
    public GameListAdapter(Context context, int resource, ArrayList<GameInfo> list) {
        super(context, resource, list);
        this.mContext = context;
        this.list = list;
        this.resourceId = resource;
        nbsp = context.getResources().getString(R.string.nbsp);
        mDbControl = new DbControl(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GameInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a given game's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
            holder.btn_favorit = convertView.findViewById(R.id.add_favorit);
            holder.r_start = convertView.findViewById(R.id.r_start);

            // Marquee scrolling of a TextView on Android needs the view to be selected; this is
            // done once per inflated row.
            holder.item_text1.setSelected(true);
            holder.item_text2.setSelected(true);
            holder.btn.setText(mContext.getResources().getString(R.string.playGame));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden first because a recycled holder may still show another game's download; the block
        // below shows them again only when this row's rom has a running task.
        holder.percentProgress.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);

        if (getItem(position) != null) {
            final GameInfo info = getItem(position);
            // Re-enabled on every bind, since a holder that earlier drew a running download was
            // left disabled.
            holder.btn.setEnabled(true);
            holder.btn_favorit.setEnabled(true);
            // A running download shows on the row that now shows its game, and on no other.
            for (DownloadRomFile task : downloads.values()) if (task.viewHolder == holder) task.viewHolder = null;
            // Example: a holder last attached to rom A's running task is now bound to rom B. The
            // loop above detaches A's task, so A's progress stops drawing here, and B's task, if
            // one is running, is attached and its progress views are shown.
            DownloadRomFile running = downloads.get(info.getGame_rom());
            if (running != null) {
                running.viewHolder = holder;
                holder.btn.setEnabled(false);
                holder.btn_favorit.setEnabled(false);
                holder.percentProgress.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
            }

            holder.title.setText(info.getGame_name());
            holder.title.setShadowLayer(0, 0, 0, 0);
            holder.btn.setText(mContext.getResources().getString(R.string.playGame));

            holder.btn.setTag(true);
            holder.btn_favorit.setTag(true);

            holder.r_start.setVisibility(View.GONE);
            holder.item_text1.setText(info.getGame_cate());
            // The count line is a fixed prefix followed by Utils.formatGameCount of the play
            // count.
            holder.item_text2.setText("\uc2e4\ud589\uc218 : " + Utils.formatGameCount(info.getGame_cnt()));

            holder.list_row.setTag(position);
            // Only ad rows, whose rom name contains "oldgame_ad", react to a row tap; for any
            // other rom the listener does nothing.
            holder.list_row.setOnClickListener(view -> {
                Intent mIntent;
                LogUtils.d("DEBUG00", "[GameListAdapter] \uac8c\uc784\uc544\uc774\ub514 : " + info.game_name);
                if (info.getGame_rom().contains("oldgame_ad")) {
                    mIntent = new Intent(getContext(), AdActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ad_title", info.game_name);
                    mIntent.putExtra("ad_id", info.game_id);
                    mIntent.putExtra("ad_page", info.game_rom);
                    getContext().startActivity(mIntent);
                }
            });

            // Checks run in order: an ad rom opens AdActivity; with no network, a notice that
            // cannot be cancelled is shown and nothing is downloaded; otherwise
            // Utils.showInterstitial is called and a dialog offers play, cancel and friend play.
            holder.btn.setOnClickListener(v -> {
                Intent mIntent;
                if (info.getGame_rom().contains("oldgame_ad")) { // 광고 상세
                    mIntent = new Intent(getContext(), AdActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ad_title", info.game_name);
                    mIntent.putExtra("ad_id", info.game_id);
                    mIntent.putExtra("ad_page", info.game_rom);
                    getContext().startActivity(mIntent);
                } else if (!Utils.isNetworkConnected(getContext())) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                    mBuilder.setMessage(R.string.internet_cunnect_error_romfile);
                    mBuilder.setCancelable(false);
                    mBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });
                    mBuilder.show();
                } else { // 일반 게임 상세
                    Utils.showInterstitial();
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                    mBuilder.setTitle(info.game_name);
                    mBuilder.setMessage(R.string.game_play_alert);
                    mBuilder.setCancelable(true);
                    mBuilder.setPositiveButton(R.string.game_play, (dialog, which) -> {
                        // The path is the app-specific external "roms" directory plus the rom
                        // name. It is the same location DownloadRomFile writes to, so a finished
                        // download is found here next time.
                        String mRomPath = getContext().getExternalFilesDir("roms") + "/" + info.getGame_rom();
                        File file = new File(mRomPath);
                        LogUtils.e("DEBUG00", "[PlayListAdapter] \ub86c\uacbd\ub85c  :  " + mRomPath + " \uc6a9\ub7c9 : " + info.getGame_length());
                        // Tab, position and category are stored before either branch runs, so they
                        // are saved whether the game starts now or after a download.
                        Prefs.putString("cur_tab", "gameList");
                        Prefs.putInt("cur_pos", position);
                        Prefs.putInt("cur_cate", Common.cur_cate);
                        LogUtils.d("DEBUG00", "[GameListAdapter] Prefs - common  :  " + Prefs.getInt("cur_cate") + "  -  " + Common.cur_cate);

                        // A file that does not exist has length 0, so it falls to the download
                        // branch. A listed length of 0 always downloads, because the size cannot
                        // be checked. Example: listed 4,800,000 bytes with 5,000,000 on disk plays
                        // at once; 1,200,000 on disk downloads again.
                        if (file.length() >= info.getGame_length() && info.getGame_length() != 0) {
                            // \ub86c\ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uba74 \ubc14\ub85c \uc2e4\ud589
                            LogUtils.e("DEBUG00", "[GameListAdapter] \ub86c\ud30c\uc77c \uc788\uc74c \uac9c\uc2e4\ud589" + info.getGame_name());
                            Intent playIntent = new Intent(getContext(), MAME4droid.class);
                            playIntent.putExtra("zipName", info.game_rom);
                            playIntent.putExtra("withFriend", "");
                            getContext().startActivity(playIntent);
                        } else {
                            // \ub86c\ud30c\uc77c\uc774 \uc5c6\uc73c\uba74 \ub2e4\uc6b4\ub85c\ub4dc \ud6c4 \uc2e4\ud589
                            LogUtils.e("DEBUG00", "[GameListAdapter] " + info.getGame_rom() + " \uc5c6\uc74c \ub2e4\uc6b4\ub85c\ub4dc \uc2dc\uc791");
                            String DownLoadURL = Utils.getDownLoadUrl() + info.getGame_rom();
                            LogUtils.d("DEBUG00", "[GameListAdapter] DownLoadURL : " + DownLoadURL);
                            // An empty withFriend marks a solo game. The task puts itself in
                            // downloads from its constructor, before execute is called.
                            new DownloadRomFile(holder, info, "").execute(DownLoadURL);
                        }
                        // Called right after the launch or the download start, so it runs before a
                        // download has finished.
                        Utils.playGameInsertDB(info);
                    });
                    mBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    });
                    mBuilder.setNeutralButton("\uce5c\uad6c\ub791\ud568\uaed8\ud558\uae30", (dialog, which) -> {
                        LogUtils.d("DEBUG00", "[GameListAdapter] \uce5c\uad6c\ub791\ud568\uaed8\ud558\uae30 \ud074\ub9ad");

                        // \uc640\uc774\ud30c\uc774 \uc5f0\uacb0 \uc5ec\ubd80 \ud655\uc778
                        if (!Utils.isWifiConnected(getContext())) {
                            AlertDialog.Builder wifiDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                            wifiDialog.setTitle(R.string.wifi_required);
                            wifiDialog.setMessage(R.string.wifi_required_message);
                            wifiDialog.setCancelable(false);
                            wifiDialog.setPositiveButton(R.string.ok, (wifiDialogInterface, wifiDialogInterfaceWhich) -> {
                                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                getContext().startActivity(wifiIntent);
                            });
                            wifiDialog.setNegativeButton(R.string.cancel, null);
                            wifiDialog.show();
                            return;
                        }

                        // The loading dialog cannot be cancelled by the user; only the request
                        // callback below dismisses it.
                        AlertDialog loadingDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK)
                                .setMessage("\uce5c\uad6c \ucc3e\ub294 \uc911...")
                                .setCancelable(false)
                                .create();
                        loadingDialog.show();

                        // 서버 요청
                        new RequestMultiPlayRequest(
                                Prefs.getString("UUID"),
                                Prefs.getString("publicIp"),
                                Prefs.getString("localIp"),
                                info.getGame_rom(),
                                info.getGame_length()
                        ).request(new AbstractRequest.Callback() {
                            // Dialog and toast work is posted with runOnUiThread, so the adapter's
                            // context must be an Activity or the cast fails.
                            @Override
                            public int onResult(IResource resource) {
                                ((Activity) GameListAdapter.this.getContext()).runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    // There are three outcomes: success with result "0000" stores
                                    // the friend's UUID and starts as host; success with any other
                                    // result shows the no-friend dialog; a failed request shows
                                    // the server-error dialog.
                                    if (resource.isSuccessed()) {
                                        RequestMultiPlayRequest response = (RequestMultiPlayRequest) resource;
                                        if (response.result.equals("0000")) {
                                            // 성공 - 친구 UUID 저장
                                            Prefs.putString("friend_uuid", response.friendUuid);
                                            LogUtils.d("DEBUG00", "[GameListAdapter] \uce5c\uad6c\ub791 \ud568\uaed8\ud558\uae30 \uc694\uccad \uc131\uacf5: " + response.result + "\uce5c\uad6c uuid : " + response.friendUuid);
                                            Toast.makeText(GameListAdapter.this.getContext(), "\ud568\uaed8\ud558\uae30 \uc694\uccad\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                                            // The holder passed here is the one captured when this
                                            // row was bound; it is where any download progress
                                            // will draw.
                                            startGameWithFriend(holder, info, position);
                                        } else {
                                            // \uc2e4\ud328 - 친구가 없음
                                            LogUtils.d("DEBUG00", "[GameListAdapter] \uce5c\uad6c\ub791 \ud568\uaed8\ud558\uae30 \uc694\uccad \uc2e4\ud328: " + response.result);
                                            showNoFriendDialog();
                                        }
                                    } else {
                                        // 서버 접속 오류
                                        LogUtils.d("DEBUG00", "[GameListAdapter] \uce5c\uad6c\ub791 \ud568\uaed8\ud558\uae30 \uc694\uccad \uc11c\ubc84 \uc5d0\ub7ec");
                                        showServerErrorDialog();
                                    }
                                });
                                return 0;
                            }
                        });
                    });
                    mBuilder.show();
                }
            });

            // Ad rows are ignored; for any other game, the whole GameInfo is handed to
            // Utils.favoritGameInsertDB.
            holder.btn_favorit.setOnClickListener(v -> {
                if (!info.getGame_rom().contains("oldgame_ad")) {
                    LogUtils.d("DEBUG00", "[GameListAdapter] \uc990\uaca8\ucc3e\uae30 \ud074\ub9ad :" + info.getGame_cate() + "  - " + info.getGame_name());
                    Utils.favoritGameInsertDB(info);
                }
            });

            // \uac8c\uc784 \uc774\ubbf8\uc9c0 \ub85c\ub529
            holder.item_img.setImageBitmap(null);

            // \ub85c\uceec \ub9ac\uc18c\uc2a4\uc5d0\uc11c \uc774\ubbf8\uc9c0\ub97c \uba3c\uc800 \ucc3e\uc544\ubd04
            String imgPath = info.getGame_img();
            // Example: "/img/game/123abc.png" gives "123abc.png" after the last slash and "123abc"
            // before the last dot. It starts with a digit, so the resource name becomes "a123abc",
            // because Android resource names cannot begin with a digit.
            int lastSlashIndex = imgPath.lastIndexOf('/');
            String imgName = imgPath.substring(lastSlashIndex + 1);
            int lastDotIndex = imgName.lastIndexOf('.');
            imgName = imgName.substring(0, lastDotIndex);

            // \uc22b\uc790\ub85c \uc2dc\uc791\ud558\ub294 \uc774\ub984 \ucc98\ub9ac
            boolean startsWithNumber = Character.isDigit(imgName.charAt(0));
            String resourceName = startsWithNumber ? "a" + imgName : imgName;

            // \ub85c\uceec \ub9ac\uc18c\uc2a4\uc758 drawable\uc5d0\uc11c \ud574\ub2f9 \uc774\ubbf8\uc9c0 \ucc3e\uae30
            int resourceId = getContext().getResources().getIdentifier(
                    resourceName,
                    "drawable",
                    getContext().getPackageName()
            );

            // getIdentifier returns 0 when no drawable has that name. The image was cleared just
            // above, so a recycled row does not keep the old picture while Glide loads the new
            // one.
            if (resourceId > 0) {
                // \ub85c\uceec \ub9ac\uc18c\uc2a4\uc5d0\uc11c \uc774\ubbf8\uc9c0\ub97c \ucc3e\uc558\ub294 \uacbd\uc6b0
                holder.item_img.setImageResource(resourceId);
            } else {
                // \ub85c\uceec \ub9ac\uc18c\uc2a4\uc5d0 \uc5c6\ub294 \uacbd\uc6b0 \uc11c\ubc84\uc5d0\uc11c \uac00\uc838\uc624\uae30
                LogUtils.d("DEBUG00", "[GameListAdapter] Glide  :  http://data.arcade.example" + info.getGame_img());
                Glide.with(getContext())
                        .load("http://data.arcade.example" + info.getGame_img())
                        .into(holder.item_img);
            }
        }

        return convertView;
    }

    /**
     * Mirrors the solo play path, with the differences that the launch extra is "host", a null
     * holder shows a toast instead of downloading, and any exception is caught and reported with a
     * toast.
     */
    private void startGameWithFriend(ViewHolder holder, GameInfo info, int position) {
        try {
            String mRomPath = getContext().getExternalFilesDir("roms") + "/" + info.getGame_rom();
            File file = new File(mRomPath);
            LogUtils.e("DEBUG00", "[GameListAdapter] \ub86c\uacbd\ub85c: " + mRomPath + " \uc6a9\ub7c9: " + info.getGame_length());

            Prefs.putString("cur_tab", "gameList");
            Prefs.putInt("cur_pos", position);
            Prefs.putInt("cur_cate", Common.cur_cate);

            // Uses the same size rule as solo play: the file on disk must be at least the listed
            // length, and the listed length must be non-zero.
            if (file.length() >= info.getGame_length() && info.getGame_length() != 0) {
                // 롬파일이 존재하면 바로 실행
                LogUtils.e("DEBUG00", "[GameListAdapter] \ub86c\ud30c\uc77c \uc788\uc74c \uac9c\uc2e4\ud589: " + info.getGame_name());
                Intent playIntent = new Intent(getContext(), MAME4droid.class);
                playIntent.putExtra("zipName", info.game_rom);
                playIntent.putExtra("withFriend", "host"); // 호스트로
                getContext().startActivity(playIntent);
            } else {
                // 롬파일이 없으면 다운로드 후 실행
                LogUtils.e("DEBUG00", "[GameListAdapter] " + info.getGame_rom() + " \uc5c6\uc74c \ub2e4\uc6b4\ub85c\ub4dc \uc2dc\uc791");
                String DownLoadURL = Utils.getDownLoadUrl() + info.getGame_rom();
                LogUtils.d("DEBUG00", "[GameListAdapter] DownLoadURL: " + DownLoadURL);

                // ViewHolder가 null이 아닌지 확인
                if (holder != null) {
                    new DownloadRomFile(holder, info, "host").execute(DownLoadURL);
                } else {
                    // holder가 null인 경우 다운로드하지 않고 안내
                    LogUtils.e("DEBUG00", "[GameListAdapter] ViewHolder가 null입니다");
                    Toast.makeText(getContext(), "다운로드를 시작할 수 없습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
            // Recorded in both branches, including when a null holder prevented the download.
            Utils.playGameInsertDB(info);
        } catch (Exception e) {
            LogUtils.e("DEBUG00", "[GameListAdapter] startGameWithFriend 오류: " + e.getMessage());
            Toast.makeText(getContext(), "게임 시작 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cannot be dismissed by tapping outside; its OK button only closes it.
     */
    private void showNoFriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
        builder.setMessage(R.string.no_friend_multi_play);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Shown when the multiplayer request itself fails, as opposed to returning a result other than
     * "0000".
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
        builder.setMessage("\uc11c\ubc84 \uc5f0\uacb0\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * The cached child views of one inflated row, stored as that row's tag. A DownloadRomFile
     * holds one of these to draw progress, and getView moves that link as rows are recycled.
     */
    public static class ViewHolder {
        public RelativeLayout list_row;
        public TextView title;
        public TextView item_text1;
        public TextView item_text2;
        public ProgressBar percentProgress;
        public TextView progressText;
        public ImageView item_img;
        public ImageView r_start;
        public Button btn;
        public ImageButton btn_favorit;
    }

    /**
     * Indices 0 to 9 hold the drawables r_star01 through r_star10, in that order.
     */
    public static final int[] RSTART_IMG_ID = {
            R.drawable.r_star01,
            R.drawable.r_star02,
            R.drawable.r_star03,
            R.drawable.r_star04,
            R.drawable.r_star05,
            R.drawable.r_star06,
            R.drawable.r_star07,
            R.drawable.r_star08,
            R.drawable.r_star09,
            R.drawable.r_star10
    };

    /**
     * Downloads one rom into the roms directory in the background, reports percent progress to
     * whichever holder is attached at that moment, and on success launches the game with its
     * withFriend extra. It stays in downloads from construction until onPostExecute or onCancelled
     * removes it.
     */
    private class DownloadRomFile extends AsyncTask<String, Integer, String> {

        public ViewHolder viewHolder;
        public GameInfo gameInfo;
        public String withFriend;
        /**
         * Set only by onCancelled; doInBackground checks it before connecting and on every buffer
         * read.
         */
        private boolean isCancelled = false; // \ucde8\uc18c \uc5ec\ubd80

        public DownloadRomFile(ViewHolder holder, GameInfo gameInfo, String withFriend) {
            this.viewHolder = holder;
            this.gameInfo = gameInfo;
            this.withFriend = withFriend;
            downloads.put(gameInfo.getGame_rom(), this);
        }

        @Override
        protected void onPreExecute() {
            // With no holder, nothing is drawn, but the download still runs.
            if (viewHolder == null) return;

            try {
                viewHolder.percentProgress.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText("0%");
                viewHolder.btn.setEnabled(false);
                viewHolder.btn_favorit.setEnabled(false);
                viewHolder.percentProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.custom_progressbar));
                viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
                viewHolder.progressText.setTypeface(null, Typeface.BOLD);
                viewHolder.progressText.setShadowLayer(0, 0, 0, 0);
                viewHolder.percentProgress.postInvalidate();
                LogUtils.d("DEBUG00", "[DownloadRomFile] \ub2e4\uc6b4\ub85c\ub4dc \uc2dc\uc791: " + gameInfo.getGame_name());
            } catch (Exception e) {
                LogUtils.e("DEBUG00", "[DownloadRomFile] onPreExecute 오류: " + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                if (isCancelled) {
                    return null;
                }

                File romDir = new File(String.valueOf(getContext().getExternalFilesDir("roms")));
                File romFile = new File(romDir + "/" + gameInfo.getGame_rom());
                // A separator is appended so that a sibling such as "roms2" cannot pass the prefix
                // test. Example: a rom name "../x.zip" resolves outside the directory, so null is
                // returned and onPostExecute reports a failed download.
                String romDirPath = romDir.getCanonicalPath() + File.separator;
                if (!romFile.getCanonicalPath().startsWith(romDirPath)) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958: " + gameInfo.getGame_rom());
                    return null;
                }

                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                // Connecting may take up to 10 seconds, and each read may wait up to 30 seconds,
                // before an exception ends the download.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);

                // Progress is measured against the listed game length, not against any size sent
                // by the server.
                long totalSize = gameInfo.game_length;
                long downloadedSize = 0;

                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(romFile);

                byte[] data = new byte[4096];
                int count;

                while ((count = input.read(data)) != -1) {
                    if (isCancelled) {
                        break;
                    }

                    downloadedSize += count;
                    if (totalSize != 0) {
                        // Example: 2,048,000 of 4,096,000 bytes gives 2,048,000*100/4,096,000 =
                        // 50. Multiplying before dividing keeps whole-percent precision. The long
                        // arithmetic holds sizes above about 21 MB, where an int product would
                        // overflow. A listed length of 0 publishes no progress, so there is no
                        // division by zero.
                        publishProgress((int) ((downloadedSize * 100) / totalSize));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // A cancel during the loop deletes the partial file, so the size check in getView
                // cannot mistake it for a complete rom.
                if (isCancelled) {
                    File file = romFile;
                    if (file.exists()) {
                        file.delete();
                    }
                    return null;
                }

                LogUtils.d("DEBUG00", "[DownloadRomFile] \ub2e4\uc6b4\ub85c\ub4dc \uc644\ub8cc: " + gameInfo.getGame_rom());
                // The rom name is returned; onPostExecute treats any non-empty result as success
                // and any null as failure.
                return gameInfo.getGame_rom();

            } catch (Exception e) {
                // Any failure, including timeouts, bad URLs and write errors, ends up here and
                // returns null.
                LogUtils.e("DEBUG00", "[DownloadRomFile] \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958: " + e.getMessage());
                // Closes the streams that the failure left open.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Removed before the UI update, so a redraw after this point no longer attaches the
            // finished task to any row.
            downloads.remove(gameInfo.getGame_rom());
            if (viewHolder != null) {
                try {
                    viewHolder.btn.setEnabled(true);
                    viewHolder.btn_favorit.setEnabled(true);
                    viewHolder.percentProgress.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] UI 업데이트 오류: " + e.getMessage());
                }
            }

            // On success, the game activity gets the rom name and the withFriend value from
            // construction ("" or "host"). On failure, the rom name goes to
            // Utils.saveRomfileToServer and a toast is shown.
            if (!TextUtils.isEmpty(result)) {
                try {
                    Intent mIntent = new Intent(getContext(), MAME4droid.class);
                    mIntent.putExtra("zipName", result);
                    mIntent.putExtra("withFriend", withFriend);
                    getContext().startActivity(mIntent);
                    LogUtils.d("DEBUG00", "[DownloadRomFile] 게임 실행: " + result);
                } catch (Exception e) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] 게임 실행 오류: " + e.getMessage());
                    Toast.makeText(getContext(), "게임 실행 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Utils.saveRomfileToServer(gameInfo.getGame_rom());
                Toast.makeText(getContext(), "다운로드에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (viewHolder != null && !isCancelled) {
                try {
                    viewHolder.percentProgress.setProgress(progress[0]);
                    viewHolder.progressText.setText(progress[0] + "%");

                    // From 50 percent upward the text uses tab_inactive_color, and the 100 case
                    // chooses the same color; below 50 it uses colorAccent.
                    if (progress[0] >= 100) {
                        viewHolder.progressText.setTextColor(ContextCompat.getColor(mContext, R.color.tab_inactive_color));
                    } else if (progress[0] >= 50) {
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
        protected void onCancelled() {
            // Sets the flag that doInBackground polls, drops the task from downloads, and restores
            // the attached row's buttons and progress views.
            isCancelled = true;
            downloads.remove(gameInfo.getGame_rom());
            if (viewHolder != null) {
                viewHolder.btn.setEnabled(true);
                viewHolder.btn_favorit.setEnabled(true);
                viewHolder.percentProgress.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
            }
            LogUtils.d("DEBUG00", "[DownloadRomFile] 다운로드 취소됨");
        }
    }

    /**
     * Replaces any listener set earlier; passing null clears it.
     */
    public void setCategoryDataClickListener(OnCategoryDataClickBtnListener listener) {
        this.onCategoryDataClickListener = listener;
    }

}
