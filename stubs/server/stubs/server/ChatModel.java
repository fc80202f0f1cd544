// Stands in for the OpenAI-compatible chat-completion services the app calls: the vision model
// that reads a photographed question (answered here by the tesseract OCR command), the reasoning
// model that solves it (arithmetic evaluated with exp4j) and the auspicious-day deep analysis
// (each day's yi/ji from the lunar library). Answers are JSON text in choices[0].message.content.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.util.LunarUtil;
import net.objecthunter.exp4j.ExpressionBuilder;
import stubs.server.StubServer.HttpError;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubs.server.Backend.obj;

final class ChatModel {

    private ChatModel() {}

    /** The assistant's answer text for a chat-completion request body. */
    static String answer(JsonObject req) {
        // Only the messages array, each message's role and content, and image_url parts are read
        // here. Other request fields such as temperature or response_format are ignored, whereas
        // the OpenAI API applies them.
        JsonElement msgs = req.get("messages");
        if (msgs == null || !msgs.isJsonArray() || msgs.getAsJsonArray().isEmpty()) {
            throw new HttpError(400, "messages must be a non-empty array");
        }
        String userText = "";
        String image = null;
        for (JsonElement m : msgs.getAsJsonArray()) {
            if (!m.isJsonObject()) throw new HttpError(400, "each message must be an object");
            JsonObject o = m.getAsJsonObject();
            // System and assistant messages are skipped, and each user message overwrites
            // userText, so only the last user message's text counts; the last image found in any
            // user message is kept. The OpenAI service conditions its answer on the whole
            // conversation.
            if (!"user".equals(Backend.str(o, "role"))) continue;
            JsonElement c = o.get("content");
            StringBuilder text = new StringBuilder();
            if (c != null && c.isJsonPrimitive()) {
                text.append(c.getAsString());
            } else if (c != null && c.isJsonArray()) {
                for (JsonElement p : c.getAsJsonArray()) {
                    if (!p.isJsonObject()) continue;
                    JsonObject part = p.getAsJsonObject();
                    String type = Backend.str(part, "type");
                    if ("text".equals(type) && part.has("text")) text.append(part.get("text").getAsString()).append('\n');
                    if ("image_url".equals(type) && part.get("image_url") != null) {
                        JsonElement u = part.get("image_url");
                        image = u.isJsonObject() ? Backend.str(u.getAsJsonObject(), "url") : u.getAsString();
                    }
                }
            } else {
                throw new HttpError(400, "message content must be a string or an array of parts");
            }
            userText = text.toString().trim();
        }
        if (image != null) return json(ocr(image));
        if (userText.startsWith("题目类型：")) return json(solve(userText));
        if (userText.contains("事项类型：") && userText.contains("期望日期范围：")) return json(deepAnalysis(userText));
        // Any other prompt is refused with 400, where a real chat model would answer it with
        // free-form text.
        throw new HttpError(400, "This stand-in answers only image OCR, 题目类型 solve and 事项类型 deep-analysis requests");
    }

    /** The OpenAI-compatible completion object carrying the answer. */
    static Map<String, Object> completion(JsonObject req, String content) {
        // The model name is echoed back unchecked, or "stub" when absent, while the OpenAI API
        // rejects a request that omits the model or names an unknown one.
        String model = Backend.str(req, "model");
        // The id comes from the answer's hash, so equal answers share an id, and no usage token
        // counts are returned; OpenAI gives each completion its own id and reports usage.
        return obj("id", "chatcmpl-" + Integer.toHexString(content.hashCode()), "object", "chat.completion",
                "created", System.currentTimeMillis() / 1000, "model", model == null ? "stub" : model,
                "choices", List.of(obj("index", 0, "message", obj("role", "assistant", "content", content), "finish_reason", "stop")));
    }

    private static String json(Object o) {
        return StubServer.GSON.toJson(o);
    }

    // ==================== OCR (tesseract) ====================

    private static final Pattern OPTION_LINE = Pattern.compile("^[(（]?[A-H][)）]?\\s*[.,，、．:：)）].*");
    private static final Pattern OPTION = Pattern.compile("[(（]?([A-H])[)）]?\\s*[.,，、．:：)）]\\s*(.*?)(?=\\s+[(（]?[A-H][)）]?\\s*[.,，、．:：)）]|$)");

    static Map<String, Object> ocr(String url) {
        String text = tesseract(decodeImage(url));
        List<String> stem = new ArrayList<>();
        Map<String, String> options = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            String l = line.replaceAll("(?<=[\\p{IsHan}，。：；？！、（）])\\s+(?=[\\p{IsHan}，。：；？！、（）])", "").trim();
            if (l.isEmpty()) continue;
            if (OPTION_LINE.matcher(l).matches()) {
                Matcher m = OPTION.matcher(l);
                while (m.find()) options.put(m.group(1), m.group(2).trim());
            } else {
                stem.add(l);
            }
        }
        String s = String.join("\n", stem);
        String norm = normalize(s);
        boolean math = findExpression(norm) != null || s.matches("(?s).*(计算|方程|求值|解得|[=＝]).*");
        long han = s.codePoints().filter(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN).count();
        long latin = s.codePoints().filter(c -> (c | 32) >= 'a' && (c | 32) <= 'z').count();
        String subject = math ? "math" : han > 0 && han >= latin ? "chinese" : latin > 0 ? "english" : "unknown";
        String type = !options.isEmpty() ? "choice" : math ? "calculation"
                : s.matches("(?s).*(_{2,}|（\\s*）|\\(\\s*\\)).*") ? "fill_blank" : s.isEmpty() ? "unknown" : "short_answer";
        String all = s + String.join("", options.values());
        long good = all.codePoints().filter(c -> Character.isLetterOrDigit(c) || Character.isWhitespace(c)
                || "+-*/=×÷().,:;?!%<>_，。：；？！、（）“”\"'".indexOf(c) >= 0).count();
        double ratio = all.isEmpty() ? 0 : (double) good / all.codePoints().count();
        String confidence = all.isEmpty() ? "low" : ratio >= 0.95 ? "high" : ratio >= 0.8 ? "medium" : "low";
        return obj("question_type", type, "subject_guess", subject, "stem", s, "options", options.isEmpty() ? null : options,
                "figures", List.of(), "tables", List.of(), "ocr_confidence", confidence,
                "unclear_parts", all.isEmpty() ? List.of("图片中未识别到文字") : ratio < 0.95 ? List.of("部分字符可能识别有误") : List.of());
    }

    private static byte[] decodeImage(String url) {
        if (url == null || url.isBlank()) throw new HttpError(400, "image_url.url is empty");
        String b64 = url.trim();
        if (b64.startsWith("data:")) {
            int comma = b64.indexOf(',');
            if (comma < 0 || !b64.substring(0, comma).endsWith(";base64")) throw new HttpError(400, "image data URL must be base64");
            b64 = b64.substring(comma + 1);
        } else if (b64.matches("(?i)^[a-z]+://.*")) {
            // Remote http(s) image URLs are refused with 400; the OpenAI API accepts such URLs and
            // fetches the image itself.
            throw new HttpError(400, "Only data: image URLs are supported here");
        }
        try {
            return Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "Image is not valid base64");
        }
    }

    private static String tesseract(byte[] image) {
        Path in = null, out = null;
        try {
            in = Files.createTempFile("stub-ocr-", ".img");
            out = Files.createTempFile("stub-ocr-", ".txt");
            Files.write(in, image);
            Process p = new ProcessBuilder("tesseract", in.toString(), "stdout", "-l", "chi_sim+eng", "--psm", "6")
                    .redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new HttpError(500, "OCR timed out");
            }
            if (p.exitValue() != 0) throw new HttpError(400, "Image could not be read (tesseract exit " + p.exitValue() + ")");
            return Files.readString(out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpError(500, "OCR failed: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new HttpError(500, "OCR interrupted");
        } finally {
            for (Path f : new Path[] {in, out}) {
                try {
                    if (f != null) Files.deleteIfExists(f);
                } catch (IOException ignored) {
                    // temp file left behind
                }
            }
        }
    }

    // ==================== solve (exp4j) ====================

    private static final Pattern HEADER = Pattern.compile("^(题干|选项|图形描述|表格描述|注意：以下部分识别不清晰)：\\s*$");
    private static final Pattern CANDIDATE = Pattern.compile("[-+*/^().\\d\\s]+");
    private static final Pattern HAS_OP = Pattern.compile("[\\d)]\\s*[-+*/^]\\s*[-(\\d]");

    static Map<String, Object> solve(String text) {
        Map<String, String> sections = new LinkedHashMap<>();
        String current = null;
        for (String line : text.split("\n")) {
            Matcher h = HEADER.matcher(line.trim());
            if (h.matches()) {
                current = h.group(1);
                sections.put(current, "");
            } else if (current != null) {
                sections.put(current, sections.get(current) + line + "\n");
            }
        }
        String stem = sections.getOrDefault("题干", "").trim();
        String expr = findExpression(normalize(stem));
        if (expr == null) {
            return obj("steps", List.of("题干中没有找到可以直接计算的算式：" + (stem.isEmpty() ? "（题干为空）" : stem)),
                    "answer", "无法计算", "answer_latex", null, "confidence", "low",
                    "warnings", List.of("本服务只能计算题干中的四则运算算式"));
        }
        double v = evaluate(expr);
        Object value = number(v);
        String shown = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        List<String> steps = new ArrayList<>();
        steps.add("题干中的算式：" + pretty(expr));
        if (expr.replaceAll("^-", "").chars().filter(c -> "+-*/^".indexOf(c) >= 0).count() > 1) {
            steps.add("按先括号、再乘方、再乘除、最后加减的顺序计算");
        }
        steps.add(pretty(expr) + " = " + shown);
        Object answer = value;
        for (String line : sections.getOrDefault("选项", "").split("\n")) {
            Matcher m = Pattern.compile("^\\s*([A-H])[.、．]\\s*(.+)$").matcher(line);
            if (!m.matches()) continue;
            String opt = findExpression(normalize(m.group(2)));
            String plain = normalize(m.group(2)).trim();
            try {
                double ov = opt != null ? evaluate(opt) : Double.parseDouble(plain);
                if (Math.abs(ov - v) < 1e-9) {
                    steps.add("结果与选项" + m.group(1) + "一致");
                    answer = m.group(1);
                    break;
                }
            } catch (RuntimeException ignored) {
                // option is not a number
            }
        }
        steps.add("答案：" + (answer instanceof String ? answer + "（" + shown + "）" : shown));
        boolean exact = !(value instanceof BigDecimal) || new BigDecimal(v).compareTo((BigDecimal) value) == 0;
        return obj("steps", steps, "answer", answer,
                "answer_latex", expr.replace("*", "\\times ").replace("/", "\\div ") + "=" + shown,
                "confidence", exact ? "high" : "medium", "warnings", exact ? List.of() : List.of("结果为近似值（保留12位有效数字）"));
    }

    /** Full-width digits and operators to ASCII; ×, ÷ and an x between digits to * and /. */
    static String normalize(String s) {
        StringBuilder sb = new StringBuilder();
        for (int c : s.codePoints().toArray()) {
            if (c >= '０' && c <= '９') c = c - '０' + '0';
            sb.appendCodePoint(c);
        }
        return sb.toString().replaceAll("[×✕✖＊·]", "*").replaceAll("[÷／]", "/").replaceAll("[＋]", "+")
                .replaceAll("[－−—–]", "-").replace('（', '(').replace('）', ')').replace('＝', '=')
                .replaceAll("(?<=[\\d)])\\s*[xX]\\s*(?=[\\d(])", "*")
                .replaceAll("(?m)^\\s*(?:[(]\\d{1,2}[)]|\\d{1,2}\\s*[.、．](?!\\d))\\s*", "");
    }

    /** The longest run of digits and operators holding at least one operation that exp4j can evaluate. */
    static String findExpression(String s) {
        String best = null;
        Matcher m = CANDIDATE.matcher(s);
        while (m.find()) {
            String c = m.group().replaceAll("\\s+", "").replaceAll("[-+*/^(]+$", "");
            if (!HAS_OP.matcher(c).find()) continue;
            try {
                evaluate(c);
            } catch (RuntimeException e) {
                continue;
            }
            if (best == null || c.length() > best.length()) best = c;
        }
        return best;
    }

    private static double evaluate(String expr) {
        double v = new ExpressionBuilder(expr).build().evaluate();
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new ArithmeticException("not a finite number");
        return v;
    }

    private static Object number(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return (long) v;
        return new BigDecimal(v).round(new MathContext(12)).stripTrailingZeros();
    }

    private static String pretty(String expr) {
        return expr.replace("*", "×").replace("/", "÷");
    }

    // ==================== auspicious-day deep analysis ====================

    /** A prompt line's value; the prompt's placeholders for "not given" read as empty. */
    private static String field(String text, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + "[^：]*：\\s*(.*)").matcher(text);
        String v = m.find() ? m.group(1).trim() : "";
        return v.equals("未提供") || v.equals("无") || v.equals("null") ? "" : v;
    }

    /** The person's zodiac from the given 八字 (year branch) or else from a yyyy-MM-dd birth date; null if neither. */
    private static String zodiac(String bazi, String birth) {
        Matcher z = Pattern.compile("^\\s*\\S([子丑寅卯辰巳午未申酉戌亥])").matcher(bazi);
        if (z.find()) return LunarUtil.SHENGXIAO[Backend.zhiIndex(z.group(1)) + 1];
        Matcher d = Pattern.compile("(\\d{4})[-./年](\\d{1,2})[-./月](\\d{1,2})").matcher(birth);
        if (!d.find()) return null;
        String ymd = String.format("%s-%02d-%02d", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)));
        return new Backend.Chart(Backend.date(ymd), null).zodiac();
    }

    static Map<String, Object> deepAnalysis(String text) {
        String event = field(text, "事项类型"), place = field(text, "发生地点");
        String birth = field(text, "个人信息"), limits = field(text, "现实限制"), bazi = field(text, "生辰八字");
        Matcher r = Pattern.compile("期望日期范围：\\s*(\\d{4}-\\d{2}-\\d{2})\\s*(?:到|至|~)\\s*(\\d{4}-\\d{2}-\\d{2})").matcher(text);
        if (event.isEmpty() || !r.find()) {
            throw new HttpError(400, "Request needs 事项类型 and 期望日期范围 yyyy-MM-dd 到 yyyy-MM-dd");
        }
        boolean weekendsOnly = limits.contains("周末");
        String zodiac = zodiac(bazi, birth);
        List<Object[]> good = new ArrayList<>(), neutral = new ArrayList<>();
        List<Object> avoid = new ArrayList<>();
        int total = 0;
        for (LocalDate d : Backend.range(Backend.date(r.group(1)), Backend.date(r.group(2)))) {
            if (weekendsOnly && d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) continue;
            total++;
            Lunar l = Backend.lunar(d);
            String ji = Backend.firstMatch(l.getDayJi(), event), yi = Backend.firstMatch(l.getDayYi(), event);
            boolean clash = l.getDayChongShengXiao().equals(zodiac);
            if (ji != null || clash) {
                avoid.add(obj("start", d + " 00:00", "end", d + " 23:59", "timezone", "Asia/Shanghai",
                        "reason", (ji != null ? "忌" + ji : "日冲属" + zodiac + "者") + "（" + l.getDayInGanZhi() + "日，冲" + l.getDayChongDesc() + "）"));
            } else {
                (yi != null ? good : neutral).add(new Object[] {d, l, yi, Backend.dayScore(l) - (yi != null ? 0 : 10)});
            }
        }
        Comparator<Object[]> byScore = Comparator.comparingInt((Object[] o) -> -(int) o[3]).thenComparing(o -> (LocalDate) o[0]);
        good.sort(byScore);
        neutral.sort(byScore);
        List<Object[]> ranked = new ArrayList<>(good);
        ranked.addAll(neutral);
        int nRec = Math.min(ranked.size(), Math.max(3, Math.min(5, good.size())));
        List<Object> rec = new ArrayList<>(), backup = new ArrayList<>();
        for (int i = 0; i < ranked.size() && i < nRec + 2; i++) (i < nRec ? rec : backup).add(slot(ranked.get(i), event));
        String summary = (bazi.isEmpty() && !birth.isEmpty() ? "注意：八字推算仅供参考。" : "")
                + "事项：" + event + "；地点：" + place + "；" + r.group(1) + " 至 " + r.group(2) + (weekendsOnly ? "（仅周末）" : "")
                + " 共 " + total + " 天，黄历宜" + event + " " + good.size() + " 天，需避开 " + avoid.size() + " 天。"
                + (zodiac == null ? "" : "已避开冲属" + zodiac + "的日子。")
                + (good.isEmpty() ? "范围内没有明确宜" + event + "的日子，推荐取未忌且吉神较多的日子。" : "")
                + (bazi.isEmpty() ? "" : "已参考所给八字：" + bazi + "。");
        return obj("need_more_info", false, "missing_fields", List.of(), "follow_up_questions", List.of(),
                "request_summary", summary, "recommended_slots", rec, "backup_slots", backup,
                "avoid_slots", avoid.subList(0, Math.min(10, avoid.size())));
    }

    private static Map<String, Object> slot(Object[] day, String event) {
        LocalDate d = (LocalDate) day[0];
        Lunar l = (Lunar) day[1];
        String yi = (String) day[2];
        List<String> hours = Backend.luckyHours(l);
        String best = hours.stream().filter(h -> h.compareTo("07:00") >= 0 && h.compareTo("19:00") < 0).findFirst()
                .orElse(hours.isEmpty() ? "09:00-10:59" : hours.get(0));
        List<String> reasons = new ArrayList<>();
        reasons.add(yi != null ? "黄历宜" + yi : "黄历未忌" + event);
        reasons.add("值神" + l.getDayTianShen() + "（" + ("吉".equals(l.getDayTianShenLuck()) ? "黄道" : "黑道") + "）");
        if (!l.getDayJiShen().isEmpty()) reasons.add("吉神：" + l.getDayJiShen().stream().limit(3).collect(Collectors.joining("、")));
        return obj("start", d + " " + best.substring(0, 5), "end", d + " " + best.substring(6), "timezone", "Asia/Shanghai",
                "score", (int) day[3], "reasons", reasons,
                "notes", List.of("冲" + l.getDayChongDesc() + "，煞" + l.getDaySha(), "当日吉时：" + String.join("、", hours)));
    }
}
