/*
 * A plain stand-in for the i-orp web planner, which can't be had here. It serves the two pages the
 * app asks for: GET /ORPparms.html, a form of the planner's fields with numeric defaults, and
 * POST /ORPCGIb.pl, a simple plan computed from the posted values in the layout OrpResults parses:
 * a row per age from currage to termr, the last (the end age) labelled "LastYear".
 * It is not i-orp's planning: balances are spent down evenly in real terms, nothing is optimised.
 *
 * Start: java stubs/IorpStandIn.java PORT   (PORT 0 takes a free port; the first line printed
 * names the address), then run the app with -Diorp.site=http://localhost:PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class IorpStandIn {
    /** The form's inputs and their defaults; the first is one the app never edits. */
    private static final String[][] FORM = {
            {"mobileApp", "0"}, {"currage", "65"}, {"retage", "65"}, {"spouse", "0"}, {"retages", "0"},
            {"termr", "95"}, {"terms", "0"}, {"taxdef", "0"}, {"taxdef2", "0"}, {"aftertax", "0"},
            {"tdnotaxx", "0"}, {"rothira", "0"}, {"rothira2", "0"}, {"socsec", "0"}, {"socsec2", "0"},
            {"socseca", "67"}, {"socseca2", "67"}, {"pension", "0"}, {"pensioni", "0"}, {"pensiona", "65"},
            {"pensions", "0"}, {"spend", "0"}, {"inflatn", "3"}, {"gainsira", "7"}, {"gainsaft", "7"},
            {"gainsrth", "7"}, {"yieldira", "3"}, {"yieldaft", "3"}, {"yieldrth", "3"}, {"stktxdfe", "60"},
            {"stktxble", "60"}, {"stktxdfr", "60"}, {"stkrothr", "60"}, {"stkrothe", "60"}, {"stktxblr", "60"},
            {"taxratei", "15"}, {"fedtxlvl", "15"}, {"sttxlvl", "0"}, {"essfst", "0"}, {"penex", "0"},
            {"statemin", "0"}, {"obamac", "0"}, {"acalid", "0"}, {"illiqudh", "0"}, {"sellyerh", "0"},
            {"illiquid", "0"}, {"sellyear", "0"}};
    /** Fields a plan can't be made without. */
    private static final String[] REQUIRED = {"currage", "termr", "inflatn", "gainsira", "yieldira", "stktxdfe", "fedtxlvl"};
    /** Per account, in the order tax deferred, after tax, Roth: balance, equity %, gains %, yield %. */
    private static final String[][] ACCOUNTS = {
            {"taxdef", "stktxdfe", "gainsira", "yieldira"},
            {"aftertax", "stktxble", "gainsaft", "yieldaft"},
            {"rothira", "stkrothe", "gainsrth", "yieldrth"}};

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/ORPparms.html", exchange -> reply(exchange, form()));
        server.createContext("/ORPCGIb.pl", exchange -> reply(exchange, plan(posted(exchange))));
        server.start();
        System.out.println("i-orp stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    private static void reply(HttpExchange exchange, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String form() {
        StringBuilder sb = new StringBuilder("<HTML><BODY>\n<FORM METHOD=\"POST\" ACTION=\"/ORPCGIb.pl\">\n");
        for (String[] input : FORM) {
            sb.append(input[0]).append(" <INPUT TYPE=\"text\" NAME=\"").append(input[0]).append("\" VALUE=\"").append(input[1]).append("\"><BR>\n");
        }
        return sb.append("<INPUT TYPE=\"submit\" VALUE=\"Plan\">\n</FORM>\n</BODY></HTML>\n").toString();
    }

    private static Map<String, String> posted(HttpExchange exchange) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv.length == 2) values.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String error(String message) {
        return "<HTML><HEAD><TITLE>Error</TITLE></HEAD><BODY>" + message + "\n</BODY></HTML>\n";
    }

    /** A posted number, or 0 for a field that wasn't sent; null when it isn't a number. */
    private static Double number(Map<String, String> values, String name) {
        try {
            return values.containsKey(name) ? Double.valueOf(values.get(name).trim()) : 0.0;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plan(Map<String, String> values) {
        for (String name : values.keySet()) {
            if (number(values, name) == null) return error("Error: " + name + " is not a number.");
        }
        for (String name : REQUIRED) {
            if (!values.containsKey(name)) return error("Error: " + name + " is missing.");
        }
        int firstAge = number(values, "currage").intValue();
        int lastAge = number(values, "termr").intValue();
        if (lastAge < firstAge) return error("Error: termr is below currage.");
        double inflation = number(values, "inflatn") / 100;
        double tax = number(values, "fedtxlvl") / 100;
        double spendCap = number(values, "spend");
        double[] balance = new double[3];
        double[] realRate = new double[3];
        for (int a = 0; a < 3; a++) {
            // The spouse's tax-deferred and Roth balances (taxdef2, rothira2) are planned with the retiree's.
            balance[a] = number(values, ACCOUNTS[a][0]) + number(values, ACCOUNTS[a][0] + "2");
            double equity = number(values, ACCOUNTS[a][1]) / 100;
            double nominal = equity * number(values, ACCOUNTS[a][2]) / 100 + (1 - equity) * number(values, ACCOUNTS[a][3]) / 100;
            realRate[a] = (1 + nominal) / (1 + inflation) - 1;
        }
        double startTotal = balance[0] + balance[1] + balance[2];
        double firstSpending = 0;
        double totalSpending = 0;
        StringBuilder rows = new StringBuilder();
        for (int age = firstAge; age <= lastAge; age++) {
            double total = balance[0] + balance[1] + balance[2];
            double rate = total > 0 ? (balance[0] * realRate[0] + balance[1] * realRate[1] + balance[2] * realRate[2]) / total : 0;
            int years = lastAge - age + 1;
            // Level real withdrawals at the start of each year that use up the balances by the last age.
            double withdrawal = rate == 0 ? total / years : total * rate / ((1 - Math.pow(1 + rate, -years)) * (1 + rate));
            // The part of a withdrawal left after the tax on its tax-deferred share.
            double afterTax = 1 - (total > 0 ? balance[0] / total : 0) * tax;
            double socialSecurity = socialSecurity(values, age);
            double spending = withdrawal * afterTax + socialSecurity;
            if (spendCap > 0 && spending > spendCap) {
                withdrawal = Math.max(0, (spendCap - socialSecurity) / afterTax);
                spending = Math.min(spendCap, withdrawal * afterTax + socialSecurity);
            }
            double[] taken = new double[3];
            for (int a = 0; a < 3; a++) {
                taken[a] = total > 0 ? withdrawal * balance[a] / total : 0;
                balance[a] = Math.max(0, balance[a] - taken[a]);
            }
            if (rows.length() == 0) firstSpending = spending;
            totalSpending += spending;
            // The row of the end age, which spends what is left, is labelled "LastYear".
            String label = age == lastAge && age > firstAge ? "\"LastYear\"" : String.format(Locale.US, "\"%03d\"", age);
            rows.append(row(label, socialSecurity, taken, taken[0] * tax, balance));
            for (int a = 0; a < 3; a++) balance[a] *= 1 + realRate[a];
        }
        return "<HTML><HEAD><TITLE>Plan</TITLE></HEAD><BODY>\n<pre>\n\"-Misc.-\",\"Total\"\n"
                + String.format(Locale.US, "\"RetirBal\",%.4f\n\"Spending\",%.4f\n\"Value___\",%.4f\n", startTotal, firstSpending, totalSpending)
                + "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n"
                + rows + "</pre>\n</BODY></HTML>\n";
    }

    /** Social Security of the retiree (and of a spouse given with an age and end age) once each has reached the claiming age. */
    private static double socialSecurity(Map<String, String> values, int age) {
        double income = age >= number(values, "socseca") ? number(values, "socsec") : 0;
        double spouseAge = number(values, "spouse") + age - number(values, "currage");
        if (number(values, "spouse") > 0 && number(values, "terms") > 0 && spouseAge >= number(values, "socseca2")) {
            income += number(values, "socsec2");
        }
        return income;
    }

    /** Columns as in the header: Age, SocSec, Pension, the three withdrawals, Earnings, Taxes, the three balances, then blanks. */
    private static String row(String age, double socialSecurity, double[] withdrawals, double taxes, double[] balances) {
        return String.format(Locale.US, "%s,%.4f, ,%.4f,%.4f,%.4f, ,%.4f,%.4f,%.4f,%.4f, , , , , , ,\n", age, socialSecurity,
                withdrawals[0], withdrawals[1], withdrawals[2], taxes, balances[0], balances[2], balances[1]);
    }
}
