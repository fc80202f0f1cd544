// Stands in for the app's backend service under /calc-api/: almanac, auspicious days, weather,
// cities, fortune / wealth / marriage readings, naming and the version check.
// Almanac data, eight characters (八字), five elements, zodiac and constellation come from the
// lunar library (cn.6tail:lunar); weather values and reading prose are plain stand-ins derived
// deterministically from the request (same request, same answer).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nlf.calendar.EightChar;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.Solar;
import com.nlf.calendar.eightchar.DaYun;
import com.nlf.calendar.util.LunarUtil;
import stubs.server.StubServer.HttpError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

final class Backend {

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int HOT_CITIES = 12;

    private Backend() {}

    static Object route(String route, String method, Map<String, String> q, Supplier<JsonObject> body) {
        switch (route) {
            case "v1/almanac/day": get(method); return almanac(date(need(q, "date")), q.getOrDefault("cityId", ""));
            case "v1/weather/now": get(method); return weatherNow(need(q, "cityId"));
            case "v1/weather/daily": get(method); return weatherDaily(need(q, "cityId"), intParam(q, "days", 4, 1, 30));
            case "v1/weather/realtime": get(method); return weatherRealtime(q);
            case "v1/weather/cities/hot": get(method); return Map.of("cities", cities().subList(0, Math.min(HOT_CITIES, cities().size())));
            case "v1/weather/cities/search": get(method); return searchCities(need(q, "keyword"));
            case "v1/auspicious/pack": get(method); return pack(q.getOrDefault("cityId", ""), intParam(q, "days", 90, 1, 366));
            case "v1/auspicious/deep": post(method); return deep(body.get());
            case "v1/fortune/simple": post(method); return fortune(body.get());
            case "wealth-fortune/analyze": post(method); return wealth(body.get());
            case "marriage-fortune/analyze": post(method); return marriage(body.get());
            case "v1/naming/generate": post(method); return naming(body.get());
            case "v1/app/version/check": get(method); return versionCheck(q);
            default: throw new HttpError(404, "Unknown endpoint: /calc-api/" + route);
        }
    }

    // ==================== almanac ====================

    static Map<String, Object> almanac(LocalDate d, String cityId) {
        Lunar l = lunar(d);
        List<String> festivals = new ArrayList<>(l.getFestivals());
        festivals.addAll(l.getSolar().getFestivals());
        return obj("date", d.toString(), "cityId", cityId,
                "lunarDate", l.getMonthInChinese() + "月" + l.getDayInChinese(),
                "lunarMonth", l.getMonthInChinese() + "月", "lunarDay", l.getDayInChinese(),
                "zodiac", l.getYearShengXiao(),
                "ganzhi", l.getYearInGanZhi() + "年" + l.getMonthInGanZhi() + "月" + l.getDayInGanZhi() + "日",
                "ganzhiYear", l.getYearInGanZhi(), "ganzhiMonth", l.getMonthInGanZhi(), "ganzhiDay", l.getDayInGanZhi(),
                "solarTerm", blankToNull(l.getJieQi()), "festival", blankToNull(String.join("、", festivals)),
                "suitable", l.getDayYi(), "avoid", l.getDayJi(),
                "spiritGod", String.join(" ", l.getDayJiShen()), "evilGod", String.join(" ", l.getDayXiongSha()),
                "chong", "冲" + l.getDayChongDesc(), "sha", "煞" + l.getDaySha());
    }

    static Map<String, Object> pack(String cityId, int days) {
        LocalDate start = LocalDate.now(ZONE);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate d = start.plusDays(i);
            Lunar l = lunar(d);
            items.add(obj("date", d.toString(), "goodEvents", eventInfos(l.getDayYi()), "badEvents", eventInfos(l.getDayJi())));
        }
        return obj("cityId", cityId, "days", days, "generatedAt", start.toString(), "items", items);
    }

    static Map<String, Object> deep(JsonObject b) {
        String event = need(b, "event");
        LocalDate start = date(need(b, "start_date")), end = date(need(b, "end_date"));
        List<Object> days = new ArrayList<>();
        for (LocalDate d : range(start, end)) {
            Lunar l = lunar(d);
            String hit = firstMatch(l.getDayYi(), event);
            if (hit == null || firstMatch(l.getDayJi(), event) != null) continue;
            days.add(obj("date", d.toString(), "lunar_date", l.getMonthInChinese() + "月" + l.getDayInChinese(),
                    "score", dayScore(l), "reason", dayReason(l, hit), "suitable_hours", luckyHours(l)));
        }
        return obj("event", event, "recommended_days", days);
    }

    // ---- day helpers, shared with ChatModel's deep analysis ----

    private static final Map<String, String> CODES = new HashMap<>();
    static {
        // Codes are positions in the library's yi/ji table; init() turns the table into names.
        I18n.init();
        for (int i = 0; i < LunarUtil.YI_JI.length; i++) CODES.put(LunarUtil.YI_JI[i], String.format("YJ%03d", i));
    }
    private static final Set<String> NOT_EVENTS = Set.of("无", "馀事勿取", "诸事不宜");
    private static final String[][] CATEGORIES = {
        {"婚姻", "嫁娶 纳采 问名 纳婿 归宁 安床 合帐 冠笄 进人口 裁衣"},
        {"祭祀", "祭祀 祈福 求嗣 开光 塑绘 斋醮 沐浴 出火 雕刻 谢土 造庙 安香 修坟 启钻 破土 安葬 立碑 成服 除服 开生坟 合寿木 入殓 移柩 普渡 行丧 归岫"},
        {"建筑", "入宅 安门 修造 起基 动土 上梁 竖柱 作梁 作灶 开柱眼 合脊 盖屋 开厕 造仓 塞穴 平治道涂 造桥 筑堤 开池 开渠 掘井 放水 拆卸 破屋 坏垣 补垣 修门 修饰垣墙 定磉 架马 造畜稠"},
        {"工商", "开市 挂匾 纳财 开仓 置产 雇庸 出货财 安机械 造车器 经络 造船 立券 交易 赴任 订盟"},
    };
    /** Everyday words for an event mapped to the almanac's terms. */
    private static final Map<String, List<String>> SYNONYMS = Map.ofEntries(
            Map.entry("结婚", List.of("嫁娶")), Map.entry("婚礼", List.of("嫁娶")), Map.entry("领证", List.of("嫁娶")),
            Map.entry("订婚", List.of("订盟", "纳采")), Map.entry("开业", List.of("开市")), Map.entry("开张", List.of("开市")),
            Map.entry("开店", List.of("开市")), Map.entry("搬家", List.of("移徙", "入宅")), Map.entry("乔迁", List.of("移徙", "入宅")),
            Map.entry("签约", List.of("立券", "交易")), Map.entry("签合同", List.of("立券", "交易")), Map.entry("装修", List.of("修造", "动土")),
            Map.entry("旅行", List.of("出行")), Map.entry("出差", List.of("出行")), Map.entry("买房", List.of("置产")),
            Map.entry("看病", List.of("求医", "治病")), Map.entry("下葬", List.of("安葬")), Map.entry("提车", List.of("纳财", "出行")));

    static Lunar lunar(LocalDate d) {
        return Solar.fromYmd(d.getYear(), d.getMonthValue(), d.getDayOfMonth()).getLunar();
    }

    static String category(String name) {
        for (String[] c : CATEGORIES) if (Arrays.asList(c[1].split(" ")).contains(name)) return c[0];
        return "生活";
    }

    private static List<Object> eventInfos(List<String> names) {
        List<Object> out = new ArrayList<>();
        for (String n : names) {
            if (NOT_EVENTS.contains(n)) continue;
            out.add(obj("code", CODES.getOrDefault(n, n), "name", n, "category", category(n)));
        }
        return out;
    }

    /** The almanac item among items that the event (a name, code or everyday word) refers to, or null. */
    static String firstMatch(List<String> items, String event) {
        String e = event.trim();
        List<String> terms = new ArrayList<>(SYNONYMS.getOrDefault(e, List.of()));
        terms.add(e);
        for (String item : items) {
            if (NOT_EVENTS.contains(item)) continue;
            if (e.equals(CODES.get(item))) return item;
            for (String t : terms) if (item.equals(t) || (t.length() >= 2 && item.contains(t))) return item;
        }
        return null;
    }

    /** 60, plus 3 per 吉神, minus 2 per 凶煞, plus 10 on a 黄道 day; 40..99. */
    static int dayScore(Lunar l) {
        int s = 60 + 3 * l.getDayJiShen().size() - 2 * l.getDayXiongSha().size()
                + ("吉".equals(l.getDayTianShenLuck()) ? 10 : 0);
        return clamp(s, 40, 99);
    }

    static String dayReason(Lunar l, String hit) {
        List<String> gods = l.getDayJiShen();
        return "宜" + hit + "；值神" + l.getDayTianShen() + "（" + ("吉".equals(l.getDayTianShenLuck()) ? "黄道" : "黑道") + "）"
                + (gods.isEmpty() ? "" : "；吉神" + String.join("、", gods.subList(0, Math.min(3, gods.size()))))
                + "；冲" + l.getDayChongDesc() + " 煞" + l.getDaySha();
    }

    /** The day's 吉 two-hour periods, e.g. "07:00-08:59". */
    static List<String> luckyHours(Lunar l) {
        List<String> out = new ArrayList<>();
        for (LunarTime t : l.getTimes()) {
            if ("吉".equals(t.getTianShenLuck()) && !out.contains(t.getMinHm() + "-" + t.getMaxHm())) {
                out.add(t.getMinHm() + "-" + t.getMaxHm());
            }
        }
        return out;
    }

    static List<LocalDate> range(LocalDate start, LocalDate end) {
        if (end.isBefore(start)) throw new HttpError(400, "end date is before start date");
        if (end.toEpochDay() - start.toEpochDay() > 365) throw new HttpError(400, "date range is longer than 366 days");
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) out.add(d);
        return out;
    }

    // ==================== weather (stand-in values seeded by city + date) ====================

    private static final String[][] SKY = {{"晴", "100", "150"}, {"多云", "101", "151"}, {"阴", "104", "104"},
            {"小雨", "305", "305"}, {"中雨", "306", "306"}, {"雷阵雨", "302", "302"}, {"小雪", "400", "400"}};
    private static final String[] WIND = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};

    /** One day's stand-in weather for a city: same city and date, same values. */
    private static final class Day {
        final int max, min, humidity, pressure, visibility, windScale, sunriseMin;
        final String[] sky, skyNight;
        final String wind;

        Day(String city, LocalDate d) {
            Random r = new Random((city + "|" + d).hashCode());
            double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
            int base = 14 + (int) Math.round(13 * season) + Math.floorMod(city.hashCode(), 9) - 4;
            max = base + 3 + r.nextInt(5);
            min = base - 4 - r.nextInt(5);
            sky = SKY[min <= 0 && r.nextBoolean() ? 6 : r.nextInt(6)];
            skyNight = SKY[min <= 0 && r.nextBoolean() ? 6 : r.nextInt(4)];
            humidity = 35 + r.nextInt(50);
            pressure = 1000 + r.nextInt(30);
            visibility = 5 + r.nextInt(26);
            windScale = 1 + r.nextInt(5);
            wind = WIND[r.nextInt(WIND.length)];
            sunriseMin = 6 * 60 + 5 - (int) Math.round(55 * season);
        }

        int tempAt(int hour) {
            return (int) Math.round(min + (max - min) * (1 - Math.cos(2 * Math.PI * (hour - 3) / 24.0)) / 2);
        }
    }

    private static String hm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Map<String, Object> nowMap(String city, LocalDate today) {
        Day d = new Day(city, today);
        int t = d.tempAt(14);
        return obj("temp", String.valueOf(t), "feels_like", String.valueOf(t - (d.windScale >= 3 ? 2 : 0) + (d.humidity > 75 ? 1 : 0)),
                "text", d.sky[0], "icon", d.sky[1], "wind_dir", d.wind, "wind_scale", String.valueOf(d.windScale),
                "humidity", String.valueOf(d.humidity), "pressure", String.valueOf(d.pressure),
                "visibility", String.valueOf(d.visibility), "update_time", today + " 08:00");
    }

    static Map<String, Object> weatherNow(String city) {
        return nowMap(city, LocalDate.now(ZONE));
    }

    static List<Object> weatherDaily(String city, int days) {
        LocalDate today = LocalDate.now(ZONE);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            Day d = new Day(city, date);
            out.add(obj("date", date.toString(), "text_day", d.sky[0], "text_night", d.skyNight[0],
                    "icon_day", d.sky[1], "icon_night", d.skyNight[2], "temp_max", String.valueOf(d.max),
                    "temp_min", String.valueOf(d.min), "humidity", String.valueOf(d.humidity), "wind_dir", d.wind,
                    "wind_scale", String.valueOf(d.windScale), "sunrise", hm(d.sunriseMin), "sunset", hm(18 * 60 + 10 - (d.sunriseMin - 6 * 60 - 5))));
        }
        return out;
    }

    static Map<String, Object> weatherRealtime(Map<String, String> q) {
        String city = need(q, "cityId");
        int hours = intParam(q, "hours", 24, 1, 168), days = intParam(q, "days", 4, 1, 30);
        boolean fresh = intParam(q, "fresh", 0, 0, 1) == 1;
        LocalDate today = LocalDate.now(ZONE);
        Map<String, Object> now = nowMap(city, today);
        Day d0 = new Day(city, today);
        now.put("temp_max", String.valueOf(d0.max));
        now.put("temp_min", String.valueOf(d0.min));
        now.put("wind", d0.wind + " " + d0.windScale + "级");
        List<Object> hourly = new ArrayList<>();
        for (int h = 0; h < hours; h++) {
            LocalDate date = today.plusDays(h / 24);
            Day d = new Day(city, date);
            hourly.add(obj("hour", String.valueOf(h % 24), "time", date + "T" + hm(h % 24 * 60) + ":00+08:00",
                    "temperature", String.valueOf(d.tempAt(h % 24)), "text", d.sky[0], "icon", d.sky[1],
                    "wind_dir", d.wind, "wind_scale", String.valueOf(d.windScale), "humidity", String.valueOf(d.humidity),
                    "pressure", String.valueOf(d.pressure), "pop", String.valueOf(d.sky[0].contains("雨") || d.sky[0].contains("雪") ? 60 + d.humidity % 40 : d.humidity % 20)));
        }
        int aqi = 20 + Math.floorMod((city + today).hashCode(), 160);
        String level = aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染";
        String advice = aqi <= 50 ? "空气很好，适合户外活动" : aqi <= 100 ? "空气尚可，敏感人群减少长时间户外活动" : "减少户外活动，外出佩戴口罩";
        int uv = Math.max(1, Math.min(10, d0.max / 4 - (d0.sky[0].contains("雨") ? 3 : 0)));
        Map<String, Object> air = obj("aqi", String.valueOf(aqi), "category", level, "advice", advice,
                "pm25", String.valueOf(aqi * 2 / 3), "pm10", String.valueOf(aqi), "primary", aqi <= 50 ? "无" : "PM2.5",
                "update_time", today + " 08:00", "city", city);
        Map<String, Object> indices = obj("uv", String.valueOf(uv), "uv_desc", uv <= 2 ? "弱" : uv <= 5 ? "中等" : uv <= 7 ? "强" : "很强",
                "humidity", String.valueOf(d0.humidity), "feels_like", now.get("feels_like"),
                "comfort", d0.max >= 30 ? "炎热" : d0.max >= 18 ? "舒适" : d0.max >= 8 ? "较凉" : "寒冷",
                "dressing", d0.max >= 26 ? "短袖" : d0.max >= 16 ? "薄外套" : d0.max >= 6 ? "毛衣外套" : "羽绒服");
        Map<String, Object> meta = obj("cityId", city, "cityName", city, "timezone", "Asia/Shanghai", "update_time", today + " 08:00",
                "requested", obj("hours", hours, "days", days, "fresh", fresh),
                "effective", obj("hours", hours, "days", days),
                "capabilities", obj("now", true, "daily", true, "hourly", true, "air", true, "indices", true, "alerts", true));
        return obj("now", now, "hourly", hourly, "daily", weatherDaily(city, days), "air", air, "indices", indices,
                "alerts", List.of(), "meta", meta);
    }

    // ==================== cities ====================

    private static List<String> cityList;

    static synchronized List<String> cities() {
        if (cityList == null) {
            Path file = Path.of(System.getProperty("stub.dataDir", "stubs/server"), "cities.txt");
            try {
                cityList = Files.readAllLines(file, StandardCharsets.UTF_8).stream().map(String::trim)
                        .filter(s -> !s.isEmpty() && !s.startsWith("#")).collect(Collectors.toList());
            } catch (IOException e) {
                throw new HttpError(500, "City list not readable: " + file.toAbsolutePath());
            }
        }
        return cityList;
    }

    static Map<String, Object> searchCities(String keyword) {
        String k = keyword.trim();
        return Map.of("cities", cities().stream().filter(c -> c.contains(k)).collect(Collectors.toList()));
    }

    // ==================== eight characters ====================

    static final String[] WX = {"木", "火", "土", "金", "水"};
    private static final String[] REL = {"比劫", "食伤", "财星", "官杀", "印星"};
    private static final String[][] COLOR = {{"绿色", "青色"}, {"红色", "紫色"}, {"黄色", "棕色"}, {"白色", "金色"}, {"黑色", "蓝色"}};
    private static final String[][] DIRECTION = {{"东方", "东南"}, {"南方"}, {"东北", "西南"}, {"西方", "西北"}, {"北方"}};
    private static final int[][] NUMBER = {{3, 8}, {2, 7}, {5, 10}, {4, 9}, {1, 6}};
    private static final String[][] TRADE = {{"教育", "文化出版", "园林农林", "医药"}, {"互联网科技", "能源", "餐饮", "传媒"},
            {"房地产", "建筑", "农业", "仓储"}, {"金融", "机械制造", "法律", "汽车"}, {"物流", "贸易", "旅游", "咨询"}};
    private static final String[] INVEST = {"教育与文化类基金", "科技与新能源板块", "房产与基础设施", "贵金属与银行理财", "债券与物流贸易"};
    private static final String[] NATURE = {"仁厚正直，富有上进心", "热情开朗，行动力强", "稳重踏实，重信守诺", "果断刚毅，讲求原则", "聪慧灵活，善于变通"};
    private static final String[] LOOK = {"身形修长，眉目清秀", "面色红润，神采飞扬", "体态敦厚，面容亲和", "轮廓分明，肤色白净", "五官柔和，眼神灵动"};
    private static final String[] ORGAN = {"肝胆", "心脏与血液循环", "脾胃", "肺与呼吸系统", "肾与泌尿系统"};
    private static final String[] SEASON = {"春季（寅卯月）", "夏季（巳午月）", "四季末月（辰未戌丑月）", "秋季（申酉月）", "冬季（亥子月）"};

    static int wx(String element) {
        return Arrays.asList(WX).indexOf(element);
    }

    static int zhiIndex(String zhi) {
        return Arrays.asList(LunarUtil.ZHI).indexOf(zhi) - 1;
    }

    /** Relation of two earthly branches (indices 0 = 子): 六合, 三合, 相冲, 相害, 同支 or 平和. */
    static String zhiRelation(int a, int b) {
        if (a == b) return "同支";
        if ((a + b) % 12 == 1) return "六合";
        if (a % 4 == b % 4) return "三合";
        if (Math.abs(a - b) == 6) return "相冲";
        if ((a + b) % 12 == 7) return "相害";
        return "平和";
    }

    static int relationScore(String rel) {
        switch (rel) {
            case "六合": return 95;
            case "三合": return 90;
            case "平和": return 78;
            case "同支": return 74;
            case "相害": return 62;
            default: return 55;
        }
    }

    /** A birth chart computed by the lunar library. */
    static final class Chart {
        final Lunar lunar;
        final EightChar ec;
        final boolean hasTime;
        final String[] gan, zhi;
        final int[] count = new int[5];
        final int day;

        Chart(LocalDate d, Integer hour) {
            hasTime = hour != null;
            lunar = Solar.fromYmdHms(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), hasTime ? hour : 12, 0, 0).getLunar();
            ec = lunar.getEightChar();
            gan = hasTime ? new String[] {ec.getYearGan(), ec.getMonthGan(), ec.getDayGan(), ec.getTimeGan()}
                    : new String[] {ec.getYearGan(), ec.getMonthGan(), ec.getDayGan()};
            zhi = hasTime ? new String[] {ec.getYearZhi(), ec.getMonthZhi(), ec.getDayZhi(), ec.getTimeZhi()}
                    : new String[] {ec.getYearZhi(), ec.getMonthZhi(), ec.getDayZhi()};
            for (int i = 0; i < gan.length; i++) {
                count[wx(LunarUtil.WU_XING_GAN.get(gan[i]))]++;
                count[wx(LunarUtil.WU_XING_ZHI.get(zhi[i]))]++;
            }
            day = wx(LunarUtil.WU_XING_GAN.get(gan[2]));
        }

        String pillar(int i) { return gan[i] + zhi[i]; }

        String bazi() {
            List<String> p = new ArrayList<>();
            for (int i = 0; i < gan.length; i++) p.add(pillar(i));
            return String.join(" ", p) + (hasTime ? "" : "（时辰未知）");
        }

        List<Integer> missing() {
            List<Integer> m = new ArrayList<>();
            for (int i = 0; i < 5; i++) if (count[i] == 0) m.add(i);
            return m;
        }

        String elements() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) sb.append(i == 0 ? "" : " ").append(WX[i]).append(count[i]);
            List<Integer> m = missing();
            return sb + (m.isEmpty() ? "，五行俱全" : "，缺" + m.stream().map(i -> WX[i]).collect(Collectors.joining()));
        }

        /** 0 比劫, 1 食伤, 2 财星, 3 官杀, 4 印星: what element e is to the day master. */
        int rel(int e) { return Math.floorMod(e - day, 5); }

        int el(int rel) { return (day + rel) % 5; }

        int support() { return count[day] + count[el(4)]; }

        String strength() {
            int total = gan.length * 2, s = support() * 2;
            return s > total ? "偏强" : s == total ? "中和" : "偏弱";
        }

        /** The element most wanted: a strong day master wants the least present of 食伤/财/官杀, a weak one 比劫/印. */
        int useful() {
            int[] pick = strength().equals("偏强") ? new int[] {el(1), el(2), el(3)}
                    : strength().equals("偏弱") ? new int[] {el(4), el(0)} : new int[] {0, 1, 2, 3, 4};
            int best = pick[0];
            for (int e : pick) if (count[e] < count[best]) best = e;
            return best;
        }

        int weakest() {
            int w = 0;
            for (int i = 1; i < 5; i++) if (count[i] < count[w]) w = i;
            return w;
        }

        int strongest() {
            int s = 0;
            for (int i = 1; i < 5; i++) if (count[i] > count[s]) s = i;
            return s;
        }

        String zodiac() { return lunar.getYearShengXiao(); }

        String constellation() { return lunar.getSolar().getXingZuo() + "座"; }

        String dayMaster() { return gan[2] + WX[day]; }

        /** Score of one stem or branch element for wealth: 财 and 食伤 help, others depending on strength. */
        int wealthWeight(int e) {
            boolean weak = strength().equals("偏弱");
            switch (rel(e)) {
                case 2: return 3;
                case 1: return 2;
                case 4: return weak ? 2 : 0;
                case 0: return weak ? 1 : -2;
                default: return weak ? -1 : 1;
            }
        }

        int pillarWeight(String g, String z) {
            return wealthWeight(wx(LunarUtil.WU_XING_GAN.get(g))) + wealthWeight(wx(LunarUtil.WU_XING_ZHI.get(z)));
        }

        String describe(String g, String z) {
            int eg = wx(LunarUtil.WU_XING_GAN.get(g)), ez = wx(LunarUtil.WU_XING_ZHI.get(z));
            return g + WX[eg] + "为" + REL[rel(eg)] + "、" + z + WX[ez] + "为" + REL[rel(ez)];
        }
    }

    // ==================== fortune ====================

    static Map<String, Object> fortune(JsonObject b) {
        String name = need(b, "name");
        int g = gender(need(b, "gender"));
        LocalDate d = date(need(b, "birth_date"));
        Chart c = new Chart(d, hour(str(b, "birth_time")));
        int u = c.useful(), wealthEl = c.el(2), spouse = c.el(g == 1 ? 2 : 3), dz = wx(LunarUtil.WU_XING_ZHI.get(c.zhi[2]));
        String st = c.strength();
        String summary = name + "，" + d + "出生，八字" + c.bazi() + "。日主" + c.dayMaster() + "，生于" + c.zhi[1] + "月，日主" + st
                + "；五行" + c.elements() + "。宜以" + WX[u] + "为用神，顺势而为，运势渐开。";
        String personality = "日主属" + WX[c.day] + "，" + NATURE[c.day] + "；" + (st.equals("偏强") ? "日主偏强，主见鲜明，宜多听取他人意见。"
                : st.equals("偏弱") ? "日主偏弱，心思细腻，宜多结交良师益友。" : "五行较为中和，处事有分寸。");
        String career = "用神为" + WX[u] + "，适合" + String.join("、", TRADE[u]) + "等行业；" + (c.count[c.el(3)] >= 2
                ? "官杀有力，适合在组织中担当管理职责。" : "官杀不显，更适合凭专业技能或自主经营发展。");
        int wc = c.count[wealthEl];
        String wealth = "财星为" + WX[wealthEl] + "，命局中出现" + wc + "次，" + (wc >= 2 ? "财源较广，收入渠道多样。"
                : wc == 1 ? "财运平稳，宜稳扎稳打、逐步积累。" : "财星不显，宜以技能换取收入，避免投机。");
        String relationship = (g == 1 ? "妻星" : "夫星") + "为" + WX[spouse] + "，出现" + c.count[spouse] + "次；日支" + c.zhi[2]
                + "为配偶宫，属" + WX[dz] + "，为日主的" + REL[c.rel(dz)] + "，" + (c.rel(dz) == 3 || c.rel(dz) == 0 ? "相处中宜多包容。" : "感情基础较为和顺。");
        String health = "五行中" + WX[c.strongest()] + "最旺、" + WX[c.weakest()] + "最弱，宜注意" + ORGAN[c.weakest()] + "的保养，并留意"
                + ORGAN[c.strongest()] + "方面的负担。";
        List<Integer> numbers = new ArrayList<>();
        for (int n : NUMBER[u]) numbers.add(n);
        for (int n : NUMBER[(u + 4) % 5]) numbers.add(n);
        return obj("bazi", c.bazi(), "five_elements", c.elements(), "zodiac", c.zodiac(), "constellation", c.constellation(),
                "fate_summary", summary, "personality", personality, "career", career, "wealth", wealth,
                "relationship", relationship, "health", health, "lucky_numbers", numbers,
                "lucky_colors", List.of(COLOR[u][0], COLOR[u][1], COLOR[(u + 4) % 5][0]));
    }

    // ==================== wealth ====================

    static Map<String, Object> wealth(JsonObject b) {
        String name = need(b, "name");
        int g = gender(need(b, "gender"));
        Chart c = new Chart(date(need(b, "birthDate")), hour(str(b, "birthTime")));
        String place = str(b, "birthPlace");
        int u = c.useful(), we = c.el(2), out = c.el(1), second = u == we ? out : we;
        String st = c.strength();
        int score = clamp(60 + 6 * Math.min(c.count[we], 3) + 4 * Math.min(c.count[out], 2)
                + (st.equals("中和") ? 6 : st.equals("偏强") ? 4 : 0) - 3 * c.missing().size(), 50, 98);
        String[][] stages = {{"16-30岁", "青年", "1"}, {"31-50岁", "中年", "2"}, {"51岁以后", "晚年", c.hasTime ? "3" : "2"}};
        String[] pillarName = {"年柱", "月柱", "日柱", "时柱"};
        Map<String, Object> life = new LinkedHashMap<>();
        String[] keys = {"youth", "middle", "elder"};
        for (int i = 0; i < 3; i++) {
            int p = Integer.parseInt(stages[i][2]);
            int s = clamp(62 + 5 * c.pillarWeight(c.gan[p], c.zhi[p]), 50, 96);
            String title = stages[i][1] + (s >= 85 ? "·财运亨通" : s >= 75 ? "·稳步积累" : s >= 65 ? "·平稳起伏" : "·积蓄待时");
            life.put(keys[i], obj("age_range", stages[i][0], "title", title,
                    "description", pillarName[p] + c.pillar(p) + "：" + c.describe(c.gan[p], c.zhi[p]) + "，此阶段财运指数" + s + "。",
                    "score", s, "advice", s >= 75 ? "把握机会，适度扩展收入来源。" : "以积累本金和提升技能为主，控制开支。"));
        }
        int regular = clamp(55 + 10 * c.count[we] + (st.equals("偏强") ? 8 : 0), 45, 96);
        int windfall = clamp(50 + 8 * c.count[out] + 6 * c.count[we] - (st.equals("偏弱") ? 6 : 0), 40, 95);
        Map<String, Object> types = obj(
                "regular_income", obj("title", "正财（工作收入）", "score", regular,
                        "description", "财星" + WX[we] + "出现" + c.count[we] + "次，日主" + st + "，" + (regular >= 70 ? "正职收入稳定，有升迁加薪之机。" : "收入起步较慢，需靠积累。"),
                        "advice", "深耕" + TRADE[u][0] + "或" + TRADE[second][0] + "相关领域。",
                        "suitable_fields", List.of(TRADE[u][0], TRADE[u][1], TRADE[second][0], TRADE[second][1])),
                "windfall", obj("title", "偏财（投资与意外之财）", "score", windfall,
                        "description", "食伤" + WX[out] + "出现" + c.count[out] + "次，" + (windfall >= 70 ? "偏财有机缘，可适度投资。" : "偏财一般，不宜重仓博取。"),
                        "advice", windfall >= 70 ? "分散配置，设定止损。" : "以稳健理财为主。",
                        "caution", "比劫" + WX[c.day] + (c.count[c.day] >= 3 ? "偏旺，谨防合伙破财。" : "不旺，注意借贷担保风险。")));
        List<Object> peaks = new ArrayList<>(), risks = new ArrayList<>();
        List<DaYun> yun = new ArrayList<>(Arrays.asList(c.ec.getYun(g).getDaYun()).subList(1, 9));
        yun.sort(Comparator.comparingInt((DaYun y) -> -c.pillarWeight(y.getGanZhi().substring(0, 1), y.getGanZhi().substring(1))));
        List<DaYun> top = new ArrayList<>(yun.subList(0, 3));
        top.sort(Comparator.comparingInt(DaYun::getStartYear));
        for (DaYun y : top) {
            String gz = y.getGanZhi();
            int w = c.pillarWeight(gz.substring(0, 1), gz.substring(1));
            peaks.add(obj("period", y.getStartYear() + "-" + y.getEndYear() + "年（" + y.getStartAge() + "-" + y.getEndAge() + "岁）",
                    "type", "大运" + gz, "description", "大运" + gz + "：" + c.describe(gz.substring(0, 1), gz.substring(1))
                            + (w >= 4 ? "，求财助力较大。" : "，财运平稳向上。"),
                    "advice", "此运宜主动进取，开拓" + TRADE[we][0] + "方面的机会。"));
        }
        int dayZhi = zhiIndex(c.zhi[2]);
        for (DaYun y : Arrays.asList(c.ec.getYun(g).getDaYun()).subList(1, 9)) {
            String gz = y.getGanZhi();
            boolean clash = zhiRelation(zhiIndex(gz.substring(1)), dayZhi).equals("相冲");
            boolean rob = c.rel(wx(LunarUtil.WU_XING_GAN.get(gz.substring(0, 1)))) == 0;
            if ((clash || rob) && risks.size() < 3) {
                risks.add(obj("period", y.getStartYear() + "-" + y.getEndYear() + "年（" + y.getStartAge() + "-" + y.getEndAge() + "岁）",
                        "risk_type", clash ? "大运" + gz + "冲日支" : "大运" + gz + "比劫夺财",
                        "advice", clash ? "变动较多，重大投资前多做论证。" : "慎防合伙、借贷与担保带来的损失。"));
            }
        }
        int strong = c.strongest();
        String summary = name + (place == null ? "" : "（" + place + "）") + "八字" + c.bazi() + "，日主" + c.dayMaster() + st
                + "，财星为" + WX[we] + "，用神为" + WX[u] + "，综合财运指数" + score + "分。";
        List<Integer> nums = new ArrayList<>();
        for (int n : NUMBER[u]) nums.add(n);
        for (int n : NUMBER[second]) nums.add(n);
        return obj("bazi", c.bazi(), "five_elements", c.elements(), "wealth_element", WX[we], "zodiac", c.zodiac(),
                "summary", summary, "wealth_score", score, "life_stages", life, "wealth_types", types,
                "peak_periods", peaks, "risk_warnings", risks,
                "lucky_elements", obj("colors", Arrays.asList(COLOR[u]), "directions", Arrays.asList(DIRECTION[u]),
                        "numbers", nums, "items", Arrays.asList(TRADE[u])),
                "investment_advice", obj("suitable", List.of(INVEST[u], INVEST[second]),
                        "avoid", List.of(INVEST[strong] + "（命局" + WX[strong] + "已旺，不宜再加重）"),
                        "principles", List.of(st.equals("偏弱") ? "稳健为先，保本优先" : "适度进取，分散配置", "量入为出，预留应急资金"),
                        "best_timing", SEASON[u] + "与" + SEASON[second],
                        "strategy", regular >= windfall ? "以正财为主，稳定收入打底，再逐步配置理财。" : "正偏财兼顾，留出小部分资金把握投资机会。"));
    }

    // ==================== marriage ====================

    static Map<String, Object> marriage(JsonObject b) {
        String mName = need(b, "male_name"), fName = need(b, "female_name");
        Chart m = new Chart(date(need(b, "male_birth_date")), hour(str(b, "male_birth_time")));
        Chart f = new Chart(date(need(b, "female_birth_date")), hour(str(b, "female_birth_time")));
        int relMF = Math.floorMod(f.day - m.day, 5);
        int element = relMF == 1 || relMF == 4 ? 88 : relMF == 0 ? 78 : 66;
        for (int i = 0; i < 5; i++) {
            if ((m.count[i] == 0 && f.count[i] >= 2) || (f.count[i] == 0 && m.count[i] >= 2)) element += 3;
        }
        element = clamp(element, 50, 98);
        int my = zhiIndex(m.zhi[0]), fy = zhiIndex(f.zhi[0]);
        String zodiacRel = zhiRelation(my, fy), palaceRel = zhiRelation(zhiIndex(m.zhi[2]), zhiIndex(f.zhi[2]));
        int palace = relationScore(palaceRel);
        int score = (int) Math.round(0.4 * element + 0.3 * relationScore(zodiacRel) + 0.3 * palace);
        String elemText = "男方日主" + m.dayMaster() + "，女方日主" + f.dayMaster() + "，"
                + (relMF == 1 ? "男生女，男方付出较多" : relMF == 4 ? "女生男，女方扶持男方" : relMF == 0 ? "同类比和，志趣相投" : "五行相克，需要磨合");
        int usefulM = m.useful(), usefulF = f.useful();
        List<String> years = new ArrayList<>();
        int now = LocalDate.now(ZONE).getYear();
        for (int y = now; y < now + 12 && years.size() < 3; y++) {
            int z = Math.floorMod(y - 4, 12);
            String r1 = zhiRelation(z, my), r2 = zhiRelation(z, fy);
            if ((r1.equals("六合") || r1.equals("三合") || r2.equals("六合") || r2.equals("三合")) && !r1.equals("相冲") && !r2.equals("相冲")) {
                years.add(y + "年（" + LunarUtil.GAN[Math.floorMod(y - 4, 10) + 1] + LunarUtil.ZHI[z + 1] + "）");
            }
        }
        Set<String> good = new LinkedHashSet<>(), bad = new LinkedHashSet<>();
        for (int z = 0; z < 12; z++) {
            for (int own : new int[] {my, fy}) {
                String r = zhiRelation(z, own);
                if (r.equals("六合") || r.equals("三合")) good.add(LunarUtil.SHENGXIAO[z + 1]);
                if (r.equals("相冲") || r.equals("相害")) bad.add(LunarUtil.SHENGXIAO[z + 1]);
            }
        }
        bad.removeAll(good);
        String[] rules = {"六合", "三合", "平和", "同支", "相害", "相冲"};
        String palaceText = "日支" + m.zhi[2] + "与" + f.zhi[2] + palaceRel + (palace >= 85 ? "，配偶宫相合，感情稳固。" : palace >= 70 ? "，配偶宫平稳。" : "，配偶宫有冲克，需多沟通。");
        Map<String, Object> stages = new LinkedHashMap<>();
        String[][] st = {{"youth", "婚后1-10年", "磨合期", "1"}, {"middle", "婚后11-30年", "共建期", "2"}, {"elder", "婚后30年以后", "相守期", "3"}};
        for (String[] s : st) {
            int p = Integer.parseInt(s[3]);
            int pm = Math.min(p, m.gan.length - 1), pf = Math.min(p, f.gan.length - 1);
            String rel = zhiRelation(zhiIndex(m.zhi[pm]), zhiIndex(f.zhi[pf]));
            stages.put(s[0], obj("age_range", s[1], "title", s[2] + "·" + rel,
                    "description", "男方" + m.pillar(pm) + "与女方" + f.pillar(pf) + "地支" + rel + "，" + (relationScore(rel) >= 78 ? "此阶段彼此扶持，家庭和顺。" : "此阶段易有分歧，需要耐心经营。"),
                    "advice", relationScore(rel) >= 78 ? "共同规划目标，珍惜默契。" : "遇事先冷静，多换位思考。"));
        }
        int comm = clamp(60 + 8 * (m.count[m.el(1)] + f.count[f.el(1)]), 50, 98);
        int money = clamp(60 + 6 * (m.count[m.el(2)] + f.count[f.el(2)]), 50, 98);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("male_info", person(mName, m, 1));
        data.put("female_info", person(fName, f, 0));
        data.put("summary", mName + "与" + fName + "：" + elemText + "；生肖" + m.zodiac() + "与" + f.zodiac() + zodiacRel + "；"
                + palaceText.substring(0, palaceText.length() - 1) + "。综合合婚" + score + "分。");
        data.put("marriage_score", score);
        data.put("compatibility_analysis", obj(
                "element_compatibility", obj("score", element, "description", elemText + "。"),
                "zodiac_compatibility", obj("relationship", zodiacRel, "description", "生肖" + m.zodiac() + "（" + m.zhi[0] + "）与" + f.zodiac() + "（" + f.zhi[0] + "）" + zodiacRel + "。"),
                "palace_compatibility", obj("score", palace, "description", palaceText)));
        data.put("life_stages", stages);
        data.put("spouse_traits", obj("appearance", "男方：" + LOOK[m.day] + "；女方：" + LOOK[f.day],
                "personality", "男方" + NATURE[m.day] + "；女方" + NATURE[f.day],
                "career", "男方宜" + String.join("、", Arrays.asList(TRADE[usefulM]).subList(0, 2)) + "；女方宜" + String.join("、", Arrays.asList(TRADE[usefulF]).subList(0, 2)),
                "family_background", "男方年柱" + m.pillar(0) + "（" + WX[wx(LunarUtil.WU_XING_GAN.get(m.gan[0]))] + "），女方年柱" + f.pillar(0) + "（" + WX[wx(LunarUtil.WU_XING_GAN.get(f.gan[0]))] + "），"
                        + (zhiRelation(my, fy).equals("相冲") ? "两家观念差异较大。" : "两家观念较为相近。")));
        data.put("marriage_quality", obj("harmony", element + "分，" + (element >= 80 ? "日主相生，和谐度高" : "需要互相适应"),
                "communication", comm + "分，" + (comm >= 76 ? "表达顺畅" : "沟通宜更直接"),
                "intimacy", palace + "分，配偶宫" + palaceRel,
                "financial_compatibility", money + "分，" + (money >= 76 ? "理财观念互补" : "宜共同制定预算")));
        data.put("best_marriage_years", years);
        List<String> colors = distinct(COLOR[usefulM][0], COLOR[usefulF][0]), dirs = distinct(DIRECTION[usefulM][0], DIRECTION[usefulF][0]);
        data.put("lucky_elements", obj("colors", colors, "directions", dirs,
                "dates", distinct("每月逢" + NUMBER[usefulM][0] + "、" + NUMBER[usefulM][1] + "日", "每月逢" + NUMBER[usefulF][0] + "、" + NUMBER[usefulF][1] + "日")));
        data.put("compatible_zodiacs", new ArrayList<>(good));
        data.put("incompatible_zodiacs", new ArrayList<>(bad));
        data.put("marriage_advice", obj(
                "relationship_tips", List.of("男方用神" + WX[usefulM] + "、女方用神" + WX[usefulF] + "，家居可多用" + String.join("与", colors) + "。",
                        relMF == 0 ? "志趣相近，多安排共同爱好。" : "性格互补，尊重彼此节奏。"),
                "conflict_resolution", List.of(palace < 70 ? "配偶宫" + palaceRel + "，争执时先暂停再沟通。" : "有分歧时及时说开，不积怨。",
                        "重大决定共同商量，避免单方拍板。"),
                "enhancement_methods", List.of("在" + String.join("或", dirs) + "方位布置温馨角落。",
                        years.isEmpty() ? "把握每年春季出游增进感情。" : "可在" + years.get(0) + "安排重要纪念。")));
        return data;
    }

    private static Map<String, Object> person(String name, Chart c, int g) {
        int spouse = c.el(g == 1 ? 2 : 3), dz = wx(LunarUtil.WU_XING_ZHI.get(c.zhi[2]));
        int n = c.count[spouse];
        int peach = new int[] {9, 6, 3, 0}[zhiIndex(c.zhi[0]) % 4];
        int peachDay = new int[] {9, 6, 3, 0}[zhiIndex(c.zhi[2]) % 4];
        long present = Arrays.stream(c.zhi).filter(z -> zhiIndex(z) == peach || zhiIndex(z) == peachDay).count();
        List<String> jiShen = c.lunar.getDayJiShen(), xiong = c.lunar.getDayXiongSha();
        return obj("name", name, "bazi", c.bazi(), "five_elements", c.elements(), "day_master", c.dayMaster(),
                "day_master_strength", c.strength(), "useful_god", WX[c.useful()], "zodiac", c.zodiac(),
                "spouse_palace", obj("element", WX[dz], "description", "日支" + c.zhi[2] + "为配偶宫，属" + WX[dz] + "，为日主的" + REL[c.rel(dz)] + "。"),
                "spouse_star", obj("element", WX[spouse], "strength", n >= 3 ? "旺" : n == 2 ? "中" : n == 1 ? "弱" : "不显",
                        "description", (g == 1 ? "妻星（财星）" : "夫星（官杀）") + WX[spouse] + "在命局中出现" + n + "次。"),
                "peach_blossom", obj("strength", present >= 2 ? "旺" : present == 1 ? "有" : "平",
                        "description", "以年支" + c.zhi[0] + "、日支" + c.zhi[2] + "查桃花在" + LunarUtil.ZHI[peach + 1] + "、" + LunarUtil.ZHI[peachDay + 1]
                                + "，命局" + (present > 0 ? "见桃花" + present + "处。" : "未见桃花。")),
                "auspicious_stars", jiShen.subList(0, Math.min(4, jiShen.size())),
                "inauspicious_stars", xiong.subList(0, Math.min(4, xiong.size())));
    }

    // ==================== naming ====================

    /** Given-name characters: character, element, strokes (traditional form), m/f/n, meaning. */
    private static final String[] CHARS = {
        "林 木 8 n 茂林修竹", "森 木 12 m 森然挺拔", "柏 木 9 m 松柏长青", "桐 木 10 n 梧桐栖凤", "梓 木 11 n 桑梓情深",
        "楠 木 13 m 良木栋梁", "芸 木 10 f 芸香书卷", "萱 木 15 f 萱草忘忧", "彬 木 11 m 文质彬彬", "嘉 木 14 n 嘉言懿行",
        "明 火 8 n 光明磊落", "昊 火 8 m 昊天广大", "晨 火 11 n 晨光希望", "煜 火 13 m 光耀照人", "昭 火 9 n 昭明显著",
        "旭 火 6 m 旭日东升", "彤 火 7 f 彤云霞光", "晓 火 16 f 拂晓聪慧", "丹 火 4 f 丹心赤诚",
        "安 土 6 n 平安顺遂", "宇 土 6 m 器宇不凡", "坤 土 8 m 厚德载物", "培 土 11 m 培育成材", "轩 土 10 m 气宇轩昂",
        "佳 土 8 f 美好佳善", "宁 土 14 f 宁静致远", "恒 土 10 n 持之以恒", "岚 土 12 f 山岚清秀",
        "铭 金 14 m 铭记于心", "锦 金 16 f 锦绣前程", "瑞 金 14 n 祥瑞吉庆", "钰 金 13 f 珍宝美玉", "诗 金 13 f 诗书气华",
        "思 金 9 n 深思睿智", "书 金 10 n 知书达理", "静 金 16 f 恬静淑雅", "铮 金 16 m 铁骨铮铮", "睿 金 14 m 睿智通达",
        "浩 水 11 m 浩然正气", "涵 水 12 n 涵养深厚", "泽 水 17 m 恩泽广布", "润 水 16 n 温润如玉", "清 水 12 n 清正高洁",
        "雨 水 8 f 润物细雨", "沐 水 8 n 如沐春风", "汐 水 7 f 潮汐有信", "雯 水 12 f 云纹华美", "海 水 11 m 海纳百川",
    };

    static Map<String, Object> naming(JsonObject b) {
        String surname = need(b, "surname");
        String genderText = need(b, "gender");
        int g = gender(genderText);
        String birth = need(b, "birth_date");
        Chart c = new Chart(date(birth), hour(str(b, "birth_time")));
        String style = str(b, "style") == null ? "traditional" : str(b, "style");
        int count = b.has("count") && !b.get("count").isJsonNull() ? intOf(b.get("count")) : 10;
        if (count < 1 || count > 30) throw new HttpError(400, "count must be between 1 and 30");
        int fav = c.useful(), feed = (fav + 4) % 5;
        String sex = g == 1 ? "m" : "f";
        List<String[]> first = new ArrayList<>(), second = new ArrayList<>();
        for (String row : CHARS) {
            String[] ch = row.split(" ");
            if (!ch[3].equals("n") && !ch[3].equals(sex)) continue;
            int e = wx(ch[1]);
            if (e == fav) { first.add(ch); second.add(ch); }
            if (e == feed) second.add(ch);
        }
        List<Object[]> pairs = new ArrayList<>();
        for (String[] a : first) {
            for (String[] z : second) {
                if (a == z) continue;
                int strokes = Integer.parseInt(a[2]) + Integer.parseInt(z[2]);
                int score = 80 + 6 * ((wx(a[1]) == fav ? 1 : 0) + (wx(z[1]) == fav ? 1 : 0)) + 3 * (wx(z[1]) == feed ? 1 : 0)
                        + (strokes % 2 == 0 ? 2 : 0) + Math.floorMod((a[0] + z[0] + surname).hashCode(), 4);
                pairs.add(new Object[] {a, z, strokes, Math.min(score, 99)});
            }
        }
        Collections.shuffle(pairs, new Random((surname + genderText + birth + style).hashCode()));
        pairs.sort(Comparator.comparingInt((Object[] p) -> -(int) p[3]));
        // Best first, but each character at most twice and no pair twice in either order.
        List<Object[]> chosen = new ArrayList<>();
        Map<String, Integer> uses = new HashMap<>();
        Set<String> seen = new HashSet<>();
        for (Object[] p : pairs) {
            String a = ((String[]) p[0])[0], z = ((String[]) p[1])[0];
            if (chosen.size() >= count || seen.contains(z + a) || uses.getOrDefault(a, 0) >= 2 || uses.getOrDefault(z, 0) >= 2) continue;
            chosen.add(p);
            seen.add(a + z);
            uses.merge(a, 1, Integer::sum);
            uses.merge(z, 1, Integer::sum);
        }
        for (Object[] p : pairs) if (chosen.size() < count && !chosen.contains(p)) chosen.add(p);
        chosen.sort(Comparator.comparingInt((Object[] p) -> -(int) p[3]));
        List<Object> names = new ArrayList<>();
        for (Object[] p : chosen) {
            String[] a = (String[]) p[0], z = (String[]) p[1];
            names.add(obj("name", surname + a[0] + z[0], "given_name", a[0] + z[0],
                    "meaning", a[0] + "：" + a[4] + "；" + z[0] + "：" + z[4] + "。八字" + c.bazi() + "喜" + WX[fav] + "，取字补益。",
                    "five_elements", a[1] + z[1], "strokes", p[2], "score", p[3]));
        }
        return obj("surname", surname, "names", names);
    }

    // ==================== version check ====================

    static Map<String, Object> versionCheck(Map<String, String> q) {
        int current = intParam(q, "versionCode", -1, 0, Integer.MAX_VALUE);
        if (current < 0) throw new HttpError(400, "Missing query parameter: versionCode");
        int latest = Integer.getInteger("stub.latestVersionCode", 113);
        String name = System.getProperty("stub.latestVersionName", String.join(".", String.valueOf(latest).split("")));
        boolean newer = latest > current;
        return obj("latest_version_code", latest, "latest_version_name", name,
                "update_required", newer && Boolean.parseBoolean(System.getProperty("stub.updateRequired", "false")),
                "update_message", newer ? System.getProperty("stub.updateMessage", "新版本 " + name + " 已发布，建议更新。") : "当前已是最新版本",
                "download_url", System.getProperty("stub.downloadUrl"), "app_stores", List.of());
    }

    // ==================== small helpers ====================

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<String> distinct(String... xs) {
        return new ArrayList<>(new LinkedHashSet<>(Arrays.asList(xs)));
    }

    static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    private static void get(String method) {
        if (!method.equals("GET")) throw new HttpError(405, "Method " + method + " not allowed, use GET");
    }

    private static void post(String method) {
        if (!method.equals("POST")) throw new HttpError(405, "Method " + method + " not allowed, use POST");
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isBlank()) throw new HttpError(400, "Missing query parameter: " + key);
        return v.trim();
    }

    private static int intParam(Map<String, String> q, String key, int def, int min, int max) {
        String v = q.get(key);
        if (v == null || v.isBlank()) return def;
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new HttpError(400, "Query parameter " + key + " must be an integer between " + min + " and " + max);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new HttpError(400, "Field " + key + " must be a string");
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new HttpError(400, "Missing field: " + key);
        return s;
    }

    private static int intOf(JsonElement e) {
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            throw new HttpError(400, "Field count must be an integer");
        }
    }

    static LocalDate date(String s) {
        try {
            LocalDate d = LocalDate.parse(s.trim());
            if (d.getYear() >= 1901 && d.getYear() <= 2099) return d;
        } catch (DateTimeParseException ignored) {
            // reported below
        }
        throw new HttpError(400, "Invalid date (yyyy-MM-dd, years 1901-2099): " + s);
    }

    private static Integer hour(String time) {
        if (time == null) return null;
        if (!time.matches("\\d{1,2}(:\\d{2})?") || Integer.parseInt(time.split(":")[0]) > 23) {
            throw new HttpError(400, "Invalid birth time (HH:mm): " + time);
        }
        return Integer.parseInt(time.split(":")[0]);
    }

    private static int gender(String g) {
        if (g.equalsIgnoreCase("male")) return 1;
        if (g.equalsIgnoreCase("female")) return 0;
        throw new HttpError(400, "gender must be male or female");
    }
}
