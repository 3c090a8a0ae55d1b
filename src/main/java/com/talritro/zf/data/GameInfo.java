/*
 * Holds one game's record (id, name, category, rom, image, a count and a length) plus a mutable
 * check flag used for selection. Instances come either from the seven-argument constructor or from
 * the nested Builder, whose chained setters fill public fields that the Builder-taking constructor
 * then copies. Neither constructor sets isCheck, so every new instance starts unchecked. The
 * fields are public, so callers may read or change them directly as well as through the getters.
 */
package com.talritro.zf.data;

public class GameInfo {

	public int game_id;
	public String game_name;
	public String game_cate;
	public String game_rom;
	public String game_img;
	public long game_cnt;
	/**
	 * Selection flag changed through setCheck; the favourites list reads it to decide which
	 * entries to delete. Not set by either constructor, so it starts false.
	 */
	public boolean isCheck;
	public long game_length;
	
	public GameInfo(int game_id, String game_name, String game_cate, String game_rom, String game_img, long game_cnt, long game_length) {
		this.game_id = game_id;
		this.game_name = game_name;
		this.game_cate = game_cate;
		this.game_rom = game_rom;
		this.game_img = game_img;
		this.game_cnt = game_cnt;
		this.game_length = game_length;
	}

	public int getGame_id() {
		return game_id;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getGame_cate() {
		return game_cate;
	}

	public String getGame_rom() {
		return game_rom;
	}

	public String getGame_img() {
		return game_img;
	}

	public long getGame_cnt() {
		return game_cnt;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		this.isCheck = check;
	}

	public long getGame_length() {
		return game_length;
	}

	/**
	 * Copies the Builder's values once, at build time; later setter calls on the same Builder do
	 * not reach this instance.
	 */
	public GameInfo(Builder builder) {
		game_id = builder.getGame_id();
		game_name = builder.getGame_name();
		game_cate = builder.getGame_cate();
		game_rom = builder.getGame_rom();
		game_img = builder.getGame_img();
		game_cnt = builder.getGame_cnt();
		game_length = builder.getGame_length();
	}
	
	/**
	 * Each setter returns this so calls can be chained before build(); any field left unset keeps
	 * its Java default, 0 for the numbers and null for the strings.
	 */
	public static class Builder {
		public int game_id;
		public String game_name;
		public String game_cate;
		public String game_rom;
		public String game_img;
		public long game_cnt;
		public long game_length;
		
		public Builder() { }
		
		/**
		 * Each call makes a new GameInfo, so one Builder can produce several instances, each
		 * holding the values present at that moment.
		 */
		public GameInfo build() {
			return new GameInfo(this);
		}
		
		public int getGame_id() {
			return game_id;
		}

		public String getGame_name() {
			return game_name;
		}

		public String getGame_cate() {
			return game_cate;
		}

		public String getGame_rom() {
			return game_rom;
		}

		public String getGame_img() {
			return game_img;
		}

		public long getGame_cnt() {
			return game_cnt;
		}
		
		public long getGame_length() {
			return game_length;
		}

		public Builder setGame_id(int game_id) {
			this.game_id = game_id;
			return this;
		}

		public Builder setGame_name(String game_name) {
			this.game_name = game_name;
			return this;
		}

		public Builder setGame_cate(String game_cate) {
			this.game_cate = game_cate;
			return this;
		}

		public Builder setGame_rom(String game_rom) {
			this.game_rom = game_rom;
			return this;
		}

		public Builder setGame_img(String game_img) {
			this.game_img = game_img;
			return this;
		}

		public Builder setGame_cnt(long game_cnt) {
			this.game_cnt = game_cnt;
			return this;
		}

		public Builder setGame_length(long game_length) {
			this.game_length = game_length;
			return this;
		}
	}
}
