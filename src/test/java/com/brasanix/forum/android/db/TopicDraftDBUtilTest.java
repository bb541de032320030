/*
 * Checks the draft store on the device: a draft is found only under its own id, and a second
 * updateDraft with the same id replaces the first rather than adding one. The vote string survives
 * storage with its non-ASCII character, and deleteDraft leaves nothing behind.
 */
package com.brasanix.forum.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.TopicDraftModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicDraftDBUtilTest {

	@Test
	public void eachScreensDraftIsKeptUnderItsIdUntilDeleted() throws Exception {
		// Clears the store's singleton, so getInstance opens it afresh for this test.
		ForumTestSupport.freshStart();
		Application app = RuntimeEnvironment.getApplication();
		TopicDraftDBUtil drafts = TopicDraftDBUtil.getInstance(app);
		assertNull(drafts.getTopicDraft(1));
		TopicDraftModel draft = new TopicDraftModel();
		draft.setId(2);
		draft.setTitle("Poll");
		draft.setVoteString("[Silver, \u00df]");
		drafts.updateDraft(draft);
		draft.setTitle("Poll, again");
		drafts.updateDraft(draft);
		assertNull(drafts.getTopicDraft(1));
		assertEquals("Poll, again", drafts.getTopicDraft(2).getTitle());
		assertEquals("[Silver, \u00df]", drafts.getTopicDraft(2).getVoteString());
		drafts.deleteDraft(2);
		assertNull(drafts.getTopicDraft(2));
	}
}
