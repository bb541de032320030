/*
 * Reads, replaces and deletes the publish screens' drafts in the topic_draft table of the shared
 * forum database, through one instance made by getInstance. Each method opens its own database
 * reference through the base class and gives it back in a finally block, so calls need no setup or
 * order. A failure is printed and comes back as null or false rather than thrown.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.forum.android.model.TopicDraftModel;

/**
 * The drafts of the publish screens, one per draft id (each screen has its own), in the table
 * topic_draft.
 */
public class TopicDraftDBUtil extends BaseDBUtil {

	/**
	 * Made on the first getInstance call and kept after it, so the contexts of later calls are
	 * ignored.
	 */
	private static TopicDraftDBUtil topicDraftDBUtil;

	public TopicDraftDBUtil(Context context) {
		super(context);
	}

	public static TopicDraftDBUtil getInstance(Context context) {
		if (topicDraftDBUtil == null) {
			topicDraftDBUtil = new TopicDraftDBUtil(context);
		}
		return topicDraftDBUtil;
	}

	/**
	 * The draft stored under the id, or null when there is none.
	 */
	public TopicDraftModel getTopicDraft(long id) {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("topic_draft", null, "id=?", new String[] { String.valueOf(id) },
					null, null, null);
			// The id is the primary key, so at most one row matches, and an empty cursor means no
			// draft is stored.
			if (!cursor.moveToFirst()) {
				return null;
			}
			TopicDraftModel draft = new TopicDraftModel();
			draft.setId(id);
			// Columns are found by name, so this read does not depend on the table's column order.
			draft.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			draft.setContent(cursor.getString(cursor.getColumnIndex("content")));
			draft.setBoardId(cursor.getLong(cursor.getColumnIndex("board_id")));
			draft.setBoardName(cursor.getString(cursor.getColumnIndex("board_name")));
			draft.setVoteString(cursor.getString(cursor.getColumnIndex("vote_string")));
			return draft;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed before the database reference is given back, and this also
			// happens on the early null return.
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
	}

	/**
	 * Stores the draft under its id, in place of the one stored before.
	 */
	public boolean updateDraft(TopicDraftModel draft) {
		try {
			openWriteableDB();
			ContentValues values = new ContentValues();
			values.put("id", draft.getId());
			values.put("title", draft.getTitle());
			values.put("content", draft.getContent());
			values.put("board_id", draft.getBoardId());
			values.put("board_name", draft.getBoardName());
			values.put("vote_string", draft.getVoteString());
			// replaceOrThrow drops any row with the same id before inserting, so a null field here
			// stores NULL rather than keeping the old value.
			writableDatabase.replaceOrThrow("topic_draft", null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeWriteableDB();
		}
	}

	public boolean deleteDraft(long id) {
		try {
			openWriteableDB();
			// The count of deleted rows is not read, so true also comes back when no draft had
			// that id.
			writableDatabase.delete("topic_draft", "id=?", new String[] { String.valueOf(id) });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeWriteableDB();
		}
	}
}
