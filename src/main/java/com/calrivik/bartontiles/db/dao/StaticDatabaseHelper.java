package com.calrivik.bartontiles.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrivik.bartontiles.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The read-only content database (Constants.STATIC_DB_NAME): levels, lessons, steps
 * (procedures), tray tiles, words and palletes. It is built from SQL files shipped in the assets:
 * first the schema, then the seed.
 */
public class StaticDatabaseHelper extends SQLiteOpenHelper {

	private static final String SCHEMA_FILE = "static_schema.sql";
	private static final String SEED_FILE = "static_seed.sql";
	/**
	 * Tables of the schema file, dropped on an upgrade so a newer app version rebuilds its content.
	 */
	private static final String[] TABLES = { "ZLEVELS", "ZLESSONS", "ZPROCEDURES", "ZTILES",
			"ZWORDS", "ZWORDTILES", "ZWORDPALLETES", "ZPROCEDUREPALLETES" };

	private final Context context;

	public StaticDatabaseHelper(Context context) {
		super(context, Constants.STATIC_DB_NAME, null, Constants.dbVersion);
		this.context = context;
	}

	/**
	 * Runs the schema and the seed in one transaction; a failing statement throws and nothing is
	 * kept, so the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		runScript(db, SCHEMA_FILE);
		runScript(db, SEED_FILE);
	}

	/**
	 * The content belongs to the app version, so an upgrade replaces it entirely.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	/**
	 * Splits the file at a ";" that ends a line and runs each statement. Lines starting with "--"
	 * are comments.
	 */
	private void runScript(SQLiteDatabase db, String assetName) {
		String script = readAsset(assetName);
		StringBuilder lines = new StringBuilder();
		for (String line : script.split("\r?\n")) {
			if (!line.trim().startsWith("--")) {
				lines.append(line).append('\n');
			}
		}
		for (String statement : lines.toString().split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	private String readAsset(String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read asset " + assetName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to release
				}
			}
		}
	}

	/**
	 * Opens the database, building it from the assets on first use; SQLiteOpenHelper.close()
	 * releases it. It is opened writable because SQLiteOpenHelper can only create or upgrade
	 * through a writable handle.
	 */
	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

}
