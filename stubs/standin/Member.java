// Stand-in backend (see AppServer): the member servlets — memberships, booking records and cancelling,
// consumption history, ratings and the comment thread of a consumption.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Member {
	static void register(final AppServer server) {
		server.register("queryorgan.html", (request, body) -> {
			List<Map> organs = new ArrayList<Map>();
			for (Map membership : server.table("memberships")) {
				if (membership.get("mobile_phone").equals(AppServer.text(request, "bi_mobile"))) {
					Map<String, Object> row = AppServer.reply();
					row.putAll(membership);
					row.remove("mobile_phone");
					row.put("enterprise_name", server.row("enterprises", "enterprise_id", membership.get("enterprise_id")).get("enterprise_name"));
					List<Map> stores = new ArrayList<Map>();
					for (Map organ : server.table("organs")) {
						if (organ.get("enterprise_id").equals(membership.get("enterprise_id"))) {
							Map<String, Object> store = AppServer.reply();
							store.put("organ_id", organ.get("organ_id"));
							store.put("organ_name", organ.get("organ_name"));
							stores.add(store);
						}
					}
					row.put("organDetail", stores);
					organs.add(row);
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("organList", organs);
			return reply;
		});
		server.register("queryorgan2.html", (request, body) -> {
			List<Map> organs = new ArrayList<Map>();
			for (Map membership : server.table("memberships")) {
				if (membership.get("mobile_phone").equals(AppServer.text(request, "bi_mobile"))) {
					List<Map> stores = new ArrayList<Map>();
					for (Map organ : server.table("organs")) {
						if (organ.get("enterprise_id").equals(membership.get("enterprise_id"))) {
							List<String> ids = new ArrayList<String>();
							for (Map staff : (List<Map>) organ.get("staff")) {
								ids.add(staff.get("user_id").toString());
							}
							Map<String, Object> store = AppServer.reply();
							store.put("user_id", String.join(",", ids));
							stores.add(store);
						}
					}
					Map<String, Object> row = AppServer.reply();
					row.put("customer_adviser_id", membership.get("customer_adviser_id"));
					row.put("organDetail", stores);
					organs.add(row);
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("organList", organs);
			return reply;
		});
		server.register("querystaff.html", (request, body) -> AppServer.reply());
		server.register("queryorderprojectmobile.html", (request, body) -> {
			List<Map> orders = new ArrayList<Map>();
			for (Map order : server.table("orders")) {
				if (order.get("bi_customer_id").equals(AppServer.text(request, "bi_customer_id"))
						&& order.get("enterprise_id").equals(AppServer.text(request, "enterprise_id"))) {
					Map organ = server.row("organs", "organ_id", order.get("organ_id"));
					Map project = server.row("projects", "project_id", order.get("project_id"));
					Map<String, Object> row = AppServer.reply();
					row.putAll(order);
					row.put("organ_phone", organ.get("organ_phone"));
					row.put("address", organ.get("address"));
					row.put("img_path", server.picture(((List) project.get("pictures")).get(0)));
					orders.add(row);
				}
			}
			Collections.reverse(orders);
			Map<String, Object> reply = AppServer.reply();
			reply.put("orderList", AppServer.page(orders, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 20)));
			return reply;
		});
		server.register("updateorderprojectmobile.html", (request, body) -> {
			Map order = server.row("orders", "order_detail_id", AppServer.text(request, "order_detail_id"));
			if (order == null || !order.get("status").equals("0")) {
				throw new AppServer.Refusal("0008", "该预订不能取消");
			}
			order.put("status", "2");
			return AppServer.reply();
		});
		server.register("queryConsumeRecords.html", (request, body) -> {
			List<Map> records = new ArrayList<Map>();
			for (Map record : server.table("consume_records")) {
				if (record.get("bi_customer_id").equals(AppServer.text(request, "customer_id"))
						&& record.get("enterprise_id").equals(AppServer.text(request, "enterprise_id"))) {
					Map<String, Object> row = AppServer.reply();
					for (String key : new String[] { "reservation_detail_id", "project_id", "project_name", "beautician_name", "operation_begin_time" }) {
						row.put(key, record.get(key));
					}
					row.put("organ_name", server.row("organs", "organ_id", record.get("organ_id")).get("organ_name"));
					row.put("count", rating(server, record.get("reservation_detail_id")) == null ? 0 : 1);
					records.add(row);
				}
			}
			int size = (int) AppServer.number(request, "branch_num", 10);
			Map<String, Object> reply = AppServer.reply();
			reply.put("consume_records_list", AppServer.page(records, ((int) AppServer.number(request, "target_pagination", 1) - 1) * size, size));
			return reply;
		});
		server.register("addconsumecomment.html", (request, body) -> {
			Map record = server.row("consume_records", "reservation_detail_id", AppServer.text(request, "reservation_detail_id"));
			if (record == null || !record.get("bi_customer_id").equals(AppServer.text(request, "bi_customer_id"))) {
				throw new AppServer.Refusal("0009", "没有这条消费记录");
			}
			Map<String, Object> stored = AppServer.reply();
			stored.put("reservation_detail_id", record.get("reservation_detail_id"));
			stored.put("comment", AppServer.text(request, "comment"));
			stored.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			if (request.containsKey("comment_type")) {
				stored.put("comment_id", String.valueOf(server.table("consume_messages").size() + 1));
				stored.put("comment_type", AppServer.text(request, "comment_type"));
				stored.put("img_path", AppServer.text(request, "img_path"));
				stored.put("user_id", record.get("bi_customer_id"));
				server.table("consume_messages").add(stored);
			} else {
				if (rating(server, record.get("reservation_detail_id")) != null) {
					throw new AppServer.Refusal("0010", "已经评论过了");
				}
				for (String key : new String[] { "evaluate", "quality", "environment", "manner" }) {
					stored.put(key, AppServer.text(request, key));
				}
				server.table("consume_ratings").add(stored);
			}
			return comments(server, record, request);
		});
		server.register("queryconsumecomment.html", (request, body) -> {
			Map record = server.row("consume_records", "reservation_detail_id", AppServer.text(request, "reservation_detail_id"));
			if (record == null) {
				throw new AppServer.Refusal("0009", "没有这条消费记录");
			}
			return comments(server, record, request);
		});
	}

	static Map rating(AppServer server, Object reservationDetailId) {
		return server.row("consume_ratings", "reservation_detail_id", reservationDetailId);
	}

	/** The record's rating and its thread's messages from the request's offset on. */
	static Map comments(AppServer server, Map record, Map request) {
		Map membership = server.row("memberships", "bi_customer_id", record.get("bi_customer_id"));
		Map user = server.row("users", "mobile_phone", membership.get("mobile_phone"));
		List<Map> messages = new ArrayList<Map>();
		for (Map message : server.table("consume_messages")) {
			if (message.get("reservation_detail_id").equals(record.get("reservation_detail_id"))) {
				Map<String, Object> row = AppServer.reply();
				row.putAll(message);
				boolean mine = message.get("user_id").equals(record.get("bi_customer_id"));
				row.put("nick_name", mine ? user.get("customer_name") : staffName(server, record, message.get("user_id")));
				row.put("head_path", server.picture(mine ? user.get("head_img") : "staff.png"));
				messages.add(row);
			}
		}
		Map<String, Object> reply = AppServer.reply();
		Map rating = rating(server, record.get("reservation_detail_id"));
		if (rating != null) {
			reply.put("consumeComment", rating);
		}
		reply.put("consumeCommentList", AppServer.page(messages, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 20)));
		return reply;
	}

	static Object staffName(AppServer server, Map record, Object userId) {
		for (Map staff : (List<Map>) server.row("organs", "organ_id", record.get("organ_id")).get("staff")) {
			if (staff.get("user_id").equals(userId)) {
				return staff.get("staff_name");
			}
		}
		return userId;
	}
}
