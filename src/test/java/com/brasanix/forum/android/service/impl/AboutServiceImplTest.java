package com.brasanix.forum.android.service.impl;

import static org.junit.Assert.assertEquals;

import com.brasanix.forum.android.ForumTestSupport;
import com.brasanix.forum.android.model.AboutModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutServiceImplTest {

	@Before
	public void setUp() throws Exception {
		// The reset restores the seed that the asserted texts come from.
		ForumTestSupport.freshStart();
	}

	@Test
	public void getsTheForumsAboutPageFromTheServer() {
		AboutModel about = new AboutServiceImpl(RuntimeEnvironment.getApplication()).getAoutInfo();
		assertEquals("The Precious Metal Price forum: talk about silver, gold and the markets.", about.getDesc());
		assertEquals("forum@pmp.example", about.getEmail());
		assertEquals("pmpforum", about.getWeibo_sina());
	}
}
