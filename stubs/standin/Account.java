// Stand-in backend (see AppServer): the account servlets — validation codes, register, login, password
// reset, the profile and picture upload. Sending texts is an outside service: a code is printed on the
// server's console and kept in data "validation_codes" under "<phone>:<purpose>".
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Account {
	private static final SecureRandom random = new SecureRandom();

	static void register(final AppServer server) {
		server.register("getValidationCode.html", (request, body) -> {
			String mobile = AppServer.text(request, "mobile_phone_num");
			String purpose = AppServer.text(request, "purpose_type");
			boolean registered = server.row("users", "mobile_phone", mobile) != null;
			if (purpose.equals("1") && registered) {
				throw new AppServer.Refusal("0004", "该手机号已注册");
			}
			if (purpose.equals("2") && !registered) {
				throw new AppServer.Refusal("0002", "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes(server).put(mobile + ":" + purpose, code);
			System.out.println("验证码 " + mobile + " (" + purpose + "): " + code);
			return AppServer.reply();
		});
		server.register("register.html", (request, body) -> {
			String mobile = AppServer.text(request, "mobile_phone");
			if (server.row("users", "mobile_phone", mobile) != null) {
				throw new AppServer.Refusal("0004", "该手机号已注册");
			}
			checkCode(server, mobile, "1", request);
			Map<String, Object> user = AppServer.reply();
			user.put("mobile_phone", mobile);
			user.put("password", AppServer.text(request, "password"));
			user.put("customer_name", "");
			user.put("sex", "");
			user.put("head_img", "");
			server.table("users").add(user);
			return AppServer.reply();
		});
		server.register("login.html", (request, body) -> {
			String mobile = AppServer.text(request, "mobile_phone");
			Map user = server.row("users", "mobile_phone", mobile);
			if (user == null || !user.get("password").equals(AppServer.text(request, "password"))) {
				throw new AppServer.Refusal("0005", "手机号或密码错误");
			}
			List<Map> organs = new ArrayList<Map>();
			for (Map membership : server.table("memberships")) {
				if (membership.get("mobile_phone").equals(mobile)) {
					Map<String, Object> row = AppServer.reply();
					row.put("enterprise_id", membership.get("enterprise_id"));
					row.put("bi_customer_id", membership.get("bi_customer_id"));
					organs.add(row);
				}
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("organList", organs);
			return reply;
		});
		server.register("resetCode.html", (request, body) -> {
			Map user = user(server, request);
			checkCode(server, AppServer.text(request, "mobile_phone"), "2", request);
			user.put("password", AppServer.text(request, "password"));
			Map<String, Object> reply = AppServer.reply();
			reply.put("returnMsg", "密码修改成功");
			return reply;
		});
		server.register("querycustomer.html", (request, body) -> {
			Map user = user(server, request);
			Map<String, Object> reply = AppServer.reply();
			reply.put("customer_name", user.get("customer_name"));
			reply.put("sex", user.get("sex").equals("1") ? "男" : user.get("sex").equals("2") ? "女" : "");
			reply.put("head_img", server.picture(user.get("head_img")));
			return reply;
		});
		server.register("updatecustomer.html", (request, body) -> {
			Map user = user(server, request);
			user.put("customer_name", AppServer.text(request, "customer_name"));
			user.put("sex", AppServer.text(request, "sex"));
			return AppServer.reply();
		});
		server.register("uploadimage.html", (request, body) -> {
			if (body.length == 0) {
				throw new AppServer.Refusal("0006", "没有图片");
			}
			String name = "upload/" + (server.uploads.size() + 1) + ".jpg";
			server.uploads.put(name, body);
			if (AppServer.text(request, "pic_type").equals("1")) {
				user(server, request).put("head_img", name);
			}
			Map<String, Object> reply = AppServer.reply();
			reply.put("pic_path", server.picture(name));
			return reply;
		});
	}

	static Map<String, Object> codes(AppServer server) {
		return (Map<String, Object>) server.data.get("validation_codes");
	}

	static Map user(AppServer server, Map request) throws AppServer.Refusal {
		Map user = server.row("users", "mobile_phone", AppServer.text(request, "mobile_phone"));
		if (user == null) {
			throw new AppServer.Refusal("0002", "用户不存在");
		}
		return user;
	}

	/** A code is good once, for the phone and purpose it was made for. */
	static void checkCode(AppServer server, String mobile, String purpose, Map request) throws AppServer.Refusal {
		Object code = codes(server).get(mobile + ":" + purpose);
		if (code == null || !code.equals(AppServer.text(request, "validation_code"))) {
			throw new AppServer.Refusal("0007", "验证码错误");
		}
		codes(server).remove(mobile + ":" + purpose);
	}
}
