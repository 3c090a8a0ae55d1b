/*
 * Static helpers used across the app: network-state checks, size and count formatting, text
 * styling, fire-and-forget server requests, local game-list database updates, interstitial ad
 * loading and showing, notification setup, and date and IP checks. The database helpers share the
 * one DbControl in mDbControl, opening it before their work and closing it afterwards. The ad
 * helpers share mInterstitialAd: loadFullAd fills it asynchronously, showing an ad clears it, and
 * dismissal starts the next load. The preference counter game_play_cnt links these parts. It rises
 * when a game is played and gates shouldShowInterstitial, and showInterstitialWithCallback moves
 * it up or down depending on whether an ad was ready.
 */
package com.talritro.zf.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.talritro.zf.R;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.data.GameObj;
import com.talritro.zf.network.AbstractRequest;
import com.talritro.zf.network.IResource;
import com.talritro.zf.request.MultiPlayDoingMessage;
import com.talritro.zf.request.RegisterRequest;
import com.talritro.zf.request.SaveRomfileToServer;
import com.talritro.zf.request.UpdateGameCountRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Utils {
	

    /**
     * Holds the interstitial that has loaded and not yet been shown; null means none is ready,
     * which showInterstitialWithCallback and loadFullAdIfMissing both test.
     */
    private static InterstitialAd mInterstitialAd;
   
    
    private static RewardedAd mRewardedAd;
	/**
	 * Shared database handle built once from the application context when the class loads; the
	 * game-list helpers below open it at their start and close it before they return.
	 */
	public static DbControl mDbControl = new DbControl(Common.getContext());
	public static String TAG = "DEBUG00";
    /**
     * Passed to showInterstitialWithCallback. onAdClosed is posted to the main looper 300 ms after
     * the ad is dismissed, while onAdFailed is called directly when showing fails or no ad was
     * loaded.
     */
    public interface AdCallback {
        void onAdClosed(); // 광고 닫힘 콜백
		void onAdFailed(); // 실패 콜백
    }

	/**
	 * Checks the Wi-Fi entry first and then the mobile entry, and counts a connecting state as
	 * online. A null NetworkInfo, such as for a network type the device lacks, surfaces as a
	 * NullPointerException and yields false.
	 */
	public static boolean isOnline() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) Common.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State state =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return true; //actveNetwork 가 WIFI 로 되어있음.
			}
			state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return true; //actveNetwork 가 모바일로 되어있음.
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}
	/**
	 * On API 23 and above this reads the capabilities of the active network; on older releases it
	 * falls back to the active NetworkInfo. A missing manager, network or capabilities object
	 * gives false.
	 */
	public static boolean isWifiConnected( Context con  ){//wifi
		ConnectivityManager con_man = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( con_man != null) {
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				Network network = con_man.getActiveNetwork();
				if ( network != null){
					NetworkCapabilities nc = con_man.getNetworkCapabilities(network);
					return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
				}
			} else {
				NetworkInfo info = con_man.getActiveNetworkInfo();
				return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
			}
		}
		return false;
	}

	/**
	 * Reports true if any of mobile, Wi-Fi or WiMAX is connected. The mobile and WiMAX entries are
	 * null-checked because a device may lack those network types.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo etc = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		boolean isWimaxAvailable = false;
		if(etc != null){
			isWimaxAvailable = etc.isConnected();
		}

		if (mobile != null) {
			if (mobile.isConnected() || wifi.isConnected() || isWimaxAvailable) {
				return true;
			}
		} else {
			if (wifi.isConnected() || isWimaxAvailable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Minimum gap in whole days for isOverThreshold to return true.
	 */
	private static final long THRESHOLD_DAYS = 20;


	/**
	 * Deletes depth-first, so children go before their directory, because File.delete only removes
	 * empty directories. It stops at the first child that cannot be deleted and returns false,
	 * which can leave part of the tree behind.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


	public  static NotificationManager notificationManager;
	/**
	 * Cancels NOTIFICATION_ID through Common's notification manager and resets the stored count.
	 */
	public static void cancelNoti() {
		Common.notificationManager.cancel(Constants.NOTIFICATION_ID);
		Prefs.put(Constants.NOTI_CNT,0);
	}


	/**
	 * Returns the text after the last dot, for example "zip" for "a/b.zip"; with no dot,
	 * lastIndexOf gives -1, so the whole string comes back.
	 */
	public static String getExtension(String url) {
		int index = url.lastIndexOf(".");
		return url.substring(index + 1, url.length());
	}


	/**
	 * Binary units with one decimal: 500 gives "500 B" and 1536 gives "1.5 KB". The 1024^3 bound
	 * still fits in an int, and String.format uses the default locale's decimal separator.
	 */
	public static String formatFileSize(long value) {
		if(value < 1024 ) {
			return String.format("%d B", value);
		}

		if(value < 1024 * 1024) {
			return String.format("%.1f KB", value / 1024.0f);
		}

		if(value < 1024 * 1024 * 1024) {
			return String.format("%.1f MB", value / 1024.0f / 1024.0f);
		}

		return String.format("%.1f GB", value / 1024.0f / 1024.0f / 1024.0f);
	}

	/**
	 * Decimal units: 999 gives "999 " with a trailing space, and 1500 gives "1.5 K".
	 */
	public static String formatGameCount(long value) {
		if(value < 1000 ) {
			return String.format("%d ", value);
		}

		if(value < 1000 * 1000) {
			return String.format("%.1f K", value / 1000.0f);
		}

		if(value < 1000 * 1000 * 1000) {
			return String.format("%.1f M", value / 1000.0f / 1000.0f);
		}

		return String.format("%.1f G", value / 1000.0f / 1000.0f / 1000.0f);
	}
	/**
	 * When isMust is false, this first sets fulltext as spannable text and colors the first
	 * occurrence of subtext. When isMust is true, it only bolds that range on the text already in
	 * the view, so the view must already hold Spannable text, for example from an earlier call
	 * with isMust false. subtext must occur in fulltext.
	 */
	public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean isMust) {

		if(!isMust)
			view.setText(fulltext, TextView.BufferType.SPANNABLE);

		Spannable str = (Spannable) view.getText();
		int i = fulltext.indexOf(subtext);
		if(!isMust) {
			str.setSpan(new ForegroundColorSpan(Common.getContext().getResources().getColor(R.color.colorPrimary)), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			str.setSpan(new StyleSpan(Typeface.BOLD), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}


	public static String getInternalAvailableMemory() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both factors are cast to long before multiplying because the product can pass the int
		// range; 4096-byte blocks times 1,000,000 blocks is 4,096,000,000.
		return Utils.getFileSize((long) stat.getBlockSize() *(long) stat.getAvailableBlocks());
	}

	/**
	 * digitGroups is the base-1024 exponent. For 1536, log10(1536)/log10(1024) is about 1.06,
	 * which truncates to 1, so the result is 1536/1024 = "1.5 KB". A size of zero or less returns
	 * "0" before the log is taken.
	 */
	public static String getFileSize(long size) {
		if (size <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}


	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The request runs asynchronously, and the callback only logs the server result when it
	 * succeeds. Nothing is retried or returned to the caller.
	 */
	public static void sendRegistrationToServer(String uuid, String token) {
		final RegisterRequest biz = new RegisterRequest(uuid, token);
		biz.request(new AbstractRequest.Callback() {
			@Override
			public int onResult(IResource res) {
				if(res.isSuccessed()) {
					RegisterRequest request = (RegisterRequest) res;
					LogUtils.d("DEBUG00","[Utils.sendRegistrationToServer] UUID별 토큰등록: " + request.result);
				}
				return 0;
			}
		});
	}

	public static void sendMultiPlayDoingMessage(String uuid, String fcmUUID, String game_id) {
		final MultiPlayDoingMessage biz = new MultiPlayDoingMessage(uuid, fcmUUID,game_id);
		biz.request(new AbstractRequest.Callback() {
			@Override
			public int onResult(IResource res) {
				if(res.isSuccessed()) {
					MultiPlayDoingMessage request = (MultiPlayDoingMessage) res;
					LogUtils.d("DEBUG00","[Utils.sendMultiPlayDoingMessage] UUID별 sendPushedMessage: " + request.result);
				}
				return 0;
			}
		});
	}

	public static void updateGameCountToServer(int game_id) {
		final UpdateGameCountRequest biz = new UpdateGameCountRequest(String.valueOf(game_id));
		biz.request(new AbstractRequest.Callback() {
			@Override
			public int onResult(IResource res) {
				if(res.isSuccessed()) {
					UpdateGameCountRequest request = (UpdateGameCountRequest) res;
					LogUtils.d("DEBUG00","[Utils.UpdateGameCountRequest] 게임 실행수 증가: " + request.result);
				}
				return 0;
			}
		});
	}
	/**
	 * Deleting any existing row in list 1 before inserting keeps the game there only once. Each
	 * call also raises game_play_cnt, which drives shouldShowInterstitial.
	 */
	public static void playGameInsertDB(GameInfo gameInfo){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}

		if(Utils.mDbControl.isGameList(gameInfo.game_id, 1)){
			Utils.mDbControl.deleteGameList(gameInfo.game_id, 1);
		}
		Utils.mDbControl.insertGame(gameInfo, 1);

		LogUtils.d("DEBUG00","[playGameInsertDB] 플레이한 게임추가");
		Utils.mDbControl.close();

		updateGamePlayCntPref("up");
	}

	/**
	 * The handle is closed on both the true and false paths before returning.
	 */
	public static Boolean isFightGame(String game_rom){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}

		if(Utils.mDbControl.isFightGame(game_rom)){
			Utils.mDbControl.close();
			return true;
		}
		Utils.mDbControl.close();
		return false;
	}

	/**
	 * Same steps as the GameInfo overload, for a GameObj.
	 */
	public static void playGameInsertDB(GameObj gameInfo){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}

		if(Utils.mDbControl.isGameList(gameInfo.game_id, 1)){
			Utils.mDbControl.deleteGameList(gameInfo.game_id, 1);
		}
		Utils.mDbControl.insertGame(gameInfo, 1);

		LogUtils.d("DEBUG00","[playGameInsertDB] 플레이한 게임추가");
		Utils.mDbControl.close();

		updateGamePlayCntPref("up");
	}


	/**
	 * Works on list 2 and removes any existing row first, so adding a favorite twice leaves one
	 * entry. A confirmation toast is shown near the top of the screen, offset 100 px down.
	 */
	public static void favoritGameInsertDB(GameObj gameInfo){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}
		if(Utils.mDbControl.isGameList(gameInfo.game_id,2)){
			Utils.mDbControl.deleteGameList(gameInfo.game_id, 2);
			LogUtils.d("DEBUG00","[favoritGameInsertDB] 즐겨찾기 중복");
		}
		Utils.mDbControl.insertGame(gameInfo,2);

		LogUtils.d("DEBUG00","[favoritGameInsertDB] 즐겨찾기 추가");
		Toast toast = Toast.makeText(Common.getContext(), Common.getContext().getResources().getString(R.string.favorit_insert_alert), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,100);
		toast.show();
		Utils.mDbControl.close();
	}

	/**
	 * GameInfo counterpart of the GameObj overload above, with the same delete-then-insert order
	 * and the same toast.
	 */
	public static void favoritGameInsertDB(GameInfo gameInfo){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}
		if(Utils.mDbControl.isGameList(gameInfo.game_id,2)){
			Utils.mDbControl.deleteGameList(gameInfo.game_id, 2);
			LogUtils.d("DEBUG00","[favoritGameInsertDB] 즐겨찾기 중복");
		}
		Utils.mDbControl.insertGame(gameInfo,2);

		LogUtils.d("DEBUG00","[favoritGameInsertDB] 즐겨찾기 추가");
		Toast toast = Toast.makeText(Common.getContext(), Common.getContext().getResources().getString(R.string.favorit_insert_alert), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,0,100);
		toast.show();
		Utils.mDbControl.close();
	}

	/**
	 * The removal toast appears even when the game was not in list 2.
	 */
	public static void favoritGameDeleteDB(GameInfo gameInfo){
		if (Utils.mDbControl !=null) {
			Utils.mDbControl.open();
		}
		if(Utils.mDbControl.isGameList(gameInfo.game_id,2)){
			Utils.mDbControl.deleteGameList(gameInfo.game_id, 2);
			LogUtils.d("DEBUG00","[favoritGameInsertDB] 즐겨찾기 삭제");
		}
		Toast.makeText(Common.getContext(), Common.getContext().getResources().getString(R.string.favorit_delete_alert), Toast.LENGTH_SHORT).show();
		Utils.mDbControl.close();
	}

	/* 플레이한 게임 실행수 조절 */
	private static void updateGamePlayCntPref(String type){
		// Any type other than "up" decrements, so "down" takes 1 off the stored count; a missing
		// value starts from 0.
		int cnt;
		if(type.equals("up")){
			cnt = Prefs.getInt("game_play_cnt",0 ) + 1;
		} else {
			cnt = Prefs.getInt("game_play_cnt",0 ) - 1;
		}
		Prefs.putInt("game_play_cnt", cnt);
		LogUtils.d("DEBUG00","[Utils.updateGamePlayCntPref] 게임실행수 업데이트: " + Prefs.getInt("game_play_cnt",0 ));
	}


	/**
	 * Loading finishes asynchronously, so loadFullAdIfMissing still sees the field as it was
	 * before this call; if no ad was held, a second load is requested.
	 */
	public static void FullAd(){
		loadFullAd();
		loadFullAdIfMissing();
	}

	public static void loadFullAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Uses the ad unit id from resources. Success stores the ad and attaches a default
		// callback that reloads after dismissal and clears the field once the ad is shown; failure
		// leaves the field null.
		InterstitialAd.load(
				Common.getContext(), Common.getContext().getString(R.string.admob_id_full), adRequest,
				   new InterstitialAdLoadCallback() {
					   @Override
					   public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						   mInterstitialAd = interstitialAd;
						   Log.i(TAG, "onAdLoaded");
						   mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							   @Override
							   public void onAdDismissedFullScreenContent() {
								   Log.d("TAG", "The ad was dismissed.");
								   // 광고가 닫혔을 때 새 광고 로드
								   loadFullAd();
							   }

							   @Override
							   public void onAdFailedToShowFullScreenContent(AdError adError) {
								   Log.d("TAG", "The ad failed to show.");
							   }

							   @Override
							   public void onAdShowedFullScreenContent() {
								   mInterstitialAd = null; // 광고가 표시된 후 null 처리
								   Log.d("TAG", "The ad was shown.");
							   }
						   });
					   }
					   @Override
					   public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						   Log.i(TAG, loadAdError.getMessage());
						   mInterstitialAd = null;
					   }
				   }
		);
	}


	// 게임실행수가 광고수의 배수이면 전면광고 표시
    public static boolean shouldShowInterstitial() {
        // Example: game_play_cnt 10 with full_ad_count 5 gives 10 % 5 == 0, so true; 7 gives
        // false. With both values unset the defaults give 1 % 5, which is false.
        return (Prefs.getInt("game_play_cnt",1 ) %  Prefs.getInt("full_ad_count",5 ))== 0;
    }
    public static void showInterstitialWithCallback(AdCallback callback) {
        Log.d("DEBUG00","[showInterstitialWithCallback] Pref 게임실행수 % 광고수 : " + Prefs.getInt("game_play_cnt",1 ) + "  %  " + Prefs.getInt("full_ad_count",5 ));
        if (mInterstitialAd != null) {
            // Replaces the default callback set in loadFullAd, so this dismissal path calls the
            // caller's callback before loading the next ad.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The ad was dismissed.");
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAdClosed(); // 0.3초 후에 콜백 호출
                            }
                        }, 300);
                    }
                    // 광고 닫힌 후 새로운 광고 로드
                    loadFullAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field as soon as the ad appears stops a later call from trying
                    // to show the same ad object again.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });

            mInterstitialAd.show(Common.getActivity());
            Log.d("DEBUG00","[showInterstitialWithCallback] 광고가 로드 되었으면 보여주기");
            // Moves the counter off the multiple that triggered this ad, so the next game played
            // does not trigger another ad right away.
            updateGamePlayCntPref("up"); //전면광고 보여주기

            //전면광고 코인충전 카운트 조정 : 클릭수가 1이 아니고 광고수의 배수가 아니면 감소
            if(Prefs.getInt("coin_click_cnt",1 ) == 1 || Prefs.getInt("coin_click_cnt",1 )% Prefs.getInt("full_ad_count_coin",5 ) == 0){
                //카운트 조정안함
            }else{
                Prefs.putInt("coin_click_cnt", Prefs.getInt("coin_click_cnt",0 ) - 1);
                Log.d("DEBUG00","[showInterstitialWithCallback] 리워드 광고 클릭수 감소하기");
            }
        } else {
            loadFullAdIfMissing(); //광고가 로드 안되었으면 광고 로드
            // Undoes one step of the count: 10 becomes 9, so the next increment, such as from
            // playGameInsertDB, brings it back to 10 and shouldShowInterstitial passes again once
            // an ad may have loaded.
            updateGamePlayCntPref("down");
            Log.d("DEBUG00","[showInterstitialWithCallback] 만약 로드가 안되었다면, 로드하기 호출");
            if (callback != null) {
                // Called synchronously here, with no delay, unlike onAdClosed.
                callback.onAdFailed(); // 광고 실패 시 콜백 호출
            }
        }
    }

    // 콜백 없이 전면광고 보여주기
    public static void showInterstitial() {
        showInterstitialWithCallback(null);
    }

	//로드된 광고가 없으면 새로 로드
	 private static void loadFullAdIfMissing() {
		if (mInterstitialAd == null) {
			loadFullAd();
		}
	}

	/* 롬파일 삭제 */
	public static void delRomFile(String fileName){
		// The file is looked up by name in the app-specific external "roms" directory, and a
		// missing file is silently ignored.
		File file = new File(Common.getContext().getExternalFilesDir("roms") + "/"+ fileName);
		if( file.exists() ){
			file.delete();
			LogUtils.d("DEBUG00", "[delRomFile]  롬파일 삭제"+file);
		}
	}

	public static void createNotificationChannel(Context con) {
		try {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
				// The channel id comes from a resource, so notifications posted with that id land
				// in this channel; low importance means no sound by default.
				NotificationChannel channel = new NotificationChannel(
						Common.getContext().getString(R.string.default_notification_channel_id),
						con.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_LOW);

				channel.setDescription("푸시알림");
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				channel.enableLights(true);
				// Vibration pattern: start at once, vibrate 1000 ms, then pause 500 ms.
				channel.setVibrationPattern(new long[]{0, 1000, 500});
				channel.enableVibration(true);
				notificationManager.createNotificationChannel(channel);
			}
		} catch( NullPointerException e){
			// Failure here is only logged, so the app carries on without the channel.
			LogUtils.e("[Utils.createNotificationChannel]  채널생성 실패 : " + e);
			e.printStackTrace();
		}
	}


	/*
		서버에 없는 롬파일 서버로 전송하기
	 */
	public static void saveRomfileToServer(String romfile) {
		// delRomFile runs right after the request is started, without waiting for onResult, so the
		// local file is removed whatever the server replies.
		final SaveRomfileToServer biz = new SaveRomfileToServer(romfile);
		biz.request(new AbstractRequest.Callback() {
			@Override
			public int onResult(IResource res) {
				if(res.isSuccessed()) {
					SaveRomfileToServer request = (SaveRomfileToServer) res;
					LogUtils.d("DEBUG00","[Utils.UpdateGameCountRequest] 서버에 없는 롬파일 저장: " + request.result);
				}
				return 0;
			}
		});
		delRomFile(romfile);
	}


	/*
		gameList.json파일을 직접 읽습니다. root/assets 밑에 자폰  json파일
		직렬화해서 db에 저장합니다.
	 */
	public static void insertGameJsonFile(){
		if(Utils.mDbControl!=null) {
			Utils.mDbControl.open();
		}
		ArrayList<GameInfo> gameInfos = new ArrayList<>();

		AssetManager assets =Common.getContext().getAssets();
		try {
			// assets 폴더 밑에 있는 json 파일열기
			InputStream is = assets.open("jsons/gameList.json");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader=new BufferedReader(isr);

			//버퍼 만들어서 json 넣기
			StringBuffer buffer=new StringBuffer();
			String line=reader.readLine();

			while(line!=null){
				// The whole asset is read into memory before parsing, because JSONArray needs the
				// full text.
				buffer.append(line+"\n");
				line=reader.readLine();
			}
			reader.close();

			String json = buffer.toString();

			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			JSONObject jObject;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					jObject = jsonArray.getJSONObject(i);
					GameInfo gameInfo=null;
					try {
						// Each object must carry all seven keys with these types; if one is
						// missing or mistyped, the error is printed and a null entry is still
						// added to the list.
						gameInfo = new GameInfo(
								jObject.getInt("game_id"),
								jObject.getString("game_name"),
								jObject.getString("game_cate"),
								jObject.getString("game_rom"),
								jObject.getString("game_img"),
								jObject.getInt("game_cnt"),
								jObject.getInt("game_length")
						);

					} catch (Exception e) {
						e.printStackTrace();
					}
					gameInfos.add(gameInfo);
				}
			}

			// The database is closed only on this success path; an IOException or JSONException
			// jumps past it to the catch.
			LogUtils.d("DEBUG00","[Util] insertGameJsonFile() 서버통신 오류 json 파일 직접 입력수 : "+Utils.mDbControl.insertGameListDb(gameInfos));
			if(Utils.mDbControl!=null) {
				Utils.mDbControl.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}



	/*
		다운로드 할 zf파일 다운로드 주소
	 */
	public static String getDownLoadUrl(){
		Random rand = new Random();
		// nextInt(4) yields 0 to 3; 0 falls to the default case, so each of the four mirrors is
		// picked with probability 1/4.
		int index = rand.nextInt(4);
		String downUrl = null;
		// When Common.isNetworkTimeOut is set, the backup mirror set is used instead of the main
		// one.
		if (Common.isNetworkTimeOut){
			switch (index) {
				case 1:
					downUrl = "http://data2.backup-mirror.example/zips_m/";

					break;
				case 2:
					downUrl = "http://data3.backup-mirror.example/zips_m/";
					break;
				case 3:
					downUrl = "http://data4.backup-mirror.example/zips_m/";
					break;
				default:
					downUrl = "http://data.backup-mirror.example/zips_m/";
					break;

			}
		} else {
			switch (index) {
				case 1:
					downUrl = "http://data2.game-mirror.example/zips_m/";

					break;
				case 2:
					downUrl = "http://data3.game-mirror.example/zips_m/";
					break;
				case 3:
					downUrl = "http://data4.game-mirror.example/zips_m/";
					break;
				default:
					downUrl = "http://data1.game-mirror.example/zips_m/";
					break;

			}
		}
		LogUtils.d("DEBUG00","[Utils] downUrl : ".concat(downUrl));
		return downUrl;
	}

	/*
	* 태블릿인지 아닌지 판단
	* */
	public static boolean isTablet() {
		// The mask keeps only the screen-size bits of screenLayout, so other layout flags do not
		// affect the comparison.
		int size = Common.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	public static boolean isOverThreshold(String oldDateStr, String newDateStr) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date oldDate = sdf.parse(oldDateStr);
			Date newDate = sdf.parse(newDateStr);

			// Both dates are parsed as local midnight, and the integer division truncates: a
			// 25-day gap gives 25, which is true, while 19 days gives false. A new date earlier
			// than the old one gives a negative count, which is false, and a parse failure also
			// returns false.
			long diffInMillis = newDate.getTime() - oldDate.getTime();
			long diffInDays = diffInMillis / (1000 * 60 * 60 * 24);

			return diffInDays >= THRESHOLD_DAYS;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isValidPublicIp(String ip) {
		// 널, 빈 문자열, "0" 처리: 유효하지 않음
		if (ip == null || ip.isEmpty() || ip.equals("0") || ip.equals("0.0.0.0")) {
			return false;
		}

		// IPv4 형식 분리
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return false; // 정확히 4개의 숫자로 나뉘어야 함
		}

		try {
			// 각 부분이 0~255 숫자인지 검사
			for (String part : parts) {
				int num = Integer.parseInt(part);
				if (num < 0 || num > 255) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}

		// 첫 번째 옥텟으로 사설 IP 대역 필터링
		int firstOctet = Integer.parseInt(parts[0]);
		int secondOctet = Integer.parseInt(parts[1]);

		// 사설 IP 대역 체크: 10.x.x.x, 127.x.x.x, 192.168.x.x, 172.16.x.x ~ 172.31.x.x
		if (firstOctet == 10 ||
				firstOctet == 127 ||
				(firstOctet == 192 && secondOctet == 168) ||
				(firstOctet == 172 && secondOctet >= 16 && secondOctet <= 31)) {
			return false;
		}

		// 공인 IP는 여기까지 통과하면 유효
		return true;
	}
}
