// Stand-in backend (see AppServer): the reservation servlets — branches, rooms and beds, beauticians,
// held projects, folders, packages and their groups, materials, and storing a reservation. A
// reservation holds its bed and beautician for an hour from its time.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Booking {
	private static final long HOLD = 60 * 60 * 1000L;

	static void register(final AppServer server) {
		server.register("queryOrganDetail.html", (request, body) -> {
			List<Map> organs = new ArrayList<Map>();
			for (Map organ : server.table("organs")) {
				if (organ.get("enterprise_id").equals(AppServer.text(request, "enterprise_id"))) {
					Map<String, Object> row = AppServer.reply();
					row.put("organ_id", organ.get("organ_id"));
					row.put("organ_name", organ.get("organ_name"));
					organs.add(row);
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("organ_detail_list", paged(organs, request));
			return reply;
		});
		server.register("queryRoomsStatus.html", (request, body) -> {
			Map organ = organ(server, request);
			List<Map> rooms = new ArrayList<Map>();
			for (Map room : (List<Map>) organ.get("rooms")) {
				for (Map bed : (List<Map>) room.get("beds")) {
					Map<String, Object> row = AppServer.reply();
					row.put("room_id", room.get("room_id"));
					row.put("room_name", room.get("room_name"));
					row.put("bed_id", bed.get("bed_id"));
					row.put("bed_name", bed.get("bed_name"));
					row.put("status", status(server, bed, "reservation_bed_id", bed.get("bed_id"), request));
					rooms.add(row);
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("room_list", paged(rooms, request));
			return reply;
		});
		server.register("queryBeauticianBookingStatus.html", (request, body) -> {
			List<Map> staffs = new ArrayList<Map>();
			for (Map staff : (List<Map>) organ(server, request).get("staff")) {
				Map<String, Object> row = AppServer.reply();
				row.put("staff_id", staff.get("staff_id"));
				row.put("staff_name", staff.get("staff_name"));
				row.put("duty_turn", staff.get("duty_turn"));
				row.put("status", status(server, staff, "reservation_beautician_id", staff.get("staff_id"), request));
				staffs.add(row);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("staff_list", paged(staffs, request));
			return reply;
		});
		server.register("queryHoldProjects.html", (request, body) -> {
			List<Map> holds = new ArrayList<Map>();
			for (Map hold : server.table("hold_projects")) {
				if (hold.get("bi_customer_id").equals(AppServer.text(request, "bi_customer_id")) && hold.get("status").equals(AppServer.text(request, "status"))) {
					holds.add(withPicture(server, hold));
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("hold_project_list", paged(holds, request));
			return reply;
		});
		server.register("queryProjectList.html", (request, body) -> {
			List<Map> projects = new ArrayList<Map>();
			for (Map project : server.table("catalog")) {
				if (project.get("parent_id").equals(AppServer.text(request, "parent_id"))) {
					projects.add(withPicture(server, project));
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("project_list", paged(projects, request));
			return reply;
		});
		server.register("queryGroupData.html", (request, body) -> {
			Map pack = pack(server, request);
			List<Map> groups = new ArrayList<Map>();
			for (Map group : (List<Map>) pack.get("groups")) {
				Map<String, Object> row = AppServer.reply();
				row.put("group_name", group.get("group_name"));
				row.put("group_num", ((List) group.get("items")).size());
				row.put("group_index", group.get("group_index"));
				row.put("hold_project_id", pack.get("hold_project_id"));
				row.put("project_id", pack.get("project_id"));
				groups.add(row);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("dataList", groups);
			return reply;
		});
		server.register("queryGroupAllDetailList.html", (request, body) -> {
			for (Map group : (List<Map>) pack(server, request).get("groups")) {
				if (group.get("group_index").equals(AppServer.text(request, "group_index"))) {
					Map<String, Object> reply = AppServer.reply();
					reply.put("max_num", group.get("max_num"));
					reply.put("group_name", group.get("group_name"));
					reply.put("group_detail_list", group.get("items"));
					return reply;
				}
			}
			throw new AppServer.Refusal("0011", "没有这个组");
		});
		server.register("queryProjectMaterials.html", (request, body) -> {
			List<Map> projects = new ArrayList<Map>();
			for (Map asked : (List<Map>) request.get("project_arr")) {
				Object materials = ((Map) server.data.get("materials")).get(AppServer.text(asked, "project_id"));
				Map<String, Object> row = AppServer.reply();
				row.put("project_id", AppServer.text(asked, "project_id"));
				row.put("materials_arr", materials == null ? new ArrayList() : materials);
				projects.add(row);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("project_arr", projects);
			return reply;
		});
		server.register("addReservationRecords.html", (request, body) -> {
			Map organ = organ(server, request);
			Map bed = null;
			for (Map room : (List<Map>) organ.get("rooms")) {
				for (Map each : (List<Map>) room.get("beds")) {
					if (each.get("bed_id").equals(AppServer.text(request, "reservation_bed_id")) && room.get("room_id").equals(AppServer.text(request, "reservation_room_id"))) {
						bed = each;
					}
				}
			}
			if (bed == null) {
				throw new AppServer.Refusal("0012", "请选择房间");
			}
			Map<String, Object> asked = AppServer.reply();
			asked.put("target_time", AppServer.text(request, "reservation_time"));
			if (!status(server, bed, "reservation_bed_id", bed.get("bed_id"), asked).equals("0")) {
				throw new AppServer.Refusal("0013", "该床位此时不可预约");
			}
			String beautician = AppServer.text(request, "reservation_beautician_id");
			for (Map staff : (List<Map>) organ.get("staff")) {
				if (staff.get("staff_id").equals(beautician) && !status(server, staff, "reservation_beautician_id", beautician, asked).equals("0")) {
					throw new AppServer.Refusal("0014", "该美容师此时不可预约");
				}
			}
			Map<String, Object> reservation = AppServer.reply();
			reservation.putAll(request);
			reservation.put("reservation_id", "r" + (server.table("reservations").size() + 1));
			server.table("reservations").add(reservation);
			Map<String, Object> reply = AppServer.reply();
			reply.put("returnMsg", "预约成功，请准时到店");
			return reply;
		});
	}

	/** A copy of the row whose picture name "img" becomes the address project_detail_pic. */
	static Map withPicture(AppServer server, Map row) {
		Map<String, Object> copy = AppServer.reply();
		copy.putAll(row);
		copy.put("project_detail_pic", server.picture(copy.remove("img")));
		return copy;
	}

	static List<Map> paged(List<Map> rows, Map request) {
		int size = (int) AppServer.number(request, "branch_num", 10);
		return AppServer.page(rows, ((int) AppServer.number(request, "target_pagination", 1) - 1) * size, size);
	}

	static Map organ(AppServer server, Map request) throws AppServer.Refusal {
		Map organ = server.row("organs", "organ_id", AppServer.text(request, "organ_id"));
		if (organ == null || !organ.get("enterprise_id").equals(AppServer.text(request, "enterprise_id"))) {
			throw new AppServer.Refusal("0001", "分店不存在");
		}
		return organ;
	}

	static Map pack(AppServer server, Map request) throws AppServer.Refusal {
		Map pack = server.row("packages", "hold_project_id", AppServer.text(request, "hold_project_id"));
		if (pack == null) {
			throw new AppServer.Refusal("0011", "没有这个套餐");
		}
		return pack;
	}

	/** "9" out of service, "1" held by a reservation within an hour of target_time, else "0". */
	static String status(AppServer server, Map thing, String key, Object id, Map request) throws Exception {
		if (Boolean.TRUE.equals(thing.get("out_of_service"))) {
			return "9";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = format.parse(AppServer.text(request, "target_time")).getTime();
		for (Map reservation : server.table("reservations")) {
			if (id.equals(reservation.get(key)) && Math.abs(format.parse(reservation.get("reservation_time").toString()).getTime() - time) < HOLD) {
				return "1";
			}
		}
		return "0";
	}
}
