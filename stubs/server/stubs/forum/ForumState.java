package stubs.forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * What the forum stand-in holds, in memory, as the seed file stubs/data/forum-seed.json starts
 * it: the forum, its boards, its users (with their access tokens and the boards they moderate),
 * the announcements, and the bans and shields given since.
 */
public class ForumState {

	public static class User {
		public long id;
		public String nickname;
		public String icon;
		/** 2 member, 4 moderator, 8 administrator, 16 super administrator */
		public int role;
		public String accessToken;
		public final TreeSet<Long> moderated = new TreeSet<Long>();

		public boolean isAdmin() {
			return role >= 8;
		}

		/** Whether the user may manage the board (0: the whole forum). */
		public boolean manages(long boardId) {
			return isAdmin() || (boardId != 0 && moderated.contains(boardId));
		}
	}

	/** A ban (type 4), shield (1), account deletion (2) or closing (3) of a user on a board. */
	public static class Shield {
		public int type;
		public long userId;
		public long boardId;
		public String startDate;
		public String endDate;
		public String reason;
	}

	public final String forumKey;
	public final long forumId;
	public final JSONObject about;
	public final String allBoardsName;
	/** board id to name, in the seed's order */
	public final Map<Long, String> boards = new LinkedHashMap<Long, String>();
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** as the server sends them, with verify 0 (refused), 1 (passed) or 2 (waiting) */
	public final List<JSONObject> announcements = new ArrayList<JSONObject>();
	public final List<Shield> shields = new ArrayList<Shield>();

	public ForumState(JSONObject seed) throws JSONException {
		forumKey = seed.getString("forum_key");
		forumId = seed.getLong("forum_id");
		about = seed.getJSONObject("about");
		allBoardsName = seed.getString("all_boards_name");
		JSONArray categories = seed.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONArray list = categories.getJSONObject(i).getJSONArray("boards");
			for (int j = 0; j < list.length(); j++) {
				boards.put(list.getJSONObject(j).getLong("id"), list.getJSONObject(j).getString("name"));
			}
		}
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			User user = new User();
			user.id = json.getLong("user_id");
			user.nickname = json.getString("nickname");
			user.icon = json.getString("icon");
			user.role = json.getInt("role");
			user.accessToken = json.getString("access_token");
			JSONArray moderates = json.getJSONArray("moderates");
			for (int j = 0; j < moderates.length(); j++) {
				user.moderated.add(moderates.getLong(j));
			}
			users.put(user.id, user);
		}
		list = seed.getJSONArray("announcements");
		for (int i = 0; i < list.length(); i++) {
			announcements.add(list.getJSONObject(i));
		}
		loadAccounts(seed);
	}

	// private messages, blacklists, locations, new relations, pop notices and
	// the app's newest version (seeded from stubs/data/forum-msgs.json)

	/** A private message; read once its receiver has read it. */
	public static class Message {
		public long id;
		public long fromUserId;
		public long toUserId;
		public String content;
		/** 1 text, 2 an image's URL, 3 a sound's URL */
		public int type;
		public long createDate;
		public boolean read;

		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("msg_id", id).put("from_user_id", fromUserId).put("content", content)
					.put("type", type).put("create_date", createDate);
		}
	}

	/** in the order they were sent */
	public final List<Message> messages = new ArrayList<Message>();
	/** user id to the ids of the users whose messages the user refuses */
	public final Map<Long, java.util.Set<Long>> blacklists = new java.util.HashMap<Long, java.util.Set<Long>>();
	/** user id to the user's last saved location: longitude, latitude, addr */
	public final Map<Long, JSONObject> locations = new java.util.HashMap<Long, JSONObject>();
	/**
	 * user id to the relations (new followers) the user has not seen yet, which the heart beat
	 * counts: following a user adds one, reading one's fans clears them (the follow module's part).
	 */
	public final Map<Long, Integer> newRelations = new java.util.HashMap<Long, Integer>();
	/** the pop notices as the server sends them, the newest last */
	public final List<JSONObject> popNotices = new ArrayList<JSONObject>();
	/** version_code and version_name of the app's newest version */
	public final JSONObject appVersion;

	{
		JSONObject msgsSeed = new JSONObject(stubs.StandInHttp.readData("forum-msgs.json"));
		JSONArray notices = msgsSeed.getJSONArray("pop_notices");
		for (int i = 0; i < notices.length(); i++) {
			popNotices.add(notices.getJSONObject(i));
		}
		appVersion = msgsSeed.getJSONObject("app_version");
	}

	public User userByToken(String accessToken) {
		for (User user : users.values()) {
			if (accessToken.equals(user.accessToken)) {
				return user;
			}
		}
		return null;
	}

	public String boardName(long boardId) {
		return boardId == 0 ? allBoardsName : boards.get(boardId);
	}

	// the user module's accounts, follows, positions and icons (UserHandler); the
	// seeded users' emails and passwords come from the seed's users.

	/** What the user module keeps of a user beside User. */
	public static class Account {
		public String email;
		/** the password's MD5 hex, lower case */
		public String password;
		/** 1 male, 0 female */
		public int gender;
		public String signature = "";
		/** 0: registered with an email; else the open platform's id */
		public int regSource;
		/** the open platform's user (OpenPlatformHandler) the account was made for; "" for none */
		public String platformUserId = "";
		/** the imei of the device the account was registered from; "" when unknown */
		public String device = "";
		/** the users this one follows, in the order followed */
		public final Set<Long> follows = new LinkedHashSet<Long>();
		/** the last position the user was at, in degrees; null when unknown */
		public Double longitude;
		public Double latitude;
		public String address = "";
	}

	/** by user id; every user has one */
	public final Map<Long, Account> accounts = new HashMap<Long, Account>();
	/** uploaded icons by file name, served under icons/ */
	public final Map<String, byte[]> icons = new HashMap<String, byte[]>();
	/** how many access tokens and icons were issued, to name new ones */
	public int issued;

	private void loadAccounts(JSONObject seed) throws JSONException {
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			Account account = new Account();
			account.email = list.getJSONObject(i).getString("email");
			account.password = list.getJSONObject(i).getString("password").toLowerCase();
			accounts.put(list.getJSONObject(i).getLong("user_id"), account);
		}
	}

	public Account account(User user) {
		return accounts.get(user.id);
	}

	// the boards' categories, topics with their replies and polls, uploaded
	// files, reply notices, favourites, reports and the feed's actions; the categories come
	// from forum-seed.json, the seeded topics from stubs/data/forum-topics.json

	/** A category of boards, shown in one column (type 1) or two (type 2). */
	public static class Category {
		public long id;
		public String name;
		public int type;
		public final List<Long> boardIds = new ArrayList<Long>();
	}

	/** A topic; content is the list of pieces the app sent ({type, infor[, sound_time]}). */
	public static class Topic {
		public long id;
		public long boardId;
		public long userId;
		public String title;
		public JSONArray content;
		/** the topic a repost quotes, as the app sent it; null for others */
		public JSONObject repost;
		public long createDate;
		public long lastReplyDate;
		public int hits;
		public int essence;
		public int top;
		/** 0 deleted, 1 open, 2 closed */
		public int status = 1;
		/** where it was published from; null when not said */
		public Double longitude;
		public Double latitude;
		public String location = "";
		/** null for a topic without a poll */
		public Poll poll;
		public final List<Reply> replies = new ArrayList<Reply>();
	}

	public static class Reply {
		public long id;
		public long topicId;
		public long userId;
		public JSONArray content;
		public long date;
		/** the reply it quotes; 0 for none */
		public long quoteId;
		/** 0 deleted, 1 shown */
		public int status = 1;
		public String location = "";
	}

	/** A poll: its options (numbered from 1) and each voter's option. */
	public static class Poll {
		public final List<String> items = new ArrayList<String>();
		public final Map<Long, Integer> votes = new LinkedHashMap<Long, Integer>();
		/** 0: everyone sees the results, 1: only those who voted */
		public int visible;
		/** when voting ends, in milliseconds; 0 for never */
		public long deadline;
	}

	/** A notice to userId that someone replied to their topic or quoted their reply. */
	public static class ReplyNotice {
		public long id;
		public long userId;
		public long topicId;
		public long replyId;
		public boolean read;
	}

	/** A report of a topic (type 1), a reply (2) or a user (3). */
	public static class Report {
		public long id;
		public int type;
		public long oid;
		public long informantId;
		public String reason;
		public long time;
	}

	/**
	 * An action for the feeds: userId did ftype (FeedsModel's numbers) to objectId (a topic, or a
	 * user) of affectedUserId; replyId names the reply of a reply action.
	 */
	public static class Action {
		public int ftype;
		public long userId;
		public long objectId;
		public long affectedUserId;
		public long replyId;
		public long time;
	}

	public final List<Category> categories = new ArrayList<Category>();
	/** in the order published */
	public final List<Topic> topics = new ArrayList<Topic>();
	/** uploaded images and audio by file name, served under files/ */
	public final Map<String, byte[]> files = new java.util.HashMap<String, byte[]>();
	public final List<ReplyNotice> replyNotices = new ArrayList<ReplyNotice>();
	/** user id to the ids of the user's favourite topics, in the order added */
	public final Map<Long, List<Long>> favorites = new java.util.HashMap<Long, List<Long>>();
	public final List<Report> reports = new ArrayList<Report>();
	/** in the order done */
	public final List<Action> actions = new ArrayList<Action>();
	/** the last id given to a topic, reply, notice, report or file */
	public long lastId;

	{
		JSONArray seedCategories = new JSONObject(stubs.StandInHttp.readData("forum-seed.json"))
				.getJSONArray("categories");
		for (int i = 0; i < seedCategories.length(); i++) {
			JSONObject json = seedCategories.getJSONObject(i);
			Category category = new Category();
			category.id = json.getLong("id");
			category.name = json.getString("name");
			category.type = json.optInt("type", 1);
			for (int j = 0; j < json.getJSONArray("boards").length(); j++) {
				category.boardIds.add(json.getJSONArray("boards").getJSONObject(j).getLong("id"));
			}
			categories.add(category);
		}
		JSONArray seedTopics = new JSONObject(stubs.StandInHttp.readData("forum-topics.json")).getJSONArray("topics");
		for (int i = 0; i < seedTopics.length(); i++) {
			JSONObject json = seedTopics.getJSONObject(i);
			Topic topic = new Topic();
			topic.id = ++lastId;
			topic.boardId = json.getLong("board_id");
			topic.userId = json.getLong("user_id");
			topic.title = json.getString("title");
			topic.content = json.getJSONArray("content");
			topic.createDate = json.getLong("create_date");
			topic.lastReplyDate = topic.createDate;
			JSONArray replies = json.getJSONArray("replies");
			for (int j = 0; j < replies.length(); j++) {
				Reply reply = new Reply();
				reply.id = ++lastId;
				reply.topicId = topic.id;
				reply.userId = replies.getJSONObject(j).getLong("user_id");
				reply.content = replies.getJSONObject(j).getJSONArray("content");
				reply.date = replies.getJSONObject(j).getLong("date");
				topic.replies.add(reply);
				topic.lastReplyDate = reply.date;
			}
			topics.add(topic);
		}
	}

	public Topic topic(long topicId) {
		for (Topic topic : topics) {
			if (topic.id == topicId) {
				return topic;
			}
		}
		return null;
	}

	/** The reply notices the user has not read yet, which the heart beat counts. */
	public int unreadReplyNotices(long userId) {
		int unread = 0;
		for (ReplyNotice notice : replyNotices) {
			if (notice.userId == userId && !notice.read) {
				unread++;
			}
		}
		return unread;
	}

	/**
	 * The users whose actions the user's feeds show beside the actions on the user's own topics:
	 * those the user follows, which the follow module keeps.
	 */
	public java.util.Set<Long> followed(long userId) {
		return account(users.get(userId)).follows;
	}
}
