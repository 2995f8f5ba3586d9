// Part of the stub server (see StubServer.java): expenses with their attachments, reports with their
// history and comments, categories and currencies, all in memory. Amounts are converted to the user's
// base currency (USD) with fixed rates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.StubServer.User;

/**
 * Answers the expense, report, category and currency calls for StubServer, which hands each
 * request to route and gets null back for paths this class does not own. Expenses and reports sit
 * in insertion-ordered maps under ids that only count up, and lookups of either by id answer 404
 * unless the record belongs to the caller. An expense points at its report, and a report's
 * expenses and totals are found by scanning all expenses, so deleting an expense needs no report
 * update. An expense in a report that is no longer a draft can't be changed or deleted. Both lists
 * sort with the id as tie-breaker, then page.
 */
public class Ledger {
  static final String BASE_CURRENCY = "USD";

  public static class Expense {
    public long id;
    User user;
    public Report report;
    public long categoryId;
    public String name;
    public String description;
    public String date;
    public BigDecimal amount;
    public String currency;
    String createdAt;
    String updatedAt;
    public byte[] attachment;
    String attachmentName;
    String attachmentType;
  }

  public static class Report {
    public long id;
    User user;
    public String name;
    String reportDate;
    public String submittedAt;
    public String status = "draft";
    final List<JsonObject> history = new ArrayList<>();
  }

  private final StubServer server;
  public final Map<Long, Expense> expenses = new LinkedHashMap<>();
  public final Map<Long, Report> reports = new LinkedHashMap<>();
  private final Map<String, BigDecimal> rates = new LinkedHashMap<>();
  public final JsonArray categories = new JsonArray();
  private final JsonArray currencies = new JsonArray();
  private long nextExpenseId = 1;
  private long nextReportId = 1;
  private long nextHistoryId = 1;

  Ledger(StubServer server) {
    this.server = server;
    currency(1, "USD", "$", "US Dollar", true, "1");
    currency(2, "EUR", "€", "Euro", false, "1.1");
    currency(3, "GBP", "£", "British Pound", true, "1.25");
    currency(4, "PLN", "zł", "Polish Zloty", false, "0.25");
    category(1, "Travel", "#1971C2");
    category(2, "Meals", "#2B8A3E");
    category(3, "Lodging", "#E8590C");
    category(4, "Office", "#7048E8");
  }

  private void currency(long id, String code, String symbol, String name, boolean prepend, String rate) {
    JsonObject json = new JsonObject();
    json.addProperty("id", id);
    json.addProperty("code", code);
    json.addProperty("symbol", symbol);
    json.addProperty("name", name);
    json.addProperty("prepend_symbol", prepend);
    currencies.add(json);
    rates.put(code, new BigDecimal(rate));
  }

  private void category(long id, String name, String color) {
    JsonObject json = new JsonObject();
    json.addProperty("id", id);
    json.addProperty("name", name);
    json.addProperty("slug", name.toLowerCase(Locale.ROOT));
    json.addProperty("color", color);
    json.addProperty("icon_class", "icon-" + name.toLowerCase(Locale.ROOT));
    categories.add(json);
  }

  /** Answers the calls of this part, or null when the call is not one of them. */
  JsonObject route(Request r) {
    String[] p = r.path.split("/");
    boolean get = r.method.equals("GET");
    if (p[0].equals("categories") && get) return StubServer.data(categories);
    if (p[0].equals("currencies") && get) return StubServer.data(currencies);
    if (p[0].equals("expenses")) {
      User user = server.user(r);
      if (p.length == 1 && get) return expenseList(user, r.query);
      if (p.length == 1 && r.method.equals("POST")) return created(StubServer.data(storeExpense(user, new Multipart(r), null)));
      Expense expense = expense(user, p[1]);
      if (get) return StubServer.data(expenseJson(expense));
      if (r.method.equals("DELETE")) return deleteExpense(expense);
      if (r.method.equals("POST")) {
        Multipart form = new Multipart(r);
        if (!"PUT".equals(form.text("_method"))) throw new ApiError(405, "Use _method=PUT to change an expense.");
        return StubServer.data(storeExpense(user, form, expense));
      }
    }
    if (p[0].equals("reports")) {
      User user = server.user(r);
      if (p.length == 1 && get) return reportList(user, r.query);
      Report report = report(user, p[1]);
      if (p.length == 2 && get) return StubServer.data(reportJson(report));
      if (p.length == 2 && r.method.equals("PUT")) return StubServer.data(updateReport(report, r.json()));
      if (p.length == 3 && p[2].equals("expenses") && get) {
        return StubServer.data(toArray(expensesOf(report).stream().map(this::expenseJson).collect(Collectors.toList())));
      }
      if (p.length == 3 && p[2].equals("history") && get) return StubServer.data(toArray(report.history));
      if (p.length == 4 && p[2].equals("history") && p[3].equals("comment") && r.method.equals("POST")) {
        String comment = StubServer.string(r.json(), "comment");
        if (comment.isEmpty()) throw new ApiError(422, "The comment field is required.");
        history(report, "comment", comment);
        return StubServer.message("Your comment has been posted.");
      }
    }
    return null;
  }

  /** The bytes of an attachment, served at its attachment_url. */
  Expense attachment(long expenseId) {
    Expense expense = expenses.get(expenseId);
    if (expense == null || expense.attachment == null) throw new ApiError(404, "No attachment.");
    return expense;
  }

  int expenseCount(User user) {
    return (int) expenses.values().stream().filter(e -> e.user == user).count();
  }

  int reportCount(User user) {
    return (int) reports.values().stream().filter(rep -> rep.user == user).count();
  }

  /* ############################## Expenses ############################## */

  private Expense expense(User user, String id) {
    Expense expense = expenses.get(parseId(id));
    if (expense == null || expense.user != user) throw new ApiError(404, "Expense not found.");
    return expense;
  }

  private JsonObject expenseList(User user, Map<String, String> query) {
    String orderBy = query.getOrDefault("orderBy", "expense_date");
    Comparator<Expense> order;
    switch (orderBy) {
      case "name": order = Comparator.comparing(e -> e.name.toLowerCase(Locale.ROOT)); break;
      case "amount": order = Comparator.comparing(e -> e.amount); break;
      case "expense_date": order = Comparator.comparing(e -> e.date); break;
      default: throw new ApiError(422, "Can't order expenses by " + orderBy + ".");
    }
    order = order.thenComparing(e -> e.id);
    if ("desc".equals(query.get("direction"))) order = order.reversed();
    List<JsonObject> all = expenses.values().stream().filter(e -> e.user == user).sorted(order)
        .map(this::expenseJson).collect(Collectors.toList());
    return page(all, query);
  }

  private JsonObject storeExpense(User user, Multipart form, Expense existing) {
    ApiError invalid = new ApiError(422, "The given data was invalid.");
    String name = form.text("name");
    if (name.isEmpty()) invalid.field("name", "The name field is required.");
    BigDecimal amount = null;
    try {
      amount = new BigDecimal(form.text("amount"));
      if (amount.signum() <= 0) invalid.field("amount", "The amount must be greater than 0.");
    } catch (NumberFormatException e) {
      invalid.field("amount", "The amount must be a number.");
    }
    String currency = form.text("currency");
    if (!rates.containsKey(currency)) invalid.field("currency", "The selected currency is invalid.");
    long categoryId = form.text("category_id").matches("\\d+") ? Long.parseLong(form.text("category_id")) : 0;
    if (categoryId < 1 || categoryId > categories.size()) invalid.field("category_id", "The selected category is invalid.");
    String date = isoDate(form.text("expense_date"));
    if (date == null) invalid.field("expense_date", "The expense date is not a valid date.");
    String reportId = form.text("report_id");
    Report report = null;
    if (reportId.equals("-1")) {
      if (form.text("report_name").isEmpty()) invalid.field("report_name", "The report name field is required.");
    } else if (!reportId.equals("-2") && !reportId.isEmpty()) {
      report = report(user, reportId);
      if (!report.status.equals("draft")) invalid.field("report_id", "Only a draft report can take expenses.");
    }
    if (existing != null && readOnly(existing)) throw new ApiError(403, "This expense belongs to a submitted report and can't be changed.");
    if (!invalid.errors.isEmpty()) throw invalid;

    if (reportId.equals("-1")) report = newReport(user, form.text("report_name"));
    Expense expense = existing != null ? existing : new Expense();
    if (existing == null) {
      expense.id = nextExpenseId++;
      expense.user = user;
      expense.createdAt = now();
      expenses.put(expense.id, expense);
    }
    expense.report = report;
    expense.categoryId = categoryId;
    expense.name = name;
    expense.description = form.text("description");
    expense.date = date;
    expense.amount = amount;
    expense.currency = currency;
    expense.updatedAt = now();
    if ("1".equals(form.text("delete_attachment"))) expense.attachment = null;
    Multipart.Part file = form.parts.get("attachment");
    if (file != null && file.filename != null) {
      expense.attachment = file.data;
      expense.attachmentName = file.filename.replaceAll(".*[/\\\\]", "");
      expense.attachmentType = file.contentType;
    }
    return expenseJson(expense);
  }

  private JsonObject deleteExpense(Expense expense) {
    if (readOnly(expense)) throw new ApiError(403, "This expense belongs to a submitted report and can't be changed.");
    expenses.remove(expense.id);
    return StubServer.data(StubServer.message("Expense deleted."));
  }

  private boolean readOnly(Expense expense) {
    return expense.report != null && !expense.report.status.equals("draft");
  }

  private BigDecimal baseAmount(Expense expense) {
    return expense.amount.multiply(rates.get(expense.currency)).setScale(2, RoundingMode.HALF_UP);
  }

  private JsonObject expenseJson(Expense e) {
    JsonObject json = new JsonObject();
    json.addProperty("id", e.id);
    json.addProperty("report_id", e.report == null ? null : e.report.id);
    json.addProperty("user_id", e.user.id);
    json.addProperty("category_id", e.categoryId);
    json.addProperty("name", e.name);
    json.addProperty("description", e.description);
    json.addProperty("expense_date", e.date);
    json.addProperty("amount", e.amount);
    json.addProperty("currency", e.currency);
    json.addProperty("base_amount", baseAmount(e));
    json.addProperty("base_currency", BASE_CURRENCY);
    json.addProperty("created_at", e.createdAt);
    json.addProperty("updated_at", e.updatedAt);
    json.addProperty("attachment_url", e.attachment == null ? null : server.baseUrl() + "attachments/" + e.id + "/" + e.attachmentName);
    json.addProperty("expense_rate", rates.get(e.currency));
    json.addProperty("read_only", readOnly(e));
    return json;
  }

  /* ############################## Reports ############################## */

  private Report report(User user, String id) {
    Report report = reports.get(parseId(id));
    if (report == null || report.user != user) throw new ApiError(404, "Report not found.");
    return report;
  }

  private Report newReport(User user, String name) {
    Report report = new Report();
    report.id = nextReportId++;
    report.user = user;
    report.name = name;
    report.reportDate = now().substring(0, 10);
    reports.put(report.id, report);
    history(report, "created", "Created the report");
    return report;
  }

  private List<Expense> expensesOf(Report report) {
    return expenses.values().stream().filter(e -> e.report == report).collect(Collectors.toList());
  }

  private BigDecimal total(Report report) {
    return expensesOf(report).stream().map(this::baseAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /** Only the expenses in the base currency are reimbursed. */
  private BigDecimal toReimburse(Report report) {
    return expensesOf(report).stream().filter(e -> e.currency.equals(BASE_CURRENCY)).map(this::baseAmount)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  private JsonObject reportList(User user, Map<String, String> query) {
    String status = query.getOrDefault("status", "all");
    if (!status.matches("all|draft|pending|approved|reimbursed|rejected")) throw new ApiError(422, "Unknown status " + status + ".");
    String from = query.get("from");
    String to = query.get("to");
    Predicate<Report> shown = rep -> (status.equals("all") || rep.status.equals(status))
        && (from == null || (rep.submittedAt != null && rep.submittedAt.compareTo(from) >= 0))
        && (to == null || (rep.submittedAt != null && rep.submittedAt.compareTo(to) < 0));
    String column = query.getOrDefault("column", "name");
    Comparator<Report> order;
    switch (column) {
      case "name": order = Comparator.comparing(rep -> rep.name.toLowerCase(Locale.ROOT)); break;
      case "submitted_at": order = Comparator.comparing(rep -> rep.submittedAt == null ? "" : rep.submittedAt); break;
      case "total_to_reimburse": order = Comparator.comparing(this::toReimburse); break;
      default: throw new ApiError(422, "Can't order reports by " + column + ".");
    }
    order = order.thenComparing(rep -> rep.id);
    if ("desc".equals(query.get("order"))) order = order.reversed();
    List<JsonObject> all = reports.values().stream().filter(rep -> rep.user == user).filter(shown).sorted(order)
        .map(this::reportJson).collect(Collectors.toList());
    return page(all, query);
  }

  private JsonObject updateReport(Report report, JsonObject body) {
    String status = StubServer.string(body, "status");
    if (report.status.equals("draft") && status.equals("pending")) {
      if (expensesOf(report).isEmpty()) throw new ApiError(422, "Add expenses before submitting the report.");
      report.submittedAt = now();
      history(report, "submitted", "Submitted the report for review");
    } else if (report.status.equals("pending") && status.equals("draft")) {
      report.submittedAt = null;
      history(report, "undone", "Took the report back from review");
    } else if (!report.status.equals(status)) {
      throw new ApiError(422, "A " + report.status + " report can't become " + status + ".");
    }
    report.status = status;
    String name = StubServer.string(body, "name");
    if (!name.isEmpty()) report.name = name;
    return reportJson(report);
  }

  private void history(Report report, String type, String message) {
    User user = report.user;
    JsonObject entry = new JsonObject();
    entry.addProperty("id", nextHistoryId++);
    entry.addProperty("action_type", type);
    entry.addProperty("action_message", message);
    entry.addProperty("action_user_email", user.email);
    entry.addProperty("action_user_full_name", user.name + " " + user.lastName);
    entry.addProperty("user_email", user.email);
    entry.addProperty("updated_at", now());
    report.history.add(entry);
  }

  private JsonObject reportJson(Report rep) {
    JsonObject json = new JsonObject();
    json.addProperty("id", rep.id);
    json.addProperty("user_id", rep.user.id);
    json.addProperty("name", rep.name);
    json.addProperty("report_date", rep.reportDate);
    json.addProperty("submitted_at", rep.submittedAt);
    json.addProperty("status", rep.status);
    json.addProperty("total_to_reimburse", toReimburse(rep));
    json.addProperty("total_amount", total(rep));
    json.addProperty("currency", BASE_CURRENCY);
    return json;
  }

  /* ############################## Helpers ############################## */

  private static JsonObject created(JsonObject answer) {
    answer.addProperty("created", true);
    return answer;
  }

  private static JsonObject page(List<JsonObject> all, Map<String, String> query) {
    int perPage = Math.max(1, parseInt(query.get("perPage"), 25));
    int lastPage = Math.max(1, (all.size() + perPage - 1) / perPage);
    int page = Math.max(1, parseInt(query.get("page"), 1));
    List<JsonObject> items = all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
    JsonObject meta = new JsonObject();
    meta.addProperty("current_page", page);
    meta.addProperty("last_page", lastPage);
    meta.addProperty("per_page", perPage);
    meta.addProperty("total", all.size());
    JsonObject answer = StubServer.data(toArray(items));
    answer.add("meta", meta);
    return answer;
  }

  private static JsonArray toArray(List<JsonObject> items) {
    JsonArray array = new JsonArray();
    items.forEach(array::add);
    return array;
  }

  private static int parseInt(String value, int fallback) {
    return value != null && value.matches("\\d+") ? Integer.parseInt(value) : fallback;
  }

  private static long parseId(String id) {
    if (!id.matches("\\d+")) throw new ApiError(404, "Not found.");
    return Long.parseLong(id);
  }

  /** The app sends the date as it shows it (MM/dd/yyyy); ISO dates are taken too. */
  private static String isoDate(String date) {
    for (String pattern : new String[] {"MM/dd/yyyy", "yyyy-MM-dd"}) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      format.setLenient(false);
      try {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(format.parse(date));
      } catch (ParseException ignored) {
        // the next pattern
      }
    }
    return null;
  }

  private static String now() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  /** A multipart/form-data body: its parts by name. */
  static class Multipart {
    static class Part {
      String filename;
      String contentType;
      byte[] data;
    }

    final Map<String, Part> parts = new LinkedHashMap<>();

    Multipart(Request r) {
      String type = r.contentType == null ? "" : r.contentType;
      int at = type.indexOf("boundary=");
      if (!type.startsWith("multipart/form-data") || at < 0) throw new ApiError(415, "Expected a multipart/form-data body.");
      byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
      byte[] body = r.body;
      int start = indexOf(body, delimiter, 0);
      while (start >= 0) {
        int headersStart = start + delimiter.length + 2;
        int next = indexOf(body, delimiter, headersStart);
        if (next < 0) break;
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
        String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
        Part part = new Part();
        int dataStart = headersEnd + 4;
        part.data = java.util.Arrays.copyOfRange(body, dataStart, next - 2);
        String name = null;
        for (String line : headers.split("\r\n")) {
          String lower = line.toLowerCase(Locale.ROOT);
          if (lower.startsWith("content-disposition:")) {
            name = attribute(line, "name");
            part.filename = attribute(line, "filename");
          } else if (lower.startsWith("content-type:")) {
            part.contentType = line.substring(13).trim();
          }
        }
        if (name != null) parts.put(name, part);
        start = next;
      }
    }

    String text(String name) {
      Part part = parts.get(name);
      return part == null ? "" : new String(part.data, StandardCharsets.UTF_8).trim();
    }

    private static String attribute(String header, String key) {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
      return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
      outer:
      for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
        for (int j = 0; j < pattern.length; j++) {
          if (data[i + j] != pattern[j]) continue outer;
        }
        return i;
      }
      return -1;
    }
  }
}
