/*
 * Part of the replacement for the app's backend server (not part of the app): the server's tables,
 * kept in memory. Rows are the JSON objects the app sends (Jackson names of the db.table entities),
 * keyed by their primary key, and stamped by the server with update time, version and operator type
 * (0 add, 1 modify, 2 delete).
 */
package com.belnerel.bk.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class Tables {

    /** Table name to the Jackson name of its primary key. */
    static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        String[] pairs = {
            "bk_user", "userId", "bk_user_extra", "userId", "bk_user_vip", "userId",
            "bk_group", "groupId", "bk_group_member_new", "groupMemberId",
            "bk_book_set", "bookSetId", "bk_book", "bookId", "bk_project", "projectId",
            "bk_trade", "tradeId", "bk_bill_type", "billId", "bk_trader", "traderId",
            "bk_image", "imageName", "bk_recycle_bin", "recycleBinId", "bk_account", "id",
            "bk_transfer", "transferId", "bk_loan", "loanId", "bk_warehouse", "warehouseId",
            "bk_commodity", "commodityId", "bk_commodity_type", "commodityTypeId",
            "bk_commodity_unit", "commodityUnitId", "bk_inventory_record", "inventoryRecordId"};
        for (int i = 0; i < pairs.length; i += 2) {
            KEYS.put(pairs[i], pairs[i + 1]);
        }
    }

    static final int ADD = 0, MODIFY = 1, DELETE = 2;

    /** One server operation: every row it writes shares this version and time. */
    static final class Stamp {
        final long version;
        final String time;

        Stamp(long version, String time) {
            this.version = version;
            this.time = time;
        }
    }

    private static final class Row {
        ObjectNode json;
        long version;
    }

    private final Map<String, Map<String, Row>> tables = new LinkedHashMap<>();
    private long lastVersion;

    Tables() {
        for (String t : KEYS.keySet()) {
            tables.put(t, new LinkedHashMap<>());
        }
    }

    /** A version above every earlier one (epoch milliseconds, as the app's local versions). */
    Stamp stamp() {
        lastVersion = Math.max(System.currentTimeMillis(), lastVersion + 1);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(lastVersion));
        return new Stamp(lastVersion, time);
    }

    long lastVersion() {
        return lastVersion;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String text(JsonNode node, String field) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? "" : v.asText();
    }

    /**
     * Writes a copy of row into table with the stamp and operator type and returns the stored copy.
     * A missing key gets a new id; addTime is kept from the stored row, or set on a new one.
     */
    ObjectNode save(String table, JsonNode row, int operatorType, Stamp s) {
        ObjectNode json = ((ObjectNode) row).deepCopy();
        String key = KEYS.get(table);
        if (text(json, key).isEmpty()) {
            json.put(key, newId());
        }
        Row old = tables.get(table).get(text(json, key));
        if (old != null && !text(old.json, "addTime").isEmpty()) {
            json.put("addTime", text(old.json, "addTime"));
        } else if (text(json, "addTime").isEmpty()) {
            json.put("addTime", s.time);
        }
        json.put("updateTime", s.time);
        json.put("operatorType", operatorType);
        if (!table.startsWith("bk_user")) {
            json.put("version", s.version);
        }
        Row r = new Row();
        r.json = json;
        r.version = s.version;
        tables.get(table).put(text(json, key), r);
        return json.deepCopy();
    }

    /** Stamps a stored row as deleted and returns it; null when it is not stored. */
    ObjectNode delete(String table, String id, Stamp s) {
        ObjectNode old = get(table, id);
        return old == null ? null : save(table, old, DELETE, s);
    }

    ObjectNode get(String table, String id) {
        Row r = tables.get(table).get(id);
        return r == null ? null : r.json.deepCopy();
    }

    /** Copies of the rows of table that match. */
    List<ObjectNode> find(String table, Predicate<ObjectNode> match) {
        List<ObjectNode> list = new ArrayList<>();
        for (Row r : tables.get(table).values()) {
            if (match.test(r.json)) {
                list.add(r.json.deepCopy());
            }
        }
        return list;
    }

    /** Copies of the rows of table written after version that match. */
    List<ObjectNode> since(String table, long version, Predicate<ObjectNode> match) {
        List<ObjectNode> list = new ArrayList<>();
        for (Row r : tables.get(table).values()) {
            if (r.version > version && match.test(r.json)) {
                list.add(r.json.deepCopy());
            }
        }
        return list;
    }

    static boolean live(ObjectNode row) {
        return row.path("operatorType").asInt() != DELETE;
    }

    static Predicate<ObjectNode> eq(String field, String value) {
        return row -> text(row, field).equals(value);
    }
}
