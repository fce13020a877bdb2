// Stand-in for the app's server: the data it holds and the answer of every endpoint. It starts from
// seed.json (posts, norms, vaccinations, event groups and templates, chat topics, a few chat users
// and messages), stores what the app sends (per account) and answers from what it holds. Every
// stored or changed row gets a date_edit "yyyy-MM-dd HH:mm:ss" that is strictly increasing, so the
// app's "date_edit > last_edit" downloads see each change once. One lock (this object) guards it all.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.Json.obj;

/**
 * Rows are plain maps keyed by column name. Their ids come from per-table counters in seq, and the
 * writes that downloads filter on set date_edit through stamp. Uploaded files under dataDir/images
 * are the only thing written to disk here.
 */
final class Api {

	/**
	 * The fixed-width, zero-padded pattern makes plain string comparison of date_edit agree with
	 * time order. out, unseen and getFeedback all compare stamps with compareTo.
	 */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The diary tables the app uploads, kept per account. */
	static final String[] DIARY = {"children", "notes", "events", "rates", "vaccinations_users", "teeth", "photos"};

	/** A user known to the server: anyone who called with an `account`, or a seed user. */
	static final class User {
		/**
		 * Taken from the "users" counter in user(), so the first account seen gets 1. Every
		 * id_user parameter is looked up against it through userById.
		 */
		final int id;
		final String account;
		String nick, locality = "", birthday = "";
		String onlyMyNotify = "0", showChildrenNames = "1";
		boolean payed, payed2, admin, moderator, banned, feedbackDel;
		/** What the app last sent to set_payed.php (kept, but get_payed does not answer from it). */
		final Map<String, String> payedSent = new LinkedHashMap<>();
		/** Device code → push token (reg_device.php). */
		final Map<String, String> tokens = new LinkedHashMap<>();
		/** Last push_activity.php call. */
		final Map<String, String> activity = new LinkedHashMap<>();
		/** Topic id → last seen chat message id (set_id_chat_view.php). */
		final Map<Long, Long> views = new HashMap<>();

		User(int id, String account) {
			this.id = id;
			this.account = account;
			int at = account.indexOf('@');
			nick = at > 0 ? account.substring(0, at) : account;
		}
	}

	private final Path dataDir;
	private final Set<String> admins = new HashSet<>(), moderators = new HashSet<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * The last id given per table name. next adds 1 to it, and rowFor and addTopic raise it to any
	 * explicit id, so a later next goes past that id. For example, seeding topic id 7 while the
	 * counter is 2 sets it to 7, and the next new topic gets 8.
	 */
	private final Map<String, Long> seq = new HashMap<>();
	/** "code/table/id/date_edit" of each diary row version sent to a device. */
	private final Set<String> delivered = new HashSet<>();
	/** Server content from the seed: posts, vaccinations, events_groups, events_templates, norms_groups, norms. */
	private final Map<String, List<Map<String, Object>>> content = new HashMap<>();
	/** Diary rows, each with its "account"; chat topics and messages; feedback messages. */
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	/**
	 * The "likes" of a message and the "notify" of a topic are LinkedHashSets of accounts, so an
	 * account counts once; snapshot turns them into lists.
	 */
	private final List<Map<String, Object>> topics = new ArrayList<>(), messages = new ArrayList<>(), feedback = new ArrayList<>();
	/**
	 * The last stamp handed out. Seed rows without their own date_edit get one second after
	 * another from this starting point, because stamp ignores the wall clock while seeding.
	 */
	private LocalDateTime clock = LocalDateTime.of(2020, 1, 1, 0, 0, 0);
	/**
	 * While true, stamp only adds seconds to clock. The constructor clears it at its end, so later
	 * stamps follow the wall clock.
	 */
	private boolean seeding = true;

	/**
	 * Seed users are created and numbered before the writers of chat messages, so seed user ids
	 * follow the file order. Chat topics with an account do not register a user.
	 */
	Api(Path dataDir, Map<String, Object> seed, Set<String> admins, Set<String> moderators) {
		this.dataDir = dataDir;
		this.admins.addAll(admins);
		this.moderators.addAll(moderators);
		// Each diary list must exist before seed children are added and before any regRow, since
		// tables.get(table) is used without a null check.
		for (String t : DIARY) tables.put(t, new ArrayList<>());
		// Seed rows get stamps from 2020-01-01 on, in file order; the app's rows get stamps from now on.
		for (String t : new String[] {"posts", "vaccinations", "events_groups", "events_templates", "norms_groups", "norms"}) {
			List<Map<String, Object>> rows = new ArrayList<>();
			// map copies each seed row, so stamping it does not touch the parsed seed. stamped
			// keeps a date_edit the seed already gives.
			for (Object o : list(seed.get(t))) rows.add(stamped(map(o)));
			content.put(t, rows);
		}
		for (Object o : list(seed.get("users"))) {
			Map<String, Object> m = map(o);
			User u = user(str(m, "account"));
			if (m.containsKey("nick")) u.nick = str(m, "nick");
			if (m.containsKey("locality")) u.locality = str(m, "locality");
			if (m.containsKey("birthday")) u.birthday = str(m, "birthday");
			for (Object c : list(m.get("children"))) {
				Map<String, Object> child = stamped(map(c));
				child.put("account", u.account);
				// The child id comes from the "children" counter and replaces any id in the seed.
				// del defaults to the string "0", the same type reg_baby.php stores from the
				// query.
				child.put("id", next("children"));
				child.putIfAbsent("del", "0");
				tables.get("children").add(child);
			}
		}
		// Topics are added depth first: each topic, then its subtopics with its id as their
		// parent.
		for (Object o : list(seed.get("chat_topics"))) addTopic(map(o), 0);
		for (Object o : list(seed.get("chat_messages"))) {
			Map<String, Object> m = stamped(map(o));
			// Message ids come from the "messages" counter whatever the seed says. So ids rise in
			// list order, which getChat relies on for oldest first.
			m.put("id", next("messages"));
			m.putIfAbsent("id_parent", 0L);
			m.putIfAbsent("src", "");
			m.putIfAbsent("del", 0L);
			m.putIfAbsent("is_hidden", 0L);
			// likes starts as a new empty set for every seed message.
			m.put("likes", new LinkedHashSet<String>());
			// Registers the writer as a user, so message() and getChatPhotos see a nick and id for
			// them.
			user(str(m, "account"));
			messages.add(m);
		}
		seeding = false;
	}

	private void addTopic(Map<String, Object> t, long parent) {
		Map<String, Object> row = stamped(new LinkedHashMap<>());
		// An explicit seed id is kept; otherwise the next counter value is used. The merge with
		// max that follows keeps later next() calls above an explicit id.
		long id = t.containsKey("id") ? num(t.get("id")) : next("topics");
		seq.merge("topics", id, Math::max);
		row.put("id", id);
		row.put("id_parent", parent);
		row.put("name", str(t, "name"));
		row.put("description", str(t, "description"));
		row.put("account", t.containsKey("account") ? str(t, "account") : "");
		// A missing is_pro gives 0 through num.
		row.put("is_pro", num(t.get("is_pro")));
		row.put("is_v1", 1L);
		row.put("is_v2", 1L);
		row.put("del", 0L);
		row.put("notify", new LinkedHashSet<String>());
		topics.add(row);
		for (Object o : list(t.get("subtopics"))) addTopic(map(o), id);
	}

	// ---- endpoints ----

	/** The reply of an endpoint: a Map or List (sent as JSON), a String (sent as text), or null for 404. */
	Object call(String name, AppServer.Request r) throws IOException {
		// name is the endpoint's file name, and an unknown one falls to default. Most endpoints
		// pass r.q("account") to user(), which registers the caller on first sight.
		switch (name) {
		// diary uploads
		case "reg_baby.php": return regRow(r, "children", "id", "name", "birthday", "sex", "del");
		case "reg_note.php": return regRow(r, "notes", "id", "id_children", "date", "description", "is_remind", "del");
		case "reg_event.php": return regRow(r, "events", "id", "id_children", "date", "action", "description", "del", "is_checked", "id_group", "id_template");
		case "reg_rate.php": return regRow(r, "rates", "id", "id_children", "data", "rost", "ves", "head", "body", "del");
		// The field id_tooth is filled from the query's "id" (regRow's special case), so the tooth
		// number arrives in that parameter.
		case "reg_tooth.php": return regRow(r, "teeth", "id_tooth", "id_children", "date", "description", "del");
		case "reg_photo.php": return regRow(r, "photos", "id", "id_children", "date", "description", "del", "is_main");
		case "reg_vaccination.php": return regVaccination(r);
		case "reg_feedback.php": return regFeedback(r);
		// diary downloads
		case "get_children.php": return rows(r, "children", "id:i", "name", "birthday", "sex", "date_edit", "del:i");
		case "get_notes.php": return rows(r, "notes", "id", "id_children", "date", "description", "is_remind", "del", "date_edit");
		case "get_events.php": return rows(r, "events", "id", "id_children", "date", "action", "description", "del:i", "is_checked:i", "date_edit", "id_group:i", "id_template:i");
		case "get_rates.php": return rows(r, "rates", "id", "id_children", "data", "rost", "ves", "head", "body", "del", "date_edit");
		// Here "id" is the server row id, while id_tooth holds what reg_tooth.php stored from the
		// query's "id".
		case "get_teeth.php": return rows(r, "teeth", "id", "id_tooth", "id_children", "date", "description", "del", "date_edit");
		case "get_photos.php": return rows(r, "photos", "id", "id_children", "date", "description", "del", "date_edit", "is_main");
		case "get_vaccinations.php": return getVaccinations(r);
		case "get_events_my.php":
			// Groups and templates each have their own last_edit parameter, so each list is
			// filtered by its own stamp.
			return obj("events_groups", content("events_groups", r.q("last_edit_groups"), "id", "del", "name", "description", "lang", "date_edit", "version:i"),
					"events_templates", content("events_templates", r.q("last_edit_templates"), "id", "del", "id_groups", "action", "month:i", "date_edit", "version:i"));
		case "get_norms.php":
			return obj("norms_groups", content("norms_groups", r.q("last_edit_groups"), "id", "del", "name", "description", "lang", "date_edit", "version:i"),
					"norms", content("norms", r.q("last_edit_norms"), "id", "del", "id_groups", "month:i", "date_edit", "version:i", "sex_:i",
							"rost_min:d", "rost_max:d", "ves_min:d", "ves_max:d", "head_min:d", "head_max:d", "body_min:d", "body_max:d"));
		case "get_posts.php": return getPosts(r);
		case "get_feedback.php": return getFeedback(r);
		// account, status and device
		case "get_payed.php": {
			// The flags are the strings "1"/"0". is_admin and is_moderator also come out "1" for
			// accounts in the sets given to the constructor.
			User u = user(r.q("account"));
			return obj("is_payed", flag(u.payed), "is_payed2", flag(u.payed2), "is_admin", flag(isAdmin(u)),
					"is_moderator", flag(isModerator(u)), "is_banned", flag(u.banned));
		}
		case "set_payed.php": {
			User u = user(r.q("account"));
			for (String k : new String[] {"version", "is_payed", "timezone", "locale", "is_notify"}) u.payedSent.put(k, r.q(k));
			// The app sends the timezone's '+' unencoded (+03:00), which the query decoding made a space.
			u.payedSent.put("timezone", r.q("timezone").replaceFirst("^ ", "+"));
			return success(true);
		}
		case "reg_device.php": {
			// One token is kept per device code; a second call with the same code replaces it.
			user(r.q("account")).tokens.put(r.q("code"), r.q("token"));
			return success(true);
		}
		case "push_activity.php": {
			User u = user(r.q("account"));
			for (String k : new String[] {"add_account", "code", "breast_side", "type"}) u.activity.put(k, r.q(k));
			// This uses the shared clock, so recording an activity also moves later row stamps
			// forward by at least a second.
			u.activity.put("date_edit", stamp());
			return success(true);
		}
		case "get_user_info.php": {
			User u = user(r.q("account"));
			// The file check goes through safe(), which keeps only the last path segment and
			// prefixes a leading dot with "_". The avatar is "" until such a file exists.
			String avatar = Files.isRegularFile(dataDir.resolve("images/avatars/" + safe(u.account + ".jpg")))
					? r.base() + "images/avatars/" + u.account + ".jpg" : "";
			return obj("avatar", avatar, "nick", u.nick, "locality", u.locality, "is_only_my_notify", u.onlyMyNotify,
					"is_show_children_names", u.showChildrenNames, "birthday", u.birthday);
		}
		case "set_user_info.php": {
			User u = user(r.q("account"));
			// All five fields are replaced on each call; none keeps its earlier value.
			u.nick = r.q("nick");
			u.birthday = r.q("birthday");
			u.onlyMyNotify = r.q("is_only_my_notify");
			u.showChildrenNames = r.q("is_show_children_names");
			u.locality = r.q("locality");
			return success(true);
		}
		case "set_feedback_del.php": {
			// id_user is the numeric User.id. An unknown id changes nothing and replies success
			// "false".
			User u = userById(num(r.q("id_user")));
			if (u != null) u.feedbackDel = "1".equals(r.q("is_feedback_del"));
			return success(u != null);
		}
		// chat
		case "get_chat_topics.php": return getTopics(r, 0);
		case "get_chat_subtopics.php": return getTopics(r, num(r.q("id_parent")));
		case "get_chat.php": return getChat(r);
		case "get_chat_photos.php": return getChatPhotos(r);
		case "get_chat_user_info.php": return getChatUserInfo(r);
		case "reg_message.php": return regMessage(r);
		case "set_chat_message.php": {
			// byId compares String.valueOf of the row id with the parameter: "12" matches the
			// stored 12, but "012" matches nothing.
			Map<String, Object> m = byId(messages, r.q("id_chat"));
			boolean ok = m != null && mayEdit(r, str(m, "account"));
			if (ok) {
				m.put("message", r.q("message"));
				// The message keeps its id and only date_edit is refreshed.
				m.put("date_edit", stamp());
			}
			return success(ok);
		}
		case "set_chat_like.php": {
			Map<String, Object> m = byId(messages, r.q("id_chat"));
			if (m != null) {
				@SuppressWarnings("unchecked") Set<String> likes = (Set<String>) m.get("likes");
				// likes is a set of accounts, so liking twice counts once. "1" or "true" adds the
				// account; any other value removes it.
				if ("1".equals(r.q("is_checked")) || "true".equals(r.q("is_checked"))) likes.add(r.q("account"));
				else likes.remove(r.q("account"));
			}
			return success(m != null);
		}
		// Passes ownerOnly false, so setFlag skips mayEdit for hiding, while set_chat_del.php
		// passes true.
		case "set_chat_hidden.php": return setFlag(r, messages, "id_chat", "is_hidden", r.q("is_checked"), false);
		case "set_chat_del.php": return setFlag(r, messages, "id_chat", "del", r.q("is_del"), true);
		case "set_id_chat_view.php": {
			// merge with max only moves the seen position forward: with 40 stored, reporting 35
			// leaves 40.
			user(r.q("account")).views.merge(num(r.q("id_topic")), num(r.q("id_chat")), Math::max);
			return success(true);
		}
		case "set_topic.php": return setTopic(r);
		// Deleting only sets del to 1. getTopics and collectTopics then skip that topic.
		case "set_topic_del.php": return setFlag(r, topics, "id_topic", "del", r.q("is_del"), true);
		case "set_topic_move.php": {
			Map<String, Object> t = byId(topics, r.q("id"));
			boolean ok = t != null && mayEdit(r, str(t, "account"));
			if (ok) {
				// num turns a missing or unparsable id_parent into 0, which makes the topic a
				// top-level one.
				t.put("id_parent", num(r.q("id_parent")));
				t.put("date_edit", stamp());
			}
			return success(ok);
		}
		case "set_topic_notify.php": {
			Map<String, Object> t = byId(topics, r.q("id_topic"));
			if (t != null) {
				@SuppressWarnings("unchecked") Set<String> n = (Set<String>) t.get("notify");
				// Only the exact value "1" subscribes. Any other value, "true" included, removes
				// the account.
				if ("1".equals(r.q("is_notify"))) n.add(r.q("account"));
				else n.remove(r.q("account"));
			}
			return success(t != null);
		}
		case "set_user_banned.php": {
			User me = user(r.q("account")), u = userById(num(r.q("id_user")));
			// The caller must be an admin or a moderator, and the target must exist by numeric id.
			// The caller is registered by user() either way.
			boolean ok = u != null && (isAdmin(me) || isModerator(me));
			if (ok) u.banned = "1".equals(r.q("is_banned")) || "true".equals(r.q("is_banned"));
			return success(ok);
		}
		default:
			return null;
		}
	}

	/**
	 * A multipart upload to images/<folder>/upload_file.php. diary_photos: the row's fields are in
	 * the query (as reg_photo.php, with "data" for the date) and the file is kept as
	 * <id_server>.jpg; the reply is {id, id_server, date_edit}. Other folders (avatars, chat,
	 * feedback): the file is kept under its own name and the reply is the text "success".
	 */
	Object upload(String folder, AppServer.Request r, String fileName, byte[] file) throws IOException {
		// A missing name or missing bytes give null, the same reply as an unknown endpoint.
		if (fileName == null || file == null) return null;
		if (folder.equals("diary_photos")) {
			// "data>date" stores the query's "data" as the row's date. Because the file is named
			// after id_server, uploading again for the same row replaces the picture.
			Map<String, Object> reply = regRow(r, "photos", "id", "id_children", "data>date", "description", "del", "is_main");
			save("diary_photos", reply.get("id_server") + ".jpg", file);
			return reply;
		}
		// safe drops any directory part: "../x/p.png" becomes "p.png", and ".hidden" becomes
		// "_.hidden".
		String name = safe(fileName);
		if (folder.equals("chat") && !r.q("id_topic").isEmpty()) {
			// A picture message: the query names the topic (and may hold text and a parent).
			if (user(r.q("account")).banned || byId(topics, r.q("id_topic")) == null) return "banned or no such topic";
			Map<String, Object> m = newMessage(r);
			// The message is created first, so its id can name the file: message 15 with "img.png"
			// is saved as "15.png". A name without a dot gets ".jpg".
			name = m.get("id") + ext(name);
			m.put("src", name);
		}
		if (folder.equals("feedback")) {
			// The picture of a feedback message, named by its server id (query id_server, or the file name).
			String id = !r.q("id_server").isEmpty() ? r.q("id_server") : base(name);
			Map<String, Object> f = byId(feedback, id);
			if (f != null) {
				name = id + ext(name);
				f.put("src", name);
			}
		}
		save(folder, name, file);
		return "success";
	}

	// ---- diary ----

	/**
	 * Stores one uploaded row. fields are the stored names, each read from the query parameter of
	 * the same name, or "param>field"; "id_tooth" reads the parameter "id". The row is found by
	 * id_server (within the account) or made new; the reply echoes the local id sent.
	 */
	private Map<String, Object> regRow(AppServer.Request r, String table, String... fields) {
		String account = r.q("account");
		user(account);
		// A missing id_server gives 0 through num, so rowFor makes a new row.
		Map<String, Object> row = rowFor(table, account, num(r.q("id_server")));
		for (String f : fields) {
			if (f.equals("id")) continue;
			String[] pf = f.split(">");
			// "data>date" reads the parameter "data" into the field "date". "id_tooth" reads "id"
			// into "id_tooth". A plain name such as "name" uses the same name for both.
			String param = pf.length > 1 ? pf[0] : f.equals("id_tooth") ? "id" : f, field = pf.length > 1 ? pf[1] : f;
			row.put(field, r.q(param));
		}
		// The same stamp goes into the row and into the reply.
		String stamp = stamp();
		row.put("date_edit", stamp);
		// code records which device sent this version. unseen uses it to tell other devices'
		// writes from the device's own.
		row.put("code", r.q("code"));
		return obj("id", r.q("id"), "id_server", row.get("id"), "date_edit", stamp);
	}

	/**
	 * An existing id owned by the same account is reused. An id owned by another account is
	 * dropped and a fresh counter id is taken. An unknown positive id is kept for the new row and
	 * seq is raised to it: id 50 with the counter at 10 gives row 50, and the next new row gets
	 * 51.
	 */
	private Map<String, Object> rowFor(String table, String account, long idServer) {
		List<Map<String, Object>> rows = tables.get(table);
		if (idServer > 0) {
			Map<String, Object> row = byId(rows, String.valueOf(idServer));
			if (row != null && account.equals(row.get("account"))) return row;
			if (row != null) idServer = 0;
		}
		Map<String, Object> row = new LinkedHashMap<>();
		long id = idServer > 0 ? idServer : next(table);
		seq.merge(table, id, Math::max);
		row.put("id", id);
		row.put("account", account);
		rows.add(row);
		return row;
	}

	private Map<String, Object> regVaccination(AppServer.Request r) {
		String account = r.q("account");
		user(account);
		Map<String, Object> row = null;
		// A row matches on account, vaccination id and server child id. If several match, the last
		// one in the list is used.
		for (Map<String, Object> v : tables.get("vaccinations_users"))
			if (account.equals(v.get("account")) && r.q("id_vaccination").equals(v.get("id_vaccination"))
					&& r.q("id_children_server").equals(v.get("id_children")))
				row = v;
		// Passing 0 makes rowFor take a new id from the counter.
		if (row == null) row = rowFor("vaccinations_users", account, 0);
		row.put("id_vaccination", r.q("id_vaccination"));
		row.put("id_children", r.q("id_children_server"));
		row.put("date_plan", r.q("date_plan"));
		row.put("date_fact", r.q("date_fact"));
		row.put("del", r.q("del"));
		String stamp = stamp();
		row.put("date_edit", stamp);
		row.put("code", r.q("code"));
		// The reply echoes the query's id_children (the local child id), while the row holds
		// id_children_server.
		return obj("id_vaccination", r.q("id_vaccination"), "id_children", r.q("id_children"), "date_edit", stamp);
	}

	/** The account's rows of a diary table with date_edit > last_edit, oldest first, in the reply's types. */
	private List<Object> rows(AppServer.Request r, String table, String... fields) {
		String account = r.q("account");
		user(account);
		// An empty lastEdit makes out's own stamp test pass for every stamped row; the real test
		// against last_edit is in unseen.
		return out(tables.get(table), "", row -> account.equals(row.get("account")) && unseen(r, table, row, r.q("last_edit")), fields);
	}

	/**
	 * Newer than the device's last_edit, or stored from another device (code) and not yet sent to
	 * this one: a device's own upload raises its last_edit past what other devices stored before.
	 */
	private boolean unseen(AppServer.Request r, String table, Map<String, Object> row, String lastEdit) {
		// The version is recorded as delivered on every call that looks at it, even when the stamp
		// test alone decides the result. A row of this device's own code that is older than
		// last_edit is therefore not sent again.
		boolean first = delivered.add(r.q("code") + "/" + table + "/" + row.get("id") + "/" + str(row, "date_edit"));
		// For example, device B stores a row at 10:00:05 and device A's own upload raised A's
		// last_edit to 10:00:07. The row is older, but its code differs and its key is new in
		// delivered, so A gets it once; the next call finds the key and skips it.
		return str(row, "date_edit").compareTo(lastEdit) > 0 || first && !r.q("code").equals(str(row, "code"));
	}

	private List<Object> content(String table, String lastEdit, String... fields) {
		// Seed content is shared by all accounts; only the last_edit filter applies.
		return out(content.get(table), lastEdit, row -> true, fields);
	}

	private Map<String, Object> getVaccinations(AppServer.Request r) {
		String account = r.q("account");
		user(account);
		// The shared vaccination list is filtered by last_edit, while the account's own rows go
		// through unseen with last_edit_user.
		return obj("vaccinations", content("vaccinations", r.q("last_edit"), "id", "del", "name", "age", "tip", "days:i", "lang", "date_edit", "version:i"),
				"vaccinations_users", out(tables.get("vaccinations_users"), "", row -> account.equals(row.get("account")) && unseen(r, "vaccinations_users", row, r.q("last_edit_user")),
						"id_vaccination", "id_children", "del", "date_plan", "date_fact", "date_edit"));
	}

	private List<Object> getPosts(AppServer.Request r) {
		List<Object> res = new ArrayList<>();
		for (Object o : out(content.get("posts"), r.q("last_edit"), row -> true, "id", "date_edit", "del", "name", "id_parent", "tip", "num:i", "is_pro:i", "html")) {
			@SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) o;
			// id_parent is an int or a JSON null (an empty value would crash PostSync).
			Object parent = p.get("id_parent");
			// "", the string "null" and JSON null all become JSON null; "3" becomes the number 3.
			p.put("id_parent", parent == Json.NULL || String.valueOf(parent).isEmpty() || "null".equals(parent) ? Json.NULL : num(parent));
			res.add(p);
		}
		return res;
	}

	// ---- feedback ----

	private Map<String, Object> regFeedback(AppServer.Request r) {
		User u = user(r.q("account"));
		// is_admin=1 counts only when the caller really is an admin. Otherwise the message goes
		// into the caller's own thread.
		boolean asAdmin = "1".equals(r.q("is_admin")) && isAdmin(u);
		User thread = asAdmin ? userById(num(r.q("id_user"))) : u;
		// An admin naming an unknown id_user writes into their own thread.
		if (thread == null) thread = u;
		// A user's own new message clears feedbackDel on their thread, while an admin reply leaves
		// it as it is.
		if (!asAdmin) thread.feedbackDel = false;
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("id", next("feedback"));
		f.put("id_user", (long) thread.id);
		f.put("message", r.q("message"));
		f.put("is_admin", asAdmin ? 1L : 0L);
		// r.has separates a missing src from a given one. upload can later set src on this row
		// through its server id.
		f.put("src", r.has("src") ? r.q("src") : "");
		f.put("date_edit", stamp());
		feedback.add(f);
		return obj("id", r.q("id"), "id_user", thread.id, "date_edit", f.get("date_edit"), "id_server", f.get("id"));
	}

	private List<Object> getFeedback(AppServer.Request r) {
		User u = user(r.q("account"));
		boolean admin = isAdmin(u);
		String last = r.q("last_edit");
		List<Object> res = new ArrayList<>();
		// Rows come oldest first and must be strictly newer than last_edit. Admins see every
		// thread, other users only their own.
		for (Map<String, Object> f : sorted(feedback)) {
			if (str(f, "date_edit").compareTo(last) <= 0) continue;
			User owner = userById(num(f.get("id_user")));
			// A row whose id_user matches no known user is skipped.
			if (owner == null || (!admin && owner != u)) continue;
			res.add(obj("id", f.get("id"), "message", f.get("message"), "account", owner.account, "id_user", owner.id,
					"is_payed", owner.payed ? 1 : 0, "is_payed2", owner.payed2 ? 1 : 0, "date_edit", f.get("date_edit"),
					"is_admin", num(f.get("is_admin")), "src", f.get("src"), "is_feedback_del", owner.feedbackDel ? 1 : 0));
		}
		return res;
	}

	// ---- chat ----

	/** {"message":[topics under parent]}; parent 0 = the top topics (get_chat_topics.php). */
	private Map<String, Object> getTopics(AppServer.Request r, long parent) {
		// Each topic's counts cover the topic and every non-deleted subtopic below it. A message
		// is unread when its id is above the caller's seen id for the message's own topic and
		// someone else wrote it. For example, with a seen id of 40 for topic 5, messages 41 and 42
		// there by others give 2.
		User me = user(r.q("account"));
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> t : topics) {
			if (num(t.get("id_parent")) != parent || num(t.get("del")) == 1) continue;
			long id = num(t.get("id"));
			Set<Long> ids = new HashSet<>();
			collectTopics(id, ids);
			int unread = 0, all = 0;
			long lastId = 0;
			Set<String> viewers = new HashSet<>();
			for (Map<String, Object> m : messages) {
				long tid = num(m.get("id_topic"));
				if (!ids.contains(tid) || num(m.get("del")) == 1) continue;
				all++;
				lastId = Math.max(lastId, num(m.get("id")));
				if (num(m.get("id")) > me.views.getOrDefault(tid, 0L) && !me.account.equals(m.get("account"))) unread++;
			}
			// Accounts that reported a view in any topic of the subtree, each counted once.
			for (User u : users.values())
				for (Long tid : u.views.keySet()) if (ids.contains(tid)) viewers.add(u.account);
			@SuppressWarnings("unchecked") Set<String> notify = (Set<String>) t.get("notify");
			User owner = users.get(str(t, "account"));
			Map<String, Object> row = obj("id", String.valueOf(id), "id_parent", num(t.get("id_parent")), "name", t.get("name"),
					"description", t.get("description"), "count_unread", unread, "count_views_all", viewers.size(),
					"count_subscribers", notify.size(), "count_all", all, "last_id", me.views.getOrDefault(id, 0L), "last_message_id", lastId,
					"is_notify", notify.contains(me.account) ? 1 : 0, "is_my", me.account.equals(t.get("account")) ? 1 : 0,
					"is_pro", num(t.get("is_pro")), "v1", num(t.get("is_v1")), "v2", num(t.get("is_v2")), "date_edit", t.get("date_edit"));
			// Seed topics without an account have no owner, which gives id_user 0, an empty nick
			// and an empty avatar.
			row.put("id_user", owner == null ? 0 : owner.id);
			row.put("nick", owner == null ? "" : owner.nick);
			row.put("avatar", owner == null ? "" : avatarUrl(r, owner));
			res.add(row);
		}
		return obj("message", res);
	}

	private void collectTopics(long id, Set<Long> ids) {
		// Stopping on an id already collected keeps a cycle of id_parent values from recursing
		// forever.
		if (!ids.add(id)) return;
		for (Map<String, Object> t : topics)
			if (num(t.get("id_parent")) == id && num(t.get("del")) == 0) collectTopics(num(t.get("id")), ids);
	}

	/**
	 * {"message":[...]} the messages of topic id_topic, oldest first; with id_parent > 0 only the
	 * answers to that message; with last_id > 0 only messages newer than it.
	 */
	private Map<String, Object> getChat(AppServer.Request r) {
		User me = user(r.q("account"));
		// num gives 0 for missing parameters, so without id_parent and last_id the whole topic is
		// sent.
		long topic = num(r.q("id_topic")), parent = num(r.q("id_parent")), lastId = num(r.q("last_id"));
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> m : messages) {
			if (num(m.get("del")) == 1) continue;
			// With id_parent > 0, id_topic is ignored and answers are picked by their parent
			// alone.
			if (parent > 0 ? num(m.get("id_parent")) != parent : num(m.get("id_topic")) != topic) continue;
			if (num(m.get("id")) <= lastId) continue;
			res.add(message(r, me, m));
		}
		Map<String, Object> t = byId(topics, String.valueOf(topic));
		// An unknown topic gives an empty name_topic.
		return obj("message", res, "id_user", me.id, "name_topic", t == null ? "" : t.get("name"));
	}

	private Map<String, Object> message(AppServer.Request r, User me, Map<String, Object> m) {
		// user() registers a writer account that is not yet known. age gives zeros when the
		// birthday is not a date.
		User u = user(str(m, "account"));
		@SuppressWarnings("unchecked") Set<String> likes = (Set<String>) m.get("likes");
		// Counters start at 1, so id_parent 0 matches no message and a top-level message has no
		// parent fields.
		Map<String, Object> parent = byId(messages, String.valueOf(num(m.get("id_parent"))));
		User pu = parent == null ? null : user(str(parent, "account"));
		int answers = 0;
		// Counts the direct answers that are not deleted.
		for (Map<String, Object> a : messages) if (num(a.get("id_parent")) == num(m.get("id")) && num(a.get("del")) == 0) answers++;
		String src = str(m, "src");
		Map<String, Object> row = obj("id", String.valueOf(m.get("id")), "id_topic", num(m.get("id_topic")), "id_parent", num(m.get("id_parent")),
				"id_user", u.id, "account", u.account, "nick", u.nick, "locality", u.locality, "avatar", avatarUrl(r, u),
				"age", age(u.birthday)[0], "is_payed", u.payed ? 1 : 0, "is_banned", u.banned ? 1 : 0, "is_my", u == me ? 1 : 0,
				"is_online", 0, "is_present", 0, "message", m.get("message"), "src", src, "date_edit", m.get("date_edit"),
				"heart", likes.contains(me.account) ? 1 : 0, "likes", likes.size(), "count_answers", answers,
				"is_hidden", num(m.get("is_hidden")));
		row.put("parent_nick", pu == null ? "" : pu.nick);
		row.put("parent_message", parent == null ? "" : parent.get("message"));
		row.put("parent_src", parent == null ? "" : str(parent, "src"));
		row.put("children", children(u));
		return row;
	}

	private Map<String, Object> regMessage(AppServer.Request r) {
		User u = user(r.q("account"));
		// A banned caller or an unknown topic gets success "false", and no message is stored.
		if (u.banned || byId(topics, r.q("id_topic")) == null) return success(false);
		Map<String, Object> m = newMessage(r);
		Map<String, Object> reply = success(true);
		reply.put("id", String.valueOf(m.get("id")));
		return reply;
	}

	/**
	 * Shared by reg_message.php and chat picture uploads; upload fills src after the id is known.
	 */
	private Map<String, Object> newMessage(AppServer.Request r) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", next("messages"));
		m.put("id_topic", num(r.q("id_topic")));
		m.put("id_parent", num(r.q("id_parent")));
		m.put("account", r.q("account"));
		m.put("message", r.q("message"));
		m.put("src", "");
		m.put("del", 0L);
		m.put("is_hidden", 0L);
		m.put("likes", new LinkedHashSet<String>());
		m.put("date_edit", stamp());
		messages.add(m);
		return m;
	}

	private Map<String, Object> getChatPhotos(AppServer.Request r) {
		User me = user(r.q("account")), u = userById(num(r.q("id_user")));
		// mine is true only when the requested id_user is the caller. Others do not see hidden
		// pictures, and an unknown id_user gives an empty list.
		boolean mine = u == me;
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> m : messages) {
			if (u == null || !u.account.equals(m.get("account")) || str(m, "src").isEmpty() || num(m.get("del")) == 1) continue;
			if (!mine && num(m.get("is_hidden")) == 1) continue;
			@SuppressWarnings("unchecked") Set<String> likes = (Set<String>) m.get("likes");
			int answers = 0;
			for (Map<String, Object> a : messages) if (num(a.get("id_parent")) == num(m.get("id")) && num(a.get("del")) == 0) answers++;
			res.add(obj("id", String.valueOf(m.get("id")), "src", m.get("src"), "message", m.get("message"), "date_edit", m.get("date_edit"),
					"heart", likes.contains(me.account) ? 1 : 0, "likes", likes.size(), "is_hidden", num(m.get("is_hidden")),
					"count_answers", answers, "id_topic", num(m.get("id_topic"))));
		}
		return obj("data", res, "is_my_photos", mine ? 1 : 0);
	}

	private Map<String, Object> getChatUserInfo(AppServer.Request r) {
		user(r.q("account"));
		User u = userById(num(r.q("id_user")));
		// An unknown user gets this fixed reply, which has no avatar and children "".
		if (u == null) return obj("nick", "", "birthday", "", "locality", "", "children", "");
		List<Object> kids = children(u);
		return obj("nick", u.nick, "birthday", u.birthday, "locality", u.locality, "avatar", avatarUrl(r, u),
				"children", kids.isEmpty() ? "" : kids);
	}

	/** The user's diary children (not deleted): {id, name ("" unless shown), birthday, sex, y, m, d}. */
	private List<Object> children(User u) {
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> c : tables.get("children")) {
			// del is compared as the string "1", the form reg_baby.php and the seed default store.
			if (!u.account.equals(c.get("account")) || "1".equals(str(c, "del"))) continue;
			long[] a = age(str(c, "birthday"));
			String sex = str(c, "sex");
			// A whole-number sex string becomes a long: "2" gives 2, and "" or "m" gives -1.
			res.add(obj("id", num(c.get("id")), "name", "1".equals(u.showChildrenNames) ? str(c, "name") : "",
					"birthday", str(c, "birthday"), "sex", sex.matches("-?\\d+") ? Long.parseLong(sex) : -1L,
					"y", a[0], "m", a[1], "d", a[2]));
		}
		return res;
	}

	private Map<String, Object> setTopic(AppServer.Request r) {
		User u = user(r.q("account"));
		// An empty or unknown id creates a new topic. It gets a fresh counter id, not the one
		// sent, and the caller as owner.
		Map<String, Object> t = r.q("id").isEmpty() ? null : byId(topics, r.q("id"));
		if (t != null && !mayEdit(r, str(t, "account"))) return success(false);
		if (t == null) {
			t = new LinkedHashMap<>();
			t.put("id", next("topics"));
			t.put("account", u.account);
			t.put("del", 0L);
			t.put("notify", new LinkedHashSet<String>());
			topics.add(t);
		}
		// Every field is taken from the query on each call. num gives 0 for missing values, so
		// is_v1 and is_v2 are 0 unless sent.
		t.put("id_parent", num(r.q("id_parent")));
		t.put("name", r.q("name"));
		t.put("description", r.q("description"));
		t.put("is_pro", num(r.q("is_pro")));
		t.put("is_v1", num(r.q("is_v1")));
		t.put("is_v2", num(r.q("is_v2")));
		t.put("date_edit", stamp());
		Map<String, Object> reply = success(true);
		reply.put("id", String.valueOf(t.get("id")));
		return reply;
	}

	/** Sets a 0/1 flag on a message or topic; ownerOnly: only its owner, an admin or a moderator may. */
	private Map<String, Object> setFlag(AppServer.Request r, List<Map<String, Object>> list, String idParam, String field, String value, boolean ownerOnly) {
		Map<String, Object> row = byId(list, r.q(idParam));
		boolean ok = row != null && (!ownerOnly || mayEdit(r, str(row, "account")));
		if (ok) {
			// "1" or "true" stores 1; any other value stores 0.
			row.put(field, "1".equals(value) || "true".equals(value) ? 1L : 0L);
			row.put("date_edit", stamp());
		}
		return success(ok);
	}

	private boolean mayEdit(AppServer.Request r, String owner) {
		User me = user(r.q("account"));
		// Ownership is an exact account match. Seed topics without an account have "" as owner.
		return me.account.equals(owner) || isAdmin(me) || isModerator(me);
	}

	/** Always the writer's avatar address (the app loads it unchecked); nothing is there until one is uploaded. */
	private String avatarUrl(AppServer.Request r, User u) {
		return r.base() + "images/avatars/" + u.account + ".jpg";
	}

	// ---- for tests (through AppServer) ----

	User user(String account) {
		// Creates and numbers a user the first time an account is seen, so a lookup has a lasting
		// effect.
		User u = users.get(account);
		if (u == null) {
			u = new User((int) next("users"), account);
			users.put(account, u);
		}
		return u;
	}

	boolean isAdmin(User u) { return u.admin || admins.contains(u.account); }

	boolean isModerator(User u) { return u.moderator || moderators.contains(u.account); }

	/** A copy of the rows the server holds: a diary table (per account; null = all), or "feedback", "chat_messages", "chat_topics". */
	List<Map<String, Object>> snapshot(String table, String account) {
		// Named special lists come first, then diary tables, then seed content. An unknown name
		// gives an empty list.
		List<Map<String, Object>> src = table.equals("feedback") ? feedback : table.equals("chat_messages") ? messages
				: table.equals("chat_topics") ? topics : tables.containsKey(table) ? tables.get(table) : content.get(table);
		List<Map<String, Object>> res = new ArrayList<>();
		if (src == null) return res;
		for (Map<String, Object> row : src) {
			// Rows without an "account" key, such as feedback and seed content, pass whatever
			// account is given.
			if (account != null && row.containsKey("account") && !account.equals(row.get("account"))) continue;
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : row.entrySet())
				copy.put(e.getKey(), e.getValue() instanceof Set ? new ArrayList<>((Set<?>) e.getValue()) : e.getValue());
			res.add(copy);
		}
		return res;
	}

	// ---- helpers ----

	private List<Object> out(List<Map<String, Object>> rows, String lastEdit, Predicate<Map<String, Object>> keep, String... fields) {
		List<Object> res = new ArrayList<>();
		// A null lastEdit counts as "". A row without date_edit also reads as "" and is dropped,
		// since "" is not after "".
		String last = lastEdit == null ? "" : lastEdit;
		for (Map<String, Object> row : sorted(rows)) {
			// keep runs first. For diary downloads it is unseen, which records delivery, so it is
			// called for every row of the table.
			if (!keep.test(row) || str(row, "date_edit").compareTo(last) <= 0) continue;
			Map<String, Object> o = new LinkedHashMap<>();
			for (String f : fields) {
				String[] nt = f.split(":");
				Object v = row.get(nt[0]);
				// A stored "5" goes out as "5", 5L as 5 and a missing value as null. With ":i",
				// "5.7" gives 5; with ":d", "" gives 0.0.
				if (nt.length == 1) o.put(nt[0], v == null || v == Json.NULL ? Json.NULL : v instanceof Number ? v : String.valueOf(v));
				else if (nt[1].equals("i")) o.put(nt[0], num(v));
				else o.put(nt[0], dbl(v));
			}
			res.add(o);
		}
		return res;
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
		List<Map<String, Object>> l = new ArrayList<>(rows);
		// List.sort is stable, so rows with the same stamp keep their list order.
		l.sort(Comparator.comparing(row -> str(row, "date_edit")));
		return l;
	}

	private static Map<String, Object> byId(List<Map<String, Object>> rows, String id) {
		if (id == null || id.isEmpty()) return null;
		// The first row whose id text equals id wins.
		for (Map<String, Object> row : rows) if (String.valueOf(row.get("id")).equals(id)) return row;
		return null;
	}

	private User userById(long id) {
		for (User u : users.values()) if (u.id == id) return u;
		return null;
	}

	private Map<String, Object> stamped(Map<String, Object> row) {
		// An existing date_edit, as on seed rows that carry their own, is kept.
		if (!row.containsKey("date_edit")) row.put("date_edit", stamp());
		return row;
	}

	/** The next date_edit: now, or one second after the last one given, whichever is later (seed rows: from 2020-01-01 on). */
	String stamp() {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		// If the last stamp was 12:00:05 and now is 12:00:03 (or the same second), the result is
		// 12:00:06. If now is 12:00:09, the result is 12:00:09. So stamps strictly increase.
		clock = now.isAfter(clock) && !seeding ? now : clock.plusSeconds(1);
		return STAMP.format(clock);
	}

	private long next(String table) {
		// Merging 1 with Long::sum makes the first call for a table give 1.
		return seq.merge(table, 1L, Long::sum);
	}

	private void save(String folder, String name, byte[] file) throws IOException {
		Path dir = dataDir.resolve("images").resolve(folder);
		// The folder is created on its first upload.
		Files.createDirectories(dir);
		Files.write(dir.resolve(safe(name)), file);
	}

	/** Years, months and days from a yyyy-MM-dd birthday to today (zeros if it is not a date). */
	private static long[] age(String birthday) {
		try {
			// A birthday one year, two months and five days ago gives {1, 2, 5}. Text that does
			// not parse, including "" or null, is caught below and gives zeros.
			Period p = Period.between(LocalDate.parse(birthday), LocalDate.now());
			return new long[] {p.getYears(), p.getMonths(), p.getDays()};
		} catch (RuntimeException e) {
			return new long[] {0, 0, 0};
		}
	}

	static String safe(String name) {
		String n = name.replace('\\', '/');
		// "a\\b/c.jpg" gives "c.jpg", "" gives "_", and ".x" gives "_.x".
		n = n.substring(n.lastIndexOf('/') + 1);
		return n.isEmpty() || n.startsWith(".") ? "_" + n : n;
	}

	private static String ext(String name) {
		int dot = name.lastIndexOf('.');
		// "a.png" gives ".png"; a name without a dot gets ".jpg".
		return dot >= 0 ? name.substring(dot) : ".jpg";
	}

	private static String base(String name) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(0, dot) : name;
	}

	private static Map<String, Object> success(boolean ok) {
		// The flag is the string "true" or "false", not a JSON boolean.
		return obj("success", ok ? "true" : "false");
	}

	private static String flag(boolean b) { return b ? "1" : "0"; }

	static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		// A missing value or JSON null gives "".
		return v == null || v == Json.NULL ? "" : String.valueOf(v);
	}

	static long num(Object v) {
		if (v instanceof Number) return ((Number) v).longValue();
		try {
			// "3.9" gives 3 (cast truncates), while "abc" and null give 0.
			return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		try {
			return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		// Returns a copy, so adding fields does not change the source map; anything else gives an
		// empty map.
		return o instanceof Map ? new LinkedHashMap<>((Map<String, Object>) o) : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		// A list is returned as is; anything else gives a new empty list.
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}
}
