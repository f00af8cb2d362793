// Stand-in backend (see AppServer): the shopping servlets — update check, cities, the project grid,
// project detail and ordering, the store list and the store page.
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Shop {
	static void register(final AppServer server) {
		server.register("checkUpdate.html", (request, body) -> {
			Map<String, Object> reply = AppServer.reply();
			Map version = (Map) server.data.get("version");
			reply.putAll(version);
			reply.put("apk_url", server.url() + "/download/" + version.get("apk_file_name"));
			return reply;
		});
		server.register("querycityinfo.html", (request, body) -> {
			Map<String, Object> reply = AppServer.reply();
			Object cities = ((Map) server.data.get("cities")).get(AppServer.text(request, "province"));
			reply.put("cityList", cities == null ? new ArrayList() : cities);
			return reply;
		});
		server.register("queryprojectgeneralize.html", (request, body) -> {
			String type = AppServer.text(request, "type");
			String condition = AppServer.text(request, "condition");
			List<Map> projects = new ArrayList<Map>();
			for (Map project : server.table("projects")) {
				if ((type.length() == 0 || type.equals(project.get("type"))) && project.get("project_name").toString().contains(condition)) {
					projects.add(projectRow(server, project));
				}
			}
			projects.sort(nearest(request));
			Map<String, Object> reply = AppServer.reply();
			reply.put("projectList", AppServer.page(projects, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 20)));
			return reply;
		});
		server.register("querygeneralizedetail.html", (request, body) -> {
			Map project = server.row("projects", "project_id", AppServer.text(request, "project_id"));
			if (project == null) {
				throw new AppServer.Refusal("0001", "项目不存在");
			}
			Map organ = server.row("organs", "organ_id", project.get("organ_id"));
			Map<String, Object> detail = AppServer.reply();
			for (String key : new String[] { "project_name", "generalize_price", "sum", "copies", "times", "product_desc" }) {
				detail.put(key, project.get(key));
			}
			for (String key : new String[] { "organ_name", "latitude", "longitude", "address", "organ_phone" }) {
				detail.put(key, organ.get(key));
			}
			List<Map> descrips = new ArrayList<Map>();
			for (Map descrip : (List<Map>) project.get("descrip")) {
				Map<String, Object> row = AppServer.reply();
				row.putAll(descrip);
				if (descrip.containsKey("img_path")) {
					// The app puts "http://" before it.
					row.put("img_path", server.picture(descrip.get("img_path")).substring("http://".length()));
				}
				descrips.add(row);
			}
			List<Map> recommends = new ArrayList<Map>();
			for (Map other : server.table("projects")) {
				if (other.get("organ_id").equals(project.get("organ_id")) && other != project) {
					Map<String, Object> row = projectRow(server, other);
					row.put("times", other.get("times"));
					recommends.add(row);
				}
			}
			List<Map> dianzhang = new ArrayList<Map>();
			for (Map staff : (List<Map>) organ.get("staff")) {
				Map<String, Object> row = AppServer.reply();
				row.put("user_id", staff.get("user_id"));
				dianzhang.add(row);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("imgList", pictures(server, (List) project.get("pictures")));
			reply.put("descripList", descrips);
			reply.put("generalizeDetail", detail);
			reply.put("recommendList", recommends);
			reply.put("dianzhang", dianzhang);
			return reply;
		});
		server.register("addorderprojectmobile.html", (request, body) -> {
			String mobile = AppServer.text(request, "mobile_phone");
			Map project = server.row("projects", "project_id", AppServer.text(request, "project_id"));
			if (server.row("users", "mobile_phone", mobile) == null) {
				throw new AppServer.Refusal("0002", "用户不存在");
			}
			if (project == null) {
				throw new AppServer.Refusal("0001", "项目不存在");
			}
			Map organ = server.row("organs", "organ_id", project.get("organ_id"));
			Map membership = membership(server, mobile, organ);
			Map<String, Object> order = AppServer.reply();
			order.put("order_detail_id", "d" + (server.table("orders").size() + 1));
			order.put("bi_customer_id", membership.get("bi_customer_id"));
			order.put("enterprise_id", organ.get("enterprise_id"));
			order.put("organ_id", organ.get("organ_id"));
			order.put("project_id", project.get("project_id"));
			order.put("project_name", project.get("project_name"));
			order.put("price", AppServer.text(request, "price"));
			order.put("amount", AppServer.text(request, "amount"));
			order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			order.put("status", "0");
			server.table("orders").add(order);
			Map<String, Object> reply = AppServer.reply();
			reply.put("bi_customer_id", membership.get("bi_customer_id"));
			return reply;
		});
		server.register("queryorganall.html", (request, body) -> {
			List<Map> organs = new ArrayList<Map>();
			for (Map organ : server.table("organs")) {
				Map<String, Object> row = AppServer.reply();
				for (String key : new String[] { "organ_id", "enterprise_id", "organ_name", "address", "latitude", "longitude" }) {
					row.put(key, organ.get(key));
				}
				row.put("image_path", server.picture(((List) organ.get("pictures")).get(0)));
				organs.add(row);
			}
			organs.sort(nearest(request));
			Map<String, Object> reply = AppServer.reply();
			reply.put("organList", AppServer.page(organs, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 10)));
			return reply;
		});
		server.register("queryorgandetail.html", (request, body) -> {
			Map organ = server.row("organs", "organ_id", AppServer.text(request, "organ_id"));
			if (organ == null) {
				throw new AppServer.Refusal("0001", "商户不存在");
			}
			Map<String, Object> detail = AppServer.reply();
			for (String key : new String[] { "organ_name", "address", "organ_phone", "latitude", "longitude" }) {
				detail.put(key, organ.get(key));
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("organDetail", detail);
			reply.put("imgList", pictures(server, (List) organ.get("pictures")));
			reply.put("staffList", organ.get("staff"));
			return reply;
		});
	}

	/** The current enterprise's rows first, then the nearest to the user. */
	static Comparator<Map> nearest(Map request) {
		final String enterprise = AppServer.text(request, "enterprise_id");
		final LatLng user = new LatLng(AppServer.number(request, "user_latitude", 0), AppServer.number(request, "user_longitude", 0));
		return Comparator.comparing((Map row) -> !row.get("enterprise_id").equals(enterprise))
				.thenComparingDouble(row -> DistanceUtil.getDistance(user, new LatLng((Double) row.get("latitude"), (Double) row.get("longitude"))));
	}

	static List<Map> pictures(AppServer server, List names) {
		List<Map> list = new ArrayList<Map>();
		for (Object name : names) {
			Map<String, Object> row = AppServer.reply();
			row.put("image_path", server.picture(name));
			list.add(row);
		}
		return list;
	}

	/** The customer's membership at the store's enterprise, made when there is none. */
	static Map membership(AppServer server, String mobile, Map organ) {
		for (Map membership : server.table("memberships")) {
			if (membership.get("mobile_phone").equals(mobile) && membership.get("enterprise_id").equals(organ.get("enterprise_id"))) {
				return membership;
			}
		}
		Map adviser = (Map) ((List) organ.get("staff")).get(0);
		Map<String, Object> membership = AppServer.reply();
		membership.put("bi_customer_id", "c" + (server.table("memberships").size() + 1));
		membership.put("enterprise_id", organ.get("enterprise_id"));
		membership.put("mobile_phone", mobile);
		membership.put("vip_type_name", "普通会员");
		membership.put("real_balance", "0");
		membership.put("integral", "0");
		membership.put("customer_adviser_id", adviser.get("user_id"));
		membership.put("customer_adviser_name", adviser.get("staff_name"));
		server.table("memberships").add(membership);
		return membership;
	}

	/** A project as the grid shows it, with its store's enterprise and place. */
	static Map<String, Object> projectRow(AppServer server, Map project) {
		Map organ = server.row("organs", "organ_id", project.get("organ_id"));
		Map<String, Object> row = AppServer.reply();
		for (String key : new String[] { "project_id", "organ_id", "project_name", "generalize_price", "sum", "type" }) {
			row.put(key, project.get(key));
		}
		row.put("enterprise_id", organ.get("enterprise_id"));
		row.put("img_path", server.picture(((List) project.get("pictures")).get(0)));
		row.put("latitude", organ.get("latitude"));
		row.put("longitude", organ.get("longitude"));
		return row;
	}
}
