/*
 * Keeps one process-wide SQLiteOpenHelper, at schema version 1. savePlay upserts a drama row and
 * an episode row, and trimCache keeps the 500 most recently saved episodes. setLastPlay sets or
 * clears the text flag lastplay. clearCache empties the episodes but leaves the drama rows. Every
 * public write method is synchronized on the helper.
 */
package offense;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import j.drama.play.jowosdk.entity.DramaPlay;

/**
 * The JOWO SDK's play cache: videoinfo holds a drama's fields by vid, videoplay an episode's play
 * fields by "vid_dramaNum". Callers lock on the helper around their use of the database.
 */
public final class VideoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * This is the number of episode rows trimCache keeps.
     */
    private static final int MAX_PLAY_ROWS = 500;
    private static VideoDatabaseHelper instance;

    public static synchronized VideoDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is held, so the singleton keeps no Activity alive.
            instance = new VideoDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private VideoDatabaseHelper(Context context) {
        super(context, "jowo_video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column extra1 stores the horizontal cover (coverHor) in savePlay.
        db.execSQL("CREATE TABLE videoinfo (vid INTEGER PRIMARY KEY, dramaCount INTEGER, description TEXT,"
                + " name TEXT, cover TEXT, extra1 TEXT, isDubbing INTEGER)");
        // id is the key "vid_dramaNum", for example "7_3". lastplay holds the text '0' or '1'.
        db.execSQL("CREATE TABLE videoplay (id TEXT PRIMARY KEY, vid INTEGER, dramanum INTEGER, language TEXT,"
                + " fileid TEXT, expiretime INTEGER, savetime INTEGER, playersign TEXT, lastplay TEXT DEFAULT '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes both tables, so cached plays are fetched again rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS videoinfo");
        db.execSQL("DROP TABLE IF EXISTS videoplay");
        onCreate(db);
    }

    /** Stores the episode and its drama, saved now. */
    public synchronized void savePlay(DramaPlay play) {
        // savetime is stamped here, so trimCache orders rows by when this device stored them, not
        // by any server time.
        play.setSaveTime(System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        ContentValues info = new ContentValues();
        info.put("vid", play.getVid());
        info.put("dramaCount", play.getDramaCount());
        info.put("description", play.getDescription());
        info.put("name", play.getName());
        info.put("cover", play.getCover());
        info.put("extra1", play.getCoverHor());
        info.put("isDubbing", play.getIsDubbing());
        // CONFLICT_REPLACE deletes and reinserts a row with the same vid, so saving a second
        // episode of vid 7 overwrites vid 7's drama fields.
        db.insertWithOnConflict("videoinfo", null, info, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues episode = new ContentValues();
        episode.put("id", play.getVid() + "_" + play.getDramaNum());
        episode.put("vid", play.getVid());
        episode.put("dramanum", play.getDramaNum());
        episode.put("language", play.getLanguage());
        episode.put("fileid", play.getFileId());
        episode.put("expiretime", play.getExpireTime());
        episode.put("savetime", play.getSaveTime());
        episode.put("playersign", play.getPlayerSign());
        // The replaced episode row gets lastplay's default '0' again, because these values don't
        // include that column.
        db.insertWithOnConflict("videoplay", null, episode, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps only the newest episodes. */
    public synchronized void trimCache() {
        // For example, with 520 rows the subquery keeps the 500 ids with the newest savetime, and
        // the 20 oldest rows are deleted.
        getWritableDatabase().execSQL("DELETE FROM videoplay WHERE id NOT IN"
                + " (SELECT id FROM videoplay ORDER BY savetime DESC LIMIT ?)", new Object[]{MAX_PLAY_ROWS});
    }

    /** flag 0 clears the drama's last-played mark; 1 marks the episode as the one played last. */
    public synchronized void setLastPlay(int vid, int flag, int dramaNum) {
        SQLiteDatabase db = getWritableDatabase();
        if (flag == 0) {
            // Only flag 1 sets a mark, and it doesn't clear others, so moving the mark takes a 0
            // call for the drama before the 1 call.
            db.execSQL("UPDATE videoplay SET lastplay = '0' WHERE vid = ?", new Object[]{vid});
        } else {
            db.execSQL("UPDATE videoplay SET lastplay = '1' WHERE id = ?", new Object[]{vid + "_" + dramaNum});
        }
    }

    public synchronized void clearCache() {
        // Only episode rows go; videoinfo rows stay.
        getWritableDatabase().execSQL("DELETE FROM videoplay");
    }
}
