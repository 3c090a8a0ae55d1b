/*
 * Serializable holder for one game's fields, all set once by the constructor; unlike GameInfo it
 * has no check flag, getters or builder, only the data itself.
 */
package com.talritro.zf.data;

import java.io.Serializable;

public class GameObj implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int game_id;
	public String game_name;
	public String game_cate;
	public String game_rom;
	public String game_img;
	public long game_cnt;
	public long game_length;
	
	public GameObj(int game_id, String game_name, String game_cate, String game_rom, String game_img, long game_cnt, long game_length) {
		this.game_id = game_id;
		this.game_name = game_name;
		this.game_cate = game_cate;
		this.game_rom = game_rom;
		this.game_img = game_img;
		this.game_cnt = game_cnt;
		this.game_length = game_length;
	}

}
