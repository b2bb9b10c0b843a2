// Stand-in for the wallpaper API at http://api.wallpapers.example, which can't be had here.
// It serves categories/getall, items/getItemsByRandom, items/getItemsByCategory and the images
// from categories.txt (id, title, icon), wallpapers.txt (category id, name, image) and the PNGs
// beside this file. Start it with: java stubs/api/StubApi.java PORT (from the project's folder).
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubApi {
    static final String HOST = "http://api.wallpapers.example";
    static final int PAGE_SIZE = 4, RANDOM_COUNT = 6;
    static final Path DIR = Paths.get("stubs", "api");

    public static HttpServer start(int port) throws IOException {
        List<String[]> categories = read("categories.txt"), wallpapers = read("wallpapers.txt");
        Map<String, String> titles = new HashMap<>(), images = new HashMap<>();
        for (String[] c : categories)
            titles.put(c[0], c[1]);
        for (String[] w : wallpapers)
            images.put(w[1], w[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/categories/getall", x -> {
            List<String> data = new ArrayList<>();
            for (String[] c : categories)
                data.add(json("id", c[0], "title", c[1], "file256", url("img/" + c[2])));
            send(x, "application/json", data(data));
        });
        server.createContext("/items/getItemsByRandom", x -> {
            List<String[]> pick = new ArrayList<>(wallpapers);
            Collections.shuffle(pick);
            List<String> data = new ArrayList<>();
            for (String[] w : pick.subList(0, Math.min(RANDOM_COUNT, pick.size())))
                data.add(json("file", url("img/" + w[1]), "file256", url("img/256/" + w[1]),
                        "cat_id", w[0], "nameCate", titles.get(w[0])));
            send(x, "application/json", data(data));
        });
        server.createContext("/items/getItemsByCategory", x -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : x.getRequestURI().getQuery().split("&"))
                query.put(pair.split("=")[0], pair.split("=", 2)[1]);
            int first = (Integer.parseInt(query.get("page")) - 1) * PAGE_SIZE, n = 0;
            List<String> data = new ArrayList<>();
            for (String[] w : wallpapers)
                if (w[0].equals(query.get("cat_id")) && n++ >= first && data.size() < PAGE_SIZE)
                    data.add(json("file", url("img/" + w[1]), "file256", url("img/256/" + w[1])));
            send(x, "application/json", data(data));
        });
        server.createContext("/img/", x -> {
            String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            // A wallpaper's name gives its image; a category icon is named by its image.
            Path file = DIR.resolve(images.getOrDefault(name, name));
            if (Files.exists(file) && file.toString().endsWith(".png")) {
                send(x, "image/png", Files.readAllBytes(file));
            } else {
                x.sendResponseHeaders(404, -1);
                x.close();
            }
        });
        server.start();
        return server;
    }

    static List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve(name)))
            if (!line.isEmpty())
                rows.add(line.split("\t"));
        return rows;
    }

    /** The app decodes every URL it reads with URLDecoder, so they are sent encoded. */
    static String url(String path) throws IOException {
        return URLEncoder.encode(HOST + "/" + path, "UTF-8");
    }

    static String json(String... pairs) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2)
            s.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        return s.append('}').toString();
    }

    static byte[] data(List<String> entries) {
        return ("{\"data\":[" + String.join(",", entries) + "]}").getBytes();
    }

    static void send(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("wallpaper API stand-in on 127.0.0.1:" + args[0]);
    }
}
