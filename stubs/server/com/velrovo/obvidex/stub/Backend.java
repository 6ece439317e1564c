/*
 * Stand-in for the app's backend server: the actions behind index.php?s=/home/<Controller>/<action>/,
 * working on stored state (users, SMS codes, carts, orders) loaded from stubs/server/data.json.
 * BackendStub does the HTTP side and hands each request here as a Req.
 */
package com.velrovo.obvidex.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {
	/** A refused request: answered with status "0" and this message. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) { super(msg); }
	}

	/** One request's form fields, read the way the app sends each of them. */
	static final class Req {
		final Map<String, String> p;
		final java.security.PublicKey key;

		Req(Map<String, String> p, java.security.PublicKey key) { this.p = p; this.key = key; }

		/** A field sent as RSAEncrypt.encryptByPrivate(value); null when absent. */
		String rsa(String name) {
			String v = p.get(name);
			if (v == null) return null;
			try {
				byte[] c = Base64.getMimeDecoder().decode(v);
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, key);
				int n = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
				if (c.length == 0 || c.length % n != 0) throw new IllegalArgumentException("length " + c.length);
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				for (int i = 0; i < c.length; i += n) out.write(cipher.doFinal(c, i, n));
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new Fail("参数解密失败: " + name);
			}
		}

		String need(String name) {
			String v = rsa(name);
			if (v == null || v.isEmpty()) throw new Fail("缺少参数: " + name);
			return v;
		}

		String plain(String name) { return p.get(name); }

		/** The field "json": Base64 of a JSON object. */
		JSONObject json() {
			String v = p.get("json");
			if (v == null) throw new Fail("缺少参数: json");
			try {
				return new JSONObject(new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException | JSONException e) {
				throw new Fail("json 参数无效");
			}
		}
	}

	private static final String[][] ATTRS = { // key the app reads, data field, unit
			{"574895_key", "price", "元/㎡"}, {"574888_key", "area", ""}, {"574920_key", "rent", "元/月"},
			{"574889_key", "zone", ""}, {"574896_key", "scale", "户"}, {"574890_key", "type", ""},
			{"574897_key", "year", "年"}, {"574892_key", "fee", "元/㎡·月"}, {"574894_key", "direction", ""}};

	private final String dataFile;
	private final SecureRandom random = new SecureRandom();
	private JSONObject data;
	private final Map<String, JSONObject> buildings = new LinkedHashMap<>();
	private final Map<String, String> industryNames = new LinkedHashMap<>(); // leaf industries
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, String> lastCodes = new LinkedHashMap<>(); // phone -> last code sent (for tests)
	private final Map<String, String> pendingCodes = new LinkedHashMap<>(); // phone -> unused code
	/** "user|industry|goods|weekStart" -> slots in the user's cart. */
	private final Map<String, Integer> cart = new LinkedHashMap<>();
	/** "goods|weekStart" -> slots held by orders (seeded ones and those made here). */
	private final Map<String, Integer> booked = new LinkedHashMap<>();
	final List<JSONObject> orders = new ArrayList<>();
	private int unitPrice;
	private int orderSeq;

	Backend(String dataFile) {
		this.dataFile = dataFile;
		reset();
	}

	/** Back to the state of the data file: seeded user and bookings, no codes, carts or orders. */
	synchronized void reset() {
		try {
			data = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(dataFile)),
					StandardCharsets.UTF_8));
			buildings.clear(); industryNames.clear(); users.clear(); lastCodes.clear(); pendingCodes.clear();
			cart.clear(); booked.clear(); orders.clear();
			unitPrice = data.getInt("unit_price");
			JSONArray bl = data.getJSONArray("buildings");
			for (int i = 0; i < bl.length(); i++) {
				JSONObject b = bl.getJSONObject(i);
				buildings.put(b.getString("goods_id"), b);
				JSONArray bk = b.getJSONArray("booked");
				for (int w = 0; w < bk.length(); w++) add(booked, b.getString("goods_id") + "|" + week(w + 1), bk.getInt(w));
			}
			JSONArray roots = data.getJSONArray("industries");
			for (int i = 0; i < roots.length(); i++) {
				JSONArray ch = roots.getJSONObject(i).getJSONArray("child");
				for (int j = 0; j < ch.length(); j++)
					industryNames.put(ch.getJSONObject(j).getString("industry_id"), ch.getJSONObject(j).getString("industry_name"));
			}
			JSONArray us = data.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) users.put(us.getJSONObject(i).getString("user_id"), new JSONObject(us.getJSONObject(i).toString()));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load " + dataFile, e);
		}
	}

	synchronized JSONObject handle(String action, Req r) throws JSONException {
		try {
			switch (action) {
			case "ios_login": return login(r);
			case "ios_oauth_send_sms": return sendSms(r);
			case "ios_change_phone": return changePhone(r);
			case "ios_sub_register_v2": return subRegister(r);
			case "find_password": return findPassword(r);
			case "change_userinfo": return changeUserinfo(r);
			case "ios_getallbanner": return banners(r);
			case "ios_getallindustry": return answer("1", "ok", data.getJSONArray("industries"));
			case "ios_getparam": return params();
			case "ios_getgoodsbyzindextotal": return zindexTotal(r);
			case "ios_getgoodsbyzindex": return zindex(r);
			case "ios_getgoodsinfo": return goodsInfo(r);
			case "addcart": return addCart(r);
			case "getcommonindustry": return commonIndustry(r);
			case "updatecart": return updateCart(r);
			case "delindustry": return delIndustry(r);
			case "create_order": return createOrder(r);
			default: return null;
			}
		} catch (Fail f) {
			boolean list = action.equals("getcommonindustry") || action.equals("updatecart");
			return answer("0", f.getMessage(), list ? new JSONArray() : new JSONObject());
		}
	}

	// ---------------------------------------------------------------- users and SMS codes

	private JSONObject login(Req r) throws JSONException {
		JSONObject u = userByPhone(r.need("phone_mob"));
		if (u == null) throw new Fail("用户不存在");
		if (!u.getString("password").equals(r.need("pwd"))) throw new Fail("密码错误");
		JSONObject d = publicUser(u, "isfirst");
		u.put("isfirst", "0");
		return answer("1", "登录成功", d);
	}

	private JSONObject sendSms(Req r) throws JSONException {
		String phone = phone(r);
		JSONObject d = new JSONObject();
		JSONObject u = userByPhone(phone);
		if (u != null) d.put("user_id", u.getString("user_id"));
		sms(phone);
		return answer("1", "验证码已发送", d);
	}

	/** The forgot-password screen's "send code"; its caller reads msg as a JSON object. */
	private JSONObject changePhone(Req r) throws JSONException {
		JSONObject msg = new JSONObject();
		try {
			String phone = phone(r);
			sms(phone);
			msg.put("info", "验证码已发送").put("phone_mob", phone);
			return answer("1", msg, "");
		} catch (Fail f) {
			return answer("0", msg.put("info", f.getMessage()), "");
		}
	}

	private JSONObject subRegister(Req r) throws JSONException {
		String phone = phone(r);
		checkCode(phone, r.need("create_code"));
		String pwd = r.rsa("pwd");
		JSONObject u = userByPhone(phone);
		String msg = "登录成功";
		if (u == null) {
			int id = 0;
			for (String k : users.keySet()) id = Math.max(id, Integer.parseInt(k));
			u = new JSONObject().put("user_id", String.valueOf(id + 1)).put("phone_mob", phone)
					.put("password", pwd == null ? "" : pwd).put("user_name", "用户" + phone.substring(7)).put("email", "")
					.put("gender", "0").put("qq", "").put("ico", data.getJSONArray("users").getJSONObject(0).getString("ico"))
					.put("isfirst", "1");
			users.put(u.getString("user_id"), u);
			msg = "注册成功";
		}
		String tokens = r.rsa("device_tokens");
		if (tokens != null && !tokens.isEmpty()) u.put("device_tokens", tokens);
		pendingCodes.remove(phone);
		JSONObject d = publicUser(u, "isFisrt");
		u.put("isfirst", "0");
		return answer("1", msg, d);
	}

	/** pwd and create_code come plain here. */
	private JSONObject findPassword(Req r) throws JSONException {
		String phone = phone(r);
		JSONObject u = userByPhone(phone);
		if (u == null) throw new Fail("用户不存在");
		String code = r.plain("create_code"), pwd = r.plain("pwd");
		checkCode(phone, code == null ? "" : code);
		if (pwd == null || pwd.isEmpty()) throw new Fail("新密码不能为空");
		u.put("password", pwd);
		pendingCodes.remove(phone);
		return answer("1", "密码已重置", new JSONObject().put("user_id", u.getString("user_id")));
	}

	/** Stores every field it is sent (name = field name, value RSA-encrypted) on the user. */
	private JSONObject changeUserinfo(Req r) throws JSONException {
		JSONObject u = user(r.need("user_id"));
		int stored = 0;
		for (String name : r.p.keySet()) {
			if (name.isEmpty() || name.equals("user_id") || name.equals("password") || name.equals("isfirst")) continue;
			String v = r.rsa(name);
			if (name.equals("phone_mob") && (!v.matches("1\\d{10}") || (userByPhone(v) != null && userByPhone(v) != u)))
				throw new Fail("手机号无效或已被使用");
			u.put(name, v);
			stored++;
		}
		if (stored == 0) throw new Fail("没有可修改的信息");
		return answer("1", "修改成功", publicUser(u, "isfirst"));
	}

	private String phone(Req r) {
		String phone = r.need("phone_mob");
		if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
		return phone;
	}

	private void sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(phone, code);
		lastCodes.put(phone, code);
		// The code is only printed here and kept in lastCodes, so no SMS goes out, unlike the real
		// server, whose send-code action texts it to the phone.
		System.out.println("[backend-stub] SMS to " + phone + ": 验证码 " + code);
	}

	private void checkCode(String phone, String code) {
		if (!pendingCodes.containsKey(phone)) throw new Fail("请先获取验证码");
		if (!pendingCodes.get(phone).equals(code.trim())) throw new Fail("验证码错误");
	}

	JSONObject userByPhone(String phone) throws JSONException {
		for (JSONObject u : users.values()) if (u.getString("phone_mob").equals(phone)) return u;
		return null;
	}

	private JSONObject user(String id) {
		JSONObject u = id == null ? null : users.get(id);
		if (u == null) throw new Fail("请先登录");
		return u;
	}

	/** The user as the logins answer it; the password goes out as its MD5, firstKey names the first-login flag. */
	private JSONObject publicUser(JSONObject u, String firstKey) throws JSONException {
		JSONObject d = new JSONObject();
		for (String k : new String[] {"user_id", "user_name", "email", "ico", "phone_mob", "gender", "qq"}) d.put(k, u.optString(k));
		d.put("password", md5(u.getString("password")));
		d.put(firstKey, u.optString("isfirst", "0"));
		return d;
	}

	// ---------------------------------------------------------------- region, industries, parameters

	private JSONObject banners(Req r) throws JSONException {
		String region = r.p.containsKey("region_id") ? r.rsa("region_id") : r.plain("path:region_id");
		boolean ours = data.getString("region_id").equals(region);
		JSONObject a = answer(ours ? "1" : "0", ours ? "ok" : "未知区域", ours ? data.getJSONArray("banners") : new JSONArray());
		return a.put("total", String.valueOf(ours ? buildings.size() : 0));
	}

	/** Items 0-4 list the values of a text attribute; from 5 on, interval is [min, max] over the buildings. */
	private JSONObject params() throws JSONException {
		JSONArray out = new JSONArray(), ps = data.getJSONArray("params");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			String f = p.getString("field");
			JSONObject o = new JSONObject().put("mpk_id", p.getString("mpk_id")).put("media_key", p.getString("mpk_id") + "_key")
					.put("name", p.getString("name"));
			if (i < 5) {
				JSONArray vals = new JSONArray();
				List<String> seen = new ArrayList<>();
				for (JSONObject b : buildings.values()) if (!seen.contains(b.getString(f))) { seen.add(b.getString(f)); vals.put(b.getString(f)); }
				o.put("values", vals);
			} else {
				double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
				for (JSONObject b : buildings.values()) { min = Math.min(min, b.getDouble(f)); max = Math.max(max, b.getDouble(f)); }
				o.put("interval", new JSONArray().put(num(min)).put(num(max)));
			}
			out.put(o);
		}
		return answer("1", "ok", out);
	}

	// ---------------------------------------------------------------- buildings

	/** Buildings within zindex metres of (lat, lng); with no point given, all of them. */
	private List<JSONObject> near(JSONObject q, double radius) throws JSONException {
		String region = q.optString("region_id", data.getString("region_id"));
		List<JSONObject> out = new ArrayList<>();
		if (!region.equals(data.getString("region_id"))) return out;
		Double lat = dbl(q.optString("lat")), lng = dbl(q.optString("lng"));
		TreeMap<Double, JSONObject> sorted = new TreeMap<>();
		int i = 0;
		for (JSONObject b : buildings.values()) {
			double d = lat == null || lng == null ? 0 : metres(lat, lng, b.getDouble("lat"), b.getDouble("lng"));
			JSONObject copy = new JSONObject(b.toString());
			if (lat != null && lng != null) copy.put("distance", String.valueOf(Math.round(d)));
			if (d <= radius) sorted.put(d + 1e-6 * i++, copy);
		}
		out.addAll(sorted.values());
		return out;
	}

	/** The number of buildings within zindex metres of the point. */
	private JSONObject zindexTotal(Req r) throws JSONException {
		JSONObject q = r.json();
		double radius = radius(q);
		return answer("1", "ok", new JSONObject().put("total", String.valueOf(near(q, radius).size())).put("zindex", String.valueOf(num(radius))));
	}

	private JSONObject zindex(Req r) throws JSONException {
		JSONObject q = r.json();
		List<JSONObject> all = near(q, radius(q));
		int week = week(q), page = Math.max(1, q.optInt("page", 1)), size = Math.max(1, q.optInt("pagesize", 20));
		String user = str(q, "user_id"), industry = str(q, "industry_id");
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			JSONObject b = all.get(i);
			String g = b.getString("goods_id");
			rows.put(new JSONObject().put("goods_id", g).put("price", String.valueOf(unitPrice))
					.put("taboo_industry", taboo(b)).put("project_name", b.getString("project_name"))
					.put("address", b.getString("address")).put("qty", String.valueOf(free(user, industry, g, week)))
					.put("select", String.valueOf(select(user, industry, g, week))).put("distance", b.optString("distance")));
		}
		JSONArray weeks = new JSONArray();
		for (int w = 1; w <= 4; w++) weeks.put(label(week(w)));
		JSONObject a = answer("1", rows.length() == 0 ? "暂无楼宇" : "ok", rows);
		return a.put("list_time", weeks).put("total", total(user)).put("count", String.valueOf(all.size()))
				.put("page", String.valueOf(page)).put("pagesize", String.valueOf(size));
	}

	private JSONObject goodsInfo(Req r) throws JSONException {
		JSONObject b = building(r.need("goods_id"));
		String user = r.rsa("user_id"), industry = r.rsa("industry_id"), g = b.getString("goods_id");
		JSONObject d = new JSONObject().put("goods_id", g).put("project_name", b.getString("project_name"))
				.put("address", b.getString("address")).put("total", String.valueOf(b.get("total")))
				.put("price", String.valueOf(unitPrice)).put("capacity", String.valueOf(b.get("capacity")))
				.put("taboo_industry", taboo(b)).put("lat", String.valueOf(b.get("lat"))).put("lng", String.valueOf(b.get("lng")));
		for (String[] a : ATTRS) d.put(a[0], b.get(a[1]) + a[2]);
		for (int i = 0; i < 3; i++) d.put("image_" + (i + 1), b.getJSONArray("images").getString(i));
		JSONArray weeks = new JSONArray();
		for (int w = 1; w <= 4; w++)
			weeks.put(new JSONObject().put("week", String.valueOf(w)).put("week_time", label(week(w)))
					.put("qty", String.valueOf(free(user, industry, g, w))).put("select", String.valueOf(select(user, industry, g, w))));
		return answer("1", "ok", d).put("list_time", weeks);
	}

	// ---------------------------------------------------------------- cart and orders

	/** json: userid (sic), industry_id, goods_id, region_id, qty, week (1-4). Sets that line to qty. */
	private JSONObject addCart(Req r) throws JSONException {
		JSONObject q = r.json();
		String userId = str(q, "userid");
		user(userId);
		try {
			String industry = industry(str(q, "industry_id"));
			String g = building(str(q, "goods_id")).getString("goods_id");
			int week = week(q), qty;
			try {
				qty = Integer.parseInt(q.optString("qty").trim());
			} catch (NumberFormatException e) {
				throw new Fail("数量无效");
			}
			int free = free(userId, industry, g, week);
			if (qty < 0) throw new Fail("数量无效");
			if (qty > free) throw new Fail(free == 0 ? "该周已售罄或不接受此行业" : "超过可选数量(最多" + free + ")");
			String key = userId + "|" + industry + "|" + g + "|" + week(week);
			if (qty == 0) cart.remove(key);
			else cart.put(key, qty);
			return answer("1", "已更新购物车", new JSONObject().put("total", total(userId)).put("goods_id", g).put("industry_id", industry)
					.put("week", String.valueOf(week)).put("week_time", label(week(week))).put("qty", String.valueOf(qty))
					.put("free", String.valueOf(free)));
		} catch (Fail f) {
			return answer("0", f.getMessage(), new JSONObject().put("total", total(userId)));
		}
	}

	/** Industries in the user's cart; a call without user_id (or any field) is answered too. */
	private JSONObject commonIndustry(Req r) throws JSONException {
		String userId = r.need("user_id");
		user(userId);
		Map<String, Integer> qty = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : cart.entrySet()) {
			String[] k = e.getKey().split("\\|");
			if (k[0].equals(userId)) add(qty, k[1], e.getValue());
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> e : qty.entrySet())
			out.put(new JSONObject().put("industry_id", e.getKey()).put("industry_name", industryNames.get(e.getKey()))
					.put("qty", String.valueOf(e.getValue())));
		return out.length() > 0 ? answer("1", "ok", out) : answer("0", "购物车为空", null); // an empty cart has no data
	}

	/** The industry's cart lines grouped by delivery_week (the week's label) and week (1-4), weeks in order. */
	private JSONObject updateCart(Req r) throws JSONException {
		String userId = r.need("user_id"), industry = r.need("industry_id");
		user(userId);
		TreeMap<String, JSONArray> byWeek = new TreeMap<>();
		for (Map.Entry<String, Integer> e : cart.entrySet()) {
			String[] k = e.getKey().split("\\|");
			if (!k[0].equals(userId) || !k[1].equals(industry)) continue;
			JSONObject b = buildings.get(k[2]);
			if (!byWeek.containsKey(k[3])) byWeek.put(k[3], new JSONArray());
			byWeek.get(k[3]).put(new JSONObject().put("goods_id", k[2]).put("project_name", b.getString("project_name"))
					.put("address", b.getString("address")).put("qty", String.valueOf(e.getValue())));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byWeek.entrySet())
			out.put(new JSONObject().put("delivery_week", label(LocalDate.parse(e.getKey())))
					.put("week", String.valueOf(java.time.temporal.ChronoUnit.WEEKS.between(week(1), LocalDate.parse(e.getKey())) + 1))
					.put("goods", e.getValue()));
		return answer(out.length() > 0 ? "1" : "0", out.length() > 0 ? "ok" : "该行业购物车为空", out);
	}

	private JSONObject delIndustry(Req r) throws JSONException {
		String userId = r.need("user_id"), industry = r.need("industry_id");
		user(userId);
		int removed = 0;
		for (Iterator<String> it = cart.keySet().iterator(); it.hasNext();) {
			String[] k = it.next().split("\\|");
			if (k[0].equals(userId) && k[1].equals(industry)) { it.remove(); removed++; }
		}
		if (removed == 0) throw new Fail("该行业不在购物车中");
		return answer("1", "已删除", new JSONObject().put("industry_id", industry).put("removed", String.valueOf(removed))
				.put("total", total(userId)));
	}

	/** json: {week label: [goods_id, ...]}. The matching cart lines of the industry become the order. */
	private JSONObject createOrder(Req r) throws JSONException {
		String userId = r.need("user_id"), industry = r.rsa("industry_id");
		user(userId);
		JSONObject weeks = r.json();
		JSONArray lines = new JSONArray();
		int qty = 0;
		for (Iterator<Map.Entry<String, Integer>> it = cart.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Integer> e = it.next();
			String[] k = e.getKey().split("\\|");
			if (!k[0].equals(userId) || (industry != null && !industry.isEmpty() && !k[1].equals(industry))) continue;
			String label = label(LocalDate.parse(k[3]));
			JSONArray ids = weeks.optJSONArray(label);
			boolean wanted = false;
			for (int i = 0; ids != null && i < ids.length(); i++) wanted |= ids.optString(i).equals(k[2]);
			if (!wanted) continue;
			lines.put(new JSONObject().put("goods_id", k[2]).put("industry_id", k[1]).put("week_time", label).put("qty", String.valueOf(e.getValue())));
			add(booked, k[2] + "|" + k[3], e.getValue());
			qty += e.getValue();
			it.remove();
		}
		if (qty == 0) throw new Fail("没有可下单的商品");
		String sn = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++orderSeq % 1000);
		JSONObject order = new JSONObject().put("order_sn", sn).put("user_id", userId).put("industry_id", industry)
				.put("phone", r.rsa("phone")).put("msg", r.rsa("msg")).put("coupon", r.rsa("coupon")).put("lines", lines)
				.put("qty", String.valueOf(qty)).put("price", String.valueOf(qty * unitPrice)).put("deposit", String.valueOf(qty * 10));
		orders.add(order);
		return answer("1", "下单成功", new JSONObject().put("order_sn", sn).put("qty", order.get("qty")).put("price", order.get("price"))
				.put("deposit", order.get("deposit")).put("lines", lines));
	}

	/** Slots this line may hold: capacity less orders and every other cart line of that building and week. */
	private int free(String user, String industry, String g, int week) throws JSONException {
		JSONObject b = buildings.get(g);
		if (industry != null && b.getJSONArray("taboo").toString().contains("\"" + industry + "\"")) return 0;
		String ws = week(week).toString(), mine = user + "|" + industry + "|" + g + "|" + ws;
		int used = booked.containsKey(g + "|" + ws) ? booked.get(g + "|" + ws) : 0;
		for (Map.Entry<String, Integer> e : cart.entrySet())
			if (e.getKey().endsWith("|" + g + "|" + ws) && !e.getKey().equals(mine)) used += e.getValue();
		return Math.max(0, b.getInt("capacity") - used);
	}

	private int select(String user, String industry, String g, int week) {
		Integer n = cart.get(user + "|" + industry + "|" + g + "|" + week(week));
		return n == null ? 0 : n;
	}

	/** The user's whole cart: qty, price = qty x unit price less sale_price (100 off for each full 10). */
	private JSONObject total(String user) throws JSONException {
		int qty = 0;
		for (Map.Entry<String, Integer> e : cart.entrySet()) if (e.getKey().startsWith(user + "|")) qty += e.getValue();
		int sale = qty / 10 * 100;
		return new JSONObject().put("qty", String.valueOf(qty)).put("price", String.valueOf(qty * unitPrice - sale))
				.put("sale_price", String.valueOf(sale));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject building(String id) {
		JSONObject b = id == null ? null : buildings.get(id);
		if (b == null) throw new Fail("楼盘不存在");
		return b;
	}

	private String industry(String id) {
		if (id == null || !industryNames.containsKey(id)) throw new Fail("行业不存在");
		return id;
	}

	private String taboo(JSONObject b) throws JSONException {
		StringBuilder s = new StringBuilder();
		JSONArray t = b.getJSONArray("taboo");
		for (int i = 0; i < t.length(); i++) s.append(i > 0 ? "," : "").append(industryNames.get(t.getString(i)));
		return s.toString();
	}

	private static double radius(JSONObject q) {
		Double r = dbl(q.optString("zindex"));
		if (r == null) throw new Fail("缺少 zindex");
		return r;
	}

	private static int week(JSONObject q) {
		String w = q.optString("week", "1").trim();
		if (!w.matches("[1-4]")) throw new Fail("week 应为 1-4");
		return Integer.parseInt(w);
	}

	/** Monday of the n-th week (1 = this week). */
	static LocalDate week(int n) {
		return LocalDate.now().with(java.time.temporal.TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(n - 1);
	}

	static String label(LocalDate monday) {
		return monday.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")) + "-" + monday.plusDays(6).format(DateTimeFormatter.ofPattern("MM.dd"));
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
	}

	private static String str(JSONObject q, String k) {
		return q.isNull(k) ? null : q.optString(k);
	}

	private static Double dbl(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Number num(double d) {
		return d == Math.rint(d) ? (Number) (long) d : (Number) d;
	}

	private static void add(Map<String, Integer> m, String k, int n) {
		m.put(k, (m.containsKey(k) ? m.get(k) : 0) + n);
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject answer(String status, Object msg, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg).put("data", data);
	}

	/** Users, carts and orders as JSON text, for tests. */
	synchronized String state() throws JSONException {
		JSONObject c = new JSONObject();
		for (Map.Entry<String, Integer> e : cart.entrySet()) c.put(e.getKey(), e.getValue());
		return new JSONObject().put("users", new JSONArray(users.values())).put("cart", c)
				.put("orders", new JSONArray(orders)).put("codes", new JSONObject(lastCodes)).toString();
	}
}
