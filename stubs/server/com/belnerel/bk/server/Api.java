/*
 * Part of the replacement for the app's backend server (not part of the app): the endpoints of
 * net/ApiService.kt. Each answer is computed from the request and the in-memory tables: ids,
 * versions and times are stamped here, same-name checks and the recycle bin are kept here, and
 * syncData answers every row written after the version asked for.
 */
package com.belnerel.bk.server;

import static com.belnerel.bk.server.Tables.ADD;
import static com.belnerel.bk.server.Tables.DELETE;
import static com.belnerel.bk.server.Tables.MODIFY;
import static com.belnerel.bk.server.Tables.eq;
import static com.belnerel.bk.server.Tables.live;
import static com.belnerel.bk.server.Tables.newId;
import static com.belnerel.bk.server.Tables.text;

import com.belnerel.bk.server.Tables.Stamp;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    static final class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A request the server turns down; desc is shown to the user. */
    static final class Refused extends RuntimeException {
        Refused(String desc) {
            super(desc);
        }
    }

    private interface Handler {
        JsonNode handle(Map<String, String> form, JsonNode body) throws Exception;
    }

    final Map<String, String> config = new ConcurrentHashMap<>();
    private final Tables db = new Tables();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> wxUsers = new HashMap<>();
    private final Map<String, ObjectNode> orders = new HashMap<>();
    /** Paths answered in the ApiResult envelope. */
    private final Map<String, Handler> enveloped = new HashMap<>();
    /** Paths of the Call<ResponseBody> methods, answered bare. */
    private final Map<String, Handler> bare = new HashMap<>();

    Api() {
        enveloped.put("user/getConfig", (f, b) -> getConfig());
        enveloped.put("login/wx", (f, b) -> loginByWx(f));
        enveloped.put("token/checkExpired", (f, b) -> bool(!tokens.containsKey(f.get("token"))));
        enveloped.put("userExtra/updateUserExtra", (f, b) -> db.save("bk_user_extra", b, MODIFY, db.stamp()));
        enveloped.put("user/dataClean", (f, b) -> dataClean(f.get("userId")));
        enveloped.put("vip/buyVip", (f, b) -> buyVip(f));
        enveloped.put("vip/checkOrderSuccess", (f, b) -> checkOrder(f.get("orderId")));
        enveloped.put("vip/sentVip", (f, b) -> sentVip(f));

        enveloped.put("group/addGroup", (f, b) -> addGroup(f));
        enveloped.put("group/joinGroup", (f, b) -> joinGroup(f));
        enveloped.put("group/modifyGroup", (f, b) -> db.save("bk_group", b, MODIFY, db.stamp()));
        enveloped.put("group/deleteGroup", (f, b) -> deleteGroup(b));
        enveloped.put("groupMember/generateDefGroupMemberNew", (f, b) -> defGroupMember(f));
        enveloped.put("groupMember/modifyGroupMember", (f, b) -> db.save("bk_group_member_new", b, MODIFY, db.stamp()));
        enveloped.put("groupMember/deleteGroupMember", (f, b) -> deleteGroupMember(b));
        enveloped.put("groupMember/checkUserInGroupState", (f, b) ->
                BkServer.JSON.getNodeFactory().numberNode(member(f.get("groupId"), f.get("userId")) == null ? 0 : 1));

        enveloped.put("bookSet/addBookSet", (f, b) -> saveBookSet(b, false));
        enveloped.put("bookSet/updateBookSet", (f, b) -> saveBookSet(b, true));
        bare.put("bookSet/deleteBookSet", (f, b) -> deleteBookSet(b));
        enveloped.put("book/addBook", (f, b) -> saveBook(b, false));
        enveloped.put("book/updateBook", (f, b) -> saveBook(b, true));
        enveloped.put("book/updateBookOrder", (f, b) -> saveList("bk_book", b));
        bare.put("book/deleteBook", (f, b) -> deleteBook(b));
        enveloped.put("book/mergeBook", (f, b) -> mergeBook(b));
        enveloped.put("project/addProject", (f, b) -> saveProject(b, false));
        enveloped.put("project/updateProject", (f, b) -> saveProject(b, true));
        enveloped.put("project/updateProjectOrder", (f, b) -> saveList("bk_project", b));
        bare.put("project/deleteProject", (f, b) -> deleteProject(b));

        enveloped.put("account/addAccount", (f, b) -> saveAccount(b));
        enveloped.put("account/modifyAccount", (f, b) -> saveAccount(b));
        enveloped.put("account/saveOrder", (f, b) -> saveList("bk_account", b));
        enveloped.put("account/deleteAccount", (f, b) -> deleteRow("bk_account", b));
        enveloped.put("account/generateDefAccount", (f, b) -> defRows("bk_account", "account_def.json", f));
        enveloped.put("warehouse/addWarehouse", (f, b) -> upsert("bk_warehouse", b, db.stamp()));
        enveloped.put("warehouse/modifyWarehouse", (f, b) -> upsert("bk_warehouse", b, db.stamp()));
        enveloped.put("warehouse/saveOrder", (f, b) -> saveList("bk_warehouse", b));
        bare.put("warehouse/deleteWarehouse", (f, b) -> deleteWarehouse(b));
        enveloped.put("warehouse/generateDefWarehouse", (f, b) -> defWarehouse(f));
        enveloped.put("trader/addTrader", (f, b) -> upsert("bk_trader", b, db.stamp()));
        enveloped.put("trader/updateTrader", (f, b) -> upsert("bk_trader", b, db.stamp()));
        enveloped.put("trader/deleteTrader", (f, b) -> deleteRow("bk_trader", b));
        enveloped.put("billType/addBillType", (f, b) -> upsert("bk_bill_type", b, db.stamp()));
        enveloped.put("billType/modifyBillType", (f, b) -> upsert("bk_bill_type", b, db.stamp()));
        enveloped.put("billType/deleteBillType", (f, b) -> deleteRow("bk_bill_type", b));

        enveloped.put("trade/addTrade", (f, b) -> saveTrade(b));
        enveloped.put("trade/updateTrade", (f, b) -> saveTrade(b));
        enveloped.put("trade/settlementTrade", (f, b) -> saveTrade(b));
        enveloped.put("trade/deleteTrade", (f, b) -> deleteTrade(b, true));
        enveloped.put("trade/multiRpTradeSettle", (f, b) -> multiSettle(b));
        enveloped.put("transfer/addTransfer", (f, b) -> saveTransfer(b, false));
        enveloped.put("transfer/modifyTransfer", (f, b) -> saveTransfer(b, false));
        enveloped.put("transfer/deleteTransfer", (f, b) -> saveTransfer(b, true));
        enveloped.put("loan/addLoan", (f, b) -> saveLoan(b));
        enveloped.put("loan/updateLoan", (f, b) -> saveLoan(b));
        enveloped.put("loan/deleteLoan", (f, b) -> deleteLoan(b));
        enveloped.put("loan/addPartSettleLoan", (f, b) -> saveTrade(b));
        enveloped.put("loan/updatePartSettleLoan", (f, b) -> saveTrade(b));
        enveloped.put("loan/deletePartSettleLoan", (f, b) -> deleteTrade(b, false));
        enveloped.put("loan/addFinalSettleLoan", (f, b) -> finalSettleLoan(b));

        enveloped.put("commodity/addCommodityUnit", (f, b) -> upsert("bk_commodity_unit", b, db.stamp()));
        enveloped.put("commodity/modifyCommodityUnit", (f, b) -> upsert("bk_commodity_unit", b, db.stamp()));
        enveloped.put("commodity/deleteCommodityUnit", (f, b) -> deleteUnused("bk_commodity_unit", b, "unitId", "该单位已被产品使用，不可删除"));
        enveloped.put("commodity/generateDefCommodityUnit", (f, b) -> defRows("bk_commodity_unit", "unit_type.json", f));
        enveloped.put("commodity/addCommodity", (f, b) -> saveCommodity(b));
        enveloped.put("commodity/modifyCommodity", (f, b) -> saveCommodity(b));
        enveloped.put("commodity/stopCommodity", (f, b) -> commodityState(b, 0));
        enveloped.put("commodity/restartCommodity", (f, b) -> commodityState(b, 1));
        bare.put("commodity/deleteCommodity", (f, b) -> deleteCommodity(b));
        enveloped.put("commodity/addCommodityType", (f, b) -> upsert("bk_commodity_type", b, db.stamp()));
        enveloped.put("commodity/modifyCommodityType", (f, b) -> upsert("bk_commodity_type", b, db.stamp()));
        enveloped.put("commodity/deleteCommodityType", (f, b) -> deleteUnused("bk_commodity_type", b, "commodityTypeId", "产品类别下有产品，不可删除"));
        enveloped.put("commodity/modifyCommodityList", (f, b) -> saveList("bk_commodity", b));
        enveloped.put("inventoryRecord/addInventoryRecord", (f, b) -> saveRecords(b, false));
        enveloped.put("inventoryRecord/modifyInventoryRecord", (f, b) -> saveRecords(b, false));
        enveloped.put("inventoryRecord/deleteInventoryRecord", (f, b) -> saveRecords(b, true));

        bare.put("recycleBin/restoreBook", (f, b) -> restore(f.get("recycleBinId"), 1));
        bare.put("recycleBin/restoreBookSet", (f, b) -> restore(f.get("recycleBinId"), 2));
        bare.put("recycleBin/restoreProject", (f, b) -> restore(f.get("recycleBinId"), 3));
        enveloped.put("recycleBin/restoreTrade", (f, b) -> restore(f.get("recycleBinId"), 0));
        enveloped.put("recycleBin/deleteRecycleList", (f, b) -> deleteRecycleList(b));
        bare.put("sync/syncData", (f, b) -> sync(f));
    }

    boolean has(String path) {
        return enveloped.containsKey(path) || bare.containsKey(path);
    }

    synchronized boolean tokenOf(String userId, String token) {
        return userId != null && userId.equals(tokens.get(token));
    }

    synchronized Answer call(String path, Map<String, String> form, JsonNode body) throws Exception {
        Handler bareHandler = bare.get(path);
        ObjectNode envelope = obj();
        envelope.put("time", db.stamp().time);
        try {
            if (bareHandler != null) {
                return new Answer(200, bareHandler.handle(form, body));
            }
            Handler handler = enveloped.get(path);
            if (handler == null) {
                envelope.put("code", 404);
                envelope.put("desc", "no such path: " + path);
                return new Answer(404, envelope);
            }
            envelope.set("data", handler.handle(form, body));
            envelope.put("code", 200);
            envelope.put("desc", "success");
        } catch (Refused e) {
            envelope.put("code", 400);
            envelope.put("desc", e.getMessage());
            if (bareHandler != null) {
                return new Answer(400, envelope);
            }
        }
        return new Answer(200, envelope);
    }

    // ---- users, VIP

    private JsonNode getConfig() {
        ObjectNode c = obj();
        for (String k : new String[]{"gdtAppId", "splashPosId", "qqGroupKey", "qqGroup", "weiXin"}) {
            c.put(k, config.getOrDefault(k, ""));
        }
        return c;
    }

    private JsonNode loginByWx(Map<String, String> f) throws Exception {
        String wxId = f.getOrDefault("unionId", "").isEmpty() ? f.getOrDefault("openId", "") : f.get("unionId");
        if (wxId.isEmpty()) {
            throw new Refused("微信授权失败");
        }
        Stamp s = db.stamp();
        String userId = wxUsers.get(wxId);
        ObjectNode user = userId == null ? obj() : db.get("bk_user", userId);
        user.put("nickname", f.get("nickName"));
        user.put("icon", f.get("icon"));
        user.put("gender", f.getOrDefault("gender", ""));
        user.put("location", f.getOrDefault("location", ""));
        if (userId == null) {
            user.put("registerType", 1);
            user.put("birthday", "");
            user.put("userIsVisitor", 1);
            userId = text(db.save("bk_user", user, ADD, s), "userId");
            wxUsers.put(wxId, userId);
            ObjectNode vip = obj().put("userId", userId).put("vipType", 0).put("hasReceive", 0);
            db.save("bk_user_vip", vip.put("startTime", "").put("endTime", ""), ADD, s);
            newGroup(newId(), "默认分组", userId, f.get("nickName"), f.get("icon"), true, s);
        } else {
            db.save("bk_user", user, MODIFY, s);
        }
        return loginResult(userId);
    }

    private JsonNode loginResult(String userId) {
        String token = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            token = e.getValue().equals(userId) ? e.getKey() : token;
        }
        if (token == null) {
            token = newId();
            tokens.put(token, userId);
        }
        String groupId = text(db.get("bk_user_extra", userId), "currGroupId");
        return obj().put("userId", userId).put("groupId", groupId).put("token", token);
    }

    /** Deletes every row of the groups the user administers and starts the user on a new default group. */
    private JsonNode dataClean(String userId) throws Exception {
        ObjectNode user = db.get("bk_user", userId == null ? "" : userId);
        if (user == null) {
            throw new Refused("用户不存在");
        }
        Stamp s = db.stamp();
        for (ObjectNode g : db.find("bk_group", eq("adminId", userId))) {
            for (String table : Tables.KEYS.keySet()) {
                if (!table.startsWith("bk_user")) {
                    for (ObjectNode row : db.find(table, eq("groupId", text(g, "groupId")).and(Tables::live))) {
                        db.save(table, row, DELETE, s);
                    }
                }
            }
        }
        newGroup(newId(), "默认分组", userId, text(user, "nickname"), text(user, "icon"), true, s);
        return loginResult(userId);
    }

    private JsonNode buyVip(Map<String, String> f) {
        int vipType = Integer.parseInt(f.getOrDefault("vipType", "-1"));
        if (vipType < 1 || vipType > 3 || db.get("bk_user", f.getOrDefault("userId", "")) == null) {
            throw new Refused("下单失败");
        }
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", config.getOrDefault("wxAppId", ""));
        pay.put("partnerid", config.getOrDefault("wxPartnerId", ""));
        // The prepay id is made up here as "wx" plus a new id, whereas WeChat Pay issues a prepay
        // id only through its unified order call, so the WeChat SDK on the app has no matching
        // order to pay.
        pay.put("prepayid", "wx" + newId());
        pay.put("noncestr", newId());
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        // The sign is the upper-case hex of Java's String hashCode of the sorted map's text.
        // WeChat Pay's app payment expects an MD5 or HMAC-SHA256 signature over the sorted
        // key=value pairs joined with the merchant key, so WeChat rejects this sign.
        pay.put("sign", Integer.toHexString(pay.toString().hashCode()).toUpperCase());
        pay.put("orderid", newId());
        ObjectNode order = obj().put("userId", f.get("userId")).put("vipType", vipType).put("paid", false);
        orders.put(pay.get("orderid"), order);
        return BkServer.JSON.valueToTree(pay);
    }

    /** No payment reaches this server, so every order stays unpaid. */
    private JsonNode checkOrder(String orderId) {
        ObjectNode order = orders.get(orderId);
        if (order == null) {
            throw new Refused("订单不存在");
        }
        return order.get("paid");
    }

    private JsonNode sentVip(Map<String, String> f) {
        Stamp s = db.stamp();
        List<ObjectNode> users = db.find("bk_user", eq("nickname", f.getOrDefault("nickname", "")));
        if (users.isEmpty()) {
            throw new Refused("用户不存在");
        }
        for (ObjectNode u : users) {
            ObjectNode vip = db.get("bk_user_vip", text(u, "userId"));
            vip.put("vipType", Integer.parseInt(f.getOrDefault("vipType", "0")));
            vip.put("startTime", f.get("startTime")).put("endTime", f.get("endTime"));
            db.save("bk_user_vip", vip, MODIFY, s);
        }
        return bool(true);
    }

    // ---- groups and members

    /** A group with its admin member and a default book set; asCurrent points the user's extra at it. */
    private void newGroup(String groupId, String name, String userId, String nickname, String icon,
                          boolean asCurrent, Stamp s) throws Exception {
        db.save("bk_group", obj().put("groupId", groupId).put("groupName", name).put("adminId", userId), ADD, s);
        addMember(groupId, userId, nickname, icon, 1, s);
        ObjectNode set = obj().put("bookSetId", newId()).put("name", "默认账套");
        ObjectNode res = newBookSet(owned(set, groupId, userId), s);
        if (asCurrent) {
            ObjectNode extra = obj().put("userId", userId).put("currGroupId", groupId)
                    .put("currBookSetId", text(set, "bookSetId"))
                    .put("currBookId", text(res.get("bookList").get(0), "bookId"))
                    .put("currProjectId", text(res.get("project"), "projectId"))
                    .put("currType", 1).put("useCommodity", 1).put("openFingerprintPwd", 0);
            ObjectNode old = db.get("bk_user_extra", userId);
            if (old != null) {
                extra.set("digitalPwd", old.get("digitalPwd"));
                extra.set("openFingerprintPwd", old.get("openFingerprintPwd"));
            }
            db.save("bk_user_extra", extra, old == null ? ADD : MODIFY, s);
        }
    }

    private ObjectNode addMember(String groupId, String userId, String nickname, String icon, int authority, Stamp s)
            throws Exception {
        List<ObjectNode> old = db.find("bk_group_member_new", eq("groupId", groupId).and(eq("memberId", userId)));
        ObjectNode m = old.isEmpty() ? obj().put("groupMemberId", newId()) : old.get(0);
        m.put("groupId", groupId).put("memberId", userId).put("memberName", nickname).put("memberIcon", icon);
        m.put("hasBkAuthority", authority);
        ObjectNode saved = db.save("bk_group_member_new", m, old.isEmpty() ? ADD : MODIFY, s);
        for (ObjectNode book : db.find("bk_book", eq("groupId", groupId).and(Tables::live))) {
            billTypes(book, s);
        }
        return saved;
    }

    private ObjectNode member(String groupId, String userId) {
        List<ObjectNode> m = db.find("bk_group_member_new",
                eq("groupId", groupId).and(eq("memberId", userId)).and(Tables::live));
        return m.isEmpty() ? null : m.get(0);
    }

    private ObjectNode liveGroup(String groupId) {
        ObjectNode g = db.get("bk_group", groupId == null ? "" : groupId);
        if (g == null || !live(g)) {
            throw new Refused("群组不存在");
        }
        return g;
    }

    private JsonNode addGroup(Map<String, String> f) throws Exception {
        String groupId = f.getOrDefault("groupId", "").isEmpty() ? newId() : f.get("groupId");
        if (db.get("bk_group", groupId) != null) {
            throw new Refused("群组已存在");
        }
        newGroup(groupId, f.get("groupName"), f.get("userId"), f.get("nickname"), f.get("icon"), false, db.stamp());
        return obj().put("userId", f.get("userId")).put("groupId", groupId);
    }

    private JsonNode joinGroup(Map<String, String> f) throws Exception {
        liveGroup(f.get("groupId"));
        if (member(f.get("groupId"), f.get("userId")) != null) {
            throw new Refused("您已在该群组中");
        }
        addMember(f.get("groupId"), f.get("userId"), f.get("nickname"), f.get("icon"), 0, db.stamp());
        return obj().put("userId", f.get("userId")).put("groupId", f.get("groupId"));
    }

    private JsonNode deleteGroup(JsonNode group) {
        ObjectNode g = liveGroup(text(group, "groupId"));
        List<ObjectNode> members = db.find("bk_group_member_new", eq("groupId", text(g, "groupId")).and(Tables::live));
        Stamp s = db.stamp();
        for (ObjectNode m : members) {
            if (!text(m, "memberId").equals(text(g, "adminId"))) {
                throw new Refused("群组中还有其他成员，不可删除");
            }
        }
        for (ObjectNode m : members) {
            db.save("bk_group_member_new", m, DELETE, s);
        }
        return db.save("bk_group", g, DELETE, s);
    }

    private JsonNode defGroupMember(Map<String, String> f) throws Exception {
        ObjectNode g = liveGroup(f.get("groupId"));
        ObjectNode m = member(f.get("groupId"), f.get("userId"));
        if (m != null) {
            return m;
        }
        if (!text(g, "adminId").equals(f.get("userId"))) {
            throw new Refused("您不在该群组中");
        }
        return addMember(f.get("groupId"), f.get("userId"), f.get("nickname"), f.get("icon"), 1, db.stamp());
    }

    private JsonNode deleteGroupMember(JsonNode m) {
        ObjectNode g = liveGroup(text(m, "groupId"));
        if (text(g, "adminId").equals(text(m, "memberId"))) {
            throw new Refused("管理员不能退出群组，请先转让管理员");
        }
        ObjectNode stored = db.delete("bk_group_member_new", text(m, "groupMemberId"), db.stamp());
        if (stored == null) {
            throw new Refused("成员不存在");
        }
        return stored;
    }

    // ---- book sets, books, projects

    private boolean sameName(String table, String key, String nameField, JsonNode row, String scopeField) {
        return !db.find(table, eq("groupId", text(row, "groupId")).and(eq(scopeField, text(row, scopeField)))
                .and(eq(nameField, text(row, nameField))).and(Tables::live)
                .and(r -> !text(r, key).equals(text(row, key)))).isEmpty();
    }

    private JsonNode saveBookSet(JsonNode set, boolean modify) throws Exception {
        ObjectNode res = obj().put("hasSameNameBookSet", sameName("bk_book_set", "bookSetId", "name", set, "groupId"));
        if (res.get("hasSameNameBookSet").asBoolean()) {
            return res;
        }
        Stamp s = db.stamp();
        if (modify) {
            return res.set("bookSet", db.save("bk_book_set", set, MODIFY, s));
        }
        return newBookSet(set, s).put("hasSameNameBookSet", false);
    }

    /** The book set with a default book, its bill types and a default project (as GenerateDefUserData). */
    private ObjectNode newBookSet(JsonNode set, Stamp s) throws Exception {
        ObjectNode saved = db.save("bk_book_set", set, ADD, s);
        String groupId = text(saved, "groupId"), userId = text(saved, "userId");
        ObjectNode book = owned(obj().put("bookId", newId()).put("name", "默认账本").put("memo", "")
                .put("cover", cover()).put("orderNum", 1).put("bookTypeId", "-1")
                .put("bookSetId", text(saved, "bookSetId")), groupId, userId);
        ObjectNode project = owned(obj().put("projectId", newId()).put("projectName", "默认项目")
                .put("projectState", 0).put("cover", cover()).put("orderNum", 1)
                .put("bookSetId", text(saved, "bookSetId")), groupId, userId);
        ObjectNode res = obj();
        res.set("bookSet", saved);
        res.set("bookList", arr(List.of(db.save("bk_book", book, ADD, s))));
        res.set("billTypeList", billTypes(book, s));
        res.set("project", db.save("bk_project", project.putNull("memo"), ADD, s));
        return res;
    }

    private JsonNode deleteBookSet(JsonNode set) {
        ObjectNode stored = db.get("bk_book_set", text(set, "bookSetId"));
        if (stored == null || !live(stored)) {
            throw new Refused("账套不存在");
        }
        if (db.find("bk_book_set", eq("groupId", text(stored, "groupId")).and(Tables::live)).size() < 2) {
            throw new Refused("至少保留一个账套哦");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("bookSet", db.save("bk_book_set", stored, DELETE, s));
        List<ObjectNode> books = deleteAll("bk_book", eq("bookSetId", text(stored, "bookSetId")), s);
        List<ObjectNode> trades = new ArrayList<>();
        for (ObjectNode b : books) {
            trades.addAll(deleteTradesOf(eq("bookId", text(b, "bookId")), s));
        }
        res.set("bookList", arr(books));
        res.set("tradeList", arr(trades));
        res.set("projectList", arr(deleteAll("bk_project", eq("bookSetId", text(stored, "bookSetId")), s)));
        return res.set("recycleBin", recycle(2, "bookSetId", stored, s));
    }

    private JsonNode saveBook(JsonNode book, boolean modify) throws Exception {
        ObjectNode res = obj().put("hasSameNameBook", sameName("bk_book", "bookId", "name", book, "bookSetId"));
        if (res.get("hasSameNameBook").asBoolean()) {
            return res;
        }
        Stamp s = db.stamp();
        ObjectNode saved = db.save("bk_book", book, modify ? MODIFY : ADD, s);
        res.set("book", saved);
        return modify ? res : res.set("billTypeList", billTypes(saved, s));
    }

    private JsonNode deleteBook(JsonNode book) {
        ObjectNode stored = db.get("bk_book", text(book, "bookId"));
        if (stored == null || !live(stored)) {
            throw new Refused("账本不存在");
        }
        if (db.find("bk_book", eq("bookSetId", text(stored, "bookSetId")).and(Tables::live)).size() < 2) {
            throw new Refused("至少保留一个账本哦");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("book", db.save("bk_book", stored, DELETE, s));
        res.set("tradeList", arr(deleteTradesOf(eq("bookId", text(stored, "bookId")), s)));
        return res.set("recycleBin", recycle(1, "bookId", stored, s));
    }

    private JsonNode mergeBook(JsonNode merge) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        String[][] parts = {{"bookList", "bk_book"}, {"tradeList", "bk_trade"}, {"billTypeList", "bk_bill_type"}};
        for (String[] p : parts) {
            List<ObjectNode> saved = new ArrayList<>();
            for (JsonNode row : merge.path(p[0])) {
                saved.add(upsert(p[1], row, s));
            }
            res.set(p[0], arr(saved));
        }
        JsonNode extra = merge.get("userExtra");
        return res.set("userExtra", extra == null || extra.isNull() ? NullNode.getInstance()
                : db.save("bk_user_extra", extra, MODIFY, s));
    }

    private JsonNode saveProject(JsonNode project, boolean modify) {
        ObjectNode res = obj().put("hasSameNameProject",
                sameName("bk_project", "projectId", "projectName", project, "bookSetId"));
        if (res.get("hasSameNameProject").asBoolean()) {
            return res;
        }
        return res.set("project", db.save("bk_project", project, modify ? MODIFY : ADD, db.stamp()));
    }

    private JsonNode deleteProject(JsonNode project) {
        ObjectNode stored = db.get("bk_project", text(project, "projectId"));
        if (stored == null || !live(stored)) {
            throw new Refused("项目不存在");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("project", db.save("bk_project", stored, DELETE, s));
        res.set("tradeList", arr(deleteTradesOf(eq("projectId", text(stored, "projectId")), s)));
        return res.set("recycleBin", recycle(3, "projectId", stored, s));
    }

    // ---- accounts, warehouses, default rows

    private JsonNode saveAccount(JsonNode account) {
        ObjectNode res = obj().put("hasSameNameAccount", sameName("bk_account", "id", "name", account, "groupId"));
        return res.get("hasSameNameAccount").asBoolean() ? res : res.set("account", upsert("bk_account", account, db.stamp()));
    }

    /** The group's live rows of table, or, when it has none, new rows from the app's raw template. */
    private JsonNode defRows(String table, String template, Map<String, String> f) throws Exception {
        List<ObjectNode> rows = db.find(table, eq("groupId", f.get("groupId")).and(Tables::live));
        if (rows.isEmpty()) {
            Stamp s = db.stamp();
            for (JsonNode t : template(template)) {
                ObjectNode row = owned(((ObjectNode) t).deepCopy(), f.get("groupId"), f.get("userId"));
                row.put(Tables.KEYS.get(table), newId());
                rows.add(db.save(table, row, ADD, s));
            }
        }
        return arr(rows);
    }

    private JsonNode defWarehouse(Map<String, String> f) {
        List<ObjectNode> rows = db.find("bk_warehouse", eq("groupId", f.get("groupId")).and(Tables::live));
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        ObjectNode w = obj().put("warehouseId", newId()).put("name", "默认仓库").put("orderNum", 0);
        return db.save("bk_warehouse", owned(w, f.get("groupId"), f.get("userId")), ADD, db.stamp());
    }

    private JsonNode deleteWarehouse(JsonNode warehouse) {
        ObjectNode stored = db.get("bk_warehouse", text(warehouse, "warehouseId"));
        if (stored == null || !live(stored)) {
            throw new Refused("仓库不存在");
        }
        if (db.find("bk_warehouse", eq("groupId", text(stored, "groupId")).and(Tables::live)).size() < 2) {
            throw new Refused("至少保留一个仓库");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("bk_warehouse", db.save("bk_warehouse", stored, DELETE, s));
        String id = text(stored, "warehouseId");
        res.set("bk_commodity_type", arr(deleteAll("bk_commodity_type", eq("warehouseId", id), s)));
        res.set("bk_commodity", arr(deleteAll("bk_commodity", eq("warehouseId", id), s)));
        return res.set("bk_inventory_record", arr(deleteAll("bk_inventory_record", eq("warehouseId", id), s)));
    }

    // ---- trades, transfers, loans

    /** TradeData: trade, settlementTrade (a settlement) and imageList, each saved as sent. */
    private JsonNode saveTrade(JsonNode data) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        for (String part : new String[]{"trade", "settlementTrade"}) {
            JsonNode t = data.get(part);
            res.set(part, t == null || t.isNull() ? NullNode.getInstance() : upsert("bk_trade", t, s));
        }
        return res.set("imageList", saveImages(data.get("imageList"), s));
    }

    /**
     * Deletes a trade. A receivable/payable (types 1, 2, 4, 5) takes its settlements along; a deleted
     * settlement (system bill id) reopens the trade it settled.
     */
    private JsonNode deleteTrade(JsonNode trade, boolean toRecycleBin) {
        ObjectNode stored = db.get("bk_trade", text(trade, "tradeId"));
        if (stored == null || !live(stored)) {
            throw new Refused("账单不存在");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("trade", db.save("bk_trade", stored, DELETE, s));
        deleteAll("bk_image", eq("foreignId", text(stored, "tradeId")), s);
        List<ObjectNode> related = new ArrayList<>();
        int type = stored.path("type").asInt();
        if ((type == 1 || type == 2 || type == 4 || type == 5) && !text(stored, "typeId").isEmpty()) {
            boolean settlement = text(stored, "billTypeId").length() < 4;
            for (ObjectNode r : db.find("bk_trade", eq("typeId", text(stored, "typeId")).and(Tables::live)
                    .and(r -> r.path("type").asInt() == type))) {
                if (!settlement) {
                    related.add(db.save("bk_trade", r, DELETE, s));
                    deleteAll("bk_image", eq("foreignId", text(r, "tradeId")), s);
                } else if (text(r, "billTypeId").length() >= 4 && r.path("state").asInt() == 1) {
                    related.add(db.save("bk_trade", r.put("state", 0), MODIFY, s));
                }
            }
        }
        res.set("relatedTradeList", arr(related));
        return res.set("recycleBin", toRecycleBin ? recycle(0, "tradeId", stored, s) : NullNode.getInstance());
    }

    private JsonNode multiSettle(JsonNode data) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        for (String part : new String[]{"tradeList", "settleTradeList"}) {
            List<ObjectNode> saved = new ArrayList<>();
            for (JsonNode t : data.path(part)) {
                saved.add(upsert("bk_trade", t, s));
            }
            res.set(part, arr(saved));
        }
        return res;
    }

    /** TransferData; feeOpType answers what happened to the fee trade (0 added, 1 modified, 2 deleted, -1 none). */
    private JsonNode saveTransfer(JsonNode data, boolean delete) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        JsonNode transfer = data.get("transfer");
        if (delete && db.get("bk_transfer", text(transfer, "transferId")) == null) {
            throw new Refused("转账记录不存在");
        }
        res.set("transfer", delete ? db.delete("bk_transfer", text(transfer, "transferId"), s) : upsert("bk_transfer", transfer, s));
        for (String part : new String[]{"tradeOut", "tradeIn"}) {
            String id = text(data.get(part), "tradeId");
            res.set(part, delete && db.get("bk_trade", id) != null ? db.delete("bk_trade", id, s) : upsert("bk_trade", data.get(part), s));
        }
        JsonNode fee = data.get("tradeFee");
        int feeOp = -1;
        if (fee != null && !fee.isNull()) {
            boolean stored = db.get("bk_trade", text(fee, "tradeId")) != null;
            feeOp = delete || fee.path("operatorType").asInt() == DELETE ? DELETE : stored ? MODIFY : ADD;
            res.set("tradeFee", feeOp == DELETE ? (stored ? db.delete("bk_trade", text(fee, "tradeId"), s) : fee)
                    : db.save("bk_trade", fee, feeOp, s));
        } else {
            res.putNull("tradeFee");
        }
        return res.put("feeOpType", feeOp);
    }

    /** LoanData: loan, its trade (Jackson name loanTrade) and images. */
    private JsonNode saveLoan(JsonNode data) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("loan", upsert("bk_loan", data.get("loan"), s));
        JsonNode trade = data.has("loanTrade") ? data.get("loanTrade") : data.get("LoanTrade");
        res.set("loanTrade", trade == null || trade.isNull() ? NullNode.getInstance() : upsert("bk_trade", trade, s));
        return res.set("imageList", saveImages(data.get("imageList"), s));
    }

    private JsonNode deleteLoan(JsonNode loan) {
        ObjectNode stored = db.get("bk_loan", text(loan, "loanId"));
        if (stored == null || !live(stored)) {
            throw new Refused("借贷记录不存在");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("loan", db.save("bk_loan", stored, DELETE, s));
        return res.set("loanTrades", arr(deleteTradesOf(eq("typeId", text(stored, "loanId")), s)));
    }

    private JsonNode finalSettleLoan(JsonNode data) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("loan", upsert("bk_loan", data.get("loan"), s));
        for (String part : new String[]{"moneyTrade", "interestTrade"}) {
            JsonNode t = data.get(part);
            res.set(part, t == null || t.isNull() ? NullNode.getInstance() : upsert("bk_trade", t, s));
        }
        return res.set("imageList", saveImages(data.get("imageList"), s));
    }

    // ---- commodities and inventory

    private JsonNode saveCommodity(JsonNode data) {
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("commodity", upsert("bk_commodity", data.get("commodity"), s));
        return res.set("imageList", saveImages(data.get("imageList"), s));
    }

    private JsonNode commodityState(JsonNode commodity, int state) {
        ObjectNode stored = db.get("bk_commodity", text(commodity, "commodityId"));
        if (stored == null || !live(stored)) {
            throw new Refused("产品不存在");
        }
        return db.save("bk_commodity", ((ObjectNode) commodity.deepCopy()).put("state", state), MODIFY, db.stamp());
    }

    private JsonNode deleteCommodity(JsonNode commodity) {
        ObjectNode stored = db.get("bk_commodity", text(commodity, "commodityId"));
        if (stored == null || !live(stored)) {
            throw new Refused("产品不存在");
        }
        Stamp s = db.stamp();
        ObjectNode res = obj();
        res.set("bk_commodity", db.save("bk_commodity", stored, DELETE, s));
        return res.set("bk_inventory_record", arr(deleteAll("bk_inventory_record", eq("commodityId", text(stored, "commodityId")), s)));
    }

    /** Deletes a row of table unless a live commodity still refers to it through field. */
    private JsonNode deleteUnused(String table, JsonNode row, String field, String refusal) {
        String id = text(row, Tables.KEYS.get(table));
        if (!db.find("bk_commodity", eq(field, id).and(Tables::live)).isEmpty()) {
            throw new Refused(refusal);
        }
        return deleteRow(table, row);
    }

    /** InventoryRecordResult: records and images saved as sent, or all deleted. */
    private JsonNode saveRecords(JsonNode data, boolean delete) {
        Stamp s = db.stamp();
        List<ObjectNode> records = new ArrayList<>();
        List<ObjectNode> images = new ArrayList<>();
        for (JsonNode r : data.path("inventoryRecords")) {
            String id = text(r, "inventoryRecordId");
            records.add(delete && db.get("bk_inventory_record", id) != null ? db.delete("bk_inventory_record", id, s)
                    : upsert("bk_inventory_record", r, s));
            if (delete) {
                images.addAll(deleteAll("bk_image", eq("foreignId", text(r, "sameGroupId")), s));
            }
        }
        ObjectNode res = obj();
        res.set("inventoryRecords", arr(records));
        return res.set("images", delete ? arr(images) : saveImages(data.get("images"), s));
    }

    // ---- recycle bin, sync

    private ObjectNode recycle(int type, String key, ObjectNode row, Stamp s) {
        ObjectNode bin = obj().put("recycleBinId", newId()).put("type", type).put("typeId", text(row, key));
        return db.save("bk_recycle_bin", owned(bin, text(row, "groupId"), text(row, "userId")), ADD, s);
    }

    /**
     * Restores what one delete removed: the rows of the recycle bin entry's group stamped deleted at
     * the entry's time (its addTime), the way the app's restore queries find them locally.
     */
    private JsonNode restore(String recycleBinId, int type) {
        ObjectNode bin = db.get("bk_recycle_bin", recycleBinId == null ? "" : recycleBinId);
        if (bin == null || !live(bin) || bin.path("type").asInt() != type) {
            throw new Refused("回收站记录不存在");
        }
        String deleteTime = text(bin, "addTime"), groupId = text(bin, "groupId");
        Stamp s = db.stamp();
        ObjectNode res = obj().put("groupId", groupId).put("deleteTime", deleteTime)
                .put("updateTime", s.time).put("version", s.version);
        String[][] parts = {{"bk_book_set", "bookSetList", "bookSet"}, {"bk_book", "bookList", "book"},
                {"bk_project", "projectList", "project"}, {"bk_trade", "tradeList", "trade"}, {"bk_image", "imageList", null}};
        for (String[] p : parts) {
            List<ObjectNode> restored = new ArrayList<>();
            for (ObjectNode row : db.find(p[0], eq("groupId", groupId).and(eq("updateTime", deleteTime)).and(r -> !live(r)))) {
                restored.add(db.save(p[0], row, MODIFY, s));
                if (text(row, Tables.KEYS.get(p[0])).equals(text(bin, "typeId"))) {
                    res.set(p[2], restored.get(restored.size() - 1));
                }
            }
            res.set(p[1], arr(restored));
        }
        ArrayNode related = BkServer.JSON.createArrayNode();
        for (JsonNode t : res.get("tradeList")) {
            if (!text(t, "tradeId").equals(text(bin, "typeId"))) {
                related.add(t);
            }
        }
        res.set("relatedTradeList", related);
        return res.set("recycleBin", db.save("bk_recycle_bin", bin, DELETE, s));
    }

    private JsonNode deleteRecycleList(JsonNode list) {
        Stamp s = db.stamp();
        List<ObjectNode> deleted = new ArrayList<>();
        for (JsonNode bin : list) {
            ObjectNode stored = db.delete("bk_recycle_bin", text(bin, "recycleBinId"), s);
            if (stored != null) {
                deleted.add(stored);
            }
        }
        return arr(deleted);
    }

    /**
     * SyncJsonObject: the rows of every group of the user (and the user's own rows) written after lastVersion, all of a
     * group joined since then, and all the user's groups with their members.
     */
    private JsonNode sync(Map<String, String> f) {
        String userId = f.getOrDefault("userId", ""), groupId = f.getOrDefault("groupId", "");
        long last = Long.parseLong(f.getOrDefault("lastVersion", "0"));
        ObjectNode res = obj();
        if (member(groupId, userId) == null) {
            return res.put("code", 403).put("desc", "您不在该群组中").put("syncVersion", last);
        }
        List<String> members = new ArrayList<>();
        for (ObjectNode m : db.find("bk_group_member_new", eq("groupId", groupId))) {
            members.add(text(m, "memberId"));
        }
        Map<String, Long> joined = new HashMap<>();
        for (ObjectNode m : db.find("bk_group_member_new", eq("memberId", userId).and(Tables::live))) {
            joined.put(text(m, "groupId"), m.path("version").asLong());
        }
        ObjectNode data = obj();
        for (String table : Tables.KEYS.keySet()) {
            List<ObjectNode> rows;
            if (table.equals("bk_user")) {
                rows = db.since(table, last, r -> members.contains(text(r, "userId")));
            } else if (table.startsWith("bk_user")) {
                rows = db.since(table, last, eq("userId", userId));
            } else if (table.startsWith("bk_group")) {
                rows = db.since(table, 0, g -> !db.find("bk_group_member_new",
                        eq("groupId", text(g, "groupId")).and(eq("memberId", userId))).isEmpty());
            } else {
                rows = db.since(table, 0, r -> joined.containsKey(text(r, "groupId"))
                        && Math.max(r.path("version").asLong(), joined.get(text(r, "groupId"))) > last);
            }
            data.set(table, arr(rows));
        }
        res.put("code", 200).put("desc", "success").put("syncVersion", db.lastVersion());
        return res.set("syncData", data);
    }

    // ---- helpers

    /** Saves a row as sent: a row marked deleted (operatorType 2) is deleted, a known one modified, a new one added. */
    private ObjectNode upsert(String table, JsonNode row, Stamp s) {
        if (row == null || !row.isObject()) {
            throw new Refused("数据为空");
        }
        boolean stored = db.get(table, text(row, Tables.KEYS.get(table))) != null;
        int op = row.path("operatorType").asInt() == DELETE ? DELETE : stored ? MODIFY : ADD;
        return db.save(table, row, op, s);
    }

    private JsonNode saveList(String table, JsonNode rows) {
        Stamp s = db.stamp();
        List<ObjectNode> saved = new ArrayList<>();
        for (JsonNode row : rows) {
            saved.add(upsert(table, row, s));
        }
        return arr(saved);
    }

    private JsonNode saveImages(JsonNode images, Stamp s) {
        if (images == null || images.isNull()) {
            return NullNode.getInstance();
        }
        List<ObjectNode> saved = new ArrayList<>();
        for (JsonNode image : images) {
            saved.add(upsert("bk_image", image, s));
        }
        return arr(saved);
    }

    private JsonNode deleteRow(String table, JsonNode row) {
        ObjectNode stored = db.delete(table, text(row, Tables.KEYS.get(table)), db.stamp());
        if (stored == null) {
            throw new Refused("数据不存在");
        }
        return stored;
    }

    private List<ObjectNode> deleteAll(String table, java.util.function.Predicate<ObjectNode> match, Stamp s) {
        List<ObjectNode> deleted = new ArrayList<>();
        for (ObjectNode row : db.find(table, match.and(Tables::live))) {
            deleted.add(db.save(table, row, DELETE, s));
        }
        return deleted;
    }

    private List<ObjectNode> deleteTradesOf(java.util.function.Predicate<ObjectNode> match, Stamp s) {
        List<ObjectNode> trades = deleteAll("bk_trade", match, s);
        for (ObjectNode t : trades) {
            deleteAll("bk_image", eq("foreignId", text(t, "tradeId")), s);
        }
        return trades;
    }

    /**
     * A book's bill types for each live member of its group who has none of that book yet (the app reads a book's
     * bill types under the current user), from the app's raw templates bill_type_in.json and bill_type_out.json.
     */
    private JsonNode billTypes(JsonNode book, Stamp s) throws Exception {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : db.find("bk_group_member_new", eq("groupId", text(book, "groupId")).and(Tables::live)
                .and(r -> db.find("bk_bill_type", eq("bookId", text(book, "bookId"))
                        .and(eq("userId", text(r, "memberId")))).isEmpty()))) {
            for (String name : new String[]{"bill_type_in.json", "bill_type_out.json"}) {
                int i = 0;
                for (JsonNode t : template(name)) {
                    ObjectNode bt = owned(((ObjectNode) t).deepCopy(), text(book, "groupId"), text(m, "memberId"));
                    bt.put("billId", newId()).put("orderNum", i++).put("bookId", text(book, "bookId"));
                    list.add(db.save("bk_bill_type", bt, ADD, s));
                }
            }
        }
        return arr(list);
    }

    /** The app's raw resource of that name (src/main/res/raw, or the folder in system property bk.server.raw). */
    private static JsonNode template(String name) throws Exception {
        File file = new File(System.getProperty("bk.server.raw", "src/main/res/raw"), name);
        return file.exists() ? BkServer.JSON.readTree(file) : BkServer.JSON.createArrayNode();
    }

    /** A random name of the app's def_cover_name string array, as BookCoverPicker picks one. */
    private static String cover() throws Exception {
        File dir = new File(System.getProperty("bk.server.values", "src/main/res/values"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        List<String> names = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            Matcher array = Pattern.compile("name=\"def_cover_name\"[^>]*>(.*?)</string-array>", Pattern.DOTALL)
                    .matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            if (array.find()) {
                Matcher item = Pattern.compile("<item>\\s*(.*?)\\s*</item>").matcher(array.group(1));
                while (item.find()) {
                    names.add(item.group(1));
                }
            }
        }
        return names.isEmpty() ? "" : names.get(new Random().nextInt(names.size()));
    }

    private static ObjectNode owned(ObjectNode row, String groupId, String userId) {
        return row.put("groupId", groupId).put("userId", userId);
    }

    private static ObjectNode obj() {
        return BkServer.JSON.createObjectNode();
    }

    private static ArrayNode arr(List<ObjectNode> rows) {
        ArrayNode a = BkServer.JSON.createArrayNode();
        a.addAll(rows);
        return a;
    }

    private static JsonNode bool(boolean b) {
        return BkServer.JSON.getNodeFactory().booleanNode(b);
    }
}
