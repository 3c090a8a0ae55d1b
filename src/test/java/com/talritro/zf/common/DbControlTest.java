/*
 * Opens DbControl on the app context before each test and closes it afterwards. The tests cover
 * three things: copying ROM lengths from the game table into the other tables, emptying the game
 * table along with its AUTOINCREMENT counter, and opening a version 1 database whose tables lack
 * the ROM length column.
 */
package com.talritro.zf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talritro.zf.AppTestBase;
import com.talritro.zf.data.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/** The local game tables. */
public class DbControlTest extends AppTestBase {
    private DbControl db;

    @Before
    public void openDb() {
        db = new DbControl(app).open();
    }

    @After
    public void closeDb() {
        db.close();
    }

    private static GameInfo game(int id, String name, String cate, long length) {
        // The ROM name, image path and count are all derived from the id, so game 1 has the ROM
        // g1.zip.
        return new GameInfo(id, name, cate, "g" + id + ".zip", "/img/g" + id + ".png", id, length);
    }

    @Test
    public void romLengthsAreCopiedFromTheGameTable() {
        ArrayList<GameInfo> table = new ArrayList<>();
        table.add(game(1, "게임 1", "액션", 5822));
        table.add(game(2, "게임 2", "액션", 0));
        db.insertGameListDb(table);
        // The second argument chooses the table. Table 2 is read back below as the favourites.
        db.insertGame(game(1, "게임 1", "액션", 0), 1);
        db.insertGame(game(1, "게임 1", "액션", 0), 2);
        db.insertGame(game(2, "게임 2", "액션", 77), 2);
        db.insertGame(game(3, "목록에 없는 게임", "액션", 12), 2);

        // Game 1 has length 5822 in the game table, so its rows in tables 1 and 2 get 5822. Game 2
        // keeps 77, because its game table length is 0. Game 3 keeps 12, because it is not in the
        // game table at all.
        db.updateRomfileLength();
        assertEquals(5822, db.fetchCategoryGame(0, 1).get(0).game_length);
        // In this test the favourites come back in reverse insertion order: game 3, then game 2,
        // then game 1.
        ArrayList<GameInfo> favourites = db.fetchCategoryGame(0, 2);
        assertEquals(12, favourites.get(0).game_length);
        assertEquals(77, favourites.get(1).game_length);
        assertEquals(5822, favourites.get(2).game_length);

        assertEquals("게임 1", db.getGameNameByRom("g1.zip"));
        assertNull(db.getGameNameByRom("none.zip"));
        assertNull(db.getGameNameByRom(""));
    }

    @Test
    public void resetEmptiesTheGameTableAndRestartsItsIds() {
        ArrayList<GameInfo> table = new ArrayList<>();
        table.add(game(1, "게임 1", "액션", 1));
        db.insertGameListDb(table);
        assertFalse(db.isGameListEmpty());
        // Reset returns true when it removed rows and false when the table was already empty.
        assertTrue(db.resetGameListTable());
        assertTrue(db.isGameListEmpty());
        assertFalse(db.resetGameListTable());

        // Opens the same database file directly to read sqlite_sequence, where SQLite keeps the
        // last AUTOINCREMENT value of each table. After the reset, the row for the game table is
        // still there with 0.
        SQLiteDatabase raw = app.openOrCreateDatabase("oldgamenara", Context.MODE_PRIVATE, null);
        try (Cursor seq = raw.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[]{DbControl.DATABASE_TABLE_GAMELIST})) {
            assertTrue(seq.moveToFirst());
            assertEquals(0, seq.getInt(0));
        } finally {
            raw.close();
        }
    }

    @Test
    public void versionOneDatabaseGainsTheRomLengthAndKeepsItsRows() {
        // DbControl's connection is closed and the file deleted, so the next open finds a database
        // built the old way. That means the three tables without a ROM length column, plus one
        // favourite row.
        db.close();
        app.deleteDatabase("oldgamenara");
        SQLiteDatabase old = app.openOrCreateDatabase("oldgamenara", Context.MODE_PRIVATE, null);
        for (String table : new String[]{DbControl.DATABASE_TABLE, DbControl.DATABASE_TABLE_FAVORIT, DbControl.DATABASE_TABLE_GAMELIST}) {
            old.execSQL("CREATE TABLE " + table + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER NOT NULL, "
                    + "game_name TEXT NOT NULL, game_cate TEXT NOT NULL, game_rom TEXT NOT NULL, game_img TEXT NOT NULL, game_cnt LONG default 0)");
        }
        old.execSQL("INSERT INTO " + DbControl.DATABASE_TABLE_FAVORIT + " (game_id, game_name, game_cate, game_rom, game_img, game_cnt) "
                + "VALUES (?, ?, ?, ?, ?, ?)", new Object[]{4, "블록 퍼즐", "퍼즐", "blocks.zip", "/img/blocks.png", 640});
        // Marking the file as version 1 makes the next DbControl open run its upgrade path.
        old.setVersion(1);
        old.close();

        db = new DbControl(app).open();
        ArrayList<GameInfo> favourites = db.fetchCategoryGame(0, 2);
        assertEquals(1, favourites.size());
        assertEquals("블록 퍼즐", favourites.get(0).game_name);
        // The old row survives the upgrade, and its new length reads as 0.
        assertEquals(0, favourites.get(0).game_length);
    }
}
