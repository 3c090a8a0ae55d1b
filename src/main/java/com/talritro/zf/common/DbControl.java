/*
 * Wraps an SQLite database with three tables that share one schema: DATABASE_TABLE (read as the
 * play list in updateRomfileLength), a favorites table and a full game-list table. Callers build a
 * DbControl, call open() before any query and close() when done, since mDb stays null until
 * open(). Every method with a tab argument uses DATABASE_TABLE when tab is 1 and the favorites
 * table for any other value. The game list is refilled with resetGameListTable followed by
 * insertGameListDb and read a page at a time. updateRomfileLength copies ROM lengths from the game
 * list into the other two tables.
 */
package com.talritro.zf.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talritro.zf.R;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.data.GameObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 디비 컨트롤 클래스
 */
public class DbControl {

    /**
     * These names match the CREATE statements below. The fetch methods read cursor columns by
     * index in the order of their projections, so a projection and its getters must be changed
     * together.
     */
    public static final String GAME_ID_COLUMN = "game_id";
    public static final String GAME_NAME_COLUMN = "game_name";
    public static final String CATEGORY_COLUMN = "game_cate";
    public static final String ROM_NAME_COLUMN = "game_rom";
    public static final String GAME_IMG_COLUMN = "game_img";
    public static final String COUNT_COLUMN = "game_cnt";
    public static final String LENGTH_COLUMN = "game_length";

    private static final String DATABASE_NAME = "oldgamenara";

    public static final String DATABASE_TABLE="oldgamenara_table";
    public static final String DATABASE_TABLE_FAVORIT="oldgamenara_favorit_table";
    public static final String DATABASE_TABLE_GAMELIST="oldgamenara_gamelist_table";
    /**
     * SQLiteOpenHelper compares this with the stored version; raising it runs onUpgrade on
     * existing databases, and onUpgrade only knows how to add game_length.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Static and replaced by every constructor. Index 0 is treated as "all categories" (the
     * category > 0 checks), and any index from 1 upward must be below the array length or the
     * lookup throws.
     */
    public static String[] cateAry = new String[]{};
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;
    private SimpleDateFormat dateFormat;

    /**
     * Builds and migrates the three tables on the first getWritableDatabase call made by open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The AUTOINCREMENT id column records insertion order, which the fetches sort by, and
         * creates the SQLITE_SEQUENCE row that resetGameListTable rewrites.
         */
        private static final String DATABASE_oldgamenara_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DATABASE_TABLE
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER NOT NULL, "
                + "game_name TEXT NOT NULL, game_cate TEXT NOT NULL,"
                + "game_rom TEXT NOT NULL,game_img TEXT NOT NULL,game_cnt LONG default 0,game_length LONG default 0)";
        private static final String DATABASE_oldgamenara_favorit_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DATABASE_TABLE_FAVORIT
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER NOT NULL, "
                + "game_name TEXT NOT NULL, game_cate TEXT NOT NULL,"
                + "game_rom TEXT NOT NULL,game_img TEXT NOT NULL,game_cnt LONG default 0,game_length LONG default 0)";
        private static final String DATABASE_oldgamenara_gamelist_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + DATABASE_TABLE_GAMELIST
                + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER NOT NULL, "
                + "game_name TEXT NOT NULL, game_cate TEXT NOT NULL,"
                + "game_rom TEXT NOT NULL,game_img TEXT NOT NULL,game_cnt LONG default 0,game_length LONG default 0)";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.d("DEBUG00", "[DbControl] DATABASE_oldgamenara_TABLE_CREATE");
            // create table
            db.execSQL(DATABASE_oldgamenara_TABLE_CREATE);
            // A fresh install gets all three tables at the current schema here, so onUpgrade never
            // runs for it.
            db.execSQL(DATABASE_oldgamenara_favorit_TABLE_CREATE);
            db.execSQL(DATABASE_oldgamenara_gamelist_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 데이타베이스 버전이 바뀌었을때
            if (oldVersion < newVersion) {
                // On a version-1 database the three ALTERs add game_length with the default 0. If
                // any of them throws (for example because the column already exists), the catch
                // drops all three tables and recreates them empty, losing saved favorites and play
                // history as well as the game list.
                try{
                    db.execSQL("ALTER TABLE "+DATABASE_TABLE+" ADD COLUMN game_length LONG default 0");
                    db.execSQL("ALTER TABLE "+DATABASE_TABLE_FAVORIT+" ADD COLUMN game_length LONG default 0");
                    db.execSQL("ALTER TABLE "+DATABASE_TABLE_GAMELIST+" ADD COLUMN game_length LONG default 0");
                    LogUtils.e(Constants.LOG_TAG, "[DbControl] onUpgrade  :  ALTER TABLE "+DATABASE_TABLE+" ADD COLUMN game_length LONG default 0");
                }catch (SQLException e){
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORIT);
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GAMELIST);
                    onCreate(db );
                }
            }

        }
    }

    /**
     * Only loads the category names; no database is opened until open().
     */
    public DbControl(Context ctx) {
        this.mCtx = ctx;
        this.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        cateAry = ctx.getResources().getStringArray(R.array.slidingtab);
    }

    /**
     * Builds a new helper on every call. getWritableDatabase triggers onCreate or onUpgrade when
     * needed and throws if the database cannot be opened.
     */
    public DbControl open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    public void beginTransAction(){mDb.beginTransaction();}

    /**
     * count(*) returns exactly one row, even on an empty table, so moveToFirst and getInt(0) need
     * no guard.
     */
    public boolean isGameListEmpty() {
        Cursor cursor = mDb.rawQuery("SELECT count(*) FROM " + DATABASE_TABLE_GAMELIST, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        LogUtils.d(Constants.LOG_TAG, "[DbControl] isEmpty() : " + count);
        return count == 0;
    }

    /**
     * Deleting with a null where clause removes every row and returns how many were removed.
     * Resetting the sequence makes the next insert get id 1 again. Returns false when the table
     * was already empty, even though the reset still ran.
     */
    public boolean resetGameListTable() {
        /** 기존 게임리스트 삭제  */
        int resetResult = mDb.delete(DbControl.DATABASE_TABLE_GAMELIST, null, null);
        // 시퀀스 0으로 리셋.
        mDb.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 0 WHERE name = '" + DATABASE_TABLE_GAMELIST + "'");

        LogUtils.d("DEBUG00", "[DbControl] resetGameListTable() resetResult : " + resetResult + "   /  Seq 0으로 리셋");
        return resetResult >0;
    }

    /**
     * Inserts every non-null entry inside one transaction, so they commit together; an exception
     * before setTransactionSuccessful rolls all of them back in endTransaction. The return value
     * is the loop index after the loop, which equals the list size: a list of 3 with one null
     * entry returns 3 but writes 2 rows. A failed insert returns -1 without throwing and is also
     * counted.
     */
    public long insertGameListDb(ArrayList<GameInfo> downLists) {
        ArrayList<GameInfo> buff = new ArrayList<GameInfo>();
        int i=0;
        buff.addAll(downLists);
        LogUtils.d(Constants.LOG_TAG, "[DbControl] insertGameListDb() : " + downLists);

        // 트랜젝션 사용
        mDb.beginTransaction();
        try {
            for (i = 0; i < buff.size(); i++) {
                GameInfo gameInfo = buff.get(i);
                if (gameInfo != null) {
                    ContentValues values = new ContentValues();
                    values.put(GAME_ID_COLUMN, gameInfo.game_id);
                    values.put(GAME_NAME_COLUMN, gameInfo.game_name);
                    values.put(CATEGORY_COLUMN, gameInfo.game_cate);
                    values.put(ROM_NAME_COLUMN, gameInfo.game_rom);
                    values.put(GAME_IMG_COLUMN, gameInfo.game_img);
                    values.put(COUNT_COLUMN, gameInfo.game_cnt);
                    values.put(LENGTH_COLUMN, gameInfo.game_length);

                    mDb.insert(DATABASE_TABLE_GAMELIST, null, values);
                }
            }
            mDb.setTransactionSuccessful();
        }finally {
            mDb.endTransaction();
        }
        return i;
    }

    /**
     * page is 1-based; page 0 gives a negative offset. A non-empty title takes precedence, so with
     * both title "mario" and category 2 only the name filter is applied. Rows come back in id
     * order, which is the download order after a reset.
     */
    public ArrayList<GameInfo> fetchCategoryGameList(int category, String title, int limit, int page) {
        String where="";
        String[] whereArgs = null;
        ArrayList<GameInfo> games = new ArrayList<GameInfo>();

        /**
         *  예) 페이지가 1페이지이고 리미트 150이면
         *	 	  0 부터 150건을 가져온다. SELECT * FROM TableName LIMIT 0,150
         *	 	2페이지이고 리미트 150이면
         *	 	  150부터 150건을 가져온다. SELECT * FROM TableName LIMIT 150,150
         *		3페이지이고 리미트 150이면
         *	 	  300부터 150건을 가져온다. SELECT * FROM TableName LIMIT 300,150
         */
        String _limit = (page-1) * limit + ", " + limit;

        /** 카테고리 없을 경우(전체) 게임리스트 리턴. */
        if (!TextUtils.isEmpty(title)) {
            where = " 1 AND " + GAME_NAME_COLUMN + " like ?";
            // The title is bound as an argument rather than concatenated, so quotes in it need no
            // escaping, but % or _ typed by the user still act as LIKE wildcards.
            whereArgs = new String[] { "%" + title + "%" };
        } else if (category > 0) {
            where = " 1 AND " + CATEGORY_COLUMN + " = '" + cateAry[category] + "' ";
        } else {
            where = " 1 ";
        }

        LogUtils.d(Constants.LOG_TAG, "[DbControl] fetchCategoryGameList where : " + where + "     category  :" + category + "     searchText  :" + title);

        /** 간단한 Select Query  */
        Cursor cursor = mDb.query(
                DATABASE_TABLE_GAMELIST,
                new String[] { GAME_ID_COLUMN,
                        GAME_NAME_COLUMN, CATEGORY_COLUMN, ROM_NAME_COLUMN,
                        GAME_IMG_COLUMN, COUNT_COLUMN, LENGTH_COLUMN },
                where, whereArgs, null, null, "id ASC", _limit);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                // The getter indices 0 to 6 follow the projection order above.
                GameInfo game = new GameInfo.Builder().setGame_id(cursor.getInt(0))
                        .setGame_name(cursor.getString(1))
                        .setGame_cate(cursor.getString(2))
                        .setGame_rom(cursor.getString(3))
                        .setGame_img(cursor.getString(4))
                        .setGame_cnt(cursor.getLong(5))
                        .setGame_length(cursor.getLong(6))
                        .build();

                games.add(game);
            }
            cursor.close();
        }
        return games;
    }

    /**
     * Adds a row without checking for an existing game_id, so repeated calls create duplicate
     * rows; isGameList is the check a caller can make first. Returns the new row id, or -1 if the
     * insert failed.
     */
    public long insertGame(GameInfo gameInfo, int tab) {
        String curTable;
        if(tab== 1) {
            curTable = DATABASE_TABLE;
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }
        LogUtils.d(Constants.LOG_TAG, "[DbControl] insertGame() : " + gameInfo.game_name + " / " + gameInfo.game_cate +" / "+gameInfo.game_rom + " / "+gameInfo.game_cnt);
        ContentValues values = new ContentValues();
        values.put(GAME_ID_COLUMN, gameInfo.game_id);
        values.put(GAME_NAME_COLUMN, gameInfo.game_name);
        values.put(CATEGORY_COLUMN, gameInfo.game_cate);
        values.put(ROM_NAME_COLUMN, gameInfo.game_rom);
        values.put(GAME_IMG_COLUMN, gameInfo.game_img);
        values.put(COUNT_COLUMN, gameInfo.game_cnt);
        values.put(LENGTH_COLUMN, gameInfo.game_length);
        return mDb.insert(curTable, null, values);
    }

    //디비의 게임리스트에서 romFileLength를 가져온다.
    public void updateRomfileLength(){
        //즐겨찾기 테이블부터
        Cursor cursor = mDb.query(
                DATABASE_TABLE_FAVORIT,
                new String[] { ROM_NAME_COLUMN },
                null, null, null, null, null,null);

        // Each favorites row costs one lookup in the game list and, when a positive length is
        // found, one update of every row with that ROM name, so a ROM that appears twice is
        // updated twice with the same value.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LogUtils.d(Constants.LOG_TAG, "[DbControl] 즐겨찾기 updateRomfileLength " + cursor.getString(0));
                updateRomFileLengthTable(cursor.getString(0),DbControl.DATABASE_TABLE_FAVORIT);
            }
            cursor.close();
        }

        //플레이리스트 테이블
        Cursor cursor2 = mDb.query(
                DATABASE_TABLE,
                new String[] { ROM_NAME_COLUMN,LENGTH_COLUMN },
                null, null, null, null, null,null);

        // LENGTH_COLUMN is selected here too, but only column 0, the ROM name, is read.
        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                LogUtils.d(Constants.LOG_TAG, "[DbControl] 플레이 updateRomfileLength " + cursor2.getString(0));
                updateRomFileLengthTable(cursor2.getString(0),DbControl.DATABASE_TABLE);
            }
            cursor2.close();
        }
    }

    /**
     * The update writes to the given table, while the lookup always reads the gamelist table.
     */
    public void updateRomFileLengthTable(String romName,String table){
        String where = ROM_NAME_COLUMN+" = ?";
        // The match is on ROM name, not game_id, so a game whose ROM name changed in the game list
        // gets no length.
        Cursor cursor = mDb.query(
                DATABASE_TABLE_GAMELIST,
                new String[] { LENGTH_COLUMN},
                where, new String[] { romName }, null, null, null,null);
        if (cursor != null) {
            // A rom with no gamelist row is left as it is. Only a positive length is written, so a
            // zero in the gamelist never overwrites a known length. Only the first matching
            // gamelist row is read, and every row with that rom name in the target table is updated.
            if(cursor.moveToNext() && cursor.getLong(0)>0){
                ContentValues values = new ContentValues();
                values.put(DbControl.LENGTH_COLUMN, cursor.getLong(0));
                mDb.update(table, values,  ROM_NAME_COLUMN + " = ? ", new String[] { romName });
                LogUtils.e(Constants.LOG_TAG, "[DbControl] updateRomFileLengthTable " + cursor.getLong(0));
            }
            cursor.close();
        }
    }

    /**
     * Same as the GameInfo overload, with the same table choice, no duplicate check and the same
     * return value.
     */
    public long insertGame(GameObj gameObj, int tab) {
        String curTable;
        if(tab== 1) {
            curTable = DATABASE_TABLE;
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }

        LogUtils.d(Constants.LOG_TAG, "[DbControl] insertGame() : " + gameObj.game_name + " / " + gameObj.game_cate +" / "+gameObj.game_rom + " / "+gameObj.game_cnt);

        ContentValues values = new ContentValues();
        values.put(GAME_ID_COLUMN, gameObj.game_id);
        values.put(GAME_NAME_COLUMN, gameObj.game_name);
        values.put(CATEGORY_COLUMN, gameObj.game_cate);
        values.put(ROM_NAME_COLUMN, gameObj.game_rom);
        values.put(GAME_IMG_COLUMN, gameObj.game_img);
        values.put(COUNT_COLUMN, gameObj.game_cnt);
        values.put(LENGTH_COLUMN, gameObj.game_length);

        return mDb.insert(curTable, null, values);
    }

    /**
     * Requires a prior open(); mDb and mDbHelper are null before it. After close, open() must be
     * called again before any further query.
     */
    public void close() {
        mDb.close();
        SQLiteDatabase.releaseMemory();
        mDbHelper.close();
    }



    /**
     * Returns all matching rows, newest first (id DESC), with no paging. For category 0 or below
     * the empty where string makes the query run with no WHERE clause, so every row in the chosen
     * table is returned.
     */
    public ArrayList<GameInfo> fetchCategoryGame(int category, int tab) {

        String where;
        ArrayList<GameInfo> games = new ArrayList<GameInfo>();
        String curTable;
        if(tab== 1){
            curTable = DATABASE_TABLE;
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }
        // 카테고리 전체 일 경우
        if (category > 0) {
            where = CATEGORY_COLUMN + " = '" + cateAry[category] + "'";
        } else {
            where = "";
        }

        LogUtils.d(Constants.LOG_TAG, "[DbControl] where : " + where + "     category  :" + category);


        Cursor cursor = mDb.query(
                curTable,
                new String[] { GAME_ID_COLUMN,
                        GAME_NAME_COLUMN, CATEGORY_COLUMN, ROM_NAME_COLUMN,
                        GAME_IMG_COLUMN,COUNT_COLUMN,LENGTH_COLUMN},
                where, null, null, null, "id DESC", null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                LogUtils.d(Constants.LOG_TAG, "[DbControl] fetchCategoryContent " + cursor.getString(1) + "+ cursor.getString(2)" + cursor.getString(2));
                GameInfo game = new GameInfo.Builder()
                        .setGame_id(cursor.getInt(0))
                        .setGame_name(cursor.getString(1))
                        .setGame_cate(cursor.getString(2))
                        .setGame_rom(cursor.getString(3))
                        .setGame_img(cursor.getString(4))
                        .setGame_cnt(cursor.getLong(5))
                        .setGame_length(cursor.getLong(6))
                        .build();
                games.add(game);
            }
            cursor.close();
        }
        LogUtils.d(Constants.LOG_TAG, "[DbControl] gamelist : " + games);
        return games;
    }

    /**
     * Removes every row with that game_id in the chosen table, including duplicates, and reports
     * true if at least one was deleted.
     */
    public boolean deleteGameList(int game_id, int tab) {

        LogUtils.d(Constants.LOG_TAG, "[deleteGameList] 테이블에서 삭제");
        String curTable;
        if(tab== 1){
            curTable = DATABASE_TABLE;
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }

        /** 간단한 Delete Query  */
        return mDb.delete(curTable, GAME_ID_COLUMN + " = " + game_id, null) > 0;
    }
    //리스트의 아이디를 받아서 삭제한다.
    public boolean deleteGameListString(String deleteList, int tab){
        // deleteList is placed verbatim after "in", so the caller must pass a bracketed list:
        // "(3,7,12)" yields game_id in (3,7,12).
        String curTable;
        if(tab== 1){
            curTable = DATABASE_TABLE;
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }
        return mDb.delete(curTable, GAME_ID_COLUMN + " in " + deleteList, null) > 0;
    }

    /** 해당 테이블에 game_id 가 있으면 true 리턴 */
    public Boolean isGameList(int game_id, int tab) {

        // For tab 1 this also sends a game-count update to the server on every call, before the
        // lookup and whatever its result.
        String curTable;
        if(tab== 1){
            curTable = DATABASE_TABLE;
            Utils.updateGameCountToServer(game_id); // 게임카운트 올리기
        }else {
            curTable = DATABASE_TABLE_FAVORIT;
        }

        Cursor cursor = mDb.rawQuery("select game_id from " + curTable + " where game_id = " + game_id, null);

        // moveToFirst is true when at least one row matches; the cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Matches only game-list rows whose category text is exactly '대전'. String.valueOf turns a null
     * romName into the text "null", so a null search looks for a ROM of that name rather than
     * throwing.
     */
    public Boolean isFightGame(String romName){
        Cursor cursor = mDb.rawQuery("select game_id from " + DATABASE_TABLE_GAMELIST + " where game_rom = ? and game_cate = '대전'", new String[] { String.valueOf(romName) });

        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) cursor.close();
        return false;
    }

    /**
     * Returns null for a null or empty ROM name or when nothing matches; when several rows share
     * the ROM name the first row the cursor yields is used, in no set order. The finally block
     * closes the cursor even when the name is returned.
     */
    public String getGameNameByRom(final String romName) {
        if (TextUtils.isEmpty(romName)) {
            return null;
        }
        Cursor cursor = mDb.query(
                DATABASE_TABLE_GAMELIST,
                new String[] { GAME_NAME_COLUMN },
                ROM_NAME_COLUMN + " = ?",
                new String[] { romName },
                null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

}
