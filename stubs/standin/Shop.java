// Stand-in backend (see AppServer): the home tab's servlets — update check, cities, the project grid.
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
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
			final String enterprise = AppServer.text(request, "enterprise_id");
			final LatLng user = new LatLng(AppServer.number(request, "user_latitude", 0), AppServer.number(request, "user_longitude", 0));
			List<Map> projects = new ArrayList<Map>();
			for (Map project : server.table("projects")) {
				if ((type.length() == 0 || type.equals(project.get("type"))) && project.get("project_name").toString().contains(condition)) {
					projects.add(projectRow(server, project));
				}
			}
			// The current enterprise's projects first, then the nearest.
			projects.sort(Comparator.comparing((Map p) -> !p.get("enterprise_id").equals(enterprise))
					.thenComparingDouble(p -> DistanceUtil.getDistance(user, new LatLng((Double) p.get("latitude"), (Double) p.get("longitude")))));
			Map<String, Object> reply = AppServer.reply();
			reply.put("projectList", AppServer.page(projects, (int) AppServer.number(request, "page", 0), (int) AppServer.number(request, "rows", 20)));
			return reply;
		});
	}

	/** A project as the grid shows it, with its store's enterprise and place. */
	static Map projectRow(AppServer server, Map project) {
		Map organ = server.row("organs", "organ_id", project.get("organ_id"));
		Map<String, Object> row = AppServer.reply();
		for (String key : new String[] { "project_id", "organ_id", "project_name", "generalize_price", "sum", "type" }) {
			row.put(key, project.get(key));
		}
		row.put("enterprise_id", organ.get("enterprise_id"));
		row.put("img_path", server.picture(project.get("img")));
		row.put("latitude", organ.get("latitude"));
		row.put("longitude", organ.get("longitude"));
		return row;
	}
}
