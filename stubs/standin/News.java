// Stand-in backend (see AppServer): the news servlets — list by type, detail, comments.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class News {
	static void register(final AppServer server) {
		server.register("queryInformation.html", (request, body) -> {
			String type = AppServer.text(request, "crowd_type");
			String enterprise = AppServer.text(request, "enterprise_id");
			List<Map> infos = new ArrayList<Map>();
			for (Map info : server.table("infos")) {
				if (type.length() == 0 || type.equals(info.get("crowd_type"))) {
					infos.add(info);
				}
			}
			// The current enterprise's news first, then the newest.
			infos.sort(Comparator.comparing((Map info) -> !info.get("enterprise_id").equals(enterprise))
					.thenComparing((Map info) -> info.get("create_time").toString(), Comparator.reverseOrder()));
			List<Map> rows = new ArrayList<Map>();
			for (Map info : AppServer.page(infos, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 20))) {
				Map<String, Object> row = AppServer.reply();
				for (String key : new String[] { "info_id", "title", "crowd_type", "create_time" }) {
					row.put(key, info.get(key));
				}
				row.put("crowd_name", ((Map) server.data.get("crowd_types")).get(info.get("crowd_type")));
				row.put("img_path", server.picture(info.get("img")));
				rows.add(row);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("info_list", rows);
			return reply;
		});
		server.register("queryInfoDetail.html", (request, body) -> {
			Map info = info(server, request);
			Map<String, Object> reply = AppServer.reply();
			reply.put("title", info.get("title"));
			reply.put("create_time", info.get("create_time"));
			reply.put("detailList", info.get("body"));
			return reply;
		});
		server.register("queryinfomessage.html", (request, body) -> messages(server, info(server, request), request));
		server.register("addinfomessage.html", (request, body) -> {
			Map info = info(server, request);
			String mobile = AppServer.text(request, "mobile_phone");
			String message = AppServer.text(request, "message");
			if (server.row("users", "mobile_phone", mobile) == null) {
				throw new AppServer.Refusal("0002", "请先登录");
			}
			if (message.length() == 0) {
				throw new AppServer.Refusal("0003", "留言不能为空");
			}
			Map<String, Object> stored = AppServer.reply();
			stored.put("info_id", info.get("info_id"));
			stored.put("mobile_phone", mobile);
			stored.put("message", message);
			stored.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			server.table("info_messages").add(stored);
			return messages(server, info, request);
		});
	}

	static Map info(AppServer server, Map request) throws AppServer.Refusal {
		Map info = server.row("infos", "info_id", AppServer.text(request, "info_id"));
		if (info == null) {
			throw new AppServer.Refusal("0001", "资讯不存在");
		}
		return info;
	}

	/** The comments on the news item from the request's offset on, oldest first. */
	static Map messages(AppServer server, Map info, Map request) {
		List<Map> messages = new ArrayList<Map>();
		for (Map message : server.table("info_messages")) {
			if (message.get("info_id").equals(info.get("info_id"))) {
				Map user = server.row("users", "mobile_phone", message.get("mobile_phone"));
				Map<String, Object> row = AppServer.reply();
				row.put("nick_name", user.get("customer_name").toString().length() > 0 ? user.get("customer_name") : user.get("mobile_phone"));
				row.put("head_img", server.picture(user.get("head_img")));
				row.put("message", message.get("message"));
				row.put("create_time", message.get("create_time"));
				messages.add(row);
			}
		}
		Map<String, Object> reply = AppServer.reply();
		reply.put("infoMessageList", AppServer.page(messages, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 8)));
		return reply;
	}
}
