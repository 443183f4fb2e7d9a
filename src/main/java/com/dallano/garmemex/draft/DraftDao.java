/*
 * Reads, saves and deletes three kinds of draft text in SQLite: comments on your own photos keyed
 * by myuid and photoid, comments on another user's photo keyed by myuid, otheruid and photoid, and
 * chat drafts keyed by myuid and otheruid. Each method opens the database, does one query, insert
 * or delete, and closes it in finally; exceptions are printed and swallowed, so finders then
 * return null and writers do nothing. Saving always inserts and never updates, so saving twice for
 * one key leaves two rows, and the finders return the last one they read.
 */
package com.dallano.garmemex.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dallano.garmemex.draft.model.ChatDraft;
import com.dallano.garmemex.draft.model.CommentEntity;
import com.dallano.garmemex.draft.model.PhotoCommentDraft;
import com.dallano.garmemex.logs.Logger;

public class DraftDao {
    /**
     * Set once in the constructor from DatabaseHelper.getInstance and used by every method to open
     * the database.
     */
    private DatabaseHelper databaseHelper = null;

    public DraftDao(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * 获取我的照片评论草稿，如果没有返回null
     *
     * @param myuid
     * @param photoid
     */
    public CommentEntity findMyPhotoCommentDraft(String myuid, String photoid) {
        CommentEntity cEntity = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // Empty or null keys return null before the database is opened.
            if (TextUtils.isEmpty(myuid) || TextUtils.isEmpty(photoid)) {
                return cEntity;
            }
            db = databaseHelper.getReadableDatabase();
            cursor = db.query("wzzn_garmemex_my_photocommnet_draft_table", new String[]{
                    "myuid", "photoid", "commentcontent"}, "myuid=? and photoid= ?", new String[]{myuid, photoid}, null, null, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and null is returned. With several matching rows each one overwrites
            // cEntity, so the last row read wins; a row whose myuid is null stops the scan.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) == null) {
                    break;
                }
                cEntity = new CommentEntity();
                cEntity.setMyUid(cursor.getString(0));
                cEntity.setPhotoId(cursor.getString(1));
                cEntity.setCommentContent(cursor.getString(2));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The database is closed after every call, so the next method reopens it through
                // the helper.
                db.close();
            }
        }
        return cEntity;
    }

    /**
     * 获取照片评论草稿，如果没有返回null
     *
     * @param myuid
     * @param otheruid
     * @param photoid
     */
    public PhotoCommentDraft findPhotoCommentDraft(String myuid, String otheruid, String photoid) {
        PhotoCommentDraft draft = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            if (TextUtils.isEmpty(myuid) || TextUtils.isEmpty(otheruid) || TextUtils.isEmpty(photoid)) {
                return draft;
            }
            db = databaseHelper.getReadableDatabase();
            cursor = db.query("wzzn_garmemex_photocommnet_draft_table", new String[]{
                    "myuid", "otheruid", "photoid", "commentcontent"},
                    "myuid=? and otheruid=? and photoid= ?", new String[]{myuid, otheruid, photoid}, null, null, null);
            cursor.moveToFirst();
            // Same scan as findMyPhotoCommentDraft: the last matching row is returned, and a null
            // myuid stops the loop.
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) == null) {
                    break;
                }
                draft = new PhotoCommentDraft();
                draft.setMyUid(cursor.getString(0));
                draft.setOtherUid(cursor.getString(1));
                draft.setPhotoId(cursor.getString(2));
                draft.setCommentContent(cursor.getString(3));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return draft;
    }

    /**
     * 保存照片评论草稿
     *
     * @param draft
     */
    public void savePhotoCommentDraft(PhotoCommentDraft draft) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("myuid", draft.getMyUid());
            cv.put("otheruid", draft.getOtherUid());
            cv.put("photoid", draft.getPhotoId());
            cv.put("commentcontent", draft.getCommentContent());
            // insert returns the new row id or -1 on failure, which is only logged;
            // "photocomment_id" is the column SQLite would set to NULL if cv were empty, which it
            // is not here.
            Logger.debug("mytag", "insert" + db.insert("wzzn_garmemex_photocommnet_draft_table", "photocomment_id", cv));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 保存我的照片评论草稿
     *
     * @param comm
     */
    public void saveMyPhotoCommentDraft(CommentEntity comm) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("myuid", comm.getMyUid());
            cv.put("photoid", comm.getPhotoId());
            cv.put("commentcontent", comm.getCommentContent());
            // A null column hack is enough because cv always holds three entries; a second save
            // for the same myuid and photoid adds another row.
            Logger.debug("mytag", "insert" + db.insert("wzzn_garmemex_my_photocommnet_draft_table", null, cv));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除个人评论草稿
     *
     * @param myuid
     * @param photoid
     */
    public void deleteMyPhotoCommentDraft(String myuid, String photoid) {
        SQLiteDatabase db = null;
        try {
            // Returns without touching the database when a key is empty; otherwise every row
            // matching both keys is removed, including duplicates from repeated saves.
            if (TextUtils.isEmpty(myuid) || TextUtils.isEmpty(photoid)) {
                return;
            }
            db = databaseHelper.getWritableDatabase();
            db.delete("wzzn_garmemex_my_photocommnet_draft_table", " myuid=? and photoid= ? ",
                    new String[]{myuid, photoid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除照片评论草稿
     *
     * @param myuid
     * @param otheruid
     * @param photoid
     */
    public void deletePhotoCommentDraft(String myuid, String otheruid, String photoid) {
        SQLiteDatabase db = null;
        try {
            // All three keys must be non-empty; the delete then removes every matching row.
            if (TextUtils.isEmpty(myuid) || TextUtils.isEmpty(otheruid) || TextUtils.isEmpty(photoid)) {
                return;
            }
            db = databaseHelper.getWritableDatabase();
            db.delete("wzzn_garmemex_photocommnet_draft_table", " myuid=? and otheruid=? and photoid= ? ",
                    new String[]{myuid, otheruid, photoid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public ChatDraft findChatDraft(ChatDraft chatDraft) {
        ChatDraft draft = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            // Only the two ids of chatDraft are used for the lookup; its content is ignored, and a
            // new ChatDraft or null is returned.
            if (TextUtils.isEmpty(chatDraft.getMyUid()) || TextUtils.isEmpty(chatDraft.getOtherUid())) {
                return draft;
            }
            db = databaseHelper.getReadableDatabase();
            cursor = db.query("wzzn_garmemex_chat_draft_table", new String[]{
                    "myuid", "otheruid", "chat_draft_content"}, "myuid=? and otheruid=?",
                    new String[]{chatDraft.getMyUid(), chatDraft.getOtherUid()}, null, null, null);
            cursor.moveToFirst();
            // Same scan as the photo finders: the last matching row wins and a null myuid stops
            // it.
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) == null) {
                    break;
                }
                draft = new ChatDraft();
                draft.setMyUid(cursor.getString(0));
                draft.setOtherUid(cursor.getString(1));
                draft.setContent(cursor.getString(2));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return draft;
    }

    public void saveChatDraft(ChatDraft chatDraft) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("myuid", chatDraft.getMyUid());
            cv.put("otheruid", chatDraft.getOtherUid());
            cv.put("chat_draft_content", chatDraft.getContent());
            // Like the photo drafts this always inserts, so repeated saves for one pair leave
            // several rows until deleteChatDraft removes them all.
            Logger.debug("mytag", "saveChatDraft insert" + db.insert("wzzn_garmemex_chat_draft_table", "chat_draft_id", cv));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteChatDraft(ChatDraft chatDraft) {
        SQLiteDatabase db = null;
        try {
            // Both ids must be non-empty; the delete then removes every row for the pair.
            if (TextUtils.isEmpty(chatDraft.getMyUid()) || TextUtils.isEmpty(chatDraft.getOtherUid())) {
                return;
            }
            db = databaseHelper.getWritableDatabase();
            db.delete("wzzn_garmemex_chat_draft_table", " myuid=? and otheruid=?",
                    new String[]{chatDraft.getMyUid(), chatDraft.getOtherUid()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
