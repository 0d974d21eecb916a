/*
 * Stands in for the reward server, which is not part of this code: a small working replacement that
 * RewardInput posts rewards to and ReplyListView reads replies from. Run from the project's root:
 *   java stubs/RewardServer.java [port] [replies file]
 * It listens on 127.0.0.1 (port 8080 by default) and reads the replies from a tab-separated file
 * (stubs/replies.tsv by default): rep_id, u_id, rd_time, rd_more, rd_read, content, one line a reply.
 * Rewards it is sent are kept in memory only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardServer
{
    static final List<String[]> replies = new ArrayList<>();
    static final List<Map<String, String>> rewards = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/replies.tsv"), StandardCharsets.UTF_8))
        {
            if (!line.trim().isEmpty())
                replies.add(line.split("\t", 6));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/reward/submit", ex -> answer(ex, submit(body(ex))));
        server.createContext("/reward/replies", ex -> answer(ex, replies(body(ex))));
        server.start();
        System.out.println("reward server on http://127.0.0.1:" + port + "/ with " + replies.size() + " replies");
    }

    // The body up to "&sign=" must hash to the sign; r_value 10..500, r_bz and r_bz_param non-empty.
    static String submit(String body) throws IOException
    {
        int at = body.lastIndexOf("&sign=");
        if (at < 0 || !md5(body.substring(0, at)).equals(body.substring(at + 6)))
            return "{\"r_code\":2}";
        Map<String, String> form = form(body.substring(0, at));
        int value;
        try
        {
            value = Integer.parseInt(form.get("r_value"));
        }
        catch (NumberFormatException e)
        {
            value = 0;
        }
        if (value < 10 || value > 500 || form.getOrDefault("r_bz", "").isEmpty() || form.getOrDefault("r_bz_param", "").isEmpty())
            return "{\"r_code\":1}";
        rewards.add(form);
        System.out.println("stored reward r_id=" + rewards.size() + ": " + form);
        return "{\"r_code\":0,\"r_id\":" + rewards.size() + "}";
    }

    // Page p_no (from 0) of p_size of the replies to rep_id.
    static String replies(String body)
    {
        Map<String, String> form = form(body);
        try
        {
            int repId = Integer.parseInt(form.get("rep_id"));
            int size = Integer.parseInt(form.getOrDefault("p_size", "10"));
            int no = Integer.parseInt(form.getOrDefault("p_no", "0"));
            List<String> page = new ArrayList<>();
            int skip = size * no;
            for (String[] r : replies)
            {
                if (Integer.parseInt(r[0]) == repId && skip-- <= 0 && page.size() < size)
                    page.add("{\"u_id\":" + quote(r[1]) + ",\"rd_content_s\":" + quote(r[5]) + ",\"rd_time\":" + r[2]
                            + ",\"rd_more\":" + r[3] + ",\"rd_read\":" + r[4] + "}");
            }
            return "{\"r_code\":0,\"r_page\":[" + String.join(",", page) + "]}";
        }
        catch (NumberFormatException e)
        {
            return "{\"r_code\":1}";
        }
    }

    // Form pairs with URL-decoded values; empty pairs ("&&") skipped.
    static Map<String, String> form(String body)
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String md5(String s) throws IOException
    {
        try
        {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }

    static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String body(HttpExchange ex) throws IOException
    {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void answer(HttpExchange ex, String json) throws IOException
    {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
