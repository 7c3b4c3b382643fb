// Name computations of the backend stand-in for the naming app, written from what the app's own
// callers read (TransitionActivity, ResolveNameActivity, the name list adapters, DuplicateActivity).
// Everything here is derived from the request: characters come from a small table the stub holds
// (chars.tsv), the five-grid numbers are sums of their strokes, and the score follows from them.
// The duplicate statistics (census) are a plain stand-in: no small server can know a national name
// census, so the counts are spread deterministically from a hash of the name (the zodiac is taken from
// the Gregorian birth year). Texts are stand-ins too.
package naming.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class NameCalc {
    /** One row of the character table; known is false for a character the table lacks. */
    record Ch(String ch, String py, String wx, int strokes, char kind, String struct, String radical,
              String meaning, boolean known) { }

    /** Five elements in generating order: each produces the next and overcomes the one after it. */
    private static final String ELEMENTS = "木火土金水";
    /** Luck of the numbers 1..81 (J good, B half, X bad): a plain stand-in of the usual table. */
    private static final String LUCK = "JXJXJJJJXX" + "JXJXJJBJXX" + "JXJJJBBXJB" + "JJJXJBJBJB"
            + "JBBXJXJJBB" + "BJBXBXJBXX" + "JXJXJXJJXX" + "BXBXBXBBXXJ";
    private static final String[] PROVINCES = ("北京 天津 河北 山西 内蒙古 辽宁 吉林 黑龙江 上海 江苏 浙江 安徽 福建 江西 山东 "
            + "河南 湖北 湖南 广东 广西 海南 重庆 四川 贵州 云南 西藏 陕西 甘肃 青海 宁夏 新疆 台湾 香港 澳门").split(" ");
    private static final String[] AGES = {"60", "70", "80", "90", "00", "10", "20"};
    private static final String[] SIGNS = "摩羯座 水瓶座 双鱼座 白羊座 金牛座 双子座 巨蟹座 狮子座 处女座 天秤座 天蝎座 射手座".split(" ");
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] ZODIAC = "鼠 牛 虎 兔 龙 蛇 马 羊 猴 鸡 狗 猪".split(" ");

    final Map<String, Ch> table = new LinkedHashMap<>();
    final List<Ch> boys = new ArrayList<>();
    final List<Ch> girls = new ArrayList<>();
    /** field -> {grid, good, half, bad} */
    private final Map<String, String[]> texts = new LinkedHashMap<>();

    NameCalc() {
        for (String[] f : rows("chars.tsv")) {
            Ch c = new Ch(f[0], f[1], f[2], Integer.parseInt(f[3]), f[4].charAt(0), f[5], f[6], f[7], true);
            table.put(c.ch(), c);
            if (c.kind() == 'm' || c.kind() == 'n') boys.add(c);
            if (c.kind() == 'f' || c.kind() == 'n') girls.add(c);
        }
        for (String[] f : rows("texts.tsv")) texts.put(f[0], Arrays.copyOfRange(f, 1, 5));
    }

    private static List<String[]> rows(String file) {
        List<String[]> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                NameCalc.class.getResourceAsStream("/naming/stub/" + file), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** A character the table lacks gets a stroke count derived from its code point (a plain stand-in). */
    Ch ch(String c) {
        Ch k = table.get(c);
        if (k != null) return k;
        int strokes = 2 + Math.floorMod(c.codePointAt(0), 17);
        return new Ch(c, "", element(strokes), strokes, 'n', "未收录", "", "字表未收录此字", false);
    }

    List<Ch> chars(String s) {
        List<Ch> out = new ArrayList<>();
        s.codePoints().forEach(cp -> out.add(ch(new String(Character.toChars(cp)))));
        return out;
    }

    static int length(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    static String element(int n) {
        int d = Math.floorMod(n, 10);
        return d == 1 || d == 2 ? "木" : d == 3 || d == 4 ? "火" : d == 5 || d == 6 ? "土" : d == 7 || d == 8 ? "金" : "水";
    }

    static char luck(int n) {
        while (n > 81) n -= 80;
        return LUCK.charAt(Math.max(n, 1) - 1);
    }

    static String luckName(int n) {
        char l = luck(n);
        return l == 'J' ? "吉" : l == 'B' ? "半吉" : "凶";
    }

    private static double luckValue(int n) {
        char l = luck(n);
        return l == 'J' ? 1 : l == 'B' ? 0.6 : 0.2;
    }

    private static boolean sheng(String a, String b) {
        return (ELEMENTS.indexOf(a) + 1) % 5 == ELEMENTS.indexOf(b);
    }

    private static boolean ke(String a, String b) {
        return (ELEMENTS.indexOf(a) + 2) % 5 == ELEMENTS.indexOf(b);
    }

    private static double harmony(String a, String b) {
        return a.equals(b) ? 0.8 : sheng(a, b) || sheng(b, a) ? 1.0 : 0.3;
    }

    /** FNV-1a over UTF-8: a hash that is the same on every run and machine. */
    static int mix(String s) {
        int h = 0x811c9dc5;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) h = (h ^ (b & 0xff)) * 0x01000193;
        return h & 0x7fffffff;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A name with its five grids (天 人 地 总 外), three talents and score, all from the strokes. */
    final class Name {
        final String surname, given;
        final List<Ch> all = new ArrayList<>();
        final int tian, ren, di, zong, wai, status;
        final double score;

        Name(String surname, String given) {
            this.surname = surname;
            this.given = given;
            List<Ch> sur = chars(surname), giv = chars(given);
            all.addAll(sur);
            all.addAll(giv);
            tian = sur.size() == 1 ? sur.get(0).strokes() + 1 : sur.get(0).strokes() + sur.get(1).strokes();
            ren = sur.get(sur.size() - 1).strokes() + giv.get(0).strokes();
            di = giv.size() == 1 ? giv.get(0).strokes() + 1 : giv.stream().mapToInt(Ch::strokes).sum();
            zong = all.stream().mapToInt(Ch::strokes).sum();
            wai = Math.max(tian + di - ren, 1);
            double h = (harmony(element(tian), element(ren)) + harmony(element(ren), element(di))) / 2;
            double raw = 50 + 15 * luckValue(ren) + 12 * luckValue(di) + 13 * luckValue(zong) + 5 * luckValue(wai) + 5 * h;
            score = Math.round(raw * 10) / 10.0;
            status = score >= 90 ? 3 : score >= 80 ? 2 : 1;
        }

        int isSingle() {
            return length(given) == 2 ? 0 : length(given);
        }

        List<String> list(java.util.function.Function<Ch, String> f) {
            return all.stream().map(f).toList();
        }

        String level() {
            return status == 3 ? "大吉名" : status == 2 ? "小吉名" : "末吉名";
        }
    }

    Name name(String surname, String given) {
        return new Name(surname, given);
    }

    /** Given names for a surname, gender (2 = girl) and single (1) or double (0) name, in a fixed order per query. */
    List<String> candidates(String surname, int sex, int isSingle) {
        List<Ch> pool = sex == 2 ? girls : boys;
        List<String> out = new ArrayList<>();
        for (Ch a : pool) {
            if (surname.contains(a.ch())) continue;
            if (isSingle == 1) {
                out.add(a.ch());
                continue;
            }
            for (Ch b : pool) {
                if (a != b && !surname.contains(b.ch())) out.add(a.ch() + b.ch());
            }
        }
        String salt = surname + "|" + sex + "|";
        out.sort(Comparator.comparingInt(g -> mix(salt + g)));
        return out;
    }

    /** count given names scoring at least minScore, in an order fixed by salt (filled up with the rest). */
    List<String> pick(String surname, int sex, int isSingle, double minScore, String salt, int count) {
        if (length(surname) < 1 || length(surname) > 2) return List.of();
        List<String> all = candidates(surname, sex, isSingle);
        all.sort(Comparator.comparingInt(g -> mix(salt + g)));
        Set<String> out = new LinkedHashSet<>();
        for (String g : all) if (out.size() < count && name(surname, g).score >= minScore) out.add(g);
        for (String g : all) if (out.size() < count) out.add(g);
        return new ArrayList<>(out);
    }

    /** The keys every name row carries (NameListInfo as its callers fill it). */
    Map<String, Object> info(Name n) {
        return m("firstName", n.surname, "secondName", n.given, "isSingle", n.isSingle(),
                "wordList", n.list(Ch::ch), "pinyinList", n.list(Ch::py), "wuxingList", n.list(Ch::wx),
                "score", n.score, "scoreStatus", n.status);
    }

    private static String tone(String py) {
        for (char c : py.toCharArray()) {
            if ("āēīōūǖ".indexOf(c) >= 0) return "阴平";
            if ("áéíóúǘ".indexOf(c) >= 0) return "阳平";
            if ("ǎěǐǒǔǚ".indexOf(c) >= 0) return "上声";
            if ("àèìòùǜ".indexOf(c) >= 0) return "去声";
        }
        return py.isEmpty() ? "未知" : "轻声";
    }

    private String text(String field, Name n) {
        String[] t = texts.get(field);
        int num = switch (t[0]) {
            case "ren" -> n.ren;
            case "di" -> n.di;
            case "wai" -> n.wai;
            default -> n.zong;
        };
        char l = luck(num);
        return l == 'J' ? t[1] : l == 'B' ? t[2] : t[3];
    }

    private static String join(List<Ch> chars, java.util.function.Function<Ch, String> f, String sep) {
        return chars.stream().map(f).collect(Collectors.joining(sep));
    }

    /** Adjacent characters whose elements relate by rel (either way), e.g. "王(土)与子(水)；". */
    private static String pairs(List<Ch> all, java.util.function.BiPredicate<String, String> rel, String none) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < all.size(); i++) {
            Ch p = all.get(i - 1), c = all.get(i);
            if (rel.test(p.wx(), c.wx()) || rel.test(c.wx(), p.wx())) out.append(p.ch()).append('(').append(p.wx()).append(")与").append(c.ch()).append('(').append(c.wx()).append(")；");
        }
        return out.length() > 0 ? out.toString() : none;
    }

    /** The whole analysis as /api/name/parse answers it; nameInfo already holds the row keys. */
    Map<String, Object> analysis(Name n, Map<String, Object> nameInfo, int sex, long now) {
        nameInfo.put("wuGeWuXingList", java.util.stream.IntStream.of(n.tian, n.di, n.ren, n.zong, n.wai).mapToObj(NameCalc::element).toList());
        nameInfo.put("wuGeBiHuaList", n.list(c -> String.valueOf(c.strokes())));
        nameInfo.put("isShici", 0);
        nameInfo.put("shici", "");
        List<Ch> all = n.all, giv = all.subList(length(n.surname), all.size());
        String shape = join(all, c -> c.ch() + c.struct(), "、"), elems = join(all, c -> c.ch() + c.wx(), "、");
        String sense = join(giv, c -> c.ch() + "：" + c.meaning() + "；", "");
        long structs = all.stream().map(Ch::struct).distinct().count();
        List<String> missing = new ArrayList<>();
        for (String e : ELEMENTS.split("")) if (all.stream().noneMatch(c -> c.wx().equals(e))) missing.add(e);
        String lack = String.join("、", missing), sanCai = element(n.tian) + element(n.ren) + element(n.di);
        String examples = (sex == 2 ? girls : boys).stream().filter(c -> missing.contains(c.wx())).limit(6).map(Ch::ch).collect(Collectors.joining("、"));
        double h = (harmony(element(n.tian), element(n.ren)) + harmony(element(n.ren), element(n.di))) / 2;
        Map<String, Object> desc = m("id", nameInfo.get("nameId"), "createTime", now, "updateTime", now,
                "sancai", "天格" + n.tian + "属" + element(n.tian) + "、人格" + n.ren + "属" + element(n.ren) + "、地格" + n.di + "属" + element(n.di)
                        + "，三才配置为" + sanCai + "，" + (h >= 0.9 ? "相生相助，基础稳固。" : h >= 0.55 ? "生克参半，宜加调和。" : "相克较多，宜以字义补益。"));
        for (String field : texts.keySet()) desc.put(field, text(field, n));
        double avg = (double) n.zong / all.size();
        return m(
                "nameParse", m("nameInfo", nameInfo,
                        "wordParse", all.stream().map(c -> m("word", c.ch(), "wordParse",
                                c.ch() + "（" + c.py() + "）：" + c.meaning() + "，五行属" + c.wx() + "，" + c.strokes() + "画。")).toList(),
                        "wordYinYi", List.of(
                                m("title", "字音", "content", join(all, c -> c.ch() + "(" + c.py() + "·" + tone(c.py()) + ")", " ")),
                                m("title", "字形", "content", shape + "，共" + n.zong + "画。"),
                                m("title", "字义", "content", sense),
                                m("title", "五行", "content", elems + "。"))),
                "baseParse", m(
                        "summary", n.surname + n.given + "，综合评分" + n.score + "分，属" + n.level() + "。人格" + n.ren + luckName(n.ren)
                                + "，地格" + n.di + luckName(n.di) + "，总格" + n.zong + luckName(n.zong) + "。",
                        "wuXingSummary", "字五行：" + elems + "；三才：" + sanCai + "。" + (missing.isEmpty() ? "字的五行俱全。" : "字的五行缺" + lack + "。"),
                        "explain", sense,
                        "xiangSheng", pairs(all, NameCalc::sheng, "无明显相生。"),
                        "xiangKe", pairs(all, NameCalc::ke, "无明显相克。"),
                        "proposal", missing.isEmpty() ? "字的五行俱全，搭配均衡，可直接使用。"
                                : "名字五行缺" + lack + "，可考虑选用五行属" + lack + "的字作辅助" + (examples.isEmpty() ? "。" : "，如" + examples + "。")),
                "jiXiongParse", m(
                        "sanCaiParse", m("tian", element(n.tian), "ren", element(n.ren), "di", element(n.di)),
                        "wuGeParse", m("tian", String.valueOf(n.tian), "di", String.valueOf(n.di), "ren", String.valueOf(n.ren),
                                "zong", String.valueOf(n.zong), "wai", String.valueOf(n.wai),
                                "wordMap", all.stream().map(c -> m("word", c.ch(), "num", c.strokes())).toList()),
                        "descriptionList", desc),
                "gouZaoParse", m(
                        "comments", n.status == 3 ? "数理俱佳，字形端正，是难得的好名。" : n.status == 2 ? "数理良好，字形协调。" : "数理一般，可结合字义再作斟酌。",
                        "daPeiComment", "结构搭配：" + shape + (structs > 1 ? "，错落有致。" : "，整齐统一。"),
                        "daPeiParse", join(all, c -> c.ch() + "为" + c.struct() + (c.known() ? "结构，部首" + c.radical() : "") + "；", ""),
                        "daPeiTips", structs > 1 ? "疏密相间，高低有致" : "同构相随，端正整齐",
                        "shuXieComment", "全名共" + n.zong + "画，" + (avg < 8 ? "书写简便。" : avg < 14 ? "繁简适中。" : "笔画较繁，书写需耐心。"),
                        "shuXieParse", join(all, c -> c.ch() + c.strokes() + "画", "、") + "。",
                        "gouZao", all.stream().map(c -> m("word", c.ch(), "gouZao", "（" + c.py() + "）" + c.struct() + (c.known() ? "结构" : ""),
                                "pianPang", "部首：" + c.radical(), "biHua", c.strokes())).toList()));
    }

    /** Duplicate statistics: a plain stand-in for a census, spread from a hash of the name (NameNumBean keys). */
    Map<String, Object> census(String surname, String given, String birthday) {
        String full = surname + given;
        int h = mix(full);
        int total = 30 + h % 9000;
        int lean = 0;
        for (Ch c : chars(given)) lean += c.kind() == 'm' ? 1 : c.kind() == 'f' ? -1 : 0;
        int malePct = Math.max(3, Math.min(97, 50 + 35 * lean / Math.max(1, length(given)) + (h >> 8) % 11 - 5));
        int male = total * malePct / 100;
        int year = -1, month = -1, day = -1;
        if (birthday != null && birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
            String[] d = birthday.split(" ")[0].split("-");
            year = Integer.parseInt(d[0]);
            month = Integer.parseInt(d[1]);
            day = Integer.parseInt(d[2]);
        }
        int[] prov = spread(total, PROVINCES.length, full + "|p");
        List<Map<String, Object>> provinces = new ArrayList<>();
        for (int i = 0; i < PROVINCES.length; i++) {
            provinces.add(m("province", PROVINCES[i], "num", prov[i], "percent", pct(prov[i], total), "isThis", 0));
        }
        provinces.sort(Comparator.comparingInt(p -> -(int) p.get("num")));
        String decade = year < 0 ? "" : String.format("%02d", year % 100 / 10 * 10);
        int sign = -1;
        if (month > 0) sign = day >= SIGN_START[month - 1] ? month % 12 : month - 1;
        return m("userName", full,
                "duplicatProvinceList", provinces,
                "duplicatSexList", List.of(m("sex", "男", "num", male, "percent", pct(male, total)),
                        m("sex", "女", "num", total - male, "percent", pct(total - male, total))),
                "duplicatAgeList", rows(AGES, spread(total, AGES.length, full + "|a"), "age", decade),
                "duplicatConstellationList", rows(SIGNS, spread(total, 12, full + "|c"), "constellation", sign < 0 ? "" : SIGNS[sign]),
                "duplicatShengXiaoList", rows(ZODIAC, spread(total, 12, full + "|z"), "name", year < 0 ? "" : ZODIAC[Math.floorMod(year - 4, 12)]));
    }

    private static List<Map<String, Object>> rows(String[] keys, int[] nums, String key, String mine) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) out.add(m(key, keys[i], "num", nums[i], "isThis", keys[i].equals(mine) ? 1 : 0));
        return out;
    }

    private static int[] spread(int total, int n, String salt) {
        int[] w = new int[n], out = new int[n];
        int sum = 0, given = 0;
        for (int i = 0; i < n; i++) sum += w[i] = 1 + mix(salt + i) % 100;
        for (int i = 0; i < n; i++) given += out[i] = total * w[i] / sum;
        out[0] += total - given;
        return out;
    }

    private static String pct(int part, int total) {
        return String.format(Locale.ROOT, "%.2f%%", total == 0 ? 0.0 : 100.0 * part / total);
    }
}
